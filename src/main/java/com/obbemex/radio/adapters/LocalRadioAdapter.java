/*
 * Shows stations as cards in a RecyclerView and turns taps into playback or favorite toggles.
 * Binding a card shows the call sign and current song, colors the heart icon from the database's
 * favorite state, and loads artwork. Artwork comes from StationInfoTask when no image URL is
 * known, or otherwise from Glide with a spinner shown until it arrives. Tapping a card builds a
 * Song from the station, hands it to MultiPlayerService, opens PlaybackActivity, clears the
 * RECO_SONGS event's data on the shared bus and starts a background streaming-URL lookup. The
 * heart toggles the favorite row, first storing the station if it has no row, and broadcasts the
 * change.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteStation;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.GetStreamingURLTask;
import com.obbemex.radio.tasks.StationInfoTask;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

import javax.inject.Inject;

public class LocalRadioAdapter extends RecyclerView.Adapter<LocalRadioAdapter.ViewHolder> {

    private LayoutInflater inflater = null;
    private Context context;
    private List<Station> stationList;

    @Inject
    BusProvider busProvider;

    /**
     * Declared as an inner class so the click handler can read the adapter's stationList, context
     * and busProvider.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView artisteAndSong;
        public TextView stationName;
        public ImageView albumArt;
        public ImageView moreActions;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
            stationName = (TextView) itemView.findViewById(R.id.tv_station);
            albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
            moreActions = (ImageView) itemView.findViewById(R.id.iv_more_actions);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_album_art_loading);
        }

        @Override
        public void onClick(View view) {
            // The position at click time indexes stationList directly, so the list must still
            // match what the adapter last reported.
            int itemPosition = getPosition();
            Station station = stationList.get(itemPosition);

            // The station id fills the first format slot and the partner token fills the second.
            String getStreamingURLString = String.format("http://api.dar.fm/uberstationurl.php?station_id=%1$s&callback=json&intl=1&partner_token=%2$s", station.getStationId(), "YOUR_PARTNER_TOKEN");

            // The Song carries only the artist and title known when the list was loaded, plus
            // genre, id and call sign. No URL is set here, and the same object is later handed to
            // GetStreamingURLTask.
            Song song = new Song();
            song.setArtiste(station.getCurrentlyPlayingArtist());
            song.setTitle(station.getCurrentlyPlayingSong());
            song.setGenre(station.getGenre());
            song.setStationId(station.getStationId());
            song.setCallSign(station.getCallSign());

            MultiPlayerService.setSong(song);

            Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
            intentSongSelected.putExtra("extra_int", 11);
            intentSongSelected.putExtra("song", song);
            context.startActivity(intentSongSelected);

            // clear reco songs
            RecoSongsEvent recoSongsEvent = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
            // The cast needs the bus to hold a RecoSongsEvent under RECO_SONGS.
            recoSongsEvent.setData(null);

            // Running on THREAD_POOL_EXECUTOR rather than plain execute keeps this lookup from
            // queuing behind other AsyncTasks on the default serial executor.
            GetStreamingURLTask task = new GetStreamingURLTask(context, song, true);
            task.executeOnExecutor(AsyncTask
                    .THREAD_POOL_EXECUTOR, getStreamingURLString);
        }
    }

    /**
     * The list is kept by reference, so the owner must notify the adapter after changing it.
     */
    public LocalRadioAdapter(Context context, List<Station> collection) {
        this.context = context;
        this.stationList = collection;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.card_song, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Station station = stationList.get(position);

        TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
        // The call sign goes into the first text view and the current song into the second.
        // setSelected(true) is what lets a marquee scroll run when a text view is set to ellipsize
        // that way.
        holder.artisteAndSong.setText(station.getCallSign());
        holder.artisteAndSong.setSelected(true);

        holder.stationName.setText(station.getCurrentlyPlayingSong());
        holder.stationName.setSelected(true);

        // The heart's color is read from the database again on every bind, so recycled rows never
        // keep a stale icon.
        setupFavButton(holder.moreActions, station);

        // The listener captures this position's station, and each rebind replaces it, so a
        // recycled row toggles its current station.
        holder.moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavStation(v, station);
            }
        });

        // Without an image URL, the artwork is left to StationInfoTask, which is given this
        // holder's image view. The spinner is not shown in this branch.
        if (station.getImageUrl() == null) {
            StationInfoTask task = new StationInfoTask(context, station, holder.albumArt,
                    null, null, null, false, false);
            task.execute();
        } else {
            try {
                // A final copy is needed so the anonymous target below can hide the spinner.
                final ViewHolder finalHolder = holder;
                holder.progressBar.setVisibility(View.VISIBLE);

                // The spinner is made visible first and hidden in onResourceReady once Glide has
                // set the drawable.
                Glide.with(context).load(station.getImageUrl()).fitCenter()
                        .crossFade(Constants.CROSSFADE_DURATION)
                        .into(new GlideDrawableImageViewTarget(holder.albumArt) {
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                                super.onResourceReady(drawable, anim);
                                finalHolder.progressBar.setVisibility(View.GONE);
                            }
                        });
            } catch (IllegalArgumentException e) {
                // If Glide throws IllegalArgumentException, any request on the image view is
                // cleared. An IllegalStateException is swallowed, and the view keeps whatever
                // image it had.
                Glide.clear(holder.albumArt);
            } catch (IllegalStateException ignored) {}
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return stationList.size();
    }

    /**
     * The long station id is narrowed to int for the lookup. A station counts as a favorite only
     * when it has a stored station row and a favorite row keyed by that row's id.
     */
    private void setupFavButton(ImageView iv, Station station) {
        boolean isFav = false;
        Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) station.getStationId());

        if (tempStation != null) {
            FavoriteStation favStation = DbAdapter.getSingleInstance()
                    .fetchFavoriteStationByStationId(tempStation.getStationId());
            if (favStation != null) {
                isFav = true;
            }
        }

        if (isFav) {
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable
                    .favourite_solid_pink_100));
        } else {
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable
                    .favourite_solid_grey_100));
        }
    }

    /**
     * Adds or removes a favorite depending on the current database state. A station not yet stored
     * is inserted first, and a new insert always leads to adding, never removing.
     */
    private void addFavStation(View v, Station station) {

        boolean isFav = false;
        int stationId;
        Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) station.getStationId());

        if (tempStation != null) {
            stationId = (int) tempStation.getStationId();
            FavoriteStation favStation = DbAdapter.getSingleInstance().fetchFavoriteStationByStationId(tempStation.getStationId());

            if (favStation != null) {
                isFav = true;
            }
        } else {
            // insertStation's long result is narrowed to int and used as the id for the favorite
            // row.
            stationId = (int) DbAdapter.getSingleInstance().insertStation(station.getStationId(), station.getCallSign(), station.getStreamUrl(),
                    station.getEncoding(), station.getWebsiteUrl(), station.getImageUrl(), station.getDescription(), station.getLongDesc(),
                    station.getGenre());
        }

        // isFav can be true only when the station row already existed, so removal never follows a
        // fresh insert.
        if (isFav) {
            ToastUtils.removeFavStationToast(context);

            DbAdapter.getSingleInstance().deleteFavoriteStation(stationId);
            ((ImageView) v).setImageDrawable(context.getResources().getDrawable(R.drawable
                    .favourite_solid_grey_100));
        } else {
            ToastUtils.addFavStationToast(context);

            DbAdapter.getSingleInstance().insertFavoriteStation(stationId);
            ((ImageView) v).setImageDrawable(context.getResources().getDrawable(R.drawable
                    .favourite_solid_pink_100));
        }

        // is_remove is true when the favorite was just deleted. The station extra is tempStation,
        // which is null when the station row was inserted in this call.
        Intent i = new Intent("intent_update_fav_stations");
        i.putExtra("is_remove", isFav);
        i.putExtra("station", tempStation);

        context.sendBroadcast(i);
    }
}
