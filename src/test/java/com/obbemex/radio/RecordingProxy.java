/*
 * Starts an HTTP server on a loopback port that answers every path with status 200 and the same
 * body and records each request URI. It then installs a default ProxySelector that sends every URI
 * to that server. Tests read requests while the app runs and must call stop afterwards, which
 * restores the earlier selector and shuts the server down.
 */
package com.obbemex.radio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends every http request of the app through a local proxy that records it and answers one fixed body. */
class RecordingProxy {

    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads or
     * prints the list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * Captured when the field initialises, before the constructor replaces the default, so stop
     * can put it back.
     */
    private final ProxySelector oldSelector = ProxySelector.getDefault();

    RecordingProxy(final String body) throws IOException {
        // Port 0 lets the system pick a free port; getAddress then reports the one chosen for the
        // proxy.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { return Collections.singletonList(proxy); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    void stop() {
        ProxySelector.setDefault(oldSelector);
        server.stop(0);
    }
}
