/*
 * Settings screen for the alarm delay range, looping and full volume, stored in MyPrefsFile for
 * Alarming and MainActivity to read. Two seek bars run from 0 to 100 and map to 20 to 120 seconds;
 * besides the seconds, the screen keeps each bar's last accepted position, which the release
 * handlers compare to reject a minimum above the maximum or a maximum below the minimum. Bar and
 * switch changes only update fields; onPause and onStop write all of them back. Up returns to a
 * new MainActivity and the intro link reopens IntroActivity.
 */
package com.obdedex.keepdriverawake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class SettignsActivity extends AppCompatActivity {
    /**
     * Seconds that are shown and saved; progressMin and progressMax hold the bar positions last
     * accepted on release, which the range checks compare.
     */
    private int minSeek = 20;
    private int maxSeek = 21;
    private int progressMin = 0;
    private int progressMax = 0;
    /**
     * Field defaults; onCreate replaces them with stored values, both defaulting to true there.
     */
    private boolean loopingSetting = true;
    private boolean maxVolumeSetting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settigns);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.settings);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Get stored MIN and MAX times from preferences (or set default).
        SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        minSeek = sharedPrefs.getInt("minSeek", 20);
        maxSeek = sharedPrefs.getInt("maxSeek", 21);

        progressMin = sharedPrefs.getInt("progressMin", 0);
        progressMax = sharedPrefs.getInt("progressMax", 0);

        loopingSetting = sharedPrefs.getBoolean("isLoopingSetting", true);
        maxVolumeSetting = sharedPrefs.getBoolean("maxVolumeSetting", true);



        // SeekBar for MIN
        final TextView minText = findViewById(R.id.textSeekTimeMin);
        // A stored 0 is shown as 20 sec, yet the field keeps 0 until the bar moves.
        if (minSeek != 0) {
            minText.setText("MIN: " + minSeek + " sec");
        }else {
            minText.setText("MIN: " + 20 + " sec");
        }

        // SeekBar for MAX
        final TextView maxText = findViewById(R.id.textSeekTimeMax);
        if (maxSeek != 0) {
            maxText.setText("MAX: " + maxSeek + " sec");
        } else {
            maxText.setText("MAX: " + 20 + " sec");
        }

        final SeekBar minSeekBar = findViewById(R.id.seekTimeMin);
        minSeekBar.setMax(100);
        // setProgress runs before the listener is attached, so loading the stored position does
        // not rewrite minSeek or the label.
        minSeekBar.setProgress(progressMin);

        minSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekBar max min values measurement from 20 to 120 sec.
                minSeek = progress + 20;
                minText.setText("MIN: " + minSeek + " sec");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // On release a minimum past the last accepted maximum snaps back; e.g. with
                // progressMax 30 (50 s) a release at 40 returns to progressMin, and that
                // setProgress call resets minSeek through onProgressChanged. With the defaults
                // both positions are 0, so the minimum cannot rise until the maximum has.
                if (minSeekBar.getProgress() > progressMax) {
                    minSeekBar.cancelPendingInputEvents();
                    minSeekBar.setProgress(progressMin);
                    // Show toast
                    Toast.makeText(SettignsActivity.this, R.string.min_time, Toast.LENGTH_SHORT).show();
                } else {
                    // Only accepted positions are recorded, so the other bar's check compares
                    // against them.
                    progressMin = minSeekBar.getProgress();
                }
            }
        });

        final SeekBar maxSeekBar = findViewById(R.id.seekTimeMax);
        maxSeekBar.setMax(100);
        maxSeekBar.setProgress(progressMax);
        maxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekBar max min values measurement from 20 to 120 sec.
                maxSeek = maxSeekBar.getProgress() + 20;
                maxText.setText("MAX: " + maxSeek + " sec");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Mirror of the minimum check: e.g. with progressMin 10 (30 s) a release at 5
                // returns the bar to progressMax and resets maxSeek through onProgressChanged.
                if (maxSeekBar.getProgress() < progressMin) {
                    maxSeekBar.cancelPendingInputEvents();
                    maxSeekBar.setProgress(progressMax);
                    Toast.makeText(SettignsActivity.this, R.string.max_time, Toast.LENGTH_SHORT).show();

                } else {
                    progressMax = maxSeekBar.getProgress();
                }
            }
        });

        // Looping setting
        Switch loopingSwitch = findViewById(R.id.isLooping);
        // Set before the listener is attached, so loading the stored value does not fire it.
        loopingSwitch.setChecked(loopingSetting);
        loopingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    loopingSetting = true;
                } else {
                    loopingSetting = false;
                }
            }
        });

        // Sound music volume setting
        Switch maxVolumeSwitch = findViewById(R.id.maxVolume);
        maxVolumeSwitch.setChecked(maxVolumeSetting);
        maxVolumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    maxVolumeSetting = true;
                } else {
                    maxVolumeSetting = false;
                }
            }
        });

        // Intro Activity button onClick:
        TextView introHintButton = findViewById(R.id.showIntro);
        introHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intro opens at its first page and, on Ready, leads back to MainActivity.
                Intent intent = new Intent(SettignsActivity.this, IntroActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // This activity's onPause runs before the new MainActivity's onCreate, and apply
                // updates the in-memory preferences at once, so the new screen reads the
                // just-changed range.
                Intent intent = new Intent(SettignsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Save settings on pause
        super.onPause();
        SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Every field is written, changed or not, so defaults loaded in onCreate become stored
        // values.
        editor.putInt("minSeek", minSeek);
        editor.putInt("maxSeek", maxSeek);
        editor.putInt("progressMin", progressMin);
        editor.putInt("progressMax", progressMax);
        editor.putBoolean("isLoopingSetting", loopingSetting);
        editor.putBoolean("maxVolumeSetting", maxVolumeSetting);
        editor.apply();
    }

    @Override
    protected void onStop() {
        // Save settings on leave activity
        super.onStop();
        SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Same writes as onPause; when onStop follows it, this apply stores the same values again.
        editor.putInt("minSeek", minSeek);
        editor.putInt("maxSeek", maxSeek);
        editor.putInt("progressMin", progressMin);
        editor.putInt("progressMax", progressMax);
        editor.putBoolean("isLoopingSetting", loopingSetting);
        editor.putBoolean("maxVolumeSetting", maxVolumeSetting);
        editor.apply();
    }
}
