/*
 * Keeps a line of dot images, one ImageView per item, with at most one dot shown in the selected
 * style. setTotalCount adds or removes dots at the end to match the count. setCurrent swaps the
 * selected image from the old position to the new one and tracks it in currentIndex.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.Utils;

public class LineIterator extends LinearLayout {

    private int count;

    /**
     * -1 means that no dot is selected.
     */
    private int currentIndex = -1;

    public LineIterator(Context context) {
        super(context);
    }

    public LineIterator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineIterator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTotalCount(int c) {
        if (count != c) {
            if (count > c) {
                // Removes dots from the end, so shrinking from 5 to 3 removes children 4 and 3,
                // and a selection on a removed dot is cleared.
                for (int i = count - 1; i >= c; i--) {
                    removeViewAt(i);
                }
                if (currentIndex >= c) {
                    currentIndex = -1;
                }
            } else {
                // Each new dot gets 10dp of padding on its sides and 20dp above and below.
                int hSpace = Utils.dp2px(getContext(), 10);
                int vSpace = Utils.dp2px(getContext(), 20);
                for (int i = count; i < c; i++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageResource(R.drawable.ic_dot);
                    imageView.setPadding(hSpace, vSpace, hSpace, vSpace);
                    addView(imageView);
                }
            }
            count = c;
        }
    }

    /**
     * Out-of-range indices are ignored.
     */
    public void setCurrent(int index) {
        // Selecting the same index again does nothing.
        if (currentIndex != index) {
            if (index >= 0 && index < count) {
                // The old dot is reset before the new one is marked, so only one dot is ever shown
                // as selected.
                if (currentIndex != -1)
                    ((ImageView) getChildAt(currentIndex))
                            .setImageResource(R.drawable.ic_dot);
                ((ImageView) getChildAt(index))
                        .setImageResource(R.drawable.ic_dot_sel);
                currentIndex = index;
            }

        }
    }
}
