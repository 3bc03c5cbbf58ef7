/*
 * Tests DecorView, which holds a content view and a MenuView built from a Menu. Items with an icon
 * go into an icon row and text-only items into a text list, and the collapsed menu sits on the
 * bottom edge under the content. The menu key opens the menu, and a click reports the item and
 * closes the menu; back closes the menu only when it is open. The last test covers MenuImpl:
 * automatic ids and orders, an explicit order sorted into place, and a taken order rejected.
 */
package com.solvodor.watchmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecorViewTest {

    /**
     * The Robolectric application context, used for every view and menu in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void appliedMenuPutsIconItemsInTheRowAndTextItemsInTheListAndReportsTheChosenOne() {
        Menu menu = MenuImpl.create(context);
        // Added with a string resource and a drawable resource, so it is expected in the icon row.
        MenuItem withIcon = menu.add(R.string.app_name, R.drawable.ic_dot);
        // A null drawable sends the item to the text list.
        MenuItem textOnly = menu.add("Settings", null);
        DecorView decor = new DecorView(context, null);
        // The content view becomes the decor's first child, whose height is checked against the
        // space left above the menu.
        decor.setContentView(new View(context));
        decor.applyMenu(menu);
        final List<MenuItem> chosen = new ArrayList<MenuItem>();
        decor.setOnItemSelectedListener(new MenuView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MenuItem item) {
                chosen.add(item);
            }
        });
        // Measures and lays out at an exact 480 × 800, so that menu and content positions are
        // fixed numbers.
        decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);

        MenuView menuView = decor.getMenuView();
        ViewGroup icons = (ViewGroup) menuView.findViewById(R.id.ic_menu_content);
        ViewGroup texts = (ViewGroup) menuView.findViewById(R.id.text_menu_content);
        assertEquals(1, icons.getChildCount());
        assertEquals(1, texts.getChildCount());
        TextView iconView = (TextView) icons.getChildAt(0);
        assertEquals("Watch Manager", iconView.getText().toString());
        // Index 1 of the compound drawables is the top one, so the icon is drawn above the label.
        assertNotNull(iconView.getCompoundDrawables()[1]);
        // Each row view carries the id of its menu item.
        assertEquals(withIcon.getItemId(), iconView.getId());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.menu_icon_text_size),
                iconView.getTextSize(), 0f);
        assertEquals("Settings", ((TextView) texts.getChildAt(0)).getText().toString());
        // the collapsed menu sits on the bottom edge, the content above it
        assertEquals(800 - menuView.getMenuHeight(), menuView.getTop());
        // The content gets the remaining height: 800 minus the collapsed menu height.
        assertEquals(800 - menuView.getMenuHeight(), decor.getChildAt(0).getHeight());

        // A menu key release with a null event is consumed and opens the menu.
        assertTrue(decor.onKeyUp(KeyEvent.KEYCODE_MENU, null));
        assertTrue(decor.isMenuOpened());
        // Clicking the text row reports that item and is expected to close the menu.
        texts.getChildAt(0).performClick();
        assertEquals(1, chosen.size());
        assertSame(textOnly, chosen.get(0));
        assertFalse(decor.isMenuOpened());
    }

    @Test
    public void backClosesAnOpenMenuOnly() {
        Menu menu = MenuImpl.create(context);
        menu.add("A", context.getResources().getDrawable(R.drawable.ic_dot));
        menu.add("B", null);
        DecorView decor = new DecorView(context, null);
        decor.applyMenu(menu);
        decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);

        // With the menu closed, back is not consumed and returns false.
        assertFalse(decor.onKeyUp(KeyEvent.KEYCODE_BACK, null));
        decor.openMenu();
        // With the menu open, back is consumed and closes it.
        assertTrue(decor.onKeyUp(KeyEvent.KEYCODE_BACK, null));
        assertFalse(decor.isMenuOpened());
    }

    @Test
    public void itemsKeepAscendingOrderAndATakenOrderThrows() {
        MenuImpl menu = MenuImpl.create(context);
        MenuItem a = menu.add("A", null);
        MenuItem b = menu.add("B", null);
        // Automatic ids start at 1 and count up, and each automatic order matches its id.
        assertEquals(1, a.getItemId());
        assertEquals(2, b.getItemId());
        assertEquals(2, b.getOrder());
        // Id 7 with order 0 sorts in front of the existing orders, so the item lands at index 0.
        MenuItem first = menu.add(7, 0, "First", null);
        assertSame(first, menu.getItem(0));
        // findItem looks up by id, not by position: B is found at id 2 although it now sits at
        // index 2 of three items.
        assertSame(b, menu.findItem(2));
        MenuItem c = menu.add("C", null);
        // The explicit id 7 does not push the next automatic id past it: C gets 3, and its order 3
        // follows the highest order, 2.
        assertEquals(3, c.getItemId());
        assertEquals(3, c.getOrder());
        try {
            // Order 2 is held by B, so this add is expected to throw IllegalArgumentException.
            menu.add(9, 2, "Again", null);
            fail("order 2 is taken");
        } catch (IllegalArgumentException expected) {
        }
        // The rejected add left nothing behind: four items remain and no item has id 9.
        assertEquals(4, menu.size());
        assertNull(menu.findItem(9));
        // Adding with 0 for both the text and the icon resource returns null instead of an item.
        assertNull(menu.add(0, 0));
    }
}
