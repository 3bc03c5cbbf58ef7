/*
 * Shows the sleep summary screen: the date, a circular progress ring, three rank icons, a fixed
 * description and a button that opens the sleep details activity. onAttach reads the ring's sizes
 * and colours from resources, and onCreateView then builds the drawable from them, so attach has
 * to come before the view is created. A receiver is registered on the host activity in onAttach
 * and removed in onDetach. When the play-animation broadcast arrives, it animates the ring. The
 * ring drawable only exists once onCreateView has run, so the animation depends on the view having
 * been built.
 */
package com.solvodor.watchmanager.health;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.SleepMonitorDetailsActivity;
import com.solvodor.watchmanager.view.CircularProgressDrawable;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class SleepMonitorFragment extends Fragment implements
        OnClickListener {
    private TextView dateText;
    /**
     * Month and day are written without leading zeros, and the year with four digits.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
    /**
     * Set once in onAttach to the current time, and shown as the header text.
     */
    private Date date;
    /**
     * These four values stay zero until onAttach loads them from resources. onCreateView reads
     * them to build the ring.
     */
    private int outlineSize = 0;
    private int outlineColor = 0;
    private int ringSize = 0;
    private int ringColor = 0;
    /**
     * Replaced on each play broadcast by the animator that the helper returns.
     */
    private Animator progressAnimator;
    private CircularProgressDrawable progressDrawable;
    private ImageView sleepImageView;
    private ImageButton moreButton;
    private LinearLayout rankLayout;
    private TextView descriptionText;

    private BroadcastReceiver animationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.solvodor.action.PLAY_SLEEP_ANIM_ACTION".equals(action)) {
                // The current animator and the drawable are handed to the helper, and its result
                // replaces the field before it is started.
                progressAnimator = HealthUtils.prepareProgressAnimation(
                        progressDrawable, progressAnimator, 0.2f, 0.75416666f,
                        0L);
                progressAnimator.start();
            } else if ("com.solvodor.action.UPDATE_HEALTH_UI".equals(action)) {

            }
        }
    };

    public SleepMonitorFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken once per attach, so a view recreated later still shows this same moment.
        date = new Date(System.currentTimeMillis());

        outlineSize = getResources().getDimensionPixelSize(
                R.dimen.sleep_drawable_outline_size);
        outlineColor = getResources().getColor(android.R.color.darker_gray);
        ringSize = getResources().getDimensionPixelSize(
                R.dimen.sleep_drawable_ring_size);
        ringColor = getResources().getColor(R.color.color_sleep_drawable_ring);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvodor.action.PLAY_SLEEP_ANIM_ACTION");
        filter.addAction("com.solvodor.action.UPDATE_HEALTH_UI");
        // Registered on the activity, not on the fragment. onDetach must undo this exactly once.
        getActivity().registerReceiver(animationReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the container passed in plays no part in this layout.
        View rootView = inflater.inflate(R.layout.health_sleep_monitor_layout,
                null);
        dateText = (TextView) rootView.findViewById(R.id.health_sleep_date);
        dateText.setText(dateFormat.format(date));

        sleepImageView = (ImageView) rootView.findViewById(R.id.health_sleep_iv);
        // Uses the sizes and colours loaded in onAttach. If the view were created first, they
        // would all still be zero.
        progressDrawable = (new CircularProgressDrawable.Builder())
                .setOutlineWidth(outlineSize)
                .setOutlineColor(outlineColor)
                .setRingWidth(ringSize)
                .setRingColor(ringColor)
                .create();
        sleepImageView.setImageDrawable(progressDrawable);

        moreButton = (ImageButton) rootView
                .findViewById(R.id.health_more_sleep);
        moreButton.setOnClickListener(this);

        rankLayout = (LinearLayout) rootView
                .findViewById(R.id.health_sleep_rank);
        LayoutParams rankParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A 5 dp gap is converted to pixels for this screen's density. The same params object is
        // shared by every icon.
        rankParams.leftMargin = HealthUtils.dp2Px(getActivity(), 5.0f);
        // Always adds exactly three icons to the freshly inflated layout, whatever the sleep data
        // is.
        for (int i = 0; i < 3; i++) {
            ImageView rank = new ImageView(getActivity());
            rank.setImageResource(R.drawable.health_sleep_rank);
            rankLayout.addView(rank, rankParams);
        }

        descriptionText = (TextView) rootView
                .findViewById(R.id.health_sleep_description);
        // Fixed text, not derived from any measured sleep data.
        descriptionText.setText("您今天睡的好极了，记得多运动哦～");
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the receiver registered in onAttach, so the activity does not keep delivering
        // broadcasts to a detached fragment.
        getActivity().unregisterReceiver(animationReceiver);
    }

    @Override
    public void onClick(View v) {
        // Only the "more" button is handled. Clicks from any other view do nothing.
        switch (v.getId()) {
        case R.id.health_more_sleep:
            getActivity()
                    .startActivity(
                            new Intent(getActivity(),
                                    SleepMonitorDetailsActivity.class));
            break;
        default:
            break;
        }
    }
}
