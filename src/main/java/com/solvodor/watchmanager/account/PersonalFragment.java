/*
 * Shows and edits the shared profile. refreshView switches the screen between logged-out and
 * logged-in layouts from PersonalManager and reruns after a successful login or a logout. The head
 * icon is replaced through camera or gallery activities that all write to one temporary file, and
 * a decoded image sets modified. The edit button compares phone and email with the stored profile,
 * checks changed values against regexes and otherwise just goes back. Server replies arrive in
 * onRequestComplete, and only those with identifier 4 reach the handler's toasts.
 */
package com.solvodor.watchmanager.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.TUtils;
import com.solvodor.watchmanager.view.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class PersonalFragment extends Fragment implements
		AccountActivity.LoginResultListener, HttpAsyn.CallBack {

	private CircleImageView backButton;
	private CircleImageView editButton;
	private LinearLayout headNameLayout;
	private ImageView headIcon;
	private TextView nameValue;
	private Button loginButton;
	private Button cancellationButton;

	EditText phoneValue;
	String phone;
	EditText emailValue;
	String email;
	private Button updatePwdButton;
	private LinearLayout phoneLayout;
	private LinearLayout emailLayout;

	/**
	 * Set only when a new head icon has been decoded and shown; nothing in this class clears it,
	 * so later edit clicks always treat the form as changed.
	 */
	boolean modified = false;
	@SuppressLint("SdCardPath")
	Uri tempImageUri = Uri.parse("file:///sdcard/temp.jpg");

	/**
	 * 判读手机号的正则表达式
	 */
	String phoneRegex = "^1\\d{10}$";

	/**
	 * 判断邮箱的正则表达式
	 */
	String emailRegex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_account, container, false);
		backButton = (CircleImageView) view.findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				getActivity().onBackPressed();
			}
		});
		editButton = (CircleImageView) view.findViewById(R.id.edit);
		editButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(final View v) {
				boolean startHttp = true;
				// a newly chosen head icon always counts as a change
				boolean canEdit = modified;
				phone = phoneValue.getText().toString().trim();
				email = emailValue.getText().toString().trim();
				if (!modified) {
					// A stored null and an empty field count as equal, so a profile without a
					// phone stays unchanged when the field is left blank; any other difference,
					// including clearing a stored value, marks a change.
					if (PersonalManager.Personal.getPhone() != null ? !PersonalManager.Personal
							.getPhone().equals(phone) : !(phone == null || phone
							.equals(""))) {
						canEdit = true;
					}
					if (PersonalManager.Personal.getEmail() != null ? !PersonalManager.Personal
							.getEmail().equals(email) : !(email == null || email
							.equals(""))) {
						canEdit = true;
					}
				}
				if (canEdit) {
					// Empty fields skip validation, and email is checked only when the phone
					// passed, so at most one warning toast appears.
					if (phone != null && !"".equals(phone)) {
						// The phone pattern needs exactly eleven digits starting with 1:
						// "13812345678" passes, while "23812345678" or a ten-digit number fails.
						final Pattern p = Pattern.compile(phoneRegex);
						final boolean result = p.matcher(phone).matches();
						if (!result) {
							startHttp = false;
							TUtils.showToast(getActivity(),
									R.string.verificationphone_hint,
									Gravity.CENTER);
						}
					}
					if (startHttp && email != null && !"".equals(email)) {
						final Pattern pp = Pattern.compile(emailRegex);
						final boolean matcher = pp.matcher(email)
								.matches();
						if (!matcher) {
							startHttp = false;
							TUtils.showToast(getActivity(),
									R.string.verificationemail_hint,
									Gravity.CENTER);
						}
					}
					if (startHttp) {
						TUtils.showToast(getActivity(), "暂未开发！");
					}
				} else {
					// With nothing changed, the button acts as back.
					getActivity().onBackPressed();
				}
			}
		});
		headNameLayout = (LinearLayout) view.findViewById(R.id.head_name);
		headNameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Camera capture writes to tempImageUri, and its result (request 1) starts the
				// crop step in onActivityResult.
				final Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
				startActivityForResult(intent, 1);
			}
		});
		headIcon = (ImageView) view.findViewById(R.id.headlcon);
		headIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Gallery pick with crop extras asking for a square 500x500 JPEG written to
				// tempImageUri; its result (request 0) is decoded directly.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*"); // 查看类型
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1); // 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 500); // 输出图片大小
				intent.putExtra("outputY", 500);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString()); // 返回格式
				intent.putExtra("noFaceDetection", false);

				startActivityForResult(intent, 0);
			}
		});
		updatePwdButton = (Button) view.findViewById(R.id.update_pwd_but);
		updatePwdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Password change opens in a new AccountActivity rather than replacing this
				// fragment.
				final Intent intent = new Intent(getActivity(),
						AccountActivity.class);
				intent.putExtra("fragment", UpdatePwdFragment.class.getName());
				intent.putExtra("tag", "account");
				intent.putExtra("canBack", false);
				startActivity(intent);
			}
		});
		phoneLayout = (LinearLayout) view.findViewById(R.id.phone);
		phoneValue = (EditText) view.findViewById(R.id.value_phone);
		emailLayout = (LinearLayout) view.findViewById(R.id.email);
		emailValue = (EditText) view.findViewById(R.id.value_email);
		nameValue = (TextView) view.findViewById(R.id.value_name);
		loginButton = (Button) view.findViewById(R.id.login);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Passing this fragment as the listener lets loginResult refresh the screen after
				// a successful login.
				AccountActivity.login(getActivity(), PersonalFragment.this);
			}
		});
		cancellationButton = (Button) view.findViewById(R.id.cancellation);
		cancellationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clearing the shared profile makes isLogin false, so the refresh shows the
				// logged-out layout.
				PersonalManager.Personal.empty();
				refreshView();
			}
		});
		refreshView();
		return view;
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		Log.i("tester", "" + resultCode);
		// Cancelled results are ignored for every request code, leaving the previous icon and
		// modified unchanged.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				try {
					// Reads the file the picker wrote; an IOException is only logged and leaves
					// modified as it was.
					final InputStream in = getActivity()
							.getContentResolver().openInputStream(tempImageUri);
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					headIcon.setImageBitmap(bitmap);
					modified = true;
				} catch (final IOException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Second step of the camera path: the captured file is sent to a crop activity
				// that writes back to the same file as request 2.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(tempImageUri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1); // 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 500); // 输出图片大小
				intent.putExtra("outputY", 500);
				intent.putExtra("scale", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString()); // 返回格式
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, 2);
				break;
			case 2:
				try {
					final InputStream in = getActivity()
							.getContentResolver().openInputStream(tempImageUri);
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					headIcon.setImageBitmap(bitmap);
					modified = true;
				} catch (final IOException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final void refreshView() {
		// Logged out means a null or empty account name. In that state editing, password change,
		// logout and the phone and email rows are hidden and the icon taps are disabled; the
		// logged-in branch reverses each of these.
		if (!PersonalManager.isLogin()) {
			editButton.setVisibility(View.GONE);
			updatePwdButton.setVisibility(View.GONE);
			nameValue.setText(getResources().getString(R.string.login_hint));
			loginButton.setVisibility(View.VISIBLE);
			cancellationButton.setVisibility(View.GONE);
			headNameLayout.setEnabled(false);
			headIcon.setEnabled(false);
			phoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
			updatePwdButton.setVisibility(View.VISIBLE);
			nameValue.setText(PersonalManager.Personal.getAccountName());
			loginButton.setVisibility(View.GONE);
			cancellationButton.setVisibility(View.VISIBLE);
			headNameLayout.setEnabled(true);
			headIcon.setEnabled(true);
			phoneLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.VISIBLE);
		}
		// A non-empty stored head icon is parsed as a URI; otherwise the launcher icon is shown.
		if (PersonalManager.Personal.getHeadloadUrl() == null
				|| "".equals(PersonalManager.Personal.getHeadloadUrl())) {
			headIcon.setImageResource(R.drawable.ic_launcher);
		} else {
			headIcon.setImageURI(Uri.parse(PersonalManager.Personal
					.getHeadloadUrl()));
		}
		emailValue.setText(PersonalManager.Personal.getEmail());
		phoneValue.setText(PersonalManager.Personal.getPhone());
	}

	@Override
	public void loginResult(boolean result) {
		// A failed login leaves the screen as it was.
		if (result) {
			refreshView();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			// what carries the server resultCode: 1 shows success, -1 shows the server's reason,
			// and every other code is dropped silently.
			switch (msg.what) {
			case 1:
				TUtils.showToast(getActivity(), R.string.update_success,
						Gravity.CENTER);
				break;
			case -1:
				final String reason = (String) msg.obj;
				TUtils.showToast(getActivity(), reason);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRequestComplete(final String result, final int Identifier) {
		if (result != null) {
			try {
				final JSONObject resultjs = new JSONObject(result);
				int code = resultjs.getInt("resultCode");
				String reason = null;
				// A reason is read only for non-success codes and only when present; otherwise it
				// stays null.
				if (code != 1) {
					if (!resultjs.isNull("reason")) {
						reason = resultjs.getString("reason");
					}
				}
				final Message message = new Message();
				message.what = code;
				message.obj = reason;
				// Replies with any identifier other than 4 are parsed but never shown, and a JSON
				// error is only logged.
				if (Identifier == 4) {
					handler.sendMessage(message);
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
