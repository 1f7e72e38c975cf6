/*
 * Shows the secure messages posted for the logged-in student's class and division, read from a
 * local data source, and opens one message in a details screen when it is tapped. onCreate binds
 * the views, reads the student's class, division and name from shared preferences, then loads the
 * list. A swipe refresh asks the network layer for new messages when online and, on success,
 * reloads the local list and rebuilds the adapter. The activity is itself the click listener: it
 * maps a tapped view's id to a list index and passes that message's fields to the details screen
 * as extras.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.MessageTableAdapter;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.MessageDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SecureMessagesActivity extends AppCompatActivity implements View.OnClickListener{

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * fragment_parent is hidden at start, handed to each new adapter, and hidden again by
     * EndFragment.
     */
    LinearLayout layout_msg_available,layout_msg_unavailable,fragment_parent;
    /**
     * Replaced on every fetch; onClick indexes into this list, so it has to match the rows the
     * adapter is currently showing.
     */
    List<Message> messageList;
    MessageTableAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    SharedPreferences sharedPreferences;
    String student_std,student_div,student_name,student_class;
    TextView tv_name,tv_class,tv_header;
    LinearLayout message_table_header;
    Bundle bundle;
    ImageView no_data_img;

    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_messages);
        analytics = FirebaseAnalytics.getInstance(this);
        message_table_header = (LinearLayout)findViewById(R.id.message_table_header);
        tv_name = (TextView) findViewById(R.id.secure_msg_child_name);
        tv_class = (TextView) findViewById(R.id.secure_msg_child_class);
        tv_header = (TextView) findViewById(R.id.header_text);

        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        no_data_img.getDrawable().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);

        tv_header.setText(R.string.messages_small);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_messages);
        layout_msg_available = (LinearLayout) findViewById(R.id.secure_message_available);
        layout_msg_unavailable = (LinearLayout) findViewById(R.id.secure_message_unavailable);
        recyclerView = (RecyclerView) findViewById(R.id.message_recycler);
        layoutManager = new LinearLayoutManager(this);
        fragment_parent = (LinearLayout) findViewById(R.id.fragment_container_parent);
        fragment_parent.setVisibility(View.GONE);

        bundle = getIntent().getExtras();

        // setStudentData fills student_std and student_div, which fetchSecureMessages uses as its
        // query filter, so it has to run first.
        setStudentData();
        fetchSecureMessages();

        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(new Refresh());
    }

    private void fetchSecureMessages() {

        MessageDataSource messageDataSource = new MessageDataSource();
        // If the class or division was never saved in preferences, both filters are null here.
        messageList = messageDataSource.getAllMessageStdDiv(this, student_std, student_div);

        Log.e("message size", messageList.size() + " ");

        // No messages shows the unavailable layout.
        if (messageList.size() < 1) {
            layout_msg_available.setVisibility(View.GONE);
            layout_msg_unavailable.setVisibility(View.VISIBLE);
        } else {
            // Each load rebuilds from scratch: old row views are cleared and a new adapter is
            // attached over the fresh list, rather than the old one being updated.
            recyclerView.removeAllViews();
            layout_msg_available.setVisibility(View.VISIBLE);
            layout_msg_unavailable.setVisibility(View.GONE);
            adapter = new MessageTableAdapter(messageList, this,fragment_parent);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private void setStudentData() {
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        student_std = sharedPreferences.getString("schoolClass", null);
        student_div = sharedPreferences.getString("schoolDiv", null);
        student_name = sharedPreferences.getString("sName", null);
        // Joins class and division with " - ", so "5" and "A" give "5 - A"; a missing key comes
        // out as the text "null".
        student_class = student_std + " - " + student_div;
        tv_name.setText(student_name);
        tv_class.setText(student_class);
    }

    private class Refresh implements  SwipeRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh() {

            // When offline, nothing is requested and the spinner is stopped at once.
            if(Network.isInternetAvailable(SecureMessagesActivity.this))
            {
                Network.getSecureMessagesRefresh(SecureMessagesActivity.this,new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                      // The network call updates the stored data; the list is then re-read from
                      // the local source, and result itself is not used.
                      fetchSecureMessages();
                        Toast.makeText(SecureMessagesActivity.this,"Refreshed",Toast.LENGTH_LONG).show();
                        refreshLayout.setRefreshing(false);

                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    //back to previous activity
    public void BackToPrevious(View view) {
        // onBackPressed returns to the previous screen, and finish makes sure this activity is
        // closed as well.
        onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        // The view id doubles as the message's position in messageList; a view whose id is 0 is
        // skipped.
        int id = v.getId();
        if (id != 0)
        {
            Log.e("rid", String.valueOf(id));
            SimpleDateFormat before,after;
            String date = messageList.get(id).getPostDateGmt();
            Log.e("DATE", "" + date);
           // Post dates are read as yyyy-MM-dd and shown as dd-MM, day then month, so the year is
           // dropped.
           before = new SimpleDateFormat("yyyy-MM-dd");
            after = new SimpleDateFormat("dd-MM");
            Date postDate = null;
            try {
                postDate = before.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_ID, "MessageDetails");
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, "MessageDetails");
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MessageDetails");
            // Each opening logs a MessageDetails event and applies the collection and session
            // settings again: a 2000 ms minimum session and a 300000 ms (five minute) timeout.
            analytics.logEvent("MessageDetails", b);
            analytics.setAnalyticsCollectionEnabled(true);
            analytics.setMinimumSessionDuration(2000);
            analytics.setSessionTimeoutDuration(300000);
            String afterdate = after.format(postDate);

            String details =  messageList.get(id).getPostContent();
            String messageBy = messageList.get(id).getTeacher();
            String attachment = messageList.get(id).getImage();
            Intent secureHMCDetails = new Intent(this,SecureHMCDetailsActivity.class);
            // The header is fixed to "Message" for this screen, and the title joins class and
            // division, e.g. "Message for 5 A".
            secureHMCDetails.putExtra("header","Message");
            secureHMCDetails.putExtra("title", ("Message for " + student_std + " " +  student_div));
            secureHMCDetails.putExtra("date",afterdate);
            secureHMCDetails.putExtra("details",details);
            secureHMCDetails.putExtra("sent_by",messageBy);
            secureHMCDetails.putExtra("attachments",attachment);
            Log.e("DATA",afterdate +" " + details + " " + messageBy + "-" + attachment + "-");
            startActivity(secureHMCDetails);
        }
    }

    public void EndFragment(View view) {
        fragment_parent.setVisibility(View.GONE);
    }
}
