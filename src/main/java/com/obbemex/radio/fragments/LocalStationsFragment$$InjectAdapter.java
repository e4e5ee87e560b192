/*
 * Dagger binding that builds LocalStationsFragment and fills its busProvider field. attach must
 * run first, since it resolves the BusProvider binding that get and injectMembers read.
 * getDependencies reports that binding as a members-injection dependency.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for com.obbemex.radio.fragments.LocalStationsFragment
 */
public final class LocalStationsFragment$$InjectAdapter extends Binding<LocalStationsFragment> implements Provider<LocalStationsFragment>, MembersInjector<LocalStationsFragment> {
  private Binding<BusProvider> busProvider;

  public LocalStationsFragment$$InjectAdapter() {
    super("com.obbemex.radio.fragments.LocalStationsFragment", "members/com.obbemex.radio.fragments.LocalStationsFragment", false, LocalStationsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", LocalStationsFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override
  public LocalStationsFragment get() {
    LocalStationsFragment result = new LocalStationsFragment();
    // A fragment made through this binding is injected before it is returned.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LocalStationsFragment object) {
    // Needs attach to have run already, or busProvider is still null here.
    object.busProvider = busProvider.get();
  }

}
