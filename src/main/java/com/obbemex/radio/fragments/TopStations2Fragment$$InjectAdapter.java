/*
 * Lets Dagger build a TopStations2Fragment and fill its busProvider field. attach asks the linker
 * for the BusProvider binding, getDependencies reports it as a members-injection dependency, and
 * get and injectMembers read from it. attach must run before get or injectMembers, because
 * busProvider stays null until then.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TopStations2Fragment$$InjectAdapter extends Binding<TopStations2Fragment> implements Provider<TopStations2Fragment>, MembersInjector<TopStations2Fragment> {
  private Binding<BusProvider> busProvider;
  public TopStations2Fragment$$InjectAdapter() {
    // The false third argument marks this binding as not a singleton, so each get call constructs
    // a new fragment.
    super("com.obbemex.radio.fragments.TopStations2Fragment", "members/com.obbemex.radio.fragments.TopStations2Fragment", false, TopStations2Fragment.class);
  }
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>)linker.requestBinding("com.obbemex.radio.services.events.BusProvider", TopStations2Fragment.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }
  @Override
  public TopStations2Fragment get() {
    TopStations2Fragment result = new TopStations2Fragment();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(TopStations2Fragment object) {
    object.busProvider = busProvider.get();
  }
}
