/*
 * Holds a looked-up release: its title, its tracks from all media in order, and the names from its
 * artist credit.
 */
package com.obbemex.musicbrainz.data;

import java.util.List;

/**
 * A release looked up with its tracks and credited artist names.
 */
public class Release {

    private String title;
    private List<Track> trackList;
    /**
     * Credited names in credit order, one per credit entry.
     */
    private List<String> artists;

    public Release(String title, List<Track> trackList, List<String> artists) {
        this.title = title;
        this.trackList = trackList;
        this.artists = artists;
    }

    public String getTitle() {
        return title;
    }

    public List<Track> getTrackList() {
        return trackList;
    }

    public List<String> getArtists() {
        return artists;
    }

}
