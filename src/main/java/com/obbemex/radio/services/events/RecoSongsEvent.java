/*
 * Bus event carrying a list of songs tagged as RECO_SONGS.
 */
package com.obbemex.radio.services.events;

import com.obbemex.radio.models.Song;

import java.util.List;

public class RecoSongsEvent extends BusEvent<List<Song>> {
    /**
     * This field is null until setData runs. The empty event holds an immutable empty list.
     */
    public List<Song> recoSongsList;

    @Override
    public BusEvent setData(List<Song> data) {
        this.recoSongsList = data;
        return this;
    }

    @Override
    public List<Song> getData() {
        return recoSongsList;
    }

    @Override
    public EventType getType() {
        return EventType.RECO_SONGS;
    }
}
