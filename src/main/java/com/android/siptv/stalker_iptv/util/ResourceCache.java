/*
 * Caches findViewById results per view id so repeat lookups skip the view-tree search. Keys are
 * ids only, so the first root view searched decides the result for later calls; a null result is
 * looked up again next time.
 */
package com.android.siptv.stalker_iptv.util;

import android.util.SparseArray;
import android.view.View;

public class ResourceCache {
    private final SparseArray<View> mCachedViews = new SparseArray<>();

    public <ViewType extends View> ViewType getViewById(View view, int viewId) {
        View cachedView = mCachedViews.get(viewId, null);
        if (cachedView == null) {
            cachedView = view.findViewById(viewId);
            mCachedViews.put(viewId, cachedView);
        }

        return (ViewType) cachedView;
    }
}
