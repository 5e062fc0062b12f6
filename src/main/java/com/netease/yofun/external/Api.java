/*
 * Gives outside callers a single gateway object that implements HubApi and forwards each HubApi
 * call unchanged to one shared HubCore. Callers get it through getInstance(), and every lifecycle,
 * login, payment, event and configuration call passes straight through to that core. The only
 * logic of its own is displayChannelLogo, which picks one of the ChannelLogoHelper display
 * routines.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.core.HubCore;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.utils.ChannelLogoHelper;

import java.util.Map;

/**
 * 外部调用API的网关
 */
public final class Api implements HubApi {

  /**
   * Hub版本名称
   */
  public static final String VERSION = "2.0.0.2026101208(10) #b9bc4e8";

  /**
   * Created on the first getInstance() call and then reused for the rest of the process.
   */
  private static Api sInstance;

  /**
   * Static and built when the class loads, so it exists before any Api instance. All forwarded
   * calls reach this one object, which means any state lives in the core and not in Api.
   */
  private static final HubApi core = new HubCore();

  /**
   * Returns the cached instance without locking once it exists. Only the first callers take the
   * class lock.
   */
  public static Api getInstance() {
    if (sInstance != null) {
      return sInstance;
    }
    // Rechecks under the lock so that threads racing past the first null check end up with the
    // same instance instead of each creating one.
    synchronized (Api.class) {
      if (sInstance == null) {
        sInstance = new Api();
      }
      return sInstance;
    }
  }

  @Override
  public void applicationAttach(Application application) {
    core.applicationAttach(application);
  }

  @Override
  public void applicationCreate(Application application) {
    core.applicationCreate(application);
  }

  @Override
  @Deprecated
  public void splashCreate(Activity activity) {
    core.splashCreate(activity);
  }

  @Override
  public void register(HubAction action) {
    core.register(action);
  }

  @Override
  public void unregister(HubAction action) {
    core.unregister(action);
  }

  @Override
  public void init(Activity activity) {
    core.init(activity);
  }

  @Override
  public void login(Activity activity) {
    core.login(activity);
  }

  @Override
  public void logout(Activity activity) {
    core.logout(activity);
  }

  @Override
  public void quit(Activity activity) {
    core.quit(activity);
  }

  @Override
  public void pay(Activity activity, PayInfo payInfo) {
    core.pay(activity, payInfo);
  }

  @Override
  public void uploadGameEventInfo(Activity activity, GameEventInfo eventInfo) {
    core.uploadGameEventInfo(activity, eventInfo);
  }

  @Override
  public void setClientFeature(String key, String value) {
    core.setClientFeature(key, value);
  }

  @Override
  public Map<String, String> clientFeature() {
    return core.clientFeature();
  }

  @Override
  public ApiInfo getInfo() {
    return core.getInfo();
  }

  @Override
  public Application getApplication() {
    return core.getApplication();
  }

  @Override
  public boolean isPlugin() {
    return core.isPlugin();
  }

  @Override
  public void setDebugMode(boolean debug) {
    core.setDebugMode(debug);
  }

  public void displayChannelLogo(Activity activity, int displayMode, Runnable onFinish) {
    // Modes 1 and 2 choose a specific logo display; any other value falls back to the default one.
    // The onFinish callback is handed to the helper unchanged.
    switch (displayMode) {
      case 1:
        ChannelLogoHelper.displayLogoModeOne(activity, onFinish);
        break;
      case 2:
        ChannelLogoHelper.displayLogoModeTwo(activity, onFinish);
        break;
      default:
          ChannelLogoHelper.displayDefaultLogo(activity, onFinish);
    }
  }
}
