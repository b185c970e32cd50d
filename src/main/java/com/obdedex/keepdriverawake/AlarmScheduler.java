/*
 * Sets or cancels one exact wall-clock alarm that broadcasts to AlarmReviever; MainActivity and
 * Alarming pass an absolute time in milliseconds.
 */
package com.obdedex.keepdriverawake;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmScheduler {

    // "off" cancels the alarm, anything else schedules it
    public void scheduleAlarm(Context context, Long nextAlarm, String onOff){

        Intent intent = new Intent(context, AlarmReviever.class);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Request code 0 and an equal intent yield the same PendingIntent on each call, so cancel
        // matches the alarm an earlier call set and a new set replaces it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        if (!onOff.equals("off")) {
            Log.i("We get it on", ", nope.");
            // RTC_WAKEUP reads nextAlarm as System.currentTimeMillis time and wakes the device to
            // deliver it.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarm, sender);

        } else {
            Log.i("We get it OFF! ", ", nice.");
            alarmManager.cancel(sender); // Turn off alarm.
        }
    }
}
