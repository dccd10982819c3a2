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
import java.nio.file.Files;

/**
 * GET /a/b.json answers ROOT/a/b.json (application/json; .png as image/png). Absent files,
 * directories, empty path segments and paths leading outside the folder answer 404.
 */
public class MatchDataServer {

    private final File mRoot;
    private final int mPort;
    private HttpServer mServer;

    public MatchDataServer(File root, int port) {
        mRoot = root;
        mPort = port;
    }

    public void start() throws IOException {
        final File root = mRoot.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = resolve(root, exchange.getRequestURI().getPath());
                byte[] body = file == null ? "Not found".getBytes() : Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        file != null && file.getName().endsWith(".png") ? "image/png" : "application/json");
                exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The regular file inside root that the URL path names, or null. */
    private static File resolve(File root, String path) throws IOException {
        if (path.contains("//") || path.endsWith("/")) {
            return null;
        }
        File file = new File(root, path).getCanonicalFile();
        return file.getPath().startsWith(root.getPath() + File.separator) && file.isFile() ? file : null;
    }

    /** Usage: MatchDataServer FOLDER PORT. Serves until killed. */
    public static void main(String[] args) throws Exception {
        new MatchDataServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("Serving " + args[0] + " on http://localhost:" + args[1] + "/");
    }
}
