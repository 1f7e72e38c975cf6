/*
 * Shows a list of News items in a RecyclerView, one inflated news_list_item row each. The adapter
 * keeps a reference to the list it is given, so the item count and each bound row follow that
 * list's current contents. Each holder finds its three text views once when it is created, and
 * onBindViewHolder only copies the item's date, title and content into them as a recycled row
 * scrolls to a new position.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.models.News;

import java.util.ArrayList;

/**
 * One card per news item: its date, title and text, in the order the store gives them.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.RecyclerViewHolder> {

    private ArrayList<News> arrayList;
    private Context context;

    public NewsListAdapter(ArrayList<News> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params while leaving it to RecyclerView to attach the view.
        View v = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        News news = arrayList.get(position);
        holder.tv_date.setText(news.getDate());
        holder.tv_title.setText(news.getTitle());
        holder.tv_content.setText(news.getContent());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date, tv_title, tv_content;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.news_date);
            tv_title = itemView.findViewById(R.id.news_title);
            tv_content = itemView.findViewById(R.id.news_content);
        }
    }
}
