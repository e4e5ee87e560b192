// Stand-in for com.google.android.gms.cast.ApplicationMetadata of play-services-cast 8.x (not served): the receiver
// application that the cast manager reports as connected.
package com.google.android.gms.cast;

public class ApplicationMetadata {
}
