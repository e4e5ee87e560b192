/*
 * Searches artists matching a term in the background and wraps the hits as artist-type
 * SearchResults. A successful result is stored in the inherited data field before being returned.
 * An IOException is returned wrapped with EXCEPTION status and leaves data untouched.
 */
package com.obbemex.radio.async;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.async.result.AsyncResult;
import com.obbemex.radio.async.result.LoaderStatus;
import com.obbemex.radio.async.result.SearchResults;

import java.io.IOException;

public class SearchArtistLoader extends PersistingAsyncTaskLoader<AsyncResult<SearchResults>> {
	private MusicBrainz client = MyApplication.getWebClient();
	private String term;

	public SearchArtistLoader(String term) {
		this.term = term;
	}

	@Override
	public AsyncResult<SearchResults> loadInBackground() {
		try {
			SearchResults results = new SearchResults(SearchResults.SearchType.ARTIST, client.searchArtist(term));
			data = new AsyncResult<SearchResults>(LoaderStatus.SUCCESS, results);

		} catch (IOException e) {
			return new AsyncResult<SearchResults>(LoaderStatus.EXCEPTION, e);
		}

		return data;
	}
}
