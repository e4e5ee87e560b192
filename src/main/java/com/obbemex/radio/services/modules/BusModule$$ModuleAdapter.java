/*
 * Registers BusModule's single event-bus binding with Dagger at runtime. Its adapter's get()
 * forwards to provideEventBus on the module instance.
 */
package com.obbemex.radio.services.modules;

import com.squareup.otto.Bus;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class BusModule$$ModuleAdapter extends ModuleAdapter<BusModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public BusModule$$ModuleAdapter() {
    // complete = false lets the module's bindings depend on ones found elsewhere in the graph, and
    // library = true tolerates unused bindings.
    super(BusModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public BusModule newModule() {
    // BusModule has a no-argument constructor, so Dagger can build it itself when AppModule
    // includes it.
    return new BusModule();
  }

  @Override
  public void getBindings(BindingsGroup map, BusModule module) {
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideEventBusProvidesAdapter(module));
  }

  /**
   * A {@linkplain ProvidesBinding binding} for {@link Bus}.
   */
  public static final class ProvideEventBusProvidesAdapter extends ProvidesBinding<Bus>
      implements Provider<Bus> {
    private final BusModule module;

    public ProvideEventBusProvidesAdapter(BusModule module) {
      // true marks the Bus as a singleton, so every injection point shares one bus.
      super("com.squareup.otto.Bus", true, "com.obbemex.radio.services.modules.BusModule", "provideEventBus");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Bus get() {
      return module.provideEventBus();
    }
  }
}
