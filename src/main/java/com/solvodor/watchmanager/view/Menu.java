/*
 * Declares a menu of MenuItem entries that can be added from text and a Drawable or from resource
 * ids, with or without group and item ids. Items can be read by position, found by id or fetched
 * as a list.
 */
package com.solvodor.watchmanager.view;

import android.graphics.drawable.Drawable;

import java.util.List;

public interface Menu {
    public static final int NONE = 0;

    public static final int FIRST = 1;

    public MenuItem add(int groupId, int itemId, CharSequence title,
                        Drawable icon);

    public MenuItem add(CharSequence title, Drawable icon);

    public MenuItem add(int groupId, int itemId, int order, int titleRes);

    public MenuItem add(int titleRes, int iconRes);

    public int size();

    public MenuItem getItem(int index);

    public MenuItem findItem(int id);

    public List<MenuItem> getItems();
}
