/*
 * Loads the shows of one genre from the local database off the main thread and hands them to a
 * listener that may be attached before or after the load finishes. onPostExecute stores the result
 * and dispatches it. setListener dispatches again at once if the task has already finished, so a
 * listener set late, or set again, still gets the stored outcome.
 */
package com.obbemex.radio.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.AsyncTaskListener;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Show;

import java.util.Collections;
import java.util.List;

public class GetShowsFromDBTask extends AsyncTask<String, Void, List<Show>> {

	private AsyncTaskListener<List<Show>> listener;
	/**
	 * Set only when the query throws; it makes dispatchResult call onError instead of onSuccess,
	 * even though resultList then holds an empty list.
	 */
	private Exception e;
	private ProgressBar pb;
	private TextView tv;
	private List<Show> resultList;

	public GetShowsFromDBTask(ProgressBar pb, TextView tv) {
		this.pb = pb;
		this.tv = tv;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pb.setVisibility(View.VISIBLE); 
		tv.setVisibility(View.VISIBLE); 
	}

	@Override
	protected List<Show> doInBackground(String... sText) {
		try {
			if (isCancelled()) {
				return Collections.emptyList();
			} else { 
				return DbAdapter.getSingleInstance().fetchShowListByGenre(sText[0]);
			}
		} catch (Exception e) {
			this.e = e;
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	@Override
	protected void onPostExecute(List<Show> result) {
		super.onPostExecute(result);

		resultList = result;
		dispatchResult();
	}

	public void setListener(AsyncTaskListener<List<Show>> listener) {
		this.listener = listener;

		if (getStatus().equals(AsyncTask.Status.FINISHED)) {
			dispatchResult();
		} else if (getStatus().equals(AsyncTask.Status.RUNNING) && pb != null) {
			pb.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	private void dispatchResult() {
		if (listener != null) {
			if (e == null) {
				listener.onSuccess(resultList);
			} else {
				listener.onError(e);
			}
			listener.onFinally();
		}
	} 
}
