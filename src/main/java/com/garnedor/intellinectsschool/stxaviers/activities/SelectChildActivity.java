/*
 * Lists the parent's children so one can be picked. onCreate reads the "childData" JSON string
 * from preferences, setChildData turns it into Child objects, and a SelectChildRecyclerAdapter
 * shows them in a vertical list. Both back paths replace the whole task with HomeActivity.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.SelectChildRecyclerAdapter;
import com.garnedor.intellinectsschool.stxaviers.models.Child;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChildActivity extends AppCompatActivity {

    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    /**
     * setChildData appends to this list and returns it, so the adapter holds this same list
     * object.
     */
    ArrayList<Child> childList = new ArrayList<>();
    TextView tv_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_child);
        SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        // The default is "", which the JSONArray constructor rejects, so with no stored data the
        // list comes out empty.
        String child_data = sharedPreferences.getString("childData", "");
        tv_header = (TextView) findViewById(R.id.header_text);
        tv_header.setText(R.string.select_child);
        tv_header.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.select_child_recycler);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        ArrayList<Child> childArrayList = setChildData(child_data);
        adapter = new SelectChildRecyclerAdapter(childArrayList, SelectChildActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Parses a JSON array of child objects. An element missing any of the nine keys throws in
     * getString and is skipped by the inner catch, while input that is not a JSON array ends in
     * the outer catch. For example, one complete element plus one holding only "name" yields one
     * child.
     */
    private ArrayList<Child> setChildData(String data) {

        Child child;
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {

                    JSONObject childJson = jsonArray.getJSONObject(i);
                    // Values are passed in this key order, and the Child constructor's parameter
                    // order must match it.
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
            Log.e("", "" + e.toString());
        }


        return childList;
    }

    public void BackToPrevious(View v) {


        Intent i = new Intent(this, HomeActivity.class);
        // NEW_TASK combined with CLEAR_TASK ends every activity in the task, so HomeActivity
        // becomes the only screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first, then HomeActivity is started in a
        // cleared task exactly as BackToPrevious does.
        super.onBackPressed();
        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
