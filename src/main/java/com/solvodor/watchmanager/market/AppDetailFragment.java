/*
 * Detail page for one market app. onCreateView fills the views from the given AppInfo, wires the
 * rate and download buttons, sets the download label from the stored download map, and fetches
 * recommended apps into a list backed by AppAdapter. request() is the ProgressUtils.Listener
 * callback: progressUtils is started in onActivityCreated and is ended or failed by request()'s
 * responses, which merge full details into the same AppInfo and bind it again. Between onStart and
 * onStop a broadcast receiver rewrites the download label as status changes arrive for this app.
 */
package com.solvodor.watchmanager.market;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMFragment;
import com.solvodor.watchmanager.util.ProgressUtils;
import com.solvodor.watchmanager.util.Request;
import com.solvodor.watchmanager.util.StringRequest;
import com.solvodor.watchmanager.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailFragment extends WMFragment implements ProgressUtils.Listener {

	private AppInfo info;
	private ImageView iconView;
	private TextView nameView;
	private TextView useCountView;
	private TextView sizeView;
	private TextView descriptionView;
	private TextView downView;
	private LinearLayout imageLayout;
	private RatingBar ratingBar;
	private ListView recommendList;
	private TextView typeView;
	private TextView devView;
	private AppAdapter adapter;

	private DownloadStatusReceiver receiver;

	private ProgressUtils progressUtils;

	/**
	 * The no-argument constructor, which the system uses to rebuild the page, leaves info null;
	 * onCreateView then takes it from the arguments the other constructor keeps.
	 */
	public AppDetailFragment() {
	}

	public AppDetailFragment(AppInfo info) {
		this.info = info;
		Bundle args = new Bundle();
		args.putSerializable("app", info);
		setArguments(args);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_detail, container, false);
		if (info == null) {
			info = (AppInfo) getArguments().getSerializable("app");
		}

		nameView = (TextView) view.findViewById(R.id.app_name);
		iconView = (ImageView) view.findViewById(R.id.app_icon);
		useCountView = (TextView) view.findViewById(R.id.use_count);
		sizeView = (TextView) view.findViewById(R.id.app_size);
		typeView = (TextView) view.findViewById(R.id.app_type);
		descriptionView = (TextView) view.findViewById(R.id.app_description);
		imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
		devView = (TextView) view.findViewById(R.id.dev);

		// Binds whatever the given AppInfo already holds; request() binds again once the full
		// details arrive.
		bindInfo(info);

		Button grade = (Button) view.findViewById(R.id.grade);
		grade.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Each tap builds a fresh dialog and a new RatingBar that replaces the field, so
				// onRatingChanged reads the bar of the dialog shown last.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getActivity().getString(R.string.app_grade));
				builder.setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						onRatingChanged();
						if (null != dialog) {
							dialog.dismiss();
						}
					}
				}).setNegativeButton(getActivity().getString(R.string.cancel), null);
				ratingBar = new RatingBar(getActivity());
				LinearLayout bar = new LinearLayout(getActivity());
				bar.setGravity(Gravity.CENTER);
				bar.addView(ratingBar);
				// A step size of 1 keeps ratings whole within 0 to 5, so the int cast in
				// onRatingChanged loses nothing.
				ratingBar.setStepSize(1);
				ratingBar.setNumStars(5);
				builder.setView(bar);
				builder.create().show();
			}
		});

		downView = (TextView) view.findViewById(R.id.down);
		downView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				setDownTextViewClickEvent(getActivity(), info, downView);
			}
                });

		if (DownloadInfoRepository.getCurrentDownloadInfoMap(getActivity()).containsKey(info.id)) {
			DownAppListInfo downAppListInfo = DownloadInfoRepository.getCurrentDownloadInfoMap(getActivity()).get(info.id);
			String finish = downAppListInfo.finish;
			if (finish.equals("Y")) {
				downView.setText(getActivity().getString(R.string.complete));
				downView.setClickable(false);
			} else if (finish.equals("N")) {
				downView.setText(getActivity().getString(R.string.downloading));
			} else if (finish.equals("P")) {
				downView.setText(getActivity().getString(R.string.pause));
			} else if (finish.equals("E")) {
				downView.setText(getActivity().getString(R.string.download_error));
			} else if (finish.equals("W")) {
				downView.setText(getActivity().getString(R.string.wait_for_download));
			} else if (finish.equals("I")) {
				downView.setText(getActivity().getString(R.string.installed));
			}
		}

		recommendList = (ListView) view.findViewById(R.id.recommendAppList);
		// Recommendations are fetched once each time the view is created.
		String url = AppGetter.getRecommendApp(info.id, 3);
		StringRequest req = new StringRequest(getActivity(), url, new Request.Listener() {

			@Override
			public final void onResponse(Object o) {
				// The response can arrive after the fragment has been detached, when getActivity()
				// returns null, so the callback returns without touching the views.
				if (!isAdded()) {
					return;
				}
				String response = (String) o;
				List<AppInfo> infos = new ArrayList<AppInfo>();

				try {
					JSONObject result = new JSONObject(response);
					JSONArray array = result.getJSONArray("list");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject app = array.getJSONObject(i);
						// Entries that fail to parse come back null and are skipped. An error on
						// the outer object or the "list" array keeps whatever was gathered before
						// it.
						AppInfo info = simpleAppInfoFromJson(app);
						if (null != info) {
							infos.add(info);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A new adapter is set even when parsing failed, so a failed parse shows an empty
				// list.
				adapter = new AppAdapter(getActivity(), R.layout.app_list_item);
				recommendList.setAdapter(adapter);
				adapter.addAll(infos);
				adapter.notifyDataSetChanged();
			}
		}, null);
		req.start();
		// progressUtils must exist before onActivityCreated calls its start().
		progressUtils = new ProgressUtils(getActivity(), view, this);
		IwdsLog.d(this, "mInfo.packageName: " + info.packageName);
		return view;
	}

	/**
	 * Builds an AppInfo from one recommendation entry. Any missing or mistyped key makes the whole
	 * entry null rather than partly filled; cartName and images are not read.
	 */
	protected AppInfo simpleAppInfoFromJson(JSONObject json) {
		AppInfo info = null;
		try {
			info = new AppInfo();
			info.name = json.getString("name");
			info.id = json.getLong("id");
			info.packageName = json.getString("package");
			info.icon = json.getString("icon");
			info.description = json.getString("description");

			info.version = json.getString("version");
			info.size = json.getInt("size");
			info.dev = json.getString("dev");
			info.addTime = json.getLong("addtime");
			info.down = json.getInt("down");

			info.average = json.getString("average");
                        info.number = json.getInt("number");
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	@Override
	public void onStart() {
		// Registered here and removed in onStop, so label updates arrive only while the page is
		// started. Each start creates a new receiver, which is the instance that onStop
		// unregisters.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wm.downloader.statusChange");
		receiver = new DownloadStatusReceiver();
		getActivity().registerReceiver(receiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * Sends the chosen star count as a whole-number grade, with "guest" as the third argument.
	 * Nothing happens if no rating dialog has been opened.
	 */
	public void onRatingChanged() {
		if (null != ratingBar) {
			float rating = ratingBar.getRating();
			// The cast truncates, so 3.0 becomes 3.
			int level = (int) rating;

			String gradeAppUrl = AppGetter.getGradeAppUrl(info.id, level, "guest");
			StringRequest req = new StringRequest(getActivity(), gradeAppUrl, new Request.Listener() {

				@Override
				public final void onResponse(Object o) {
					if (!isAdded()) {
						return;
					}
					String response = (String) o;
					// Stays 0 when the body is not valid JSON or has no resultCode key.
					int resultCode = 0;
					try {
						JSONObject json = new JSONObject(response);
						resultCode = json.getInt("resultCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 1 means success. -1 means failure and makes the bar editable again. Any
					// other value, including the 0 default, shows the generic network message.
					switch (resultCode) {
					case 1:
						Toast.makeText(getActivity(), getActivity().getString(R.string.grade_success), Toast.LENGTH_SHORT).show();
						break;

					case -1:
						Toast.makeText(getActivity(), getActivity().getString(R.string.grade_failure), Toast.LENGTH_SHORT).show();
						ratingBar.setIsIndicator(false);
						break;

					default:
						Toast.makeText(getActivity(), "network wrong!", Toast.LENGTH_SHORT).show();
						break;
					}

				}
			}, new Request.ErrorListener() {

				@Override
				public final void onErrorResponse(final Exception e) {
					if (!isAdded()) {
						return;
					}
					// A transport error shows the same text as a -1 result.
					Toast.makeText(getActivity(), getActivity().getString(R.string.grade_failure), Toast.LENGTH_SHORT).show();
				}
			});
			req.start();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts progress only after the activity exists; request()'s responses later end or fail
		// it.
		progressUtils.start();
	}

	/**
	 * Fills the header views from info; it runs once with the given data and again after details
	 * are merged in. The dev text is left unchanged when dev is null or empty.
	 */
	private void bindInfo(AppInfo info) {
		nameView.setText(info.name);
		int down = info.down;
		if (down == 0) {
			useCountView.setText(R.string.no_downloads);
		} else {
			useCountView.setText(getString(R.string.downloads, Utils.formatCount(down)));
		}
		sizeView.setText(Utils.formatSize(info.size));
		typeView.setText(info.cartName);
		descriptionView.setText(info.description);
		if (info.dev != null && info.dev.length() > 0) {
			devView.setText(info.dev);
		}
		ImageLoader.getInstance().displayImage(info.icon, iconView);
		if (null != info.images) {
			String[] images = info.images;
			int length = images.length;

			// Resizes imageLayout to one child per image so that rebinding reuses existing views:
			// new ImageViews get 20px margins, and extras are removed from the end. For example, 2
			// children and 4 images adds 2 views, while 5 children and 3 images removes indexes 4
			// and 3.
			if (length > imageLayout.getChildCount()) {
				for (int i = imageLayout.getChildCount(); i < length; i++) {
					ImageView image = new ImageView(getActivity());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.bottomMargin = 20;
					layoutParams.topMargin = 20;
					layoutParams.rightMargin = 20;
					layoutParams.leftMargin = 20;
					imageLayout.addView(image, layoutParams);
				}
			} else if (imageLayout.getChildCount() > length) {
				for (int i = imageLayout.getChildCount() - 1; i >= length; i--) {
					imageLayout.removeViewAt(i);
				}
			}
			for (int i = 0; i < length; i++) {
				ImageView image = (ImageView) imageLayout.getChildAt(i);
				ImageLoader.getInstance().displayImage(images[i], image);
			}
		}
	}

	@Override
	public String getFragmentTag() {
		return "app";
	}

	/**
	 * Shared tap handler for the download button on this page and in AppAdapter, driven by the
	 * button's current label. A label of download or address-error sets the fetching label and
	 * requests the file address, switching to the error label on failure. Any other label, when
	 * the app has a download entry, passes the tap to that entry and shows its new status.
	 */
	public static void setDownTextViewClickEvent(final Context context, final AppInfo info, final TextView downView) {
		String downText = downView.getText().toString();
		if (downText.equals(context.getString(R.string.download_file))
			|| downText.equals(context.getString(R.string.get_down_error))) {
			downView.setText(context.getString(R.string.get_down_addr));
			DownloadService.getDownloadFileUrlAndDownload(context, info, null, new Request.ErrorListener() {

				@Override
				public final void onErrorResponse(final Exception e) {
					downView.setText(context.getString(R.string.get_down_error));
				}});
		} else if (DownloadInfoRepository.getCurrentDownloadInfoMap(context).containsKey(info.id)) {
			// While the address request is pending there is no entry yet, and a tap does nothing.
			DownAppListInfo downAppListInfo = DownloadInfoRepository.getCurrentDownloadInfoMap(context).get(info.id);
			// triggerEvent runs before the label is read, so the text reflects the state after the
			// tap.
			downAppListInfo.triggerEvent(context);
			downView.setText(downAppListInfo.getStatusText(context));
		}
	}

	@Override
	public void request() {
		String url = AppGetter.fillAppDetailUrl(info);
		StringRequest req = new StringRequest(getActivity(), url, new Request.Listener() {

			@Override
			public final void onResponse(Object o) {
				if (!isAdded()) {
					return;
				}
				String response = (String) o;
				AppGetter.getAppDetail(info, response);
				bindInfo(info);
				progressUtils.end();
			}
		}, new Request.ErrorListener() {

			@Override
			public final void onErrorResponse(final Exception e) {
				progressUtils.fail();
			}
		});
		req.start();
	}

	/**
	 * Rewrites the download label from status broadcasts. Intents whose fileId differs from
	 * info.id are ignored, and a missing fileId reads as -1. A missing or unrecognised status
	 * changes nothing, and finish also makes the button unclickable.
	 */
	private final class DownloadStatusReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			long fileId = intent.getLongExtra("fileId", -1);
			if (info.id == fileId) {
				String status = intent.getStringExtra("status");
				if (status != null) {
					if (status.equals("start")) {
						downView.setText(getActivity().getString(R.string.downloading));
					} else if (status.equals("pause")) {
						downView.setText(getActivity().getString(R.string.pause));
					} else if (status.equals("finish")) {
						downView.setText(getActivity().getString(R.string.complete));
						downView.setClickable(false);
					} else if (status.equals("error")) {
						downView.setText(getActivity().getString(R.string.download_error));
					}
				}
			}
		}
	}
}
