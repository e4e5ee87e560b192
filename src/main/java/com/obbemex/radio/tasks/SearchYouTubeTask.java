/*
 * Runs a YouTube Data API v3 search off the main thread for the text given to execute, limited to
 * syndicated videos with strict safe search, and turns the JSON answer into a Song through
 * YouTubeParser. On the main thread, onPostExecute passes that Song's stream URL to the
 * VideoFragment given to the constructor. Cancellation before the request, or any exception while
 * building the URL, connecting, reading or parsing, yields null, and a null result leaves the
 * fragment untouched.
 */
package com.obbemex.radio.tasks;

import android.os.AsyncTask;

import com.obbemex.radio.fragments.VideoFragment;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.YouTubeParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Searches YouTube for the given text and hands the first video's id to the player screen's
 * VideoFragment.
 */
public class SearchYouTubeTask extends AsyncTask<String, Void, Song> {

    /**
     * Set once by the constructor and read only in onPostExecute; a null fragment is allowed and
     * just means the result is dropped.
     */
    private VideoFragment videoFragment;

    public SearchYouTubeTask(VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    @Override
    protected Song doInBackground(String... sText) {
        try {
            // Checked once, before any network work; a cancel that comes later does not stop the
            // request, though AsyncTask then calls onCancelled instead of onPostExecute.
            if (isCancelled()) {
                return null;
            }

            // Only the first argument is used, and encoding keeps characters such as '&' or spaces
            // inside the q parameter, e.g. "Simon & Garfunkel" becomes "Simon+%26+Garfunkel"; with
            // no argument the index error is caught below and null is returned.
            String query = URLEncoder.encode(sText[0], "UTF-8");
            String url = String.format("https://www.googleapis.com/youtube/v3/search?part=id,snippet&videoSyndicated=true&safeSearch=strict&q=%1$s&type=video&key=%2$s",
                    query, "YOUR_YOUTUBE_API_KEY");

            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.connect();

            // For an HTTP error status this throws an IOException, which ends in the catch below.
            InputStream in = connection.getInputStream();
            // Reads the whole body as UTF-8 and closes the stream.
            String json = ConnectionUtils.inputStreamToString(in);

            // The video id comes back in the song's stream URL.
            return YouTubeParser.extractJsonToVidId(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Song result) {
        super.onPostExecute(result);

        if (result != null && videoFragment != null) {
            videoFragment.setVideoId(result.getStreamUrl());
        }
    }
}
