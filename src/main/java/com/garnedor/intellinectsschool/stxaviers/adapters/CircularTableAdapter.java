/*
 * Renders circulars as rows of date, subject and details in a RecyclerView. getItemViewType and
 * onCreateViewHolder pick the header or row layout by position. onBindViewHolder formats each data
 * row and hands row taps to the context, and a row with an attachment string longer than two
 * characters gets a download icon. That icon's listener makes fragment_parent visible and replaces
 * R.id.fragment_container in the context's fragment manager with an AttachmentFragment carrying
 * the string under "downloadAbles".
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.garnedor.intellinectsschool.stxaviers.models.Circular;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Table of circulars. Position 0 is a fixed header row, and each later position n shows
 * circularList entry n - 1. A row tap goes to the context (SecureCircularsActivity, a
 * View.OnClickListener) with the row's id set to its position, so the header's id 0 is never a
 * circular.
 */
public class CircularTableAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER  = 0;
    private static final int TYPE_DATA = 1;

    private List<Circular> circularList;
    private Context context;
    private LinearLayout fragment_parent;

    /**
     * The context supplies resources, receives row taps and hosts the attachment fragment, so it
     * must be a FragmentActivity implementing View.OnClickListener. fragment_parent is the
     * container made visible when an attachment is opened.
     */
    public CircularTableAdapter(List<Circular> circularList, Context context, LinearLayout fragment_parent) {
        this.circularList = circularList;
        this.context = context;
        this.fragment_parent = fragment_parent;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_table_header, parent, false);
            return new CircularHeader(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_table_row_layout, parent, false);
            return new CircularItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CircularItem) {
            // Subtracting 1 skips the header: position 3, for example, shows circularList.get(2).
            Circular circular = circularList.get(position - 1);
            // Shown as dd-MM, as the activity does for the detail screen.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat requiredFormat = new SimpleDateFormat("dd-MM");
            Date date = null;
            try {
                // A postDate that is not in yyyy-MM-dd leaves date null, and the raw string is
                // shown instead of the dd-MM form, which drops the year.
                date = sdf1.parse(circular.getPostDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            CircularItem ci = (CircularItem) holder;
            // Gravity, typeface, padding, colours and backgrounds are set on every bind, so each
            // row looks the same whatever the recycled holder showed before.
            ci.tv_date.setGravity(Gravity.CENTER_HORIZONTAL);
            ci.tv_date.setText(date != null ? requiredFormat.format(date) : circular.getPostDate());

            ci.tv_subject.setGravity(Gravity.CENTER_HORIZONTAL);
            ci.tv_subject.setTypeface(null, Typeface.NORMAL);
            ci.tv_subject.setPadding(20,20,20,20);
            ci.tv_subject.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));

            ci.tv_details.setTypeface(null, Typeface.NORMAL);
            ci.tv_details.setPadding(20,20,20,20);
            ci.tv_details.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));

            ci.tv_date.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            ci.tv_subject.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            ci.tv_details.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            ci.linearLayout.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

            ci.iv_download.setImageDrawable(Constants.DOWNLOAD_ICON);
            // The row icon's rotation is reset to 0; only the header's attachment icon is tilted.
            ci.iv_download.setRotation(0);

            ci.tv_subject.setText(circular.getPostTitle());
            ci.tv_details.setText(circular.getPostContent());

            // SecureCircularsActivity.onClick opens the circular the row id points to.
            ci.row_layout.setId(position);
            ci.row_layout.setOnClickListener((View.OnClickListener) context);

            // Values of two characters or fewer count as no attachment. The else branch hides the
            // icon again, which matters when a recycled holder last showed a circular that had
            // one.
            if (circular.getPostAttachment() != null && circular.getPostAttachment().length() > 2) {
                ci.iv_download.setVisibility(View.VISIBLE);
                ci.iv_download.setOnClickListener(new downloadAttachments(circular.getPostAttachment()));
            } else {
                ci.iv_download.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty list still shows the header by itself.
        return circularList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_DATA;
    }

    private class CircularItem extends RecyclerView.ViewHolder {

        TextView tv_date, tv_subject, tv_details;
        ImageView iv_download;
        LinearLayout row_layout, linearLayout;
        CircularItem(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.hmc_date);
            tv_subject = itemView.findViewById(R.id.hmc_subject);
            tv_details = itemView.findViewById(R.id.hmc_details);
            iv_download = itemView.findViewById(R.id.hmc_download);
            linearLayout = itemView.findViewById(R.id.hmc_linear_layout);
            row_layout = itemView.findViewById(R.id.circular_table_row);
        }
    }

    private class CircularHeader extends RecyclerView.ViewHolder {

        CircularHeader(@NonNull View itemView) {
            super(itemView);
            // The header icon is tilted 35 degrees once, when the holder is created; header
            // holders are never rebound, because onBindViewHolder handles only CircularItem.
            itemView.findViewById(R.id.secure_circular_attachment_icon).setRotation(35f);
        }
    }

    private class downloadAttachments implements View.OnClickListener {

        String attachmentName;

        downloadAttachments(String attachmentName) {
            this.attachmentName = attachmentName;
        }

        @Override
        public void onClick(View view) {
            // The container is shown first; commit only schedules the transaction, so the fragment
            // appears when the fragment manager runs it.
            fragment_parent.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            // The cast requires the context to be a FragmentActivity; the attachment fragment
            // lives in its support fragment manager.
            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            AttachmentFragment fragment = new AttachmentFragment();
            bundle.putString("downloadAbles", attachmentName);
            fragment.setArguments(bundle);
            // replace removes whatever fragment the container already holds, so only the
            // attachment tapped last is shown.
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }
}
