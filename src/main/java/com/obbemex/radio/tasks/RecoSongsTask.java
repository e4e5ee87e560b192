/*
 * Fetches song recommendations for one artist from a remote API on a background thread and shows
 * them in a horizontal list. onPreExecute hides the empty view and shows the progress bar.
 * doInBackground requests and parses the reply and records any exception. onPostExecute either
 * fills the caller's list and adapter or, when a listener is set, hands the result to it.
 * setListener may be called before or after completion, because both paths go through
 * dispatchResult.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.adapters.HorizontalAdsAdapter;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class RecoSongsTask extends AsyncTask<String, Song, List<Song>> {
	
	/**
	 * Starts as an empty list in onPreExecute and is replaced by the result in onPostExecute;
	 * dispatchResult sends whatever it holds.
	 */
	private List<Song> songResultList;
	private Context context;
	private ProgressBar pbLoading;
    private TextView tvEmpty;
    private MainPageItem item;
    private List<Song> recoSongList;
    private HorizontalAdsAdapter adapter;
    private AsyncTaskListener<List<Song>> listener;

    /**
     * Set only when doInBackground fails; a non-null value makes dispatchResult call onError
     * instead of onSuccess.
     */
    private Exception e;

    @Inject
    BusProvider busProvider;

	public RecoSongsTask(Context context, ProgressBar pbLoading, TextView tvEmpty,
                                MainPageItem item, List<Song> recoSongList, HorizontalAdsAdapter adapter) {
		this.context = context;
		this.pbLoading = pbLoading;
        this.tvEmpty = tvEmpty;
        this.item = item;
        this.recoSongList = recoSongList;
        this.adapter = adapter;

        ((MyApplication) context.getApplicationContext()).inject(this);
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		songResultList = new ArrayList<Song>();

        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
		// Unlike tvEmpty, pbLoading is not null-checked here or in onPostExecute, so a progress
		// bar must be supplied.
		pbLoading.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected List<Song> doInBackground(String... sText) {
		List<Song> retList;
		try {
            if (!isCancelled()) {
                // Only the first argument is used, as the artist name; it is URL-encoded as UTF-8
                // before going into the query string.
                String query = URLEncoder.encode(sText[0], "UTF-8");
                String url = String.format("http://api.dar.fm/reco2.php?artist=%1$s&callback=json&intl=1&partner_token=%2$s",
                        query, "YOUR_PARTNER_TOKEN");
                URL mUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "close");
                connection.setInstanceFollowRedirects(true);
                connection.setUseCaches(false);
                connection.connect();
                InputStream in = connection.getInputStream();

                String jsonp = ConnectionUtils.inputStreamToString(in);
                retList = PlaylistParser.extractJsonToTopSongList(jsonp, context, true);
            } else {
                retList = Collections.emptyList();
            }
		} catch (Exception e) {
            // Any failure, from encoding through parsing, ends in an empty list rather than null,
            // so onPostExecute can always call addAll on it.
            this.e = e;
			e.printStackTrace();
			retList = Collections.emptyList();
		}
		return retList;
	}

	@Override
    protected void onPostExecute(List<Song> result) {
		super.onPostExecute(result);

        // Kept for a listener attached later. With a listener, the progress bar, item and adapter
        // are left for the listener to handle.
        this.songResultList = result;
        if (listener != null) {
            dispatchResult();
        } else {
            pbLoading.setVisibility(View.GONE);
            // Marked finished even when the result is empty or came from a failure.
            item.setIsLoadFinish(true);
            recoSongList.clear();
            recoSongList.addAll(result);
            adapter.notifyDataSetChanged();
        }
	}

    public void setListener(AsyncTaskListener<List<Song>> listener) {
        this.listener = listener;

        // A finished task has already passed onPostExecute and will not dispatch again, so the
        // result is sent now. A running task shows the progress bar again, since onPostExecute
        // leaves it alone once a listener is set. A pending task only stores the listener.
        if (getStatus().equals(Status.FINISHED)) {
            dispatchResult();
        } else if (getStatus().equals(Status.RUNNING)) {
            if (pbLoading != null) {
                pbLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends either the list or the exception, never both, then always calls onFinally; does
     * nothing while no listener is set.
     */
    private void dispatchResult() {
        if (listener != null) {
            if (e == null) {
                listener.onSuccess(songResultList);
            } else {
                listener.onError(e);
            }
            listener.onFinally();
        }
    }
}
