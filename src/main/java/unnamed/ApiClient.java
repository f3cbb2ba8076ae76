/*
 * Backend client used as one shared instance. sign wraps a payload with the user fields and an MD5
 * signature, and post sends a body without blocking the caller. Each post starts a new thread.
 * That thread connects to the base URL from the backend.url system property plus the path, writes
 * the body as UTF-8 JSON, and logs either the status code or the IOException. Nothing is returned
 * to the caller.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用后端的客户端：签名请求体，在后台线程中发送
 */
public class ApiClient {

    /** 后端地址的设置（系统属性），默认是本机后端替身的地址 */
    public static final String BASE_URL_KEY = "backend.url";
    private static final String TAG = "ApiClient";
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient instance() {
        return INSTANCE;
    }

    /**
     * 构造后端接收的请求体，sign 为 data + key + userId + nickname 的 MD5
     */
    public String sign(String data, String key, String userId, String nickname) {
        JsonObject body = new JsonObject();
        body.addProperty("data", data);
        body.addProperty("userId", userId);
        body.addProperty("nickname", nickname);
        // Example: data "d", key "k", user "u" and nickname "n" are signed as the MD5 of "dkun".
        body.addProperty("sign", md5(data + key + userId + nickname));
        return body.toString();
    }

    /**
     * 在后台线程中把请求体 POST 到后端的 path，应答状态写入日志
     */
    public void post(String path, String body) {
        new Thread(() -> {
            try {
                // Read on each post, so a test can point the client at a stub after the class has
                // loaded.
                URL url = new URL(System.getProperty(BASE_URL_KEY, "http://127.0.0.1:8090") + path);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode waits for the backend's answer, so this line is logged only
                // after the request completes.
                AdLog.log(path + " " + connection.getResponseCode(), TAG);
                connection.disconnect();
            } catch (IOException e) {
                AdLog.log(path + " " + e, TAG);
            }
        }).start();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 characters; a
            // digest starting 0x0a still prints "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
