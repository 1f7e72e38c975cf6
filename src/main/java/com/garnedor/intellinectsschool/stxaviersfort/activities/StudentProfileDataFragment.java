/*
 * Shows a student's profile details, read from the "St. Xaviers APP" shared preferences file.
 * onCreateView inflates the layout and binds nine TextViews, then getData reads nine string keys
 * and hands them to setData. setData writes each value into its view only when the value holds
 * real content. The views must be bound before getData runs, because setData writes into them.
 */
package com.garnedor.intellinectsschool.stxaviersfort.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviersfort.R;
import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;

public class StudentProfileDataFragment extends Fragment {

    /**
     * Null until StudentProfileDataFragmentInit binds them from the inflated view.
     */
    TextView tv_blood_group, tv_allergy, tv_dob, tv_fName, tv_mName, tv_address, tv_udise_no, tv_garnedor_id, tv_aadhar_card_no;

    /**
     * Taken at construction from the application singleton, so the fragment must be created after
     * GarnedorApp.onCreate has run.
     */
    Context context = GarnedorApp.getAppContext();
    /**
     * Each value is null when its preference key was never stored.
     */
    String blood_group, allergy, dob, fName, mName, address, udise_no, garnedor_id, aadhar_card_no;

    public StudentProfileDataFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_profile_data, container, false);

        // The binding must come first, since getData ends by calling setData, which uses these
        // views.
        StudentProfileDataFragmentInit(view);
        getData();

        return view;
    }

    private void StudentProfileDataFragmentInit(View view){
        tv_blood_group = view.findViewById(R.id.student_profile_blood_group);
        tv_allergy = view.findViewById(R.id.student_profile_allergy);
        tv_dob = view.findViewById(R.id.student_profile_dob);
        tv_fName = view.findViewById(R.id.student_profile_fathers_name);
        tv_mName = view.findViewById(R.id.student_profile_mothers_name);
        tv_address = view.findViewById(R.id.student_profile_address);
        tv_udise_no = view.findViewById(R.id.student_profile_udise_no);
        tv_garnedor_id = view.findViewById(R.id.student_profile_garnedor_id);
        tv_aadhar_card_no = view.findViewById(R.id.student_profile_aadhar_card_no);
    }

    /**
     * Public, but it needs onCreateView to have bound the views first.
     */
    public void getData(){
        SharedPreferences prefs = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        blood_group = prefs.getString("blood_group", null);
        allergy = prefs.getString("allergy", null);
        // Some keys differ from the field names: "birth_date" feeds dob and "aadharCard" feeds
        // aadhar_card_no.
        dob = prefs.getString("birth_date", null);
        fName = prefs.getString("father_name", null);
        mName = prefs.getString("mother_name", null);
        address = prefs.getString("address", null);
        udise_no = prefs.getString("udise_no", null);
        garnedor_id = prefs.getString("garnedor_id", null);
        aadhar_card_no = prefs.getString("aadharCard", null);

        setData();
    }

    /**
     * A value is skipped when it is null, empty, a single space or the literal text "null". Its
     * view then keeps the text from the layout. For example, a stored "null" leaves tv_dob
     * unchanged, while two spaces would still be shown.
     */
    private void setData(){

        // Set BloodGroup
        if (blood_group != null && !blood_group.equals("") && ! blood_group.equals(" ") && !blood_group.equals("null")){
            tv_blood_group.setText(blood_group);
        }

        // Set Allergy
        if (allergy != null && !allergy.equals("") && !allergy.equals(" ") && !allergy.equals("null")){
            tv_allergy.setText(allergy);
        }

        // Set DOB
        if (dob != null && !dob.equals("") && !dob.equals(" ") && !dob.equals("null")){
            tv_dob.setText(dob);
        }

        // Set Father's name
        if (fName != null && !fName.equals("") && !fName.equals(" ") && !fName.equals("null")){
            tv_fName.setText(fName);
        }

        // Set Mother's name
        if (mName != null && !mName.equals("") && !mName.equals(" ") && !mName.equals("null")){
            tv_mName.setText(mName);
        }

        // Set Address
        if (address != null && !address.equals("") && !address.equals(" ") && !address.equals("null")){
            tv_address.setText(address);
        }

        // Set UDISE number
        if (udise_no != null && !udise_no.equals("") && !udise_no.equals(" ") && !udise_no.equals("null")){
            tv_udise_no.setText(udise_no);
        }

        // Set Garnedor ID
        if (garnedor_id != null && !garnedor_id.equals("") && !garnedor_id.equals(" ") && !garnedor_id.equals("null")){
            tv_garnedor_id.setText(garnedor_id);
        }

        // Set Aadhar
        if (aadhar_card_no != null && !aadhar_card_no.equals("") && !aadhar_card_no.equals(" ") && !aadhar_card_no.equals("null")){
            tv_aadhar_card_no.setText(aadhar_card_no);
        }
    }
}
