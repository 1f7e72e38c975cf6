/*
 * Fragment form of the child picker. Each onCreateView call inflates a fresh view, reads the
 * "childData" JSON string from the "St. Xaviers APP" preferences, parses it with setChildData and
 * shows the result through a SelectChildRecyclerAdapter in a vertical list.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.SelectChildRecyclerAdapter;
import com.garnedor.intellinectsschool.stxaviers.models.Child;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChildFragment extends Fragment {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    /**
     * Kept as a field, so it outlives each view; setChildData clears it and returns this same list
     * to the adapter.
     */
    ArrayList<Child> childList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_child, container, false);
        // getContext() returns a value only while the fragment is attached, which holds during
        // onCreateView.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // The empty default makes the JSONArray constructor throw inside setChildData, so no
        // stored data means an empty list.
        String child_data = sharedPreferences.getString("childData", "");

        recyclerView = (RecyclerView) view.findViewById(R.id.sc_frag_recycler);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize tells the RecyclerView that changes to the adapter's content will not
        // change its own size.
        recyclerView.setHasFixedSize(true);
        ArrayList<Child> childArrayList = setChildData(child_data);
        adapter = new SelectChildRecyclerAdapter(childArrayList, getContext());
        recyclerView.setAdapter(adapter);
        return view;

    }

    /**
     * Elements missing any key are skipped. The field childList outlives the view, so it is
     * emptied first and every onCreateView call shows the stored children once.
     */
    private ArrayList<Child> setChildData(String data) {

        Child child;
        childList.clear();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {

                    JSONObject childJson = jsonArray.getJSONObject(i);
                    // The key order here must match the Child constructor's parameters: nine
                    // strings from studentId to studentPassword.
                    child = new Child(childJson.getString("studentId"), childJson.getString("name"),
                            childJson.getString("schoolClass"), childJson.getString("schoolDiv"),
                            childJson.getString("studentProfile"), childJson.getString("attendanceType"),
                            childJson.getString("intellinectid"), childJson.getString("schoolBoard"),
                            childJson.getString("studentPassword"));
                    childList.add(child);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Reached for input that is not a JSON array, such as the "" default; children added
            // before the failure stay in the list.
            Log.e("", "" + e.toString());
        }


        return childList;
    }
}
