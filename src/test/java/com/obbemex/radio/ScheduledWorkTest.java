/*
 * Covers the alarms that the boot receiver arms and the work they lead to, driving each step by
 * hand. The tests deliver alarm intents straight to their receivers, create the services those
 * receivers started, and call each service's onHandleIntent by reflection. Async tasks run on a
 * single-thread executor that the test polls until it is empty. Preferences are seeded in the
 * default SharedPreferences, and notifications are read back by id from the shadow
 * NotificationManager. One test shifts the default time zone and restores it in finally.
 */
package com.obbemex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.receivers.AlarmInitReceiver;
import com.obbemex.radio.receivers.SendNotificationReceiver;
import com.obbemex.radio.receivers.UpdateShowsReceiver;
import com.obbemex.radio.services.SendNotificationService;
import com.obbemex.radio.services.UpdateShowsService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Alarms armed on boot, the show-guide update, the daily reminder and the new-songs notification. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledWorkTest {
	private Application app;
	private SharedPreferences sp;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		Start.prepareHost();
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void bootArmsAlarmsWhoseWorkFillsShowsAndPostsNotifications() throws Exception {
		new AlarmInitReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Two alarms: one aimed at UpdateShowsReceiver and one other, which the loop below hands
		// to SendNotificationReceiver.
		assertEquals(2, alarms.size());

		long now = System.currentTimeMillis();
		// Past timestamps are written after arming and before the alarms are delivered: the last
		// launch two days ago, and the first launch and the last top-song update eight days ago.
		sp.edit().putLong("sp_last_app_launch", now - 2 * Constants.DAY_MILLISECONDS).putLong("sp_first_launch_time", now - 8 * Constants.DAY_MILLISECONDS)
				.putLong("sp_last_top_song_update", now - 8 * Constants.DAY_MILLISECONDS).commit();
		for (ScheduledAlarm alarm : alarms) {
			// getSavedIntent returns the intent the PendingIntent was built from, so delivering it
			// by hand stands in for the alarm firing.
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			if (fired.getComponent().getClassName().equals(UpdateShowsReceiver.class.getName())) {
				new UpdateShowsReceiver().onReceive(app, fired);
			} else {
				new SendNotificationReceiver().onReceive(app, fired);
			}
		}
		// One genre task at a time, in the service's order: which task records a song first (and so
		// decides whether it is new for the favourite genre) then does not depend on thread timing.
		ThreadPoolExecutor serial = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Applies only to AsyncTasks run after this call, so it must come before the services are
		// run.
		ShadowPausedAsyncTask.overrideExecutor(serial);
		runStartedServices();
		// Polls up to 600 rounds of 50 ms, about 30 seconds, idling the main looper each round so
		// main-thread callbacks run, and stops once the executor has no active and no queued task.
		for (int round = 0; round < 600 && (serial.getActiveCount() > 0 || !serial.getQueue().isEmpty()); round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Start.settle(200);

		assertTrue(DbAdapter.getSingleInstance().getShowCount() > 0);
		assertNotNull(shadowOf(nm).getNotification(101)); // daily reminder
		assertNotNull(shadowOf(nm).getNotification(102)); // new songs of the favourite genre
	}

	@Test
	public void alarmsFireDailyAtThreeAndFiveAndAreSetOnce() throws Exception {
		TimeZone zone = TimeZone.getDefault(); // armed in the evening: the local clock reads 19:xx
		// Picks a zone offset that puts the local clock at 19:xx: at 05 GMT, (43 - 5) % 24 = 14
		// gives GMT+14, which reads 19; at 19 GMT the offset is 0.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (43 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY)) % 24));
		try {
			new AlarmInitReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
			// Delivered twice; the size check below then requires the second delivery to leave two
			// alarms, not four.
			new AlarmInitReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
			List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
			assertEquals(2, alarms.size());
			Calendar cal = Calendar.getInstance();
			for (ScheduledAlarm alarm : alarms) {
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
				cal.setTimeInMillis(alarm.triggerAtTime);
				boolean shows = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(UpdateShowsReceiver.class.getName());
				// The show-guide alarm must fire at 03:00 local time and the other at 17:00, each
				// repeating every INTERVAL_DAY.
				assertEquals(shows ? 3 : 17, cal.get(Calendar.HOUR_OF_DAY));
				assertEquals(0, cal.get(Calendar.MINUTE));
				// The show alarm is exempt from the future check, so its trigger time may lie in
				// the past.
				assertTrue(shows || alarm.triggerAtTime > System.currentTimeMillis()); // the reminder waits for 17:00 tomorrow
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void noReminderWithinADayOfALaunchOrWithNotificationsOff() throws Exception {
		long now = System.currentTimeMillis();
		// 23 hours since the last launch is under a day, so this first run must post no reminder.
		sp.edit().putLong("sp_last_app_launch", now - 23 * 3600000L).commit();
		runService(SendNotificationService.class, new Intent());
		// Two days since the last launch passes the one-day limit, but with the new-song
		// notification preference off the second run must post nothing either.
		sp.edit().putLong("sp_last_app_launch", now - 2 * Constants.DAY_MILLISECONDS).putBoolean("sp_show_new_song_notif", false).commit();
		runService(SendNotificationService.class, new Intent());
		Start.settle(20);
		assertNull(shadowOf(nm).getNotification(101));
		// The last-sent time stays at the default 0, so neither run recorded a send.
		assertEquals(0L, sp.getLong("sp_last_notif_sent_time", 0L));
	}

	/**
	 * Takes started-service intents from the shadow's queue until it returns null, so services
	 * started by the services run here are run too, in order.
	 */
	private void runStartedServices() throws Exception {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			// The class is loaded from the intent's component name, and asSubclass throws
			// ClassCastException if it does not extend Service.
			runService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started);
		}
	}

	/** What the system does for an IntentService: create it and hand it the intent. */
	private static void runService(Class<? extends Service> type, Intent intent) throws Exception {
		Service service = Start.service(type, intent).get();
		// getDeclaredMethod finds onHandleIntent only if the class itself declares it, not an
		// inherited one; setAccessible allows calling it from here.
		java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, intent);
	}
}
