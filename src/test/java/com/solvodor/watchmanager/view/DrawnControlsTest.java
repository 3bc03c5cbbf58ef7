/*
 * Renders the app's custom-drawn views into bitmaps and compares pixels. The AmazingProgressBar
 * spinner should animate only while it is started and attached, ThemeTextView's style should
 * decide its text colour over a colour set directly, and RoundTextButton should fill only while
 * pressed. Animation time is moved forward with idleFor on the main looper. Each draw measures and
 * lays out the view at a fixed size first.
 */
package com.solvodor.watchmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Native graphics mode makes Canvas produce real pixels, so bitmap comparisons and getPixel
 * reflect what the views actually draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnControlsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The reference colour for the themed text and for the button's outline and fill.
     */
    private final int holoBlue = context.getResources().getColor(android.R.color.holo_blue_bright);

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Gives the view its own layout params only when it has none, so a view placed in a
     * FrameLayout keeps the params it got there. The view is then measured exactly, laid out at
     * the origin, and drawn into a new ARGB_8888 bitmap.
     */
    private static Bitmap draw(View v, int w, int h) {
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        }
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void spinnerTurnsFromConstructionUntilStopped() {
        AmazingProgressBar spinner = new AmazingProgressBar(context);
        // The spinner is running straight after construction, without a call to start.
        assertTrue(spinner.isStart());
        Bitmap before = draw(spinner, 200, 200);
        // Moving the main looper 100 ms forward is enough to change the drawn frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap turned = draw(spinner, 200, 200);
        assertFalse(before.sameAs(turned));

        spinner.stop();
        assertFalse(spinner.isStart());
        // After stop, a whole second passes with no change in the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(turned.sameAs(draw(spinner, 200, 200)));
        // start resumes the turning from where the spinner stopped.
        spinner.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(turned.sameAs(draw(spinner, 200, 200)));

        // taken off its screen it rests, put back it turns again
        FrameLayout screen = new FrameLayout(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(screen);
        screen.addView(spinner);
        // Attaching and then detaching leaves the spinner started but off screen, and a detached
        // spinner is expected to stay still.
        screen.removeView(spinner);
        Bitmap detached = draw(spinner, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(detached.sameAs(draw(spinner, 200, 200)));
        // Attaching it again restarts the turning without an explicit start.
        screen.addView(spinner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(detached.sameAs(draw(spinner, 200, 200)));
    }

    /**
     * Builds the view from an attribute set that names the style, then sets red text and draws.
     * Any colour other than red afterwards comes from the style, applied during layout or drawing.
     */
    private ThemeTextView themed(String style) {
        ThemeTextView view = new ThemeTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.style, style).build());
        view.setText("Tue");
        view.setTextColor(Color.RED);
        draw(view, 100, 40);
        return view;
    }

    @Test
    public void themeTextViewDrawsInTheColourItsStylePicks() {
        assertEquals(Color.WHITE, themed("theme").getCurrentTextColor());
        assertEquals(holoBlue, themed("back").getCurrentTextColor());
        // XOR with 0xffffff flips every RGB bit of the blue and leaves alpha alone, so oppback is
        // the inverse of back.
        assertEquals(holoBlue ^ 0xffffff, themed("oppback").getCurrentTextColor());
        ThemeTextView view = themed("back");
        // Changing the style takes effect on the next draw, turning a back view white.
        view.setStyle(ThemeTextView.Style.THEME);
        draw(view, 100, 40);
        assertEquals(Color.WHITE, view.getCurrentTextColor());
    }

    @Test
    public void roundButtonFillsWhilePressed() {
        RoundTextButton button = new RoundTextButton(context);
        // The centre of an unpressed button is transparent, while a pixel 5 px below the top edge
        // is blue, which is the outline.
        assertEquals(Color.TRANSPARENT, draw(button, 200, 100).getPixel(100, 50));
        assertEquals(holoBlue, draw(button, 200, 100).getPixel(100, 5));
        button.setPressed(true);
        // While pressed, the centre is filled with the same blue; releasing it clears the fill
        // again.
        assertEquals(holoBlue, draw(button, 200, 100).getPixel(100, 50));
        button.setPressed(false);
        assertEquals(Color.TRANSPARENT, draw(button, 200, 100).getPixel(100, 50));
    }
}
