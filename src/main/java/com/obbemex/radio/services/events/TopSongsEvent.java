/*
 * Bus event carrying song lists in a map keyed by Integer, tagged as TOP_SONGS.
 */
package com.obbemex.radio.services.events;

import com.obbemex.radio.models.Song;

import java.util.HashMap;
import java.util.List;

public class TopSongsEvent extends BusEvent<HashMap<Integer, List<Song>>> {
    /**
     * This field is null until setData runs. The empty event sets it to a new, mutable map.
     */
    public HashMap<Integer, List<Song>> topSongsMap;

    @Override
    public BusEvent setData(HashMap<Integer, List<Song>> data) {
        this.topSongsMap = data;
        return this;
    }

    @Override
    public HashMap<Integer, List<Song>> getData() {
        return topSongsMap;
    }

    @Override
    public EventType getType() {
        return EventType.TOP_SONGS;
    }
}
