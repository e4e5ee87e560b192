package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for SettingsFragment: supplies busProvider and then delegates to BaseFragment's
 * members binding.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment>
        implements Provider<SettingsFragment>, MembersInjector<SettingsFragment> {
    private Binding<BusProvider> busProvider;
    private Binding<BaseFragment> supertype;

    /**
     * The false flag means the binding is not a singleton, so get() builds a new fragment each
     * time.
     */
    public SettingsFragment$$InjectAdapter() {
        super("com.obbemex.radio.fragments.SettingsFragment", "members/com.obbemex.radio.fragments.SettingsFragment", false, SettingsFragment.class);
    }

    /** Used internally to link bindings/providers together at run time. */
    @Override public void attach(Linker linker) {
        busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", SettingsFragment.class, getClass().getClassLoader());
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.obbemex.radio.fragments.BaseFragment", SettingsFragment.class, getClass().getClassLoader(), false, true);
    }

    /** Used internally to get dependencies. */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(busProvider);
        injectMembersBindings.add(supertype);
    }

    /** Returns the fully provisioned instance satisfying this binding. */
    @Override public SettingsFragment get() {
        SettingsFragment result = new SettingsFragment();
        injectMembers(result);
        return result;
    }

    /** Injects any {@link javax.inject.Inject @Inject} annotated fields in the given instance, satisfying their dependencies. */
    @Override public void injectMembers(SettingsFragment object) {
        object.busProvider = busProvider.get();
        supertype.injectMembers(object);
    }
}
