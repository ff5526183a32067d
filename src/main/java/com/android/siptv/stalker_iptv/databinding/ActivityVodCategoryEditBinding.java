/*
 * Exposes the views of the VOD category editor layout as public fields: the category list, two
 * plain views for options and move help, and a service label. The inflate overloads build the
 * layout through ViewDataBinding.inflateInternal, and bind wraps a view that is already inflated.
 * A concrete subclass passes the views it finds in the layout to the protected constructor.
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

/**
 * Holds references to the views of activity_vod_category_edit that carry an id (the VOD category editor screen).
 */
public abstract class ActivityVodCategoryEditBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final View helpMove;

  @NonNull
  public final View option;

  /**
   * The only text field here; the other three are typed as RecyclerView or plain View.
   */
  @NonNull
  public final TextView service;

  /**
   * Parameters follow field-name order, not slot order.
   */
  protected ActivityVodCategoryEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView categoryList, View helpMove, View option, TextView service) {
    // The shown subclass passes 0 local fields, since the layout declares no observable variables.
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryList = categoryList;
    this.helpMove = helpMove;
    this.option = option;
    this.service = service;
  }

  @NonNull
  public static ActivityVodCategoryEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVodCategoryEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // R.layout.activity_vod_category_edit is the fixed layout for every overload, so no other
    // layout can come back from here.
    return ViewDataBinding.<ActivityVodCategoryEditBinding>inflateInternal(inflater, R.layout.activity_vod_category_edit, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVodCategoryEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVodCategoryEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root is detached and the caller must add it, for example
    // with setContentView.
    return ViewDataBinding.<ActivityVodCategoryEditBinding>inflateInternal(inflater, R.layout.activity_vod_category_edit, null, false, component);
  }

  public static ActivityVodCategoryEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing a component other than the default changes which binding component the bound views
   * use.
   */
  @Deprecated
  public static ActivityVodCategoryEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_vod_category_edit layout, or the cast fails.
    return (ActivityVodCategoryEditBinding)bind(component, view, R.layout.activity_vod_category_edit);
  }
}
