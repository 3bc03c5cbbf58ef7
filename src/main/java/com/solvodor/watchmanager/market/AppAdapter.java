/*
 * List adapter for market apps. Each row shows the icon, name, size, description, category,
 * download count, score and a download button whose label follows the app's entry in the current
 * download map. Rows reuse inflated views through a ViewHolder kept in the view's tag. Button taps
 * go to AppDetailFragment.setDownTextViewClickEvent, the same handler the detail page uses.
 */
package com.solvodor.watchmanager.market;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppAdapter extends ArrayAdapter<AppInfo> {

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private static final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TextView description;
		TextView down;
		TextView downCount;
		TextView type;
		TextView score;
		TextView scoreCount;
	}

	private Context context;
	/**
	 * Layout inflated for every row; it must contain every id that getView looks up.
	 */
	private int layoutId;

	public AppAdapter(Context context, int layoutId) {
		super(context, layoutId);
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public long getItemId(int position) {
		// Uses the app's own id as the row id, so the id is tied to the app rather than to its
		// position.
		return getItem(position).id;
	}

        @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.down = (TextView) convertView.findViewById(R.id.down);
			holder.downCount = (TextView) convertView.findViewById(R.id.down_count);
			holder.scoreCount = (TextView) convertView.findViewById(R.id.score_count);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppInfo app = getItem(position);
		ImageLoader.getInstance().displayImage(app.icon, holder.icon, Utils.DEFAULT_OPTIONS);
		holder.name.setText(app.name);
		holder.size.setText(Utils.formatSize(app.size));
		holder.description.setText(app.description);
		int down = app.down;
		// A count of zero shows a fixed no-downloads string instead of "0"; other counts go
		// through Utils.formatCount into the downloads template.
		if (down == 0) {
			holder.downCount.setText(R.string.no_downloads);
		} else {
			holder.downCount.setText(context.getString(R.string.downloads, Utils.formatCount(down)));
		}

		holder.type.setText(app.cartName);

		holder.down.setText(R.string.download);
		final Drawable downDrawable = context.getResources().getDrawable(R.drawable.ic_down);
		int number = app.number;
		// With no ratings the average is not shown, but the rating count line below is still
		// filled in.
		if (number == 0) {
			holder.score.setText(R.string.no_score);
		} else {
			holder.score.setText(context.getString(R.string.score, app.average));
		}
		holder.scoreCount.setText(context.getString(R.string.score_count, Utils.formatCount(number)));
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the icon gets a 36
		// by 36 box first.
		downDrawable.setBounds(0, 0, 36, 36);
		holder.down.setCompoundDrawables(null, downDrawable, null, null);

		final TextView downView = (TextView) convertView.findViewById(R.id.down);
		// The listener is set again on every bind, so a recycled row's button acts on the app it
		// now shows and not on the app it showed before.
		downView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				AppDetailFragment.setDownTextViewClickEvent(context, app, downView);
			}
		});
		// The label starts as the plain download text and is replaced by the stored status when
		// the download map holds this app's id; the click handler reads this label to decide what
		// a tap does.
		downView.setText(context.getString(R.string.download_file));
		if(DownloadInfoRepository.getCurrentDownloadInfoMap(context).containsKey(app.id)){
			DownAppListInfo downAppListInfo = DownloadInfoRepository.getCurrentDownloadInfoMap(context).get(app.id);
			downView.setText(downAppListInfo.getStatusText(context));
		}
		return convertView;
	}

        /**
         * Reports whether an app is already listed, matching on either id or package name and
         * scanning from the last item; null input gives false.
         */
        public boolean contains(AppInfo info) {
	    if (info != null) {
		for (int i = getCount() - 1; i >= 0; --i) {
		    AppInfo current = getItem(i);
		    if ((info.id == current.id) || info.packageName.equals(current.packageName)) {
			return true;
		    }
                }
                return false;
	    }

	    return false;
	}

}
