/*
 * Dagger 1 binding that fills LocalRadioTask's @Inject busProvider field. attach asks the Linker
 * for the BusProvider binding by its key, getDependencies reports that binding as a
 * members-injection dependency, and injectMembers copies its instance into a task. attach must run
 * before injectMembers, or the binding field is still null.
 */
package com.obbemex.radio.tasks;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing members injection for instances of {@link LocalRadioTask}.
 */
public final class LocalRadioTask$$InjectAdapter extends Binding<LocalRadioTask>
        implements MembersInjector<LocalRadioTask> {
    private Binding<BusProvider> busProvider;

    public LocalRadioTask$$InjectAdapter() {
        // A null provide key together with the "members/" key registers this binding for members
        // injection only. The false argument marks it as not a singleton.
        super(null, "members/com.obbemex.radio.tasks.LocalRadioTask", false,
                LocalRadioTask.class);
    }

    @Override
    public void attach(Linker linker) {
        busProvider = (Binding<BusProvider>) linker
                .requestBinding("com.obbemex.radio.services.events.BusProvider",
                        LocalRadioTask.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(busProvider);
    }

    @Override
    public void injectMembers(LocalRadioTask object) {
        // The field is written directly, so busProvider in LocalRadioTask must stay
        // package-visible.
        object.busProvider = busProvider.get();
    }
}
