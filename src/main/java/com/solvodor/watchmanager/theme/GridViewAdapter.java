/*
 * Feeds a grid of locally stored themes, one cell per ThemePreViewInfo, and reuses cell views
 * through a ViewHolder held in each view's tag. Each bind sets the title, sizes the icon as a
 * square from the screen width and starts an asynchronous request for the theme's icon. The
 * adapter keeps the list it is given rather than a copy, so the owner's changes show after
 * notifyDataSetChanged.
 */
package com.solvodor.watchmanager.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.ImageRequest;
import com.solvodor.watchmanager.util.Request;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<ThemePreViewInfo> themeList;
	private int screenWidth;
	private Context context;

	private final class ViewHolder {
		TextView titleView;
		TextView hintView;
		ImageView iconView;
	}

	/**
	 * screenHeight is accepted but not used; only the width sizes the icons.
	 */
	public GridViewAdapter(Context context, int screenWidth, int screenHeight) {
		inflater = LayoutInflater.from(context);
		this.screenWidth = screenWidth;
		this.context = context;
	}

	public List<ThemePreViewInfo> getThemeList() {
		return themeList;
	}

	public void setThemeList(List<ThemePreViewInfo> themeList) {
		this.themeList = themeList;
	}

	@Override
	public int getCount() {
		return themeList.size();
	}

	/**
	 * Items are identified by position: getItem returns the index, not the theme.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new cell inflates the layout once and caches its three views; a recycled cell takes
		// them back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.theme_gridview_item, parent,
					false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.gridview_text);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.gridview_img);
			holder.hintView = (TextView) convertView
					.findViewById(R.id.gridview_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The title is skipped when the position is out of range or holds null.
		if (themeList != null && themeList.size() > position
				&& themeList.get(position) != null) {
			holder.titleView.setText(themeList.get(position).getName());
		}

		// Example: width 1080 gives 1080 / 2 = 540 by integer division, and times 0.9 that is 486
		// px on each side; an odd width of 1081 also gives 486.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				(int) ((screenWidth / 2) * 0.9),
				(int) ((screenWidth / 2) * 0.9));
		linearParams.topMargin = 5;
		linearParams.gravity = Gravity.CENTER;
		holder.iconView.setLayoutParams(linearParams);
		// The hint ends up hidden, so a local cell shows only the title and the icon.
		holder.hintView.setVisibility(View.VISIBLE);
		holder.hintView.setText(R.string.change_cheme);
		holder.hintView.setVisibility(View.GONE);
		// A late icon is shown only while the row still shows the theme it was loaded for.
		final ThemePreViewInfo theme = themeList.get(position);
		holder.iconView.setTag(theme);
		new ImageRequest(context, theme.getIcon(),
				new Request.Listener() {

					@Override
					public void onResponse(Object response) {
						Bitmap icon = (Bitmap) response;
						if (holder.iconView.getTag() == theme)
							holder.iconView.setImageBitmap(icon);
					}
				}, new Request.ErrorListener() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (holder.iconView.getTag() == theme)
							holder.iconView.setImageResource(R.drawable.ic_launcher);
						exception.printStackTrace();
					}
				}, true).start();
		return convertView;
	}
}
