/*
 * Binds Song search results into a RecyclerView and mixes in native ad rows supplied by the
 * superclass's ad manager. Song rows show the title, an optional artist, an optional count of
 * stations playing the song, a thumbnail and a favourite toggle stored through DbAdapter. Ad rows
 * show the next loaded native ad. Ad rows take up adapter positions, so binding and clicking both
 * convert an adapter position to a songList index before reading a song. A click stores the song
 * in MultiPlayerService, may open PlaybackActivity, and then either looks up the latest stream URL
 * or stops playback and records history.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.tasks.FavSingleSongTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

import javax.inject.Inject;

public class SearchResultsAdapter extends BaseAdsListAdapter<Song, SearchResultsAdapter.ViewHolder> {

    /**
     * Format string that takes the station count; it is read once in the constructor.
     */
    private String sNumStations;
    private boolean isShowNumStations;
    /**
     * When true, a row click clears the recommended-songs event data and opens PlaybackActivity
     * before playback starts.
     */
    private boolean isStartNewActivity;
    /**
     * Selects the narrow_row layout instead of row_search_results for song rows.
     */
    private boolean isNarrowRow;

    /**
     * Reaches the favourite-songs and recommended-songs events. The field is filled by injection,
     * not by constructor arguments.
     */
    @Inject
    BusProvider busProvider;

    public SearchResultsAdapter(Context context, List<Song> songList, boolean isShowNumStations, boolean isStartNewActivity, boolean isNarrowRow, boolean isShowAd) {
        super(context, songList, isShowAd, context.getString(R.string.fb_search_page_ad_id));

        this.isShowNumStations = isShowNumStations;
        this.isStartNewActivity = isStartNewActivity;
        this.isNarrowRow = isNarrowRow;
        sNumStations = context.getResources().getString(R.string.num_stations_playing_this_song);

        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Ad rows get the native-ad layout, and every other view type is treated as a song row.
        switch (viewType) {
            case VIEW_TYPE_AD: // for FB ads
                v = inflater.inflate(R.layout.list_native_ad, parent, false);
                break;
            default: // for normal row types
                if (isNarrowRow) {
                    v = inflater.inflate(R.layout.narrow_row, parent, false);
                }
                else {
                    v = inflater.inflate(R.layout.row_search_results, parent, false);
                }
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // The position is shifted only when ads really occupy rows, which shows as the item
            // count differing from the list size. The shift subtracts the ads before the row.
            // Example with adsInterval 5 and fbAdStartingPos 2: position 8 gives 8 % 5 = 3 > 2, so
            // 8 - 8/5 - 1 = 6; position 6 gives 6 % 5 = 1, so 6 - 1 = 5.
            if (isAdLoaded && isAddAd && (getItemCount() != songList.size())) {
                if (position % adsInterval > fbAdStartingPos)
                    position = position - (position/adsInterval) - 1;
                else
                    position = position - (position/adsInterval);
            }

            final Song song = songList.get(position);
            // A null entry binds nothing, so the holder keeps whatever it last showed.
            if (song != null){

                TextUtils.setHelveticaBoldFont(holder.song, context);
                holder.song.setText(song.getTitle());

                // artist may be optional
                if (song.getArtiste() != null && !song.getArtiste().equals("")) {
                    holder.artist.setVisibility(View.VISIBLE);
                    holder.artist.setText(song.getArtiste());
                }
                else {
                    holder.artist.setVisibility(View.GONE);
                }

                if (isShowNumStations) {
                    // -1 means the number of stations is not known yet and has to be fetched
                    if (song.getNumStationsPlaying() == -1) {
                        FavSingleSongTask favSingleSongTask = new FavSingleSongTask(context, song, holder.stationName);
                        favSingleSongTask.execute();
                    } else {
                        holder.stationName.setText(String.format(sNumStations, song.getNumStationsPlaying()));
                    }
                }

                // The favourite icon is read from the database on every bind, so a recycled holder
                // does not keep another song's icon.
                setupFavButton(holder.favorite, song);

                // The listener is replaced on each bind so that the captured song matches the row
                // now shown.
                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFavSong(v, song);
                    }
                });

                // Only a null URL shows the default art and starts AlbumArtTask on the thumbnail.
                // An empty but non-null URL still goes to Glide.
                if (song.getImageUrl() == null) {
                    holder.thumbnail.setImageResource(R.drawable.default_song);
                    AlbumArtTask task = new AlbumArtTask(context, song, holder.thumbnail);
                    task.execute();
                } else {
                    // Glide can throw these two exceptions, for example when the context's
                    // activity is already destroyed. Both are ignored so binding continues.
                    try {
                        Glide.with(context)
                                .load(song.getImageUrl())
                                .crossFade(Constants.CROSSFADE_DURATION)
                                .placeholder(R.drawable.default_song)
                                .into(holder.thumbnail);
                    }
                    catch (IllegalArgumentException ex) {

                    }
                    catch (IllegalStateException e) {

                    }
                }

            }
        }
        else if (getItemViewType(position) == VIEW_TYPE_AD) {
            // Each ad-row bind takes the next ad from the manager. A null ad leaves the row
            // unbound.
            NativeAd nativeAd = manager.nextNativeAd();
            if (nativeAd != null){

                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adBody.setText(nativeAd.getAdBody());

                // Downloading and setting the ad icon.
                NativeAd.Image adIconImage = nativeAd.getAdIcon();
                try {
                    Glide.with(context)
                            .load(adIconImage.getUrl())
                            .placeholder(R.drawable.default_artist)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.adBackdrop);
                }
                catch (IllegalArgumentException e) {
                    // The pending load is cleared and the default image set, so a recycled row
                    // does not show an earlier ad's icon.
                    Glide.clear(holder.adBackdrop);
                    holder.adBackdrop.setImageResource(R.drawable.default_artist);
                }
                catch (IllegalStateException e) {

                }

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // Emptying the container first stops a recycled row from stacking several
                // AdChoices icons.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);

                // Registering the whole container lets the ad handle taps anywhere in the row.
                nativeAd.registerViewForInteraction(holder.adContainer);
            }
        }
    }

    /**
     * The local row is found by title and artist. A song with no local row, or with a row but no
     * favourite entry, shows the outline icon.
     */
    private void setupFavButton(ImageView iv, Song song) {

        boolean isFav = false;
        // check if song is fav or not
        Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(song.getTitle(), song.getArtiste());
        if (tempSong != null) {
            FavoriteSong favSong = DbAdapter.getSingleInstance().fetchFavoriteSongBySongId(tempSong.getId());
            if (favSong != null)
                isFav = true;
        }
        if (isFav) {
            // it's in the faves
            iv.setImageResource(R.drawable.favourite_solid_pink_100);
        }
        else {
            // not in faves
            iv.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }

    }

    /**
     * Toggles the song's favourite state and swaps the clicked icon. A song with no local row is
     * inserted first, and its new row id becomes songId; isFav then stays false, so the song is
     * added, never removed. Either way, the favourite-songs event's data is then set to null.
     */
    private void addFavSong(View v, Song song) {
        int songId;
        boolean isFav = false;

        // check if song is fav or not
        // grab the songId
        Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(song.getTitle(), song.getArtiste());
        if (tempSong != null) {
            songId = tempSong.getId();
            FavoriteSong favSong = DbAdapter.getSingleInstance().fetchFavoriteSongBySongId(tempSong.getId());
            if (favSong != null) {
                isFav = true;
            }
        }
        else {
            long id = DbAdapter.getSingleInstance().insertSong(song.getTitle(), song.getArtiste(), song.getGenre(), song.getImageUrl());
            // insertSong returns a long row id, and the cast keeps only its low 32 bits.
            songId = (int) id;
        }

        if (isFav) {
            // is a fave
            // prompt user removed from fav songs
            // remove from the database
            // change icon
            ToastUtils.removeFavSongToast(context);
            // Removal is keyed by the local songId found above, not by any id on the search
            // result.
            DbAdapter.getSingleInstance().deleteFavoriteSong(songId);
            ((ImageView) v).setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
        else {
            // prompt user added to fav songs
            // add to the database
            // change icon
            ToastUtils.addFavSongToast(context);
            DbAdapter.getSingleInstance().insertFavoriteSong(songId);
            ((ImageView) v).setImageResource(R.drawable.favourite_solid_pink_100);
        }

        ((FavSongsEvent) busProvider.getEvent(BusEvent.EventType.FAV_SONGS)).setData(null);
    }

    /**
     * Holder for song rows. Ad views come from the superclass holder, and the fields below stay
     * null for ad rows.
     */
    public class ViewHolder extends BaseAdsListAdapter.ViewHolder {
        public RelativeLayout container;
        public TextView song;
        public TextView artist;
        public TextView stationName;
        public ImageView favorite;
        public ImageView thumbnail;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            if (viewType == VIEW_TYPE_ITEM) {
                // Only song rows use this holder as their click listener. Ad rows rely on
                // registerViewForInteraction.
                itemView.setOnClickListener(this);

                song = (TextView) itemView.findViewById(R.id.tv_song);
                artist = (TextView) itemView.findViewById(R.id.tv_artist);
                stationName = (TextView) itemView.findViewById(R.id.tv_station);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
                container = (RelativeLayout) itemView.findViewById(R.id.row_container);
            }
        }

        @Override
        public void onClick(View view) {
            // getPosition counts ad rows too, so it is mapped to a list index by the same rule
            // used in onBindViewHolder.
            int itemPosition = getPosition();
            if (isAdLoaded && isAddAd && (getItemCount() != songList.size())) {
                // Subtract number of ads to get the song's index
                if (itemPosition % adsInterval > fbAdStartingPos)
                    itemPosition = itemPosition - (itemPosition/adsInterval) - 1;
                else
                    itemPosition = itemPosition - (itemPosition/adsInterval);
            }
            final Song song = songList.get(itemPosition);
            // The chosen song is stored in the player service before any activity starts or task
            // runs.
            MultiPlayerService.setSong(song);
            if (isStartNewActivity) {
                ((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

                Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
                // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP reuses an
                // existing PlaybackActivity in the task and closes the activities above it.
                intentSongSelected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentSongSelected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentSongSelected);
            }

            // Any non-zero count, including -1 for an unknown count, leads to the URL lookup.
            if (song.getNumStationsPlaying() != 0) { // if 0 num stations, there is no url to check for
                GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context, song, false);
                // The task runs on the thread pool rather than the default serial AsyncTask
                // executor. Its query string puts the artist after an @artist marker and the title
                // after an @title marker.
                getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist " + song.getArtiste() + "@title " + song.getTitle());
            }
            else { // otherwise only stop song and add to history
                CommonTaskUtils.stopSong(context);
                CommonTaskUtils.addNotPlayingSongToHistory(song);
            }


        }
    }
}
