/*
 * A RecyclerView adapter that lists music release groups. It works in one of two modes, set by
 * direction. In vertical mode every row is a search-result row. In horizontal mode, position 0 is
 * a padding view followed by cards, so list indexes are shifted by one. Direction sets the view
 * type, the item count and that shift for both binding and clicks. Binding shows the title and
 * year, plus album art through Glide or, when no image URL is known, AlbumArtMBTask. A click opens
 * ViewAllActivity with the release's MBID and a formatted title.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbemex.musicbrainz.data.ReleaseGroupInfo;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ViewAllActivity;
import com.obbemex.radio.fragments.DetailsFragment;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.AlbumArtMBTask;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ReleaseAdapter extends RecyclerView.Adapter<ReleaseAdapter.ViewHolder> {

    /**
     * These values are both view types and, for 0 and 1, the allowed values of direction.
     */
    public static final int VIEW_TYPE_HORIZONTAL = 0;
    public static final int VIEW_TYPE_VERTICAL = 1;
    public static final int VIEW_TYPE_HORIZONTAL_PADDING = 2;

    private Context context;
    private List<ReleaseGroupInfo> releaseList;
    private LayoutInflater inflater = null;
    /**
     * May be null. Binding then uses the artist of MultiPlayerService's current song for image
     * lookups.
     */
    private String artist;
    /**
     * Expected to be VIEW_TYPE_VERTICAL or VIEW_TYPE_HORIZONTAL. The item count and view type test
     * for vertical, while the one-row index shift tests for horizontal.
     */
    private int direction; /* 1. VERTICAL ; 0. HORIZONTAL */

    public ReleaseAdapter(Context context, List<ReleaseGroupInfo> collection, int direction, String artist) {
        this.context = context;
        this.releaseList = collection;
        this.direction = direction;
        this.artist = artist;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Vertical mode has no padding row. In horizontal mode only position 0 is padding and
        // every later position is a card.
        if(direction == VIEW_TYPE_VERTICAL){
            return VIEW_TYPE_VERTICAL;
        }
        else if(position > 0){
            return VIEW_TYPE_HORIZONTAL;
        }
        else {
            return VIEW_TYPE_HORIZONTAL_PADDING;
        }
    }

    @Override
    public ReleaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType){
            case VIEW_TYPE_HORIZONTAL:
            // Default shares the horizontal branch, so any unexpected type still gets the card
            // layout.
            default:
                v = inflater.inflate(R.layout.card_reco_song, parent, false);
                break;
            case VIEW_TYPE_VERTICAL:
                v = inflater.inflate(R.layout.row_search_results, parent, false);
                break;
            case VIEW_TYPE_HORIZONTAL_PADDING:
                v = inflater.inflate(R.layout.recyclerview_padding, parent, false);
                break;
        }
        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(ReleaseAdapter.ViewHolder holder, int position) {
        // Padding rows have nothing to bind; vertical and horizontal rows both read a release.
        if(getItemViewType(position) != VIEW_TYPE_HORIZONTAL_PADDING) {
            int pos = position;
            // Horizontal mode skips the padding row: position 1 maps to index 0. In vertical mode,
            // position 1 stays index 1.
            if(direction == VIEW_TYPE_HORIZONTAL){
                pos--;
            }
            final ReleaseGroupInfo release = releaseList.get(pos);

            TextUtils.setHelveticaBoldFont(holder.releaseName, context);
            holder.releaseName.setText(release.getTitle());
            holder.releaseName.setSelected(true);

            holder.yearReleased.setText(release.getReleaseYear());
            holder.yearReleased.setSelected(true);

            // Only horizontal holders look up the action button; vertical holders leave it null.
            if(holder.action != null){
                holder.action.setText(context.getString(R.string.view_album));
            }

            Song song = MultiPlayerService.getSong();
            String artistQuery;
            // The current song's artist is used only when the adapter was given no artist.
            // Otherwise the given artist is used, and the query is null when both are missing.
            if(song != null && artist == null){
                artistQuery = song.getArtiste();
            }
            else{
                artistQuery = artist;
            }

            // With no image URL, the default artist image is shown and AlbumArtMBTask searches by
            // artistQuery. If AsyncTask refuses the task with RejectedExecutionException, the row
            // just keeps the default image.
            if(TextUtils.checkNull(release.getImageUrl())) {
                try {
                    holder.albumArt.setImageResource(R.drawable.default_artist);
                    AlbumArtMBTask task = new AlbumArtMBTask(context, holder.albumArt, release);
                    task.execute(artistQuery);
                } catch (RejectedExecutionException e){
                    e.printStackTrace();
                }
            }else {
                try {
                    // If Glide throws IllegalArgumentException, the pending load is cleared and
                    // the default image is set.
                    Glide.with(context)
                            .load(release.getImageUrl())
                            .placeholder(R.drawable.default_artist)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.albumArt);
                } catch (IllegalArgumentException e) {
                    Glide.clear(holder.albumArt);
                    holder.albumArt.setImageResource(R.drawable.default_artist);
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Horizontal mode adds one for the padding row. Vertical mode reports exactly the list
        // size, so an empty list shows nothing.
        return direction == VIEW_TYPE_VERTICAL ? releaseList.size() : releaseList.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView releaseName, yearReleased;
        public ImageView moreActions, albumArt;
        public Button action;

        public ViewHolder(View itemView,int viewType) {
            super(itemView);
            // The padding type matches no case, so its holder keeps all fields null and never gets
            // a click listener.
            switch (viewType){
                case VIEW_TYPE_HORIZONTAL:
                    releaseName = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
                    yearReleased = (TextView) itemView.findViewById(R.id.tv_num_stations);
                    albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
                    action = (Button) itemView.findViewById(R.id.btn_action);
                    action.setOnClickListener(this);
                    itemView.setOnClickListener(this);
                    break;
                case VIEW_TYPE_VERTICAL:
                    releaseName = (TextView) itemView.findViewById(R.id.tv_song);
                    yearReleased = (TextView) itemView.findViewById(R.id.tv_station);
                    albumArt = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                    // In the vertical row layout, the favourite icon is held as moreActions and
                    // hidden, so the row shows no favourite control.
                    moreActions = (ImageView) itemView.findViewById(R.id.iv_favorite);
                    moreActions.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Applies the same one-row shift as onBindViewHolder, so a click opens the release
            // that was bound to that row.
            int itemPosition = getPosition();
            if(direction == VIEW_TYPE_HORIZONTAL) {
                itemPosition--;
            }
            ReleaseGroupInfo release = releaseList.get(itemPosition);
            Intent viewAlbumActivity = new Intent(context, ViewAllActivity.class);
            // ViewAllActivity gets the details mode, the release MBID, and a title built from
            // R.string.tracks with the release title and "0".
            viewAlbumActivity.putExtra("extra_int", DetailsFragment.DETAILS_RELEASE_SONG);
            viewAlbumActivity.putExtra("extra_mbid", release.getMbid());
            viewAlbumActivity.putExtra("extra_string", String.format(context.getString(R.string.tracks), release.getTitle(), "0"));
            context.startActivity(viewAlbumActivity);
        }
    }
}
