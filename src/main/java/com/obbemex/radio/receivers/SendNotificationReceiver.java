/*
 * Starts SendNotificationService with a fresh intent for every alarm it receives; the alarm
 * intent's extras are not passed on.
 */
package com.obbemex.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbemex.radio.services.SendNotificationService;

/**
 * Target of the daily and the one-shot reminder alarms.
 */
public class SendNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentNotification = new Intent(context, SendNotificationService.class);
        context.startService(intentNotification);
    }
}
