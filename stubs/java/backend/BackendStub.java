package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 替身：应用后端无法获得，这是本机上的小型替代。接收 eCPM 上报的 POST，
 * 打印并保存每条请求（路径、查询、请求体），回答 200 与一段小 JSON。
 * 单独启动：java stubs/java/backend/BackendStub.java [端口]，默认端口与 ApiClient 的默认地址一致。
 */
public class BackendStub {

    /** 收到的请求，每条为 {路径, 查询, 请求体} */
    public final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String[] request = {exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)};
            System.out.println("backend: " + exchange.getRequestMethod() + " " + String.join(" ", request));
            received.add(request);
            byte[] answer = "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendStub backend = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend: listening on 127.0.0.1:" + backend.port());
    }
}
