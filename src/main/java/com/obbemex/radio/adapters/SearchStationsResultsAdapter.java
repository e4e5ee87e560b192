/*
 * Shows station search results, each carried as a Song, in a RecyclerView with native ad rows
 * mixed in by the superclass. Station rows show the call sign, an optional artist, the song title,
 * artwork and a favourite toggle for the station, keyed by station id in DbAdapter. Binding and
 * clicking both convert adapter positions to songList indices by removing the ads counted before
 * them. A click stores the song in MultiPlayerService, opens PlaybackActivity, clears the
 * recommended-songs event data and starts playback.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteStation;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

import javax.inject.Inject;

public class SearchStationsResultsAdapter extends BaseAdsListAdapter<Song, SearchStationsResultsAdapter.ViewHolder> {

    /**
     * Used on click to reach the recommended-songs event. The field is set by injection, not by
     * the constructor.
     */
    @Inject
    BusProvider busProvider;

    public SearchStationsResultsAdapter(Context context, List<Song> songList, boolean isShowAd) {
        super(context, songList, isShowAd, context.getString(R.string.fb_search_page_ad_id));
        ((MyApplication) context.getApplicationContext()).inject(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPE_AD: // for FB ads
                v = inflater.inflate(R.layout.list_native_ad, parent, false);
                break;
            // Every non-ad view type uses the row_search_results layout.
            default:
                v = inflater.inflate(R.layout.row_search_results, parent, false);
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // The mapping applies only when ad rows are present. Example with adsInterval 5 and
            // fbAdStartingPos 2: position 13 gives 13 % 5 = 3 > 2, so 13 - 13/5 - 1 = 10.
            if (isAdLoaded && isAddAd && (getItemCount() != songList.size())) {
                if (position % adsInterval > fbAdStartingPos)
                    position = position - (position/adsInterval) - 1;
                else
                    position = position - (position/adsInterval);
            }

            final Song song = songList.get(position);
            if (song != null){

                // The favourite icon is reread from the database on each bind, and the listener is
                // replaced so it captures this row's song.
                setupFavButton(holder.favorite, song);

                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFavStation(v, song);
                    }
                });

                TextUtils.setHelveticaBoldFont(holder.station, context);
                // The call sign goes into the tv_song view in bold, and the song title goes into
                // the tv_station view.
                holder.station.setText(song.getCallSign());
                if (song.getArtiste() != null && !song.getArtiste().equals("")) {
                    holder.artist.setVisibility(View.VISIBLE);
                    holder.artist.setText(song.getArtiste());
                }
                else {
                    holder.artist.setVisibility(View.GONE);
                }
                holder.song.setText(song.getTitle());

                // When TextUtils.checkNull flags the URL, the default station image is shown and
                // AlbumArtTask fetches art into the thumbnail.
                if (TextUtils.checkNull(song.getImageUrl())) {
                    holder.thumbnail.setImageResource(R.drawable.default_station);
                    AlbumArtTask task = new AlbumArtTask(context, song, holder.thumbnail);
                    task.execute();
                } else {
                    // Both Glide exceptions are ignored, leaving the thumbnail as it was.
                    try {
                        Glide.with(context)
                                .load(song.getImageUrl())
                                .crossFade(Constants.CROSSFADE_DURATION)
                                .placeholder(R.drawable.default_station)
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
            // One ad is taken from the manager per bind. A null ad leaves the row as it was.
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
                    // The load is cleared and the default image set, so a recycled row does not
                    // keep an earlier ad's icon.
                    Glide.clear(holder.adBackdrop);
                    holder.adBackdrop.setImageResource(R.drawable.default_artist);
                }
                catch (IllegalStateException e) {

                }

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // Emptying the container first prevents AdChoices icons from piling up in recycled
                // rows.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);

                nativeAd.registerViewForInteraction(holder.adContainer);
            }
        }
    }

    /**
     * The station id is narrowed to int for the station lookup. The favourite lookup then uses the
     * id stored on the Station that was found.
     */
    private void setupFavButton(ImageView iv, Song song) {

        boolean isFav = false;
        // check if station is fav or not
        Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int)song.getStationId());
        if (tempStation != null) {
            FavoriteStation favStation = DbAdapter.getSingleInstance().fetchFavoriteStationByStationId(tempStation.getStationId());
            if (favStation != null)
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
     * Toggles the station's favourite state. A station missing from the local table is first built
     * from the song's call sign and station id, with a stream URL, and inserted; isFav stays
     * false, so it is then added as a favourite. The favourite is inserted or deleted by
     * song.getStationId() directly.
     */
    private void addFavStation(View v, Song song) {

        boolean isFav = false;

        // check if station is fav or not
        Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) song.getStationId());
        if (tempStation != null) {
            FavoriteStation favStation = DbAdapter.getSingleInstance().fetchFavoriteStationByStationId(tempStation.getStationId());
            if (favStation != null) {
                isFav = true;
            }
        }
        else {
            Station station = new Station();
            station.setCallSign(song.getCallSign());
            station.setStationId(song.getStationId());
            // The station id is turned into a decimal string and placed into the streaming_url
            // format; id 1234 fills the placeholder with "1234".
            station.setStreamUrl(String.format(context.getString(R.string.streaming_url), Long.toString(song.getStationId())));
            station.insert();
        }

        if (isFav) {
            // is a fave
            // prompt user removed from fav stations
            // remove from the database
            // change icon
            ToastUtils.removeFavStationToast(context);
            DbAdapter.getSingleInstance().deleteFavoriteStation(song.getStationId());
            ((ImageView) v).setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
        else {
            // prompt user added to fav stations
            // add to the database
            // change icon
            ToastUtils.addFavStationToast(context);
            DbAdapter.getSingleInstance().insertFavoriteStation(song.getStationId());
            ((ImageView) v).setImageResource(R.drawable.favourite_solid_pink_100);
        }

        // Sent after every toggle with the action intent_update_fav_stations, so that any
        // registered receiver can refresh.
        Intent i = new Intent("intent_update_fav_stations");
        context.sendBroadcast(i);
    }

    /**
     * Item fields stay null for ad rows, which use the superclass holder's ad views.
     */
    public class ViewHolder extends BaseAdsListAdapter.ViewHolder {
        public TextView station;
        public TextView artist;
        public TextView song;

        public ImageView favorite;
        public ImageView thumbnail;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            if (viewType == VIEW_TYPE_ITEM) {
                itemView.setOnClickListener(this);

                // Field names and view ids cross over: station reads tv_song, and song reads
                // tv_station.
                station = (TextView) itemView.findViewById(R.id.tv_song);
                artist = (TextView) itemView.findViewById(R.id.tv_artist);
                song = (TextView) itemView.findViewById(R.id.tv_station);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            }
        }

        @Override
        public void onClick(View view) {
            // getPosition includes ad rows, so it is mapped to a list index as in
            // onBindViewHolder.
            int itemPosition = getPosition();
            if (isAdLoaded && isAddAd && (getItemCount() != songList.size())) {
                // Subtract number of ads to get the song's index
                if (itemPosition % adsInterval > fbAdStartingPos)
                    itemPosition = itemPosition - (itemPosition/adsInterval) - 1;
                else
                    itemPosition = itemPosition - (itemPosition/adsInterval);
            }

            final Song song = songList.get(itemPosition);
            // The song is stored in the player service before PlaybackActivity opens, and this
            // intent adds no flags.
            MultiPlayerService.setSong(song);
            Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
            context.startActivity(intentSongSelected);

            ((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

            // Playback of the chosen song starts directly here, with no stream URL lookup first.
            CommonTaskUtils.playSong(context, song);

        }
    }
}
