/*
 * Builds DetailsDescriptionPresenter instances for Dagger. Each get() reads a fresh Context and
 * Integer type from the two stored providers and hands them to newInstance, which calls the
 * presenter constructor directly.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetailsDescriptionPresenter_Factory implements Factory<DetailsDescriptionPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<Integer> typeProvider;

  public DetailsDescriptionPresenter_Factory(Provider<Context> contextProvider,
      Provider<Integer> typeProvider) {
    this.contextProvider = contextProvider;
    this.typeProvider = typeProvider;
  }

  @Override
  public DetailsDescriptionPresenter get() {
    // The Integer from typeProvider is unboxed to int here, so a null from that provider throws
    // NullPointerException.
    return newInstance(contextProvider.get(), typeProvider.get());
  }

  public static DetailsDescriptionPresenter_Factory create(Provider<Context> contextProvider,
      Provider<Integer> typeProvider) {
    return new DetailsDescriptionPresenter_Factory(contextProvider, typeProvider);
  }

  public static DetailsDescriptionPresenter newInstance(Context context, int type) {
    return new DetailsDescriptionPresenter(context, type);
  }
}
