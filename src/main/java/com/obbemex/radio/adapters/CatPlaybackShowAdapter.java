/*
 * Lists radio shows with native ads mixed in, using the base constructor that always requests ads.
 * Binding turns the adapter position into a list index, then fills in the title, call sign,
 * favourite icon and thumbnail. The favourite state comes from DbAdapter, and the thumbnail comes
 * from Glide or, when no image is stored, from RadioShowInfoTask. The row matching currentShow is
 * highlighted. Tapping the heart toggles the show's favourite entry in the database. Tapping a row
 * records the show in both the adapter and MultiPlayerService, then either plays the stream URL it
 * already has or fetches one with GetTalkStreamingURLTask.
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
import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteShow;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.tasks.RadioShowInfoTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

public class CatPlaybackShowAdapter extends BaseAdsListAdapter<Show, CatPlaybackShowAdapter.ViewHolder> {

    /**
     * Compared by show id during binding to highlight one row. It is changed by setCurrentShow or
     * by a row tap, neither of which refreshes the rows, so the highlight moves on the next
     * rebind.
     */
    private Show currentShow;

    public CatPlaybackShowAdapter(Context context, List<Show> collection) {
        super(context, collection);
    }

    @Override
    public CatPlaybackShowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPE_AD:
                v = inflater.inflate(R.layout.list_native_ad, parent, false);
                break;
            default:
                v = inflater.inflate(R.layout.row_station, parent, false);
                break;
        }

        return new CatPlaybackShowAdapter.ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(CatPlaybackShowAdapter.ViewHolder holder, int position) {

        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // map the adapter position to the list index, skipping ad rows
            if (isAdLoaded && isAddAd && getItemCount() != songList.size()) {
                if (position % adsInterval > fbAdStartingPos)
                    position = position - (position / adsInterval) - 1;
                else
                    position = position - (position / adsInterval);
            }

            final Show show = songList.get(position);

            if (show != null) {
                TextUtils.setHelveticaBoldFont(holder.showName, context);
                holder.showName.setText(show.getTitle());

                // The call sign is compared to the text "null", not to a Java null reference, so a
                // stored string of that value counts as having no call sign.
                if (!show.getCallSign().equals("null")) {
                    holder.stationName.setText(show.getCallSign());
                    holder.stationName.setSelected(true);
                } else {
                    // no call sign, thus we clear this area
                    holder.stationName.setText("");
                }

                setupFavButton(holder.favorite, show);

                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFavShow(v, show);
                    }
                });

                // 1. we first set the default image to avoid empty place.
                // 2. without a stored image we look it up through an API call
                ImageUtils.setDefaultImageView(holder.thumbnail, show.getGenre(), context);
                // A stored image URL of the text "null" means no image is known.
                if (show.getImageUrl().equals("null")) { // check if the default database does not have any image
                    ImageUtils.setDefaultImageView(holder.thumbnail, show.getGenre(), context);

                    if (!show.getShowId().contains("RSS")) {
                        // only call the API if it is not RSS
                        RadioShowInfoTask task = new RadioShowInfoTask(context, show, holder.thumbnail, holder.stationName, false, false, false);
                        task.execute();
                    }
                } else {
                    try {
                        Glide.with(context)
                                .load(show.getImageUrl())
                                .placeholder(ImageUtils.getDefaultResId(ImageUtils.getCategoryInteger(show.getGenre(), context)))
                                .crossFade(Constants.CROSSFADE_DURATION)
                                .into(holder.thumbnail);
                    } catch (java.lang.IllegalArgumentException e) {
                        Glide.clear(holder.thumbnail);
                        ImageUtils.setDefaultImageView(holder.thumbnail, show.getGenre(), context);
                    } catch (java.lang.IllegalStateException e) {

                    }
                }

                // Both branches set the background because holders are recycled, and a reused row
                // would otherwise keep the highlight of a row it showed earlier.
                if (currentShow != null && currentShow.getShowId().equals(show.getShowId())) {
                    holder.container.setBackgroundColor(context.getResources().getColor(R.color.now_playing_selected_row_bg));
                } else {
                    holder.container.setBackgroundResource(R.drawable.row_selectable);
                }
            }
        } else if (getItemViewType(position) == VIEW_TYPE_AD) {
            // A new ad is taken from the manager on every bind of an ad row, so rebinding the same
            // slot can show a different ad. If it returns null, the holder keeps whatever it
            // showed before.
            final NativeAd nativeAd = manager.nextNativeAd();
            if (nativeAd != null) {
                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adBody.setText(nativeAd.getAdBody());

                NativeAd.Image adIconImage = nativeAd.getAdIcon();

                try {
                    Glide.with(context)
                            .load(adIconImage.getUrl())
                            .placeholder(R.drawable.default_artist)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.adBackdrop);
                } catch (java.lang.IllegalArgumentException e) {
                    Glide.clear(holder.adBackdrop);
                    holder.adBackdrop.setImageResource(R.drawable.default_artist);
                } catch (java.lang.IllegalStateException e) {

                }

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // Old AdChoices views are removed first, so a recycled holder does not pile up one
                // more on each bind.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);
                // Registers the whole ad container with the ad, so taps on it are handled by the
                // ad rather than by this adapter.
                nativeAd.registerViewForInteraction(holder.adContainer);
            }
        }
    }

    /**
     * Rows are not refreshed here, so the caller has to notify the adapter for the highlight to
     * change.
     */
    public void setCurrentShow(Show show) {
        currentShow = show;
    }

    /**
     * A show counts as a favourite only if it is stored by id and has a favourite entry. Any other
     * case shows the empty heart.
     */
    private void setupFavButton(ImageView iv, Show show) {
        boolean isFav;

        Show tempShow = DbAdapter.getSingleInstance().fetchShowById(show.getShowId());
        if (tempShow != null) {
            FavoriteShow favShow = DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(tempShow.getShowId());
            if (favShow != null)
                isFav = true;
            else
                isFav = false;
        } else {
            isFav = false;
        }

        if (isFav) {
            iv.setImageResource(R.drawable.favourite_solid_pink_100);
        } else {
            iv.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
    }

    /**
     * Toggles the favourite state in the database and swaps the tapped icon to match. A show not
     * yet stored is inserted first, then treated as not a favourite, so it gets added.
     */
    private void addFavShow(View v, Show show) {
        boolean isFav;

        Show tempShow = DbAdapter.getSingleInstance().fetchShowById(show.getShowId());
        if (tempShow != null) {
            FavoriteShow favShow = DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(tempShow.getShowId());
            if (favShow != null)
                isFav = true;
            else
                isFav = false;
        } else {
            isFav = false;
            show.insert();
        }

        if (isFav) {
            ToastUtils.removeFavShowToast(context);
            DbAdapter.getSingleInstance().deleteFavoriteShow(show.getShowId());
            ((ImageView)v).setImageResource(R.drawable.ic_favorite_border_white_24dp);

        } else {
            ToastUtils.addFavShowToast(context);
            DbAdapter.getSingleInstance().insertFavoriteShow(show.getShowId());
            ((ImageView)v).setImageResource(R.drawable.favourite_solid_pink_100);
        }

        // Sends the "intent_update_fav_shows" broadcast only when the toggled show is the one
        // MultiPlayerService currently holds.
        if (MultiPlayerService.getShow() != null) {
            if (MultiPlayerService.getShow().getShowId().equals(show.getShowId())) {
                Intent i = new Intent("intent_update_fav_shows");
                context.sendBroadcast(i);
            }
        }
    }

    public class ViewHolder extends BaseAdsListAdapter.ViewHolder {

        public TextView showName;
        public TextView showHost;
        public TextView stationName;
        public ImageView thumbnail;
        public ImageView favorite;
        public RelativeLayout container;

        public ViewHolder(View itemView, int type) {
            super(itemView, type);

            // Only item rows get the row click listener, since ad rows receive taps through
            // registerViewForInteraction.
            if (type == VIEW_TYPE_ITEM) {
                itemView.setOnClickListener(this);
                showName = (TextView) itemView.findViewById(R.id.tv_station);
                showHost = (TextView) itemView.findViewById(R.id.tv_artist);
                stationName = (TextView) itemView.findViewById(R.id.tv_description);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
                container = (RelativeLayout) itemView.findViewById(R.id.row_container);
            }
        }

        @Override
        public void onClick(View view) {
            int itemPosition = getPosition();

            // Must match the position-to-index mapping in onBindViewHolder, or a tap would start a
            // different show than the one shown.
            if (isAdLoaded && isAddAd && getItemCount() != songList.size()) {
                if (itemPosition % adsInterval > fbAdStartingPos)
                    itemPosition = itemPosition - (itemPosition / adsInterval) - 1;
                else
                    itemPosition = itemPosition - (itemPosition / adsInterval);
            }

            Show show = songList.get(itemPosition);

            currentShow = show;
            // The show is recorded in the service before playback or stream lookup starts.
            MultiPlayerService.setShow(show);

            // if streamURl is provided, we play it directly and avoid an extra call
            if (!TextUtils.checkNull(show.getStreamUrl())) {
                CommonTaskUtils.playShow(context, show);
            } else {
                // Builds the stream lookup request from the show id and a partner token.
                String getStreamingURLString = String.format(
                        "http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s"
                        , show.getShowId(), "YOUR_PARTNER_TOKEN");

                GetTalkStreamingURLTask task =
                        new GetTalkStreamingURLTask(context, show, 0);
                // Run on the thread-pool executor, so the lookup is not queued behind other
                // AsyncTasks on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
            }
        }
    }
}
