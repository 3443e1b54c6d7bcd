// 游戏上报服务器的替身：127.0.0.1 上的 JDK HttpServer，对每个请求回答 200 并打印请求体。
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("ReportServer " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + body);
            bodies.add(body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/transfer/app/user/key";
    }

    public void stop() {
        server.stop(0);
    }
}
