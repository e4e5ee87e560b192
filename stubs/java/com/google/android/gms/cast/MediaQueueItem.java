// Stand-in for com.google.android.gms.cast.MediaQueueItem of play-services-cast 8.x (not served): only the type that
// VideoCastConsumer's callbacks name.
package com.google.android.gms.cast;

public class MediaQueueItem {
}
