/*
 * Receives the broadcast that AlarmScheduler sets and opens the Alarming screen on top of whatever
 * is showing, passing one intent to both start calls.
 */
package com.obdedex.keepdriverawake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReviever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("We're in:", " NICEEEE");

        Intent intent2 = new Intent(context, Alarming.class);
        // A receiver has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startService(intent2);
        context.startActivity(intent2);
    }

}
