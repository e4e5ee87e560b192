/*
 * Injects the busProvider field of a FavStationAdapter. attach requests the BusProvider binding
 * from the Linker, getDependencies reports it as a members dependency, and injectMembers assigns
 * its value to the adapter, so attach must come before injectMembers.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of a FavStationAdapter.
 */
public final class FavStationAdapter$$InjectAdapter extends Binding<FavStationAdapter> implements MembersInjector<FavStationAdapter> {
  private Binding<BusProvider> busProvider;


  /**
   * The null provide key and the members key mark this binding as one that only fills fields of
   * FavStationAdapter.
   */
  public FavStationAdapter$$InjectAdapter() {
    super(null, "members/com.obbemex.radio.adapters.FavStationAdapter", false, com.obbemex.radio.adapters.FavStationAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", com.obbemex.radio.adapters.FavStationAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	// Nothing is added to getBindings, since construction of the adapter needs no injected value.
	injectMembersBindings.add(busProvider);

  }

  @Override
  public void injectMembers(com.obbemex.radio.adapters.FavStationAdapter object) {
    object.busProvider = busProvider.get();
  }
}
