/*
 * Tests SpanContainer as a grid of square cells separated by a fixed gap. Each child is placed
 * with LayoutParams of column, row and two span values. A MetroView tile is reported by the click
 * listener when a tap lands on it, while a tap on a gap or on a plain View is not reported. The
 * first layout, at width 300 with an unspecified height, is checked with worked numbers. A
 * relayout with padding checks that taps still follow where the tiles are laid out.
 */
package com.solvodor.watchmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.metro.MetroInfo;
import com.solvodor.watchmanager.metro.MetroView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpanContainerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Creates a MetroView for the given id, gives the view the same id, and passes the same span
     * value for both span arguments.
     */
    private MetroView tile(SpanContainer grid, int id, int column, int row, int span) {
        MetroView tile = new MetroView(context, new MetroInfo(id));
        tile.setId(id);
        grid.addView(tile, new SpanContainer.LayoutParams(column, row, span, span));
        return tile;
    }

    /**
     * Dispatches a down and an up at one point straight to the grid, so the grid's own hit testing
     * decides which child is tapped; the looper is not idled, so the callbacks are expected to run
     * synchronously.
     */
    private static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void placesTilesOnSquareCellsWithTheGapAndReportsTheTappedTile() {
        SpanContainer grid = new SpanContainer(context);
        grid.setSpanGap(4);
        MetroView a = tile(grid, 11, 0, 0, 2);
        MetroView b = tile(grid, 12, 2, 0, 2);
        MetroView c = tile(grid, 13, 0, 2, 4);
        View plain = new View(context);
        // A plain View in column 0, row 6, one cell wide and high, sits in the grid but is not a
        // tile.
        grid.addView(plain, new SpanContainer.LayoutParams(0, 6, 1, 1));
        final List<View> tapped = new ArrayList<View>();
        final List<Long> ids = new ArrayList<Long>();
        grid.setOnItemClickListener(new SpanContainer.OnItemClickListener() {
            @Override
            public void onItemClick(SpanContainer parent, View view, int position, long anId) {
                tapped.add(view);
                ids.add(anId);
            }
        });
        // The height is unspecified, so the grid chooses its own height from its rows.
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());

        // four columns: (300 - 2 * 10 - 3 * 4) / 4 = 67, a cell and a gap = 71
        assertEquals(138, a.getWidth());
        assertEquals(138, a.getHeight());
        assertEquals(10, a.getLeft());
        assertEquals(20, a.getTop());
        // b starts in column 2: 10 + 2 × 71 = 152; c starts in row 2 at 20 + 142 = 162.
        assertEquals(10 + 2 * 71, b.getLeft());
        assertEquals(20 + 2 * 71, c.getTop());
        // c spans 4 cells and 3 gaps: 268 + 12 = 280.
        assertEquals(4 * 67 + 3 * 4, c.getWidth());
        assertEquals(20 + 6 * 71, plain.getTop());
        assertEquals(67, plain.getWidth());
        // The height ends at the bottom of row 6: 20 + 426 + 67 = 513, with no margin added below.
        assertEquals(20 + 6 * 71 + 67, grid.getMeasuredHeight());

        // x 160 is inside b (152 to 290) and y 30 is inside the first rows (20 to 158), so b is
        // reported.
        tap(grid, 160, 30);
        // x 100 and y 300 fall in c, whose top is 162 and whose height is 280; the reported id is
        // 13, the tile's view id.
        tap(grid, 100, 300);
        // a ends at 148 and b begins at 152, so x 150 hits only the gap.
        tap(grid, 150, 30); // in the gap between a and b
        // y 451 lands on the plain View, and a View that is not a tile is not reported.
        tap(grid, 30, 20 + 6 * 71 + 5); // not a tile
        assertEquals(2, tapped.size());
        assertSame(b, tapped.get(0));
        assertSame(c, tapped.get(1));
        assertEquals(13L, (long) ids.get(1));

        // padding moves no tile, so a tap still lands where the tile is laid out
        grid.setPadding(40, 40, 0, 0);
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        // The tap is aimed at a's laid-out position, wherever the padding put it, and a is
        // reported.
        tap(grid, a.getLeft() + 5, a.getTop() + 5);
        assertEquals(3, tapped.size());
        assertSame(a, tapped.get(2));
    }
}
