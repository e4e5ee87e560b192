/*
 * Bus event carrying a plain list of songs tagged as FAV_SONGS.
 */
package com.obbemex.radio.services.events;

import com.obbemex.radio.models.Song;

import java.util.List;

public class FavSongsEvent extends BusEvent<List<Song>> {
    /**
     * This field is null until setData runs. The empty event holds an immutable empty list.
     */
    public List<Song> favSongsList;

    @Override
    public BusEvent setData(List<Song> data) {
        this.favSongsList = data;
        return this;
    }

    @Override
    public List<Song> getData() {
        return favSongsList;
    }

    @Override
    public EventType getType() {
        return EventType.FAV_SONGS;
    }
}
