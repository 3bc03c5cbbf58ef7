/*
 * Lays out metro tiles on a grid and adds their views to a SpanContainer. addInfo gives an
 * unplaced tile the first free spot near the bottom, records it and marks its cells in an
 * occupancy grid. It then builds a MetroView with matching layout params and adds it to the
 * container, so setContainer must be called first. Weather and OTA tiles also get an oppsite view
 * built from stored weather and update data. The column count is read from MetroModel once, in the
 * constructor.
 */
package com.solvodor.watchmanager.metro;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvodor.iwds.datatransactor.elf.WeatherInfoArray;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.ota.UpdateInfo;
import com.solvodor.watchmanager.ota.UpdateUtils;
import com.solvodor.watchmanager.util.Utils;
import com.solvodor.watchmanager.view.SpanContainer;
import com.solvodor.watchmanager.weather.WeatherOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MetroProxy {
	private Context context;
	private int columnCount;
	private List<MetroInfo> infos = new ArrayList<MetroInfo>();
	private SpanContainer container;
	/**
	 * One boolean array per grid row, columnCount wide; true marks a cell covered by a tile.
	 */
	private Vector<boolean[]> occupancy = new Vector<boolean[]>();
	
	public MetroProxy(Context mContext) {
		context = mContext;
		columnCount = MetroModel.getMetroColumn();
	}
	
	public int getMetroProxySize() {
		synchronized (infos) {
			return infos.size();
		}
	}
	
	final void setContainer(SpanContainer container) {
		this.container = container;
	}
	
	final void addInfo(MetroInfo info) {
		// MetroInfo does not override equals, so this rejects only the very same object added
		// twice.
		if (infos.contains(info)) {
			throw new IllegalArgumentException("This info is added!");
		}
		
		/* see if the metro location is set, if not,we place the metro */
		if (info.column == -1 || info.row == -1) {
			placeInfo(info);
		}

		/* add the metro info to array */
		synchronized (infos) {
			infos.add(info);
		}

		// Throws IllegalArgumentException when a stored position leaves the grid, e.g. column 3
		// with span 2 in 4 columns gives a right edge of 5.
		markOccupied(info.column, info.row, info.getColumnSpan(),
				info.getRowSpan(), occupancy);
		info.isAdded = true;
		
		MetroView view = new MetroView(context, info);
		view.setLayoutParams(new SpanContainer.LayoutParams(info.column, info.row, info
		.getColumnSpan(), info.getRowSpan()));

		View oppsiteContent = null;
		switch (info.getId()) {
		case R.id.weather: {
			
			// The weather tile gets content only when today's record exists; otherwise
			// setOppsiteView receives null. A weatherCode that is not a decimal integer makes
			// parseInt throw NumberFormatException.
			WeatherInfoArray.WeatherInfo weatherInfo = new WeatherOperator(context).queryToday();
			if (weatherInfo != null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				oppsiteContent = inflater.inflate(
						R.layout.metro_oppsite_weather, null);

				TextView cityView = (TextView) oppsiteContent
						.findViewById(R.id.city);
				TextView weatherView = (TextView) oppsiteContent
						.findViewById(R.id.weather);
				TextView tempsView = (TextView) oppsiteContent
						.findViewById(R.id.temps);
				TextView dateView = (TextView) oppsiteContent
						.findViewById(R.id.date);
				ImageView iconView = (ImageView) oppsiteContent
						.findViewById(R.id.weather_icon);
				TextView currentTempView = (TextView) oppsiteContent
						.findViewById(R.id.current_temp);

				cityView.setText(weatherInfo.city);
				weatherView.setText(weatherInfo.weather);
				iconView.setImageResource(Utils
						.getWeatherIconResource(context, Integer
								.parseInt(weatherInfo.weatherCode)));
				String degreeUnit = Utils.getWeatherDegress(context,
						weatherInfo);
				tempsView.setText(weatherInfo.minimumTemp + "~"
						+ weatherInfo.maximumTemp + degreeUnit);

				dateView.setText(weatherInfo.date);
				currentTempView.setText(weatherInfo.currentTemp + degreeUnit);
			}

			view.setOppsiteView(oppsiteContent);
			break;
		}
		case R.id.ota: {
			oppsiteContent = buildOtaOppsite();
			view.setOppsiteView(oppsiteContent);
			break;
		}
		}

		view.setLayoutParams(new SpanContainer.LayoutParams(info.column, info.row, info
				.getColumnSpan(), info.getRowSpan()));
		container.addView(view);
	}
	
	/**
	 * Returns null when no update info is stored; the recovery state chooses the note text. The
	 * fragment also calls this when an OTA broadcast arrives.
	 */
	public View buildOtaOppsite() {
		View oppsiteContent = null;
		UpdateInfo updateInfo = UpdateUtils.getUpdateInfo(context);
		boolean isRecovery = UpdateUtils.getRecoveryState(context);

		if (updateInfo != null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			oppsiteContent = inflater.inflate(R.layout.metro_oppsite_ota, null);

			TextView to_version = (TextView) oppsiteContent
					.findViewById(R.id.to_version);

			TextView updatenote = (TextView) oppsiteContent
					.findViewById(R.id.oppsite_updatenote);

			if (isRecovery)
				updatenote.setText(R.string.recovery_tips);
			else
				updatenote.setText(R.string.update_note);

			to_version.setText(updateInfo.version_to);
		}
		return oppsiteContent;
	}
	
	/**
	 * Scans left to right and top to bottom, starting two rows above the current bottom or at row
	 * 0, so gaps higher up are never refilled. With 4 columns and a MIDDLE tile at (0,0), the next
	 * MIDDLE fits at (2,0). A third finds rows 0 and 1 full and lands at column 0, row 2. An empty
	 * grid gives (0,0).
	 */
	private void placeInfo(MetroInfo info) {
		Point p = new Point(0, Math.max(0, occupancy.size() - 2));
		int column = info.getColumnSpan();
		int row = info.getRowSpan();

		boolean find = false;
		for (int count = p.y; count < occupancy.size(); count++) {
			for (p.x = 0; p.x <= columnCount - column; p.x++) {
				find = true;
				for (int y = p.y; y < p.y + row; y++) {
					// Rows beyond the grid count as free, so a tile may reach past the current
					// bottom.
					if (y < occupancy.size()) {
						boolean[] values = occupancy.get(y);
						for (int x = p.x; x < p.x + column; x++) {
							if (values[x]) {
								find = false;
								break;
							}
						}
					}

					if (!find)
						break;
				}
				if (find)
					break;
			}

			if (find)
				break;
			p.y++;
		}
		
		if (find) {
			info.column = p.x;
			info.row = p.y;
		} else {
			// No fit among existing rows: p.y now equals the row count, so the tile goes to column
			// 0 on the first row below them, where every cell is free.
			info.column = 0;
			info.row = p.y;
		}
	}

	/**
	 * Rejects a negative column or row or a right edge past columnCount, grows the grid to the
	 * tile's bottom and sets its cells. It then walks back from the last row that existed before
	 * the call and removes rows with no set cell, stopping at the first row that has one.
	 */
	private void markOccupied(int column, int row, int columnSpan, int rowSpan,
			Vector<boolean[]> occupancy) {
		int right = column + columnSpan;
		int bottom = row + rowSpan;

		if (column < 0 || row < 0 || right > columnCount)
			throw new IllegalArgumentException();

		int oldCount = occupancy.size();
		if (bottom > oldCount) {
			for (int i = oldCount; i < bottom; i++) {
				occupancy.add(new boolean[columnCount]);
			}
		}

		for (int y = row; y < bottom; y++) {
			for (int x = column; x < right; x++) {
				occupancy.get(y)[x] = true;
			}
		}

		for (int i = oldCount - 1; i >= 0; i--) {
			boolean[] values = occupancy.get(i);
			int j = 0;
			for (j = 0; j < values.length; j++) {
				if (values[j])
					break;
			}

			if (j != values.length)
				break;

			occupancy.remove(i);
		}
	}
}
