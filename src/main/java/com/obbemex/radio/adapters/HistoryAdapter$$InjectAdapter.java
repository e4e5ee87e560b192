/*
 * Dagger members-injector binding for HistoryAdapter. attach resolves a BusProvider binding and
 * the members binding of BaseAdsListAdapter. getDependencies reports both bindings. injectMembers
 * sets busProvider and then runs the superclass injector. attach must run before injectMembers, or
 * both bindings are still null.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HistoryAdapter$$InjectAdapter extends Binding<HistoryAdapter>
    implements MembersInjector<HistoryAdapter> {
  private Binding<BusProvider> busProvider;
  private Binding<BaseAdsListAdapter> supertype;

  public HistoryAdapter$$InjectAdapter() {
    // A null provide key with only a "members/" key makes this a members-only binding; false means
    // it is not a singleton.
    super(null, "members/com.obbemex.radio.adapters.HistoryAdapter", false, HistoryAdapter.class);
    
  }
  
  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", HistoryAdapter.class, getClass().getClassLoader());
    supertype = (Binding<BaseAdsListAdapter>) linker.requestBinding("members/com.obbemex.radio.adapters.BaseAdsListAdapter", HistoryAdapter.class, getClass().getClassLoader(), false, true);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }  
  @Override
  public void injectMembers(HistoryAdapter object) {
    object.busProvider = busProvider.get();
    supertype.injectMembers(object);
  }
  
}
