/*
 * Searches releases matching a term and returns the plain list of ReleaseInfo rather than
 * SearchResults, wrapped in an AsyncResult.
 */
package com.obbemex.radio.async;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.musicbrainz.data.ReleaseInfo;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.async.result.AsyncResult;
import com.obbemex.radio.async.result.LoaderStatus;

import java.io.IOException;
import java.util.List;

public class SearchReleaseLoader extends PersistingAsyncTaskLoader<AsyncResult<List<ReleaseInfo>>> {
	private MusicBrainz client = MyApplication.getWebClient();
	private String term;

	public SearchReleaseLoader(String term) {
		this.term = term;
	}

	@Override
	public AsyncResult<List<ReleaseInfo>> loadInBackground() {
		try {
			// Success is stored in the inherited data field; an IOException returns a new
			// EXCEPTION result without touching data.
			data = new AsyncResult<List<ReleaseInfo>>(LoaderStatus.SUCCESS, client.searchRelease(term));
		} catch (IOException e) {
			return new AsyncResult<List<ReleaseInfo>>(LoaderStatus.EXCEPTION, e);
		}
		return data;
	}
}
