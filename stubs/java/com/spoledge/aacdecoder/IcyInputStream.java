// Stand-in for aacdecoder's com.spoledge.aacdecoder.IcyInputStream (not served by any registry): reads a stream
// that carries ICY metadata every `period` bytes (the icy-metaint header), passes only the audio bytes on, and hands
// each metadata field (e.g. StreamTitle='Artist - Title';) to PlayerCallback.playerMetadata.
package com.spoledge.aacdecoder;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IcyInputStream extends FilterInputStream {

    private final int period;
    private final PlayerCallback playerCallback;
    private int remaining;

    public IcyInputStream(InputStream in, int period, PlayerCallback playerCallback) {
        super(in);
        this.period = period;
        this.remaining = period;
        this.playerCallback = playerCallback;
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        if (remaining == 0) {
            readMetadata();
            remaining = period;
        }
        int n = in.read(buffer, offset, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    /**
     * One length byte (times 16), then that many bytes of "key='value';" fields padded with zeros.
     */
    private void readMetadata() throws IOException {
        int size = in.read();
        if (size < 0) {
            throw new EOFException();
        }
        size *= 16;
        if (size == 0) {
            return;
        }
        byte[] block = new byte[size];
        int read = 0;
        while (read < size) {
            int n = in.read(block, read, size - read);
            if (n == -1) {
                throw new EOFException();
            }
            read += n;
        }
        int end = size;
        while (end > 0 && block[end - 1] == 0) {
            end--;
        }
        parseMetadata(new String(block, 0, end, "UTF-8"));
    }

    private void parseMetadata(String metadata) {
        int pos = 0;
        while (pos < metadata.length()) {
            int eq = metadata.indexOf("='", pos);
            if (eq == -1) {
                return;
            }
            int end = metadata.indexOf("';", eq + 2);
            if (end == -1) {
                end = metadata.lastIndexOf('\'');
                if (end <= eq + 1) {
                    return;
                }
            }
            String key = metadata.substring(pos, eq).trim();
            String value = metadata.substring(eq + 2, end);
            playerCallback.playerMetadata(key, value);
            pos = end + 2;
        }
    }
}
