/*
 * Lists the days with a step count other than zero, newest data taken from EverydayStepsOperator.
 * onCreate wires the views and starts an AsyncTask. The task queries and filters in the
 * background, and onPostExecute hands the list to StepAdapter on the UI thread. The empty view is
 * shown while the adapter reports zero rows, including before loading finishes. Slide animations
 * play when the activity starts and when it is left.
 */
package com.solvodor.watchmanager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.watchmanager.health.EverydayStepsInfo;
import com.solvodor.watchmanager.health.EverydayStepsOperator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StepDetailsActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private View emptyView;

    StepAdapter adapter;
    EverydayStepsOperator operator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_details);
        operator = new EverydayStepsOperator(this);

        backButton = (ImageView) findViewById(R.id.step_icon_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.step_details_title);

        listView = (ListView) findViewById(R.id.health_step_details_lv);
        emptyView = findViewById(R.id.step_details_empty_view);

        // Shown whenever the adapter count is zero, which includes the time before the task
        // delivers.
        listView.setEmptyView(emptyView);

        adapter = new StepAdapter(this);
        listView.setAdapter(adapter);

        // The database query runs off the UI thread.
        new AsyncTask<Void, Void, List<EverydayStepsInfo>>() {

            @Override
            protected List<EverydayStepsInfo> doInBackground(Void... params) {
                return getStepsList();
            }

            @Override
            protected void onPostExecute(List<EverydayStepsInfo> result) {
                super.onPostExecute(result);
                // The adapter keeps this list reference, and notifyDataSetChanged makes the list
                // redraw with it.
                adapter.setSteps(result);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    List<EverydayStepsInfo> getStepsList() {
        List<EverydayStepsInfo> allinfo = operator.queryAll();
        List<EverydayStepsInfo> infos = new ArrayList<EverydayStepsInfo>();
        // queryAll gives null, not an empty list, while no day is stored.
        if (allinfo == null) {
            return infos;
        }

        for (EverydayStepsInfo info : allinfo) {
            // Days with zero steps are left out of the list.
            if (info.steps != 0) {
                infos.add(info);
            }
        }
        return infos;
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class StepAdapter extends BaseAdapter {

        private Context context;
        private List<EverydayStepsInfo> steps;

        public StepAdapter(Context context) {
            this.context = context;
        }

        public void setSteps(List<EverydayStepsInfo> steps) {
            this.steps = steps;
        }

        public int getCount() {
            // Zero before setSteps has been called.
            return steps != null ? steps.size() : 0;
        }

        public Object getItem(int position) {
            // Returns the row position rather than the EverydayStepsInfo.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * One Calendar is shared by every row and reset for each row, so it is only used from
         * getView on the UI thread.
         */
        Calendar calendar = Calendar.getInstance();

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.health_step_details_lv_item, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.stepView = (TextView) convertView.findViewById(R.id.step);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // date holds epoch milliseconds as a decimal string; Long.parseLong throws if it is
            // not a number.
            calendar.setTimeInMillis(Long.parseLong(steps.get(position).date));
            // Builds the year, a line break, then month/day. Calendar.MONTH is zero-based, so
            // January's 0 is shown as 1.
            String date = calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
            Spannable sb = new SpannableString(date);
            int sizeHelf = 4;
            // Sets the first four characters, which are exactly a four-digit year, to 14
            // device-independent pixels (true means dip).
            sb.setSpan(new AbsoluteSizeSpan(14, true), 0, sizeHelf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.dateView.setText(sb);
            // The count is followed by " steps".
            holder.stepView.setText(steps.get(position).steps + " steps");
            return convertView;
        }

        final class ViewHolder {
            TextView dateView;
            TextView stepView;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_icon_back:
                // The back icon behaves like the back key, including its slide-out animation.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
