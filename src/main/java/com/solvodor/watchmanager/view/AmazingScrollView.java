/*
 * A ScrollView subclass that adds no behaviour of its own; each of its three constructors passes
 * its arguments straight to the matching ScrollView constructor.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AmazingScrollView extends ScrollView {

    public AmazingScrollView(Context context) {
        super(context);
    }

    public AmazingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
}
