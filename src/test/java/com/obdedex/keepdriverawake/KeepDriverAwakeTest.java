/*
 * Robolectric tests that drive the app's screens as a user would: launching from the launcher
 * intent, tapping views, releasing seek bars, sending proximity readings and firing the scheduled
 * alarm. Each test starts from launch() or home() and follows the screens the app starts through
 * next(), which takes the oldest started intent recorded on the application shadow. Within one
 * test the shadow alarm manager and the app's shared preferences carry state from one screen to
 * the next. The later tests pin down delay ranges, seek-bar limits and when settings are refused.
 */
package com.obdedex.keepdriverawake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** What the app does, each from a launch as a user makes it, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class KeepDriverAwakeTest {
    /**
     * Its shadow records every activity the app starts, and its preferences persist across
     * launches within one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system alarm manager; peek reads the next alarm and leaves it, while
     * getNextScheduledAlarm removes it, so later reads see only newer alarms.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Gives every data source a 1000 ms duration and no preparation delay, so the player the app
     * builds can be prepared and started.
     */
    @Before
    public void phone() {
        // The phone's decoder: every sound source plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // --- what the app does ---

    @Test
    public void firstLaunchShowsTheIntroOnce() {
        // With no intro flag saved yet, MainActivity finishes itself and starts the intro.
        assertTrue(launch().isFinishing());
        IntroActivity intro = (IntroActivity) next().get();
        // Opening the intro has already stored the flag that later launches read.
        assertTrue(app.getSharedPreferences("NoMoreIntro", Context.MODE_PRIVATE).getBoolean("noMoreIntro", false));
        ViewPager pager = intro.findViewById(R.id.tutorial_viewpager);
        TabLayout tabs = intro.findViewById(R.id.tab_layout);
        Class<?>[] pages = {FirstFragment.class, SecondFragment.class, ThirdFragment.class,
                FourthFragment.class, ReadyFragment.class};
        assertEquals(pages.length, pager.getAdapter().getCount());
        assertEquals(pages.length, tabs.getTabCount());
        for (int i = 0; i < pages.length; i++) {
            // Idling after each page change lets the tab strip follow the pager before its
            // selection is checked.
            pager.setCurrentItem(i);
            idle();
            assertEquals(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
            assertEquals(i, tabs.getSelectedTabPosition());
        }

        // The second launch sees the flag and stays, starting nothing.
        assertFalse(launch().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void readyLeavesTheIntro() {
        launch();
        IntroActivity intro = (IntroActivity) next().get();
        ((ViewPager) intro.findViewById(R.id.tutorial_viewpager)).setCurrentItem(4);
        TextView ready = intro.findViewById(R.id.buttonReady);
        assertTrue(ready.getAnimation() instanceof AlphaAnimation);
        // The fade must be allowed to run before the button is clicked.
        idle();
        ready.performClick();
        assertTrue(intro.isFinishing());
        assertTrue(next().get() instanceof MainActivity);
    }

    @Test
    public void turnOnSchedulesTheAlarm() {
        MainActivity main = home();
        assertEquals(app.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.my_toolbar)).getTitle());
        assertEquals(app.getString(R.string.turn_on), text(main, R.id.textSwitch));
        // Returns whole seconds, e.g. an alarm 20 007 ms after the tap reads as 20.
        long seconds = turnOn(main);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals(AlarmReviever.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // With untouched settings the delay is drawn from 20 to 21 seconds.
        assertTrue(seconds == 20 || seconds == 21);
        assertEquals(app.getString(R.string.snack_alarm) + " " + seconds + " " + app.getString(R.string.seconds),
                snackbar(main));
        assertEquals(app.getString(R.string.turn_off), text(main, R.id.textSwitch));
    }

    @Test
    public void turnOffCancelsTheAlarm() {
        MainActivity main = home();
        turnOn(main);
        // The same layout toggles: a second tap turns the alarm off.
        tap(main, R.id.clickableLayTurnOn);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.turn_on), text(main, R.id.textSwitch));
        assertEquals(app.getString(R.string.alarm_is_off), snackbar(main));
    }

    @Test
    public void menuOpensSettings() {
        MainActivity main = home();
        SettignsActivity settings = openSettings(main).get();
        // Settings replaces the home screen rather than stacking on it.
        assertTrue(main.isFinishing());
        ActionBar bar = settings.getSupportActionBar();
        assertEquals(app.getString(R.string.settings), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void alarmRingsOverTheLockScreen() {
        Alarming alarming = ring(home());
        assertTrue((alarming.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // With default settings the alarm stream is raised to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ShadowMediaPlayer player = shadowOf(alarming.mediaPlayer);
        // The ringtone is the raw resource "old" inside the app package.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.old), player.getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertFalse(alarming.mediaPlayer.isLooping());
    }

    @Test
    public void offStopsTheSoundAndGoesHome() {
        Alarming alarming = ring(home());
        ShadowMediaPlayer player = shadowOf(alarming.mediaPlayer);
        tap(alarming, R.id.clickableLayOff);
        // The Off label changes before the screen finishes.
        assertEquals(app.getString(R.string.currently_off), text(alarming, R.id.textOff));
        // END means the player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(alarming.isFinishing());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.turn_on), text(next().get(), R.id.textSwitch));
    }

    @Test
    public void repeatSetsTheNextAlarm() {
        Alarming alarming = ring(home());
        ShadowMediaPlayer player = shadowOf(alarming.mediaPlayer);
        long before = System.currentTimeMillis();
        tap(alarming, R.id.clickableLayRepeat);
        assertEquals(app.getString(R.string.new_alarm_ready), text(alarming, R.id.textRepeat));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Trigger time minus the time before the tap is the chosen delay plus a few milliseconds.
        long delay = alarms.peekNextScheduledAlarm().triggerAtTime - before;
        ActivityController<? extends Activity> home = next();
        // The home screen gets the delay as a string of whole seconds in milliseconds, e.g. a 21
        // 004 ms gap gives "21000".
        assertEquals(delay / 1000 * 1000, Long.parseLong(home.getIntent().getStringExtra("rand")));
        assertEquals(app.getString(R.string.turn_off), text(home.get(), R.id.textSwitch));
    }

    @Test
    public void coveringTheProximitySensorRepeats() {
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor must exist before ring() so the alarm screen finds it and registers a
        // listener.
        shadowOf(sensors).addSensor(proximity);
        shadowOf(proximity).setMaximumRange(5f);
        Alarming alarming = ring(home());
        // The three readings show that a value is not taken as covered when its size is at or
        // above the maximum range: 5 at range 5 is not.
        for (float far : new float[] {6.5f, -6.5f, 5f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(proximity, new float[] {far}).build());
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(alarming.isFinishing());
        shadowOf(proximity).setMaximumRange(8f);
        // Both -6 and 6 fall below range 8, and each one schedules a new alarm and restarts home
        // with the "off" extra.
        for (float near : new float[] {-6f, 6f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(proximity, new float[] {near}).build());
            assertNotNull(alarms.getNextScheduledAlarm());
            assertEquals(app.getString(R.string.turn_off), next().getIntent().getStringExtra("off"));
        }
        assertTrue(alarming.isFinishing());
    }

    @Test
    public void settingsAreSavedShownAgainAndUsed() {
        ActivityController<SettignsActivity> controller = openSettings(home());
        SettignsActivity settings = controller.get();
        // Max is raised first, because a min released above max snaps back.
        release(settings, R.id.seekTimeMax, 3);
        release(settings, R.id.seekTimeMin, 3);
        settings.findViewById(R.id.maxVolume).performClick();
        // Pausing the screen before reopening it, as leaving it would.
        controller.pause();

        controller = openSettings(home());
        settings = controller.get();
        // Each step of progress adds one second to a 20 second base: progress 3 shows 23.
        assertEquals("MIN: 23 sec", text(settings, R.id.textSeekTimeMin));
        assertEquals("MAX: 23 sec", text(settings, R.id.textSeekTimeMax));
        assertEquals(3, ((SeekBar) settings.findViewById(R.id.seekTimeMin)).getProgress());
        assertEquals(3, ((SeekBar) settings.findViewById(R.id.seekTimeMax)).getProgress());
        assertTrue(((CompoundButton) settings.findViewById(R.id.isLooping)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.maxVolume)).isChecked());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        controller.pause().stop();

        MainActivity main = (MainActivity) next().get();
        // With min and max both at 3, the only possible delay is 23 seconds.
        assertEquals(23, turnOn(main));
        Alarming alarming = ring(main);
        // With the max-volume switch off the stream is set to half of its maximum, using integer
        // division.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2,
                audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(alarming.mediaPlayer.isLooping());
    }

    @Test
    public void settingsLeadBackToTheIntroOrHome() {
        SettignsActivity settings = openSettings(home()).get();
        // The intro can be reopened from settings, which then finishes.
        tap(settings, R.id.showIntro);
        assertTrue(settings.isFinishing());
        assertTrue(next().get() instanceof IntroActivity);

        settings = openSettings(home()).get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertTrue(next().get() instanceof MainActivity);
    }

    // --- the rules it rests on ---

    @Test
    public void delaysAreWholeSecondsFromMinToMaxBothIncluded() {
        // Both ends in milliseconds; the set check proves each end occurs and nothing else does.
        Set<Long> bothEnds = new HashSet<>(Arrays.asList(20000L, 21000L));
        MainActivity main = home();
        Set<Long> home = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            home.add(turnOn(main) * 1000);
            // Turning the alarm off again lets the next turnOn draw a fresh delay.
            tap(main, R.id.clickableLayTurnOn);
        }
        assertEquals(bothEnds, home);
        Alarming alarming = ring(main);
        Set<Long> ringing = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            long before = System.currentTimeMillis();
            tap(alarming, R.id.clickableLayRepeat);
            // getNextScheduledAlarm removes the alarm, so each pass reads the one its own tap set.
            ringing.add((alarms.getNextScheduledAlarm().triggerAtTime - before) / 1000 * 1000);
            // The rand extra must fall in the same two values as the real delay.
            ringing.add(Long.parseLong(shadowOf(app).getNextStartedActivity().getStringExtra("rand")));
        }
        assertEquals(bothEnds, ringing);
    }

    @Test
    public void barsSnapBackPastTheOtherBar() {
        SettignsActivity settings = openSettings(home()).get();
        // Progress 5 is above the default max, so min drops back to 0 and a toast explains why.
        release(settings, R.id.seekTimeMin, 5);
        assertEquals(0, ((SeekBar) settings.findViewById(R.id.seekTimeMin)).getProgress());
        assertEquals("MIN: 20 sec", text(settings, R.id.textSeekTimeMin));
        assertEquals(app.getString(R.string.min_time), ShadowToast.getTextOfLatestToast());

        release(settings, R.id.seekTimeMax, 10);
        // Equal ends are allowed.
        release(settings, R.id.seekTimeMin, 10);
        assertEquals(10, ((SeekBar) settings.findViewById(R.id.seekTimeMin)).getProgress());
        // Max released below min goes back to 10, showing 30 seconds.
        release(settings, R.id.seekTimeMax, 9);
        assertEquals(10, ((SeekBar) settings.findViewById(R.id.seekTimeMax)).getProgress());
        assertEquals("MAX: 30 sec", text(settings, R.id.textSeekTimeMax));
        assertEquals(app.getString(R.string.max_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreRefusedWhileAnAlarmIsPending() {
        MainActivity main = home();
        turnOn(main);
        // While an alarm is pending, the menu item shows a snackbar and leaves the screen open.
        menu(main);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.turn_off_alarm_settings), snackbar(main));
    }

    // --- helpers ---

    /** Launches the app as the launcher does. */
    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The home screen, after the intro that the first launch shows. */
    private MainActivity home() {
        MainActivity main = launch();
        // A first launch finishes at once; opening the intro stores its flag, so the relaunch
        // stays on home.
        if (main.isFinishing()) {
            next();
            main = launch();
        }
        return main;
    }

    /** Opens the screen that the app started last, from the Intent it started it with. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> next() {
        // Takes and removes the oldest recorded start, so every call moves on to the next screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // Surfaces a bad component name as a test failure.
            throw new AssertionError(e);
        }
    }

    private void menu(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Lets the work the menu item posted run before callers look for a started screen.
        idle();
    }

    private ActivityController<SettignsActivity> openSettings(MainActivity main) {
        menu(main);
        return next();
    }

    /** Taps Turn on and returns the delay it scheduled, in seconds. */
    private long turnOn(MainActivity main) {
        long before = System.currentTimeMillis();
        tap(main, R.id.clickableLayTurnOn);
        // Subtracting the time taken before the tap and truncating to seconds drops the
        // milliseconds the tap itself takes.
        return (alarms.peekNextScheduledAlarm().triggerAtTime - before) / 1000;
    }

    /** Turns the alarm on if it is off, fires it, and opens the screen that AlarmReviever starts. */
    private Alarming ring(MainActivity main) {
        // Keeps a delay the caller already scheduled, e.g. the 23 seconds in the settings test.
        if (alarms.getScheduledAlarms().isEmpty()) {
            turnOn(main);
        }
        try {
            // Sends the alarm's pending intent to AlarmReviever and removes the alarm from the
            // shadow's list.
            alarms.getNextScheduledAlarm().operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        // Assumes the receiver started the Alarming screen.
        return (Alarming) next().get();
    }

    private void release(Activity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not count as a release; calling the stop-tracking callback makes
        // the app check the bar's limits.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets anything the click posted to the main thread finish before the caller reads the
        // results.
        idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String snackbar(Activity activity) {
        // Idling first lets the snackbar be shown before its text view is read.
        idle();
        return text(activity, android.support.design.R.id.snackbar_text);
    }

    private void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
