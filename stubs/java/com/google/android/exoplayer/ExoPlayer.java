// Stand-in for ExoPlayer r1's com.google.android.exoplayer.ExoPlayer (not served by any registry): only the
// playback state constants, with the r1 values.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
