/*
 * Checks that a ProgressUtils built over an activity's container adds an overlay view with the id
 * progressUtils when started, passes itself to its listener during start, and removes the overlay
 * again when ended. The test runs in a real Robolectric activity so that the overlay can be found
 * in the view tree.
 */
package com.solvodor.watchmanager.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressUtilsTest {

    @After
    public void tearDown() {
        // Runs after every test so that state held by the shared singletons in TestSupport does
        // not carry into the next test.
        TestSupport.resetSingletons();
    }

    @Test
    public void overlayForAProgressListenerShowsAndAsksItForTheRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Collects what the listener receives, because the anonymous listener cannot assign to a
        // local variable.
        final List<ProgressUtils> asked = new ArrayList<ProgressUtils>();
        ProgressUtils progress = new ProgressUtils(activity, container, new ProgressUtils.ProgressListener() {
            public void request(ProgressUtils progressUtils) {
                asked.add(progressUtils);
            }
        });
        progress.start();
        assertNotNull(container.findViewById(R.id.progressUtils));
        // Reading index 0 would throw if start had not called the listener, so start is expected
        // to call it synchronously before it returns.
        assertSame(progress, asked.get(0));
        progress.end();
        // After end, the same lookup finds nothing, so the overlay has been taken off the
        // container.
        assertNull(container.findViewById(R.id.progressUtils));
    }
}
