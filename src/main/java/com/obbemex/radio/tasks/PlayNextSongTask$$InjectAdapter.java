/*
 * Dagger 1 binding that fills PlayNextSongTask's @Inject busProvider field. attach resolves the
 * BusProvider binding through the Linker, getDependencies lists it for members injection, and
 * injectMembers assigns its instance to the task. Calls must follow that order, because
 * injectMembers reads the binding that attach stored.
 */
package com.obbemex.radio.tasks;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing members injection for instances of {@link PlayNextSongTask}.
 */
public final class PlayNextSongTask$$InjectAdapter extends Binding<PlayNextSongTask>
        implements MembersInjector<PlayNextSongTask> {
    private Binding<BusProvider> busProvider;

    public PlayNextSongTask$$InjectAdapter() {
        // A null provide key with the "members/" key means this binding only injects fields and is
        // not a singleton.
        super(null, "members/com.obbemex.radio.tasks.PlayNextSongTask", false,
                PlayNextSongTask.class);
    }

    @Override
    public void attach(Linker linker) {
        busProvider = (Binding<BusProvider>) linker
                .requestBinding("com.obbemex.radio.services.events.BusProvider",
                        PlayNextSongTask.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(busProvider);
    }

    @Override
    public void injectMembers(PlayNextSongTask object) {
        // Direct field assignment, so busProvider in PlayNextSongTask cannot be private.
        object.busProvider = busProvider.get();
    }
}
