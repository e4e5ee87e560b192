/*
 * Lets the dependency graph fill the BusProvider field of an existing RecoSongsTask. attach asks
 * the linker for the BusProvider binding and names RecoSongsTask as the requester. getDependencies
 * reports that binding as a member-injection dependency. injectMembers writes the bound instance
 * into the task's package-visible field, so attach must run before it.
 */
package com.obbemex.radio.tasks;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter of {@link com.obbemex.radio.tasks.RecoSongsTask}
 */
public final class RecoSongsTask$$InjectAdapter
    extends Binding<RecoSongsTask>
    implements MembersInjector<RecoSongsTask>
{
    private Binding<BusProvider> busProvider;

    public RecoSongsTask$$InjectAdapter()
    {
        // No provide key is passed, so this binding only injects members and never constructs a
        // task; false marks it as not a singleton.
        super(null, "members/com.obbemex.radio.tasks.RecoSongsTask", false, RecoSongsTask.class);
    }

    @Override
    public void attach(Linker linker)
    {
        busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider",
            RecoSongsTask.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(busProvider);
    }

    @Override
    public void injectMembers(RecoSongsTask object)
    {
        // Gives a value only after attach has set busProvider; the task receives it from its
        // constructor through MyApplication.inject.
        object.busProvider = busProvider.get();
    }
}
