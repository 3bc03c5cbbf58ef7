/*
 * Bottom menu bar that slides up to reveal more items. setMenu turns each item into a white
 * TextView, putting icon items in the icon row and text-only items in the text list below it;
 * menuHeight is the part that stays visible when collapsed. expand, collapse, hide, show and
 * dragBy move the bar through TranslationY. One click listener serves both the more button and the
 * items, and it collapses the bar before reporting an item.
 */
package com.solvodor.watchmanager.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.watchmanager.R;

public class MenuView extends LinearLayout {

	private Menu menu;

	private LinearLayout iconContent, textContent;

	private View moreButton;

	private boolean expanded = false;

	private boolean slideEnabled = true;

	private int menuHeight, iconTextSize;

	private OnItemSelectedListener itemSelectedListener;

	private MenuView(Context context) {
		super(context, null, 0);
		inflate(context, R.layout.metro_menu_layout, this);
		iconTextSize = getResources().getDimensionPixelSize(
				R.dimen.menu_icon_text_size);
		// Collapsed height is the menu_height dimension plus room for the icon caption, for
		// example 96 + 24 = 120 px.
		menuHeight = getResources().getDimensionPixelSize(R.dimen.menu_height)
				+ iconTextSize;
	}

	/**
	 * Package-private entry point; the byte only tells it apart from the private constructor.
	 */
	MenuView(Context context, byte b) {
		this(context);
		// Inflating into this view does not finish the root, so do it here.
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		moreButton = findViewById(R.id.more);
		moreButton.setOnClickListener(clickListener);
		iconContent = (LinearLayout) findViewById(R.id.ic_menu_content);
		textContent = (LinearLayout) findViewById(R.id.text_menu_content);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With no icon items, the collapsed height becomes whatever sits above the text list.
		if (iconContent.getChildCount() <= 0) {
			menuHeight = getMeasuredHeight() - textContent.getMeasuredHeight();
		}
	}

	boolean isExpanded() {
		return expanded;
	}

	int getMenuHeight() {
		return menuHeight;
	}

	void setMenu(Menu menu) {
		if (iconContent.getChildCount() > 0) {
			iconContent.removeAllViews();
		}
		if (textContent.getChildCount() > 0) {
			textContent.removeAllViews();
		}
		this.menu = menu;
		for (int i = 0, count = menu.size(); i < count; i++) {
			final MenuItem item = menu.getItem(i);
			TextView itemView = new TextView(getContext());
			// The view id is the item id, which is how the click listener finds the item again.
			itemView.setId(item.getItemId());
			itemView.setOnClickListener(clickListener);
			itemView.setText(item.getTitle());
			Drawable d = item.getIcon();
			int padding = iconTextSize / 2;
			itemView.setPadding(padding, padding, padding, padding);
			if (d != null) {
				itemView.setGravity(Gravity.CENTER);
				// The icon is a square of menuHeight minus the caption size; with 120 and 24 that
				// is 96 px.
				d.setBounds(0, 0, menuHeight - iconTextSize, menuHeight
						- iconTextSize);
				itemView.setCompoundDrawables(null, item.getIcon(), null, null);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
				iconContent.addView(itemView);
			} else {
				itemView.setTextAppearance(getContext(),
						android.R.style.TextAppearance_Large);
				textContent.addView(itemView);
			}
			itemView.setTextColor(Color.WHITE);
		}
	}

	boolean canExpand() {
		return slideEnabled && getHeight() > menuHeight;
	}

	void expand() {
		if (canExpand()) {
			expanded = true;
			int distance = getHeight() - menuHeight;
			ObjectAnimator animator = ObjectAnimator.ofFloat(this,
					"TranslationY", -distance);
			// The duration in ms equals the longer of the travel and menuHeight in px, so 280 px
			// of travel with menuHeight 120 takes 280 ms.
			animator.setDuration(Math.max(distance, menuHeight));
			animator.start();
		}
	}

	void collapse() {
		expanded = false;
		int distance = getHeight() - menuHeight;
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "TranslationY",
				0);
		animator.setDuration(Math.max(distance, menuHeight));
		animator.start();
	}

	void hide() {
		// Pushes the bar down by its visible height and blocks expand until show is called.
		slideEnabled = false;
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "TranslationY",
				menuHeight);
		animator.setDuration(menuHeight);
		animator.start();
	}

	void show() {
		slideEnabled = true;
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "TranslationY",
				0);
		animator.setDuration(menuHeight);
		animator.start();
	}

	void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	void dragBy(float dy) {
		float newTranslationY = getTranslationY() + dy;
		if (newTranslationY > 0) {
			newTranslationY = 0;
		}
		// Keeps the translation between menuHeight - height and 0; a height of 400 with menuHeight
		// 120 gives a range of -280 to 0.
		int minTranslation = menuHeight - getHeight();
		if (newTranslationY < minTranslation) {
			newTranslationY = minTranslation;
		}
		setTranslationY(newTranslationY);
	}

	void toggle() {
		// Midpoint of the travel, computed in ints: (120 - 400) / 2 = -140. Dragged past it the
		// bar expands, otherwise it collapses.
		float centerY = (menuHeight - getHeight()) / 2;
		if ((int) getTranslationY() < centerY) {
			expand();
		} else {
			collapse();
		}
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.more) {
				if (expanded) {
					collapse();
				} else {
					expand();
				}
			} else {
				if (menu == null) {
					return;
				}
				MenuItem item = menu.findItem(v.getId());
				if (expanded) {
					collapse();
				}
				if (itemSelectedListener == null || item == null) {
					return;
				}
				itemSelectedListener.onItemSelected(item);
			}
		}
	};

	public interface OnItemSelectedListener {

		public void onItemSelected(MenuItem item);
	}

}
