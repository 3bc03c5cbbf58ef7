/*
 * A single container activity whose content fragment is chosen by class name from its launching
 * intent. login starts it on the login fragment and keeps the result listener in a static field.
 */
package com.solvodor.watchmanager.account;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.solvodor.watchmanager.R;

/**
 * Hosts the account fragments: the one named in the extra "fragment", under the extra "tag",
 * put on the back stack when "canBack" is true.
 */
public class AccountActivity extends Activity {

	public interface LoginResultListener {
		void loginResult(boolean result);
	}

	/**
	 * Static, so it outlives the calling activity; each login call overwrites the previous
	 * listener.
	 */
	public static LoginResultListener listener;

	public static void login(Activity activity, LoginResultListener resultListener) {
		listener = resultListener;
		Intent intent = new Intent(activity, AccountActivity.class);
		intent.putExtra("fragment", LoginFragment.class.getName());
		intent.putExtra("tag", "account");
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initFragment(getIntent());
	}

	public void initFragment(Intent intent) {
		Fragment fragment = Fragment.instantiate(this, intent.getStringExtra("fragment"));
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// replace, not add, so the container holds one account fragment at a time; with canBack
		// the previous one returns on Back.
		transaction.replace(R.id.container, fragment, intent.getStringExtra("tag"));
		if (intent.getBooleanExtra("canBack", false)) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}
