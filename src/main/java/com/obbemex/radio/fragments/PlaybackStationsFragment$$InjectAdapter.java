package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that constructs a {@link PlaybackStationsFragment} and injects its
 * {@link javax.inject.Inject @Inject}-annotated fields.
 */
public final class PlaybackStationsFragment$$InjectAdapter extends Binding<PlaybackStationsFragment>
    implements Provider<PlaybackStationsFragment>, MembersInjector<PlaybackStationsFragment> {
  private Binding<BusProvider> busProvider;

  /**
   * Creates a binding for Java @Inject annotations. Most application code does
   * not use this class directly.
   */
  public PlaybackStationsFragment$$InjectAdapter() {
    super("com.obbemex.radio.fragments.PlaybackStationsFragment",
          "members/com.obbemex.radio.fragments.PlaybackStationsFragment",
          false,
          PlaybackStationsFragment.class);
  }

  /**
   * Links this binding to its dependencies. Must be called before the first
   * use of {@link #get()} or {@link #injectMembers(PlaybackStationsFragment)}.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>)linker.requestBinding("com.obbemex.radio.services.events.BusProvider",
        PlaybackStationsFragment.class, getClass().getClassLoader());
  }

  /**
   * Adds this binding's dependencies to the provided sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  /**
   * Returns a provided instance.
   */
  @Override
  public PlaybackStationsFragment get() {
    PlaybackStationsFragment result = new PlaybackStationsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(PlaybackStationsFragment object) {
    object.busProvider = busProvider.get();
  }

}
