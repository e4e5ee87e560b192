/*
 * Dagger binding that fills FavPlaylistAdapter's busProvider field. attach resolves the
 * BusProvider binding by key through the Linker, and getDependencies reports it as a
 * members-injection dependency. injectMembers then assigns the bound instance. The constructor
 * passes a null provide key and a false singleton flag, so this binding only injects members and
 * never constructs the adapter.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} injection adapter
 * for {@link com.obbemex.radio.adapters.FavPlaylistAdapter}.
 */
public final class FavPlaylistAdapter$$InjectAdapter extends Binding<FavPlaylistAdapter>
    implements MembersInjector<FavPlaylistAdapter> {

  private Binding<BusProvider> busProvider;

  public FavPlaylistAdapter$$InjectAdapter() {
    super(null, "members/com.obbemex.radio.adapters.FavPlaylistAdapter", false, FavPlaylistAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    // attach must run before injectMembers; until then busProvider is null.
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", FavPlaylistAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override
  public void injectMembers(FavPlaylistAdapter object) {
    object.busProvider = busProvider.get();
  }

}
