/*
 * Shows a two-page ViewPager, a DownloadingFragment page and a DownloadFinishFragment page,
 * beneath two TextView tabs. Tabs and pager stay in step both ways: tapping a tab moves the pager
 * and restyles the tabs, and swiping the pager restyles them through the page-change listener. The
 * selected tab is drawn bold in the selected color and the other in normal weight in the
 * unselected color.
 */
package com.solvodor.watchmanager.market;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvodor.watchmanager.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends Activity {

	/**
	 * Both colors are read from resources once in onCreate, before any listener that uses them can
	 * run.
	 */
	private int selectedColor;
	private int noSelectedColor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_donwload_manage);

		final FragmentManager fm = getFragmentManager();
		//ViewPager的适配器
		final List<Fragment> fragments = new ArrayList<Fragment>();
		// Order matters: index 0 and 1 must match the setCurrentItem(0) and setCurrentItem(1)
		// calls in the tab handlers and the position == 0 test in onPageSelected.
		fragments.add(new DownloadingFragment());
		fragments.add(new DownloadFinishFragment());

		noSelectedColor = this.getResources().getColor(R.color.text_noselected);
		selectedColor = this.getResources().getColor(R.color.text_selected);

		final ViewPager pager = (ViewPager) findViewById(R.id.container);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 styles the finished tab as selected, which covers the
				// only other page, index 1.
				if(position == 0) {
					downloadingTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					downloadFinishTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					downloadFinishTab.setTextColor(noSelectedColor);
					downloadingTab.setTextColor(selectedColor);
				} else {
					downloadFinishTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					downloadingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					downloadingTab.setTextColor(noSelectedColor);
					downloadFinishTab.setTextColor(selectedColor);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
		// getItem returns the prebuilt instances from the list. FragmentPagerAdapter calls it only
		// when the FragmentManager does not already hold the fragment for that position.
		pager.setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		
		//自定义的两个TextView
		downloadingTab = (TextView) findViewById(R.id.downloading);
		// Both views must exist in the layout, because the click handlers below and onPageSelected
		// dereference them without checks.
		downloadFinishTab = (TextView) findViewById(R.id.downloadFinish);

		downloadingTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the page actually changes, setCurrentItem also triggers onPageSelected,
				// which applies the same styling. The direct calls here also cover tapping the tab
				// that is already showing.
				pager.setCurrentItem(0);
				downloadingTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				downloadFinishTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				downloadFinishTab.setTextColor(noSelectedColor);
				downloadingTab.setTextColor(selectedColor);
				
			}
		});
		downloadFinishTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
				downloadFinishTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				downloadingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				downloadingTab.setTextColor(noSelectedColor);
				downloadFinishTab.setTextColor(selectedColor);
			}
		});
	}

	/**
	 * These fields are declared after onCreate but assigned inside it. The anonymous listeners
	 * read them through the activity instance.
	 */
	private TextView downloadFinishTab;
	private TextView downloadingTab;

}
