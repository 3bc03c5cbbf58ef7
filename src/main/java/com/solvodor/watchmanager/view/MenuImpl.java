/*
 * Keeps menu items in a list sorted by ascending order value, with each order used once. The add
 * overloads turn resource ids into text and drawables, wrap any icon in a layered button
 * background, and insert the item at the position findInsertIndex finds. The short overloads pick
 * a fresh id and an order one past the last item's, so their items land at the end.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.solvodor.watchmanager.R;

import java.util.ArrayList;
import java.util.List;

public class MenuImpl implements Menu {

	private Context context;

	private Resources resources;

	/**
	 * Sorted by getOrder ascending; getItems hands out this same list.
	 */
	private List<MenuItem> items = new ArrayList<MenuItem>();

	private MenuImpl(Context context) {
		this.context = context;
		this.resources = context.getResources();
	}

	public static MenuImpl create(Context context) {
		return new MenuImpl(context);
	}

	@Override
	public MenuItem add(CharSequence title, Drawable drawableIcon) {
		return add(nextItemId(), nextOrder(), title, drawableIcon);
	}

	@Override
	public MenuItem add(int titleId, int drawableIconId) {
		return add(nextItemId(), nextOrder(), titleId, drawableIconId);
	}

	@Override
	public MenuItem add(int itemId, int order, CharSequence title,
			Drawable drawableicon) {
		MenuItem menuItem = MenuItemImpl.create(context).setItemId(itemId)
				.setOrder(order).setTitle(title);
		if (drawableicon != null) {
			// Layer 0 is the button background and layer 1 is the caller's icon, inset 10 px on
			// every side so the background shows as a frame around it.
			Drawable d1 = resources.getDrawable(R.drawable.btn_menu_white);
			Drawable[] drawables = new Drawable[] { d1, drawableicon };
			LayerDrawable menuDrawable = new LayerDrawable(drawables);
			menuDrawable.setLayerInset(1, 10, 10, 10, 10); // left, top, right, bottom
			menuItem.setIcon(menuDrawable);
		}
		// Finding the index before inserting means a duplicate order throws while the list is
		// still unchanged.
		int index = findInsertIndex(order);
		items.add(index, menuItem);
		return menuItem;
	}

	@Override
	public MenuItem add(int itemId, int order, int titleId, int drawableIconId) {
		String title = null;
		if (titleId != 0) {
			title = resources.getString(titleId);
		}
		// A zero titleId leaves title null, so nothing is added and the call returns null.
		if (title == null) {
			return null;
		}
		return add(itemId, order, title,
				drawableIconId != 0 ? resources.getDrawable(drawableIconId)
						: null);
	}

	@Override
	public List<MenuItem> getItems() {
		return items;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public MenuItem findItem(int id) {
		int itemCount = size();
		for (int i = 0; i < itemCount; i++) {
			MenuItem item = getItem(i);
			if (id == item.getItemId()) {
				return item;
			}
		}
		return null;
	}

	@Override
	public MenuItem getItem(int index) {
		return (index >= 0 && index < size()) ? items.get(index) : null;
	}

	/**
	 * Walks back from the end, stepping past larger orders. For orders 1,3,5 and a new 4, the 5 is
	 * larger so the index drops to 2, and the 3 is smaller so the walk stops, giving 1,3,4,5.
	 */
	private int findInsertIndex(int order) {
		int index = size();
		for (int i = index - 1; i >= 0; i--) {
			int currOrder = getItem(i).getOrder();
			if (order < currOrder) {
				index--;
				continue;
			} else if (order == currOrder) {
				throw new IllegalArgumentException(
						"the order:" + order + "has used!");
			} else {
				break;
			}
		}
		return index;
	}

	/**
	 * Starts one past the last item's id, or at 1 when the menu is empty, and steps up until no
	 * item holds it. A last id of 2 with another item holding 3 yields 4.
	 */
	private int nextItemId() {
		MenuItem lastItem = getItem(size() - 1);
		int itemId = lastItem != null ? lastItem.getItemId() : 0;
		itemId +=1;
		boolean isContained = true;
		while(isContained){
			isContained = false;
			for(int i=0,count=size();i<count;i++){
				if(itemId == getItem(i).getItemId()){
					isContained = true;
					itemId+=1;
					break;
				}
			}
		}
		return itemId;
	}
	
	private int nextOrder() {
		MenuItem lastItem = getItem(size() - 1);
		return lastItem != null ? lastItem.getOrder() + 1 : 1;
	}
}
