// Stands in for the cross-promotion server behind ApiClient: serves the files of one folder on
// loopback, apps.json (the app list) and the icons it names. In a .json file "{host}" becomes
// this server's own address, so the icon addresses follow the port it runs on.
//
// By hand: java stubs/applistserver/AppListServer.java [port, default 8080] [folder, default
// stubs/applistserver/data]
package applistserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppListServer {

    private final HttpServer server;
    private final File dir;

    public AppListServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, path);
        byte[] bytes;
        int status = 200;
        if (!"GET".equals(exchange.getRequestMethod()) || path.contains("..") || !file.isFile()) {
            status = 404;
            bytes = "not found".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".json")) {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            bytes = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replace("{host}", host).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/applistserver/data");
        AppListServer server = new AppListServer(port, dir);
        server.start();
        System.out.println("app-list server at http://127.0.0.1:" + server.getPort() + "/apps.json, serving " + dir.getAbsolutePath());
    }
}
