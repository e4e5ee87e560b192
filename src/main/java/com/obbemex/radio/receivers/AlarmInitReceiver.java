package com.obbemex.radio.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.obbemex.radio.services.MyAlarmManager;

/**
 * Alarms do not survive a reboot, so on boot the show-guide and reminder alarms are set again.
 */
public class AlarmInitReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyAlarmManager alarmManager = new MyAlarmManager(context);
        alarmManager.setUpdateShowsAlarm();
        alarmManager.setSendNotifAlarm();
    }
}
