/*
 * Runs one loading thread per buildRenderers() call. load() opens the source, counts the bytes it
 * reads, and tells the DemoPlayer when loading starts, when the first bytes arrive and when the
 * stream ends or fails. cancel() may be called from any thread: it sets the volatile canceled flag
 * and closes the connection and stream that load() publishes in volatile fields, which makes a
 * blocked read return or throw. load() and postMetadata() check the flag before their later
 * reports.
 */
package com.obbemex.radio.player;

import android.content.Context;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.spoledge.aacdecoder.IcyInputStream;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Opens the stream at the URI on its own thread (http:, icy: through IcyURLStreamHandler, or a
 * local file) and reads it to the end. The icy- response headers (lower-cased) and the ICY metadata blocks
 * (icy-metaint) go to the PlayerCallback on the main looper. Audio output is not rebuilt: the audio
 * bytes are read and dropped.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private static final int BUFFER_SIZE = 4096;

    private final String userAgent;
    private final Uri uri;
    private final PlayerCallback playerCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean canceled;
    private volatile URLConnection connection;
    private volatile InputStream input;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri,
                                    PlayerCallback playerCallback) {
        this.userAgent = userAgent;
        this.uri = uri;
        this.playerCallback = playerCallback;
    }

    @Override
    public void buildRenderers(final DemoPlayer player) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(player);
            }
        }, "ExtractorRendererBuilder").start();
    }

    /**
     * Stops the reading thread by closing its connection; it then reports nothing more.
     */
    @Override
    public void cancel() {
        canceled = true;
        // Each volatile field is read once into a local, so the check and the call use the same
        // object even while load() is changing the field.
        URLConnection conn = connection;
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        }
        InputStream in = input;
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private void load(DemoPlayer player) {
        InputStream in = null;
        long bytesLoaded = 0;
        try {
            // A URI with no scheme, such as /sdcard/a.aac, or with file: is read as a local path;
            // every other URI goes through URLConnection.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                URLConnection conn = new URL(uri.toString()).openConnection();
                // The connection is published before getInputStream(), which can block while
                // connecting, so cancel() can disconnect it in the meantime.
                connection = conn;
                conn.setRequestProperty("User-Agent", userAgent);
                // Icy-MetaData: 1 asks a SHOUTcast/Icecast server to interleave metadata blocks
                // with the audio; the icy-metaint response header then gives the number of audio
                // bytes between blocks.
                conn.setRequestProperty("Icy-MetaData", "1");
                in = conn.getInputStream();
                reportHeaders(conn);
                // getHeaderFieldInt returns 0 when the header is missing or not a number, so such
                // a stream is read as plain audio. Example: icy-metaint: 16000 has IcyInputStream
                // split off a metadata block after every 16000 audio bytes.
                int metaInt = conn.getHeaderFieldInt("icy-metaint", 0);
                if (metaInt > 0) {
                    in = new IcyInputStream(in, metaInt, new MainLooperCallback());
                }
            }
            input = in;
            player.onLoadStarted(uri.toString());
            // This check covers a cancel() that came before input was published, when there was no
            // stream yet for it to close.
            if (canceled) {
                return;
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!canceled && (read = in.read(buffer)) != -1) {
                // Only the first read that returns data triggers this, because bytesLoaded is 0
                // only until then. Example: reads of 4096 and then 1500 bytes report audio once
                // and leave bytesLoaded at 5596.
                if (bytesLoaded == 0 && read > 0) {
                    player.onAudioAvailable();
                }
                bytesLoaded += read;
            }
            if (!canceled) {
                player.onLoadCompleted(bytesLoaded);
            }
        } catch (IOException e) {
            // Closing the stream in cancel() usually shows up here as an IOException, and the flag
            // keeps it from being reported as a load error.
            if (!canceled) {
                player.onLoadError(e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void reportHeaders(URLConnection conn) {
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // Header names are case-insensitive; they are handed on in lower case, e.g. icy-genre.
            String key = header.getKey() == null ? null : header.getKey().toLowerCase(Locale.US);
            // Only the first value of a repeated header is passed on; a header with an empty value
            // list is skipped.
            if (key != null && key.startsWith("icy-") && !header.getValue().isEmpty()) {
                postMetadata(key, header.getValue().get(0));
            }
        }
    }

    private void postMetadata(final String key, final String value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked on the main looper, so metadata posted before cancel() but
                // not yet run is dropped.
                if (!canceled) {
                    playerCallback.playerMetadata(key, value);
                }
            }
        });
    }

    /**
     * Hands the metadata IcyInputStream reads on this thread over to the main looper.
     */
    private class MainLooperCallback implements PlayerCallback {

        @Override
        public void playerMetadata(String key, String value) {
            postMetadata(key, value);
        }

        @Override
        public void playerStarted() {
        }

        @Override
        public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs,
                                        int audioBufferCapacityMs) {
        }

        @Override
        public void playerStopped(int perf) {
        }

        @Override
        public void playerException(Throwable t) {
        }

        @Override
        public void playerAudioTrackCreated(AudioTrack audioTrack) {
        }
    }
}
