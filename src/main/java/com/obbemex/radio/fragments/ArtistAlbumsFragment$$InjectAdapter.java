/*
 * Lets Dagger create ArtistAlbumsFragment and inject its BusProvider field. attach must resolve
 * that binding through the Linker before get or injectMembers can use it.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ArtistAlbumsFragment$$InjectAdapter extends Binding<ArtistAlbumsFragment> implements Provider<ArtistAlbumsFragment>, MembersInjector<ArtistAlbumsFragment> {
  private Binding<BusProvider> busProvider;

  public ArtistAlbumsFragment$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get call returns a new fragment.
    super("com.obbemex.radio.fragments.ArtistAlbumsFragment", "members/com.obbemex.radio.fragments.ArtistAlbumsFragment", false, ArtistAlbumsFragment.class);
  }

  @Override public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", ArtistAlbumsFragment.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override public ArtistAlbumsFragment get() {
    ArtistAlbumsFragment result = new ArtistAlbumsFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ArtistAlbumsFragment object) {
    // Only this class's own field is set; no superclass binding is chained, as the fragment
    // extends the support Fragment directly.
    object.busProvider = busProvider.get();
  }

}
