/*
 * Picks a reminder message in the background and posts it as a notification on the main thread.
 * doInBackground loads the reminder_notif_msgs array, drops the message saved under
 * "sp_last_sent_notif_msg" while more than one remains, and picks one at random. onPostExecute
 * saves the pick under that key, so the next run avoids repeating it, then builds a notification
 * whose tap opens MainActivity on the music tab.
 */
package com.obbemex.radio.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Posts the daily reminder. Its message is picked at random from the reminder messages, leaving
 * out the one sent last time. Opening the app cancels it (id 101).
 */
public class SendNotificationTask extends AsyncTask<Void, Void, String> {
	/**
	 * A fixed id makes each new reminder replace the previous one instead of stacking beside it.
	 */
	private static final int NOTIFICATION_ID = 101;
	private Context context;
	private SharedPreferences sp;

	public SendNotificationTask(Context context) {
		this.context = context;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		List<String> msgList = new ArrayList<String>(Arrays.asList(context.getResources()
				.getStringArray(R.array.reminder_notif_msgs)));
		// On the first run nothing is stored, so the default matches no message and the remove
		// below changes nothing.
		String lastMsg = sp.getString("sp_last_sent_notif_msg", "");
		// With a single message it is kept, so the list never becomes empty and the same text may
		// repeat; with four messages and a known last one, three remain to choose from.
		if (msgList.size() > 1) {
			msgList.remove(lastMsg);
		}
		// nextInt(size) returns 0 to size-1, e.g. 0, 1 or 2 for three messages.
		return msgList.get(new Random().nextInt(msgList.size()));
	}

	@Override
	protected void onPostExecute(String msg) {
		super.onPostExecute(msg);
		// apply writes the preference asynchronously; the value is in memory at once for the next
		// run.
		sp.edit().putString("sp_last_sent_notif_msg", msg).apply();

		// Tapping it opens the home screen.
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra("go_to_tab", Constants.NAV_ITEM_MUSIC);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent of the same
		// intent and replaces its extras.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// BigTextStyle lets a long message expand past one line, and setAutoCancel removes the
		// notification when it is tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		Notification n = mBuilder.build();
		NotificationManager mNotifyMgr =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(NOTIFICATION_ID, n);
	}
}
