/*
 * Shows a browsable list of files under the storage root, with a breadcrumb bar of folder items
 * above it and a toolbar below. Folder taps, breadcrumb taps and the back key all reload fileInfos
 * from FileUtil.listFile and then notify the single FileAdapter. That adapter reads fileInfos
 * directly, so the field must be replaced before notifyDataSetChanged is called. The breadcrumb
 * views pushed on navStack mirror the path below the root: each folder entered pushes one view,
 * and back or breadcrumb taps pop them. Context-menu entries and the confirm bar only toggle
 * visibility and show toasts here.
 */
package com.solvodor.watchmanager.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMKeyEventCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileManagerFragment extends Fragment implements OnClickListener,
		OnItemClickListener, WMKeyEventCallback {
	private ListView fileList;
	private LinearLayout emptyView;
	private FileAdapter adapter;
	private List<FileInfo> fileInfos;
	/**
	 * Breadcrumb bar; its first child is the root item, and later children match navStack from
	 * bottom to top.
	 */
	LinearLayout naviLayout;
	HorizontalScrollView naviScroll;
	String currentPath;
	Context context;
	private LinearLayout toolBarNew;
	private LinearLayout toolBarSort;
	private LinearLayout toolBarRefresh;
	private LinearLayout toolBarSetting;
	private Button okButton;
	private Button noButton;
	private LinearLayout confirmMenu;
	/**
	 * Obtained in onAttach from the system clipboard service; read by the mToolBarSort click
	 * handler.
	 */
	private ClipboardManager clipboard;
	
	/**
	 * Breadcrumb items for folders entered below the root; the root item itself is never pushed,
	 * so the stack is empty while at the root.
	 */
	Stack<View> navStack = new Stack<View>();

	/**
	 * Runs before onCreateView, so context and clipboard are set by the time resetToRoot and the
	 * click handlers use them.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		clipboard = (ClipboardManager)this.context.getSystemService(
				Context.CLIPBOARD_SERVICE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_filemanager, null);
		naviLayout = (LinearLayout) root.findViewById(R.id.mLinearTopNavi);
		naviScroll = (HorizontalScrollView) root
				.findViewById(R.id.mTopNaviScroll);
		toolBarNew = (LinearLayout) root.findViewById(R.id.mToolBarNew);
		toolBarSort = (LinearLayout) root.findViewById(R.id.mToolBarSort);
		toolBarRefresh = (LinearLayout) root.findViewById(R.id.mToolBarRefresh);
		toolBarSetting = (LinearLayout) root.findViewById(R.id.mToolBarSetting);
		fileList = (ListView) root.findViewById(R.id.file_list);
		emptyView = (LinearLayout) root.findViewById(R.id.empty_view);
		okButton = (Button) root.findViewById(R.id.file_ok);
		noButton = (Button) root.findViewById(R.id.file_no);
		confirmMenu = (LinearLayout) root
				.findViewById(R.id.file_operate_confirm_menu);

		// The adapter reads fileInfos through the outer field, so it must exist before setAdapter
		// and before resetToRoot lists the root.
		fileInfos = new ArrayList<FileInfo>();
		adapter = new FileAdapter();
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(this);
		// Together with registerForContextMenu, long presses on rows reach this fragment's
		// onCreateContextMenu.
		fileList.setOnCreateContextMenuListener(this);
		this.registerForContextMenu(fileList);
		toolBarNew.setOnClickListener(this);
		toolBarSort.setOnClickListener(this);
		toolBarRefresh.setOnClickListener(this);
		toolBarSetting.setOnClickListener(this);
		okButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		// Must come last: it needs naviLayout, fileList, emptyView and the adapter assigned above.
		resetToRoot();
		return root;
	}

	/**
	 * Lists path into the list without adding a breadcrumb; with isBack true it also pops and
	 * removes the top breadcrumb, so it expects a move one level up. Example: back from /r/a/b
	 * lists /r/a and the b item leaves the bar.
	 */
	final void navigate(String path, boolean isBack) {
		// Undoes the empty view that onItemClick or refresh may have shown.
		if (fileList.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
			fileList.setVisibility(View.VISIBLE);
		}
		currentPath = path;
		if (isBack) {
			naviLayout.removeView(navStack.pop());
		}
		fileInfos = FileUtil.listFile(path, context);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the bar with a single root item and lists ROOT_DIRECTORY; the root item's own
	 * listener clears naviLayout first so a second root item is not added beside the old views.
	 */
	private void resetToRoot() {
		if (fileList.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
			fileList.setVisibility(View.VISIBLE);
		}
		if (!navStack.empty()) {
			navStack.clear();
		}
		View item = LayoutInflater.from(context).inflate(
				R.layout.file_navi_item, null);
		TextView tempItem = (TextView) item.findViewById(R.id.mTvNaviItem);
		tempItem.setText(getString(R.string.sdcard));
		// This is root's setOnclickListener
		tempItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				naviLayout.removeAllViews();
				resetToRoot();
			}
		});
		naviLayout.addView(item);
		currentPath = FileUtil.ROOT_DIRECTORY;
		fileInfos = FileUtil.listFile(currentPath, context);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only this path and onItemClick switch to the empty view; navigate, resetToRoot and a
	 * refresh that finds files switch back.
	 */
	public void refresh() {
		fileInfos = FileUtil.listFile(currentPath, context);
		// Unlike navigate, the adapter is only notified when files were found; with none the list
		// is hidden instead.
		if (fileInfos.size() > 0) {
			emptyView.setVisibility(View.GONE);
			fileList.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			emptyView.setVisibility(View.VISIBLE);
			fileList.setVisibility(View.GONE);
		}
		IwdsLog.e("zheng", currentPath + "----------------size:" + fileInfos.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Taps on files do nothing; only folders open.
		FileInfo info = fileInfos.get(position);
		if (info.isFolder) {
			currentPath = info.path;
			View item = LayoutInflater.from(context).inflate(
					R.layout.file_navi_item, null);
			TextView tempItem = (TextView) item.findViewById(R.id.mTvNaviItem);
			tempItem.setText(info.name);
			// The plain tag keeps the folder path; the keyed tag keeps the bar item pushed on
			// navStack, which the click handler compares against the stack top.
			tempItem.setTag(currentPath);
			tempItem.setTag(R.layout.file_navi_item,item);
			tempItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Pops every item entered after this one; view here is the TextView, and its
					// keyed tag is the item on the stack, so the loop stops with this item on top.
					while(navStack.peek()!=view.getTag(R.layout.file_navi_item)){
						naviLayout.removeView(navStack.pop());
					}
					String tempPath = (String) view.getTag();
					// Tapping the item of the current folder leaves the list as is; navigate gets
					// isBack false because the stack was already trimmed.
					if (!tempPath.equals(currentPath)) {
						navigate(tempPath, false);
					}
				
				}
			});
			naviLayout.addView(item);
			navStack.push(item);
			// Posted so the scroll runs after the new item is laid out and the bar's width
			// includes it.
			naviScroll.post(new Runnable() {

				@Override
				public void run() {
					naviScroll.fullScroll(View.FOCUS_RIGHT);
				}
			});
			IwdsLog.e("zheng", currentPath);
			fileInfos = FileUtil.listFile(currentPath, context);
			adapter.notifyDataSetChanged();
			// An empty folder hides the list and shows emptyView instead.
			if (fileInfos.size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
				fileList.setVisibility(View.GONE);
			}
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// Shows the pressed row's position as a toast before acting on the item id.
		Toast.makeText(context, info.position + "", Toast.LENGTH_SHORT).show();
		// Ids 0, 1 and 3 are copy, delete and move as added in onCreateContextMenu, and each only
		// shows the confirm bar; ids 2 and 4 (detail, cancel) do nothing more.
		switch (item.getItemId()) {
		case 0:
			showConfirmMenu();
			break;

		case 1:
			showConfirmMenu();
			break;

		case 2:

			break;
		case 3:
			
			showConfirmMenu();
			break;
		case 4:

			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(context.getString(R.string.file_operate));
		// The second argument is the item id read by onContextItemSelected and the third the
		// display order, so ids run 0, 3, 1, 2, 4 from top to bottom.
		menu.add(0, 0, 0, context.getString(R.string.file_copy));
		menu.add(0, 3, 1, context.getString(R.string.file_move));
		menu.add(0, 1, 2, context.getString(R.string.file_delete));
		menu.add(0, 2, 3, context.getString(R.string.app_detail));
		menu.add(0, 4, 4, context.getString(R.string.cancel));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Cached child views of one recycled row, stored as that row's tag.
	 */
	private static final class ViewHolder {
		TextView nameView;
		ImageView iconView;
		TextView timeView;
	}

	/**
	 * Reads the outer fileInfos on every call, so replacing that field and notifying is enough to
	 * refresh the rows.
	 */
	private final class FileAdapter extends BaseAdapter {
		public final int getCount() {
			return fileInfos.size();
		}

		public final Object getItem(int position) {
			return fileInfos.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			final FileInfo fileInfo = fileInfos.get(position);
			final ViewHolder vh;
			// Inflates and caches child lookups only for a new row; a recycled row reuses its
			// ViewHolder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.file_browser_item, null);
				vh.nameView = (TextView) convertView
						.findViewById(R.id.file_name);
				vh.iconView = (ImageView) convertView
						.findViewById(R.id.file_image);
				vh.timeView = (TextView) convertView
						.findViewById(R.id.modified_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.nameView.setText(fileInfo.name);
			if (fileInfo.isFolder) {
				vh.iconView.setImageResource(R.drawable.folder);
			} else {
				vh.iconView.setImageResource(R.drawable.file_icon_default);
			}
			// The modified_time view is given the file's full path.
			vh.timeView.setText(fileInfo.path);
			return convertView;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Above the root, back goes one level up and drops the top breadcrumb; at the root the
			// key is reported unhandled so the caller can act on it.
			if (!currentPath.equals(FileUtil.ROOT_DIRECTORY)) {
				navigate(FileUtil.getParentPath(currentPath), true);
			} else {
				handled = false;
			}
			break;
		default:
			handled = false;
		}
		return handled;
	}
	
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mToolBarNew:
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(getString(R.string.new_file));
			// Tapping an entry only toasts its index in R.array.filetype.
			ab.setItems(R.array.filetype,
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Toast.makeText(context, id+"",
									Toast.LENGTH_SHORT).show();
						}
					});
			ab.show();
			break;
		
		case R.id.mToolBarSort:
			// Shows the text of the clipboard's first item in a dialog whose buttons have no
			// listeners, or a toast when the clipboard is empty.
			if(!clipboard.hasPrimaryClip()){
				Toast.makeText(context, R.string.clipboard_is_empty,
						Toast.LENGTH_SHORT).show();
			}else{
				ClipData cd = clipboard.getPrimaryClip();
				ClipData.Item item = cd.getItemAt(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getString(R.string.new_file));
				builder.setMessage(item.coerceToText(context));
				builder.setPositiveButton(R.string.new_file,null).setNegativeButton(R.string.cancel,null);
				builder.show();
			}
			break;
		case R.id.mToolBarRefresh:
			refresh();
			break;
		case R.id.mToolBarSetting:
			// Passes SettingFragment's class name as the fragment extra to FragmentActivity.
			Intent intent = new Intent(getActivity(),FragmentActivity.class);
			intent.putExtra("fragment",
					"com.solvodor.watchmanager.file.SettingFragment");
			startActivity(intent);
			break;
		// Both confirm buttons only hide the confirm bar.
		case R.id.file_ok:
			disMissConfirmMenu();
			break;
		case R.id.file_no:
			disMissConfirmMenu();
			break;

		default:
			break;
		}
	}
	// the confirm menu shown for copy, move and delete
	public void disMissConfirmMenu() {
		if (confirmMenu.getVisibility() != View.GONE) {
			confirmMenu.setVisibility(View.GONE);
		}
	}

	public void showConfirmMenu() {
		if (confirmMenu.getVisibility() != View.VISIBLE) {
			confirmMenu.setVisibility(View.VISIBLE);
		}
	}
}
