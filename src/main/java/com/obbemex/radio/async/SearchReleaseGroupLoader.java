/*
 * Searches release groups matching a term in the background and wraps the hits as
 * release-group-type SearchResults.
 */
package com.obbemex.radio.async;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.async.result.AsyncResult;
import com.obbemex.radio.async.result.LoaderStatus;
import com.obbemex.radio.async.result.SearchResults;

import java.io.IOException;

public class SearchReleaseGroupLoader extends PersistingAsyncTaskLoader<AsyncResult<SearchResults>> {
	private MusicBrainz client = MyApplication.getWebClient();
	private String term;

	public SearchReleaseGroupLoader(String term) {
		this.term = term;
	}

	@Override
	public AsyncResult<SearchResults> loadInBackground() {
		try {
			SearchResults results = new SearchResults(SearchResults.SearchType.RELEASE_GROUP, client.searchReleaseGroup(term));
			// The success result is kept in the inherited data field and returned; on an
			// IOException a fresh EXCEPTION result is returned instead, so data keeps whatever it
			// held before.
			data = new AsyncResult<SearchResults>(LoaderStatus.SUCCESS, results);

		} catch (IOException e) {
			return new AsyncResult<SearchResults>(LoaderStatus.EXCEPTION, e);
		}

		return data;
	}
}
