/*
 * Bus event carrying albums in a map from a String key to release-group lists.
 */
package com.obbemex.radio.services.events;

import com.obbemex.musicbrainz.data.ReleaseGroupInfo;

import java.util.HashMap;
import java.util.List;

public class ArtistAlbumsEvent extends BusEvent<HashMap<String, List<ReleaseGroupInfo>>> {
    /**
     * This field is null until setData runs. getEmptyEvent fills it with an empty map.
     */
    public HashMap<String, List<ReleaseGroupInfo>> artistAlbumsMap;

    @Override
    public BusEvent setData(HashMap<String, List<ReleaseGroupInfo>> data) {
        this.artistAlbumsMap = data;
        return this;
    }

    @Override
    public HashMap<String, List<ReleaseGroupInfo>> getData() {
        return artistAlbumsMap;
    }

    @Override
    public EventType getType() {
        return EventType.ARTIST_ALBUMS;
    }
}
