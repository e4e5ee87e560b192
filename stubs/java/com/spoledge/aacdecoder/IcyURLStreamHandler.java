// Stand-in for aacdecoder's com.spoledge.aacdecoder.IcyURLStreamHandler (not served by any registry): an icy: URL
// is opened as the same address over HTTP, asking for ICY metadata ("Icy-MetaData: 1").
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        URLConnection conn = new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
        conn.setRequestProperty("Icy-MetaData", "1");
        return conn;
    }
}
