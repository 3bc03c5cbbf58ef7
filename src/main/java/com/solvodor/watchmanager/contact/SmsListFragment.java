/*
 * Shows the quick-reply texts as a list and lets the user edit one in a dialog. Edits are saved to
 * the "sms" preferences under "sms_" plus the item position, and PhoneService reads them when it
 * pushes replies to the watch. The list starts from the resource array, with any saved texts
 * replacing entries at their positions.
 */
package com.solvodor.watchmanager.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solvodor.watchmanager.R;

public class SmsListFragment extends ListFragment {

    ArrayAdapter<CharSequence> adapter;
    EditText editText;
    private AlertDialog editDialog;
    String[] smsItems;
    // the replies PhoneService sends to the watch: keys "sms_0".."sms_3"
    private SharedPreferences preferences;
    // position of the item being edited in the reused dialog
    private int editPosition;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	smsItems = getResources().getStringArray(R.array.sms);
	preferences = getActivity().getSharedPreferences("sms", Context.MODE_PRIVATE);
	// Saved texts replace resource entries by position, so the array behind the adapter holds the
	// current values.
	for (int i = 0; i < smsItems.length; i++)
	    smsItems[i] = preferences.getString("sms_" + i, smsItems[i]);
	adapter = new ArrayAdapter<CharSequence>(getActivity(),
		android.R.layout.simple_list_item_1, android.R.id.text1,
		smsItems);

	setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
	CharSequence item = (CharSequence) l.getItemAtPosition(position);

	// One EditText and one dialog are built on the first click and reused for every later item.
	if (editText == null) {
	    editText = new EditText(getActivity());
	}

	if (editDialog == null) {
	    editDialog = new AlertDialog.Builder(getActivity())
		    .setTitle(R.string.title_edit_sms)
		    .setPositiveButton(android.R.string.ok,
			    new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
					int which) {
				    Editable editable = editText.getText();

				    // An empty entry only shows a tip; the old text and its preference stay
				    // unchanged.
				    if (TextUtils.isEmpty(editable)) {
					Toast.makeText(getActivity(),
						R.string.null_sms_tips,
						Toast.LENGTH_SHORT).show();
				    } else {
					// smsItems backs the adapter, so changing the element and calling
					// notifyDataSetChanged updates the visible row.
					smsItems[editPosition] = editable
						.toString();
					preferences.edit().putString("sms_" + editPosition, smsItems[editPosition]).commit();
					adapter.notifyDataSetChanged();
				    }
				}
			    })
		    .setNegativeButton(android.R.string.cancel, null)
		    .setView(editText).create();
	}

	// Set on every click before the dialog is shown, because the OK listener was created once and
	// reads this field, not the position of the click.
	editPosition = position;
	editText.setText(item);

	editDialog.show();

	super.onListItemClick(l, v, position, id);
    }
}
