// Stand-in for ExoPlayer r1's com.google.android.exoplayer.util.Util (not served by any registry): getUserAgent only.
package com.google.android.exoplayer.util;

import android.content.Context;

public final class Util {

    private Util() {
    }

    /**
     * The application's name is the whole user agent that the stream requests send.
     */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
