/*
 * Intro pager that shows four full-screen images, with a LineIterator indicator that follows the
 * selected page. The adapter builds each page from navImages, and the last page reveals a start
 * button that calls listener.onNavigationEnd. The listener comes only from the one-argument
 * constructor, so a fragment built through the no-argument constructor has no listener and its
 * start button does nothing.
 */
package com.solvodor.watchmanager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvodor.watchmanager.view.LineIterator;

public class NavigationFragment extends WMFragment {

    private LineIterator iterator;

    /**
     * Page backgrounds in display order; their count sets both the adapter size and the number of
     * indicator marks.
     */
    private static final int[] navImages = {
            R.drawable.nav_1,
            R.drawable.nav_2,
            R.drawable.nav_3,
            R.drawable.nav_4
    };
    /**
     * Null when the no-argument constructor was used, for example when the system recreates the
     * fragment.
     */
    private NavigationListener listener;

    interface NavigationListener {
        void onNavigationEnd();
    }

    public NavigationFragment() {
    }

    public NavigationFragment(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation, container, false);
        ViewPager pager = (ViewPager) root.findViewById(R.id.loginViewGroup1);
        NavigationPagerAdapter adapter = new NavigationPagerAdapter(getActivity());
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int index) {
                // iterator is assigned further down in onCreateView, before the user can select a
                // page.
                iterator.setCurrent(index);
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        pager.setCurrentItem(0);

        iterator = (LineIterator) root.findViewById(R.id.iterator);
        // The total comes from the adapter, so the marks always match the image count.
        iterator.setTotalCount(adapter.getCount());
        iterator.setCurrent(0);

        return root;
    }

    private final class NavigationPagerAdapter extends PagerAdapter {

        private Context context;

        public NavigationPagerAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return navImages.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            int count = getCount();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is inflated without attaching and then added explicitly; it also serves as
            // the key object that isViewFromObject compares.
            View view = inflater.inflate(R.layout.layout_navigation_item, container, false);
            view.setBackgroundResource(navImages[position]);

            View start = view.findViewById(R.id.start);

            // Only the final page shows start; with four images that is position 3.
            if (position == count - 1) {
                start.setVisibility(View.VISIBLE);
                start.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNavigationEnd();
                        }
                    }
                });
            }

            container.addView(view);

            return view;
        }

        /**
         * Child order in the container does not match the page position, so the page's own view
         * is removed.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public String getFragmentTag() {
        // Tag this fragment reports instead of the "info" default.
        return "mavigation";
    }
}
