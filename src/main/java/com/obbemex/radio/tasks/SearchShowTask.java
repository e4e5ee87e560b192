/*
 * Searches the local show database for a text query and shows the matches through a show adapter,
 * with the option to start playing the first match. onPreExecute clears the caller's list, and
 * doInBackground runs the database query off the UI thread. onPostExecute refills the list and,
 * when isAutoPlay is set, hands the first show to the player service and opens the playback
 * screen.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.adapters.ShowAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.ImageUtils;

import java.util.Collections;
import java.util.List;

public class SearchShowTask extends AsyncTask<String, Void, List<Show>> {
	
	private Context context;
	private List<Show> showResultList;
	private ShowAdapter showAdapter;
	private boolean isAutoPlay;
    private ProgressBar pbLoading;

	public SearchShowTask(Context context, List<Show> showResultList, ShowAdapter showAdapter, boolean isAutoPlay, ProgressBar pbLoading) {
		this.context = context;
		this.showResultList = showResultList;
		this.showAdapter = showAdapter;
		this.isAutoPlay = isAutoPlay;
        this.pbLoading = pbLoading;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
		showResultList.clear();
		showAdapter.notifyDataSetChanged();
	}

	@Override
	protected List<Show> doInBackground(String... sText) {
        List<Show> tempList = DbAdapter.getSingleInstance().searchShowList(sText[0]);
        // A null from the database becomes an empty list, so onPostExecute can call addAll and
        // size without a check.
        return (tempList == null? Collections.EMPTY_LIST : tempList);
	}

	@Override
	protected void onPostExecute(List<Show> result) {
		super.onPostExecute(result);
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }

		showResultList.clear();
		showResultList.addAll(result);
		showAdapter.genRandomNum();
		showAdapter.notifyDataSetChanged();

        // An empty result shows a toast and never autoplays, so result.get(0) below only runs on a
        // non-empty list.
        if (result.size() < 1) {
            Toast.makeText(context,
                context.getResources().getString(R.string.no_shows_found), Toast.LENGTH_SHORT).show();
        } else if (isAutoPlay) {
            Show show = result.get(0);
            // The show's genre text is mapped to a category number through ImageUtils before being
            // stored on the service.
            MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(show.getGenre(), context));
            MultiPlayerService.setShow(show);

            Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
            context.startActivity(intentSongSelected);

            // Get updated streaming URL every time show is selected
            String getStreamingURLString = String.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s",
                show.getShowId(), "YOUR_PARTNER_TOKEN");
            // The streaming URL is fetched on the thread pool rather than the default serial
            // executor, so it can run alongside other tasks.
            GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, show, 0);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{ getStreamingURLString });
        }
	}
}
