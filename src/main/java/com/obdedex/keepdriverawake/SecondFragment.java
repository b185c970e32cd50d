/*
 * Second intro page in IntroActivity's pager; the view is inflated with attachToRoot false because
 * the fragment framework adds it to the container.
 */
package com.obdedex.keepdriverawake;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SecondFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_second, container, false);
    }
}
