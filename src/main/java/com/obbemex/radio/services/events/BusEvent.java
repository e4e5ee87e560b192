/*
 * Base type for events carrying a payload of type T. Each subclass pairs one EventType with one
 * payload shape.
 */
package com.obbemex.radio.services.events;

import com.obbemex.musicbrainz.data.ReleaseGroupInfo;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class BusEvent<T> {
    public enum EventType {
        TOP_SONGS,
        TOP_ARTISTS,
        TOP_STATIONS,
        ARTIST_SONGS,
        ARTIST_ALBUMS,
        LOCAL_RADIO,
        FAV_SONGS,
        RECO_SONGS;

        /**
         * Builds an event of this type holding an empty map or list instead of null. The three
         * list types share Collections.emptyList, which cannot be added to.
         */
        public BusEvent getEmptyEvent() {
            switch (this) {
                case TOP_SONGS:
                    return new TopSongsEvent().setData(new HashMap<Integer, List<Song>>());
                case TOP_ARTISTS:
                    return new TopArtistsEvent().setData(new HashMap<Integer, List<Artist>>());
                case TOP_STATIONS:
                    return new TopStationsEvent().setData(new HashMap<Integer, List<Station>>());
                case ARTIST_SONGS:
                    return new ArtistSongsEvent().setData(new HashMap<String, List<Song>>());
                case ARTIST_ALBUMS:
                    return new ArtistAlbumsEvent().setData(new HashMap<String, List<ReleaseGroupInfo>>());
                case LOCAL_RADIO:
                    return new LocalRadioEvent().setData(Collections.<Station>emptyList());
                case FAV_SONGS:
                    return new FavSongsEvent().setData(Collections.<Song>emptyList());
                case RECO_SONGS:
                    return new RecoSongsEvent().setData(Collections.<Song>emptyList());
                // This is reached only if a constant is added to the enum without a case here.
                default:
                    throw new IllegalArgumentException("No such event registered");
            }
        }
    }

    public String getName() {
        // Yields the enum constant's name, for example "TOP_SONGS" for a TopSongsEvent.
        return getType().name();
    }

    /**
     * Implementations store the value and return the event itself, which allows chaining.
     */
    abstract public BusEvent setData(T data);
    abstract public T getData();
    abstract public EventType getType();

}
