/*
 * Maps event classes to the event types they stand for.
 */
package com.obbemex.radio.services.events;

import java.util.HashMap;

public class BusEventMapping {
    public static final BusEvent.EventType[] TOP_ARTISTS_MAPPING = new BusEvent.EventType[]{
            BusEvent.EventType.TOP_ARTISTS
    };


    /**
     * Builds a new map on each call. Only TopArtistsEvent is mapped, to a one-element array.
     */
    public static HashMap<Class, BusEvent.EventType[]> getZones() {
        HashMap<Class, BusEvent.EventType[]> zones = new HashMap<>();
        zones.put(TopArtistsEvent.class, TOP_ARTISTS_MAPPING);
        return zones;
    }
}
