/*
 * Injects a SearchResultsAdapter's busProvider field, then the members of its BaseAdsListAdapter
 * superclass, through the Dagger 1 binding API. attach must run first to resolve both bindings
 * from the linker. getDependencies reports both as members-injection dependencies. injectMembers
 * then assigns the BusProvider instance and hands the object to the superclass binding.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SearchResultsAdapter$$InjectAdapter extends Binding<SearchResultsAdapter> implements MembersInjector<SearchResultsAdapter> {
  private Binding<BusProvider> busProvider;
  private Binding<BaseAdsListAdapter> supertype;

  public SearchResultsAdapter$$InjectAdapter() {
    // A members-only binding with no provide key and no singleton flag, so it fills fields of an
    // existing adapter rather than constructing one.
    super(null, "members/com.obbemex.radio.adapters.SearchResultsAdapter", false, SearchResultsAdapter.class);
  }

  @Override 
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", SearchResultsAdapter.class, getClass().getClassLoader());
    // The false flag allows the superclass binding to have no injectable members of its own.
    supertype = (Binding<BaseAdsListAdapter>) linker.requestBinding("members/com.obbemex.radio.adapters.BaseAdsListAdapter", SearchResultsAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }

  @Override 
  public void injectMembers(SearchResultsAdapter object) {
    object.busProvider = busProvider.get();
    // Superclass members are injected after this class's own field.
    supertype.injectMembers(object);
  }

}
