/*
 * Declares the MusicBrainz queries the app makes: free-text searches, lookups by MBID and browsing
 * a release group's releases. Each returns the data classes and throws IOException when a call
 * fails.
 */
package com.obbemex.musicbrainz;

import com.obbemex.musicbrainz.data.Artist;
import com.obbemex.musicbrainz.data.ArtistSearchResult;
import com.obbemex.musicbrainz.data.Release;
import com.obbemex.musicbrainz.data.ReleaseGroupInfo;
import com.obbemex.musicbrainz.data.ReleaseInfo;

import java.io.IOException;
import java.util.List;

/**
 * Queries the MusicBrainz web service.
 */
public interface MusicBrainz {

    /**
     * Returns the artists found; the web client returns an empty list when the reply has none.
     */
    List<ArtistSearchResult> searchArtist(String searchTerm) throws IOException;

    Artist lookupArtist(String mbid) throws IOException;

    List<ReleaseInfo> browseReleases(String releaseGroupMbid) throws IOException;

    Release lookupRelease(String mbid) throws IOException;

    List<ReleaseGroupInfo> searchReleaseGroup(String searchTerm) throws IOException;

    List<ReleaseInfo> searchRelease(String searchTerm) throws IOException;

}
