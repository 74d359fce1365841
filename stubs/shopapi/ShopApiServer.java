// Stand-in for the shop's API server (the apiBase that JavaScript hands ChatNotify.setAuth), which
// cannot be had here: the JDK's HTTP server on 127.0.0.1, at a port of the caller's choosing (0
// for any free one). It takes the form POSTs of ChatNotifications.postAction, refuses a wrong or
// missing Bearer token and a missing field with {"success":false,"error":...}, keeps each message
// sent and each mark-read per chat, and answers {"success":true}.
package shopapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShopApiServer implements AutoCloseable {
  private final String token;
  private final HttpServer server;
  private final Map<String, List<String>> sent = new ConcurrentHashMap<>();
  private final Map<String, Integer> reads = new ConcurrentHashMap<>();

  public ShopApiServer(String token, int port) throws IOException {
    this.token = token;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** The messages sent to chat waId, oldest first. */
  public List<String> sent(String waId) {
    return sent.getOrDefault(waId, List.of());
  }

  /** How often chat waId was marked read. */
  public int reads(String waId) {
    return reads.getOrDefault(waId, 0);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(
            URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    int status = 400;
    String error;
    if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      status = 401;
      error = "invalid token";
    } else if ("df_send_whatsapp_message".equals(form.get("action"))) {
      error = missing(form, "wa_id", "message", "account_id");
      if (error == null) {
        sent.computeIfAbsent(form.get("wa_id"), k -> new CopyOnWriteArrayList<>()).add(form.get("message"));
      }
    } else if ("df_mark_whatsapp_read".equals(form.get("action"))) {
      error = missing(form, "wa_id", "account_id");
      if (error == null) reads.merge(form.get("wa_id"), 1, Integer::sum);
    } else {
      error = "unknown action";
    }
    if (error == null) status = 200;
    byte[] out =
        (error == null ? "{\"success\":true}" : "{\"success\":false,\"error\":\"" + error + "\"}")
            .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, out.length);
    exchange.getResponseBody().write(out);
    exchange.close();
  }

  private static String missing(Map<String, String> form, String... fields) {
    for (String f : fields) {
      if (form.getOrDefault(f, "").isEmpty()) return "missing " + f;
    }
    return null;
  }
}
