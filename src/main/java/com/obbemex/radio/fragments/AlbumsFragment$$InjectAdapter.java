/*
 * Lets Dagger create AlbumsFragment and fill its injected fields. attach resolves, through the
 * Linker, the BusProvider binding and the members-only binding of BaseRegAnalyticsFragment.
 * getDependencies reports both bindings, and get and injectMembers then use them. attach must run
 * before get or injectMembers, because both binding fields stay null until it does.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlbumsFragment$$InjectAdapter extends Binding<AlbumsFragment> implements Provider<AlbumsFragment>, MembersInjector<AlbumsFragment> {
  private Binding<BusProvider> busProvider;
  private Binding<BaseRegAnalyticsFragment> supertype;

  /**
   * The two keys name the fragment for provision and for members-only injection. false marks the
   * binding as not a singleton, so each get call builds a new fragment.
   */
  public AlbumsFragment$$InjectAdapter() {
    super("com.obbemex.radio.fragments.AlbumsFragment", "members/com.obbemex.radio.fragments.AlbumsFragment", false, AlbumsFragment.class);
  }

  @Override public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", AlbumsFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseRegAnalyticsFragment>) linker.requestBinding("members/com.obbemex.radio.fragments.BaseRegAnalyticsFragment", AlbumsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }

  @Override public AlbumsFragment get() {
    AlbumsFragment result = new AlbumsFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(AlbumsFragment object) {
    object.busProvider = busProvider.get();
    // Runs after this class's own field is set, so the superclass's injected fields are filled on
    // the same object.
    supertype.injectMembers(object);
  }

}
