/*
 * Maps this app's data-binding layouts to their generated binding classes. A layout resource id is
 * first turned into a local number from 1 to 6 through INTERNAL_LAYOUT_ID_LOOKUP. The switch in
 * getDataBinder then checks the root view's tag against the expected "layout/<name>_0" string
 * before it builds the binding. getLayoutId goes the other way, from tag to resource id, through
 * InnerLayoutIdLookup. Both tables are static and filled once, and layouts outside these six are
 * left to the mappers returned by collectDependencies.
 */
package com.android.siptv.stalker_iptv;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.siptv.stalker_iptv.databinding.ActivityTvGenreEditBindingImpl;
import com.android.siptv.stalker_iptv.databinding.ActivityTvlistListItemBindingImpl;
import com.android.siptv.stalker_iptv.databinding.ActivityTvlistListItemSimpleBindingImpl;
import com.android.siptv.stalker_iptv.databinding.ActivityVodCategoryEditBindingImpl;
import com.android.siptv.stalker_iptv.databinding.ActivityVodFilterSortBindingImpl;
import com.android.siptv.stalker_iptv.databinding.ActivityVodlistListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers used as switch cases in getDataBinder; they must match the values stored in
     * the static block.
     */
    private static final int LAYOUT_ACTIVITYTVGENREEDIT = 1;
    private static final int LAYOUT_ACTIVITYTVLISTLISTITEM = 2;
    private static final int LAYOUT_ACTIVITYTVLISTLISTITEMSIMPLE = 3;
    private static final int LAYOUT_ACTIVITYVODCATEGORYEDIT = 4;
    private static final int LAYOUT_ACTIVITYVODFILTERSORT = 5;
    private static final int LAYOUT_ACTIVITYVODLISTLISTITEM = 6;
    /**
     * Keyed by layout resource id; a missing key reads as 0, which getDataBinder treats as a
     * layout not listed here.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.activity_vod_filter_sort yields 5, which selects the case
        // expecting tag "layout/activity_vod_filter_sort_0".
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // An unknown layout yields null instead of an exception.
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // A tagged root is required because the tag is the only thing compared to confirm which
        // layout the view came from.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case 1:
                // The constant comes first so equals runs on a known string; a tag of another type
                // or name falls through to the exception.
                if ("layout/activity_tv_genre_edit_0".equals(tag)) {
                    return new ActivityTvGenreEditBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_tv_genre_edit is invalid. Received: " + tag);
            case 2:
                if ("layout/activity_tvlist_list_item_0".equals(tag)) {
                    return new ActivityTvlistListItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_tvlist_list_item is invalid. Received: " + tag);
            case 3:
                if ("layout/activity_tvlist_list_item_simple_0".equals(tag)) {
                    return new ActivityTvlistListItemSimpleBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_tvlist_list_item_simple is invalid. Received: " + tag);
            case 4:
                if ("layout/activity_vod_category_edit_0".equals(tag)) {
                    return new ActivityVodCategoryEditBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_vod_category_edit is invalid. Received: " + tag);
            case 5:
                if ("layout/activity_vod_filter_sort_0".equals(tag)) {
                    return new ActivityVodFilterSortBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_vod_filter_sort is invalid. Received: " + tag);
            case 6:
                if ("layout/activity_vodlist_list_item_0".equals(tag)) {
                    return new ActivityVodlistListItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_vodlist_list_item is invalid. Received: " + tag);
            default:
                break;
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The checks short-circuit in order, so views[0] is read only when the array is non-empty
        // and the layout is known; then a tagged first view gives null and an untagged one throws.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer layoutId;
        // Null tags and tags not in the table both map to 0; the assignment inside the condition
        // keeps the looked-up Integer for unboxing below.
        if (tag == null || (layoutId = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return layoutId.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // SparseArray.get gives null for any id other than 0, the only entry.
        return InnerBrLookup.sKeys.get(localId);
    }

    private static class InnerBrLookup {
        /**
         * Holds the single binding-resource id known here, 0 for "_all", matching BR._all.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    static {
        // Each layout resource id is paired with its local case number; adding a layout needs an
        // entry here, a constant, a switch case and a tag entry below.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tv_genre_edit, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tvlist_list_item, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tvlist_list_item_simple, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_category_edit, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_filter_sort, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vodlist_list_item, 6);
    }

    private static class InnerLayoutIdLookup {
        /**
         * The reverse of the switch's tag checks: each expected root tag maps back to its layout
         * resource id.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<>(6);

        static {
            sKeys.put("layout/activity_tv_genre_edit_0", R.layout.activity_tv_genre_edit);
            sKeys.put("layout/activity_tvlist_list_item_0", R.layout.activity_tvlist_list_item);
            sKeys.put("layout/activity_tvlist_list_item_simple_0", R.layout.activity_tvlist_list_item_simple);
            sKeys.put("layout/activity_vod_category_edit_0", R.layout.activity_vod_category_edit);
            sKeys.put("layout/activity_vod_filter_sort_0", R.layout.activity_vod_filter_sort);
            sKeys.put("layout/activity_vodlist_list_item_0", R.layout.activity_vodlist_list_item);
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // Lists the base adapters library's mapper as the one dependency, so its layouts can be
        // resolved by that mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
