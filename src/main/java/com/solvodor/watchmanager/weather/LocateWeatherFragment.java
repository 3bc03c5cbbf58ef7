/*
 * Shows the weather for the device's located city. onAttach creates a WeatherModel2 and registers
 * this fragment as its callback. onResume shows stored data and starts a pull-to-refresh when that
 * data is stale. The refresh handler either asks the model to locate the device or fetches weather
 * for the known located city. Results come back through onLocalDataSuccess and onLocalDataFailed.
 * Request code 1000 leaves the refresh running, while any other code ends it and reloads
 * locatedCity. The add-city button opens city selection unless five pages already exist, and the
 * relocate button asks for confirmation first.
 */
package com.solvodor.watchmanager.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.List;
import java.util.Locale;

public class LocateWeatherFragment extends WMFragment implements
		View.OnClickListener, WeatherModel2.WeatherCallback {

	private TextView cityName, currentTemp, weatherText, temps;
	private TextView updateTime;
	private TextView date, week;
	private ImageView weatherIcon;
	private ProgressBar progress;
	private WeatherLineChart weatherLineChart;
	WeatherModel2 weatherModel;
	City2Show locatedCity;
	private ImageView addCity, reLocation;
	private ViewPager viewPager;
	private PtrClassicFrameLayout ptrFrame;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		weatherModel = new WeatherModel2(activity, true);
		weatherModel.registCallback(this);
		// The pager belongs to the host activity, not to this fragment's layout; onClick reads its
		// adapter count and onActivityResult replaces its adapter.
		viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
		// Null until a located city has been stored; onResume and the refresh handler then locate
		// the device first.
		locatedCity = weatherModel.getLocatedCity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather, container,
				false);
		cityName = (TextView) view.findViewById(R.id.city);
		currentTemp = (TextView) view.findViewById(R.id.current_temp);
		weatherText = (TextView) view.findViewById(R.id.weather);
		temps = (TextView) view.findViewById(R.id.temps);
		updateTime = (TextView) view.findViewById(R.id.update_time);
		weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		weatherLineChart = (WeatherLineChart) view
				.findViewById(R.id.weatherLineChart1);

		date = (TextView) view.findViewById(R.id.date);
		week = (TextView) view.findViewById(R.id.week);
		addCity = (ImageView) view.findViewById(R.id.add_city);
		reLocation = (ImageView) view.findViewById(R.id.reLocation);
		addCity.setOnClickListener(this);
		reLocation.setVisibility(View.VISIBLE);
		reLocation.setOnClickListener(this);

		ptrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.view_pager_ptr_frame);
		ptrFrame.disableWhenHorizontalMove(true);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Re-read on each refresh so a city stored by a recent relocation is the one
				// fetched.
				locatedCity = weatherModel.getLocatedCity();
				if (locatedCity == null) {
					weatherModel
							.getWeatherOfHere(WeatherPagerFragment.mCurrentTempUnit);
				} else {
					weatherModel.getWeatherFromNet(locatedCity,
							WeatherPagerFragment.mCurrentTempUnit);
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull-to-refresh is allowed at any time, whatever the content's scroll
				// position.
				return true;
			}
		});

		if (locatedCity != null) {
			cityName.setText(locatedCity.name);
		}

		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd",
				Locale.getDefault());
		String time = formatter.format(calendar.getTime());

		// 获取今天是星期几
		String[] dayOfWeekString = getResources().getStringArray(
				R.array.day_of_week);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the array
		// index; Wednesday, 4, reads entry 3. The array therefore needs seven entries starting
		// with Sunday.
		String dayofWeek = dayOfWeekString[dayOfWeek - 1];

		week.setText(dayofWeek);
		date.setText(time);
		calendar.clear();

		Typeface typeface = Typeface.createFromAsset(
				this.getActivity().getAssets(), "fonts/watch_font.ttf");
		cityName.setTypeface(typeface);
		updateTime.setTypeface(typeface);
		weatherText.setTypeface(typeface);
		week.setTypeface(typeface);
		date.setTypeface(typeface);
		currentTemp.setTypeface(typeface);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (locatedCity == null) {
			weatherModel
					.getWeatherOfHere(WeatherPagerFragment.mCurrentTempUnit);
		} else {
			// Shows the stored data at once, then refreshes from the net only if it is over two
			// hours old or was fetched in another language.
			weatherModel.getWeatherFromDatabase(locatedCity.woeid);
			long createTime = locatedCity.update_time;
			long now = System.currentTimeMillis();
			// Locale "en_US" becomes "en-US", the form compared with the stored lang.
			String lang = Locale.getDefault().toString().replace("_", "-");
			// Math.abs also treats an update_time that lies in the future by over two hours as
			// stale.
			if ((Math.abs(now - createTime) > WeatherModel2.TWO_HOURS || !lang
					.equals(locatedCity.lang))
					&& Utils.isNetworkConnected(getActivity())) {
				// autoRefresh is posted, so it runs on the UI thread after onResume returns.
				ptrFrame.post(new Runnable() {
					@Override
					public void run() {
						ptrFrame.autoRefresh();
					}
				});
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pending requests are cancelled and the callback is removed before the model is dropped,
		// so no result reaches this fragment after detach.
		weatherModel.cancelGetCity();
		weatherModel.cancelGetWeather();
		weatherModel.unRegistCallback(this);
		weatherModel = null;
	}

	@Override
	public void onLocalDataSuccess(List<WeatherInfo> result, int requestCode) {
		// Callbacks can arrive after detach; the views are then left untouched.
		if (isDetached()) {
			return;
		}
		// The chart gets the whole list before the check for today, even when that check then
		// fails.
		weatherLineChart.updateWeatherForecast(result);
		WeatherInfo today = null;
		// A list without an entry of dayIndex 0 counts as no stored data, or as a network error
		// when it came from the network.
		for (WeatherInfo info : result) {
			if (info.dayIndex == 0) {
				today = info;
				break;
			}
		}
		if (today == null) {
			// A result under request code 1000 becomes -1000, which starts a network refresh. Any
			// other request code becomes -100, which shows a network error.
			onLocalDataFailed(requestCode == 1000 ? -1000 : -100);
			return;
		}
		// Labels are set only while attached to an activity, because resources and the context
		// come from it.
		if (getActivity() != null) {
			String degress = Utils.getWeatherDegress(getActivity()
					.getApplicationContext(), today);
			currentTemp.setText(today.currentTemp + degress);
			weatherText.setText(Utils.getWeatherByLocal(this.getResources(),
					today.weatherCode));
			temps.setText(today.minimumTemp + "~" + today.maximumTemp
					+ degress);
			updateTime.setText(getString(R.string.update_time, today.updateTime));

			// weatherCode must be a decimal integer string, or parseInt throws
			// NumberFormatException.
			int code = Integer.parseInt(today.weatherCode);
			int iconId = Utils.getWeatherIconResource(getActivity(), code);
			weatherIcon.setImageResource(iconId);
			cityName.setText(today.city);
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		// Only results with another request code end the pull-to-refresh, and locatedCity is
		// re-read after them so later refreshes use the stored row.
		if (requestCode != 1000) {
			ptrFrame.refreshComplete(true);
			locatedCity = weatherModel.getLocatedCity();
		}
	}

	@Override
	public void onLocalDataFailed(int errCode) {
		if (isDetached()) {
			return;
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		// -1000 starts a network fetch instead of an error. -101 shows the city error, and every
		// other code shows the network error; either way the refresh ends as failed.
		if (errCode == -1000) {
			ptrFrame.autoRefresh();
		} else {
			int errRes = R.string.network_error;
			if (errCode == -101) {
				errRes = R.string.error_city;
			}
			Toast.makeText(getActivity(), errRes, Toast.LENGTH_SHORT).show();
			ptrFrame.refreshComplete(false);
		}
	}

	public void showProgress() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_city:
			int citySize = viewPager.getAdapter().getCount();
			// The pager count includes this page, so at most five city pages can exist.
			if (citySize >= 5) {
				Toast.makeText(getActivity(), R.string.warning_city,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this.getActivity(),
						SelectCityActivity.class);
				// R.id.weather is used as the request code, and onActivityResult matches it.
				startActivityForResult(intent, R.id.weather);
			}
			break;
		case R.id.reLocation:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.warning_relocation);
			builder.setNegativeButton(R.string.cancel, null).setPositiveButton(
					R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							weatherModel
									.getWeatherOfHere(WeatherPagerFragment.mCurrentTempUnit);
						}
					});
			builder.show();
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
				// A new adapter replaces the old one after its fragments are removed, and the
				// pager moves to its last page; with 3 pages that is index 2.
				WeatherPagerAdapter oldAdapter = (WeatherPagerAdapter) viewPager
						.getAdapter();
				WeatherPagerAdapter adapter = new WeatherPagerAdapter(
						getFragmentManager(), getActivity());
				oldAdapter.removeAllFragment();
				viewPager.setAdapter(adapter);
				int indexNow = adapter.getCount();
				viewPager.setCurrentItem(indexNow - 1);
				viewPager = null;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
