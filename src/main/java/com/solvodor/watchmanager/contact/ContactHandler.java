/*
 * Copies the device's contacts into a vCard file on external storage and later rebuilds the
 * contacts database from that file. On the backup path, getContactInfo reads each contact with its
 * phone and email rows into ContactInfo objects, and backupContacts writes each one as a vCard 3.0
 * entry whose UID extension holds its name raw contact id. On the restore path, restoreContacts
 * parses the file back into ContactInfo objects, DeleteRawContacts empties the raw contacts table,
 * and BatchRestoreContacts reinserts everything under the saved ids. Two background threads drive
 * these paths, and the restore thread holds a partial wake lock while it runs. The context, file
 * path, instance and wake lock are static, so every instance shares them.
 */
package com.solvodor.watchmanager.contact;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.ContactStruct.ContactMethod;
import a_vcard.android.syncml.pim.vcard.ContactStruct.PhoneData;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.solvodor.iwds.datatransactor.elf.ContactInfo;
import com.solvodor.iwds.datatransactor.elf.ContactInfo.EmailInfo;
import com.solvodor.iwds.datatransactor.elf.ContactInfo.PhoneInfo;
import com.solvodor.iwds.utils.IwdsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactHandler {
	private static String logTag = "ContactHandler";
	private static Context appContext = null;
	/**
	 * Fixed once at class load as contacts.vcf in the root of external storage. Backup, restore,
	 * delete and the existence check all use this same path.
	 */
	private static String contactsFilePath = Environment
			.getExternalStorageDirectory() + "/contacts.vcf";
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static ContactHandler instance = null;
	/**
	 * Static, so each constructor call replaces it. Only the lock created by the most recent
	 * construction is acquired or released.
	 */
	private static WakeLock wakeLock = null;

	/**
	 * Also overwrites the static context, so queries on any instance use the context passed most
	 * recently to this constructor.
	 */
	public ContactHandler(Context context) {
		appContext = context;

		wakeLock = ((PowerManager) context
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "restoreContactsThread");
		// With reference counting off, one release frees the lock however many acquires came
		// before it.
		wakeLock.setReferenceCounted(false);
	}

	// 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
	@SuppressWarnings("deprecation")
	public synchronized void acquireWakeLock() {
		// The isHeld check keeps repeated calls from stacking. The lock has no timeout, so it
		// stays held until releaseWakeLock runs.
		if (!wakeLock.isHeld()) {
			IwdsLog.d(logTag, "acquire WakeLock.");
			wakeLock.acquire();
		} else
			IwdsLog.d(logTag, "WakeLock already acquire.");
	}

	// 释放设备电源锁
	@SuppressWarnings("deprecation")
	public synchronized void releaseWakeLock() {
		synchronized (wakeLock) {
			// Releases only if the lock is held and otherwise just logs, so a release without a
			// matching acquire does nothing to the lock.
			if (wakeLock.isHeld()) {
				IwdsLog.d(logTag, "release WakeLock");
				wakeLock.release();
			} else
				IwdsLog.d(logTag, "WakeLock not locked");
		}
	}

	/**
	 * Not synchronized. The context only matters on the first call, and later arguments are
	 * ignored.
	 */
	public static ContactHandler getInstance(Context context) {
		if (instance == null) {
			instance = new ContactHandler(context);
		}

		return instance;

	}

	// 根据name_raw_contact_id读取contacts表中的一行或全部（rawColumnId为null）
	public Cursor queryContact(String[] columns, String rawColumnId) {
		// A null id queries every row of the contacts table. Otherwise the id is concatenated into
		// the selection, so "42" gives name_raw_contact_id==42.
		if (rawColumnId == null) {
			return appContext.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, columns, null, null,
					null);
		} else {
			return appContext.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, columns,
					"name_raw_contact_id==" + rawColumnId, null, null);
		}
	}

	/**
	 * Walks the contacts cursor, then runs a phone query and an email query for each contact keyed
	 * by its contact _ID. If either sub-query returns a null cursor, the method returns null and
	 * discards the contacts already gathered.
	 */
	public List<ContactInfo> getContactInfo(String rawColumnId) {
		List<ContactInfo> contactInfo = new ArrayList<ContactInfo>();
		Cursor cursor = queryContact(null, rawColumnId);

		// An empty cursor skips the loop, and the method returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String raw_id = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// ContactInfo is keyed by NAME_RAW_CONTACT_ID rather than _ID. That raw id is what
				// the backup stores as UID and what the restore reinserts as the raw contact _ID.
				ContactInfo info = new ContactInfo(raw_id, name);
				// 读取phone里的contacts
				int hasPhone = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// Phones are queried only when HAS_PHONE_NUMBER is positive. The filter is on
				// CONTACT_ID, so numbers from every raw contact merged into this contact are
				// collected.
				if (hasPhone > 0) {
					Cursor phoneCur = appContext
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ "=" + contactId, null, null);

					if (phoneCur == null) {
						return null;
					}

					List<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();

					if (phoneCur.moveToFirst()) {
						do {
							String num = phoneCur
									.getString(phoneCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							int type = phoneCur
									.getInt(phoneCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							PhoneInfo phoneInfo = new PhoneInfo();
							phoneInfo.type = type;
							phoneInfo.number = num;
							phoneInfoList.add(phoneInfo);
						} while (phoneCur.moveToNext());

						// setPhoneList runs only when at least one phone row exists.
						info.setPhoneList(phoneInfoList);
					}
					phoneCur.close();
				}

				// 读取Email里的contacts
				Cursor emailCur = appContext
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ "=" + contactId, null, null);

				// Emails are always queried, because the contacts row has no flag for them.
				if (emailCur == null) {
					return null;
				}

				List<EmailInfo> emailList = new ArrayList<EmailInfo>();
				if (emailCur.moveToFirst()) {
					do {
						String email = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						int type = emailCur
								.getInt(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						EmailInfo emailInfo = new EmailInfo();
						emailInfo.type = type;
						emailInfo.email = email;
						emailList.add(emailInfo);
					} while (emailCur.moveToNext());

					// setEmail runs only when at least one email row exists.
					info.setEmail(emailList);
				}
				emailCur.close();

				contactInfo.add(info);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return contactInfo;
	}

	/**
	 * Opens the file without append, so each backup replaces the previous file. The loops iterate
	 * getPhoneList and getEmail directly, so a null list throws NullPointerException. Any
	 * encoding, file, vCard or I/O failure is printed and returns false.
	 */
	public boolean backupContacts(List<ContactInfo> infoList) {
		try {
			OutputStreamWriter outStream = new OutputStreamWriter(
					new FileOutputStream(contactsFilePath), "UTF-8");
			VCardComposer composer = new VCardComposer();
			for (ContactInfo info : infoList) {
				ContactStruct contact = new ContactStruct();
				// 设置姓名
				contact.name = info.getName();

				// 设置电话
				for (PhoneInfo phone : info.getPhoneList()) {
					contact.addPhone(phone.type, phone.number, null,
							true);
				}
				// 设置Email
				for (EmailInfo email : info.getEmail()) {
					// KIND_EMAIL tags the contact method as an email. restoreContacts keeps only
					// methods of this kind.
					contact.addContactmethod(Contacts.KIND_EMAIL,
							email.type, email.email, null, true);
				}
				// 添加自定义属性，用来存储联系人原来的raw_contact_id
				List<String> extensionPropertyList = new ArrayList<String>();
				extensionPropertyList.add(info.raw_id);
				// A custom UID property carries the raw id through the file. restoreContacts looks
				// up the "UID" extension to recover it.
				PropertyNode extensionProperty = new PropertyNode("UID", "UID",
						extensionPropertyList, null, null, null, null);
				contact.addExtension(extensionProperty);
				// Each contact becomes one vCard 3.0 entry followed by a newline. The writer is
				// flushed after every entry.
				outStream.write(composer.createVCard(contact, VCardComposer.VERSION_VCARD30_INT));
				outStream.write("\n");
				outStream.flush();
			}
			outStream.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (VCardException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		IwdsLog.d(logTag, "backup contacts success!");
		return true;
	}

	/**
	 * Reads the file line by line and buffers lines until one contains END:VCARD, then parses just
	 * that card. A missing file throws from the stream constructor, and an unparsable card throws
	 * VCardException, so the whole restore stops.
	 */
	public List<ContactInfo> restoreContacts() throws Exception {
		List<ContactInfo> infoList = new ArrayList<ContactInfo>();
		VCardParser parser = new VCardParser();
		VDataBuilder builder = new VDataBuilder();

		String fileName = contactsFilePath;
		IwdsLog.d(logTag, "contacts file:" + fileName);

		String vcardString = "";
		String line;

		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileName), "UTF-8"));

		long begin = System.currentTimeMillis();
		while (true) {
			line = br.readLine();
			if (line == null) {
				break;
			}

			boolean bErrorDetect = false;
			vcardString += (line + "\n");

			// 读到一张完整的vCard后再解析
			if (line.contains("END:VCARD")) {
				// Clearing the builder before each parse makes vNodeList hold only the current
				// card's nodes. Without it, earlier cards would be added again on every pass.
				builder.vNodeList.clear();
				bErrorDetect = !parser.parse(vcardString, "UTF-8", builder);
				// The buffer is reset before the error check, so the next card starts empty.
				vcardString = "";
				if (bErrorDetect) {
					throw new VCardException("Could not parse vCard file: "
							+ fileName);
				}

				for (VNode vnode : builder.vNodeList) {
					ContactStruct contactStruct = ContactStruct
							.constructContactFromVNode(vnode, 1);
					List<PhoneData> phoneDataList = contactStruct.phoneList;
					List<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();
					if (phoneDataList != null) {
						for (PhoneData phoneData : phoneDataList) {
							ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
							phoneInfo.number = phoneData.data;
							phoneInfo.type = phoneData.type;
							phoneInfoList.add(phoneInfo);
						}
					}

					List<ContactMethod> emailList = contactStruct.contactmethodList;
					List<EmailInfo> emailInfoList = new ArrayList<EmailInfo>();
					if (emailList != null) {
						for (ContactMethod contactEmail : emailList) {
							// Contact methods of any kind other than email are dropped.
							if (Contacts.KIND_EMAIL == contactEmail.kind) {
								ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
								emailInfo.email = contactEmail.data;
								emailInfo.type = contactEmail.type;
								emailInfoList.add(emailInfo);
							}
						}
					}
					Map<String, List<String>> extensionMap = contactStruct.extensionMap;
					String rawColumIdString = null;
					if (extensionMap != null) {
						// The raw id is the propValue of the first UID value after
						// PropertyNode.decode. A card without UID leaves it null, and
						// Integer.parseInt in BatchRestoreContacts then throws for that contact.
						if (extensionMap.containsKey("UID")) {
							List<String> extensionPropertyList = extensionMap
									.get("UID");
							PropertyNode uidNode = PropertyNode
									.decode(extensionPropertyList.get(0));
							rawColumIdString = uidNode.propValue;
						}
					}
					ContactInfo info = new ContactInfo(rawColumIdString,
							contactStruct.name);
					// Unlike getContactInfo, this always sets both lists, even when they are
					// empty.
					info.setPhoneList(phoneInfoList);
					info.setEmail(emailInfoList);

					infoList.add(info);
				}
			}
		}
		long end = System.currentTimeMillis();
		IwdsLog.d(logTag, "++++++++++parse vcard used time:" + (end - begin)
				+ "contactInfoList size:" + infoList.size());
		br.close();
		return infoList;
	}

	/**
	 * Inserts a raw contact with its _ID forced to info.raw_id, then inserts the name, phone and
	 * email data rows one at a time against the id the provider returns. The whole name is stored
	 * in GIVEN_NAME.
	 */
	public void addContacts(ContactInfo info) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ContactsContract.RawContacts._ID, info.raw_id);
		Uri rawUri = appContext.getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, contentValues);
		long rawContactId = ContentUris.parseId(rawUri);
		contentValues.clear();

		contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
		contentValues.put(Data.MIMETYPE,
				StructuredName.CONTENT_ITEM_TYPE);
		contentValues
				.put(StructuredName.GIVEN_NAME, info.getName());
		appContext.getContentResolver().insert(Data.CONTENT_URI, contentValues);

		List<PhoneInfo> phoneList = info.getPhoneList();
		for (PhoneInfo phone : phoneList) {
			// 添加Phone
			contentValues.clear();
			contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
			contentValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			contentValues.put(Phone.NUMBER, phone.number);
			contentValues.put(Phone.TYPE, phone.type);
			appContext.getContentResolver().insert(Data.CONTENT_URI,
					contentValues);
		}
		List<EmailInfo> emailList = info.getEmail();
		for (EmailInfo email : emailList) {
			// 添加Email
			contentValues.clear();
			contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
			contentValues.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			contentValues.put(Email.DATA, email.email);
			contentValues.put(Email.TYPE, email.type);
			appContext.getContentResolver().insert(Data.CONTENT_URI,
					contentValues);
		}
	}

	public void deleteContactsfile() {
		File file = new File(contactsFilePath);
		IwdsLog.i(logTag, "++++deleteContactsfile: " + file.getAbsolutePath());
		if (file.exists()) {
			// The result of delete is not checked.
			file.delete();
		}
	}

	public boolean isContactsfileExist() {
		File file = new File(contactsFilePath);
		if (file.exists()) {
			IwdsLog.i(logTag, contactsFilePath + " is exists");
			return true;
		} else {
			IwdsLog.i(logTag, contactsFilePath + " is not exists");
			return false;
		}
	}

	/**
	 * Each contact adds a raw contact insert with an explicit _ID and null account type and name,
	 * which makes it a local contact. It then adds one name row and one row per phone and email.
	 * The data rows reference the same literal id instead of a back-reference, which relies on the
	 * provider honouring the requested _ID.
	 */
	public void BatchRestoreContacts(List<ContactInfo> infoList)
			throws Throwable {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		IwdsLog.d(logTag, "begin commit infoList,size is : " + infoList.size());
		for (ContactInfo info : infoList) {
			int rawContactId = Integer.parseInt(info.raw_id);
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts._ID, rawContactId)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
					.build());

			// 插入联系人名字
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactId)
					.withValue(Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.GIVEN_NAME, info.name).build());
			// 插入联系人电话
			for (PhoneInfo phone : info.getPhoneList()) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, phone.number)
						.withValue(Phone.TYPE, phone.type).build());
			}
			// 插入联系人邮件地址
			for (EmailInfo email : info.getEmail()) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE,
								Email.CONTENT_ITEM_TYPE)
						.withValue(Email.DATA, email.email)
						.withValue(Email.TYPE, email.type).build());
			}

			// 操作数超过400条时先提交一次
			if (ops.size() > 400) {
				appContext.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
				ops.clear();
			}
		}

		// Commits whatever is left below the threshold, for example the 3 operations of a single
		// contact with one phone.
		if (ops.size() > 0) {
			// 提交剩余的操作
			appContext.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
			ops.clear();
		}

		IwdsLog.d(logTag, "end commit.");
	}

	// 删除RawContacts表数据
	public void DeleteRawContacts() {
		appContext.getContentResolver().delete(
				ContactsContract.RawContacts.CONTENT_URI
						.buildUpon()
						.appendQueryParameter(
								ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build(), null, null);
	}

	/**
	 * The thread gets the stored static context, while StartReadContactsThread uses the context
	 * its caller passes.
	 */
	public void StartRestoreContactsThread() {
		RestoreContactsThread restoreContactsThread = new RestoreContactsThread(
				appContext);
		restoreContactsThread.start();
	}

	public void StartReadContactsThread(Context context) {
		ReadContactsThread readContactsThread = new ReadContactsThread(context);
		readContactsThread.start();
	}

	/**
	 * Acquires the wake lock, parses the file, deletes all raw contacts, then batch-inserts.
	 * Parsing comes first, so a bad file leaves existing contacts untouched. A failure during the
	 * batch leaves contacts only partly restored. Every Throwable is caught and printed, so the
	 * wake lock is released on both paths.
	 */
	private final class RestoreContactsThread extends Thread {
		Context context;

		public RestoreContactsThread(Context context) {
			this.context = context;
		}

		@Override
		public final void run() {
			IwdsLog.d(logTag, "begin restore contacts");
			long starttime = System.currentTimeMillis();

			List<ContactInfo> infoList;
			ContactHandler instance = ContactHandler.getInstance(context);

			instance.acquireWakeLock();

			try {
				IwdsLog.d(logTag, "begin read infoList");
				infoList = instance.restoreContacts();
				instance.DeleteRawContacts();
				IwdsLog.d(logTag, "begin Batch");

				long restoreBatchTimeStart = System.currentTimeMillis();
				instance.BatchRestoreContacts(infoList);

				long restoreBatchTimeEnd = System.currentTimeMillis();
				IwdsLog.d(logTag, "end Batch, used time: "
						+ (restoreBatchTimeEnd - restoreBatchTimeStart));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			instance.releaseWakeLock();

			long endtime = System.currentTimeMillis();
			IwdsLog.d(logTag, "end restore contacts, used time:"
					+ (endtime - starttime));
		}
	}

	/**
	 * Reads all contacts and writes the backup file. Only on success does it mark the sync state
	 * as backed up and send the completion broadcast.
	 */
	private final class ReadContactsThread extends Thread {
		Context context;

		public ReadContactsThread(Context context) {
			this.context = context;
		}

		@Override
		public final void run() {
			long readContactsTimeStart = System.currentTimeMillis();

			IwdsLog.d(logTag, "start read contacts ...");

			ContactHandler instance = ContactHandler.getInstance(context);

			List<ContactInfo> _infoList = instance.getContactInfo(null);
			boolean backedUp = instance.backupContacts(_infoList);

			long readContactsTimeEnd = System.currentTimeMillis();

			IwdsLog.d(logTag, "read contacts vcard used time:"
					+ (readContactsTimeEnd - readContactsTimeStart)
					+ " _infoList size is:" + _infoList.size());

			// A failed backup returns here, so neither the sync state nor the broadcast changes.
			if (!backedUp)
				return;
			ContactUtils.setContactsSyncstate(context, ContactUtils.CONTACTS_STATE_BACKUPED);

			// 发送备份完成广播
			context.sendBroadcast(new Intent(
					"com.solvodor.watchmanager.contact.backuped"));
		}
	}
}
