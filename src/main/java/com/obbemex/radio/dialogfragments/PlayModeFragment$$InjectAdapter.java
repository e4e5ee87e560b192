/*
 * Dagger 1 binding that creates PlayModeFragment instances and fills their injected busProvider
 * field. attach asks the linker for the BusProvider binding. injectMembers copies that binding's
 * value into the field, and get builds a fragment and injects it, so attach must run before
 * either.
 */
package com.obbemex.radio.dialogfragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PlayModeFragment}. It injects the fields of this class
 * but not the fields inherited from superclasses.
 */
public final class PlayModeFragment$$InjectAdapter extends Binding<PlayModeFragment> implements Provider<PlayModeFragment>, MembersInjector<PlayModeFragment> {
    private Binding<BusProvider> busProvider;

    public PlayModeFragment$$InjectAdapter() {
        // Provider key, members-injection key, a false singleton flag, and the class that requires
        // the binding.
        super("com.obbemex.radio.dialogfragments.PlayModeFragment", "members/com.obbemex.radio.dialogfragments.PlayModeFragment", false, PlayModeFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", PlayModeFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed only as a members-injection dependency because the fragment is built with its
        // no-argument constructor.
        injectMembersBindings.add(busProvider);
    }

    @Override
    public PlayModeFragment get() {
        PlayModeFragment result = new PlayModeFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PlayModeFragment object) {
        object.busProvider = busProvider.get();
    }

}
