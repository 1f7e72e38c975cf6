/*
 * Shows a dialog listing the attachment URLs passed in as a JSON array of URL-encoded strings
 * under the downloadAbles argument. onCreateView decodes each string into an Attachment that
 * carries the shared ATTACHMENT_ICON and DOWNLOAD_ICON drawables from Constants, then hands the
 * list to AttachmentAdapter. It switches between a data layout and a no-data layout. The no-data
 * layout is shown when there are no arguments, the JSON cannot be parsed or the array is empty.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.AttachmentAdapter;
import com.garnedor.intellinectsschool.stxaviers.models.Attachment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AttachmentFragment extends DialogFragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    LinearLayout nda_layout;
    LinearLayout da_layout;

    ImageView iv_no_data;

    AttachmentAdapter attachmentAdapter;

    ArrayList<Attachment> attachmentArrayList = new ArrayList<>() ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_attachment,container,false);

        recyclerView = rootView.findViewById(R.id.attachment_recycler_view);

        nda_layout = rootView.findViewById(R.id.no_data_available_layout);

        da_layout = rootView.findViewById(R.id.data_available_layout);

        iv_no_data = rootView.findViewById(R.id.no_data_img);
        Drawable noDataDrawable = iv_no_data.getDrawable();
        Resources resources = getContext().getResources();
        // MULTIPLY tints the no-data image with colorPrimaryDark, the same way DrawablePainter
        // tints the shared icons.
        noDataDrawable.setColorFilter(ResourcesCompat.getColor(resources, R.color.colorPrimaryDark,null), PorterDuff.Mode.MULTIPLY);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());


        // This stays null when parsing fails, which sends control to the no-data branch below.
        JSONArray jsonArray = null;
        Bundle sentData = getArguments();

        if(sentData != null){
            // If arguments exist but hold no downloadAbles key, neither layout's visibility is
            // changed, so both keep the visibility set in the inflated layout.
            if(sentData.getString("downloadAbles")!=null) {

                Log.e("DownloadAbles", sentData.getString("downloadAbles") + " ");

                try {
                    jsonArray = new JSONArray(sentData.getString("downloadAbles"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        Log.e("DownloadAbles", sentData.getString("downloadAbles"));
                        nda_layout.setVisibility(View.GONE);
                        da_layout.setVisibility(View.VISIBLE);
                        try {
                            Log.e("jsonArray",""+jsonArray+jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.e("attachment",jsonArray.getString(i));
                                // URLDecoder turns %XX escapes back into bytes read as UTF-8 and
                                // turns '+' into a space. For example, "my%20file+1.pdf" becomes
                                // "my file 1.pdf".
                                String url = URLDecoder.decode(jsonArray.getString(i), "UTF-8");
                                Log.e("url",url);
                                // Every Attachment receives the same two Drawable objects from
                                // Constants, which DrawablePainter.paintDrawables fills in, so it
                                // must have run first.
                                Attachment attachment = new Attachment(url, Constants.ATTACHMENT_ICON, Constants.DOWNLOAD_ICON);
                                attachmentArrayList.add(attachment);
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The layout manager is attached only on this path, which is the only one
                        // that sets an adapter.
                        recyclerView.setLayoutManager(layoutManager);
                        attachmentAdapter = new AttachmentAdapter(attachmentArrayList, getContext());
                        recyclerView.setAdapter(attachmentAdapter);

                    } else {
                        nda_layout.setVisibility(View.VISIBLE);
                        da_layout.setVisibility(View.GONE);
                    }
                } else {
                    nda_layout.setVisibility(View.VISIBLE);
                    da_layout.setVisibility(View.GONE);
                }

            }
        }else {
            nda_layout.setVisibility(View.VISIBLE);
            da_layout.setVisibility(View.GONE);
        }

        return rootView;
    }

}
