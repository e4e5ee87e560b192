package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for {@link StationAdapter} to inject its required
 * dependencies into it's members. This is used internally by the framework;
 * application code should never need to use this class.
 */
 public final class StationAdapter$$InjectAdapter extends Binding<StationAdapter>
    implements MembersInjector<StationAdapter> {
  /**
   * Dagger 1 members injector: fills StationAdapter.busProvider and does not create StationAdapter
   * instances.
   */
  private Binding<BusProvider> busProvider;

  public StationAdapter$$InjectAdapter() {
    // A null provide key means this binding only injects members. The false flag marks it as not a
    // singleton.
    super(null, "members/com.obbemex.radio.adapters.StationAdapter", false, StationAdapter.class);
  }

  @Override public void attach(Linker linker) {
    // Resolves the BusProvider binding by its key. StationAdapter is given as the class that needs
    // it, for error reporting.
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", StationAdapter.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // BusProvider is listed as a member dependency so the graph can check it is present.
    injectMembersBindings.add(busProvider);
  }

  @Override public void injectMembers(StationAdapter object) {
    object.busProvider = busProvider.get();
  }
}
