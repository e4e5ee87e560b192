/*
 * Supplies one Otto event bus per graph; its register and post calls must all happen on the main
 * thread.
 */
package com.obbemex.radio.services.modules;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
        library = true,
        complete = false
)
public class BusModule {

    @Provides
    @Singleton
    public Bus provideEventBus() {
        return new Bus(ThreadEnforcer.MAIN);
    }
}
