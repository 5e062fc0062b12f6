/*
 * Checks Request against a throwaway HTTP server on a free loopback port, whose status and reply
 * each test sets before sending. The tests cover the wire form of POST and GET, signing, delivery
 * of success on the main thread, and how failures map to fail codes.
 */
package com.netease.yofun.network.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.yofun.core.SessionManager;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.data.LoginResponse;
import com.netease.yofun.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

  private HttpServer server;
  private volatile int status;
  private volatile String reply;
  private volatile HttpExchange last;
  private volatile String body;
  private Object result;

  @Before
  public void startServer() throws Exception {
    // Port 0 asks the system for any free port, which getAddress reports back when the URLs are
    // built.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Keeps the exchange and body so assertions can inspect what was actually sent after the
      // reply.
      last = exchange;
      body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private Request<LoginResponse> request(String method, Map<String, Object> content, boolean sign) {
    return new Request<LoginResponse>("http://127.0.0.1:" + server.getAddress().getPort() + "/r", method) {
      {
        mContent = content;
        mSign = sign;
        // Records the reply only when it is delivered on the main looper; otherwise it records a
        // marker string, which makes the cast in the POST test fail.
        mSuccess = response -> result = Looper.myLooper() == Looper.getMainLooper() ? response : "off the main thread";
        // A failure records only its code, which the error test compares.
        mFail = (code, msg) -> result = code;
      }
    };
  }

  private Object send(int status, String reply, Request<LoginResponse> request) throws InterruptedException {
    this.status = status;
    this.reply = reply;
    // Reset so the wait below sees only this request's outcome.
    result = null;
    request.send();
    // Waits up to about five seconds, idling the main looper each round so callbacks posted there
    // run.
    for (int i = 0; i < 500 && result == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return result;
  }

  @Test
  public void postSendsSignedJsonAndParsesTheReplyOnTheMainThread() throws Exception {
    NetworkExecutor.getInstance().setSignKey("key");
    Object response = send(200, "{\"uid\":\"u1\"}", request(Request.POST, Collections.singletonMap("a", 1), true));
    assertEquals("u1", ((LoginResponse) response).uid);
    assertEquals("POST", last.getRequestMethod());
    assertEquals("{\"a\":1}", body);
    // The sign header must equal HmacSHA256 of the exact body under the key set on the executor.
    assertEquals(SignUtils.sign("key", body), last.getRequestHeaders().getFirst("X-Param-sign"));
  }

  @Test
  public void getCarriesTheContentInTheQuery() throws Exception {
    send(200, "{}", request(Request.GET, Collections.singletonMap("q", "v"), false));
    assertEquals("GET", last.getRequestMethod());
    assertEquals("q=v", last.getRequestURI().getQuery());
  }

  @Test
  public void serverErrorsMapToFailCodes() throws Exception {
    LoginResponse session = new LoginResponse();
    session.token = "token";
    session.key = "key";
    SessionManager.start(session);
    // A 401 maps to 9000 and also ends the session: current() and the token header are both
    // cleared.
    assertEquals(9000, send(401, "{\"code\":1008}", request(Request.POST, null, false)));
    assertNull(SessionManager.current());
    assertNull(NetworkExecutor.getInstance().getHeaders().get(SessionManager.TOKEN_HEADER));
    assertEquals(9006, send(402, "{\"code\":4003}", request(Request.POST, null, false)));
    assertEquals(9003, send(400, "{\"code\":4000}", request(Request.POST, null, false)));
    // A body that isn't JSON maps to the same 9003 as a 400.
    assertEquals(9003, send(500, "not json", request(Request.POST, null, false)));
    // Content holding a bare Object also ends in 9003, despite the 200 reply.
    assertEquals(9003, send(200, "{}", request(Request.POST, Collections.singletonMap("x", new Object()), false)));
    Request<LoginResponse> cancelled = request(Request.POST, null, false);
    cancelled.cancel();
    // A request cancelled before send fails with 9002 instead of delivering the reply.
    assertEquals(9002, send(200, "{}", cancelled));
  }
}
