/*
 * Generic RecyclerView base that mixes native ads from a NativeAdsManager in between rows of a
 * list of T. When ads are enabled, the constructor picks a random first-ad position of 2 or 3 and
 * starts loading up to 10 ads. Until onAdsLoaded sets isAdLoaded, the adapter acts as a plain
 * list. After that, getItemViewType and getItemCount reserve an ad row at the starting position
 * and every adsInterval rows after it. Subclasses inflate and bind both row kinds, and they must
 * map adapter positions back to list indices themselves.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdsManager;
import com.obbemex.radio.R;

import java.util.List;
import java.util.Random;

/*
Common base for list adapters that mix native ads into their rows.
 */
public abstract class BaseAdsListAdapter<T, H extends BaseAdsListAdapter.ViewHolder> extends RecyclerView.Adapter<H>
                            implements NativeAdsManager.Listener {

    protected LayoutInflater inflater = null;

    protected Context context;
    protected List<T> songList;
    protected NativeAdsManager manager;
    /**
     * This default is replaced by genRandomNum whenever ads are enabled, and getItemViewType
     * clamps it to the list size.
     */
    protected int fbAdStartingPos = 2;  // position of the first ad
    protected int adsInterval = 12; // rows between ads
    protected boolean isAddAd = true;  // default to true
    /**
     * Set to true only by onAdsLoaded, and back to false by onAdError.
     */
    protected boolean isAdLoaded = false; // default

    protected static final int VIEW_TYPE_ITEM = 0;
    protected static final int VIEW_TYPE_AD = 1;


    public BaseAdsListAdapter(Context context, List<T> collection) {
        this.context = context;
        this.songList = collection;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // We add ad by default unless it is explicitly set to false
        genRandomNum();
        // This constructor always requests ads, using the placement id stored in resources.
        manager = new NativeAdsManager(context, context.getString(R.string.fb_history_page_ad_id), 10); // request up to 10 ads
        manager.setListener(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
        manager.loadAds();
    }

    /**
     * When isAddAd is false, no start position is drawn and manager stays null. Every ad path
     * checks isAddAd before it is used.
     */
    public BaseAdsListAdapter(Context context, List<T> collection, boolean isAddAd, String placementId) {
        this.context = context;
        this.songList = collection;
         this.isAddAd = isAddAd;

        if (isAddAd) {
            genRandomNum();
            manager = new NativeAdsManager(context, placementId, 10); // request up to 10 ads
            manager.setListener(this);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
            manager.loadAds();
        }

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {

        // Clamps the field itself during layout. For example, with a one-item list the first ad
        // slot becomes position 1.
        if (fbAdStartingPos > songList.size()) {
            fbAdStartingPos = songList.size(); // in case of size is less than starting pos
        }

        // without loaded ads this works as a normal list adapter
        if (!isAdLoaded || !isAddAd) {
            return VIEW_TYPE_ITEM;
        }

        // an ad at the starting position and then every adsInterval rows
        if ((position == fbAdStartingPos) || (position - fbAdStartingPos) % adsInterval == 0) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With ads active, the count adds one row for each ad slot. For example, 30 items with a
        // start of 3 give 30 + (30 - 3 + 1) / 12 + 1 = 33 rows, matching the ads at 3, 15 and 27.
        return isAdLoaded && isAddAd ? songList.size() + (songList.size() - fbAdStartingPos + 1) / adsInterval + 1 : songList.size();
    }

    @Override
    public void onAdsLoaded() {
        isAdLoaded = true;
        // A full refresh is needed because both the row count and the view types change once ads
        // are available.
        notifyDataSetChanged();
    }

    @Override
    public void onAdError(AdError adError) {
        // After an error, ads stay off for the life of this adapter, because both flags are
        // cleared. The rows are already plain items, so nothing is refreshed.
        Log.d("BaseAdsListAdapter", adError.getErrorMessage());
        isAdLoaded = false;
        isAddAd = false;
    }

    public void genRandomNum() {
        Random r = new Random();
        int low = 2;
        // nextInt(2) returns 0 or 1, so the first ad lands at position 2 or 3.
        this.fbAdStartingPos =  r.nextInt(2) + low;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView adBackdrop;
        public RelativeLayout adContainer;
        public FrameLayout adChoicesContainer;
        public TextView adTitle;
        public TextView adBody;
        public Button adCallToAction;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            // Only ad holders look up the ad views. For item holders these fields stay null, and
            // subclasses resolve their own views.
            if (type == VIEW_TYPE_AD) {

                adBackdrop = (ImageView) itemView.findViewById(R.id.ad_thumbnail);
                adTitle = (TextView) itemView.findViewById(R.id.list_ad_title);
                adBody = (TextView) itemView.findViewById(R.id.list_ad_body);
                adCallToAction = (Button) itemView.findViewById(R.id.btn_ad_action);
                adContainer = (RelativeLayout) itemView.findViewById(R.id.list_native_ad_container);
                adChoicesContainer = (FrameLayout) itemView.findViewById(R.id.list_ad_choices);
            }
        }
    }
}
