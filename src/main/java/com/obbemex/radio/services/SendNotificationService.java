/*
 * Runs a scheduled check against timestamps kept in the default shared preferences. It may start a
 * SendNotificationTask, and once a week it starts one TopSongsTask per genre. Each timestamp is
 * written before its task is started, so a failing task still counts as a run.
 */
package com.obbemex.radio.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.tasks.SendNotificationTask;
import com.obbemex.radio.tasks.TopSongsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SendNotificationService extends IntentService {
	private static final String TAG = "SendNotificationService";
	
	public SendNotificationService() {
		super("Intent Service to send notification");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		sendNotification();	
	}
	
	private void sendNotification() {
		Log.d(TAG, "sending notification");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// check if need to send reminder (send notification every 24h)
		long now = (new Date()).getTime();
		// A stored value of 0 means no notification was ever sent, so on the first check only the
		// launch-time rule can block one.
		long lastTimeNotifSent = sp.getLong("sp_last_notif_sent_time", 0L);
		boolean isNotifOn = sp.getBoolean("sp_show_new_song_notif", true);
		// With no stored launch time this defaults to now, so the difference is 0 and nothing is
		// sent on that run.
		long lastAppLaunchTime = sp.getLong("sp_last_app_launch", now);
		if (isNotifOn && (now - lastAppLaunchTime) > Constants.NOTIF_CHECK 
				&& (now - lastTimeNotifSent) > Constants.NOTIF_CHECK) { // more than 23.75 hours since last launch and last notification
    		sp.edit().putLong("sp_last_notif_sent_time", now).apply();
    		SendNotificationTask nt = new SendNotificationTask(getApplicationContext());
            nt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else {
    		Log.d(TAG, "reminder notification - NONE SENT");
    	}
		
		// This equality holds only when the default above was used. It records a first launch time
		// so that later runs have a real base to measure from.
		if (now == lastAppLaunchTime) {
			sp.edit().putLong("sp_last_app_launch", now).apply();
		}
		
		// check if needed to update top songs (every week)
		long lastTimeTopSongsUpdated = sp.getLong("sp_last_top_song_update", now);
    	// The interval 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days. The first run
    	// gets a difference of 0 because the default is now.
    	if (now - lastTimeTopSongsUpdated >= 604800000L) { // only run every week
    		sp.edit().putLong("sp_last_top_song_update", now).apply();
    		List<String> genreList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
            // Each genre's list index goes to the task's constructor, and the genre string goes to
            // execute(). All tasks share the thread-pool executor, so they may run at the same
            // time.
            for (int i = 0; i < genreList.size(); i++) {
              	TopSongsTask topSongsTask = new TopSongsTask(getApplicationContext(), null, null, i, false, false, null, null);
                topSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(i));
            }
    	}
    	
    	// As with the launch time, this records a start point only when no update time was stored.
    	if (now == lastTimeTopSongsUpdated) {
			sp.edit().putLong("sp_last_top_song_update", now).apply();
		}
	}

}
