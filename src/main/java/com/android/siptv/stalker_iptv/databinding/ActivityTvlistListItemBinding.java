/*
 * Exposes the views of a channel-row layout as public final fields for callers that fill in a row.
 * The static inflate methods inflate the layout through ViewDataBinding.inflateInternal, while
 * bind wraps a view that is already inflated. The overloads without a component pass
 * DataBindingUtil's default component. A concrete subclass reads the views out of the inflated
 * layout and hands them to the protected constructor.
 */
package com.android.siptv.stalker_iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.siptv.stalker_iptv.R;

/**
 * Holds references to the views of activity_tvlist_list_item that carry an id (one channel row).
 */
public abstract class ActivityTvlistListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView archive;

  @NonNull
  public final ImageView chlogo;

  @NonNull
  public final TextView epg;

  @NonNull
  public final ImageView favorite;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final ImageView moveMark;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView number;

  /**
   * Parameters follow field-name order, not slot order.
   */
  protected ActivityTvlistListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView archive, ImageView chlogo, TextView epg, ImageView favorite, ImageView lock,
      ImageView moveMark, TextView name, TextView number) {
    // The local field count goes to ViewDataBinding; the shown subclass passes 0 because the row
    // observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.archive = archive;
    this.chlogo = chlogo;
    this.epg = epg;
    this.favorite = favorite;
    this.lock = lock;
    this.moveMark = moveMark;
    this.name = name;
    this.number = number;
  }

  @NonNull
  public static ActivityTvlistListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTvlistListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params for the row's top view and the
    // row is not added to it.
    return ViewDataBinding.<ActivityTvlistListItemBinding>inflateInternal(inflater, R.layout.activity_tvlist_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTvlistListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is left out, so this delegates to the overload that inflates with a null root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTvlistListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root, the layout params declared on the row's top view are not applied until a
    // parent adds the row.
    return ViewDataBinding.<ActivityTvlistListItemBinding>inflateInternal(inflater, R.layout.activity_tvlist_list_item, null, false, component);
  }

  /**
   * For a view inflated elsewhere, such as a recycled row, this reuses that view instead of
   * inflating a new one.
   */
  public static ActivityTvlistListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTvlistListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_tvlist_list_item layout, or the cast fails.
    return (ActivityTvlistListItemBinding)bind(component, view, R.layout.activity_tvlist_list_item);
  }
}
