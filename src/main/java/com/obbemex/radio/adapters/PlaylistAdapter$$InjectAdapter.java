/*
 * Fills the bus field of a PlaylistAdapter through Dagger member injection. attach asks the linker
 * for the BusProvider binding, and getDependencies lists it for members injection. injectMembers
 * then copies its instance into the adapter, so attach must come first.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Injects...
 */
public final class PlaylistAdapter$$InjectAdapter extends Binding<PlaylistAdapter> implements MembersInjector<PlaylistAdapter> {
  private Binding<BusProvider> busProvider;

  public PlaylistAdapter$$InjectAdapter() {
    // The null provide key means this binding only injects fields and never constructs
    // PlaylistAdapter.
    super(null, "members/com.obbemex.radio.adapters.PlaylistAdapter", false, PlaylistAdapter.class);
  }

  @Override 
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", PlaylistAdapter.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override 
  public void injectMembers(PlaylistAdapter object) {
    object.busProvider = busProvider.get();
  }

}
