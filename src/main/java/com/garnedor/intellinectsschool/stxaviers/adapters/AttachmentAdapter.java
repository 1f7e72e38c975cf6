/*
 * Lists attachments in a RecyclerView and downloads one when it is tapped. onBindViewHolder takes
 * each Attachment's URL, shows its last path segment as the name and sets a DownloadAttachment
 * listener that carries the URL and the name. The listener queues a FileRequest on the shared
 * Constants.REQUEST_QUEUE. The request writes the response body to external storage on Volley's
 * network thread. On success, OpenFile.showFile opens the file by its name; a failure is logged
 * and shown in a toast.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.models.Attachment;
import com.garnedor.intellinectsschool.stxaviers.utils.OpenFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One row per attachment (its file name between the attachment and download icons). A tap
 * downloads the file into the app's downloads folder, where OpenFile looks for it, and opens it.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {

    private ArrayList<Attachment> attachments;
    private Context context;

    public AttachmentAdapter(ArrayList<Attachment> attachments, Context context) {
        this.attachments = attachments;
        this.context = context;
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.attachment_list_item, parent, false);
        return new AttachmentHolder(v);
    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {
        Attachment attachment = attachments.get(position);
        // fileName holds the attachment's (decoded) URL; the row shows its last part.
        String url = attachment.getFileName();
        String name = Uri.parse(url).getLastPathSegment();
        holder.tv_name.setText(name);
        holder.iv_left.setImageDrawable(attachment.getIc_download_left());
        holder.iv_right.setImageDrawable(attachment.getIc_download_right());
        // A new listener is created on each bind, so a recycled row always downloads the entry it
        // currently shows.
        holder.itemView.setOnClickListener(new DownloadAttachment(url, name));
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    class AttachmentHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView iv_left, iv_right;

        AttachmentHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.attachment_name);
            iv_left = itemView.findViewById(R.id.attachment_icon_left);
            iv_right = itemView.findViewById(R.id.attachment_icon_right);
        }
    }

    private class DownloadAttachment implements View.OnClickListener {

        private String url, name;

        DownloadAttachment(String url, String name) {
            this.url = url;
            this.name = name;
        }

        @Override
        public void onClick(View view) {
            // The folder SecureLearningActivity downloads to and OpenFile.showFile opens from.
            File file = new File(Environment.getExternalStorageDirectory() + "/St. Xaviers APP/"
                    + context.getString(R.string.downloads) + "/" + name);
            // The success listener runs on Volley's delivery (main) thread only after
            // parseNetworkResponse has written the file, so showFile and the toasts can use the
            // UI.
            FileRequest request = new FileRequest(url, file, new Response.Listener<File>() {
                @Override
                public void onResponse(File response) {
                    OpenFile.showFile(name, context);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("attachment", url + " " + error);
                    Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
                }
            });
            Constants.REQUEST_QUEUE.add(request);
            // This toast appears as soon as the request is queued, before any data has arrived.
            Toast.makeText(context, "Downloading File", Toast.LENGTH_LONG).show();
        }
    }

    /** GETs a URL and writes the body to a file (on Volley's network thread); delivers the file. */
    private static class FileRequest extends Request<File> {

        private final File file;
        private final Response.Listener<File> listener;

        FileRequest(String url, File file, Response.Listener<File> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.file = file;
            this.listener = listener;
            // Caching is off, so each tap fetches the file again and the body is not also stored
            // in Volley's cache.
            setShouldCache(false);
        }

        @Override
        protected Response<File> parseNetworkResponse(NetworkResponse response) {
            // This runs on Volley's network thread. mkdirs creates the downloads folder on first
            // use; its result is ignored, so a folder that can't be made surfaces as an
            // IOException from the stream below.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.data);
            } catch (IOException e) {
                // Returning an error response routes the failure to the error listener instead of
                // the success listener.
                return Response.error(new VolleyError(e));
            }
            return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(File response) {
            // Hands over the written file, so the adapter's listener can open it by name.
            listener.onResponse(response);
        }
    }
}
