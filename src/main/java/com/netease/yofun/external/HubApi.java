/*
 * Contract the game calls, implemented by HubCore. It covers lifecycle hooks and listener
 * registration, plus the init, login and pay chain, whose results come back through HubAction. It
 * also offers getters for session info, the application and client features.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

import java.util.Map;

/**
 * Hub对外提供的接口
 */
public interface HubApi {

  void applicationAttach(Application application);

  void applicationCreate(Application application);

  @Deprecated
  void splashCreate(Activity activity);

  void register(HubAction action);

  void unregister(HubAction action);

  void init(Activity activity);

  void login(Activity activity);

  void logout(Activity activity);

  void quit(Activity activity);

  void pay(Activity activity, PayInfo payInfo);

  void uploadGameEventInfo(Activity activity, GameEventInfo eventInfo);

  void setClientFeature(String key, String value);

  Map<String, String> clientFeature();

  ApiInfo getInfo();

  Application getApplication();

  boolean isPlugin();

  void setDebugMode(boolean debug);
}
