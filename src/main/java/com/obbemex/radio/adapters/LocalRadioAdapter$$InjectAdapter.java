/*
 * Dagger binding that fills the busProvider field of a LocalRadioAdapter. attach asks the linker
 * for the BusProvider binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies the binding's current value into the adapter's field. attach must run
 * before injectMembers, because the field stays null until then.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LocalRadioAdapter$$InjectAdapter extends Binding<LocalRadioAdapter> implements MembersInjector<LocalRadioAdapter> {
  private Binding<BusProvider> busProvider;

  public LocalRadioAdapter$$InjectAdapter() {
    super(null, "members/com.obbemex.radio.adapters.LocalRadioAdapter", false, LocalRadioAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", LocalRadioAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override
  public void injectMembers(LocalRadioAdapter object) {
    object.busProvider = busProvider.get();
  }
}
