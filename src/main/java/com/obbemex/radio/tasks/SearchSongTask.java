/*
 * Searches songs for a query, adds every song listed for the given artist, and then shows the
 * list, passes it to a listener, or in autoplay mode starts playing the first song. doInBackground
 * makes two requests in order, first the song search and then the artist's full song list. A
 * failure in either one yields an empty list and keeps the exception. onPostExecute also caches
 * the result per artist in the ARTIST_SONGS event held by busProvider. In autoplay mode it retries
 * once with the artist name when nothing is found.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.adapters.SearchResultsAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.ArtistSongsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class SearchSongTask extends AsyncTask<String, Void, List<Song>> {
	
	private Context context;
	/**
	 * Holds the caller's list until onPostExecute; with a listener it is replaced by the result,
	 * which is what dispatchResult sends.
	 */
	private List<Song> songResultList;
	private RecyclerView.Adapter searchResultsAdapter;
	private String artist;
	private boolean isAutoPlay;
    /**
     * Counts autoplay retries: an empty result retries only while this is below 1, and the
     * playback screen opens only while it is between 0 and 2.
     */
    private int numTries;
    private ProgressBar pbLoading;

    private AsyncTaskListener<List<Song>> listener;

    /**
     * Set only on failure; it decides between onSuccess and onError in dispatchResult.
     */
    private Exception e;

    @Inject
    BusProvider busProvider;

	public SearchSongTask(Context context, List<Song> songResultList, RecyclerView.Adapter searchResultsAdapter,
                            String artist, boolean isAutoPlay, int numTries, ProgressBar pbLoading) {
		this.context = context;
		this.songResultList = songResultList;
		this.searchResultsAdapter = searchResultsAdapter;
		this.artist = artist;
		this.isAutoPlay = isAutoPlay;
        this.numTries = numTries;
        this.pbLoading = pbLoading;

        ((MyApplication) context.getApplicationContext()).inject(this);
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        // songResultList may be null for callers that only use a listener; the adapter is then
        // left untouched.
        if (songResultList != null) {
            songResultList.clear();
            searchResultsAdapter.notifyDataSetChanged();
        }
	}

	@Override
	protected List<Song> doInBackground(String... sText) {
        List<Song> retList;
		try {

            if (!isCancelled()) {
                // Exclamation marks are stripped from both the query and the artist before UTF-8
                // URL encoding. artist must not be null, or the exception lands in the catch below
                // and the task reports an error.
                String query = URLEncoder.encode(sText[0].replaceAll("!", ""), "UTF-8");
                String url = String.format("http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s",
                    query, "YOUR_PARTNER_TOKEN");
                String allSongsUrl = String.format("http://api.dar.fm/allsongs.php?artist=%1$s&callback=json&partner_token=%2$s",
                    URLEncoder.encode(artist.replaceAll("!", ""), "UTF-8"), "YOUR_PARTNER_TOKEN");

                // Get songs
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
                List<Song> tempList = PlaylistParser.extractJsonToSongList(jsonp, context);

                // Get all songs
                URL mUrlAllSongs = new URL(allSongsUrl);
                HttpURLConnection allSongsConnection = (HttpURLConnection) mUrlAllSongs.openConnection();
                allSongsConnection.setRequestMethod("GET");
                allSongsConnection.setDoInput(true);
                allSongsConnection.setRequestProperty("Connection", "close");
                allSongsConnection.setInstanceFollowRedirects(true);
                allSongsConnection.setUseCaches(false);
                allSongsConnection.connect();
                InputStream allSongsIn = allSongsConnection.getInputStream();
                String allSongsJsonp = ConnectionUtils.inputStreamToString(allSongsIn);
                List<Song> tempAllSongsList = PlaylistParser.extractJsonToAllSongsList(allSongsJsonp);

                // Merge list of songs
                retList = CommonTaskUtils.removeDuplicateSongs(tempList, true);
                retList.addAll(retList.size(), tempAllSongsList);
            } else {
                retList = Collections.EMPTY_LIST;
            }
		} catch (Exception e) {
            // An error in either request or in parsing replaces the whole result with an empty
            // list, even when the first request succeeded.
            this.e = e;
			e.printStackTrace();
			retList = Collections.EMPTY_LIST;
		}
		return retList;
	}

	@Override
	protected void onPostExecute(List<Song> result) {
		super.onPostExecute(result);

        // With a listener, only the listener is told: the list, adapter, artist cache, retry and
        // autoplay steps are all skipped, and the progress bar stays as it is.
        if (listener != null) {
            this.songResultList = result;
            dispatchResult();
        } else {
            if (pbLoading != null) {
                pbLoading.setVisibility(View.GONE);
            }

            if (songResultList != null) {
                songResultList.clear();
                songResultList.addAll(result);
                if (searchResultsAdapter instanceof SearchResultsAdapter) {
                    ((SearchResultsAdapter) searchResultsAdapter).genRandomNum();
                }
                searchResultsAdapter.notifyDataSetChanged();
            }

            // The result, even when empty, is stored under the upper-cased artist name in the
            // shared ARTIST_SONGS map and replaces any earlier list for that key.
            if (artist != null) {
                ArtistSongsEvent artistSongsEvent = (ArtistSongsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_SONGS);
                HashMap<String, List<Song>> artistSongsMap = artistSongsEvent.getData();
                artistSongsMap.put(artist.toUpperCase(), result);
                artistSongsEvent.setData(artistSongsMap);
            }

            if (result.size() < 1) {
                if (!isAutoPlay) {
                    Toast.makeText(context,
                        context.getResources().getString(R.string.no_other_songs), Toast.LENGTH_SHORT).show();
                }
                // Example: a first autoplay search with numTries 0 finds nothing, so a new task
                // searches by the artist name with numTries 1. If that also returns nothing, no
                // further retry happens, and since autoplay is on, no missing-songs toast is
                // shown.
                if (isAutoPlay && numTries < 1) {
                    ++numTries;
                    // The retry shares this task's list, adapter and progress bar and always runs
                    // in autoplay mode.
                    SearchSongTask task =  new SearchSongTask(context, songResultList, searchResultsAdapter, artist, true, numTries, pbLoading);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{ artist });
                    Toast.makeText(context, context.getResources().getString(R.string.play_next_song_from_artist), Toast.LENGTH_SHORT).show();
                }
            } else if (isAutoPlay) {
                Song song = result.get(0);
                MultiPlayerService.setSong(song);
                RecoSongsEvent recoSongsEvent = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
                // Recommendations held by the RECO_SONGS event are cleared whenever autoplay picks
                // a new song.
                recoSongsEvent.setData(null);

                // A retry with numTries 1 still opens the playback screen; a caller passing a
                // negative value or 3 or more gets playback without the activity starting.
                if (numTries >= 0 && numTries < 3) {
                    Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
                    context.startActivity(intentSongSelected);
                }

                // The lookup query joins the song's artist and title behind the @artist and @title
                // markers and runs on the thread pool.
                GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context, song, false);
                getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ "@artist " + song.getArtiste() + "@title " + song.getTitle() });
            }
        }
	}

    // MUST be called in the same thread as postExecute
    public void setListener(AsyncTaskListener<List<Song>> listener) {
        this.listener = listener;

        // A finished task has already run onPostExecute, so the result is sent now. A running task
        // shows the progress bar again, since onPostExecute leaves it alone once a listener is
        // set. A pending task only stores the listener.
        if (getStatus().equals(Status.FINISHED)) {
            dispatchResult();
        } else if (getStatus().equals(Status.RUNNING)) {
            if (pbLoading != null) {
                pbLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing without a listener; onFinally runs after either onSuccess or onError.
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
