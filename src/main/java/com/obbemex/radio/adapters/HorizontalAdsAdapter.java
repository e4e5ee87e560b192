/*
 * Drives a row of recommended songs that may hold one Facebook native ad. Position 0 is a padding
 * cell, position 1 becomes the ad once ads load, and later positions map onto recoSongsList with
 * an offset of one or two. The constructor starts loading ads at once. onAdsLoaded sets isAdLoaded
 * and rebinds the row, so every song shifts by one. onAdError removes this row's MainPageItem from
 * the parent lists and refreshes the outer MainPageAdapter. Tapping a song hands it to
 * MultiPlayerService, opens PlaybackActivity, clears the data of the RECO_SONGS bus event and
 * starts a GetLatestURLTask for that song.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import javax.inject.Inject;

/**
 * This is the adapter to create Native ads in the main list.
 */
public class HorizontalAdsAdapter extends RecyclerView.Adapter<HorizontalAdsAdapter.ViewHolder>
        implements NativeAdsManager.Listener {

    /**
     * The view type decides which layout is inflated and which ViewHolder fields are looked up;
     * fields for the other types stay null.
     */
    private static final int VIEW_TYPE_PADDING = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_SONG = 2;
    private LayoutInflater inflater = null;
    private Context context;
    private MainPageItem item;
    private List<Song> recoSongsList;
    private List<MainPageItem> tempList;
    private List<MainPageItem> itemList;
    private MainPageAdapter adapter;
    private NativeAdsManager manager;
    /**
     * Passed to NativeAdsManager as the number of ads to request; the position offsets and
     * getItemCount allow for at most one ad cell, at position 1.
     */
    private int numAds = 1;
    /**
     * Read by getItemViewType, onBindViewHolder, getItemCount and onClick to decide whether songs
     * start at position 2 or 1. Changing it without notifyDataSetChanged leaves the list with
     * stale positions.
     */
    protected boolean isAdLoaded = false;
    @Inject
    BusProvider busProvider;

    /**
     * We inject activity context in here
     * @param context
     */
    public HorizontalAdsAdapter(Context context, MainPageItem item, List<MainPageItem> tempList,
                                List<MainPageItem> itemList, List<Song> reco, MainPageAdapter adapter,
                                String fbKey) {
        this.context = context;
        this.item = item;
        this.tempList = tempList;
        this.itemList = itemList;
        this.recoSongsList = reco;
        this.adapter = adapter;
        manager = new NativeAdsManager(context, fbKey, numAds);
        // The listener is set before loadAds so that onAdsLoaded or onAdError reaches this
        // adapter.
        manager.setListener(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        manager.loadAds();

        // The context must be an activity for the scene transition in onClick. Its application
        // must be MyApplication for the injection that follows, which fills busProvider.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((MyApplication)context.getApplicationContext()).inject(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with an ad loaded, positions 0, 1 and 2 give padding, ad and song. Without an
        // ad, positions 0 and 1 give padding and song.
        int viewType = VIEW_TYPE_SONG;
        if (position == 0) {
            viewType = VIEW_TYPE_PADDING;
        }
        else if (isAdLoaded && position == 1) {
            viewType = VIEW_TYPE_AD;
        }

        return viewType;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPE_PADDING:
                v = inflater.inflate(R.layout.recyclerview_padding, parent, false);
                break;

            case VIEW_TYPE_AD:
                v = inflater.inflate(R.layout.card_native_ad, parent, false);
                break;

            case VIEW_TYPE_SONG:
            default:
                v = inflater.inflate(R.layout.card_reco_song, parent, false);
                break;
        }

        // The view type is handed to the holder so it looks up only the views that exist in the
        // inflated layout; padding cells get no binding at all.
        ViewHolder holder = new ViewHolder(v, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_AD) {
            NativeAd nativeAd = null;
            // Set the Text.
            nativeAd = manager.nextNativeAd();
            if (nativeAd != null) {
                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adBody.setText(nativeAd.getAdBody());

                NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                // An IllegalArgumentException from Glide falls back to the default song image; an
                // IllegalStateException is ignored, and the backdrop is left as it was.
                try {
                    Glide.with(context).load(adCoverImage.getUrl())
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.adBackdrop);
                } catch (IllegalArgumentException e) {
                    Glide.clear(holder.adBackdrop);
                    holder.adBackdrop.setImageResource(R.drawable.default_song);
                } catch (IllegalStateException e) {

                }

                // Create a AdChoicesView
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // The previous AdChoicesView is removed first; otherwise a recycled holder would
                // gain one more view on every bind.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);

                // Register the View for interaction
                nativeAd.registerViewForInteraction(holder.adContainer);
            }
        }
        else if (getItemViewType(position) == VIEW_TYPE_SONG) {

            // The padding cell is subtracted, plus the ad cell when one is shown. With an ad,
            // position 2 maps to recoSongsList index 0; without one, position 1 does.
            int songPosition = position;
            if (isAdLoaded) {
                songPosition = position - 2;
            }
            else {
                songPosition = position - 1;
            }

            Song reco = recoSongsList.get(songPosition);

            TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
            holder.artisteAndSong.setText(reco.getTitle());
            holder.artisteAndSong.setSelected(true);

            // When checkNull reports the artist as missing, the second line is set to empty text
            // rather than left with a recycled value.
            holder.stationName.setText((TextUtils.checkNull(reco.getArtiste()))? "" : reco.getArtiste());
            holder.stationName.setSelected(true);

            // With no image URL, the default art is shown at once and AlbumArtTask is started with
            // the same ImageView. If the executor rejects the task, only the stack trace is
            // printed and the default image stays.
            if (TextUtils.checkNull(reco.getImageUrl())) {
                try {
                    holder.albumArt.setImageResource(R.drawable.default_song);
                    AlbumArtTask task = new AlbumArtTask(context, reco, holder.albumArt);
                    task.execute();
                }
                catch (RejectedExecutionException e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    // The placeholder shows while loading. An IllegalArgumentException clears the
                    // request and sets the default image; an IllegalStateException is ignored.
                    Glide.with(context).load(reco.getImageUrl())
                            .placeholder(R.drawable.default_song)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.albumArt);
                } catch (IllegalArgumentException e) {
                    Glide.clear(holder.albumArt);
                    holder.albumArt.setImageResource(R.drawable.default_song);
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
        // At most ten songs are shown, plus the padding cell: 25 songs give 11 and 4 songs give 5.
        // A loaded ad adds one more, so 4 songs with an ad give 6.
        int length = (recoSongsList.size() > 10) ? 11 : recoSongsList.size() + 1;
        if (isAdLoaded) {
            return length + 1;
        }

        return length;
    }

    @Override
    public void onAdsLoaded() {
        isAdLoaded = true;
        // A full rebind is needed because every song position after the padding shifts by one when
        // the ad cell appears.
        notifyDataSetChanged();
    }

    @Override
    public void onAdError(final AdError adError) {
        isAdLoaded = false;
        // The removal is posted to a Handler on the calling thread's looper, so it runs after this
        // callback returns rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The row is found by its index in itemList, and that same index is removed from
                // tempList, so the two lists must stay aligned. If the item is already gone (-1),
                // nothing changes, so a repeated error is harmless.
                int index = itemList.indexOf(item);
                Log.d("HorizontalAdsAdapter", adError.getErrorMessage());
                Log.d("HorizontalAdsAdapter", "index=" + index);
                if (index != -1) {
                    tempList.remove(index);
                    itemList.remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only song holders register click handling; padding and ad holders do not react to taps here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView artisteAndSong;
        public TextView stationName;
        public TextView nowPlaying;
        public ImageView albumArt;
        public Button btnAction;

        // for native ads
        public ImageView adBackdrop;
        public TextView adTitle;
        public TextView adBody;
        public Button adCallToAction;
        public LinearLayout adContainer;
        public FrameLayout adChoicesContainer;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_AD) {
                adBackdrop = (ImageView) itemView.findViewById(R.id.ad_main_page_backdrop);
                adTitle = (TextView) itemView.findViewById(R.id.tv_main_ad_title);
                adBody = (TextView) itemView.findViewById(R.id.tv_main_ad_body);
                adCallToAction = (Button) itemView.findViewById(R.id.btn_ad_cta);
                adContainer = (LinearLayout) itemView.findViewById(R.id.main_page_native_ad_container);
                adChoicesContainer = (FrameLayout) itemView.findViewById(R.id.main_ad_choices);
            }
            else if (viewType == VIEW_TYPE_SONG) {
                artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
                stationName = (TextView) itemView.findViewById(R.id.tv_num_stations);
                nowPlaying = (TextView) itemView.findViewById(R.id.tv_now_playing);
                albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
                btnAction = (Button) itemView.findViewById(R.id.btn_action);
                // The action button and the whole card share the same handler, so both open the
                // song.
                btnAction.setOnClickListener(this);

                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // This uses the same offset as onBindViewHolder: with an ad, adapter position 2 maps
            // to song index 0.
            int itemPosition = getPosition();
            if (isAdLoaded) {
                itemPosition -= 2; // one padding item and one ad item come before the songs
            } else {
                itemPosition -= 1;
            }

            Song song = recoSongsList.get(itemPosition);
            // The song is handed to MultiPlayerService before PlaybackActivity starts.
            MultiPlayerService.setSong(song);
            Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
            // The scene transition is used only from API 21 on, and it casts the context to
            // AppCompatActivity, so that context must be one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(intentSongSelected,
                        ActivityOptionsCompat.makeSceneTransitionAnimation((AppCompatActivity)context).toBundle());
            }
            else {
                context.startActivity(intentSongSelected);
            }

            // The cast relies on the bus returning a RecoSongsEvent for the RECO_SONGS type; its
            // data is then set to null.
            RecoSongsEvent event = ((RecoSongsEvent)busProvider.getEvent(BusEvent.EventType.RECO_SONGS));
            event.setData(null);

            // The task runs on the shared thread pool rather than AsyncTask's serial default. Its
            // query joins artist and title: artist X and title Y give "@artist X@title Y", with no
            // space before the second tag.
            GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context, song, false);
            getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist " + song.getArtiste() + "@title " + song.getTitle());
        }
    }
}
