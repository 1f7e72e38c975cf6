/*
 * Provides a fragment that only inflates the swipe layout. It extends the framework
 * android.app.Fragment rather than the support library one used by the other fragments.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnedor.intellinectsschool.stxaviers.R;

public class SwipeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swipe, container, false);
    }
}
