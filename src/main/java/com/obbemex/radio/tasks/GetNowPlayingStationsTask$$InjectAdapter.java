/*
 * Dagger binding that fills GetNowPlayingStationsTask's @Inject busProvider field. attach looks up
 * the BusProvider binding while linking, getDependencies reports it as a members dependency, and
 * injectMembers copies the provided instance into the task's field.
 */
package com.obbemex.radio.tasks;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class GetNowPlayingStationsTask$$InjectAdapter extends Binding<GetNowPlayingStationsTask>
    implements MembersInjector<GetNowPlayingStationsTask> {
  private Binding<BusProvider> busProvider;

  public GetNowPlayingStationsTask$$InjectAdapter() {
    // The null provide key and the "members/" key make this binding inject fields only, never
    // construct the task; false marks it as not a singleton.
    super(null, "members/com.obbemex.radio.tasks.GetNowPlayingStationsTask", false, GetNowPlayingStationsTask.class);
  }

  @Override public void attach(Linker linker) {
    // The dependency is requested by its fully qualified type name, and the task class is given as
    // the requester.
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", GetNowPlayingStationsTask.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override public void injectMembers(GetNowPlayingStationsTask object) {
    // attach must already have run, or busProvider is still null here; the field is
    // package-private so this class can assign it directly.
    object.busProvider = busProvider.get();
  }
}
