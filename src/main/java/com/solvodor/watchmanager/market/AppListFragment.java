/*
 * Shows a paged list of market apps selected either by a state string or by a category id, and
 * loads the next page when the list stops scrolling near its end. Each page URL comes from
 * AppGetter, is fetched by a StringRequest, is parsed with AppGetter.getAppList and is merged into
 * the adapter, replacing rows that have the same app id. The request field doubles as an in-flight
 * guard, and the range is told of success only after a page has been added. A receiver registered
 * from onStart to onStop refreshes the rows on download status broadcasts, and tapping a row opens
 * AppActivity with that AppInfo.
 */
package com.solvodor.watchmanager.market;

import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.ProgressUtils;
import com.solvodor.watchmanager.util.Request;
import com.solvodor.watchmanager.util.StringRequest;

import java.util.List;

public class AppListFragment extends ListFragment implements ProgressUtils.Listener {

    private AppAdapter adapter;
    private StatusReceiver statusReceiver;
    private View emptyView;

    /**
     * Used only when state is null; request() skips the category branch when this is -1.
     */
    private int type;
    private String state;

    private StringRequest.Range range;

    private StringRequest request;

    private ProgressUtils progressUtils;

    public AppListFragment() {
    }

    /**
     * True only after the list goes idle; cleared again after each request so that one idle period
     * starts at most one load.
     */
    protected boolean mIsRequest;

    /**
     * When both values are given, state takes precedence over type in request().
     */
    public AppListFragment(int type, String state) {
        super();
        this.type = type;
        this.state = state;
        // Kept for the no-argument constructor the system uses to rebuild the fragment.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("state", state);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created only once and kept when the fragment is attached again, so rows
        // loaded earlier survive.
        if (adapter == null) {
            adapter = new AppAdapter(activity, R.layout.app_list_item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        // Reads type and state back from the arguments, which also covers the fragment being
        // rebuilt through the no-argument constructor.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            state = getArguments().getString("state");
        }
        emptyView = view.findViewById(android.R.id.empty);

        // A new Range is created each time the view is created.
        range = new StringRequest.Range();

        // ProgressUtils gets this fragment as its Listener, whose request() method loads a page.
        progressUtils = new ProgressUtils(getActivity(), view, this);
        progressUtils.start();

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mIsRequest = true;
                } else {
                    mIsRequest = false;
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when fewer than three rows remain below the visible ones. For example,
                // with 20 rows in total, the first visible at 10 and 8 visible, 20 < 21 is true.
                if (totalItemCount < firstVisibleItem + visibleItemCount + 3) {
                    // Starts a load only if none is in flight and the list has gone idle;
                    // resetting the flag keeps further scroll events from starting another load.
                    if ((request == null) && (mIsRequest)) {
                        request();
                        mIsRequest = false;
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and empty view are set here because the list view exists only after
        // onCreateView.
        setListAdapter(adapter);
        getListView().setEmptyView(emptyView);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), AppActivity.class);

        AppInfo info = adapter.getItem(position);
        intent.putExtra("app", info);

        getActivity().startActivity(intent);
    }

    @Override
    public void onStart() {
        // A new receiver is registered on every start and unregistered in onStop, which keeps each
        // register paired with one unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wm.downloader.statusChange");
        statusReceiver = new StatusReceiver();
        getActivity().registerReceiver(statusReceiver, filter);
        // Redraws the rows because download states may have changed while the fragment was
        // stopped.
        adapter.notifyDataSetChanged();

        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(statusReceiver);
        super.onStop();
    }

    private final class StatusReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void request() {
        String url = null;
        final int start = range.getStart();
        final int end = range.getEnd();
        if (state != null) {
            url = AppGetter.getAppListUrl("YOUR_MARKET_UUID", start, end, state);

        } else if (type != -1) {
            url = AppGetter.getAppsWithTypeUrl("YOUR_MARKET_UUID", type, start, end);
        }

        request = new StringRequest(getActivity(), url, new Request.Listener() {

            @Override
            public final void onResponse(Object obj) {
                String response = (String) obj;
                List<AppInfo> list = AppGetter.getAppList(response);

                // Removes existing rows whose id matches an incoming app. Walking backward keeps
                // removals from skipping indexes. For example, rows [3,5] and a page [5,7] end up
                // as [3,5,7].
                for (AppInfo app : list) {
                    for (int i = adapter.getCount() - 1; i >= 0; i--) {
                        if (adapter.getItem(i).id == app.id) {
                            adapter.remove(adapter.getItem(i));
                        }
                    }
                }

                adapter.addAll(list);
                adapter.notifyDataSetChanged();

                progressUtils.end();
                // range.success() is reached only on this path, never after an error.
                range.success();
                // Clearing the field lets the next idle scroll near the end start another load.
                request = null;
            }
        }, new Request.ErrorListener() {

            @Override
            public final void onErrorResponse(Exception e) {
                progressUtils.fail();
                // Failures also clear the guard, so scrolling can trigger a new attempt.
                request = null;
            }
        });

        // request is assigned before start(), so from this point the scroll listener sees a load
        // in flight.
        request.start();
    }

}
