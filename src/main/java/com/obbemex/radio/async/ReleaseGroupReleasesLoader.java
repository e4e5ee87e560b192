/*
 * Fetches the releases for one MusicBrainz identifier on a background thread through the shared
 * web client's browseReleases call. It wraps either the list or the IOException in an AsyncResult
 * with the matching status.
 */
package com.obbemex.radio.async;

import android.support.v4.content.AsyncTaskLoader;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.musicbrainz.data.ReleaseInfo;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.async.result.AsyncResult;
import com.obbemex.radio.async.result.LoaderStatus;

import java.io.IOException;
import java.util.List;

public class ReleaseGroupReleasesLoader extends AsyncTaskLoader<AsyncResult<List<ReleaseInfo>>> {
	private MusicBrainz client = MyApplication.getWebClient();
	private String mbid;

	public ReleaseGroupReleasesLoader(String mbid) {
		super(MyApplication.get());
		this.mbid = mbid;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Forcing a load on every start means each start repeats the network request, since no
		// earlier result is kept to be delivered instead.
		forceLoad();
	}

	@Override
	public AsyncResult<List<ReleaseInfo>> loadInBackground() {
		AsyncResult<List<ReleaseInfo>> result;

		try {
			List<ReleaseInfo> releases = client.browseReleases(mbid);
			result = new AsyncResult<List<ReleaseInfo>>(LoaderStatus.SUCCESS, releases);

		} catch (IOException e) {
			result = new AsyncResult<List<ReleaseInfo>>(LoaderStatus.EXCEPTION, e);
		}

		return result;
	}
}
