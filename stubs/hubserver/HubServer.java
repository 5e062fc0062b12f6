/*
 * Serves login, event and pay on one loopback port. Login hands out a per-device uid and a fresh
 * token and key. Any other path needs a known token and an HmacSHA256 sign of the body under that
 * key.
 */
package hubserver;

import com.netease.yofun.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the hub server, which can't be had here: login, event and pay, for the tests and the
 * example. Being a billing stand-in, it confirms no payment: an order is refused (4004) or unpaid (4003).
 */
public final class HubServer {

  public final List<String> events = new CopyOnWriteArrayList<>();
  private final Map<String, String> uids = new ConcurrentHashMap<>();
  private final Map<String, String> keys = new ConcurrentHashMap<>();
  private final HttpServer server;

  public HubServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    byte[] bytes;
    try {
      JSONObject reply = new JSONObject();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      JSONObject request = new JSONObject(body);
      String path = exchange.getRequestURI().getPath();
      if (path.equals("/login")) {
        String uid = uids.computeIfAbsent(request.getString("device"), device -> "u" + (uids.size() + 1));
        String token = UUID.randomUUID().toString();
        String key = UUID.randomUUID().toString();
        keys.put(token, key);
        reply.put("uid", uid).put("token", token).put("key", key);
      } else {
        String token = exchange.getRequestHeaders().getFirst("X-Hub-token");
        String key = token == null ? null : keys.get(token);
        if (key == null) {
          status = 401;
          reply.put("code", 1008).put("msg", "unknown token");
        } else if (!SignUtils.sign(key, body).equals(exchange.getRequestHeaders().getFirst("X-Param-sign"))) {
          status = 403;
          reply.put("code", 4002).put("msg", "wrong sign");
        } else if (path.equals("/event")) {
          events.add(body);
          System.out.println("hub server: event " + body);
        } else if (request.optString("productId").isEmpty() || request.optInt("amount") < 1) {
          status = 400;
          reply.put("code", 4004).put("msg", "order refused");
        } else {
          status = 402;
          reply.put("code", 4003).put("msg", "unpaid");
        }
      }
      bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new IOException(e);
    }
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
