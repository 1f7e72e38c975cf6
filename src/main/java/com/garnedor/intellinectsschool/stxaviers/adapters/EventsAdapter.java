/*
 * Shows a mixed list of month headers and events in one RecyclerView. getItemViewType picks the
 * view type from each item's runtime class, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder either writes the header text or fills an event card from the Event and its
 * EventTimeline.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.models.Event;
import com.garnedor.intellinectsschool.stxaviers.models.EventTimeline;
import com.garnedor.intellinectsschool.stxaviers.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The events list: a String item is a month header, an Event item a card in the colours and with
 * the icon the events screen gave it, showing its dates, time, venue and contact.
 */
public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MONTH = 0;
    private static final int EVENT = 1;

    private ArrayList<Object> arrayList;
    private Context context;

    public EventsAdapter(ArrayList<Object> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a String becomes EVENT and is later cast to Event, so any other
        // type in the list throws ClassCastException in onBindViewHolder.
        return arrayList.get(position) instanceof String ? MONTH : EVENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == MONTH) {
            return new MonthHolder(inflater.inflate(R.layout.event_month_header, parent, false));
        }
        return new EventHolder(inflater.inflate(R.layout.event_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MonthHolder) {
            ((MonthHolder) holder).tv_month.setText((String) arrayList.get(position));
            // The early return keeps header rows out of the event-card code below.
            return;
        }
        EventHolder eventHolder = (EventHolder) holder;
        Event event = (Event) arrayList.get(position);
        EventTimeline timeline = event.getEventTimeline();
        eventHolder.left.setBackgroundColor(event.getLeftColor());
        eventHolder.card.setBackgroundColor(event.getRightColor());
        eventHolder.iv_icon.setImageResource(event.getIcon());
        eventHolder.tv_title.setText(event.getTitle());
        eventHolder.tv_description.setText(event.getDescription());
        String start = Util.getDateFromTimestamp(timeline.getStartDate());
        String end = Util.getDateFromTimestamp(timeline.getEndDate());
        // Start and end are compared after formatting, so an event that spans a few hours of one
        // day shows a single date, while a multi-day event shows "start to end".
        eventHolder.tv_dates.setText(start.equals(end) ? start : start + " to " + end);
        // A new formatter is made on each bind. "hh:mm a" with Locale.US gives 12-hour times with
        // AM/PM in the device's time zone; for example, 14:05 shows as "02:05 PM".
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        // getStartDate and getEndDate are used as millisecond timestamps here; all-day events skip
        // the times and show "All day".
        eventHolder.tv_time.setText(timeline.isAllDay() ? "All day"
                : time.format(new Date(timeline.getStartDate())) + " - " + time.format(new Date(timeline.getEndDate())));
        // The icons are the shared Constants drawables, set again on every bind; a null drawable
        // leaves that side of the text with no icon.
        eventHolder.tv_time.setCompoundDrawablesWithIntrinsicBounds(Constants.EVENTS_CLOCK, null, null, null);
        eventHolder.tv_venue.setText(timeline.getVenue());
        eventHolder.tv_venue.setCompoundDrawablesWithIntrinsicBounds(Constants.VENUE_ICON, null, null, null);
        // Two spaces separate the name from the phone; string concatenation prints a null value as
        // "null".
        eventHolder.tv_contact.setText(timeline.getContactName() + "  " + timeline.getContactPhone());
        eventHolder.tv_contact.setCompoundDrawablesWithIntrinsicBounds(Constants.PHONE_ICON, null, null, null);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MonthHolder extends RecyclerView.ViewHolder {
        TextView tv_month;

        MonthHolder(View itemView) {
            super(itemView);
            tv_month = itemView.findViewById(R.id.event_month);
        }
    }

    class EventHolder extends RecyclerView.ViewHolder {
        View left, card;
        ImageView iv_icon;
        TextView tv_title, tv_description, tv_dates, tv_time, tv_venue, tv_contact;

        EventHolder(View itemView) {
            super(itemView);
            left = itemView.findViewById(R.id.event_left);
            card = itemView.findViewById(R.id.event_card);
            iv_icon = itemView.findViewById(R.id.event_icon);
            tv_title = itemView.findViewById(R.id.event_title);
            tv_description = itemView.findViewById(R.id.event_description);
            tv_dates = itemView.findViewById(R.id.event_dates);
            tv_time = itemView.findViewById(R.id.event_time);
            tv_venue = itemView.findViewById(R.id.event_venue);
            tv_contact = itemView.findViewById(R.id.event_contact);
        }
    }
}
