/*
 * Fills the navigation drawer's list, one row per Data_DrawerItem, using its title and icon
 * resource. A tap on a row, its title or its icon goes to a single onClick. If a callback has been
 * registered through setNavigationDrawerCallBack, the row's adapter position is sent first to that
 * callback and then to the activity, which the code casts to NavigationDrawerCallBack. With no
 * callback registered, taps do nothing.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.data.Data_DrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawer_RecyclerViewAdapter extends
        RecyclerView.Adapter<NavigationDrawer_RecyclerViewAdapter.MyViewHolder> {


    /**
     * Starts as an empty list and is replaced by the reference the constructor receives, so the
     * adapter shows whatever that caller's list holds.
     */
    List<Data_DrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;

    public NavigationDrawer_RecyclerViewAdapter(Context context, List<Data_DrawerItem> data, Activity activity) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself; the parent is
        // passed so the row's layout parameters are resolved against it.
        View singleView = inflater.inflate(R.layout.row_navigationdrawer, parent, false);
        MyViewHolder holder = new MyViewHolder(singleView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Data_DrawerItem current_data = data.get(position);
        holder.title.setText(current_data.getTitle());
        holder.image.setImageResource(current_data.getIconId());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's title and icon views and sends taps on the row, the title or the icon to the
     * same onClick.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.listText);
            image = (ImageView) itemView.findViewById(R.id.listIcon);
            title.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both notifications depend on a registered callback. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) if the row is no longer bound to an adapter position.
            if(navigationDrawerCallBack!=null){
                navigationDrawerCallBack.navigationDrawerCallBack(getAdapterPosition());
                // Throws ClassCastException if the activity passed to the constructor does not
                // implement NavigationDrawerCallBack.
                NavigationDrawerCallBack activityCallBack = (NavigationDrawerCallBack) activity;
                activityCallBack.navigationDrawerCallBack(getAdapterPosition());
            }
        }
    }

    /**
     * Null until setNavigationDrawerCallBack is called; while null, row taps are ignored.
     */
    private NavigationDrawerCallBack navigationDrawerCallBack;

    public interface NavigationDrawerCallBack {
        void navigationDrawerCallBack(int position);
    }

    public void setNavigationDrawerCallBack(NavigationDrawerCallBack navigationDrawerCallBack) {
        this.navigationDrawerCallBack = navigationDrawerCallBack;
    }
}
