/*
 * Describes a menu entry with a title, icon, optional action view, numeric id and sort order; each
 * setter returns the item so calls can be chained.
 */
package com.solvodor.watchmanager.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface MenuItem {

	public MenuItem setTitle(CharSequence title);
	
	public MenuItem setTitle(int resId);
	
	public CharSequence getTitle();

	public MenuItem setActionView(View view);

	public View getActionView();

	public MenuItem setIcon(Drawable drawable);

	public MenuItem setIcon(int drawableId);

	public Drawable getIcon();

	public MenuItem setItemId(int id);

	public int getItemId();

	public MenuItem setOrder(int order);

	public int getOrder();
}
