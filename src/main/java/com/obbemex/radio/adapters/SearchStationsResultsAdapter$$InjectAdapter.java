/*
 * Fills a SearchStationsResultsAdapter's busProvider field, then the members of its
 * BaseAdsListAdapter superclass, through Dagger 1 bindings. attach resolves the BusProvider
 * binding and the superclass members binding. getDependencies declares both as members-injection
 * dependencies. injectMembers assigns the BusProvider first and then passes the object to the
 * superclass binding.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SearchStationsResultsAdapter$$InjectAdapter extends Binding<SearchStationsResultsAdapter> implements MembersInjector<SearchStationsResultsAdapter> {
  private Binding<BusProvider> busProvider;
  private Binding<BaseAdsListAdapter> supertype;

  public SearchStationsResultsAdapter$$InjectAdapter() {
    // A members-only binding: it has no provide key and is not a singleton.
    super(null, "members/com.obbemex.radio.adapters.SearchStationsResultsAdapter", false, SearchStationsResultsAdapter.class);
  }

  @Override 
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", SearchStationsResultsAdapter.class, getClass().getClassLoader());
    // The false flag lets the superclass binding be requested even when the superclass has no
    // injected members.
    supertype = (Binding<BaseAdsListAdapter>) linker.requestBinding("members/com.obbemex.radio.adapters.BaseAdsListAdapter", SearchStationsResultsAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }

  @Override 
  public void injectMembers(SearchStationsResultsAdapter object) {
    object.busProvider = busProvider.get();
    // Superclass members are injected after this class's own field.
    supertype.injectMembers(object);
  }

}
