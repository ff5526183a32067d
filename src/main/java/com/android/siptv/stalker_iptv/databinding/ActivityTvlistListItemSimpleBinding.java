/*
 * Abstract binding for the simple channel row, holding just the name and number text views. Its
 * inflate overloads and its bind method hand the layout id and DataBindingUtil's default component
 * to ViewDataBinding. The concrete instance that comes back is
 * ActivityTvlistListItemSimpleBindingImpl, whose constructor maps the number to slot 1 and the
 * name to slot 2, then swaps them into this class's name, number parameter order.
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

import com.android.siptv.stalker_iptv.R;

/**
 * Holds references to the views of activity_tvlist_list_item_simple that carry an id (one channel row of the plain list).
 */
public abstract class ActivityTvlistListItemSimpleBinding extends ViewDataBinding {
  @NonNull
  public final TextView name;

  @NonNull
  public final TextView number;

  /**
   * Parameters follow field-name order, not slot order.
   */
  protected ActivityTvlistListItemSimpleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView name, TextView number) {
    // _localFieldCount is the number of observed fields; the concrete binding passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.name = name;
    this.number = number;
  }

  @NonNull
  public static ActivityTvlistListItemSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // For list rows, pass the parent with attachToRoot false so the row gets the parent's layout
    // params but is left for the list to add.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTvlistListItemSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the concrete subclass; the static type is this abstract class.
    return ViewDataBinding.<ActivityTvlistListItemSimpleBinding>inflateInternal(inflater, R.layout.activity_tvlist_list_item_simple, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTvlistListItemSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the four-argument form with a null parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTvlistListItemSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, layout params from the row's root tag are not resolved against a
    // container.
    return ViewDataBinding.<ActivityTvlistListItemSimpleBinding>inflateInternal(inflater, R.layout.activity_tvlist_list_item_simple, null, false, component);
  }

  public static ActivityTvlistListItemSimpleBinding bind(@NonNull View view) {
    // Forwards with the default component, so the result matches one built by inflate.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTvlistListItemSimpleBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_tvlist_list_item_simple layout, or the cast fails.
    return (ActivityTvlistListItemSimpleBinding)bind(component, view, R.layout.activity_tvlist_list_item_simple);
  }
}
