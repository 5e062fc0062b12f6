/*
 * Carries each game-facing job to the hub server and tells every registered listener the outcome
 * through report, with code 0 on success and -1 for a job called out of order. init has to come
 * first, because it reads the server address that login and pay build their URLs from. login then
 * opens the session that pay and event uploads check for. The session itself lives in
 * SessionManager, which also feeds the shared headers and sign key, so the jobs here read and
 * clear it rather than keep a copy of their own.
 */
package com.netease.yofun.core;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.netease.yofun.R;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.data.LoginResponse;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.network.request.Request;
import com.netease.yofun.utils.ChannelLogoHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the jobs of {@link Api} against the hub server; results go to the registered actions.
 */
public final class HubCore implements HubApi {

  private static final String TAG = "HubCore";
  /**
   * Every report reaches listeners in registration order. The copy-on-write list lets report
   * iterate on another thread while register or unregister run, and addIfAbsent stops one listener
   * from being told twice.
   */
  private final CopyOnWriteArrayList<HubAction> actions = new CopyOnWriteArrayList<>();
  /**
   * Only setClientFeature fills it, and clientFeature hands out this live map itself; a repeated
   * key replaces the earlier value.
   */
  private final Map<String, String> features = new HashMap<>();
  private volatile Application application;
  /**
   * Null until init, which is how login detects a call made too early; request URLs are built by
   * appending a path such as "login" to it.
   */
  private volatile String server;

  @Override
  public void applicationAttach(Application application) {
    this.application = application;
  }

  @Override
  public void applicationCreate(Application application) {
    this.application = application;
  }

  @Override
  @Deprecated
  public void splashCreate(Activity activity) {
    ChannelLogoHelper.displayDefaultLogo(activity, null);
  }

  @Override
  public void register(HubAction action) {
    actions.addIfAbsent(action);
  }

  @Override
  public void unregister(HubAction action) {
    actions.remove(action);
  }

  @Override
  public void init(Activity activity) {
    server = activity.getString(R.string.hub_server);
    NetworkExecutor.getInstance().setHeader("X-Hub-version", Api.VERSION);
    report(HubAction.INIT, 0, "");
  }

  @Override
  public void login(Activity activity) {
    if (server == null) {
      report(HubAction.LOGIN, -1, "login before init");
      return;
    }
    String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    // The anonymous subclass's instance initializer fills the request fields before send. On
    // success the session is stored before the LOGIN report, so a listener that pays straight away
    // (as HubExample does) already sends the token header and sign key.
    new Request<LoginResponse>(server + "login", Request.POST) {
      {
        mContent = Collections.singletonMap("device", device);
        mSuccess = response -> {
          SessionManager.start(response);
          report(HubAction.LOGIN, 0, "");
        };
        mFail = (code, msg) -> report(HubAction.LOGIN, code, msg);
      }
    }.send();
  }

  @Override
  public void logout(Activity activity) {
    SessionManager.invalidate();
    report(HubAction.LOGOUT, 0, "");
  }

  @Override
  public void quit(Activity activity) {
    report(HubAction.QUIT, 0, "");
  }

  @Override
  public void pay(Activity activity, PayInfo payInfo) {
    if (SessionManager.current() == null) {
      report(HubAction.PAY, -1, "pay without login");
      return;
    }
    new Request<Response>(server + "pay", Request.POST) {
      {
        mContent = new HashMap<>();
        mContent.put("productId", payInfo.productId);
        mContent.put("productName", payInfo.productName);
        mContent.put("amount", payInfo.amount);
        mContent.put("orderId", payInfo.orderId);
        mSign = true;
        mSuccess = response -> report(HubAction.PAY, 0, "");
        mFail = (code, msg) -> report(HubAction.PAY, code, msg);
      }
    }.send();
  }

  @Override
  public void uploadGameEventInfo(Activity activity, GameEventInfo eventInfo) {
    // Unlike pay, an event sent without a session is only logged as an error, and no listener
    // hears of it.
    if (SessionManager.current() == null) {
      Lgs.e(TAG, "event not sent without login:", eventInfo.name);
      return;
    }
    // With no mSuccess or mFail set, the outcome of an event upload never reaches a listener.
    new Request<Response>(server + "event", Request.POST) {
      {
        mContent = new HashMap<>();
        mContent.put("name", eventInfo.name);
        mContent.put("roleId", eventInfo.roleId);
        mContent.put("roleName", eventInfo.roleName);
        mContent.put("roleLevel", eventInfo.roleLevel);
        mContent.put("serverId", eventInfo.serverId);
        mSign = true;
      }
    }.send();
  }

  @Override
  public void setClientFeature(String key, String value) {
    features.put(key, value);
  }

  @Override
  public Map<String, String> clientFeature() {
    return features;
  }

  @Override
  public ApiInfo getInfo() {
    LoginResponse session = SessionManager.current();
    return session == null ? new ApiInfo(Api.VERSION, null, null) : new ApiInfo(Api.VERSION, session.uid, session.token);
  }

  @Override
  public Application getApplication() {
    return application;
  }

  @Override
  public boolean isPlugin() {
    return application.getResources().getBoolean(R.bool.hub_plugin);
  }

  @Override
  public void setDebugMode(boolean debug) {
    Lgs.setDebug(debug);
  }

  /**
   * Posting through NetworkExecutor runs the listeners where HubAction promises. The listener list
   * is read when the posted job runs, not when report is called.
   */
  private void report(int action, int code, String msg) {
    NetworkExecutor.getInstance().post(() -> {
      for (HubAction hubAction : actions) {
        hubAction.onAction(action, code, msg);
      }
    });
  }
}
