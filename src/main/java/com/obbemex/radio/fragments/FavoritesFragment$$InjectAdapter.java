package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.obbemex.radio.fragments.FavoritesFragment}'s
 * members.
 */
public final class FavoritesFragment$$InjectAdapter extends Binding<FavoritesFragment>
    implements Provider<FavoritesFragment>, MembersInjector<FavoritesFragment> {
  /**
   * Resolved in attach and read in injectMembers.
   */
  private Binding<BusProvider> busProvider;

  public FavoritesFragment$$InjectAdapter() {
    super("com.obbemex.radio.fragments.FavoritesFragment", "members/com.obbemex.radio.fragments.FavoritesFragment",
        false, FavoritesFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key string must match the binding the object graph provides for BusProvider, or linking
    // fails.
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider",
        FavoritesFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies to be injected.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Added only as a members dependency, since construction takes no arguments and only the field
    // needs it.
    injectMembersBindings.add(busProvider);
  }

  /**
   * Returns a fully-injected instance of {@link com.obbemex.radio.fragments.FavoritesFragment}.
   */
  @Override
  public FavoritesFragment get() {
    // Uses the no-arg constructor, then fills the injected fields.
    FavoritesFragment result = new FavoritesFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance of
   * {@link com.obbemex.radio.fragments.FavoritesFragment}.
   */
  @Override
  public void injectMembers(FavoritesFragment object) {
    // Writes the field directly, so busProvider in FavoritesFragment must stay non-private.
    object.busProvider = busProvider.get();
  }
}
