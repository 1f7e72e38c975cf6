/*
 * Fills a profile screen with nine student fields read from shared preferences. onCreateView binds
 * the nine TextViews first and then calls getData, which reads every key and passes the values to
 * setData. That order matters, because setData writes to the views and they are null until bound.
 * A value that is missing or blank leaves its view showing whatever text the layout gives it.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;

public class StudentProfileDataFragment extends Fragment {

    /**
     * Taken from GarnedorApp.getAppContext when the fragment is constructed rather than from
     * getContext, so it is set before any view exists.
     */
    Context context = GarnedorApp.getAppContext();
    TextView tv_blood_group, tv_allergy, tv_dob, tv_fName, tv_mName, tv_address, tv_udise_no, tv_garnedor_id, tv_aadhar_card_no;
    /**
     * Hold the raw preference values between getData and setData. Each is null when its key is
     * absent.
     */
    String blood_group, allergy, dob, fName, mName, address, udise_no, garnedor_id, aadhar_card_no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_profile_data, container, false);
        StudentProfileDataFragmentInit(view);
        getData();
        return view;
    }

    private void StudentProfileDataFragmentInit(View view) {
        tv_blood_group = (TextView) view.findViewById(R.id.student_profile_blood_group);
        tv_allergy = (TextView) view.findViewById(R.id.student_profile_allergy);
        tv_dob = (TextView) view.findViewById(R.id.student_profile_dob);
        tv_fName = (TextView) view.findViewById(R.id.student_profile_fathers_name);
        tv_mName = (TextView) view.findViewById(R.id.student_profile_mothers_name);
        tv_address = (TextView) view.findViewById(R.id.student_profile_address);
        tv_udise_no = (TextView) view.findViewById(R.id.student_profile_udise_no);
        tv_garnedor_id = (TextView) view.findViewById(R.id.student_profile_garnedor_id);
        tv_aadhar_card_no = (TextView) view.findViewById(R.id.student_profile_aadhar_card_no);
    }

    /**
     * Public, but only usable after StudentProfileDataFragmentInit has run, since it ends in
     * setData. Some stored keys differ from the field names: dob comes from birth_date and
     * aadhar_card_no comes from aadharCard.
     */
    public void getData() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        blood_group = sharedPreferences.getString("blood_group", null);
        allergy = sharedPreferences.getString("allergy", null);
        dob = sharedPreferences.getString("birth_date", null);
        fName = sharedPreferences.getString("father_name", null);
        mName = sharedPreferences.getString("mother_name", null);
        address = sharedPreferences.getString("address", null);
        udise_no = sharedPreferences.getString("udise_no", null);
        garnedor_id = sharedPreferences.getString("garnedor_id", null);
        aadhar_card_no = sharedPreferences.getString("aadharCard", null);
        setData();
    }

    /**
     * A field is shown only if it is not null, not empty, not a single space and not the text
     * null. For instance, a stored string null leaves the view unchanged, while two spaces would
     * still be written. No branch clears a view, so a call never blanks text set earlier.
     */
    private void setData() {
        if (blood_group != null && !blood_group.equals("") && !blood_group.equals(" ") && !blood_group.equals("null")) {
            tv_blood_group.setText(blood_group);
        }
        if (allergy != null && !allergy.equals("") && !allergy.equals(" ") && !allergy.equals("null")) {
            tv_allergy.setText(allergy);
        }
        if (dob != null && !dob.equals("") && !dob.equals(" ") && !dob.equals("null")) {
            tv_dob.setText(dob);
        }
        if (fName != null && !fName.equals("") && !fName.equals(" ") && !fName.equals("null")) {
            tv_fName.setText(fName);
        }
        if (mName != null && !mName.equals("") && !mName.equals(" ") && !mName.equals("null")) {
            tv_mName.setText(mName);
        }
        if (address != null && !address.equals("") && !address.equals(" ") && !address.equals("null")) {
            tv_address.setText(address);
        }
        if (udise_no != null && !udise_no.equals("") && !udise_no.equals(" ") && !udise_no.equals("null")) {
            tv_udise_no.setText(udise_no);
        }
        if (garnedor_id != null && !garnedor_id.equals("") && !garnedor_id.equals(" ") && !garnedor_id.equals("null")) {
            tv_garnedor_id.setText(garnedor_id);
        }
        if (aadhar_card_no != null && !aadhar_card_no.equals("") && !aadhar_card_no.equals(" ") && !aadhar_card_no.equals("null")) {
            tv_aadhar_card_no.setText(aadhar_card_no);
        }
    }
}
