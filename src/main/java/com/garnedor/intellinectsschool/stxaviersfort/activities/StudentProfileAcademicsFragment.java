/*
 * Fragment that shows the academics part of a student profile by inflating a fixed layout, with no
 * state or logic of its own.
 */
package com.garnedor.intellinectsschool.stxaviersfort.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnedor.intellinectsschool.stxaviersfort.R;

public class StudentProfileAcademicsFragment extends Fragment {


    /**
     * A public no-argument constructor lets the framework recreate the fragment, for example after
     * a configuration change.
     */
    public StudentProfileAcademicsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_student_profile_academics, container, false);
    }
}
