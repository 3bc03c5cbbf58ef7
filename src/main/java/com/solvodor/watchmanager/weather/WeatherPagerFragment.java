/*
 * Shows a swipeable pager of weather pages for saved cities, with buttons to toggle the default
 * city, delete a city and switch the temperature unit. The unit is kept in a static field, read
 * from the "weather" preferences on attach and written back on each switch. onActivityCreated
 * starts a background task that queries the cities and builds the pager adapter from the result.
 * onPageSelected then syncs the button row to the current page. Deleting or switching units clears
 * the old adapter's fragments and installs a new adapter.
 */
package com.solvodor.watchmanager.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMFragment;

import java.lang.reflect.Field;
import java.util.List;

public class WeatherPagerFragment extends WMFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public static final String TEMP_UNIT_CENTIGRADE = "c"; // 摄氏度
	public static final String TEMP_UNIT_FAHRENHEIT = "f"; // 华氏度
	/**
	 * Static, so it is shared by every instance of this fragment; onAttach overwrites it from
	 * preferences.
	 */
	public static String mCurrentTempUnit = TEMP_UNIT_CENTIGRADE; // 当前温度单位

	private ViewPager pager;
	private Context context;
	/**
	 * Set only in onPageSelected; the click handlers act on whatever page this names.
	 */
	private int currentPosition = 0;
	private Dialog loadingDialog;
	private CityLoadTask cityLoadTask;
	private TextView unitTextView;
	private TextView defaultTextView;
	private TextView deleteTextView;
	private LinearLayout defaultCityLayout; // 设为默认
	private LinearLayout deleteCityLayout; // 删除城市
	private LinearLayout switchUnitLayout; // 切换单位
	/**
	 * Blocks repeated unit switches: a switch clears it and a delayed task sets it back after 3000
	 * ms.
	 */
	private boolean unitSwitchEnabled = true; // 按钮可用状态
	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// 读取保存在SharedPreferences中的温度单位
		SharedPreferences sp = activity.getSharedPreferences(
				"weather", Context.MODE_PRIVATE);
		// Falls back to "c" when no unit has been saved yet.
		mCurrentTempUnit = sp.getString("temp_unit",
				TEMP_UNIT_CENTIGRADE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather_pager,
				container, false);
		defaultCityLayout = ((LinearLayout) view
				.findViewById(R.id.ll_default_city));
		deleteCityLayout = ((LinearLayout) view
				.findViewById(R.id.ll_delete_city));
		switchUnitLayout = ((LinearLayout) view
				.findViewById(R.id.ll_switch_unit));
		pager = ((ViewPager) view.findViewById(R.id.view_pager));
		unitTextView = ((TextView) view.findViewById(R.id.tv_unit));
		defaultTextView = ((TextView) view.findViewById(R.id.tv_default));
		deleteTextView = ((TextView) view.findViewById(R.id.tv_delete));

		defaultCityLayout.setOnClickListener(this);
		deleteCityLayout.setOnClickListener(this);
		switchUnitLayout.setOnClickListener(this);

		pager.setOnPageChangeListener(this);
		// Keeps up to 10 pages on each side of the current one alive instead of recreating them.
		pager.setOffscreenPageLimit(10);

		loadingDialog = new Dialog(context, R.style.MyDialog);
		loadingDialog.setContentView(R.layout.dialog_waiting);
		// Because the dialog is not cancelable, it closes only through onPostExecute or onDestroy.
		loadingDialog.setCancelable(false);

		// 根据SharedPreferences中保存的温度单位确定是否显示华氏度
		if (mCurrentTempUnit.equals(TEMP_UNIT_CENTIGRADE)) {
			// The icon shows the unit a tap would switch to, so in centigrade mode the "f" icon is
			// drawn.
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_temp_unit_f);
			unitTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_temp_unit_c);
			unitTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		}

		/*
		 * 设置自定义字体
		 */
		AssetManager assetManager = getActivity().getAssets();
		Typeface typeFace = Typeface.createFromAsset(assetManager,
				"fonts/watch_font.ttf");
		unitTextView.setTypeface(typeFace);
		deleteTextView.setTypeface(typeFace);
		defaultTextView.setTypeface(typeFace);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cityLoadTask = new CityLoadTask();
		// The empty-string argument is ignored by doInBackground.
		cityLoadTask.execute("");
	}

	/**
	 * 将温度单位保存到SharedPreferences中
	 */
	public void saveTempUnitToSP(String mCurrentTempUnit) {
		SharedPreferences sp = context.getSharedPreferences(
				"weather", Context.MODE_PRIVATE);
		// commit() writes synchronously, on the thread handling the click.
		sp.edit().putString("temp_unit", mCurrentTempUnit)
				.commit();
	}

	public void onClick(View v) {

		WeatherPagerAdapter adapter = (WeatherPagerAdapter) pager.getAdapter();
		switch (v.getId()) {
		case R.id.ll_default_city:
			// Flag 0 clears the default and 1 sets it; calling onPageSelected afterwards refreshes
			// the label and icon.
			if (adapter.isDefaultCity(currentPosition)) {
				adapter.setDefaultCity(currentPosition, 0);
			} else {
				adapter.setDefaultCity(currentPosition, 1);
			}

			onPageSelected(currentPosition);
			break;
		case R.id.ll_delete_city:
			// The new adapter is built without a city list, and the selection resets to page 0.
			adapter.deleteCity(currentPosition);
			adapter.removeAllFragment();
			WeatherPagerAdapter adapter1 = new WeatherPagerAdapter(
					getFragmentManagerByVersion(), getActivity());
			pager.setAdapter(adapter1);
			onPageSelected(0);
			break;
		case R.id.ll_switch_unit:
			if (unitSwitchEnabled) {
				unitSwitchEnabled = false;
				if (mCurrentTempUnit
						.equals(TEMP_UNIT_CENTIGRADE)) {
					// Shows the unit being switched to: leaving "c" draws the "c" icon, which
					// matches the rule used in onCreateView once the unit has become "f".
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_temp_unit_c);
					unitTextView.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);

				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_temp_unit_f);
					unitTextView.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
				}
				// Toggles the unit: "c" becomes "f", and any other value becomes "c".
				mCurrentTempUnit = mCurrentTempUnit
						.equals(TEMP_UNIT_CENTIGRADE) ? TEMP_UNIT_FAHRENHEIT
						: TEMP_UNIT_CENTIGRADE;
				saveTempUnitToSP(mCurrentTempUnit);
				WeatherPagerAdapter adapter2 = new WeatherPagerAdapter(
						getFragmentManagerByVersion(), getActivity());

				// The old adapter's fragments are removed before the new adapter is attached;
				// setCurrentItem then returns to the same page index.
				adapter.removeAllFragment();
				pager.setAdapter(adapter2);
				pager.setCurrentItem(currentPosition);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						unitSwitchEnabled = true;
					}
				}, 3000);

			} else {
				// Shown for taps made during the 3000 ms lockout.
				Toast.makeText(context, R.string.warning_click,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// cancel(true) only has an effect inside doInBackground at its single isCancelled check,
		// which comes before the query; a query already running is not stopped by that check.
		cityLoadTask.cancel(true);
		cityLoadTask = null;
		WeatherPagerAdapter adapter = (WeatherPagerAdapter) pager.getAdapter();
		if (adapter != null)
			adapter.clearData();

		if (loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	public void onDetach() {
		try {
			// Uses reflection to null the platform Fragment's private child manager field before
			// super.onDetach; any failure, such as the field not existing, is only printed.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int currentPosition, float positionOffset,
			int positionOffsetPixels) {

	}

	public void onPageSelected(int position) {
		currentPosition = position;
		WeatherPagerAdapter adapter = (WeatherPagerAdapter) pager.getAdapter();
		// The first page has no delete button, so it cannot be removed from here.
		if (position == 0) {
			deleteCityLayout.setVisibility(View.GONE);

		} else
			deleteCityLayout.setVisibility(View.VISIBLE);

		// A page that is the default gets the selected icon; any other page gets the plain icon
		// and the other label.
		if (adapter.isDefaultCity(currentPosition)) {
			defaultTextView.setText(R.string.set_as_default);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_default_city_selected);
			defaultTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		} else {
			defaultTextView.setText(R.string.cancel_default);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_default_city);
			defaultTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		}
	}

	@SuppressLint("NewApi")
	public FragmentManager getFragmentManagerByVersion() {
		// On API 17 and later, pages live in this fragment's child manager; earlier versions use
		// the host's manager.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? this.getChildFragmentManager()
				: this.getFragmentManager();
	}

	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground runs the city query,
	 * and onPostExecute builds the adapter from its list on the UI thread.
	 */
	private final class CityLoadTask extends AsyncTask<String, Void, List<City2Show>> {
		@Override
		protected List<City2Show> doInBackground(String... params) {
			if (this.isCancelled()) {
				return null;
			}
			return new City2Operator(context).queryCitys();
		}

		protected void onPostExecute(List<City2Show> result) {
			super.onPostExecute(result);
			// When the fragment is detached, no adapter is set and the dialog stays up until
			// onDestroy dismisses it.
			if (!isDetached()) {
				WeatherPagerAdapter adapter = new WeatherPagerAdapter(
						getFragmentManagerByVersion(), context, result);
				pager.setAdapter(adapter);
				onPageSelected(currentPosition);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}
}
