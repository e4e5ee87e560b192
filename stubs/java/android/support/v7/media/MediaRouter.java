// Stand-in for android.support.v7.media.MediaRouter of mediarouter-v7 (not served at 25.x): only the RouteInfo type
// that VideoCastConsumer.onCastDeviceDetected names.
package android.support.v7.media;

public final class MediaRouter {

    private MediaRouter() {
    }

    public static class RouteInfo {
    }
}
