/*
 * Runs an artist search and then a release-group search for the same term, combining both lists
 * into one SearchResults.
 */
package com.obbemex.radio.async;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.async.result.AsyncResult;
import com.obbemex.radio.async.result.LoaderStatus;
import com.obbemex.radio.async.result.SearchResults;

import java.io.IOException;

public class SearchLoader extends PersistingAsyncTaskLoader<AsyncResult<SearchResults>> {
	private MusicBrainz client = MyApplication.getWebClient();
	private String term;

	public SearchLoader(String term) {
		this.term = term;
	}

	@Override
	public AsyncResult<SearchResults> loadInBackground() {

		try {
			SearchResults results = new SearchResults(client.searchArtist(term), client.searchReleaseGroup(term));
			// Only reached when both requests succeed; an IOException from either one discards any
			// partial results and returns an EXCEPTION result without assigning data.
			data = new AsyncResult<SearchResults>(LoaderStatus.SUCCESS, results);
		} catch (IOException e) {
			return new AsyncResult<SearchResults>(LoaderStatus.EXCEPTION, e);
		}

		return data;
	}
}
