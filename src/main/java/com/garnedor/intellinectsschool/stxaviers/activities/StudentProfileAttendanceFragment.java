/*
 * Shows monthly attendance rows read from a JSON array cached in shared preferences under
 * attendance_frag_data. onCreateView binds the views. It then either parses the cache into the
 * shared contract list and hands that list to a new adapter, or shows the no-data layout when
 * nothing is cached. onRefreshAttendance follows the same path but always parses again. It must
 * run after onCreateView, because only onCreateView assigns the layout and RecyclerView fields.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.AttendanceFragmentAdapter;
import com.garnedor.intellinectsschool.stxaviers.models.AttendanceContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfileAttendanceFragment extends Fragment {

    /**
     * Shared by onCreateView and onRefreshAttendance: onCreateView fills it only while it is empty,
     * onRefreshAttendance empties and refills it.
     */
    ArrayList<AttendanceContract> contract = new ArrayList<>();
    AttendanceFragmentAdapter adapter;
    RecyclerView recyclerView;
    /**
     * These three are always switched together: the top and the recycler parent are shown when
     * there is data, and nda_layout is shown alone when there is none.
     */
    LinearLayout attendance_fragment_top, attendance_fragment_recycler_parent, nda_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_student_profile_attendance, container, false);

        attendance_fragment_top = (LinearLayout) rootView.findViewById(R.id.attendance_fragment_top);
        attendance_fragment_recycler_parent = (LinearLayout) rootView.findViewById(R.id.attendance_fragment_recycler_parent);
        nda_layout = (LinearLayout) rootView.findViewById(R.id.no_data_available_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.attendance_fragment_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // item changes do not make it measure itself again.
        recyclerView.setHasFixedSize(true);

        // The same preferences file name is used by the other screens here.
        String data = getContext().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE).getString("attendance_frag_data", null);
        Log.e("SAP", data + " ");
        // A missing key gives null and selects the no-data branch. Any non-null string, valid or
        // not, shows the list layouts before parsing is tried.
        if (data != null) {
            nda_layout.setVisibility(View.GONE);
            attendance_fragment_top.setVisibility(View.VISIBLE);
            attendance_fragment_recycler_parent.setVisibility(View.VISIBLE);


            try {
                JSONArray jsonArray = new JSONArray(data);
                Log.e("SAPL", jsonArray.length() + " ");
                // The list is filled only once per fragment
                if (contract.isEmpty()) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Log.e("Here", "Here" + Constants.ATTENDANCE_CHECK);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each element needs month, presentDays, workingDays and monthPOS.
                        // getString turns numbers into text, and a missing key or a non-numeric
                        // monthPOS throws JSONException. That ends the loop with the rows added so
                        // far kept in the list and no adapter set in this call. For example, a
                        // cached array of three such objects gives three rows.
                        AttendanceContract contract1 = new AttendanceContract(jsonObject.getString("month"), jsonObject.getString("presentDays"), jsonObject.getString("workingDays"), jsonObject.getInt("monthPOS"));
                        contract.add(contract1);
                    }
                    // Set to 1 only after a full parse. Within this file the flag is otherwise
                    // only logged.
                    Constants.ATTENDANCE_CHECK = 1;
                }
                // Built even when the list was already filled, showing the rows kept from the
                // earlier parse.
                adapter = new AttendanceFragmentAdapter(contract, getContext());
                recyclerView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            nda_layout.setVisibility(View.VISIBLE);
            attendance_fragment_top.setVisibility(View.GONE);
            attendance_fragment_recycler_parent.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Reloads the cache and rebuilds the adapter. getContext must be non-null, so the fragment has
     * to be attached when this is called.
     */
    void onRefreshAttendance() {
        Context context = getContext();
        String data = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE).getString("attendance_frag_data", null);
        Log.e("SAP", data + " ");
        if (data != null) {
            nda_layout.setVisibility(View.GONE);
            attendance_fragment_top.setVisibility(View.VISIBLE);
            attendance_fragment_recycler_parent.setVisibility(View.VISIBLE);


            try {
                JSONArray jsonArray = new JSONArray(data);
                Log.e("SAPL", jsonArray.length() + " ");
                // The cache may have changed since, so the rows are parsed anew.
                contract.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Log.e("Here", "Here" + Constants.ATTENDANCE_CHECK);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    AttendanceContract contract1 = new AttendanceContract(jsonObject.getString("month"), jsonObject.getString("presentDays"), jsonObject.getString("workingDays"), jsonObject.getInt("monthPOS"));
                    contract.add(contract1);
                }
                Constants.ATTENDANCE_CHECK = 1;
                // A new adapter over the same list object replaces the old one, so the
                // RecyclerView binds every row again.
                adapter = new AttendanceFragmentAdapter(contract, getContext());
                recyclerView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // If the cache has been removed since the last load, the old rows are hidden by hiding
            // their parent, while contract still holds them.
            nda_layout.setVisibility(View.VISIBLE);
            attendance_fragment_top.setVisibility(View.GONE);
            attendance_fragment_recycler_parent.setVisibility(View.GONE);
        }
    }
}
