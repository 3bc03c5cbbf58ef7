/*
 * Base fragment whose getFragmentTag returns "info" unless a subclass overrides it.
 */
package com.solvodor.watchmanager;

import android.app.Fragment;

public class WMFragment extends Fragment {

    public static final String DEFAULT_FRAGMENT_TAG = "info";

    public String getFragmentTag() {
        return DEFAULT_FRAGMENT_TAG;
    }
}
