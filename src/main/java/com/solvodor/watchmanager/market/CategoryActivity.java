/*
 * Shows the apps of one category: the launching intent carries the "type" id and the "name" title,
 * and an AppListFragment for that type is shown under tag "app_list". onNewIntent repeats the same
 * handling, so a reused instance switches to the new category.
 */
package com.solvodor.watchmanager.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMActivity;

public class CategoryActivity extends WMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list_category);

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Falls back to -1 when the intent has no "type" extra; the value goes unchanged to the
        // fragment.
        int type = intent.getIntExtra("type", -1);
        String name = intent.getStringExtra("name");
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(name);

        AppListFragment fragment = new AppListFragment(type, null);
        show(fragment, false, "app_list");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
