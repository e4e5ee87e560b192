/*
 * Dagger binding that builds ArtistSongsFragment and fills its injected BusProvider field. The
 * linker must call attach before get or injectMembers, because busProvider stays null until attach
 * resolves it. getDependencies then reports that resolved binding as a members-injection
 * dependency, not a constructor one.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A factory class that has enough knowledge about
 * ArtistSongsFragment to create instances and inject their members with javax
 * .inject.Inject-annotated fields or methods.
 */
public final class ArtistSongsFragment$$InjectAdapter
    extends Binding<ArtistSongsFragment>
    implements Provider<ArtistSongsFragment>, MembersInjector<ArtistSongsFragment> {
  private Binding<BusProvider> busProvider;

  public ArtistSongsFragment$$InjectAdapter() {
    // The first key serves provision, the second serves members injection, and false marks the
    // binding as not a singleton.
    super("com.obbemex.radio.fragments.ArtistSongsFragment",
        "members/com.obbemex.radio.fragments.ArtistSongsFragment",
        false,
        ArtistSongsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider",
        ArtistSongsFragment.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override
  public ArtistSongsFragment get() {
    ArtistSongsFragment result = new ArtistSongsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArtistSongsFragment object) {
    // A BusProvider is taken from the linked binding every time an instance is injected, whether
    // through get or directly.
    object.busProvider = busProvider.get();
  }
}
