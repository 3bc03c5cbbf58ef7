/*
 * Shows the saved update address in a text field, empty when none was saved. The save button
 * stores the field's text as "update_url", which UpdateManager.sync reads when it is given no
 * address, and closes the screen.
 */
package com.solvodor.watchmanager.ota;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solvodor.watchmanager.R;

/**
 * Edits the address of the update list.
 */
public class SetUrlActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ota_activity_set_url);
		final EditText url = (EditText) findViewById(R.id.Edit_http);
		url.setText(UpdateUtils.getStringFromSP(this, "update_url"));
		findViewById(R.id.btn_saveurl).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateUtils.putStringToSP(SetUrlActivity.this, "update_url", url.getText().toString());
				finish();
			}
		});
	}
}
