/*
 * Binds a recycler list of played songs and shows, interleaved with native ads, and handles row
 * taps and per-row popup menus. When ads are inserted, each row position is mapped back to a
 * songList index before the entry is read. Taps hand the song or show to MultiPlayerService and
 * open PlaybackActivity. Menus remove history entries or toggle favorites through DbAdapter. Song
 * favorite changes reset the FAV_SONGS bus event data, while show favorite changes are sent as a
 * broadcast.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ArtistActivity;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteShow;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class HistoryAdapter extends BaseAdsListAdapter<Song, HistoryAdapter.ViewHolder> {

    /**
     * Set by the application injector in the constructor; playSong, playStation and addFavSong
     * read it, so it must be injected before any row is tapped.
     */
    @Inject BusProvider busProvider;

    /**
     * Injection runs right after the superclass constructor, so busProvider is set before the
     * adapter is handed to a list.
     */
    public HistoryAdapter(Context context, List<Song> data) {
        super(context, data);
        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Ad rows and history rows use different layouts; the view type is passed on so the holder
        // only looks up the views of its own layout.
        switch (viewType) {
            case VIEW_TYPE_AD:
                v = inflater.inflate(R.layout.list_native_ad, parent, false);
                break;
            default:
                v = inflater.inflate(R.layout.row_history, parent, false);
                break;
        }

        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if(getItemViewType(position) == VIEW_TYPE_ITEM) {

            /*
             * Assign actual position of data in
             * cases when Ads are inserted and loaded
             */
            if (isAdLoaded && isAddAd && getItemCount() != songList.size()) {
                // Each adsInterval-long block holds one ad, and rows past the ad's offset in the
                // block also skip it. With adsInterval 5 and fbAdStartingPos 2, position 8 gives 8
                // % 5 = 3 > 2, so 8 - 1 - 1 = 6; position 6 gives 1, so 6 - 1 = 5.
                if (position % adsInterval > fbAdStartingPos) {
                    position = position - position / adsInterval - 1;
                } else {
                    position = position - position / adsInterval;
                }
            }

            final Song song = songList.get(position);

            if(song != null) {

                TextUtils.setHelveticaBoldFont(holder.songName, context);
                TextUtils.setHelveticaBoldFont(holder.artistName, context);
                TextUtils.setHelveticaFont(holder.timestamp, context);

                // The call sign comes from the stored station when the song's station id is found,
                // else from the song itself.
                Station station = DbAdapter.getSingleInstance().fetchStationById((int) song.getStationId());
                if(station != null) {
                    holder.stationName.setText(station.getCallSign());
                } else {
                    holder.stationName.setText(song.getCallSign());
                }

                holder.songName.setText(song.getTitle());

                // The literal string "null" marks a missing artist, and the artist line is hidden
                // rather than showing that text.
                if(song.getArtiste().equals("null")) {
                    holder.artistName.setVisibility(View.GONE);
                } else {
                    holder.artistName.setVisibility(View.VISIBLE);
                    holder.artistName.setText(song.getArtiste());
                }

                // The stamp is shown relative to now, at one-second resolution, with abbreviated
                // units.
                holder.timestamp.setText(DateUtils.getRelativeTimeSpanString(
                        song.getSongStamp(),
                        new Date().getTime(),
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE));

                holder.moreActions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A nonzero song id marks a song. Zero marks a show entry, which gets
                        // the shorter show menu.
                        if (song.getId() != 0)
                            showPopup(v, song);
                        else {
                            showPopupShow(v, song);
                        }
                    }
                });

                // A non-empty URL is either the "null" marker or a real address; a null or empty
                // URL falls through to the album-art lookup below.
                if(song.getImageUrl() != null && !song.getImageUrl().equals("")) {

                    //local Image Url
                    if(song.getImageUrl().equals("null")) {

                        // A "null" image URL marks a show entry, whose stream URL doubles as the
                        // show id; its genre picks a default picture, and a missing show leaves
                        // the view unchanged.
                        Show show = DbAdapter.getSingleInstance().fetchShowById(song.getStreamUrl());
                        if (show != null) {
                            String genre = show.getGenre();
                            ImageUtils.setDefaultImageView(holder.thumbnail, genre, context);
                        }

                    } else {

                        // Exceptions from starting the image load are swallowed, so the row keeps
                        // the image it had before.
                        try {
                            Glide.with(context)
                                    .load(song.getImageUrl())
                                    .crossFade(Constants.CROSSFADE_DURATION)
                                    .placeholder(R.drawable.default_song)
                                    .into(holder.thumbnail);
                        } catch (IllegalArgumentException | IllegalStateException e) {
                        }
                    }

                } else {

                    AlbumArtTask task;

                    // The default image is shown first so a recycled row never briefly shows
                    // another song's art while AlbumArtTask runs.
                    holder.thumbnail.setImageResource(R.drawable.default_song);
                    task = new AlbumArtTask(context, song, holder.thumbnail);
                    task.execute();
                }
            }
        } else if(getItemViewType(position) == VIEW_TYPE_AD) {

            // When no ad is available, the holder is left as it was, keeping whatever a recycled
            // row last showed.
            NativeAd nativeAd = manager.nextNativeAd();
            if (nativeAd != null) {

                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adBody.setText(nativeAd.getAdBody());

                NativeAd.Image adCoverImage = nativeAd.getAdIcon();

                // A rejected load falls back to the default artist image; an IllegalStateException
                // leaves the view untouched.
                try {

                    Glide.with(context)
                            .load(adCoverImage.getUrl())
                            .placeholder(R.drawable.default_artist)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.adBackdrop);

                } catch (IllegalArgumentException e) {

                    Glide.clear(holder.adBackdrop);
                    holder.adBackdrop.setImageResource(R.drawable.default_artist);

                } catch (IllegalStateException ise) {
                }

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // Clearing the container first stops recycled ad rows from stacking several
                // AdChoices views.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);

                // Registers the whole ad container with the ad so that taps on it are handled by
                // the ad.
                nativeAd.registerViewForInteraction(holder.adContainer);
            }
        }
    }

    /**
     * Fields stay null for ad rows, since only history rows look them up.
     */
    public class ViewHolder extends BaseAdsListAdapter.ViewHolder {

        public TextView songName;
        public TextView stationName;
        public TextView artistName;
        public TextView timestamp;
        public ImageView thumbnail;
        public ImageView moreActions;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            if(viewType == VIEW_TYPE_ITEM) {

                // Only history rows get this click handler; ad rows are handled by the ad itself.
                itemView.setOnClickListener(this);

                songName = (TextView) itemView.findViewById(R.id.tv_song);
                stationName = (TextView) itemView.findViewById(R.id.tv_station);
                artistName = (TextView) itemView.findViewById(R.id.tv_artist);
                timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                moreActions = (ImageView) itemView.findViewById(R.id.iv_more_actions);
            }
        }

        @Override
        public void onClick(View view) {

            // Uses the same ad-offset mapping as onBindViewHolder, so a tap reaches the same
            // songList entry that the row displays.
            int itemPosition = getPosition();

            /*
             * Assign actual position of data in
             * cases when Ads are inserted and loaded
             */
            if(isAdLoaded && isAddAd && getItemCount() != songList.size()) {

                if (itemPosition % adsInterval > fbAdStartingPos) {
                    itemPosition = itemPosition - itemPosition / adsInterval - 1;
                } else {
                    itemPosition = itemPosition - itemPosition / adsInterval;
                }
            }

            Song song = songList.get(itemPosition);
            // A zero song id means the entry is a show. The show is looked up by its stream URL.
            if(song.getId() != 0) {
                playSong(song);

            } else {
                Show show = DbAdapter.getSingleInstance().fetchShowById(song.getStreamUrl());
                if (show != null) {
                    String genre = show.getGenre();
                    // The show's genre is turned into a category number for the service before
                    // playback starts.
                    MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(genre,
                            context));
                    playShow(show);
                }
            }
        }
    }

    /**
     * Builds the song menu with the favorite entry titled after the song's current state. The song
     * is matched in the database by title and artist, then its favorite row by id. The state and
     * the matched song are captured as finals for the listener, so addFavSong can reuse the id or
     * insert the song.
     */
    public void showPopup(final View v,final Song song) {

        final boolean finalIsFav;
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_history, popup.getMenu());

        MenuItem favItem = popup.getMenu().findItem(R.id.remove_from_favorites);

        final Song tempSong = DbAdapter.getSingleInstance().
                fetchSongByNameAndArtist(song.getTitle(), song.getArtiste());

        boolean isFav = false;
        if(tempSong != null) {

            FavoriteSong favSong = DbAdapter.getSingleInstance().
                    fetchFavoriteSongBySongId(tempSong.getId());
            if(favSong != null)
                isFav = true;
        }

        if(isFav)
            favItem.setTitle(context.getResources().getString(R.string.action_remove_from_favorites));

        else
            favItem.setTitle(context.getResources().getString(R.string.action_add_to_favorites));

        finalIsFav = isFav;
        // Returning false for ids not handled here lets the menu pass them on.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                boolean result = true;

                switch (item.getItemId()) {

                    case R.id.remove_from_history:
                        removeFromHistory(song);
                        break;

                    case R.id.remove_from_favorites:
                        addFavSong(song, finalIsFav, tempSong);
                        break;

                    case R.id.play_station:
                        playStation(song);
                        break;

                    case R.id.view_artist:
                        viewArtist(song);
                        break;

                    default:
                        result = false;
                        break;
                }

                return result;
            }
        });

        popup.show();
    }

    /**
     * Same pattern as showPopup, for show entries. The show is found by its stream URL, and its
     * favorite state by show id. The menu offers only removal and the favorite toggle.
     */
    public void showPopupShow(final View v,final Song song) {

        final boolean finalIsFav;
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_history_show, popup.getMenu());

        MenuItem favItem = popup.getMenu().findItem(R.id.remove_from_favorites);

        final Show tempShow = DbAdapter.getSingleInstance().fetchShowById(song.getStreamUrl());

        boolean isFav = false;
        if(tempShow != null) {

            FavoriteShow favShow = DbAdapter.getSingleInstance().
                    fetchFavoriteShowByShowId(tempShow.getShowId());
            if(favShow != null)
                isFav = true;
        }

        if(isFav)
            favItem.setTitle(context.getResources().getString(R.string.action_remove_from_favorites));

        else
            favItem.setTitle(context.getResources().getString(R.string.action_add_to_favorites));

        finalIsFav = isFav;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                boolean result = true;

                switch (item.getItemId()) {

                    case R.id.remove_from_history:
                        removeFromHistory(song);
                        break;

                    case R.id.remove_from_favorites:
                        addFavShow(song, finalIsFav, tempShow);
                        break;

                    default:
                        result = false;
                        break;
                }

                return result;
            }
        });

        popup.show();
    }


    private void removeFromHistory(Song song) {

        // Songs are deleted by song id and stamp, shows by stream URL and stamp. A show
        // with no stream URL is only dropped from the list.
        if(song.getId() != 0) {
            DbAdapter.getSingleInstance().deleteHistoryBySongIdAndSongStamp(song.getId(), song.getSongStamp());
        } else if(song.getStreamUrl() != null){
            DbAdapter.getSingleInstance().deleteHistoryByShowIdAndSongStamp(song.getStreamUrl(),song.getSongStamp());
        }

        // The in-memory entry is removed even when nothing was deleted from the database. A full
        // refresh rebinds every row, so the ad-adjusted positions are computed again.
        songList.remove(song);
        notifyDataSetChanged();
    }

    private void playSong(Song song) {

        MultiPlayerService.setSong(song);

        Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
        context.startActivity(intentSongSelected);

        ((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

        GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context, song, false);
        getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist " + song.getArtiste() + "@title " + song.getTitle());
    }

    private void playShow(Show show) {
        MultiPlayerService.setShow(show);

        Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
        context.startActivity(intentSongSelected);

        final String PARTNER_TKEN = "YOUR_PARTNER_TOKEN";
        final String INTL_SEARCH = "&intl=1";
        // %1$s takes the show id and %2$s the token constant; the result is the single argument
        // handed to GetTalkStreamingURLTask.
        String getStreamingURLString = String.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json" + INTL_SEARCH + "&partner_token=%2$s", show.getShowId(), PARTNER_TKEN);

        GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, show, 0);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
    }

    /**
     * Same screen and event steps as playSong, but playback is started through CommonTaskUtils
     * instead of a latest-URL lookup.
     */
    private void playStation(Song song) {

        MultiPlayerService.setSong(song);

        Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
        context.startActivity(intentSongSelected);

        ((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

        CommonTaskUtils.playSong(context, song);
    }

    /**
     * A song not yet in the database is inserted first, and its returned row id, cast to int, is
     * used as the favorite key. isFav picks removal or insertion, and FAV_SONGS data is then reset
     * to null.
     */
    private void addFavSong(Song song, boolean isFav, Song tempSong) {

        int songId;

        if(tempSong == null) {

            songId = (int) DbAdapter.getSingleInstance().insertSong(
                    song.getTitle(),
                    song.getArtiste(),
                    song.getGenre(),
                    song.getImageUrl()
            );

        } else {
            songId = tempSong.getId();
        }

        if(isFav) {

            ToastUtils.removeFavSongToast(context);
            DbAdapter.getSingleInstance().deleteFavoriteSong(songId);

        } else {

            ToastUtils.addFavSongToast(context);
            DbAdapter.getSingleInstance().insertFavoriteSong(songId);
        }

        ((FavSongsEvent) busProvider.getEvent(BusEvent.EventType.FAV_SONGS)).setData(null);
    }

    /**
     * Rebuilds a Show from the history entry, with the stream URL as its id and "null" standing in
     * for a missing call sign. The show is inserted only when the lookup in showPopupShow found
     * none. The favorite is then toggled by id, and the "intent_update_fav_shows" broadcast
     * carries the show and whether it was removed.
     */
    private void addFavShow(Song song, boolean isFav, Show tempShow) {

        Show show = new Show();
        show.setShowId(song.getStreamUrl());
        show.setTitle(song.getTitle());
        show.setCallSign(TextUtils.checkNull(song.getCallSign())?"null":song.getCallSign());
        show.setImageUrl(song.getImageUrl());
        show.setArtiste(song.getArtiste());

        if(tempShow == null)
            show.insert();

        if(isFav) {

            ToastUtils.removeFavShowToast(context);
            DbAdapter.getSingleInstance().deleteFavoriteShow(show.getShowId());

        } else {

            ToastUtils.addFavShowToast(context);
            DbAdapter.getSingleInstance().insertFavoriteShow(show.getShowId());
        }

        Intent i = new Intent("intent_update_fav_shows");
        i.putExtra("is_remove", isFav);
        i.putExtra("show", show);
        context.sendBroadcast(i);
    }

    /**
     * Opens the artist screen with the entry's image URL and artist name as "image_url" and
     * "artist_name" extras.
     */
    private void viewArtist(Song song) {

        Intent iArtistActivity = new Intent(context, ArtistActivity.class);
        iArtistActivity.putExtra("image_url", song.getImageUrl());
        iArtistActivity.putExtra("artist_name", song.getArtiste());
        context.startActivity(iArtistActivity);
    }
}
