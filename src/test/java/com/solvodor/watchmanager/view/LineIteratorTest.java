/*
 * Checks that LineIterator shows one ImageView dot per page and marks the current one. The dots
 * helper reads which drawable resource made each dot and writes X for the selected dot, o for a
 * plain dot and ? for anything else. The test changes the page count and the current index in
 * different orders and checks the dots after each step.
 */
package com.solvodor.watchmanager.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineIteratorTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static String dots(LineIterator it) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < it.getChildCount(); i++) {
            // Robolectric's shadow records the resource a drawable was created from, which
            // identifies a dot's state without comparing pixels.
            int res = shadowOf(((ImageView) it.getChildAt(i)).getDrawable()).getCreatedFromResId();
            s.append(res == R.drawable.ic_dot_sel ? 'X' : res == R.drawable.ic_dot ? 'o' : '?');
        }
        return s.toString();
    }

    @Test
    public void makesOneDotPerPageAndMarksTheCurrentOne() {
        LineIterator it = new LineIterator(RuntimeEnvironment.getApplication());
        it.setTotalCount(4);
        // With no current page set, every dot is plain.
        assertEquals("oooo", dots(it));
        it.setCurrent(0);
        assertEquals("Xooo", dots(it));
        it.setCurrent(3);
        assertEquals("oooX", dots(it));
        // Indexes 4 and −1 are outside the four pages and are expected to be ignored, leaving page
        // 3 marked.
        it.setCurrent(4);
        it.setCurrent(-1);
        assertEquals("oooX", dots(it));
        // Growing to six pages keeps the mark on page 3.
        it.setTotalCount(6);
        assertEquals("oooXoo", dots(it));
        it.setCurrent(5);
        // Shrinking to two pages while page 5 is current leaves no dot marked, because 5 no longer
        // exists.
        it.setTotalCount(2);
        assertEquals("oo", dots(it));
        it.setCurrent(1);
        assertEquals("oX", dots(it));
    }
}
