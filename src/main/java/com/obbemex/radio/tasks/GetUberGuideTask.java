/*
 * Downloads the full show guide on a background thread and stores it in the shared DbAdapter, then
 * returns either every parsed show or only the shows in one talk category. onPreExecute resets all
 * stored shows with updateAllShows(0) and shows the progress views. doInBackground fetches and
 * parses the JSONP text, inserts the shows and filters them. onPostExecute keeps the result,
 * delivers it through dispatchResult, clears the "sp_is_shows_updating" preference and completes
 * the wakeful intent. Because the result and any error are kept in fields, a listener attached
 * with setListener after the task has finished still receives them.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.receivers.AlarmInitReceiver;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.ShowParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GetUberGuideTask extends AsyncTask<String, Void, List<Show>> {

    private Context context;
    /**
     * Either an index into the talk_category_list array resource, Constants.TALK_CATEGORY_ANE for
     * the "ACE" genre, or -1 to return every parsed show.
     */
    private int searchType;
    private List<Show> showList;
    private TextView tv;
    private ProgressBar pb;
    /**
     * Wakeful broadcast intent from AlarmInitReceiver; when non-null it is completed in
     * onPostExecute so the wake lock it holds is released.
     */
    private Intent intent;
    private AsyncTaskListener<List<Show>> listener;
    /**
     * Last delivered result, kept so that setListener can replay it to a listener that arrives
     * late.
     */
    private List<Show> result;
    /**
     * Failure captured in doInBackground; when set, dispatchResult reports onError instead of
     * onSuccess.
     */
    private Exception e;

    public GetUberGuideTask(Context context, int searchType, Intent intent,
            ProgressBar pb, TextView tv) {
        this.context = context;
        this.searchType = searchType;
        this.intent = intent;
        this.pb = pb;
        this.tv = tv;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        showList = new ArrayList<>();
        // Only pb is null-checked, yet tv is shown under the same check, so a caller that passes a
        // progress bar must also pass the text view.
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        }
        // Runs on the UI thread before the download. dispatchResult makes the same call with 1
        // when the fetch fails and no listener is attached.
        DbAdapter.getSingleInstance().updateAllShows(0);
    }

    @Override
    protected List<Show> doInBackground(String... sText) {
        // This local shadows the field; the field is refilled below and then returned through this
        // local.
        List<Show> showList;
        String url = String.format(
                "http://api.dar.fm/uberguide.php?partner_token=%s&intl=1&callback=json",
                "YOUR_PARTNER_TOKEN");

        try {
            if (!isCancelled()) {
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
                List<Show> tempList = ShowParser.extractJsonToShows(jsonp);
                // Shows are stored before filtering, so the genre query below reads the rows that
                // were just inserted.
                DbAdapter.getSingleInstance().insertAllShows(tempList);

                List<String> categoryList = new ArrayList<>
                        (Arrays.asList(context.getResources().
                                getStringArray(R.array.talk_category_list)));

                // Example: searchType 2 queries the genre categoryList.get(2), while a searchType
                // equal to TALK_CATEGORY_ANE queries "ACE" instead of an array entry.
                if (searchType != -1) {
                    List<Show> genreShows = DbAdapter.getSingleInstance()
                            .fetchShowListByGenre(searchType == Constants.TALK_CATEGORY_ANE ? "ACE" : categoryList.get(searchType));
                    this.showList.clear();
                    if (genreShows != null) {
                        this.showList.addAll(genreShows);
                    }
                } else {
                    this.showList.clear();
                    this.showList.addAll(tempList);
                }

                showList = this.showList;
            } else {
                // A cancelled task returns an immutable empty list without touching the network.
                showList = Collections.emptyList();
            }

        } catch (Exception e) {
            // Any network, parsing or database failure is stored here and an empty list is
            // returned, so onPostExecute still runs and dispatchResult reports the error.
            this.e = e;
            e.printStackTrace();
            showList = Collections.emptyList();
        }
        return showList;
    }

    @Override
    protected void onPostExecute(List<Show> result) {
        super.onPostExecute(result);
        this.result = result;

        dispatchResult();


        Log.d("updateShowsService", "updating shows - COMPLETE");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The in-progress flag is cleared whether the fetch succeeded or failed.
        sp.edit().putBoolean("sp_is_shows_updating", false).apply();

        if (intent != null)
            AlarmInitReceiver.completeWakefulIntent(intent);
    }

    /**
     * Attaches a listener at any point in the task's life. If the task has finished, the stored
     * result or error is delivered at once. If it is still running, the progress views are shown
     * again.
     */
    public void setListener(AsyncTaskListener<List<Show>> listener) {
        this.listener = listener;
        if (getStatus().equals(AsyncTask.Status.FINISHED)) {
            dispatchResult();
        } else if (getStatus().equals(Status.RUNNING)) {
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * With a listener, calls onSuccess or onError and then always onFinally. Without one, a
     * failure only triggers updateAllShows(1).
     */
    private void dispatchResult() {
        if (listener != null) {
            if (e == null) {
                listener.onSuccess(result);
            } else {
                listener.onError(e);
            }

            listener.onFinally();
        } else if (e != null) {
            DbAdapter.getSingleInstance().updateAllShows(1);
        }
    }
}
