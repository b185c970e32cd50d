/*
 * Alarm screen that plays a sound on the alarm stream over the lock screen until the user taps
 * Off, taps Repeat or covers the proximity sensor. onCreate loads the delay range, looping and
 * volume from the MyPrefsFile preferences that SettignsActivity writes, sets the stream volume and
 * starts the player. Repeat and the sensor path both pick a new random delay, stop and release the
 * player, schedule the next alarm through AlarmScheduler and return to MainActivity with that
 * delay in the extras; Off returns without scheduling. The sensor listener lives from onResume to
 * onPause, while the sound keeps playing in between.
 */
package com.obdedex.keepdriverawake;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.util.Random;

public class Alarming extends AppCompatActivity implements SensorEventListener {
    MediaPlayer mediaPlayer;
    Random random = new Random();
    AlarmScheduler alarmScheduler = new AlarmScheduler();
    /**
     * Delay range in seconds; these values stand until onCreate replaces them with the stored
     * ones.
     */
    int minSeek = 20;
    int maxSeek = 21;
    boolean looping = false;
    boolean maxVolume = true;
    /**
     * Returns milliseconds spread over whole seconds from minSeek to maxSeek inclusive; with 20
     * and 21, nextInt(2) gives 0 or 1, so 20000 or 21000. nextInt throws IllegalArgumentException
     * when maxSeek is below minSeek, since its bound is then 0 or less.
     */
    private int generateRandomDelay() {
        int init = minSeek *1000;
        int gen = ( random.nextInt( (maxSeek+1) - minSeek ) ) * 1000;
        Log.i("init: " + init, ", gen: " + gen);
        return init + gen;
    }

    private SensorManager sensorManager;
    private Sensor sensor;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarming);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // These flags let the screen turn on and appear over the keyguard when the receiver starts
        // this activity on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        minSeek = prefs.getInt("minSeek", 20);
        maxSeek = prefs.getInt("maxSeek", 21);
        // When the key is unset, looping is false here while the settings switch shows true.
        looping = prefs.getBoolean("isLoopingSetting", false);
        maxVolume = prefs.getBoolean("maxVolumeSetting", true);

        // Distance SENSOR init
        sensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Volume Manager
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys then change the alarm stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        // Full volume, or half the stream maximum by integer division, e.g. 7 when the maximum is
        // 15.
        if(maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)/2,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        }

        mediaPlayer = new MediaPlayer();
        // The stream type has to be set before prepare for the player to route through the alarm
        // stream.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        if(looping) {
            mediaPlayer.setLooping(true);
        }
        try {
            // The URI names a raw resource of this package by numeric id. An IOException from
            // setDataSource or prepare is printed, and start still runs afterwards.
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("" +
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131165184"));

            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
        final TextView textRepeat = findViewById(R.id.textRepeat);
        final TextView textOff = findViewById(R.id.textOff);



        findViewById(R.id.clickableLayOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOff.setText(R.string.currently_off);
                // Stop and release free the playing sound; the fresh player created next is not
                // started, so the field does not keep pointing at a released player.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(Alarming.this, R.raw.old);
                Intent intent = new Intent(Alarming.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity in the task instead of stacking
                // another one; no extras and no new alarm go with it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.clickableLayRepeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One delay feeds both the rand extra (milliseconds as a decimal string) and the
                // scheduled time, so the seconds MainActivity can show match the real alarm.
                int delay = generateRandomDelay();
                String randomInteger = String.valueOf(delay);
                // ^ takes in ms
                Intent intent = new Intent(Alarming.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // MainActivity reads these two extras to show the alarm as on.
                intent.putExtra("off", getString(R.string.turn_off));
                intent.putExtra("rand", randomInteger);
                textRepeat.setText(R.string.new_alarm_ready);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(Alarming.this, R.raw.old);
                // Absolute time is now plus delay, e.g. a 21000 ms delay at time T fires at T +
                // 21000.
                Long nextAlarmTime = delay + System.currentTimeMillis();
                alarmScheduler.scheduleAlarm(Alarming.this, nextAlarmTime, "on");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so proximity events arrive only while this
        // screen is in the foreground.
        sensorManager.unregisterListener(this);

        // We don't stop alarm from playing.
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Any proximity reading from -6 to 6 counts as covered and acts like Repeat: the sound
            // stops and a new alarm is scheduled. A reading at the sensor's maximum range is its
            // uncovered (far) value, even where that maximum is 6 or less.
            if (sensorEvent.values[0] >= -6 && sensorEvent.values[0] <= 6
                    && sensorEvent.values[0] < sensorEvent.sensor.getMaximumRange()) {
                // Same steps as the Repeat click except that no label is changed before leaving.
                int delay = generateRandomDelay();
                String randomInteger = String.valueOf(delay);
                // ^ takes in ms
                Intent intent = new Intent(Alarming.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("off", getString(R.string.turn_off));
                intent.putExtra("rand", randomInteger);

                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(Alarming.this, R.raw.old);
                Long nextAlarmTime = System.currentTimeMillis() + delay;
                alarmScheduler.scheduleAlarm(Alarming.this, nextAlarmTime, "on");
                startActivity(intent);
                finish();
            }
        }
    }
}
