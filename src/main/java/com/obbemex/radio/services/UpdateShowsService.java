/*
 * Starts a GetUberGuideTask when the service handles an intent.
 */
package com.obbemex.radio.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.obbemex.radio.tasks.GetUberGuideTask;

public class UpdateShowsService extends IntentService {
	
	public UpdateShowsService() {
		super("Intent Service to update shows");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		updateShows(intent);	
	}
	
	private void updateShows(Intent i) {
		Log.d("updateShowsService", "updating shows");
		// The triggering intent goes to the task as is, with -1 and two nulls for its other
		// arguments.
		GetUberGuideTask task = new GetUberGuideTask(getApplicationContext(), -1, i, null, null);
		task.execute();
	}

}
