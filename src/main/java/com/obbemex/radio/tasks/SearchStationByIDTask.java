/*
 * doInBackground requests the station record for the given id from the station API, parses the
 * body with StationParser and returns the first station found. onPostExecute then sets that
 * station's call sign into etSearch on the UI thread. A failed request or an empty result yields
 * null, which leaves the field as it was.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import com.obbemex.radio.models.Station;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.StationParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Looks a station up by its id and writes its call sign into the search field, which then runs
 * the station search.
 */
public class SearchStationByIDTask extends AsyncTask<String, Void, Station> {

    private Context context;
    private EditText etSearch;

    public SearchStationByIDTask(Context context, EditText etSearch, boolean isAutoPlay) {
        this.context = context;
        this.etSearch = etSearch;
    }

    @Override
    protected Station doInBackground(String... sText) {
        try {
            // Cancellation is checked only here, before the request. A cancel during the request
            // is handled by AsyncTask, which then skips onPostExecute.
            if (isCancelled()) {
                return null;
            }

            String url = String.format("http://api.dar.fm/uberstationurl.php?station_id=%1$s&callback=json&intl=1&partner_token=%2$s",
                    sText[0], "YOUR_PARTNER_TOKEN");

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

            List<Station> stationList = StationParser.extractJsonToStations(jsonp, context);
            // Several stations may match; only the first is used.
            if (stationList.size() > 0) {
                return stationList.get(0);
            }
        } catch (Exception e) {
            // Any failure, in the network or in parsing, is logged and falls through to the null
            // return.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Station station) {
        super.onPostExecute(station);

        if (station == null) {
            return;
        }

        etSearch.setText(station.getCallSign());
    }
}
