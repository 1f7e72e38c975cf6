/*
 * Supplies a fragment whose view is only the academics layout, inflated without attaching it to
 * the container so that the host can add it.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnedor.intellinectsschool.stxaviers.R;

public class StudentProfileAcademicsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_student_profile_academics, container, false);
    }
}
