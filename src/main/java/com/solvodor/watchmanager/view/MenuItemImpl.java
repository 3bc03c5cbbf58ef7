/*
 * Holds a menu entry's title, icon, id and order, and each setter returns the item for chaining.
 * When the action view is a TextView, later title and icon changes are copied onto it. Setting the
 * action view copies nothing, so it must be set before the title and icon for them to show on it.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class MenuItemImpl implements MenuItem {

	private CharSequence title;

	private Drawable icon;

	private View actionView;

	/**
	 * New items have id 0 and order 1 until these are set.
	 */
	private int itemId = 0;

	private int order = 1;

	private Context context;

	private Resources resources;

	private MenuItemImpl(Context context) {
		this.context = context;
		this.resources = context.getResources();
	}

	public static MenuItemImpl create(Context context) {
		return new MenuItemImpl(context);
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		if (this.actionView != null && this.actionView instanceof TextView) {
			((TextView) this.actionView).setText(title);
		}
		return this;
	}
	
	@Override
	public MenuItem setTitle(int resId) {
		// Resolves the string id through the resources and goes through the text setter, so the
		// action view is updated too.
		return setTitle(resources.getString(resId));
	}

	@Override
	public CharSequence getTitle() {
		return this.title;
	}

	@Override
	public MenuItem setActionView(View view) {
		this.actionView = view;
		return this;
	}

	@Override
	public View getActionView() {
		return this.actionView;
	}

	@Override
	public MenuItem setIcon(Drawable drawable) {
		this.icon = drawable;
		// The icon goes above the text at its intrinsic size.
		if (this.actionView != null && this.actionView instanceof TextView) {
			((TextView) this.actionView).setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		}
		return this;
	}

	@Override
	public MenuItem setIcon(int drawableId) {
		return setIcon(resources.getDrawable(drawableId));
	}

	@Override
	public Drawable getIcon() {
		return this.icon;
	}

	@Override
	public MenuItem setItemId(int id) {
		this.itemId = id;
		return this;
	}

	@Override
	public int getItemId() {
		return this.itemId;
	}

	@Override
	public MenuItem setOrder(int order) {
		this.order = order;
		return this;
	}

	@Override
	public int getOrder() {
		return this.order;
	}
}
