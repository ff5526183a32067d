/*
 * Abstract binding for the genre editor layout: it holds the list, the move help view and the
 * option view as final fields, and its static methods build the concrete binding through
 * ViewDataBinding. The three-argument and one-argument inflate forms fill in DataBindingUtil's
 * default component and forward to the deprecated forms, which pass the layout id to
 * inflateInternal. bind does the same for a view that has already been inflated.
 */
package com.android.siptv.stalker_iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;

/**
 * Holds references to the views of activity_tv_genre_edit that carry an id (the group editor screen).
 */
public abstract class ActivityTvGenreEditBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView genreList;

  @NonNull
  public final View helpMove;

  @NonNull
  public final View option;

  /**
   * Parameters follow field-name order, not slot order.
   */
  protected ActivityTvGenreEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView genreList, View helpMove, View option) {
    // _localFieldCount is the number of observable fields the subclass watches;
    // ActivityTvGenreEditBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.genreList = genreList;
    this.helpMove = helpMove;
    this.option = option;
  }

  /**
   * As with LayoutInflater, root only supplies layout params unless attachToRoot is true, in which
   * case the inflated tree is added to it.
   */
  @NonNull
  public static ActivityTvGenreEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTvGenreEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTvGenreEditBinding>inflateInternal(inflater, R.layout.activity_tv_genre_edit, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTvGenreEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTvGenreEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the inflated root gets no layout params from a
    // container and is not attached anywhere.
    return ViewDataBinding.<ActivityTvGenreEditBinding>inflateInternal(inflater, R.layout.activity_tv_genre_edit, null, false, component);
  }

  public static ActivityTvGenreEditBinding bind(@NonNull View view) {
    // Uses the default component, so the result matches what the three-argument inflate would
    // build.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTvGenreEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_tv_genre_edit layout, or the cast fails.
    return (ActivityTvGenreEditBinding)bind(component, view, R.layout.activity_tv_genre_edit);
  }
}
