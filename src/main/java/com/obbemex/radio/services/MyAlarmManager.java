package com.obbemex.radio.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.radio.receivers.SendNotificationReceiver;
import com.obbemex.radio.receivers.UpdateShowsReceiver;

import java.util.Calendar;

// schedule alarms to:
// -update list of shows every day
// -send local notification every evening
public class MyAlarmManager {
	/**
	 * The cancel and start methods must build the same receiver Intent with this request code, or
	 * cancel() finds no matching PendingIntent.
	 */
	public static final int 			REQUEST_CODE_PENDING_INTENT 	= 987650000; // update list of shows
	public static final int 			REQUEST_CODE_NOTIF_PENDING_INTENT 	= 987650001; // send local notification
	public static final int 			REQUEST_CODE_ADHOC_PENDING_INTENT	= 987650002;
	private SharedPreferences 			sp;
	private Context ctx;
	
	public MyAlarmManager(Context ctx) {
		this.ctx = ctx;
		// These preferences hold the flags that record whether each alarm has been set before.
		sp = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	// set alarm to fetch shows
	public void setUpdateShowsAlarm() {
		// The flag only decides whether to cancel first; both branches end with the alarm
		// scheduled.
		boolean isFirstAlarmDone = sp.getBoolean("sp_is_first_alarm_done", false);

		// Alarm repeats daily; cancel and set it again to make sure it is done
		if (isFirstAlarmDone) {
			cancelPreviousAlarm();
			startNewAlarm();
		}
		else {
			startNewAlarm();
			sp.edit().putBoolean("sp_is_first_alarm_done", true).apply();
		}
	}
	
	// set daily alarm to send notification to end user
	public void setSendNotifAlarm() {
		boolean isFirstAlarmDone = sp.getBoolean("sp_is_first_notif_alarm_done", false);

		// cancel and repeat to make sure it is done
		if (isFirstAlarmDone) {
			cancelPreviousNotifAlarm();
			startNewNotifAlarm();
		}
		else {
			startNewNotifAlarm();
			sp.edit().putBoolean("sp_is_first_notif_alarm_done", true).apply();
		}
	}
	
	private void cancelPreviousAlarm() {
		// If the alarm has been set, cancel it.
		Intent intent = new Intent(ctx, UpdateShowsReceiver.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_PENDING_INTENT, intent, 0);
		AlarmManager nextAlarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		nextAlarm.cancel(pIntent);
	}
	
	private void cancelPreviousNotifAlarm() {
		// If the alarm has been set, cancel it.
		Intent intent = new Intent(ctx, SendNotificationReceiver.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_NOTIF_PENDING_INTENT, intent, 0);
		AlarmManager nextAlarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		nextAlarm.cancel(pIntent);
	}
		
	private void startNewAlarm() {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, UpdateShowsReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_PENDING_INTENT, intent, 0);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Only hour and minute are set, on today's date. After 3:00 the start time is already
		// past, so AlarmManager delivers it soon, then every INTERVAL_DAY.
		cal.set(Calendar.HOUR_OF_DAY, 3); // Firing at 3am daily
		cal.set(Calendar.MINUTE, 0);  
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
	}
	
	private void startNewNotifAlarm() {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, SendNotificationReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_NOTIF_PENDING_INTENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Unlike the 3am alarm, a time already past today moves to 17:00 tomorrow, so an evening
		// call sends no notification at once.
		cal.set(Calendar.HOUR_OF_DAY, 17); // Firing at 5pm daily
		cal.set(Calendar.MINUTE, 0);  
		if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	
}
