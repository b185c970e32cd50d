/*
 * Fourth of the five intro pages in IntroActivity's pager; it inflates its layout and leaves
 * attaching it to the fragment's container.
 */
package com.obdedex.keepdriverawake;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FourthFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fourth, container, false);
    }
}
