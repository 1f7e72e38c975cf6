/*
 * Supplies a list view with one legend row per string in the array, where each row shows the label
 * and colors a swatch by matching that label against a fixed set of attendance categories. The
 * array is the adapter's only data, so count, items and ids all come from it. getView gets the
 * inflater from the activity once, and inflates a row only when no recycled view is passed in.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;

public class AttendanceAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Indexed directly by position, so every position passed in must be below legendName.length.
     */
    private String[] legendName;

    public AttendanceAdapter(Activity activity, String[] legendName) {
        this.activity = activity;
        this.legendName = legendName;
    }

    @Override
    public int getCount() {
        //Returns the length
        return legendName.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the label string itself, for example "Holiday".
        return legendName[position];
    }

    @Override
    public long getItemId(int position) {
        //Returns the position as Id
        return position;
    }

    /**
     * Binds one legend row: it sets the label text, then picks a swatch color from the label.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Initializing the inflater
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        //Initializer the view
        if (convertView == null)
            convertView = inflater.inflate(R.layout.legend_layout, null);

        // Both views are looked up on every call, because a recycled convertView may come from any
        // earlier position.
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtColors = (TextView) convertView.findViewById(R.id.txt_colors);

        txtName.setText(legendName[position]);

        // Labels are compared ignoring case, so "PRESENT" and "present" both pick R.color.present.
        // Only these eight labels set a color; any other label sets none, and a reused row keeps
        // the background it already had.
        if (legendName[position].equalsIgnoreCase("present")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.present, null));
        }
        else if (legendName[position].equalsIgnoreCase("Holiday")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.holiday, null));
        }
        else if (legendName[position].equalsIgnoreCase("Weekly off")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.weekly_off, null));
        }
        else if (legendName[position].equalsIgnoreCase("Sick Leave")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.sick_leave, null));
        }
        else if (legendName[position].equalsIgnoreCase("Absent")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.absent, null));
        }
        else if (legendName[position].equalsIgnoreCase("Extra-curricular")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.extra_curricular, null));
        }
        else if (legendName[position].equalsIgnoreCase("other")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.other, null));
        }
        else if (legendName[position].equalsIgnoreCase("Half Day")) {
            txtColors.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.half_day, null));
        }

        return convertView;
    }
}
