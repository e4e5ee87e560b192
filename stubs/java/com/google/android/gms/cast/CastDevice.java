// Stand-in for com.google.android.gms.cast.CastDevice of play-services-cast 8.x (not served): a receiver device that
// a test hands to VideoCastManager.onDeviceSelected.
package com.google.android.gms.cast;

public class CastDevice {
}
