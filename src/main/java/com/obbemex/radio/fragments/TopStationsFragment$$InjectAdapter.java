/*
 * Lets Dagger build a TopStationsFragment and fill its busProvider field. attach asks the linker
 * for the BusProvider binding, getDependencies lists it as a members-injection dependency, and get
 * and injectMembers read from it. attach has to run first, or busProvider is still null when it is
 * read.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TopStationsFragment$$InjectAdapter extends Binding<TopStationsFragment> implements Provider<TopStationsFragment>, MembersInjector<TopStationsFragment> {
  private Binding<BusProvider> busProvider;
  public TopStationsFragment$$InjectAdapter() {
    // The false third argument makes this binding non-singleton, so every get call returns a fresh
    // fragment.
    super("com.obbemex.radio.fragments.TopStationsFragment", "members/com.obbemex.radio.fragments.TopStationsFragment", false, TopStationsFragment.class);
  }
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>)linker.requestBinding("com.obbemex.radio.services.events.BusProvider", TopStationsFragment.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }
  @Override
  public TopStationsFragment get() {
    TopStationsFragment result = new TopStationsFragment();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(TopStationsFragment object) {
    object.busProvider = busProvider.get();
  }
}
