/*
 * Home screen with one switch that arms or disarms a random-delay alarm. onCreate first sends the
 * user to IntroActivity when the NoMoreIntro flag is unset, then loads the delay range from
 * MyPrefsFile and, when started by Alarming with off and rand extras, shows the switch as on. The
 * switch label itself holds the state: while it reads turn_off a tap cancels the alarm, otherwise
 * a tap schedules one through AlarmScheduler. The settings menu opens SettignsActivity only while
 * the label does not read turn_off.
 */
package com.obdedex.keepdriverawake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares the last loaded range; onCreate overwrites it from
     * preferences.
     */
    static int minSeek = 20;
    static int maxSeek = 21;
    private TextView timerText;
    AlarmScheduler alarmScheduler = new AlarmScheduler();
    private Random random = new Random();
    boolean noMoreIntro = false;

    /**
     * Same computation as in Alarming: milliseconds over whole seconds from minSeek to maxSeek
     * inclusive.
     */
    private int generateRandomDelay() {
        int init = minSeek *1000;
        int gen = ( random.nextInt( (maxSeek+1) - minSeek ) ) * 1000;
        Log.i("init: " + init, ", gen: " + gen);
        return init + gen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Check if intro screens has been shown before:
        SharedPreferences prefs = getSharedPreferences("NoMoreIntro", MODE_PRIVATE);
        noMoreIntro = prefs.getBoolean("noMoreIntro", false);
        // finish only marks this instance to close; the setup below still runs for it.
        if (!noMoreIntro) {
            Intent intent = new Intent(MainActivity.this, IntroActivity.class);
            startActivity(intent);
            finish();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // Get stored MIN and MAX times from preferences (or set default).
        SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        minSeek = sharedPrefs.getInt("minSeek", 20);
        maxSeek = sharedPrefs.getInt("maxSeek", 21);

        timerText = findViewById(R.id.textSwitch);

        // Show code for alarm switch
        try {
            // On a plain launch both extras are absent and getStringExtra returns null, so the
            // isEmpty call throws inside the try, the catch logs it, and the label keeps its
            // layout text.
            Intent intent = getIntent();
            String title = intent.getStringExtra("off");
            String randomInteger = intent.getStringExtra("rand");
            if (title.isEmpty() && randomInteger.isEmpty()) {
                // We've entered without alarm turned On, nothing special.
                if (!title.isEmpty()) {
                    timerText.setText(R.string.turn_off);
                }
            } else {
                // Alarm is on. Show it on button.
                timerText.setText(R.string.turn_off);
                // Integer.parseInt throws NumberFormatException on a non-numeric rand, which the
                // catch logs; "21000" gives 21 after integer division.
                String snackMessage = getString(R.string.snack_alarm) + " " +
                        Integer.parseInt(randomInteger) / 1000 + " " + getString(R.string.seconds);
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("getStringExtra_EX", "" + e);
        }

        // Set on click listener with generate random delay here
        findViewById(R.id.clickableLayTurnOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label text is the alarm state: turn_off means an alarm is currently set.
                if(timerText.getText().equals(getString(R.string.turn_off))) {
                    Log.i( "Button equals to off"," in main activity." );
                    // In the off branch AlarmScheduler ignores the time and cancels by
                    // PendingIntent, so this value does not affect which alarm is removed.
                    Long nextAlarmTime = System.currentTimeMillis() + generateRandomDelay();
                    alarmScheduler.scheduleAlarm(MainActivity.this, nextAlarmTime, "off");
                    timerText.setText(R.string.turn_on);
                    Snackbar.make(findViewById(R.id.mainLayout), R.string.alarm_is_off,
                            Snackbar.LENGTH_LONG).show();


                } else {
                    // E.g. a range of 20 to 25 s may give 23000 ms, shown as 23 seconds after long
                    // division by 1000.
                    long delay = generateRandomDelay();
                    Long nextAlarmTime = System.currentTimeMillis() + delay;
                    String snackMessage = getString(R.string.snack_alarm) + " " +
                            delay/1000 + " " + getString(R.string.seconds);
                    Snackbar.make(findViewById(R.id.mainLayout), snackMessage,
                            Snackbar.LENGTH_LONG).show();
                    alarmScheduler.scheduleAlarm(MainActivity.this, nextAlarmTime, "on");
                    timerText.setText(R.string.turn_off);

                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_appbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case R.id.action_settings:

                // Settings stay closed while an alarm is set, judged again by the label text.
                if(timerText.getText().equals(getString(R.string.turn_off))) {
                    Snackbar.make(findViewById(R.id.mainLayout), R.string.turn_off_alarm_settings,
                            Snackbar.LENGTH_LONG).show();
                } else {

                    Intent intent = new Intent(MainActivity.this, SettignsActivity.class);
                    // NO_HISTORY keeps the settings screen off the back stack once it is left;
                    // finish removes this screen too, and SettignsActivity starts a new
                    // MainActivity on Up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                    return true;

                }
        }

        // Other items, and the blocked settings case, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


}
