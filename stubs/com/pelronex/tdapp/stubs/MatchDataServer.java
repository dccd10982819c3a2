// Stand-in for the app's match data endpoint (which relays a game's servers and cannot be had):
// a small HTTP server on 127.0.0.1 that serves a folder's files by URL path; the real service is
// not rebuilt here.
package com.pelronex.tdapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /a/b.json answers ROOT/a/b.json (application/json; .png as image/png, anything else as
 * application/octet-stream). Absent files, directories, empty or dot path segments and paths
 * leading outside the folder answer 404; other methods 405.
 */
public class MatchDataServer {

    private final File mRoot;
    private final int mPort;
    private HttpServer mServer;

    /** port 0 picks a free port; getPort() tells which once started. */
    public MatchDataServer(File root, int port) {
        mRoot = root;
        mPort = port;
    }

    public synchronized void start() throws IOException {
        if (mServer != null) {
            return;
        }
        final File root = mRoot.getCanonicalFile();
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, mPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(root, exchange);
                } catch (RuntimeException | IOException e) {
                    try {
                        send(exchange, 500, "text/plain", "Server error\n".getBytes(StandardCharsets.UTF_8));
                    } catch (RuntimeException | IOException headersAlreadySent) {
                        // The answer had begun; closing the exchange below ends it.
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        mServer = server;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public synchronized int getPort() {
        return mServer != null ? mServer.getAddress().getPort() : mPort;
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "GET");
            send(exchange, 405, "text/plain", "Method not allowed\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = resolve(root, exchange.getRequestURI().getPath());
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /** The regular file inside root that the URL path names, or null. */
    private static File resolve(File root, String path) {
        if (path == null || !path.startsWith("/") || path.length() == 1) {
            return null;
        }
        String[] segments = path.substring(1).split("/", -1);
        File file = root;
        for (String segment : segments) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")
                    || segment.indexOf('\\') >= 0 || segment.indexOf('\0') >= 0) {
                return null;
            }
            file = new File(file, segment);
        }
        try {
            File canonical = file.getCanonicalFile();
            if (!canonical.getPath().startsWith(root.getPath() + File.separator) || !canonical.isFile()) {
                return null;
            }
            return canonical;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Usage: MatchDataServer FOLDER PORT. Serves until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: MatchDataServer FOLDER PORT");
            System.exit(2);
        }
        File root = new File(args[0]);
        if (!root.isDirectory()) {
            System.err.println("not a folder: " + root);
            System.exit(2);
        }
        final MatchDataServer server = new MatchDataServer(root, Integer.parseInt(args[1]));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println("Serving " + root.getCanonicalPath() + " on http://127.0.0.1:"
                + server.getPort() + "/");
        Thread.currentThread().join();
    }
}
