// A stand-in for the app's server (BaseUrl.HOST): a small working replacement on this machine.
package com.jalrimex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds 127.0.0.1 and routes each request by its path (without the leading '/') to a handler.
 * Each area's handler class registers its own paths in its register(StubServer); add a new area
 * by writing such a class and calling its register below.
 */
public final class StubServer {
    /** One endpoint. */
    public interface Route {
        void handle(Request req) throws IOException;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Data data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();

    private StubServer(int port, Data data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        ConfigHandler.register(this);
        StaticHandler.register(this);
        UpdateHandler.register(this);
        LiveHandler.register(this);
        AskHandler.register(this);
        TipAwardHandler.register(this);
        UnimpHandler.register(this);
        WebHandler.register(this);
        PoliticsHandler.register(this);
        NewsHandler.register(this);
        UserHandler.register(this);
        DetailHandler.register(this);
        http.start();
    }

    /** Starts on the port (0 = a free one) with the data.json the stand-in ships. */
    public static StubServer start(int port) throws IOException {
        return start(port, Data.load(null));
    }

    public static StubServer start(int port, Data data) throws IOException {
        return new StubServer(port, data);
    }

    /** An exact path, e.g. "api/config". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Every path that starts with the prefix, e.g. "static/". */
    public void prefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Data data() {
        return data;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void dispatch(HttpExchange ex) {
        Request req = null;
        try {
            req = new Request(ex, baseUrl());
            String method = ex.getRequestMethod();
            Route route = routes.get(req.path());
            if (route == null) {
                for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                    if (req.path().startsWith(e.getKey())) {
                        route = e.getValue();
                        break;
                    }
                }
            }
            if (!method.equals("GET") && !method.equals("POST") && !method.equals("DELETE")) {
                req.error(405, "method not allowed: " + method);
            } else if (route == null) {
                req.error(404, "not found: " + req.path());
            } else {
                route.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (req != null && !req.sent()) req.error(500, String.valueOf(e));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    /** Usage: StubServer [port (default 8090)] [data file (default: the shipped data.json)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Data data = Data.load(args.length > 1 ? Path.of(args[1]) : null);
        StubServer server = start(port, data);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
