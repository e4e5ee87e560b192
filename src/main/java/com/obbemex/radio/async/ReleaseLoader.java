/*
 * Looks up one release by MBID on a background thread and wraps the outcome in an
 * AsyncEntityResult with its status.
 */
package com.obbemex.radio.async;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.musicbrainz.data.Release;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.async.result.AsyncEntityResult;
import com.obbemex.radio.async.result.LoaderStatus;

import java.io.IOException;

/**
 * Loads a release with its tracks from the MusicBrainz client.
 */
public class ReleaseLoader extends PersistingAsyncTaskLoader<AsyncEntityResult<Release>> {
	private MusicBrainz client = MyApplication.getWebClient();
	private String mbid;

	public ReleaseLoader(String mbid) {
		this.mbid = mbid;
	}

	@Override
	public AsyncEntityResult<Release> loadInBackground() {
		try {
			// A success is stored in data, so the persisting base class delivers it again on the
			// next start instead of reloading.
			data = new AsyncEntityResult<Release>(LoaderStatus.SUCCESS, client.lookupRelease(mbid));
		} catch (IOException e) {
			// A failure is returned without being stored, so data stays as it was and a later
			// start loads again.
			return new AsyncEntityResult<Release>(LoaderStatus.EXCEPTION, e);
		}
		return data;
	}
}
