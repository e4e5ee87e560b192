// Stand-in for com.google.android.gms.cast.TextTrackStyle of play-services-cast 8.x (not served): only the type that
// VideoCastConsumer's callbacks name.
package com.google.android.gms.cast;

public class TextTrackStyle {
}
