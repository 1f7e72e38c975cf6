/*
 * Shows homework entries as a table in a RecyclerView. Adapter position 0 is a fixed header row,
 * and every later position shows the Homework at list index position minus one. onCreateViewHolder
 * picks the header or row layout from the type that getItemViewType reports, and onBindViewHolder
 * fills a row with the reformatted date, subject and content. Tapping a row opens
 * SecureHMCDetailsActivity with that entry's fields. Tapping the download icon reveals
 * fragment_parent and swaps an AttachmentFragment into the fragment container, which needs the
 * shared context to be a FragmentActivity.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.activities.AttachmentFragment;
import com.garnedor.intellinectsschool.stxaviers.activities.SecureHMCDetailsActivity;
import com.garnedor.intellinectsschool.stxaviers.models.Homework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeworkTableAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns TYPE_HEADER only for position 0 and TYPE_DATA for every other
     * position. onCreateViewHolder treats any type other than TYPE_HEADER as a data row.
     */
    private static final int TYPE_HEADER  = 0;
    private static final int TYPE_DATA = 1;

    private List<Homework> homeworkList;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * Container made visible before an attachment fragment is placed in R.id.fragment_container;
     * the adapter only ever sets it to VISIBLE.
     */
    private LinearLayout fragment_parent;

    public HomeworkTableAdapter(List<Homework> homeworkList, Context context, LinearLayout fragment_parent) {
        this.homeworkList = homeworkList;
        this.context = context;
        this.fragment_parent = fragment_parent;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_table_header, parent, false);
            return new HomeworkHeader(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_table_row_layout, parent, false);
            return new HomeworkItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeworkItem) {
            // Data rows are offset by the header, so position 3 reads homeworkList.get(2).
            String dateStr = homeworkList.get(position - 1).getDate();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat requiredFormat = new SimpleDateFormat("dd-MM");
            Date date = null;
            try {
                // parse reads the leading yyyy-MM-dd part and ignores any text after it. A string
                // that does not start with such a date throws, so date stays null.
                date = sdf1.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // On success the row shows only day and month in dd-MM form. If parsing failed, the
            // raw string is shown unchanged, and that same text is passed to the details screen.
            String requiredDate = date != null ? requiredFormat.format(date) : dateStr;
            HomeworkItem hi = (HomeworkItem) holder;
            hi.tv_date.setGravity(Gravity.CENTER_HORIZONTAL);
            hi.tv_date.setText(requiredDate);

            hi.tv_subject.setGravity(Gravity.CENTER_HORIZONTAL);
            hi.tv_subject.setTypeface(null, Typeface.NORMAL);
            hi.tv_subject.setPadding(20,20,20,20);
            hi.tv_subject.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            // The cell drawable applied further down replaces this colour background, so the
            // drawable is what finally shows.
            hi.tv_subject.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));

            hi.tv_details.setTypeface(null, Typeface.NORMAL);
            hi.tv_details.setPadding(20,20,20,20);
            hi.tv_details.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            hi.tv_details.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));

            hi.tv_date.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            hi.tv_subject.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            hi.tv_details.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            hi.linearLayout.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

            // Icon and rotation are set on every bind so that a recycled holder does not carry
            // over settings from the row it showed before.
            hi.iv_download.setImageDrawable(Constants.DOWNLOAD_ICON);
            hi.iv_download.setRotation(0);

            hi.tv_subject.setText(homeworkList.get(position - 1).getSubject());

            // The constructor takes (date, sent_by, details, download), so the subject travels as
            // sent_by and the content as details.
            hi.row_layout.setOnClickListener(new OnRowClick(requiredDate, homeworkList.get(position - 1).getSubject(),
                    homeworkList.get(position - 1).getContent(), homeworkList.get(position - 1).getImage()));

            // Only attachment strings longer than two characters show the icon, so an empty or
            // two-character value hides it with GONE. Both branches are needed because a recycled
            // row keeps its previous visibility and listener.
            if (homeworkList.get(position - 1).getImage().length() > 2) {
                hi.iv_download.setVisibility(View.VISIBLE);
                hi.iv_download.setOnClickListener(new downloadAttachments(homeworkList.get(position - 1).getImage()));
            } else {
                hi.iv_download.setVisibility(View.GONE);
            }

            hi.tv_details.setText(homeworkList.get(position - 1).getContent());
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header, so an empty list still yields a count of 1 and shows just
        // the header.
        return homeworkList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerPosition(position)) {
            return TYPE_HEADER;
        }
        return TYPE_DATA;
    }

    /**
     * Method to check if it is Header item or Data item on index position
     * @return Boolean
     */
    private boolean headerPosition(int position) {
        return position == 0;
    }

    private class HomeworkItem extends RecyclerView.ViewHolder {

        TextView tv_date, tv_subject, tv_details;
        ImageView iv_download;
        LinearLayout row_layout, linearLayout;
        HomeworkItem(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.hmc_date);
            tv_subject = itemView.findViewById(R.id.hmc_subject);
            tv_details = itemView.findViewById(R.id.hmc_details);
            iv_download = itemView.findViewById(R.id.hmc_download);
            linearLayout = itemView.findViewById(R.id.hmc_linear_layout);
            row_layout = itemView.findViewById(R.id.hw_table_row);
        }
    }

    private class HomeworkHeader extends RecyclerView.ViewHolder {

        ImageView imageView;

        HomeworkHeader(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.secure_hw_attachment_icon);
            // Tilts the header's attachment icon by 35 degrees once, when the header holder is
            // created.
            imageView.setRotation(35f);
        }
    }

    private class OnRowClick implements View.OnClickListener {

        private String requiredDate, details, sent_by, download;

        OnRowClick(String requiredDate, String sent_by, String details, String download) {
            this.requiredDate = requiredDate;
            this.details = details;
            this.sent_by = sent_by;
            this.download = download;
        }

        @Override
        public void onClick(View view) {
            // A missing class or division is concatenated into the title as the text "null".
            @SuppressLint("CommitPrefEdits") SharedPreferences sharedPreferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
            String schoolClass = sharedPreferences.getString("schoolClass", null);
            String schoolDiv = sharedPreferences.getString("schoolDiv", null);

            Intent intent = new Intent(context, SecureHMCDetailsActivity.class);
            intent.putExtra("header", "Homework Details");
            intent.putExtra("title", "Homework for " + schoolClass + " - " + schoolDiv);
            intent.putExtra("date", requiredDate);
            intent.putExtra("details", details);
            intent.putExtra("sent_by", sent_by);
            // The raw attachment string goes to the details screen whether or not the row's
            // download icon was shown.
            intent.putExtra("attachments", download);
            context.startActivity(intent);
        }
    }

    private class downloadAttachments implements View.OnClickListener {

        String attachmentName;

        downloadAttachments(String attachmentName) {
            this.attachmentName = attachmentName;
        }

        @Override
        public void onClick(View view) {
            // Reveal the container first so the fragment added below can be seen.
            fragment_parent.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            // The cast requires context to be a FragmentActivity; any other Context throws
            // ClassCastException here.
            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            AttachmentFragment fragment = new AttachmentFragment();
            bundle.putString("downloadAbles", attachmentName);
            fragment.setArguments(bundle);
            // replace removes whatever fragment is already in the container, so repeated taps
            // leave a single AttachmentFragment. The transaction is not added to the back stack.
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }
}
