// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (the served SDK fails bytecode verification).
// No ad is ever filled here (NativeAdsManager hands out none), so an ad has no content.
package com.facebook.ads;

import android.view.View;

public class NativeAd {

    private String adTitle;
    private String adBody;
    private String adCallToAction;
    private Image adIcon;
    private Image adCoverImage;

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    public void registerViewForInteraction(View view) {
    }

    public static class Image {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
