package com.obdedex.keepdriverawake;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("NoMoreIntro", Context.MODE_PRIVATE).edit().putBoolean("noMoreIntro", true).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("Turn on", ((TextView) main.findViewById(R.id.textSwitch)).getText().toString());
        assertEquals("Keep Driver Awake", ((Toolbar) main.findViewById(R.id.my_toolbar)).getTitle());
    }
}
