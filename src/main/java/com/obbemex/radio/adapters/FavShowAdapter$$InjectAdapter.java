/*
 * Injects the busProvider field of a FavShowAdapter. attach first asks the Linker for the
 * BusProvider binding, and injectMembers later copies that binding's value into the adapter, so
 * attach must run before injectMembers.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of a FavShowAdapter.
 */
public final class FavShowAdapter$$InjectAdapter extends Binding<FavShowAdapter> implements MembersInjector<FavShowAdapter> {
  private Binding<BusProvider> busProvider;


  /**
   * The null provide key, the members key and false register this as a members-only binding for
   * FavShowAdapter.
   */
  public FavShowAdapter$$InjectAdapter() {
    super(null, "members/com.obbemex.radio.adapters.FavShowAdapter", false, com.obbemex.radio.adapters.FavShowAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", com.obbemex.radio.adapters.FavShowAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	// Only the members set is filled, because the adapter receives busProvider as a field and no
	// constructor argument is needed.
	injectMembersBindings.add(busProvider);

  }

  @Override
  public void injectMembers(com.obbemex.radio.adapters.FavShowAdapter object) {
    object.busProvider = busProvider.get();
  }
}
