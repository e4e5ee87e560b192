/*
 * Dagger members-injection binding for TopStationsTask. attach asks the linker for the BusProvider
 * binding, getDependencies reports it as a members dependency, and injectMembers copies its value
 * into the task's busProvider field. attach must run before injectMembers, or busProvider is still
 * null.
 */
package com.obbemex.radio.tasks;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing dependency injection.
 */
public final class TopStationsTask$$InjectAdapter extends Binding<TopStationsTask>
    implements MembersInjector<TopStationsTask> {
  private Binding<BusProvider> busProvider;

  public TopStationsTask$$InjectAdapter() {
    // A null provide key and a false singleton flag give a binding that only injects members and
    // never constructs the task.
    super(null, "members/com.obbemex.radio.tasks.TopStationsTask", false, TopStationsTask.class);
  }

  @Override public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", TopStationsTask.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  @Override public void injectMembers(TopStationsTask object) {
    object.busProvider = busProvider.get();
  }
}
