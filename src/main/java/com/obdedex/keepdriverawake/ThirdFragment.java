/*
 * Third intro page, position 2 in IntroActivity's pager; it returns its inflated layout for the
 * framework to attach and holds no state.
 */
package com.obdedex.keepdriverawake;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ThirdFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_third, container, false);

    }
}
