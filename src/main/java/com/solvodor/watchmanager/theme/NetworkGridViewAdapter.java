/*
 * Feeds a grid of themes offered for download, showing a title, a coloured status hint and a
 * square icon loaded asynchronously for each. The hint colours and texts are resolved once in the
 * constructor, and each bind picks them from the theme's download status. Loaded icons, or the
 * launcher icon on failure, are stored in the theme's pic field, so the theme keeps a bitmap after
 * its cell is recycled for another theme.
 */
package com.solvodor.watchmanager.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

public class NetworkGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<ThemePreViewInfo> themes;
	private int screenWidth;
	private Context context;
	private int toDownloadColor;
	private int downloadThemeColor;
	private int downloadingColor;
	private int errorColor;
	private String downloadingText;
	private String errorText;

	private final class ViewHolder {
		TextView titleView;
		TextView hintView;
		ImageView iconView;
	}

	/**
	 * screenHeight is accepted but not used; only the width sizes the icons.
	 */
	public NetworkGridViewAdapter(Context context, int screenWidth,
			int screenHeight) {
		this.context = context;
		this.screenWidth = screenWidth;
		inflater = LayoutInflater.from(context);
		toDownloadColor = context.getResources().getColor(
				R.color.theme_downloadcolor);
		downloadThemeColor = context.getResources().getColor(
				R.color.theme_loadcolor);
		downloadingColor = context.getResources()
				.getColor(R.color.color_green_1);
		errorColor = context.getResources().getColor(R.color.color_red_1);
		downloadingText = context.getString(R.string.downloading);
		errorText = context.getString(R.string.download_error);
	}

	public List<ThemePreViewInfo> getThemeList() {
		return themes;
	}

	public void setThemeList(List<ThemePreViewInfo> themes) {
		this.themes = themes;
	}

	/**
	 * A list that is not yet set counts as empty, so the grid shows no cells.
	 */
	@Override
	public int getCount() {
		if (themes == null)
			return 0;
		else
			return this.themes.size();
	}

	/**
	 * Unlike getItemId, this returns the theme itself.
	 */
	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.theme_gridview_item,
					parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.gridview_text);
			holder.hintView = (TextView) convertView
					.findViewById(R.id.gridview_hint);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.gridview_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(themes.get(position).getName());

		// The status is stored as an int and compared with enum ordinals, so reordering
		// DOWNLOAD_STATUS changes which hint each stored value shows.
		if (themes.get(position).getDownloadStatus() == ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH.ordinal()) {
			holder.hintView.setTextColor(toDownloadColor);

			holder.hintView.setText(R.string.to_download);
		} else if (themes.get(position).getDownloadStatus()==ThemeDbOperation.DOWNLOAD_STATUS.DOWNLOADING.ordinal()) {
			holder.hintView.setText(downloadingText);
			holder.hintView.setTextColor(downloadingColor);
		} else if (themes.get(position).getDownloadStatus() == ThemeDbOperation.DOWNLOAD_STATUS.NETWORK_ERROR.ordinal()
				|| themes.get(position).getDownloadStatus() == ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD_GET_ADDR_FAILSE.ordinal()) {
			holder.hintView.setText(errorText);
			holder.hintView.setTextColor(errorColor);
		} else {
			holder.hintView.setText(R.string.downloadtheme);
			holder.hintView.setTextColor(downloadThemeColor);
		}
		
		// The hint is always visible here, unlike in the local grid.
		holder.hintView.setVisibility(View.VISIBLE);

		// Example: width 720 gives 720 / 2 = 360, and times 0.9 that is 324 px per side.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				(int) ((screenWidth / 2) * 0.9),
				(int) ((screenWidth / 2) * 0.9));
		linearParams.topMargin = 5;
		linearParams.gravity = Gravity.CENTER;
		holder.iconView.setLayoutParams(linearParams);
		// The icon goes to the theme the row was bound to, and into the row while it still shows it.
		final ThemePreViewInfo theme = themes.get(position);
		holder.iconView.setTag(theme);
		new ImageRequest(context, theme.getIcon(),
				new Request.Listener() {

					@Override
					public void onResponse(Object response) {
						Bitmap icon = (Bitmap) response;
						if (holder.iconView.getTag() == theme)
							holder.iconView.setImageBitmap(icon);
						// Caches the loaded bitmap on the theme.
						theme.pic = icon;
					}
				}, new Request.ErrorListener() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (holder.iconView.getTag() == theme)
							holder.iconView.setImageResource(R.drawable.ic_launcher);
						// The launcher drawable's bitmap is stored in place of the missing icon,
						// whether or not the cell still shows this theme.
						theme.pic = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
						exception.printStackTrace();
					}
				}, true).start();

		return convertView;
	}

}
