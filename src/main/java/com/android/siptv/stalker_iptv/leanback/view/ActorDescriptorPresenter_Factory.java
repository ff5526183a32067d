/*
 * Builds ActorDescriptorPresenter instances for Dagger. get() takes a fresh Context from the
 * provider on each call and returns a new presenter, so no instance is shared. create wraps a
 * provider, and newInstance builds a presenter straight from a Context.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActorDescriptorPresenter_Factory implements Factory<ActorDescriptorPresenter> {
  private final Provider<Context> contextProvider;

  public ActorDescriptorPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ActorDescriptorPresenter get() {
    return newInstance(contextProvider.get());
  }

  public static ActorDescriptorPresenter_Factory create(Provider<Context> contextProvider) {
    return new ActorDescriptorPresenter_Factory(contextProvider);
  }

  public static ActorDescriptorPresenter newInstance(Context context) {
    return new ActorDescriptorPresenter(context);
  }
}
