package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation which injects the members for a given class.
 *
 */
public final class MainPageAdapter$$InjectAdapter extends Binding<MainPageAdapter>
        implements MembersInjector<MainPageAdapter> {
    private Binding<BusProvider> busProvider;

    /**
     * Creates a new {@code Binding} to inject members into instances of {@link MainPageAdapter}.
     */
    public MainPageAdapter$$InjectAdapter() {
        // A members-only binding: there is no provider key, it is not a singleton, and it is keyed
        // by the adapter's class name.
        super(null, "members/com.obbemex.radio.adapters.MainPageAdapter", false, MainPageAdapter.class);
    }

    /**
     * Links this {@code Binding} to other {@code Binding}s, in preparation to create an object graph.
     *
     * @param linker the linker, which resolves the dependencies of every binding created for the object graph.
     */
    @Override
    public void attach(Linker linker) {
        busProvider = (Binding<BusProvider>) linker.requestBinding(
                "com.obbemex.radio.services.events.BusProvider", MainPageAdapter.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // BusProvider is a field dependency, so it goes into the members set and not the
        // constructor set.
        injectMembersBindings.add(busProvider);
    }

    @Override
    public void injectMembers(MainPageAdapter adapter) {
        // Writes the package-private field directly; making it private would break this
        // assignment.
        adapter.busProvider = busProvider.get();
    }
}
