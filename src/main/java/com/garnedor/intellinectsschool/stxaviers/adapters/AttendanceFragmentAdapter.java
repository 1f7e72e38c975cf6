/*
 * Binds AttendanceContract entries to a RecyclerView, one row per month showing the month, the
 * present days and the working days. Tapping a row starts CalendarActivity with that entry's
 * getMonthPos value in the "pos" extra.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.activities.CalendarActivity;
import com.garnedor.intellinectsschool.stxaviers.models.AttendanceContract;

import java.util.ArrayList;

/**
 * The profile's month-wise attendance: a row per month with its present and working days. A tap
 * opens that month in the attendance calendar.
 */
public class AttendanceFragmentAdapter extends RecyclerView.Adapter<AttendanceFragmentAdapter.RecyclerViewHolder> {

    private ArrayList<AttendanceContract> arrayList;
    private Context context;

    /**
     * The list is kept by reference, not copied. The context is used to start the calendar screen,
     * so it must be able to start activities.
     */
    public AttendanceFragmentAdapter(ArrayList<AttendanceContract> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_fragment_row, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        holder.tv_month.setText(arrayList.get(position).getMonth());
        holder.tv_present_days.setText(arrayList.get(position).getPresentDays());
        holder.tv_working_days.setText(arrayList.get(position).getWorkingDays());

        // The listener is set again on every bind. It reads holder.getAdapterPosition() at tap
        // time rather than the bound position, so a tap opens the entry the row shows even after
        // the list has shifted without a rebind.
        holder.attendance_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CalendarActivity.class);
                // The extra carries the model's month position, not the row index, so the months
                // can be listed in any order and still open the right calendar month.
                intent.putExtra("pos", arrayList.get(holder.getAdapterPosition()).getMonthPos());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tv_month, tv_present_days, tv_working_days;
        LinearLayout attendance_row;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_month = (TextView) itemView.findViewById(R.id.attendance_month);
            tv_present_days = (TextView) itemView.findViewById(R.id.attendance_present_days);
            tv_working_days = (TextView) itemView.findViewById(R.id.attendance_working_days);
            attendance_row = (LinearLayout) itemView.findViewById(R.id.attendance_row);
        }
    }
}
