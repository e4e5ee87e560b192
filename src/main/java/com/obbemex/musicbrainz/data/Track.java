package com.obbemex.musicbrainz.data;

/**
 * A track of a release.
 */
public class Track {

    private String title;

    public Track(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
