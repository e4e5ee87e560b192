/*
 * Dagger 1 binding that creates a NowPlayingFragment and fills its injected fields. The linker
 * calls attach first; it requests the BusProvider binding and the parent class's members binding,
 * and getDependencies reports both as members-injection dependencies. get builds the fragment with
 * its no-argument constructor and runs injectMembers. That sets busProvider and then hands the
 * same object to the parent binding, so the fields declared in BaseRegAnalyticsFragment are
 * injected as well.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Handles @Inject annotations on fields.
 */
public final class NowPlayingFragment$$InjectAdapter extends Binding<NowPlayingFragment>
    implements Provider<NowPlayingFragment>, MembersInjector<NowPlayingFragment> {
  private Binding<BusProvider> busProvider;
  private Binding<BaseRegAnalyticsFragment> supertype;

  public NowPlayingFragment$$InjectAdapter() {
    super(
        "com.obbemex.radio.fragments.NowPlayingFragment",
        "members/com.obbemex.radio.fragments.NowPlayingFragment",
        false /*singleton*/,
        NowPlayingFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", NowPlayingFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseRegAnalyticsFragment>) linker.requestBinding("members/com.obbemex.radio.fragments.BaseRegAnalyticsFragment", NowPlayingFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NowPlayingFragment get() {
    NowPlayingFragment result = new NowPlayingFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NowPlayingFragment object) {
    object.busProvider = busProvider.get();
    // The parent binding covers fields inherited from BaseRegAnalyticsFragment; this class's own
    // field is set first, then the chain continues upward.
    supertype.injectMembers(object);
  }

}
