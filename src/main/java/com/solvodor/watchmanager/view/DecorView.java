/*
 * Stacks the screen content above an optional MenuView pinned to the bottom and turns vertical
 * drags on that menu into expand and collapse. A menu exists only after applyMenu gets a non-null
 * Menu; until then menuEnabled is false, and every path guarded by that flag does nothing. Content
 * goes into an inner FrameLayout that is measured to the height left over after the menu.
 * onInterceptTouchEvent decides when a drag begins, and onTouchEvent then feeds deltas to
 * MenuView.dragBy and toggles the menu on release.
 */
package com.solvodor.watchmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class DecorView extends LinearLayout {

    private int lastX;

    private int lastY;

    private int touchSlop;

    /**
     * Stays null until applyMenu supplies a menu.
     */
    private MenuView menuView;

    private FrameLayout contentView;

    private boolean pressedInMenu = false;

    private boolean dragging = false;

    private boolean menuEnabled = false;

    public DecorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contentView = new FrameLayout(context);
        addView(contentView);

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
    }

    public MenuView getMenuView() {
        return menuView;
    }

    public void setContentView(int resId) {
        View v = inflate(getContext(), resId, null);
        setContentView(v);
    }

    public void setContentView(View view) {
        // A view inflated with a null root has no layout params, so it gets the MATCH_PARENT
        // defaults below.
        setContentView(view, (LinearLayout.LayoutParams) view.getLayoutParams());
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Only one content view is kept, so a new one replaces the previous one.
        if (contentView.getChildCount() > 0)
            contentView.removeAllViews();

        if (params == null)
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.addView(view, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // other children reuse the last computed height spec
            if (child == contentView) {
                // Example: a height of 800 and a menu height of 100 measure the content at exactly
                // 700.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        height - getMenuHeight(), MeasureSpec.EXACTLY);
            } else if (child == menuView && menuEnabled) {
                // The menu is measured with no height limit, so it reports its full natural
                // height.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
            }
            child.measure(width, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Other children keep the top padding, while the menu's top is placed one menu-height
            // above b. For example, b of 800 and a menu height of 100 give a top of 700.
            if (child == menuView)
                top = b - getMenuHeight();
            child.layout(left, top,
                    left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }

        // Taking focus on each layout lets the Back and Menu keys reach onKeyUp.
        setFocusable(true);
        requestFocus();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!menuEnabled)
            return false;

        if (dragging)
            return true;

        int action = ev.getAction();

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Subtracting the translation maps the touch into the menu's untranslated bounds, so
            // the hit test matches where the menu is drawn.
            int menuX = (int) (x - menuView.getTranslationX());
            int menuY = (int) (y - menuView.getTranslationY());
            pressedInMenu = menuX >= menuView.getLeft() && menuX < menuView.getRight()
                    && menuY >= menuView.getTop() && menuY < menuView.getBottom();
            lastX = x;
            lastY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            if (pressedInMenu && menuView.canExpand()) {
                int DeltaY = y - lastY;
                boolean expanded = menuView.isExpanded();
                // DeltaY is measured from the down point because lastY is not updated here. An
                // upward move past the slop starts a drag only when the menu is collapsed, and a
                // downward move only when it is expanded.
                if (DeltaY < -touchSlop)
                    dragging = !expanded;
                else if (DeltaY > touchSlop) {
                    dragging = expanded;
                }
            } else if (!pressedInMenu && menuView.isExpanded()) {
                menuView.collapse();
            }
            break;
        }

        // Once this returns true, the child receives a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(!menuEnabled)
            return false;

        int action = e.getAction();

        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastX = x;
            lastY = y;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Releasing after a drag hands the final state to MenuView.toggle, while a release
            // that began outside the menu closes an open menu.
            if (dragging) {
                menuView.toggle();
                dragging = false;
            } else if (!pressedInMenu && menuView.isExpanded()) {
                menuView.collapse();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (!pressedInMenu) {
                if (menuView.isExpanded()) {
                    menuView.collapse();
                }
                break;
            }
            int deltaY = y - lastY;
            if (pressedInMenu && !dragging) {
                boolean expanded = menuView.isExpanded();
                if (deltaY < -touchSlop) {
                    dragging = !expanded;
                } else if (deltaY > touchSlop) {
                    dragging = expanded;
                }
            }

            // lastY moves only while dragging, so small moves add up until the slop is crossed.
            // For example, with a slop of 8, two moves of 5 give a delta of 10, which starts the
            // drag and calls dragBy(10).
            if (dragging) {
                menuView.dragBy(deltaY);
                lastY = y;
            }
            lastX = x;
            break;
        }

        // Consuming every event keeps the whole gesture routed here once the menu is enabled.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back closes an open menu and is consumed; otherwise it falls through to the default
            // handling.
            if (isMenuOpened()) {
                closeMenu();
                return true;
            }
            break;

        // The Menu key is always consumed, and it toggles between closing and opening the menu.
        case KeyEvent.KEYCODE_MENU:
            if (isMenuOpened()) {
                closeMenu();
            } else {
                if (menuEnabled)
                    openMenu();
            }
            return true;

        default:
            break;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void setOnItemSelectedListener(MenuView.OnItemSelectedListener listener) {
        if (menuEnabled)
            menuView.setOnItemSelectedListener(listener);
    }

    public boolean isMenuOpened() {
        return menuEnabled && menuView.isExpanded();
    }

    public void closeMenu() {
        menuView.collapse();
    }

    public void openMenu() {
        menuView.expand();
    }

    public void hideMenu() {
        if (menuEnabled)
            menuView.hide();
    }

    public void showMenu() {
        if (menuEnabled)
            menuView.show();
    }

    private int getMenuHeight() {
        return menuEnabled ? menuView.getMenuHeight() : 0;
    }

    public void applyMenu(Menu menu) {
        if (menu != null) {
            menuEnabled = true;
            menuView = new MenuView(getContext(), (byte) 0);
            menuView.setMenu(menu);
            // Added after contentView, so the menu is the second child in both the measure and
            // layout loops.
            addView(menuView);
        } else
            menuEnabled = false;
    }
}
