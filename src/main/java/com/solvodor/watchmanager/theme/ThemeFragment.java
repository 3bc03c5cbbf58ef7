/*
 * Puts two child pages, local and online themes, in a ViewPager, and moves an indicator bar along
 * with the scroll. Tapping either title turns the pager to its page, and the scroll then moves the
 * bar.
 */
package com.solvodor.watchmanager.theme;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.WMFragment;

/**
 * The theme screen: the downloaded themes and the online themes as two pages, with a bar under
 * the page that is shown.
 */
public class ThemeFragment extends WMFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_theme_main, container, false);
		final View indicator = view.findViewById(R.id.theme_indicator);
		final ViewPager pager = (ViewPager) view.findViewById(R.id.id_viewpager);
		// The child fragment manager keeps the pages owned by this fragment.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// Position 0 is the local list; any other position gives the online list, and
				// getCount allows only 0 and 1.
				return position == 0 ? new LocalThemeFragment() : new NetworkThemeFragment();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// The bar moves one of its own widths per page: halfway from page 0 to page 1
				// (position 0, offset 0.5) it sits half its width to the right.
				indicator.setTranslationX((position + offset) * indicator.getWidth());
			}
		});
		View.OnClickListener titles = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view other than localTvw turns to page 1.
				pager.setCurrentItem(v.getId() == R.id.localTvw ? 0 : 1);
			}
		};
		view.findViewById(R.id.localTvw).setOnClickListener(titles);
		view.findViewById(R.id.networkTvw).setOnClickListener(titles);
		return view;
	}
}
