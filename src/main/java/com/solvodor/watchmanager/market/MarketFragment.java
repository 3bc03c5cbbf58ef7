/*
 * Hosts the market screen: a radio group picks one of several tab fragments shown in a shared
 * container, and buttons open the account page, search page and download list. Each tab fragment
 * is created on first selection, added under its tag, and afterwards hidden or shown rather than
 * replaced, so its state survives tab switches; currentFragment holds the visible one.
 */
package com.solvodor.watchmanager.market;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.account.PersonalFragment;
import com.solvodor.watchmanager.app.AppManagerFragment;

public class MarketFragment extends Fragment {
	private RadioGroup typeGroup;

	Fragment currentFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_market, container, false);

		// The account and search buttons both open the same host activity, naming a fragment class
		// and a tag in the extras.
		view.findViewById(R.id.account).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								FragmentActivity.class);
						intent.putExtra("fragment",
								PersonalFragment.class.getName());
						intent.putExtra("tag", "person");
						startActivity(intent);
					}
				});

		typeGroup = (RadioGroup) view.findViewById(R.id.type_group);
		// The listener is set before the first tab is checked below, so that check runs it and
		// shows the first tab while the view is still being built.
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				Fragment fragment = null;
				String tag = null;
				// Each checked id maps to a tag; an unlisted id leaves tag null, so no branch
				// builds a fragment and the transaction is never committed.
				switch (checkedId) {
				case R.id.competitive:
					tag = "best";
					break;
				case R.id.ranking:
					tag = "down";
					break;
				case R.id.news:
					tag = "new";
					break;
				case R.id.category:
					tag = "category";
					break;
				case R.id.manager:
					tag = "manager";
					break;
				}
				// Looks up by tag first, so a fragment already added under that tag is reused
				// instead of being added twice.
				fragment = getFragmentManager().findFragmentByTag(tag);

				if (fragment == null) {
					if ("best".equals(tag) || "new".equals(tag)
							|| "down".equals(tag)) {
						// The three list tabs share AppListFragment and are told apart by the tag
						// passed in.
						fragment = new AppListFragment(-1, tag);
					} else if ("category".equals(tag)) {
						fragment = new CategoryFragment();
					}else if ("manager".equals(tag)) {
						fragment = new AppManagerFragment();
					}
				}

				if (fragment != null) {
					if (!fragment.isAdded()) {
						transaction.add(R.id.app_container, fragment, tag);
					}

					// Hiding the previous fragment before showing the new one keeps one tab
					// visible; reselecting the same tab hides and shows it in one transaction.
					if (currentFragment != null) {
						transaction.hide(currentFragment);
					}

					transaction.show(fragment);
					currentFragment = fragment;
					transaction.commit();
				}
			}
		});

		((RadioButton) typeGroup.findViewById(R.id.competitive))
				.setChecked(true);

		view.findViewById(R.id.app_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								FragmentActivity.class);
						intent.putExtra("fragment",
								AppSearchFragment.class.getName());
						intent.putExtra("tag", "search");
						startActivity(intent);
					}
				});
		/**
		 * entrance of download list
		 */
		view.findViewById(R.id.circleButton1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens DownloadActivity directly, not through the host activity the other
						// buttons use.
						getActivity().startActivity(
								new Intent(getActivity(),
										DownloadActivity.class));
					}
				});
		return view;
	}
}
