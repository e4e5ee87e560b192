/*
 * Chooses and starts the next song for the player according to mMode. doInBackground builds a
 * query URL: a free-text song search in artist mode, an artist-and-title search for the next
 * favorite, or an artist recommendation in recommended and stay-on-station modes. It then
 * downloads and parses the song list. onPostExecute plays one result through
 * CommonTaskUtils.playSong. When nothing comes back, favorites mode asks RefreshPlaylistReceiver
 * to retry, up to Constants.MAX_NUM_RETRIES counted in shared preferences; artist mode falls back
 * to top stations for the song's genre.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.receivers.RefreshPlaylistReceiver;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;
import com.obbemex.radio.utils.TextUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

public class PlayNextSongTask extends AsyncTask<String, Void, List<Song>> {

    /**
     * Position in the favorites list; in favorites mode it is advanced, wrapped, and written back
     * to MultiPlayerService before use.
     */
    private int mCurrentIndex;
    /**
     * One of the MultiPlayerService MODE_ constants; it picks both the request URL and the parser.
     */
    private int mMode;
    private Context mContext;
    /**
     * Song the task started from; it is forwarded in retry broadcasts and supplies the genre for
     * the artist-mode fallback.
     */
    private Song mSong;

    @Inject
    BusProvider busProvider;
    private SharedPreferences sp;

    public PlayNextSongTask(Context context, Song song, int currentIndex, int mode) {
        mContext = context;
        mSong = song;
        mCurrentIndex = currentIndex;
        mMode = mode;

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        ((MyApplication) mContext.getApplicationContext()).inject(this);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected List<Song> doInBackground(String... sText) {
        String query = "";
        String url = "";
        // query stays empty when no argument is given; favorites mode builds its own query and
        // ignores it.
        if (sText != null && sText.length > 0) {
            query = sText[0];
        }
        switch (mMode) {
            case MultiPlayerService.MODE_ARTIST:
                // search songs by query; the whole query is URL-encoded
                try {
                    // UTF-8 is always supported by Java, so the fallback that only turns spaces
                    // into plus signs is not expected to run.
                    query = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    query = query.replaceAll(" ", "+");
                }
                url = String.format(
                        "http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s",
                        query, "YOUR_PARTNER_TOKEN");
                break;
            case MultiPlayerService.MODE_FAVORITES:
                // next song from the favorites list
                List<FavoriteSong> favSongs = DbAdapter.getSingleInstance().fetchFavoriteSongList(-1);
                List<Song> songs = new ArrayList<>();
                // Each favorite is resolved to its full Song by id before an index is chosen.
                for (FavoriteSong favSong : favSongs) {
                    Song song = DbAdapter.getSingleInstance().fetchSongById(favSong.getSongId());
                    songs.add(song);
                }
                // Example: with 3 favorites, index 2 becomes 3 and wraps to 0, while index 0
                // becomes 1; a starting index of -1 selects the first favorite.
                mCurrentIndex++;
                if (mCurrentIndex >= songs.size()) {
                    mCurrentIndex = 0;
                }
                MultiPlayerService.setCurrentIndex(mCurrentIndex);
                // With no favorites, url stays empty and the request is skipped, which leads
                // onPostExecute to the retry path.
                Song song = songs.isEmpty() ? null : songs.get(mCurrentIndex);
                if (song != null) {
                    // Example: artist X and title Y give "@artist X@title Y", which is then
                    // URL-encoded as a whole.
                    String formatString = "@artist %1$s@title %2$s";
                    query = String.format(formatString, song.getArtiste(), song.getTitle());
                    try {
                        query = URLEncoder.encode(query, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        query = query.replaceAll(" ", "+");
                    }
                    url = String.format(
                            "http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s",
                            query, "YOUR_PARTNER_TOKEN");
                }
                break;
            case MultiPlayerService.MODE_RECOMMENDED:
            case MultiPlayerService.MODE_STAY_ON_STATION:
                // recommendations by artist
                try {
                    query = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // This fallback also escapes apostrophes as %27, which the other two fallbacks
                    // do not.
                    query = query.replaceAll(" ", "+").replaceAll("'", "%27");
                }
                url = String.format(
                        "http://api.dar.fm/reco2.php?artist=%1$s&callback=json&intl=1&partner_token=%2$s",
                        query, "YOUR_PARTNER_TOKEN");
                break;
        }

        List<Song> songList = null;

        try {
            // The request is skipped when the task is cancelled or when TextUtils.checkNull flags
            // the url.
            if (!isCancelled() && !TextUtils.checkNull(url)) {
                URL mUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "close");
                connection.setInstanceFollowRedirects(true);

                // Preventing caching
                connection.setUseCaches(false);

                // Now connect!
                connection.connect();

                InputStream in = connection.getInputStream();
                String jsonp = ConnectionUtils.inputStreamToString(in);
                songList = new ArrayList<>();
                switch (mMode) {
                    case MultiPlayerService.MODE_ARTIST:
                        songList = PlaylistParser
                                .extractJsonToSongList(jsonp, mContext);
                        // Only artist-search results are de-duplicated; favorites and
                        // recommendation results are used as parsed.
                        songList = CommonTaskUtils.removeDuplicates(songList);
                        break;
                    case MultiPlayerService.MODE_FAVORITES:
                        songList = PlaylistParser.extractJsonToSongList(jsonp, mContext);
                        break;
                    case MultiPlayerService.MODE_RECOMMENDED:
                    case MultiPlayerService.MODE_STAY_ON_STATION:
                        songList = PlaylistParser.extractJsonToTopSongList(jsonp,
                                mContext, false);
                        break;
                }
            } else {
                songList = Collections.emptyList();
            }
        } catch (Exception e) {
            // Any failure yields an empty list, which sends onPostExecute down the fallback
            // branches.
            e.printStackTrace();
            songList = Collections.emptyList();
        }
        return songList;
    }

    @Override
    protected void onPostExecute(List<Song> result) {
        super.onPostExecute(result);

        // Example: outside favorites mode with 5 results, nextInt gives 0 to 4 and the increment
        // gives 1 to 5, with 5 wrapping to 0, so any result can play. In favorites mode, index
        // goes from -1 to 0, so the first search hit plays.
        if (result.size() > 0) {
            Random random;
            int index = -1;
            if (mMode != MultiPlayerService.MODE_FAVORITES) {
                random = new Random();
                index = random.nextInt(result.size());
            }

            index++;
            if (index >= result.size()) {
                index = 0;
            }
            CommonTaskUtils.playSong(mContext, result.get(index));
        } else if (mMode == MultiPlayerService.MODE_FAVORITES) {
            // The retry count persists in preferences across tasks. Once it would exceed
            // MAX_NUM_RETRIES, no further retry broadcast is sent.
            int numRetries = sp.getInt("sp_num_retries", 0);
            numRetries++;
            if (numRetries <= Constants.MAX_NUM_RETRIES) {
                Intent refreshPlaylistIntent = new Intent(mContext, RefreshPlaylistReceiver.class);
                refreshPlaylistIntent.putExtra("song", mSong);
                // Sends the index that was already advanced in doInBackground, not the one the
                // task was created with.
                refreshPlaylistIntent.putExtra("extra_int", mCurrentIndex);
                mContext.sendBroadcast(refreshPlaylistIntent);
                sp.edit().putInt("sp_num_retries", numRetries).apply();
            }
        } else if (mMode == MultiPlayerService.MODE_ARTIST) {
            Song tempSong = MultiPlayerService.getSong();
            if (tempSong != null) {
                // Clears the call sign on the service's current song before the play-state
                // broadcast.
                tempSong.setCallSign(null);
                MultiPlayerService.setSong(tempSong);
            }
            Intent updatePlayState = new Intent("intent_udpate_play_state");
            updatePlayState.putExtra("extra_int", 8);
            mContext.sendBroadcast(updatePlayState);
            List<String> genreList = new ArrayList<>(Arrays.asList(mContext
                    .getResources().getStringArray(R.array.genre_list)));
            String genre = mSong.getGenre();
            if (TextUtils.checkNull(genre)) {
                genre = genreList.get(0);
            } else {
                // Example: genre "Rock,Pop" uses the second part, "Pop"; a genre without a comma
                // is used whole, and a genre not found in genre_list maps to index 0.
                if (genre.contains(",")) {
                    genre = genre.split(",")[1];
                }
            }

            int index = genreList.indexOf(genre);
            if (index < 0) {
                index = 0;
            }
            TopStationsTask topStationsTask = new TopStationsTask(mContext,
                    null,
                    null,
                    index,
                    null,
                    null,
                    null,
                    true);
            // The thread pool lets this task start without waiting behind other tasks on the
            // default serial executor.
            topStationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genre);
            RecoSongsEvent recoSongsEvent = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
            // Clears the recommended-songs event data before the mode-update broadcast.
            recoSongsEvent.setData(null);
            Intent intentUpdateSong = new Intent("intent_update_mode");
            mContext.sendBroadcast(intentUpdateSong);
        }
    }

}
