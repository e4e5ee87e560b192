package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<RecoSongsAdapter>} implementation that can be used to
 * inject members of {@link RecoSongsAdapter} instances. It is used
 * internally by Dagger and it's generated code.
 */
public final class RecoSongsAdapter$$InjectAdapter extends Binding<RecoSongsAdapter>
    implements MembersInjector<RecoSongsAdapter>
{
  /**
   * Resolved in attach(), which must run before injectMembers reads it.
   */
  private Binding<BusProvider> busProvider;

  public RecoSongsAdapter$$InjectAdapter() {
    // The null provide key means this binding only injects members into an existing
    // RecoSongsAdapter and never constructs one.
    super(null, "members/com.obbemex.radio.adapters.RecoSongsAdapter", false, RecoSongsAdapter.class);
  }

  @Override public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", RecoSongsAdapter.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override public void injectMembers(RecoSongsAdapter object) {
    // Fills the @Inject field busProvider with the resolved binding's value.
    object.busProvider = busProvider.get();
  }

}
