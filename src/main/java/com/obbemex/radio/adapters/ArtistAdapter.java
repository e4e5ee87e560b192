/*
 * Shows artists as cards in a RecyclerView, with one padding row at position 0 ahead of them, so
 * adapter position p shows artistList[p - 1]. Each card binds the artist name, a song count and an
 * image. When the count or image URL is not yet known, the card starts a background task and hands
 * it the view to fill. Tapping a card opens ArtistActivity with the artist's image URL and name,
 * and raises the rank of the adapter's genre when one was given.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ArtistActivity;
import com.obbemex.radio.fragments.NowPlayingFragment;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.tasks.ArtistImageTask;
import com.obbemex.radio.tasks.FavSingleArtistTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder>{

    private LayoutInflater inflater = null;
    private static final int VIEW_TYPE_PADDING = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private List<Artist> artistList;
    /**
     * Format string read once from resources and filled with the song count for each row during
     * binding.
     */
    private String sSongsInTotal;
    /**
     * Used only when a row is tapped, for the genre rank update.
     */
    private int genreType;

    public ArtistAdapter(Context context, List<Artist> collection, int genreType) {
        this.context = context;
        this.artistList = collection;
        sSongsInTotal = context.getResources().getString(R.string.songs_in_total);
        this.genreType = genreType;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is padding, which is why every lookup into artistList subtracts one.
        return position == 0 ? VIEW_TYPE_PADDING :
                VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                v = inflater.inflate(R.layout.card_main_page, parent, false);
                break;

            case VIEW_TYPE_PADDING:
            default:
                v = inflater.inflate(R.layout.recyclerview_padding, parent, false);
                break;
        }

        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The padding row gets no binding, and its holder fields are all null. For example,
        // position 3 binds artistList.get(2).
        if (position > 0) {
            Artist artist = artistList.get(position - 1);

            TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
            holder.artisteAndSong.setText(artist.getArtiste());
            holder.artisteAndSong.setSelected(true);

            // A count of -1 means the count is not known yet. FavSingleArtistTask is given the
            // stationName view to fill in later, while a known count is formatted into the text
            // right away.
            if (artist.getNumSongs() == -1) {
                FavSingleArtistTask favSingleArtistTask = new FavSingleArtistTask(context, artist, holder.stationName);
                favSingleArtistTask.execute();
            } else {
                holder.stationName.setText(String.format(sSongsInTotal, artist.getNumSongs()));
            }

            // The default image is set before ArtistImageTask starts, so a recycled holder does
            // not keep showing the previous artist's picture while the task runs.
            if (TextUtils.checkNull(artist.getImageUrl())) {
                holder.albumArt.setImageResource(R.drawable.default_artist);
                ArtistImageTask task = new ArtistImageTask(context, artist, holder.albumArt);
                task.execute();
            } else {

                try {
                    Glide.with(context)
                            .load(artist.getImageUrl())
                            .placeholder(R.drawable.default_artist)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.albumArt);
                } catch (java.lang.IllegalArgumentException e) {
                    // If Glide rejects the load, any request still pending on the view is cleared
                    // and the default artist image is shown instead.
                    Glide.clear(holder.albumArt);
                    holder.albumArt.setImageResource(R.drawable.default_artist);
                } catch (java.lang.IllegalStateException e) {

                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows shift and do not follow a
        // particular artist.
        return position;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the padding row, so an empty list still reports one row.
        return artistList.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView artisteAndSong;
        public TextView stationName;
        public ImageView albumArt;
        public ImageView moreActions;
        public Button btnView;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            // Views are looked up and click listeners set only for item rows, so onClick can only
            // run at positions 1 and up.
            if (type == VIEW_TYPE_ITEM) {
                artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
                stationName = (TextView) itemView.findViewById(R.id.tv_num_stations);
                albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
                moreActions = (ImageView) itemView.findViewById(R.id.iv_more_actions);
                btnView = (Button) itemView.findViewById(R.id.btn_action);

                itemView.setOnClickListener(this);
                btnView.setOnClickListener(this);

                // Every card uses the same button label, so it is set once when the holder is
                // created rather than on each bind.
                btnView.setText(context.getString(R.string.action_view_artist));
            }
        }

        @Override
        public void onClick(View view) {
            int itemPosition = getPosition();

            // Uses the same minus-one offset as onBindViewHolder to skip the padding row.
            Artist artist = artistList.get(itemPosition - 1);

            Intent iArtistActivity = new Intent(context, ArtistActivity.class);
            iArtistActivity.putExtra("image_url", artist.getImageUrl());
            iArtistActivity.putExtra("artist_name", artist.getArtiste());

            // On Lollipop and later, the activity starts with a shared-element animation of this
            // row's albumArt under the name "albumArt". This path casts context to
            // AppCompatActivity, so the adapter must be built with such an activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NowPlayingFragment fragment = (NowPlayingFragment) ((AppCompatActivity) context)
                        .getSupportFragmentManager().findFragmentById(R.id.fragmentNowPlaying);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        (AppCompatActivity) context, albumArt, "albumArt");
                context.startActivity(iArtistActivity, options.toBundle());
            } else {
                // Older devices start the activity with no transition.
                context.startActivity(iArtistActivity);
            }

            // -1 means no genre. Otherwise the rank key is offset by 19, so genre 3 raises rank
            // 22.
            if (genreType != -1)
                CommonTaskUtils.increaseRankOfGenre(context, genreType + 19);
        }
    }
}
