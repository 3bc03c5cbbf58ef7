package com.solvodor.watchmanager.ptr;

import android.view.View;

/**
 * What a pull-to-refresh frame asks: whether a refresh may start now, and to start it.
 */
public interface PtrHandler {

    /**
     * Asked on release past the header and by autoRefresh; false makes the header spring back.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * Called once status is LOADING; the refresh lasts until refreshComplete.
     */
    void onRefreshBegin(PtrFrameLayout frame);
}
