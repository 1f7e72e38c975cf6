/*
 * Inflates the fragment_swipe layout without attaching it to the container, and uses the platform
 * android.app.Fragment rather than the support-library one.
 */
package com.garnedor.intellinectsschool.stxaviersfort.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnedor.intellinectsschool.stxaviersfort.R;

public class SwipeFragment extends Fragment{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_swipe, container, false);
    }


}
