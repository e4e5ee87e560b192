/*
 * Dagger binding that builds DetailsFragment and fills its injected members. attach resolves the
 * BusProvider binding and the member binding of BaseRegAnalyticsFragment. It must run before get
 * or injectMembers, which read those bindings. injectMembers sets busProvider and then passes the
 * object to the superclass binding. get constructs the fragment and injects it.
 */
package com.obbemex.radio.fragments;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DetailsFragment$$InjectAdapter extends Binding<DetailsFragment>
    implements Provider<DetailsFragment>, MembersInjector<DetailsFragment>
{
  private Binding<BusProvider> busProvider;
  private Binding<BaseRegAnalyticsFragment> supertype;

  public DetailsFragment$$InjectAdapter()
  {
    super("com.obbemex.radio.fragments.DetailsFragment", "members/com.obbemex.radio.fragments.DetailsFragment", false, DetailsFragment.class);
  }

  @Override public void attach(Linker linker)
  {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", DetailsFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseRegAnalyticsFragment>) linker.requestBinding("members/com.obbemex.radio.fragments.BaseRegAnalyticsFragment", DetailsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }

  @Override public DetailsFragment get()
  {
    DetailsFragment result = new DetailsFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DetailsFragment object)
  {
    // The field is assigned directly, so busProvider in DetailsFragment cannot be private.
    object.busProvider = busProvider.get();
    supertype.injectMembers(object);
  }

}
