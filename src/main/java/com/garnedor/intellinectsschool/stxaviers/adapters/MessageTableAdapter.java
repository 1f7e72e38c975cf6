/*
 * Shows messages as a table in a RecyclerView. Position 0 is a header row, and each later position
 * shows the messageList entry at position minus one. Binding turns the post date into dd-MM,
 * shortens the teacher's name for the middle column and shows the post content. It restyles every
 * cell on each bind because holders are recycled. A row tap starts SecureHMCDetailsActivity with
 * the full teacher name, content and attachment string, while the download icon opens an
 * AttachmentFragment inside fragment_parent, which needs the shared context to be a
 * FragmentActivity.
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
import com.garnedor.intellinectsschool.stxaviers.models.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageTableAdapter extends RecyclerView.Adapter {
    /**
     * Only position 0 gets TYPE_HEADER. onCreateViewHolder inflates the row layout for any other
     * type value.
     */
    private static final int TYPE_HEADER  = 0;
    private static final int TYPE_DATA = 1;

    private List<Message> messageList;
    private Context context;
    /**
     * Holder for the attachment fragment; the download click only ever sets it to VISIBLE and
     * never hides it.
     */
    private LinearLayout fragment_parent;

    public MessageTableAdapter(List<Message> messageList, Context context, LinearLayout fragment_parent) {
        this.messageList = messageList;
        this.context = context;
        this.fragment_parent = fragment_parent;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_table_header, parent, false);
            return new MessageHeader(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_table_layout, parent, false);
            return new MessageItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageItem) {
            MessageItem mi = (MessageItem) holder;
            mi.tv_date.setGravity(Gravity.CENTER_HORIZONTAL);
            mi.tv_subject.setGravity(Gravity.CENTER_HORIZONTAL);
            // Details text starts at the leading edge, unlike the centred date and name columns.
            mi.tv_details.setGravity(Gravity.START);
            mi.tv_date.setGravity(Gravity.CENTER_HORIZONTAL);

            // The header takes position 0, so position 1 reads messageList.get(0).
            String dateStr = messageList.get(position - 1).getPostDateGmt();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat requiredFormat = new SimpleDateFormat("dd-MM");
            Date date = null;
            try {
                // Any text after the leading yyyy-MM-dd part, such as a time, is ignored by parse.
                // A value that does not begin with that pattern throws and leaves date null.
                date = sdf1.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A parsed date is shown as day and month only in dd-MM form. Otherwise the unparsed
            // post-date string is displayed and later sent to the details screen as is.
            String requiredDate = date != null ? requiredFormat.format(date) : dateStr;
            mi.tv_date.setText(requiredDate);

            mi.tv_subject.setTypeface(null, Typeface.NORMAL);
            mi.tv_subject.setPadding(20,20,20,20);
            mi.tv_subject.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            mi.tv_subject.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));

            mi.tv_details.setTypeface(null, Typeface.NORMAL);
            mi.tv_details.setPadding(20,20,20,20);
            mi.tv_details.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            // These white backgrounds are replaced by the cell drawable set just below, so the
            // drawable decides what each cell shows.
            mi.tv_details.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));

            mi.tv_date.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            mi.tv_subject.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            mi.tv_details.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
            mi.linearLayout.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);


            // Reset on every bind so a recycled holder starts from the same icon and an upright
            // rotation.
            mi.iv_download.setImageDrawable(Constants.DOWNLOAD_ICON);
            mi.iv_download.setRotation(0);

            String str[] = messageList.get(position - 1).getTeacher().split(" ");
            // Abbreviate the teacher's name as "F.Lastname" when it has at least two parts
            if (str.length > 1) {
                // For a teacher value of "Ab Cd Ef", the split gives three parts and the cell
                // shows "A.Cd"; any parts after the second are dropped.
                String showStr = str[0].substring(0, 1) + "." + str[1];
                mi.tv_subject.setText(showStr);

                // The handler receives the full unsplit name as sent_by, so the details screen
                // shows it even when the table abbreviates it.
                mi.row_layout.setOnClickListener(new OnRowClick(requiredDate, messageList.get(position - 1).getTeacher(),
                        messageList.get(position - 1).getPostContent(), messageList.get(position - 1).getImage()));
            } else {
                mi.tv_subject.setText(messageList.get(position - 1).getTeacher());
                // A name with no space yields a single part, shown as is on both screens.
                mi.row_layout.setOnClickListener(new OnRowClick(requiredDate, messageList.get(position - 1).getTeacher(),
                        messageList.get(position - 1).getPostContent(), messageList.get(position - 1).getImage()));
            }

            // The icon appears only when the attachment string has more than two characters.
            // Setting GONE in the other branch keeps a recycled row from showing an icon left over
            // from the row it showed before.
            if (messageList.get(position - 1).getImage().length() > 2) {
                mi.iv_download.setVisibility(View.VISIBLE);
                mi.iv_download.setOnClickListener(new downloadAttachments(messageList.get(position - 1).getImage()));
            } else {
                mi.iv_download.setVisibility(View.GONE);
            }

            mi.tv_details.setText(messageList.get(position - 1).getPostContent());
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row; with no messages the table still shows the header alone.
        return messageList.size() + 1;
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

    private class MessageItem extends RecyclerView.ViewHolder {

        TextView tv_date, tv_subject, tv_details;
        ImageView iv_download;
        LinearLayout row_layout, linearLayout;
        MessageItem(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.hmc_date);
            tv_subject = itemView.findViewById(R.id.hmc_subject);
            tv_details = itemView.findViewById(R.id.hmc_details);
            iv_download = itemView.findViewById(R.id.hmc_download);
            linearLayout = itemView.findViewById(R.id.hmc_linear_layout);
            // The cell ids are the same hmc_ ids the homework row uses; only the row click target
            // id is specific to the message layout.
            row_layout = itemView.findViewById(R.id.message_table_row);
        }
    }

    private class MessageHeader extends RecyclerView.ViewHolder {

        ImageView imageView;

        MessageHeader(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.secure_msg_attachment_icon);
            // The header's attachment icon is tilted 35 degrees once, at holder creation, not on
            // each bind.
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
            // If class or division is unset, the title contains the literal "null".
            @SuppressLint("CommitPrefEdits") SharedPreferences sharedPreferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
            String schoolClass = sharedPreferences.getString("schoolClass", null);
            String schoolDiv = sharedPreferences.getString("schoolDiv", null);

            Intent intent = new Intent(context, SecureHMCDetailsActivity.class);
            intent.putExtra("header", "Message Details");
            // Title is built from the two stored preference values as "Message for <class> -
            // <div>".
            intent.putExtra("title", "Message for " + schoolClass + " - " + schoolDiv);
            intent.putExtra("date", requiredDate);
            intent.putExtra("details", details);
            intent.putExtra("sent_by", sent_by);
            // Passed whether or not the download icon was visible for this row.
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
            // Make the container visible before the fragment is placed in it.
            fragment_parent.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            // Requires context to be a FragmentActivity, otherwise this cast throws
            // ClassCastException.
            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            AttachmentFragment fragment = new AttachmentFragment();
            bundle.putString("downloadAbles", attachmentName);
            fragment.setArguments(bundle);
            // replace removes any fragment already in R.id.fragment_container, so the newest tap's
            // attachment is the one shown. Without addToBackStack, the back button does not undo
            // this swap.
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }
}
