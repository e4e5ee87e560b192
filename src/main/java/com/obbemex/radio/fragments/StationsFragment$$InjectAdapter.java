/*
 * Dagger binding that creates StationsFragment instances and fills their injected fields. The
 * linker calls attach first to resolve the BusProvider binding and the BaseFragment members
 * binding, and getDependencies reports both as member-injection dependencies. After that, get and
 * injectMembers set the fragment's busProvider and then pass the object to the supertype binding.
 * Both fields are null until attach runs, so it must come before any get or injectMembers call.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * The {@code Injector} for {@link StationsFragment}.
 */
public final class StationsFragment$$InjectAdapter
    extends Binding<StationsFragment>
    implements Provider<StationsFragment>, MembersInjector<StationsFragment> {
  private Binding<BusProvider> busProvider;
  private Binding<BaseFragment> supertype;

  public StationsFragment$$InjectAdapter() {
    super(
        "com.obbemex.radio.fragments.StationsFragment",
        "members/com.obbemex.radio.fragments.StationsFragment",
        false,
        StationsFragment.class
      );
  }

  @Override
  public void attach(
      Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding(
        "com.obbemex.radio.services.events.BusProvider",
        StationsFragment.class,
        getClass().getClassLoader()
      );
    // Requested by its members key, so this binding injects BaseFragment's fields into an existing
    // object rather than creating one.
    supertype = (Binding<BaseFragment>) linker
        .requestBinding(
        "members/com.obbemex.radio.fragments.BaseFragment",
        StationsFragment.class,
        getClass().getClassLoader(),
        false,
        true
      );
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StationsFragment get() {
    StationsFragment result = new StationsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(
      StationsFragment object) {
    object.busProvider = busProvider.get();
    // This class's own field is set first, then the superclass fields through the binding resolved
    // in attach.
    supertype.injectMembers(object);
  }
}
