/*
 * Lets the user pick a city for the weather list from three sources: a stored list of frequent
 * cities, a fixed list of popular cities read from a string array resource, and a live name
 * search. The addeds list of woeids is filled from city2Operator at creation. Adapters use it to
 * mark rows, and click handlers use it to refuse cities already added. Choosing a new city starts
 * an AsyncTask that shows a modal waiting dialog, saves the city, puts its name in the result
 * intent and closes the screen through onBackPressed. Typing runs QueryCityTask, which hides the
 * tabs, shows a progress panel and then swaps in a result list. Each new query cancels the
 * previous task.
 */
package com.solvodor.watchmanager.weather;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.utils.IwdsLog;
import com.solvodor.watchmanager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectCityActivity extends Activity implements WeatherFromNet.WeatherNetCallback {
    private ListView offenCityList;
    private ListView hotCityList;
    private ListView queryCityList;
    private SearchView searchView;
    private TabHost host;
    private Typeface typeface;
    private WeatherFromNet weatherFromNet;
    private Dialog waitingDialog;
    private City2Operator city2Operator;
    private CitysOprator citysOperator;
    private RelativeLayout searchLayout;
    private LinearLayout searchContainer;
    private TextView searchingText;
    private ProgressBar searchingProgress;
    /**
     * Set only by QueryCityTask.onPostExecute, together with the adapter it builds, so positions
     * from the query list's click handler index the same rows that are on screen.
     */
    private List<QueryCity> queryCitys;
    /**
     * The same list instance is handed to OffenCityAdapter, so removing an entry here and then
     * calling notifyDataSetChanged keeps the list view in step.
     */
    private List<OffenCity> offenCitys;
    /**
     * Holds the latest search so that a newer query, or onDestroy, can cancel it.
     */
    private QueryCityTask queryTask;
    // woeids of the cities already shown in the weather list
    private List<String> addeds = new ArrayList<String>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_weather_citys);

        city2Operator = new City2Operator(this);
        citysOperator = new CitysOprator(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/watch_font.ttf");
        // Registered so this activity receives WeatherNetCallback events; onDestroy unregisters
        // it.
        weatherFromNet = new WeatherFromNet(getApplicationContext(), false);
        weatherFromNet.registCallback(this);

        // Filled before any adapter is built, so the first getView calls can already show the
        // added label.
        List<City2Show> savedCities = city2Operator.queryAll();
        if (savedCities != null && savedCities.size() > 0) {
            for (City2Show c2s : savedCities) {
                addeds.add(c2s.woeid);
            }
        }

        host = (TabHost) findViewById(android.R.id.tabhost);
        host.setup();
        TabSpec tab1 = host.newTabSpec("Tab 1");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getString(R.string.label_offen_citys), null);
        TabSpec tab2 = host.newTabSpec("Tab 2");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getString(R.string.label_hot_citys));
        host.addTab(tab1);
        host.addTab(tab2);

        // Tab titles are restyled on every switch so that only the current tab is drawn in the
        // highlight colour.
        host.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                refreshTabs();
            }
        });

        offenCityList = (ListView) findViewById(R.id.list1);
        hotCityList = (ListView) findViewById(R.id.list2);
        queryCityList = (ListView) findViewById(R.id.list_query);

        // If queryAll returns null, no adapter is set and the stored list stays empty.
        offenCitys = citysOperator.queryAll();
        if (offenCitys != null) {
            offenCityList.setAdapter(new OffenCityAdapter(
                    SelectCityActivity.this, offenCitys));
        }
        offenCityList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes offenCitys directly because the adapter shows that list in
                // the same order.
                OffenCity oc = offenCitys.get(position);
                if (addeds.contains(oc.woeid)) {
                    Toast.makeText(getApplicationContext(), R.string.already_added,
                            Toast.LENGTH_SHORT).show();
                } else {
                    new AddOffenCityTask().execute(oc);
                }
            }
        });

        offenCityList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                Builder builder = new Builder(SelectCityActivity.this);
                builder.setMessage(R.string.delete_confirm);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.confirm, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // The position was captured when the long press began. The entry
                                // is removed from storage first, then from the in-memory list, and
                                // the adapter is then notified to redraw.
                                OffenCity offenCity = offenCitys.get(position);
                                citysOperator.delete(offenCity);
                                offenCitys.remove(position);
                                ((BaseAdapter) offenCityList.getAdapter()).notifyDataSetChanged();
                            }
                });
                builder.show();
                return true;
            }
        });

        // Each entry must have the form "name,woeid"; for example "A,123" gives name "A" and woeid
        // "123". An entry without a comma throws ArrayIndexOutOfBoundsException at citykv[1].
        List<String> citysList = Arrays.asList(getResources().getStringArray(R.array.citys));
        // Declared final so the anonymous click listener below can read it by position.
        final List<OffenCity> list = new ArrayList<OffenCity>();
        for (String city : citysList) {
            String[] citykv = city.split(",");
            OffenCity offenCity = new OffenCity(citykv[0]);
            offenCity.woeid = citykv[1];
            list.add(offenCity);
        }
        hotCityList.setAdapter(new OffenCityAdapter(SelectCityActivity.this,
                list));
        hotCityList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                OffenCity oc = list.get(position);
                if (oc != null) {
                    if (addeds.contains(oc.woeid)) {
                        Toast.makeText(getApplicationContext(), R.string.already_added,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        new AddOffenCityTask().execute(oc);
                    }
                }
            }
        });

        queryCityList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Duplicates are detected by woeid alone; a match only shows a toast and starts no
                // task.
                if (addeds.contains(queryCitys.get(position).woeid)) {
                    Toast.makeText(getApplicationContext(), R.string.already_added,
                            Toast.LENGTH_SHORT).show();
                } else {
                    QueryCity c = queryCitys.get(position);
                    new AddQueryCityTask().execute(c);
                }
            }
        });

        searchView = (SearchView) findViewById(R.id.city_search);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.setSubmitButtonEnabled(true);
        // Both a submit and every non-blank text change start a search. The running task is
        // cancelled first, and a cancelled AsyncTask calls onCancelled instead of onPostExecute,
        // so only the newest query can fill the result list.
        searchView.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && query != "") {
                    if (queryTask != null) {
                        queryTask.cancel(true);
                    }
                    queryTask = new QueryCityTask();
                    queryTask.execute(query);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Blank input after trimming, for example "   ", hides the search panel and shows
                // the tabs again without searching.
                if (newText.trim().equals("")) {
                    searchLayout.setVisibility(View.GONE);
                    host.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    if (queryTask != null) {
                        queryTask.cancel(true);
                    }
                    queryTask = new QueryCityTask();
                    queryTask.execute(newText);
                    return true;
                }
            }
        });

        // Applies the initial tab styling, because the change listener fires only on later
        // switches.
        refreshTabs();

        // The dialog is not cancelable, so it stays up until an add task dismisses it in
        // onPostExecute.
        waitingDialog = new Dialog(SelectCityActivity.this, R.style.MyDialog);
        waitingDialog.setContentView(R.layout.dialog_waiting);
        waitingDialog.setCancelable(false);

        // These views are looked up after the search listener is installed; the listener and
        // QueryCityTask touch them only once the user types.
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchContainer = (LinearLayout) findViewById(R.id.ll_search);
        searchingText = (TextView) findViewById(R.id.city_searching_tv);
        searchingProgress = (ProgressBar) findViewById(R.id.city_searching_pb);

        searchingText.setTypeface(typeface);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Plays the slide-in animation when the screen appears.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The add tasks also close the screen through this method after setResult, so every exit
        // path plays the slide-right animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    };

    protected void onDestroy() {
        super.onDestroy();
        // Teardown: stop receiving network callbacks, dismiss the dialog if an add task left it
        // showing, and cancel any search still running.
        weatherFromNet.removeCallback();
        if (waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (queryTask != null) {
            queryTask.cancel(true);
        }
    };

    /**
     * The three WeatherNetCallback methods have empty bodies, so these events cause no change on
     * this screen.
     */
    public void onNetworkError() {
    }

    public void onCitySuccess(String result) {
    }

    public void onCityError() {
    }

    /**
     * Shows search results as "name,admin1,country", with null parts printed as empty strings; for
     * example name "Paris", admin1 null and country "France" give "Paris,,France".
     */
    private final class QueryCityAdapter extends BaseAdapter {

        private Context context;
        private List<QueryCity> cities;

        public QueryCityAdapter(Context context, List<QueryCity> cities) {
            this.cities = cities;
            this.context = context;
        }

        public int getCount() {
            // A null list yields zero rows instead of an exception.
            return cities == null ? 0 : cities.size();
        }

        public Object getItem(int position) {
            return cities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is inflated and bound only when no recycled view is supplied; recycled
            // views already carry their holder in the tag.
            if (convertView == null) {
                QueryCityHolder holder = new QueryCityHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.city_item, null);
                holder.addedView = (TextView) convertView.findViewById(R.id.city_added);
                holder.addedView.setTypeface(typeface);
                holder.nameView = (TextView) convertView.findViewById(R.id.city_name);
                holder.nameView.setTypeface(typeface);
                convertView.setTag(holder);
            }
            QueryCityHolder hoder = (QueryCityHolder) convertView.getTag();
            QueryCity c2s = cities.get(position);
            String name = c2s.name == null ? "" : c2s.name;
            String admin = c2s.admin1 == null ? "" : c2s.admin1;
            String country = c2s.country == null ? "" : c2s.country;
            hoder.nameView.setText(name + "," + admin + "," + country);
            // The label is set on every bind, including to "", because a recycled row may still
            // show the previous row's text.
            if (addeds.contains(c2s.woeid)) {
                hoder.addedView.setText(R.string.city_added);
            } else {
                hoder.addedView.setText("");
            }
            return convertView;
        }

        private final class QueryCityHolder {
            public TextView nameView;
            public TextView addedView;
        }

    }

    /**
     * Backs both the stored frequent list and the fixed popular list; rows show only the name plus
     * the added label.
     */
    private final class OffenCityAdapter extends BaseAdapter {

        private Context context;
        private List<OffenCity> cities;

        public OffenCityAdapter(Context context, List<OffenCity> cities) {
            this.cities = cities;
            this.context = context;
        }

        public int getCount() {
            // The list must not be null; onCreate builds this adapter for stored cities only when
            // queryAll returned a list.
            return cities.size();
        }

        public Object getItem(int position) {
            return cities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.city_item, null);

                OffenCityHolder holder = new OffenCityHolder();
                holder.addedView = (TextView) convertView.findViewById(R.id.city_added);
                holder.addedView.setTypeface(typeface);
                holder.nameView = (TextView) convertView.findViewById(R.id.city_name);
                holder.nameView.setTypeface(typeface);

                convertView.setTag(holder);
            }
            OffenCityHolder hoder = (OffenCityHolder) convertView.getTag();
            OffenCity c2s = cities.get(position);
            String name = c2s.name;
            hoder.nameView.setText(name);
            // As in QueryCityAdapter, the label is reset on every bind so recycled rows do not
            // keep a stale "added" mark.
            if (addeds.contains(cities.get(position).woeid)) {
                hoder.addedView.setText(R.string.city_added);
            } else {
                hoder.addedView.setText("");
            }
            return convertView;
        }

        private final class OffenCityHolder {
            public TextView nameView;
            public TextView addedView;
        }

    }

    /**
     * Resolves the chosen city through weatherFromNet.getWoeid on a background thread, then saves
     * it and returns its name on the UI thread.
     */
    final class AddOffenCityTask extends AsyncTask<OffenCity, Void, City2Show> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }

        @Override
        protected City2Show doInBackground(OffenCity... params) {
            String city = params[0].name;
            String woeid = params[0].woeid;

            City2Show c2s = new City2Show(city);
            c2s.woeid = woeid;
            // The result may be null or have an empty name; onPostExecute treats both cases as a
            // network error.
            return weatherFromNet.getWoeid(c2s);
        }

        @Override
        protected void onPostExecute(City2Show c2s) {
            super.onPostExecute(c2s);
            if (c2s == null) {
                Toast.makeText(getApplicationContext(),getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                if (c2s.name == null || c2s.name.equals("")) {
                    Toast.makeText(getApplicationContext(),getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                    // On success the city is saved, its name goes into the result intent under
                    // "city", and the screen closes.
                    citysOperator.save(c2s.name, c2s.woeid);
                    Intent intent = new Intent();
                    intent.putExtra("city", c2s.name);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            }
            // The dialog is dismissed whatever the outcome, so a failed lookup does not leave the
            // screen blocked.
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    }

    /**
     * Adds a search result using only local storage, without another lookup. It writes a City2Show
     * with the same name, woeid and timezone twice, differing only in tempUnit "c" and then "f",
     * and also records the city as a frequent city.
     */
    final class AddQueryCityTask extends AsyncTask<QueryCity, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }

        @Override
        protected String doInBackground(QueryCity... params) {
            QueryCity c = params[0];
            if (c != null) {
                if (c.woeid != null && c.name != null) {
                    City2Show c2s = new City2Show();
                    c2s.woeid = c.woeid;
                    c2s.name = c.name;
                    c2s.timezone = c.timezone;
                    // The same City2Show object is reused for both saves, with only tempUnit
                    // changed between them.
                    c2s.tempUnit = "c";
                    city2Operator.save(c2s);
                    c2s.tempUnit = "f";
                    city2Operator.save(c2s);
                    citysOperator.save(c.name, c.woeid);
                    return c.name;
                }
            }
            // Returns null when the city, its woeid or its name is null; onPostExecute then shows
            // the error toast instead of closing.
            return null;
        }

        @Override
        protected void onPostExecute(String name) {
            super.onPostExecute(name);
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            if (name != null) {
                Intent intent = new Intent();
                intent.putExtra("city", name);
                setResult(RESULT_OK, intent);
                onBackPressed();
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Searches cities by name on a background thread. It shows the progress panel while running,
     * and either the result list or an error message when done.
     */
    final class QueryCityTask extends AsyncTask<String, Void, List<QueryCity>> {
        private String keyword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchLayout.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.VISIBLE);
            searchingProgress.setVisibility(View.VISIBLE);
            host.setVisibility(View.GONE);
            queryCityList.setVisibility(View.GONE);
            searchingText.setText(R.string.city_searching);
        }

        @Override
        protected List<QueryCity> doInBackground(String... params) {
            // A task cancelled before its background work starts returns at once without querying.
            if (isCancelled()) {
                return null;
            }
            // The keyword is kept in a field so onCancelled can log it.
            keyword = params[0];
            return weatherFromNet.queryCitysByName(keyword);
        }

        @Override
        protected void onPostExecute(List<QueryCity> citys) {
            super.onPostExecute(citys);
            // Both a null and an empty result leave the search panel visible with the error text
            // and the spinner hidden.
            if (citys != null && citys.size() > 0) {
                queryCitys = citys;
                // Hides the progress panel and shows the result list bound to a new adapter.
                searchContainer.setVisibility(View.GONE);
                queryCityList.setVisibility(View.VISIBLE);
                queryCityList.setAdapter(new QueryCityAdapter(
                        SelectCityActivity.this, citys));
            } else {
                searchingText.setText(R.string.error_city);
                searchingProgress.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The keyword is still null if the task was cancelled before doInBackground assigned
            // it.
            IwdsLog.d(this, "QueryTask:" + keyword + "  canceled");
        }
    }

    /**
     * Restyles every tab indicator's android.R.id.title text view to the watch font at 18sp. The
     * current tab is coloured "#f8e102" and all others white, so it must run after tabs are added
     * and again on each tab change.
     */
    final void refreshTabs() {
        TabWidget tabwidget = host.getTabWidget();
        for (int i = 0; i < tabwidget.getChildCount(); i++) {
            View view = tabwidget.getChildAt(i);
            TextView tv = (TextView) view.findViewById(android.R.id.title);
            tv.setTypeface(typeface);
            tv.setTextSize(18f);
            if (host.getCurrentTab() == i) {
                tv.setTextColor(Color.parseColor("#f8e102"));
            } else {
                tv.setTextColor(Color.WHITE);
            }
        }
    }
}
