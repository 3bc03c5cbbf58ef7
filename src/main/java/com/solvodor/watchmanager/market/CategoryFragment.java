/*
 * Lists app categories and opens CategoryActivity for the tapped one. As the
 * ProgressUtils.Listener, request() fetches the types URL, refills typeAdapter and calls end() on
 * success, or calls fail() on error. onCreateView builds the progress helper around the default
 * list view and starts it, and onActivityCreated attaches the adapter.
 */
package com.solvodor.watchmanager.market;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.watchmanager.util.ProgressUtils;
import com.solvodor.watchmanager.util.Request;
import com.solvodor.watchmanager.util.StringRequest;

import java.util.List;

public class CategoryFragment extends ListFragment implements ProgressUtils.Listener {

    /**
     * Built only when still null in onAttach, so categories already loaded remain after the
     * fragment re-attaches.
     */
    private TypeAdapter typeAdapter;
    private ProgressUtils progressUtils;

    @Override
    public void request() {
        String url = AppGetter.getTypesUrl();
        StringRequest req = new StringRequest(getActivity(), url, new Request.Listener() {

            @Override
            public void onResponse(Object result) {
                List<AppInfo.Type> datas = AppGetter.getTypes((String) result);
                typeAdapter.clear();
                // Clear then addAll replaces the list with the parsed types rather than appending.
                typeAdapter.addAll(datas);
                typeAdapter.notifyDataSetChanged();
                // Ends the progress display only after the adapter holds the new data.
                progressUtils.end();
            }
        }, new Request.ErrorListener() {

            @Override
            public void onErrorResponse(Exception error) {
                progressUtils.fail();
            }
        });
        req.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (typeAdapter == null) {
            typeAdapter = new TypeAdapter(activity);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The helper wraps the view returned by ListFragment, with this fragment as listener, so
        // it must be created before start() is called.
        progressUtils = new ProgressUtils(getActivity(), v, this);
        progressUtils.start();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after the view exists, on the adapter that onAttach created.
        setListAdapter(typeAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        AppInfo.Type type = typeAdapter.getItem(position);
        // The extra keys "type" and "name" match what CategoryActivity reads; the id is an int
        // there, with -1 as its default.
        intent.putExtra("type", type.getId());
        intent.putExtra("name", type.getName());
        startActivity(intent);
    }

    /**
     * Shows each type's name in text1 of simple_list_item_1, inflating a row only when no recycled
     * view is passed in.
     */
    private static final class TypeAdapter extends ArrayAdapter<AppInfo.Type> {
        private Context context;
        private int layoutResId;

        public TypeAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            this.context = context;
            layoutResId = android.R.layout.simple_list_item_1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The inflater is fetched from the stored context on each new row rather than kept
                // in a field.
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResId, parent, false);
            }

            TextView text = (TextView)convertView.findViewById(android.R.id.text1);
            AppInfo.Type type = getItem(position);
            text.setText(type.getName());

            return convertView;
        }
    }
}
