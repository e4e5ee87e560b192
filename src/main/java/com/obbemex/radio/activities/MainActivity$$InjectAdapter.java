/*
 * Builds MainActivity for Dagger and fills in its injected members. attach resolves the
 * BusProvider binding and the BaseActivity members binding through the Linker, and getDependencies
 * reports both as member-injection dependencies. injectMembers sets busProvider and then delegates
 * to the supertype. attach must run before get or injectMembers, because both binding fields start
 * as null.
 */
package com.obbemex.radio.activities;

import com.obbemex.radio.services.events.BusProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for MainActivity; injects the busProvider field and the BaseActivity members.
 */
public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<BusProvider> busProvider;
  private Binding<BaseActivity> supertype;

  public MainActivity$$InjectAdapter() {
    // The members key plus the false singleton flag make each get call return a new, injected
    // MainActivity.
    super("com.obbemex.radio.activities.MainActivity", "members/com.obbemex.radio.activities.MainActivity", false, MainActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    busProvider = (Binding<BusProvider>) linker.requestBinding("com.obbemex.radio.services.events.BusProvider", MainActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.obbemex.radio.activities.BaseActivity", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainActivity object) {
    object.busProvider = busProvider.get();
    supertype.injectMembers(object);
  }

}
