package com.obbemex.radio.async.result;

import com.obbemex.musicbrainz.data.ArtistSearchResult;
import com.obbemex.musicbrainz.data.ReleaseGroupInfo;

import java.util.List;

/**
 * The results of a MusicBrainz search, of one type or of artists and release groups together.
 */
public class SearchResults {

	public enum SearchType {
		ARTIST, RELEASE_GROUP
	}

	private SearchType type;
	private List<?> results;
	private List<ArtistSearchResult> artists;
	private List<ReleaseGroupInfo> releaseGroups;

	public SearchResults(SearchType type, List<?> results) {
		this.type = type;
		this.results = results;
	}

	public SearchResults(List<ArtistSearchResult> artists, List<ReleaseGroupInfo> releaseGroups) {
		this.artists = artists;
		this.releaseGroups = releaseGroups;
	}
}
