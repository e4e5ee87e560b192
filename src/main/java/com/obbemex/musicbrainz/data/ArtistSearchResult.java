package com.obbemex.musicbrainz.data;

/**
 * One artist found by an artist search.
 */
public class ArtistSearchResult {

    private String mbid;

    public ArtistSearchResult(String mbid) {
        this.mbid = mbid;
    }

    public String getMbid() {
        return mbid;
    }

}
