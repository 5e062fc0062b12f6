/*
 * Holds the one logged-in session for the whole process and mirrors it into NetworkExecutor: start
 * sets the token header and sign key, invalidate removes the header and empties the key, and
 * current returns null while no session is open.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.data.LoginResponse;

/**
 * The logged-in session: its token goes into the shared request headers, its key signs requests.
 */
public final class SessionManager {

  public static final String TOKEN_HEADER = "X-Hub-token";

  private static volatile LoginResponse session;

  public static LoginResponse current() {
    return session;
  }

  public static void start(LoginResponse login) {
    session = login;
    NetworkExecutor.getInstance().setHeader(TOKEN_HEADER, login.token);
    NetworkExecutor.getInstance().setSignKey(login.key);
  }

  public static void invalidate() {
    session = null;
    NetworkExecutor.getInstance().getHeaders().remove(TOKEN_HEADER);
    NetworkExecutor.getInstance().setSignKey("");
  }
}
