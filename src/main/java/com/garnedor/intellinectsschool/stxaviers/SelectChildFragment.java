/*
 * Lists the Child records saved in shared preferences in a vertical RecyclerView. onCreateView
 * reads the JSON string stored under childData, and setChildData turns it into Child objects.
 * SelectChildRecyclerAdapter then renders them.
 */
package com.garnedor.intellinectsschool.stxaviers;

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

import com.garnedor.intellinectsschool.stxaviers.adapters.SelectChildRecyclerAdapter;
import com.garnedor.intellinectsschool.stxaviers.models.Child;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChildFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * This field is reused across view creations, and setChildData clears it first, so recreating
     * the view does not duplicate entries.
     */
    ArrayList<Child> childList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_select_child,container,false);
        SharedPreferences mPref = getContext().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // When nothing is stored this falls back to an empty string, for which new JSONArray
        // throws, so the list stays empty.
        String childData = mPref.getString("childData","");

        recyclerView = rootView.findViewById(R.id.sc_frag_recycler);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // This local shadows the field but refers to the same list, since setChildData returns
        // this.childList.
        ArrayList<Child> childList = setChildData(childData);

        adapter = new SelectChildRecyclerAdapter(childList,getContext());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Parses the array in order and keeps one Child per entry. An entry missing any of the nine
     * keys is skipped by the inner catch while the rest still load. Input that is not a JSON array
     * leaves the list empty through the outer catch. For example, three entries where the second
     * lacks schoolDiv yield a two-item list.
     */
    private ArrayList<Child> setChildData(String childData) {

        this.childList.clear();
        try {
            JSONArray array = new JSONArray(childData);
            // Only the count is logged: the entries carry student passwords
            Log.e("","Child JSON"+array.length());
            for (int i = 0 ; i < array.length(); i++){
                try {
                    JSONObject object = array.getJSONObject(i);

                    Child child = new Child(object.getString("studentId"),
                            object.getString("name"),
                            object.getString("schoolClass"),
                            object.getString("schoolDiv"),
                            object.getString("studentProfile"),
                            object.getString("attendanceType"),
                            object.getString("intellinectid"),
                            object.getString("schoolBoard"),
                            object.getString("studentPassword")
                    );

                    this.childList.add(child);

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.e("",""+e.toString());
        }

        return this.childList;
    }


}
