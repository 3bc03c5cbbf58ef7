/*
 * Shows the weather for one city as a page in a ViewPager. onAttach reads the city from the
 * fragment arguments and creates a WeatherModel2 that reports back through the WeatherCallback
 * methods. onCreateView binds the views, sets pull-to-refresh to fetch from the network, and fills
 * in the date and weekday in the city's time zone. onResume loads the stored weather and starts an
 * automatic refresh when the data is stale. The add-city button opens a city picker, and its
 * result rebuilds the pager's adapter.
 */
package com.solvodor.watchmanager.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMFragment;
import com.solvodor.watchmanager.ptr.PtrClassicFrameLayout;
import com.solvodor.watchmanager.ptr.PtrFrameLayout;
import com.solvodor.watchmanager.ptr.PtrHandler;
import com.solvodor.watchmanager.util.Utils;
import com.solvodor.watchmanager.view.WeatherLineChart;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherFragment extends WMFragment implements View.OnClickListener,
		WeatherModel2.WeatherCallback {

	private TextView cityView;
	private TextView currentTempView;
	private TextView updateTimeView;
	private TextView weatherView;
	private TextView tempsView;
	private ProgressBar progressBar;
	private ImageView weatherIconView;
	private WeatherLineChart weatherLineChart;
	private TextView dateView;
	private TextView weekView;
	City2Show cityToShow;
	private ViewPager viewPager;
	private ImageView addCityView;

	private PtrClassicFrameLayout ptrLayout;

	WeatherModel2 weatherModel;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The city parcelable supplies the woeid, time zone, update_time and lang used by onResume
		// and by the refresh handler.
		cityToShow = getArguments().getParcelable("city");
		weatherModel = new WeatherModel2(activity, false);
		// This registration is undone in onDetach, so callbacks only reach this fragment while it
		// is attached.
		weatherModel.registCallback(this);
		// The pager is looked up in the host activity because it holds this fragment; onClick and
		// onActivityResult work through it.
		viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather, container,
				false);

		cityView = (TextView) view.findViewById(R.id.city);
		currentTempView = (TextView) view.findViewById(R.id.current_temp);
		weatherView = (TextView) view.findViewById(R.id.weather);
		tempsView = (TextView) view.findViewById(R.id.temps);
		updateTimeView = (TextView) view.findViewById(R.id.update_time);
		weatherIconView = (ImageView) view.findViewById(R.id.weather_icon);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		weatherLineChart = (WeatherLineChart) view
				.findViewById(R.id.weatherLineChart1);
		dateView = (TextView) view.findViewById(R.id.date);
		weekView = (TextView) view.findViewById(R.id.week);

		addCityView = (ImageView) view.findViewById(R.id.add_city);
		addCityView.setOnClickListener(this);

		ptrLayout = (PtrClassicFrameLayout) view
				.findViewById(R.id.view_pager_ptr_frame);
		// Horizontal drags are left to the ViewPager, so swiping between cities does not start a
		// pull refresh.
		ptrLayout.disableWhenHorizontalMove(true);
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// refresh data here
				if (weatherModel != null) {
					// The result arrives later through onLocalDataSuccess or onLocalDataFailed,
					// and both of them end the refresh animation.
					weatherModel.getWeatherFromNet(cityToShow,
							WeatherPagerFragment.mCurrentTempUnit);
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A refresh may start at any scroll position of the content.
				return true;
			}
		});

		if (cityToShow != null) {
			cityView.setText(cityToShow.name);

			TimeZone timeZone = null;
			// Without a stored zone the device zone is used, so the date shown is then the local
			// one.
			if (cityToShow.timezone != null) {
				timeZone = TimeZone.getTimeZone(cityToShow.timezone);
			} else {
				timeZone = TimeZone.getDefault();
			}
			Calendar instance = Calendar.getInstance(timeZone);
			int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd",
					Locale.getDefault());
			simpleDateFormat.setTimeZone(timeZone);

			final String date = simpleDateFormat.format(instance.getTime());
			String[] weekStrings = getResources().getStringArray(
					R.array.day_of_week);

			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the array needs seven entries
			// starting at Sunday; Wednesday is 4 and reads weekStrings[3].
			final String week = weekStrings[dayOfWeek - 1];

			weekView.setText(week);
			dateView.setText(date);
		}

		final Typeface systemFont = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/watch_font.ttf");
		cityView.setTypeface(systemFont);
		updateTimeView.setTypeface(systemFont);
		weatherView.setTypeface(systemFont);
		weekView.setTypeface(systemFont);
		dateView.setTypeface(systemFont);
		currentTempView.setTypeface(systemFont);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (weatherModel != null) {
			// Stored data is shown first, and the network is only asked when the check below finds
			// the data stale.
			weatherModel.getWeatherFromDatabase(cityToShow.woeid);

			long updateTime = cityToShow.update_time;
			long nowTime = System.currentTimeMillis();
			String currentLang = Locale.getDefault().toString()
					.replace("_", "-");

			// Refreshes when the stored data is more than two hours old in either direction (a clock
			// set back still counts) or was fetched under another locale; the locale is normalised
			// from "en_US" to "en-US" before comparing with the city's lang.
			if (Math.abs(nowTime - updateTime) > WeatherModel2.TWO_HOURS
					|| !currentLang.equals(cityToShow.lang)) {
				if (Utils.isNetworkConnected(getActivity())) {
					// Posting runs autoRefresh on the UI thread after onResume has returned, not
					// while the fragment is still resuming.
					ptrLayout.post(new Runnable() {
						@Override
						public void run() {
							ptrLayout.autoRefresh();
						}
					});
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Pending requests are cancelled before unregistering; setting the model to null makes the
		// refresh handler and onResume skip their work.
		weatherModel.cancelGetCity();
		weatherModel.cancelGetWeather();
		weatherModel.unRegistCallback(this);
		weatherModel = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLocalDataSuccess(List<WeatherInfo> infos, int requestCode) {
		// Callbacks may arrive after detaching, when the views and model must not be touched.
		if (isDetached())
			return;

		// The chart gets the whole list, even when today's entry is missing.
		weatherLineChart.updateWeatherForecast(infos);

		WeatherInfo info = null;
		// The entry with dayIndex 0 is treated as today; a list without it counts as no stored
		// data, or as a network error when it came from the network.
		for (WeatherInfo weatherInfo : infos) {
			int dayIndex = weatherInfo.dayIndex;
			if (dayIndex == 0) {
				info = weatherInfo;
				break;
			}
		}
		if (info == null) {
			// Request code 1000 maps to -1000, which makes onLocalDataFailed start a network
			// refresh; any other code maps to -100, which shows the network error.
			onLocalDataFailed(requestCode == 1000 ? -1000 : -100);
			return;
		}

		String temp_degress = Utils.getWeatherDegress(getActivity()
				.getApplicationContext(), info);
		currentTempView.setText(info.currentTemp + temp_degress);
		weatherView.setText(Utils.getWeatherByLocal(getResources(),
				info.weatherCode));
		tempsView.setText(info.minimumTemp + "~" + info.maximumTemp
				+ temp_degress);
		updateTimeView.setText(getString(R.string.update_time,
				info.updateTime));

		// Integer.parseInt throws NumberFormatException if weatherCode is not a decimal number.
		int weaterCode = Integer.parseInt(info.weatherCode);
		int weatherIconResource = Utils.getWeatherIconResource(getActivity(),
				weaterCode);
		weatherIconView.setImageResource(weatherIconResource);

		cityView.setText(info.city);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		// For results other than request code 1000, the pull refresh is finished and the city is
		// reloaded by woeid, so that onResume's staleness check sees the new update_time and lang.
		if (requestCode != 1000) {
			ptrLayout.refreshComplete(true);
			City2Show cityByWoeid = weatherModel.getCityByWoeid(cityToShow.woeid);
			if (cityByWoeid != null) {
				cityToShow = cityByWoeid;
			}
		}
	}

	@Override
	public void onLocalDataFailed(int errorCode) {

		if (isDetached())
			return;

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		// -1000 means nothing usable was stored, so a network fetch starts; other codes end the
		// refresh as failed, with -101 showing the city error and everything else the network
		// error.
		if (errorCode == -1000) {
			ptrLayout.autoRefresh();
		} else {
			ptrLayout.refreshComplete(false);
			// The toast only appears while the page is visible, so pages off screen stay silent.
			if (isVisible()) {
				int tipRId = 0;
				if (errorCode == -101)
					tipRId = R.string.error_city;
				else
					tipRId = R.string.network_error;

				Toast.makeText(getActivity(), tipRId, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void showProgress() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_city:
			// The pager holds at most five cities.
			if (viewPager.getAdapter().getCount() >= 5) {
				Toast.makeText(getActivity(), R.string.warning_city,
						Toast.LENGTH_SHORT).show();
			} else {
				// R.id.weather is reused as the request code, which onActivityResult matches.
				startActivityForResult(new Intent(getActivity(),
						SelectCityActivity.class), R.id.weather);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.id.weather:
			if (resultCode == Activity.RESULT_OK && data != null) {
				WeatherPagerAdapter pagerAdapter = (WeatherPagerAdapter) viewPager.getAdapter();
				// The new adapter is built before the old adapter's fragments are removed, and
				// only then is it set on the pager.
				WeatherPagerAdapter adapter = new WeatherPagerAdapter(getFragmentManager(), getActivity());
				pagerAdapter.removeAllFragment();
				viewPager.setAdapter(adapter);
				
				
				int count = adapter.getCount();
				// The pager moves to the last page; with four pages after the rebuild this is item
				// 3.
				viewPager.setCurrentItem(count - 1);
				
				viewPager = null;
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
