/*
 * Shows artist search results, which BaseAdsListAdapter can interleave with native ad rows. The
 * base class supplies the inflater, the artist list (songList), the ad flags, adsInterval,
 * fbAdStartingPos and the ad manager. Binding and clicks use the same arithmetic to turn an
 * adapter position into a list index by taking out ad slots. Item rows show the name, the song
 * count, the image and a favourite toggle, whose state is read from and written to DbAdapter on
 * every bind and tap. Ad rows take the next native ad from the manager and register it, and a tap
 * on an artist row opens ArtistActivity.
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
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ArtistActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.FavoriteArtist;
import com.obbemex.radio.tasks.ArtistImageTask;
import com.obbemex.radio.tasks.FavSingleArtistTask;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

public class SearchArtistsResultsAdapter extends BaseAdsListAdapter<Artist, SearchArtistsResultsAdapter.ViewHolder> {

    /**
     * A format string read once; binding passes it the artist's song count.
     */
    private String sSongsInTotal;

    public SearchArtistsResultsAdapter(Context context, List<Artist> collection, boolean isShowAd, String placementId) {
        super(context, collection, isShowAd, placementId);
        sSongsInTotal = context.getString(R.string.songs_in_total);
    }

    @Override
    public SearchArtistsResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View v;
        switch (viewType){
            case VIEW_TYPE_ITEM:
            default:
                // Item rows, and any unknown type through default, use the station row layout;
                // only VIEW_TYPE_AD uses the native ad layout.
                v = inflater.inflate(R.layout.row_station,parent,false);
                break;
            case VIEW_TYPE_AD:
                v = inflater.inflate(R.layout.list_native_ad,parent,false);
                break;
        }
        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(SearchArtistsResultsAdapter.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // The index is remapped only when an ad is loaded, ads are enabled and the item count
            // differs from the list size; otherwise position is the list index. With adsInterval 5
            // and fbAdStartingPos 2, position 13 gives 13 % 5 = 3, which is greater than 2, so 13
            // - 2 - 1 = 10. Position 11 gives 11 % 5 = 1, so 11 - 2 = 9.
            if (isAdLoaded && isAddAd && getItemCount() != songList.size()) {
                if (position % adsInterval > fbAdStartingPos) {
                    position = position - position / adsInterval - 1;
                } else {
                    position = position - position / adsInterval;
                }
            }

            final Artist artist = songList.get(position);

            if(artist != null) {
                TextUtils.setHelveticaBoldFont(holder.artistName,context);
                holder.artistName.setText(artist.getArtiste());

                // A count of -1 means it is not known yet, so FavSingleArtistTask gets the
                // TextView to fill in later.
                if(artist.getNumSongs() == -1 ){
                    FavSingleArtistTask task = new FavSingleArtistTask(context,artist,holder.numSongs);
                    task.execute();
                }
                else {
                    holder.numSongs.setText(String.format(sSongsInTotal, artist.getNumSongs()));
                }

                // Resets the thumbnail first so a recycled row never shows the previous artist's
                // image while the new one loads.
                holder.thumbnail.setImageResource(R.drawable.default_artist);

                // The favourite icon is read from the database on every bind. The click listener
                // is set again each time so it captures the artist now in this row, not the one
                // bound before.
                setupFavButton(holder.favorite, artist);

                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFavArtist(v, artist);
                    }
                });

                    // A flagged URL sends the lookup to ArtistImageTask. Otherwise Glide loads the
                    // image without centerCrop, and its exceptions leave the placeholder in place.
                    if (TextUtils.checkNull(artist.getImageUrl())){
                        holder.thumbnail.setImageResource(R.drawable.default_artist);
                        ArtistImageTask task = new ArtistImageTask(context, artist, holder.thumbnail);
                        task.execute();
                    } else {
                        try {
                            Glide.with(context).load(artist.getImageUrl())
                                    .crossFade(Constants.CROSSFADE_DURATION)
                                    .placeholder(R.drawable.default_artist)
                                    .into(holder.thumbnail);
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalStateException e) {
                        }
                    }
            }
        }
        else if(getItemViewType(position) == VIEW_TYPE_AD){
            // If the manager returns null, the ad row keeps whatever its views already show.
            NativeAd nativeAd = manager.nextNativeAd();
            if (nativeAd != null) {
                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adBody.setText(nativeAd.getAdBody());

                // Downloading and setting the ad icon.
                NativeAd.Image adIconImage = nativeAd.getAdIcon();
                try {
                    Glide.with(context).load(adIconImage.getUrl())
                            .placeholder(R.drawable.default_artist)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.adBackdrop);
                } catch (IllegalArgumentException e) {
                    Glide.clear(holder.adBackdrop);
                    holder.adBackdrop.setImageResource(R.drawable.default_artist);
                } catch (IllegalStateException e) {
                }

                // The container is emptied before adding the AdChoicesView, so a recycled ad row
                // never holds more than one.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);
                // Registers the ad container with the ad library so it can handle clicks on this
                // ad.
                nativeAd.registerViewForInteraction(holder.adContainer);
            }
        }

    }

    /**
     * An artist counts as a favourite only when a stored artist matches the name and a favourite
     * row exists for that artist's id; in any other case the outline icon is shown.
     */
    private void setupFavButton(ImageView iv, Artist artist) {
        boolean isFav = false;
        Artist tempArtist = DbAdapter.getSingleInstance().fetchArtistByName(artist.getArtiste());
        if(tempArtist != null){
            FavoriteArtist favArtist = DbAdapter.getSingleInstance().fetchFavoriteArtistByArtistId(tempArtist.getId());
            isFav = (favArtist != null);
        }

        if (isFav) {
            iv.setImageResource(R.drawable.favourite_solid_pink_100);
        } else {
            iv.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
    }

    /**
     * Toggles the favourite. If no stored artist matches the name, one is inserted with its image
     * URL and the returned row id, cast to int, is used. Because isFav stays false in that case, a
     * first tap on a new artist always adds a favourite.
     */
    private void addFavArtist(View v, final Artist artist) {

        boolean isFav = false;

        int artistId;
        Artist tempArtist = DbAdapter.getSingleInstance().fetchArtistByName(artist.getArtiste());
        if(tempArtist != null){
            artistId = tempArtist.getId();
            FavoriteArtist favArtist = DbAdapter.getSingleInstance().fetchFavoriteArtistByArtistId(tempArtist.getId());
            isFav = (favArtist != null);
        }
        else {
            artistId = (int) DbAdapter.getSingleInstance().insertArtist(artist.getArtiste(), artist.getImageUrl());
        }

        // Each branch shows its toast, changes the database and swaps the tapped icon, so the row
        // matches the stored state without a rebind.
        if (isFav) {
            ToastUtils.removeFavArtistToast(context);
            DbAdapter.getSingleInstance().deleteFavoriteArtist(artistId);
            ((ImageView)v).setImageResource(R.drawable.ic_favorite_border_white_24dp);

        } else {
            ToastUtils.addFavArtistToast(context);
            DbAdapter.getSingleInstance().insertFavoriteArtist(artistId);
            ((ImageView)v).setImageResource(R.drawable.favourite_solid_pink_100);
        }
    }

    public class ViewHolder extends BaseAdsListAdapter.ViewHolder{
        public TextView artistName;
        public TextView numSongs;
        public ImageView thumbnail;
        public ImageView favorite;

        /**
         * The base holder handles ad-row views. Only item rows look up the artist views and take
         * the click listener, so ad rows never reach this onClick.
         */
        public ViewHolder(View itemView,int viewType) {
            super(itemView,viewType);
            if(viewType == VIEW_TYPE_ITEM){
                itemView.setOnClickListener(this);
                artistName = (TextView) itemView.findViewById(R.id.tv_station);
                numSongs = (TextView) itemView.findViewById(R.id.tv_description);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            }
        }

        @Override
        public void onClick(View view) {

            // Must use the same remapping as onBindViewHolder, or a click would open a different
            // artist than the row shows.
            int itemPosition = getPosition();
            if (isAdLoaded && isAddAd && getItemCount() != songList.size()) {
                if (itemPosition % adsInterval > fbAdStartingPos) {
                    itemPosition = itemPosition - itemPosition / adsInterval - 1;
                } else {
                    itemPosition = itemPosition - itemPosition / adsInterval;
                }
            }

            final Artist artist = songList.get(itemPosition);
            Intent iArtistActivity = new Intent(context,ArtistActivity.class);
            // ArtistActivity receives the artist's image URL and name under the keys "image_url"
            // and "artist_name".
            iArtistActivity.putExtra("image_url", artist.getImageUrl());
            iArtistActivity.putExtra("artist_name", artist.getArtiste());
            context.startActivity(iArtistActivity);
        }
    }

}
