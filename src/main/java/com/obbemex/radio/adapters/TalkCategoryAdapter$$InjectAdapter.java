/*
 * Supplies Dagger with the member-injection binding that fills the busProvider field of
 * TalkCategoryAdapter. The linker calls attach first to resolve the BusProvider binding, and
 * getDependencies reports it as a members dependency. injectMembers then copies the resolved
 * instance into the adapter, so attach must run before injectMembers.
 */
package com.obbemex.radio.adapters;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding} that injects the {@code @Inject}
 * annotated members of TalkCategoryAdapter.
 */
public final class TalkCategoryAdapter$$InjectAdapter extends Binding<TalkCategoryAdapter>
    implements MembersInjector<TalkCategoryAdapter>
{
	private Binding<BusProvider> busProvider;

	public TalkCategoryAdapter$$InjectAdapter()
	{
		// The null provide key and the "members/" key make this a members-only binding that never
		// constructs an adapter; false marks it as not a singleton.
		super(null, "members/com.obbemex.radio.adapters.TalkCategoryAdapter", false, TalkCategoryAdapter.class);
	}

	@Override
	public void attach(Linker linker)
	{
		busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", TalkCategoryAdapter.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(busProvider);
	}

	@Override
	public void injectMembers(TalkCategoryAdapter object)
	{
		object.busProvider = busProvider.get();
	}
}
