package com.obbemex.radio.services.events;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The event cache every screen shares: one event per type for the life of the process, so what
 * one component sets with setData another reads later with getData.
 */
@Singleton
public class BusProvider {

    private final HashMap<BusEvent.EventType, BusEvent> events = new HashMap<>();

    @Inject
    public BusProvider() {
    }

    /**
     * Never null: the first request for a type creates its empty event.
     */
    public synchronized BusEvent getEvent(BusEvent.EventType type) {
        BusEvent event = events.get(type);
        if (event == null) {
            event = type.getEmptyEvent();
            events.put(type, event);
        }
        return event;
    }
}
