/*
 * Feeds a pager with a locate page at position 0, followed by one WeatherFragment per saved city,
 * with at most five pages in all. Page position p maps to cities index p - 1 in getItem,
 * deleteCity, setDefaultCity and isDefaultCity. getCount also records whether fewer than five
 * pages exist, which getmNeedAddCity reports. Created fragments are tracked so removeAllFragment
 * can detach them, and POSITION_NONE makes the pager rebuild pages after a data change.
 */
package com.solvodor.watchmanager.weather;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WeatherPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private List<City2Show> cities;

    private boolean needAddCity;
    private City2Operator city2Operator;
    private WeatherOperator weatherOperator;

    private int count;

    private List<Fragment> fragments;

    public WeatherPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        city2Operator = new City2Operator(this.context);
        cities = city2Operator.queryCitys();
        weatherOperator = new WeatherOperator(context);
        fragments = new ArrayList<Fragment>();
    }

    public WeatherPagerAdapter(FragmentManager fm, Context context, List<City2Show> cities) {
        super(fm);
        this.context = context;
        city2Operator = new City2Operator(this.context);
        this.cities = cities;
        weatherOperator = new WeatherOperator(context);
        fragments = new ArrayList<Fragment>();
    }

    /**
     * Both lists are dropped, after which getCount reports a single page.
     */
    public void clearData() {
        if (cities != null && cities.size() > 0) {
            cities.clear();
            cities = null;
            System.gc();
        }
        if (fragments != null && fragments.size() > 0) {
            fragments.clear();
            fragments = null;
            System.gc();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Bundle data = new Bundle();
        Fragment fragment;
        if (position == 0) {
            fragment = new LocateWeatherFragment();
        } else {
            fragment = new WeatherFragment();
            data.putParcelable("city", cities.get(position - 1));
        }
        fragment.setArguments(data);
        fragments.add(fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return FragmentPagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        int ccount;
        // Examples: 0 cities gives 1 page and needAddCity true; 3 cities give 4 pages; 4 or more
        // cities give 5 pages and false, and cities past the fourth get no page.
        if (cities != null && cities.size() > 0) {
            if ((cities.size() + 1) >= 5) {
                ccount = 5;
                needAddCity = false;
            } else {
                ccount = cities.size() + 1;
                needAddCity = true;
            }
        } else
        {
        	needAddCity = true;
        	ccount = 1;
        }
        count = ccount;
        return ccount;
    }

    public void removeAllFragment() {
        // Each removal is committed even after state saving, then executed at once, so the
        // fragments are gone before the list is cleared.
        for (Fragment fragment : fragments) {
            FragmentManager fragmentMgr = fragment.getFragmentManager();
            FragmentTransaction trans = fragmentMgr.beginTransaction();
            trans.remove(fragment).commitAllowingStateLoss();
            fragmentMgr.executePendingTransactions();
        }
        fragments.clear();
    }

    public boolean getmNeedAddCity() {
        return needAddCity;
    }

    /**
     * index is a page position. The city row and its weather rows in every unit are deleted, but
     * the in-memory cities list is left as it was.
     */
    public void deleteCity(int index) {
        city2Operator.delete(cities.get(index - 1));
        weatherOperator.delete("woeid=?", new String[] { cities.get(index - 1).woeid });
    }

    public void setDefaultCity(int index, int flag) {
        // On the locate page, a zero flag does nothing and any other flag passes a null woeid.
        if (index == 0) {
            if (flag != 0)
                city2Operator.setDefaultCity(null, flag);
        } else {
            String woeid = cities.get(index - 1).woeid;
            city2Operator.setDefaultCity(woeid, flag);
        }
    }

    public City2Show getDefaultCity() {
        City2Show currentCity = city2Operator.query(null, "isdefault=? and unit=?",
                new String[] { String.valueOf(1), WeatherPagerFragment.mCurrentTempUnit }, null, null, null);
        return currentCity;
    }

    public boolean isDefaultCity(int position) {
        City2Show currentCity = getDefaultCity();
        // The locate page counts as default exactly when no city is the default for the current
        // unit; other pages compare woeids.
        if (position == 0) {
            if (currentCity != null) {
                return false;
            } else
                return true;
        } else {
            if (currentCity != null) {
                String curWoeid = cities.get(position - 1).woeid;
                return curWoeid.equals(currentCity.woeid);
            } else {
                return false;
            }
        }
    }

}
