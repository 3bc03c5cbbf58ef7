/*
 * Builds the health screen as a three-page ViewPager: pages 0 and 1 are HealthPage subclasses that
 * query local tables on a background AsyncTask and show the figures, page 2 is the sleep fragment.
 * Each HealthPage listens for HealthExerciseService.ACTION_UPDATE_HEALTH_UI only between onResume
 * and onPause, and reloads when it fires. Both pages find today's rows through todayStart(), the
 * local midnight in milliseconds, so stored date and time values must use that same clock and
 * zone. Selecting the sleep page broadcasts an action that makes its ring animate.
 */
package com.solvodor.watchmanager.health;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.StepDetailsActivity;
import com.solvodor.watchmanager.WMFragment;

import java.util.Calendar;
import java.util.List;

/**
 * The health screen: a pager of today's steps, today's heart rate and the sleep page. The step and
 * heart-rate pages read their tables again whenever the health service stores new data.
 */
public class HealthExerciseFragment extends WMFragment {

    /**
     * Must match the sleep fragment's position in getItem, where the default branch serves it.
     */
    private static final int SLEEP_PAGE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_exercise, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.health_exercise_vp);
        // The child fragment manager is used because the pages are nested in this fragment;
        // FragmentPagerAdapter keeps pages it has built and calls getItem only for positions it
        // has not.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                case 0:
                    return new StepPage();
                case 1:
                    return new HeartRatePage();
                default:
                    // Any position other than 0 and 1 lands here, which is only 2 while getCount
                    // returns 3.
                    return new SleepMonitorFragment();
                }
            }
        });
        // The sleep page's ring plays its animation each time the page is shown.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == SLEEP_PAGE) {
                    getActivity().sendBroadcast(
                            new Intent("com.solvodor.action.PLAY_SLEEP_ANIM_ACTION"));
                }
            }
        });
        return view;
    }

    /**
     * Today's local midnight in epoch milliseconds: the date key of the step tables.
     */
    static long todayStart() {
        Calendar calendar = Calendar.getInstance();
        // The fields are cleared on the current time in the default zone; 15:42:10.123 becomes
        // 00:00:00.000 of the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A page that loads its data while resumed, and again on each UPDATE_HEALTH_UI.
     */
    public abstract static class HealthPage extends Fragment {
        /**
         * One receiver object per page, so the register in onResume and the unregister in onPause
         * always pair up on the same instance.
         */
        private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast starts a new query; when several arrive close together, several
                // tasks run and the last to finish sets the text.
                load(context.getApplicationContext());
            }
        };

        @Override
        public void onResume() {
            super.onResume();
            getActivity().registerReceiver(updateReceiver,
                    new IntentFilter(HealthExerciseService.ACTION_UPDATE_HEALTH_UI));
            load(getActivity().getApplicationContext());
        }

        @Override
        public void onPause() {
            // Broadcasts sent while paused are missed, but the next onResume loads again anyway.
            getActivity().unregisterReceiver(updateReceiver);
            super.onPause();
        }

        abstract void load(Context context);
    }

    /**
     * Today's step total (the sum of today's hourly rows) and the way to the step history.
     */
    public static class StepPage extends HealthPage implements View.OnClickListener {
        private TextView stepNumber;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.health_step_layout, container, false);
            stepNumber = (TextView) view.findViewById(R.id.health_step_number);
            view.findViewById(R.id.health_step_details).setOnClickListener(this);
            return view;
        }

        @Override
        void load(final Context context) {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    // Rows match on the exact text of today's midnight; a row stored under another
                    // zone's midnight is not counted.
                    List<TodayStepsInfo> hours = new TodayStepsOperator(context).queryAll(
                            "date = ? ", new String[] { String.valueOf(todayStart()) }, null);
                    int total = 0;
                    // A null list means no rows, so the total stays 0.
                    if (hours != null) {
                        for (TodayStepsInfo hour : hours) {
                            total += hour.steps;
                        }
                    }
                    return total;
                }

                @Override
                protected void onPostExecute(Integer total) {
                    // Runs on the main thread, so the view can be set here.
                    stepNumber.setText(String.valueOf(total));
                }
            }.execute();
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), StepDetailsActivity.class));
        }
    }

    /**
     * Today's latest, highest and lowest heart rate.
     */
    public static class HeartRatePage extends HealthPage {
        private TextView rateNumber;
        private TextView maxNumber;
        private TextView minNumber;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.health_heart_rate_layout, container, false);
            rateNumber = (TextView) view.findViewById(R.id.health_heart_rate_number);
            maxNumber = (TextView) view.findViewById(R.id.health_heart_rate_max_num);
            minNumber = (TextView) view.findViewById(R.id.health_heart_rate_min_num);
            return view;
        }

        @Override
        void load(final Context context) {
            new AsyncTask<Void, Void, List<HeartRateInfo>>() {
                @Override
                protected List<HeartRateInfo> doInBackground(Void... params) {
                    // Sorted by time ascending, so the last element is the newest reading.
                    return new HeartRateOperator(context).queryAll("time >= ? ",
                            new String[] { String.valueOf(todayStart()) }, "time");
                }

                @Override
                protected void onPostExecute(List<HeartRateInfo> rates) {
                    // A null result is the no-data case: a text for the rate and dashes for max
                    // and min.
                    if (rates == null) {
                        rateNumber.setText(R.string.health_rate_no_data);
                        maxNumber.setText("-");
                        minNumber.setText("-");
                        return;
                    }
                    // The start values are the extremes so the first reading sets both; with 72,
                    // 88, 65 they end at 88 and 65.
                    int max = Integer.MIN_VALUE;
                    int min = Integer.MAX_VALUE;
                    for (HeartRateInfo rate : rates) {
                        max = Math.max(max, rate.rate);
                        min = Math.min(min, rate.rate);
                    }
                    // The newest reading: rows at 08:00 with 72 and 09:00 with 65 show 65.
                    rateNumber.setText(String.valueOf(rates.get(rates.size() - 1).rate));
                    maxNumber.setText(String.valueOf(max));
                    minNumber.setText(String.valueOf(min));
                }
            }.execute();
        }
    }
}
