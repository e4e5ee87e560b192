/*
 * Bus event carrying artist lists in a map keyed by Integer. It is the only event class listed in
 * BusEventMapping.
 */
package com.obbemex.radio.services.events;

import com.obbemex.radio.models.Artist;

import java.util.HashMap;
import java.util.List;

public class TopArtistsEvent extends BusEvent<HashMap<Integer, List<Artist>>> {
    /**
     * This field is null until setData runs, while getEmptyEvent supplies an empty map.
     */
    public HashMap<Integer, List<Artist>> topArtistsMap;

    @Override
    public BusEvent setData(HashMap<Integer, List<Artist>> data) {
        this.topArtistsMap = data;
        return this;
    }

    @Override
    public HashMap<Integer, List<Artist>> getData() {
        return topArtistsMap;
    }

    @Override
    public EventType getType() {
        return EventType.TOP_ARTISTS;
    }
}
