/*
 * Dagger binding that creates RecoSongsFragment and fills its injected field. attach must run
 * before get or injectMembers, because it resolves the BusProvider binding and the superclass's
 * members binding that both of those use. get builds the fragment with its no-argument constructor
 * and passes it to injectMembers. injectMembers sets busProvider and then hands the object to the
 * superclass binding for its inherited fields.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that also injects its members.
 */
public final class RecoSongsFragment$$InjectAdapter
        extends Binding<RecoSongsFragment>
        implements Provider<RecoSongsFragment>,
        MembersInjector<RecoSongsFragment> {
    /**
     * Fields inject bindings.
     */
    private Binding<BusProvider> busProvider;

    /**
     * Direct superclass.
     */
    private Binding<BaseRegAnalyticsFragment> supertype;

    public RecoSongsFragment$$InjectAdapter() {
        // The provide key is the class name and the "members/" key serves member injection. The
        // false flag makes the binding non-singleton, so each get returns a new fragment.
        super(
                "com.obbemex.radio.fragments.RecoSongsFragment",
                "members/com.obbemex.radio.fragments.RecoSongsFragment",
                false,
                RecoSongsFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        busProvider =
                (Binding<BusProvider>)
                        linker.requestBinding(
                                "com.obbemex.radio.services.events.BusProvider",
                                RecoSongsFragment.class,
                                getClass().getClassLoader());
        // Only the superclass's members binding is needed, because the fragment itself is built
        // here and only its inherited injected fields remain to be filled.
        supertype =
                (Binding<BaseRegAnalyticsFragment>)
                        linker.requestBinding(
                                "members/com.obbemex.radio.fragments.BaseRegAnalyticsFragment",
                                RecoSongsFragment.class,
                                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are reported only as member-injection dependencies, because the
        // constructor takes no arguments.
        injectMembersBindings.add(busProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public RecoSongsFragment get() {
        RecoSongsFragment result = new RecoSongsFragment();
        // Delegating to injectMembers means the returned fragment already has busProvider set.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RecoSongsFragment object) {
        object.busProvider = busProvider.get();
        supertype.injectMembers(object);
    }

}
