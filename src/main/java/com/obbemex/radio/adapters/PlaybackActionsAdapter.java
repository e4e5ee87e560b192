/*
 * Lists eleven fixed playback actions, each row showing the label from menuItems and the icon from
 * icons at the same position. The rows use the platform activity_list_item layout, filling its
 * text1 and icon views, and the font is set on every bind.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.utils.TextUtils;

public class PlaybackActionsAdapter extends RecyclerView.Adapter<PlaybackActionsAdapter.ViewHolder> {
    private LayoutInflater inflater = null;
    /**
     * Static, so each new instance replaces the context that every existing instance uses for
     * strings, fonts and drawables.
     */
    private static Context context;

    /**
     * menuItems and icons are parallel arrays and must keep the same length and order.
     * getItemCount uses menuItems.length, and onBindViewHolder indexes both arrays with the same
     * position.
     */
    private int[] menuItems = {
            R.string.action_replay_song,
            R.string.action_view_artist,
            R.string.action_add_song_to_favorites,
            R.string.action_add_artist_to_favorites,
            R.string.action_add_station_to_favorites,
            R.string.action_share_song,
            R.string.action_share_artist,
            R.string.action_share_station,
            R.string.action_select_play_mode,
            R.string.action_next,
            R.string.action_previous
        };

    private int[] icons = {
            R.drawable.ic_repeat_white_36dp,
            R.drawable.ic_person_white_24dp,
            R.drawable.favourite_list_white_100,
            R.drawable.ic_person_white_24dp,
            R.drawable.station_white_100,
            R.drawable.ic_share_white_24dp,
            R.drawable.ic_share_white_24dp,
            R.drawable.ic_share_white_24dp,
            R.drawable.artist_mode_white_100,
            R.drawable.ic_skip_next_white_36dp,
            R.drawable.ic_skip_previous_white_36dp
        };

    public PlaybackActionsAdapter(Context context) {
        PlaybackActionsAdapter.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(android.R.layout.activity_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String action = context.getString(menuItems[position]);
        TextUtils.setHelveticaBoldFont(holder.tvItem, context);
        holder.tvItem.setText(action);
        // Context.getDrawable(int) is part of the platform from API 21 on.
        holder.icon.setImageDrawable(context.getDrawable(icons[position]));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The count comes from menuItems alone, so an icons array shorter than menuItems would
        // fail with an index error on bind.
        return menuItems.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvItem;
        public ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);

            tvItem = (TextView) itemView.findViewById(android.R.id.text1);
            icon = (ImageView)itemView.findViewById(android.R.id.icon);
        }

        @Override
        public void onClick(View view) {
            getPosition();
        }
    }
}
