/*
 * Takes a forecast list, keeps a copy sorted by dayIndex and draws one equal-width column per day
 * across the view. Sizes and colours come from styled attributes, with dp defaults. onDraw stacks
 * the weekday, date, icon and weather text at the top of each column. It then places every high
 * and low on one shared vertical scale below them, and drawLine joins each series with dots and
 * degree labels.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.Utils;
import com.solvodor.watchmanager.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws the forecast days side by side, in day order: weekday, date, weather icon and text, and
 * two temperature lines (highs above, lows below) with their values.
 */
public class WeatherLineChart extends View {

	/**
	 * This copy is owned by the view: updateWeatherForecast replaces it whole, and only the
	 * drawing code reads it.
	 */
	private final List<WeatherInfo> days = new ArrayList<WeatherInfo>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int iconSize;
	private float weekTextSize, weatherTextSize, tempTextSize, dateTextSize;
	private int maxTempColor, minTempColor;

	public WeatherLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WeatherLineChart);
		iconSize = a.getDimensionPixelSize(R.styleable.WeatherLineChart_iconSize, Utils.dp2px(context, 32));
		weekTextSize = a.getDimension(R.styleable.WeatherLineChart_weekTextSize, Utils.dp2px(context, 14));
		weatherTextSize = a.getDimension(R.styleable.WeatherLineChart_weatherTextSize, Utils.dp2px(context, 12));
		tempTextSize = a.getDimension(R.styleable.WeatherLineChart_tempTextSize, Utils.dp2px(context, 12));
		dateTextSize = a.getDimension(R.styleable.WeatherLineChart_dateTextSize, Utils.dp2px(context, 12));
		textPaint.setColor(a.getColor(R.styleable.WeatherLineChart_textColor, Color.WHITE));
		maxTempColor = a.getColor(R.styleable.WeatherLineChart_maxTempColor, Color.rgb(255, 160, 0));
		minTempColor = a.getColor(R.styleable.WeatherLineChart_minTempColor, Color.rgb(0, 170, 255));
		linePaint.setStrokeWidth(a.getDimension(R.styleable.WeatherLineChart_tempLineWidth, Utils.dp2px(context, 2)));
		// recycle hands the TypedArray back, so it must come after the last attribute read.
		a.recycle();
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void updateWeatherForecast(List<WeatherInfo> forecast) {
		days.clear();
		if (forecast != null) {
			days.addAll(forecast);
		}
		// Sorting ascending by dayIndex puts the columns in day order, whatever order the list
		// arrived in. A null forecast leaves the list empty, and then nothing is drawn.
		Collections.sort(days, new Comparator<WeatherInfo>() {
			@Override
			public int compare(WeatherInfo a, WeatherInfo b) {
				return a.dayIndex - b.dayIndex;
			}
		});
		// invalidate only schedules onDraw, and like any View call it belongs on the UI thread.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = days.size();
		if (n == 0) {
			return;
		}
		// Each day gets an equal slice. For example, 5 days in a 500 px view give 100 px columns
		// centred at 50, 150, 250, 350 and 450.
		float column = (float) getWidth() / n;
		// This is the weekday baseline, one text size down so the text clears the top edge. Each
		// later row sits 4 dp below the one before it.
		float y = weekTextSize;
		float gap = Utils.dp2px(getContext(), 4);
		float iconTop = y + gap + dateTextSize + gap;
		float weatherY = iconTop + iconSize + gap + weatherTextSize;
		// Room above the highs and below the lows for their values.
		float chartTop = weatherY + gap + tempTextSize * 2;
		// The bottom keeps two lines of temperature text free for the labels under the lows.
		float chartBottom = getHeight() - tempTextSize * 2;
		int high = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
		for (WeatherInfo day : days) {
			high = Math.max(high, day.maximumTemp);
			low = Math.min(low, day.minimumTemp);
		}
		// Computes pixels per degree between the hottest high and the coldest low. The max(1, …)
		// avoids dividing by zero when every temperature is equal. For example, a 200 px chart
		// with a high of 30 and a low of 10 gives 10 px per degree.
		float perDegree = (chartBottom - chartTop) / Math.max(1, high - low);
		float[] maxY = new float[n], minY = new float[n];
		for (int i = 0; i < n; i++) {
			WeatherInfo day = days.get(i);
			float x = column * i + column / 2;
			textPaint.setTextSize(weekTextSize);
			canvas.drawText(day.dayOfWeek == null ? "" : day.dayOfWeek, x, y, textPaint);
			textPaint.setTextSize(dateTextSize);
			canvas.drawText(day.date == null ? "" : day.date, x, y + gap + dateTextSize, textPaint);
			try {
				Drawable icon = getResources().getDrawable(
						Utils.getWeatherIconResource(getContext(), Integer.parseInt(day.weatherCode)));
				icon.setBounds((int) (x - iconSize / 2), (int) iconTop, (int) (x + iconSize / 2), (int) iconTop + iconSize);
				icon.draw(canvas);
			} catch (NumberFormatException e) {
				// no icon for a day without a numeric code
			}
			textPaint.setTextSize(weatherTextSize);
			canvas.drawText(Utils.getWeatherByLocal(getResources(), day.weatherCode), x, weatherY, textPaint);
			// Both series are measured down from the hottest high. With chartTop 100, a high of 30
			// and 10 px per degree, a high of 25 lands at 150 and a low of 12 lands at 280.
			maxY[i] = chartTop + (high - day.maximumTemp) * perDegree;
			minY[i] = chartTop + (high - day.minimumTemp) * perDegree;
		}
		// The lines are drawn after the loop, so they sit on top of every column's icon and text.
		drawLine(canvas, maxY, maxTempColor, column, true);
		drawLine(canvas, minY, minTempColor, column, false);
	}

	private void drawLine(Canvas canvas, float[] ys, int color, float column, boolean max) {
		linePaint.setColor(color);
		textPaint.setTextSize(tempTextSize);
		// The dot radius is twice the line width. High labels sit two radii above the dot. Low
		// labels sit two radii plus one text height below it, because drawText places the
		// baseline, which is the bottom of the text.
		float radius = linePaint.getStrokeWidth() * 2;
		for (int i = 0; i < ys.length; i++) {
			float x = column * i + column / 2;
			if (i > 0) {
				// Each segment joins the previous column's point to this one, so the first column
				// only gets a dot.
				canvas.drawLine(x - column, ys[i - 1], x, ys[i], linePaint);
			}
			canvas.drawCircle(x, ys[i], radius, linePaint);
			WeatherInfo day = days.get(i);
			String temp = (max ? day.maximumTemp : day.minimumTemp) + "\u00b0";
			canvas.drawText(temp, x, max ? ys[i] - radius * 2 : ys[i] + radius * 2 + tempTextSize, textPaint);
		}
	}
}
