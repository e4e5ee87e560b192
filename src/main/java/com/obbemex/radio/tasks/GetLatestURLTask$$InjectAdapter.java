package com.obbemex.radio.tasks;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<GetLatestURLTask>} implementation which satisfies Dagger's requirement
 * for creation of objects which have {@code @Inject} members.
 */
public final class GetLatestURLTask$$InjectAdapter extends Binding<GetLatestURLTask> implements MembersInjector<GetLatestURLTask> {
  /**
   * This is the binding for the only injected field. It stays null until attach() runs.
   */
  private Binding<BusProvider> busProvider;

  public GetLatestURLTask$$InjectAdapter() {
    // The provide key is null, so this binding only injects members and never constructs the task.
    super(null, "members/com.obbemex.radio.tasks.GetLatestURLTask", false, GetLatestURLTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key must equal BusProvider's fully qualified class name, or linking fails.
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", GetLatestURLTask.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies of both this type (if it uses
   * field/method injection) or any injected parent type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  /**
   * Fills the fields/methods of GetLatestURLTask when the static
   * members injection method has been called.
   */
  @Override
  public void injectMembers(GetLatestURLTask object) {
    // attach() must have run first, or busProvider is still null here.
    object.busProvider = busProvider.get();
  }
}
