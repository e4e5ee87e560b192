/*
 * Binds a list of favourite artists to RecyclerView cards. Each card shows the artist's name, a
 * song count and a filled heart that removes the artist, plus artwork that Glide loads from the
 * stored URL or that ArtistImageTask fetches when no URL is stored. The list and context sit in
 * static fields so the static ViewHolder can read the tapped artist and open ArtistActivity.
 * Because those fields are static, each new adapter replaces them for every holder. Removal
 * deletes the artist from the database and from the shared list, then redraws every row.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ArtistActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.tasks.ArtistImageTask;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

public class FavArtistAdapter extends
        RecyclerView.Adapter<FavArtistAdapter.ViewHolder> {

    /**
     * Holds the same list object the caller passed in, so removals made here also change the
     * caller's list.
     */
    private static List<Artist> artistList = null;
    private static Context mContext = null;
    /**
     * Format string that takes one argument, the artist's song count.
     */
    private String sSongsInTotal = null;

    private LayoutInflater inflater = null;

    public FavArtistAdapter(Context context, List<Artist> collection) {
        mContext = context;
        artistList = collection;
        sSongsInTotal = context.getResources().getString(R.string.songs_in_total);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public FavArtistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the card_song layout: the song-title view carries the artist name and the station
        // view carries the song count.
        View v = inflater.inflate(R.layout.card_song, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FavArtistAdapter.ViewHolder holder, int position) {
        final Artist artist = artistList.get(position);

        TextUtils.setHelveticaBoldFont(holder.artisteAndSong, mContext);
        holder.artisteAndSong.setText(artist.getArtiste());
        holder.artisteAndSong.setSelected(true);
        // For example, a count of 12 fills the single placeholder of the songs_in_total string
        // with 12.
        holder.stationName.setText(String.format(sSongsInTotal, artist.getNumSongs()));
        holder.moreActions.setImageDrawable(mContext.getResources().getDrawable(R.drawable.favourite_solid_pink_100));
        // A new listener is made on each bind and captures this row's artist, so a recycled holder
        // always removes the artist it currently shows.
        holder.moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFavArtist(artist);
            }
        });

        // A true result means no usable image URL is stored. The default image is set first so a
        // recycled card does not keep the previous artist's picture while ArtistImageTask runs.
        if (TextUtils.checkNull(artist.getImageUrl())) {
            holder.albumArt.setImageResource(R.drawable.default_artist);
            ArtistImageTask task = new ArtistImageTask(mContext, artist,
                    holder.albumArt);
            task.execute();
        } else {

            try {
                Glide.with(mContext)
                        .load(artist.getImageUrl())
                        .placeholder(R.drawable.default_artist)
                        .centerCrop()
                        .crossFade(Constants.CROSSFADE_DURATION)
                        .into(holder.albumArt);
            } catch (IllegalArgumentException ex) {
                // Cancels any request Glide still holds for this view, leaving it empty.
                Glide.clear(holder.albumArt);
            } catch (IllegalStateException ex) {
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the ids of later rows shift after a removal.
        return position;
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    /**
     * Static so it can be created without an adapter instance; it reaches the list and context
     * through the static fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView artisteAndSong, stationName;
        public ImageView albumArt, moreActions;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
            stationName = (TextView) itemView.findViewById(R.id.tv_station);
            albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
            moreActions = (ImageView) itemView.findViewById(R.id.iv_more_actions);
        }

        @Override
        public void onClick(View view) {
            // The row's current adapter position is used to index the shared static list.
            int itemPosition = getPosition();
            Artist artist = artistList.get(itemPosition);

            Intent iArtistActivity = new Intent(mContext,
                    ArtistActivity.class);
            // Passes the artist's image URL and name under these two keys.
            iArtistActivity.putExtra("image_url", artist.getImageUrl());
            iArtistActivity.putExtra("artist_name", artist.getArtiste());
            mContext.startActivity(iArtistActivity);
        }
    }

    /**
     * Shows the toast, deletes the database row by id, removes the artist from the list by
     * equality, then redraws every row.
     */
    private void removeFavArtist(Artist artist) {
        ToastUtils.removeFavArtistToast(mContext);
        DbAdapter.getSingleInstance().deleteFavoriteArtist(artist.getId());
        artistList.remove(artist);
        notifyDataSetChanged();
    }
}
