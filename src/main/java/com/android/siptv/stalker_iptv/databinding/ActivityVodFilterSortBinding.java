/*
 * Gives typed access to the three views of the activity_vod_filter_sort layout, a list and two
 * text views, and creates instances through ViewDataBinding either by inflating the layout or by
 * binding a view that is already inflated. Each overload without a component argument forwards to
 * its deprecated counterpart with DataBindingUtil's default component, so creation always ends in
 * inflateInternal or bind with this layout's resource id.
 */
package com.android.siptv.stalker_iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;

public abstract class ActivityVodFilterSortBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView filterItemList;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Subclasses pass in views already found in the layout; the fields are final, so these
   * references stay fixed for the binding's lifetime.
   */
  protected ActivityVodFilterSortBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView filterItemList, TextView subtitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterItemList = filterItemList;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public static ActivityVodFilterSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVodFilterSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVodFilterSortBinding>inflateInternal(inflater, R.layout.activity_vod_filter_sort, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVodFilterSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVodFilterSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root is null and attachToRoot is false, so the caller must add the
    // returned root view to a hierarchy itself.
    return ViewDataBinding.<ActivityVodFilterSortBinding>inflateInternal(inflater, R.layout.activity_vod_filter_sort, null, false, component);
  }

  public static ActivityVodFilterSortBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVodFilterSortBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on ViewDataBinding building the binding registered for this layout id.
    return (ActivityVodFilterSortBinding)bind(component, view, R.layout.activity_vod_filter_sort);
  }
}
