// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings (the served SDK fails bytecode verification).
package com.facebook.ads;

public class AdSettings {

    /**
     * No ad is ever requested from a server here, so there is nothing to mark as a test device.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
