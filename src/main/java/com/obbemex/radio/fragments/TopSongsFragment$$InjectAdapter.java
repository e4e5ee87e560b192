/*
 * Dagger binding that builds TopSongsFragment instances and fills their busProvider field. attach
 * must run first, because it asks the linker for the BusProvider binding that get and
 * injectMembers read. getDependencies reports that binding only as a members dependency, since the
 * fragment comes from its no-argument constructor. get() creates and injects a new fragment on
 * every call.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TopSongsFragment$$InjectAdapter extends Binding<TopSongsFragment> implements Provider<TopSongsFragment>, MembersInjector<TopSongsFragment> {
  private Binding<BusProvider> busProvider;

  public TopSongsFragment$$InjectAdapter() {
    super("com.obbemex.radio.fragments.TopSongsFragment", "members/com.obbemex.radio.fragments.TopSongsFragment", false, TopSongsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", TopSongsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override
  public TopSongsFragment get() {
    TopSongsFragment result = new TopSongsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TopSongsFragment object) {
    object.busProvider = busProvider.get();
  }

}
