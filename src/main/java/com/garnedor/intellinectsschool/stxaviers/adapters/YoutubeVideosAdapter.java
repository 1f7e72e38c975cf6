/*
 * Lists YouTube videos as rows with a thumbnail, a title and a date, and plays the tapped video in
 * the YouTube standalone player. onBindViewHolder fills each row from the caller's list and sets a
 * click listener that builds the player intent from the API key in Constants and the video id. The
 * player is started from the host activity with a request code, so the result comes back to that
 * activity.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.models.YoutubeVideo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class YoutubeVideosAdapter extends RecyclerView.Adapter<YoutubeVideosAdapter.RecyclerViewHolder> {

    private ArrayList<YoutubeVideo> arrayList;
    private Activity activity;

    public YoutubeVideosAdapter(ArrayList<YoutubeVideo> arrayList, Activity activity) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_video_item, parent, false);

        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        // The thumbnail at getUrl is scaled to exactly 480 by 300 px before display.
        Picasso.with(activity).
                load(arrayList.get(position).getUrl())
                .resize(480, 300)
                .into(holder.iv_thumbnail);

        holder.tv_title.setText(arrayList.get(position).getTitle());
        holder.tv_date.setText(arrayList.get(position).getDate());

        // The listener is set again on every bind, and it reads holder.getAdapterPosition when
        // tapped, so a recycled row opens the video it shows now.
        holder.yt_video_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, Constants.YOUTUBE_API_KEY, arrayList.get(holder.getAdapterPosition()).getId());
                // Request code 1 tags the player's result when it returns to the host activity.
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_thumbnail;
        TextView tv_title;
        TextView tv_date;
        LinearLayout yt_video_parent;

        RecyclerViewHolder(View itemView) {
            super(itemView);

            iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tv_title = itemView.findViewById(R.id.title);
            tv_date = itemView.findViewById(R.id.date);
            yt_video_parent = itemView.findViewById(R.id.yt_video_parent);
        }

    }
}
