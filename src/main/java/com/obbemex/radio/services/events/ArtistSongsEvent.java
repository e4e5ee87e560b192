/*
 * Bus event carrying songs in a map from a String key to song lists.
 */
package com.obbemex.radio.services.events;

import com.obbemex.radio.models.Song;

import java.util.HashMap;
import java.util.List;

public class ArtistSongsEvent extends BusEvent<HashMap<String, List<Song>>> {
    /**
     * This field is null until setData runs. EventType.getEmptyEvent sets it to an empty map.
     */
    public HashMap<String, List<Song>> artistSongsMap;

    @Override
    public BusEvent setData(HashMap<String, List<Song>> data) {
        this.artistSongsMap = data;
        return this;
    }

    @Override
    public HashMap<String, List<Song>> getData() {
        return artistSongsMap;
    }

    @Override
    public EventType getType() {
        return EventType.ARTIST_SONGS;
    }
}
