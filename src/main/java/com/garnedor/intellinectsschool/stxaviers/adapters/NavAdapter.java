/*
 * Binds NavItems to the navigation drawer's RecyclerView. Each bind builds a StateListDrawable
 * from the item's white and normal icon resources. The click listener is set once per holder; it
 * closes the drawer and passes the tapped label to IntentManager.LaunchIntent unless the label is
 * "Home".
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.models.NavItems;
import com.garnedor.intellinectsschool.stxaviers.utils.IntentManager;

import java.util.ArrayList;

/**
 * The drawer's list: an icon and a label per item, the white icon while an item is pressed. A tap
 * closes the drawer and opens the item's screen through IntentManager; "Home" is the screen the
 * drawer belongs to. drawerCheck tells where the items came from: 1 the dashboard's list saved at
 * login, 2 the logged-out list.
 */
public class NavAdapter extends RecyclerView.Adapter<NavAdapter.RecyclerViewHolder> {

    private ArrayList<NavItems> arrayList;
    private Context context;
    private DrawerLayout drawerLayout;
    private int drawerCheck;

    public NavAdapter(ArrayList<NavItems> arrayList, Context context, DrawerLayout drawerLayout, int drawerCheck) {
        this.arrayList = arrayList;
        this.context = context;
        this.drawerLayout = drawerLayout;
        this.drawerCheck = drawerCheck;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_list_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        NavItems item = arrayList.get(position);
        holder.tv_nav_text.setText(item.getNav_text());
        // The pressed state is added first because StateListDrawable uses the first state set that
        // matches. The empty set matches every state, so if it were added first it would hide the
        // white icon.
        StateListDrawable icon = new StateListDrawable();
        if (item.getNav_drawableWhite() != null) {
            icon.addState(new int[]{android.R.attr.state_pressed},
                    ContextCompat.getDrawable(context, item.getNav_drawableWhite()));
        }
        // A null or 0 resource adds no default state, so the icon is blank whenever the item is
        // not pressed.
        if (item.getNav_drawable() != null && item.getNav_drawable() != 0) {
            icon.addState(new int[]{}, ContextCompat.getDrawable(context, item.getNav_drawable()));
        }
        holder.iv_nav_icon.setImageDrawable(icon);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tv_nav_text;
        ImageView iv_nav_icon;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_nav_text = itemView.findViewById(R.id.nav_text);
            iv_nav_icon = itemView.findViewById(R.id.nav_icon);
            // The listener is set once per holder rather than on each bind. getAdapterPosition is
            // read at tap time, so a recycled holder launches the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawers();
                    String title = arrayList.get(getAdapterPosition()).getNav_text();
                    // LaunchIntent receives the label text, not a position, to pick the screen to
                    // open.
                    if (!title.equals("Home")) {
                        new IntentManager().LaunchIntent(context, title);
                    }
                }
            });
        }
    }
}
