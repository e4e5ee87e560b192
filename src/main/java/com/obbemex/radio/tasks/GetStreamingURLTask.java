/*
 * Resolves a stream for a song from a station lookup URL, records the station locally and starts
 * playback. The constructor hands the song to MultiPlayerService at once, and onPreExecute
 * broadcasts a play-state update with code 7. doInBackground fetches and parses stations and
 * copies the first one's call sign, stream URL and id into the song. onPostExecute then stores or
 * completes the station record and plays the song by cast broadcast or through the service,
 * optionally counting the click. On failure it shows a toast and broadcasts code 4.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.StationParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetStreamingURLTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private Song song;
    private List<Station> stationList;
    /**
     * When true, each successful lookup adds one to the stored song-click count.
     */
    private boolean isIncreaseCount;

    public GetStreamingURLTask(Context context, Song song, boolean isIncreaseCount) {
        this.context = context;
        this.song = song;
        this.isIncreaseCount = isIncreaseCount;
        // The song is registered before the task runs, so at this point it has no stream URL yet.
        MultiPlayerService.setSong(song);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Any exception from the broadcast is swallowed so it cannot stop the task from starting.
        try {
            Intent updatePlayState = new Intent("intent_udpate_play_state");
            updatePlayState.putExtra("extra_int", 7);
            context.sendBroadcast(updatePlayState);
        } catch (Exception e) {
        }
    }

    @Override
    protected Boolean doInBackground(String... sText) {

        // The single argument is the complete lookup URL; any further arguments are ignored.
        String url = sText[0];
        try {
            if (isCancelled()) {
                return false;
            }

            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);

            connection.connect();

            InputStream in = connection.getInputStream();
            String jsonp = ConnectionUtils.inputStreamToString(in);

            // Only the first parsed station is used; the rest are ignored.
            stationList = StationParser.extractJsonToStations(jsonp, context);

            if (stationList != null && stationList.size() > 0) {
                System.out.println("encoding="+stationList.get(0).getEncoding());
                // These setters change the caller's song, which onPostExecute later puts into the
                // play intent, so the resolved stream URL travels with it.
                song.setCallSign(stationList.get(0).getCallSign());
                song.setUrl(stationList.get(0).getStreamUrl());
                song.setStationId(stationList.get(0).getStationId());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // Safe because a true result means stationList was non-null and non-empty.
            Station station = stationList.get(0);
            Station tempStation = DbAdapter.getSingleInstance().fetchStationById(
                    (int) station.getStationId());
            // An unknown station is inserted whole; a known one only gets a missing stream or
            // website URL filled in and is never overwritten, and if both are missing update runs
            // twice.
            if (tempStation == null) {
                station.insert();
            } else {
                if (tempStation.getStreamUrl() == null) {
                    tempStation.setStreamUrl(station.getStreamUrl());
                    tempStation.update();
                }
                if (tempStation.getWebsiteUrl() == null) {
                    tempStation.setWebsiteUrl(station.getWebsiteUrl());
                    tempStation.update();
                }
            }

            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // The sp_is_casting preference chooses the route: a broadcast for the cast side, or an
            // intent_play start of MultiPlayerService.
            if (sp.getBoolean("sp_is_casting", false)) {
                Intent i = new Intent("intent_play_cast");
                i.putExtra("song", song);
                context.sendBroadcast(i);
            } else {
                Intent i = new Intent(context, MultiPlayerService.class);
                i.setAction("intent_play");
                i.putExtra("song", song);
                context.startService(i);
            }
            if (isIncreaseCount) {
                // For example, a stored count of 4 becomes 5; commit writes synchronously on the
                // UI thread.
                int currentCount = sp.getInt("sp_num_song_clicks", 0);
                currentCount++; // increase count
                sp.edit().putInt("sp_num_song_clicks", currentCount).commit();
            }
        } else {
            // On failure the user sees the no_station_playing message, and listeners get
            // play-state code 4.
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.no_station_playing),
                    Toast.LENGTH_SHORT).show();
            Intent updatePlayState = new Intent("intent_udpate_play_state");

            updatePlayState.putExtra("extra_int", 4);
            context.sendBroadcast(updatePlayState);
        }
    }
}
