/*
 * Last intro page: its ready label fades in over three seconds and, when tapped, starts
 * MainActivity and finishes the hosting activity so the intro does not stay on the back stack.
 */
package com.obdedex.keepdriverawake;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class ReadyFragment extends Fragment {
    View readyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        readyView = inflater.inflate(R.layout.fragment_fifth, container, false);
        TextView readyButton = readyView.findViewById(R.id.buttonReady);
        // Fade in the "ready" letters:
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        // Alpha runs from 0 to 1 over 3000 ms; after it ends the view is drawn fully opaque
        // anyway.
        animation.setDuration(3000);
        readyButton.startAnimation(animation);

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity now finds noMoreIntro true, stored when IntroActivity opened, so it
                // does not send the user back to the intro.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });


        return readyView;
    }
}
