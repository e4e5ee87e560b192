/*
 * Dagger binding that builds TopArtistsFragment instances and fills their busProvider field.
 * attach must run first, because it asks the linker for the BusProvider binding that both get and
 * injectMembers read. getDependencies lists that binding only as a members dependency, since the
 * fragment is built with its no-argument constructor. get() makes a new fragment and injects it on
 * every call.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TopArtistsFragment$$InjectAdapter extends Binding<TopArtistsFragment> implements Provider<TopArtistsFragment>, MembersInjector<TopArtistsFragment> {
  private Binding<BusProvider> busProvider;

  public TopArtistsFragment$$InjectAdapter() {
    // The first key is for providing a fragment, the second for injecting members into one that
    // already exists.
    super("com.obbemex.radio.fragments.TopArtistsFragment", "members/com.obbemex.radio.fragments.TopArtistsFragment", false, TopArtistsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", TopArtistsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override
  public TopArtistsFragment get() {
    TopArtistsFragment result = new TopArtistsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TopArtistsFragment object) {
    object.busProvider = busProvider.get();
  }

}
