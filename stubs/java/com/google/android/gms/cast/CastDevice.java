// Stand-in for com.google.android.gms.cast.CastDevice of play-services-cast 8.x (not served): a receiver device that
// a test hands to VideoCastManager.onDeviceSelected.
package com.google.android.gms.cast;

public class CastDevice {

    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
