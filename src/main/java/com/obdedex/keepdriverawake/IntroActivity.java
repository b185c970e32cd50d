/*
 * Intro walkthrough: a ViewPager of five fragment pages with dot tabs, ending on ReadyFragment,
 * which leads to MainActivity. Merely opening it stores noMoreIntro as true in the NoMoreIntro
 * preferences, so MainActivity skips the intro on later launches whether or not the user reaches
 * the end; SettignsActivity can open it again.
 */
package com.obdedex.keepdriverawake;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    private boolean noMoreIntro = true;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("NoMoreIntro", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Stored before the layout is built; apply updates memory and saves in the background,
        // while commit returns only after the write reaches storage.
        prefsEditor.putBoolean("noMoreIntro", noMoreIntro);
        prefsEditor.apply();
        prefsEditor.commit();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);


        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.tutorial_viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tab = findViewById(R.id.tab_layout);
        // The second argument makes the tabs refresh if the adapter's pages change.
        tab.setupWithViewPager(viewPager, true);


   }

    private class IntroPagerAdapter extends FragmentPagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 4 map to the pages in order; any other position returns null, and
         * getCount of 5 bounds what the pager asks for.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FirstFragment();
                    break;
                case 1:
                    fragment = new SecondFragment();
                    break;
                case 2:
                    fragment = new ThirdFragment();
                    break;
                case 3:
                    fragment = new FourthFragment();
                    break;
                case 4:
                    fragment = new ReadyFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }


}
