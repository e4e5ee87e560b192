/*
 * Fills the bus field of a HorizontalAdsAdapter through Dagger member injection. attach asks the
 * linker for the BusProvider binding, and getDependencies reports it as a members-injection
 * dependency. injectMembers then copies that binding's instance into the adapter, so attach must
 * run before injectMembers.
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
public final class HorizontalAdsAdapter$$InjectAdapter extends Binding<HorizontalAdsAdapter> implements MembersInjector<HorizontalAdsAdapter> {
  private Binding<BusProvider> busProvider;

  public HorizontalAdsAdapter$$InjectAdapter() {
    // The null provide key and the members/ key mean this binding only injects fields and never
    // constructs the adapter; false marks it as not a singleton.
    super(null, "members/com.obbemex.radio.adapters.HorizontalAdsAdapter", false, HorizontalAdsAdapter.class);
  }

  @Override 
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", HorizontalAdsAdapter.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override 
  public void injectMembers(HorizontalAdsAdapter object) {
    object.busProvider = busProvider.get();
  }

}
