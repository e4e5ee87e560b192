// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager (the served SDK fails bytecode
// verification). An ad service stand-in never fills: loadAds() answers onAdError on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(new AdError("no ad to show"));
                }
            }
        });
    }

    /**
     * Null: no ad has been loaded.
     */
    public NativeAd nextNativeAd() {
        return null;
    }
}
