/*
 * Gives typed access to six views of the activity_vodlist_list_item layout: a card, a circular
 * progress view from the circleprogress library, an image and three frame layouts. Instances come
 * from the static inflate and bind methods, which forward to ViewDataBinding with this layout's
 * resource id and use DataBindingUtil's default component when none is passed.
 */
package com.android.siptv.stalker_iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.android.siptv.stalker_iptv.R;

public abstract class ActivityVodlistListItemBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardviewMember;

  @NonNull
  public final CircleProgressView imdbRating;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final FrameLayout vodContainer;

  @NonNull
  public final FrameLayout watchLength;

  /**
   * The six view parameters follow the order of the fields. This is not the slot order used by the
   * implementation's id table, so the subclass must cast each slot into the right position.
   */
  protected ActivityVodlistListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView cardviewMember, CircleProgressView imdbRating,
      ImageView poster, FrameLayout progressBar, FrameLayout vodContainer,
      FrameLayout watchLength) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardviewMember = cardviewMember;
    this.imdbRating = imdbRating;
    this.poster = poster;
    this.progressBar = progressBar;
    this.vodContainer = vodContainer;
    this.watchLength = watchLength;
  }

  @NonNull
  public static ActivityVodlistListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVodlistListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVodlistListItemBinding>inflateInternal(inflater, R.layout.activity_vodlist_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVodlistListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVodlistListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root is null and attachToRoot is false, so the returned root view stays
    // detached until the caller adds it.
    return ViewDataBinding.<ActivityVodlistListItemBinding>inflateInternal(inflater, R.layout.activity_vodlist_list_item, null, false, component);
  }

  public static ActivityVodlistListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVodlistListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the binding that ViewDataBinding builds around the given view for this layout id.
    return (ActivityVodlistListItemBinding)bind(component, view, R.layout.activity_vodlist_list_item);
  }
}
