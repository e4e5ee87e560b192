package com.obbemex.radio.tasks;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<InjectedClass>} implementation which injects the declared {@code @Inject} fields.
 */
public final class TopArtistsTask$$InjectAdapter extends Binding<TopArtistsTask> implements MembersInjector<TopArtistsTask> {
  private Binding<BusProvider> busProvider;

  public TopArtistsTask$$InjectAdapter() {
    // Null provide key with a "members/" key: this binding only fills fields of an existing
    // TopArtistsTask and cannot construct one.
    super(null, "members/com.obbemex.radio.tasks.TopArtistsTask", false, TopArtistsTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key string must match BusProvider's fully qualified class name, or linking fails.
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", TopArtistsTask.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(TopArtistsTask object) {
    // Valid only after attach. The field is set directly, which is why TopArtistsTask.busProvider
    // cannot be private.
    object.busProvider = busProvider.get();
  }

}
