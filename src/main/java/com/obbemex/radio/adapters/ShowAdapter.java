/*
 * Binds a mixed list of radio shows and native ad rows, and lets the user favorite a show or tap
 * it to start playback. Show rows map their adapter position back to an index in the inherited
 * songList, skipping the ad slots; onBindViewHolder and ViewHolder.onClick use the same mapping
 * and must stay in step. Favorite state is read from and written to DbAdapter each time, so the
 * icon reflects the database rather than a cached flag. A tap stores the show in
 * MultiPlayerService's static state, opens PlaybackActivity, then fetches the stream URL on a
 * background task.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteShow;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.tasks.RadioShowInfoTask;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

public class ShowAdapter extends BaseAdsListAdapter<Show, ShowAdapter.ViewHolder> {

    public ShowAdapter(Context context, List<Show> collection, boolean isShowAd, String placeID) {
        super(context, collection, isShowAd, placeID);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // 0 = show row, 1 = native ad
        switch (viewType) {
            case VIEW_TYPE_AD:
                v = inflater.inflate(R.layout.list_native_ad, parent, false);
                break;
            default:
                v = inflater.inflate(R.layout.row_station, parent, false);
                break;
        }

        ViewHolder stationHolder = new ViewHolder(v, viewType);
        return stationHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {

            // Offsets apply only when ads are loaded, enabled, and actually counted in
            // getItemCount(). With adsInterval 5 and fbAdStartingPos 2, position 8 has remainder 3
            // (> 2), so it becomes 8 - 1 - 1 = 6; position 6 has remainder 1, so it becomes 6 - 1
            // = 5.
            if (isAdLoaded && isAddAd && getItemCount() != songList.size()) {
                if (position % adsInterval > fbAdStartingPos) {
                    position = position - position / adsInterval - 1;
                } else {
                    position = position - position / adsInterval;
                }
            }
            final Show show = songList.get(position);
            if (show != null) {
                TextUtils.setHelveticaBoldFont(holder.showName, context);

                holder.showName.setText(show.getTitle());

                // A call sign equal to the text "null" is shown as an empty line instead.
                if (!show.getCallSign().equals("null")) {
                    holder.showNetwork.setText(show.getCallSign());
                } else {
                    holder.showNetwork.setText("");
                }

                // The icon is set from the database on every bind, so a recycled row never keeps
                // the previous show's favorite state.
                setupFavButton(holder.favorite, show);
                holder.favorite.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        addFavShow(v, show);
                    }
                });

                // An image URL equal to the text "null" gets the genre's default image. Unless the
                // show id contains "RSS", a RadioShowInfoTask also starts with the thumbnail and
                // network views.
                if (show.getImageUrl().equals("null")) {
                    ImageUtils.setDefaultImageView(holder.thumbnail, ImageUtils.getCategoryInteger(show.getGenre(), context), context);
                    if (!show.getShowId().contains("RSS")) {
                        RadioShowInfoTask task = new RadioShowInfoTask(context, show, holder.thumbnail, holder.showNetwork, false, false, false);
                        task.execute();
                    }

                } else {

                    // The placeholder is the genre's default drawable. An IllegalArgumentException
                    // clears the pending load and falls back to that default; an
                    // IllegalStateException is ignored and leaves the view as it is.
                    try {
                        Glide.with(context)
                                .load(show.getImageUrl())
                                .placeholder(ImageUtils.getDefaultResId(ImageUtils.getCategoryInteger(show.getGenre(), context)))
                                .crossFade(Constants.CROSSFADE_DURATION)
                                .into(holder.thumbnail);
                    } catch (IllegalArgumentException iae) {
                        Glide.clear(holder.thumbnail);
                        ImageUtils.setDefaultImageView(holder.thumbnail, ImageUtils.getCategoryInteger(show.getGenre(), context), context);
                    } catch (IllegalStateException ise) {

                    }
                }
            }
        } else if (getItemViewType(position) == VIEW_TYPE_AD) {

            // Each bind of an ad row takes the next ad from the manager. If none is available, the
            // row keeps whatever the recycled holder last showed.
            NativeAd nativeAd = manager.nextNativeAd();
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
                } catch (IllegalArgumentException iae) {
                    Glide.clear(holder.adBackdrop);
                    holder.adBackdrop.setImageResource(R.drawable.default_artist);
                } catch (IllegalStateException ise) {

                }

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // The old AdChoices view is removed first so a recycled holder never stacks more
                // than one.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);

                nativeAd.registerViewForInteraction(holder.adContainer);
            }
        }
    }

    /**
     * A show counts as a favorite only if it exists in the show table and a favorite row
     * references its id. Otherwise the outline icon is used.
     */
    private void setupFavButton(ImageView iv, final Show show) {
        boolean isFav;
        Show tempShow = DbAdapter.getSingleInstance().fetchShowById(show.getShowId());
        if (tempShow != null) {
            FavoriteShow favShow = DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(tempShow.getShowId());
            if (favShow != null) {
                isFav = true;
            } else {
                isFav = false;
            }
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
     * Toggles the favorite state. A show not yet in the database is inserted first and treated as
     * not favorite, so the first tap always adds it. The toast, the database change and the icon
     * swap follow the same branch.
     */
    private void addFavShow(View v, final Show show) {
        boolean isFav = false;
        Show tempShow = DbAdapter.getSingleInstance().fetchShowById(show.getShowId());
        if (tempShow != null) {
            FavoriteShow favShow = DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(tempShow.getShowId());
            if (favShow != null) {
                isFav = true;
            }
        } else {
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
    }

    /**
     * Only item rows get a click listener and these four views; in ad rows they stay null. The ad
     * views used in onBindViewHolder come from the base holder.
     */
    public class ViewHolder extends BaseAdsListAdapter.ViewHolder {
        public TextView showName;
        public TextView showNetwork;
        public ImageView thumbnail;
        public ImageView favorite;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    itemView.setOnClickListener(this);

                    showName = (TextView) itemView.findViewById(R.id.tv_station);
                    showNetwork = (TextView) itemView.findViewById(R.id.tv_description);
                    thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                    favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            int itemPosition = getPosition();

            // Same position-to-index mapping as onBindViewHolder; without it, a tap below an ad
            // would open the wrong show.
            if (isAdLoaded && isAddAd && getItemCount() != songList.size()) {
                if (itemPosition % adsInterval > fbAdStartingPos) {
                    itemPosition = itemPosition - itemPosition / adsInterval - 1;
                } else {
                    itemPosition = itemPosition - itemPosition / adsInterval;
                }
            }
            Show show = songList.get(itemPosition);
            // The show and genre are set in the service before PlaybackActivity starts.
            MultiPlayerService.setShow(show);
            MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(show.getGenre(), context));
            Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
            context.startActivity(intentSongSelected);

            // %1$s takes the show id and %2$s the partner token.
            String getStreamingURLString = String.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s", show.getShowId(), "YOUR_PARTNER_TOKEN");
            GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, show, 0);
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
        }
    }
}
