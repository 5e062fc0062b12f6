/*
 * Process-wide holder for the network layer's shared machinery: a fixed worker pool that runs
 * requests off the main thread, a main-looper Handler that posts results back to it, the key used
 * to sign request bodies, and a lazily built default header map that Request copies when it is
 * constructed.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.utils.HeaderMapFactory;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求执行器
 */
public final class NetworkExecutor {

  /**
   * Volatile so that a key set on one thread is visible to the pool threads that read it while
   * signing.
   */
  private volatile String signKey = "";
  private final Handler mainHandler;
  private final ExecutorService threadPool;

  private static NetworkExecutor instance = new NetworkExecutor();

  private NetworkExecutor() {
    // One thread more than the core count, so a device reporting 8 processors gets 9 worker
    // threads.
    int corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.threadPool = Executors.newFixedThreadPool(corePoolSize);
  }

  public static NetworkExecutor getInstance() {
    return instance;
  }

  public String getSignKey() {
    return signKey;
  }

  public void execute(Runnable runnable) {
    threadPool.execute(runnable);
  }

  public void postDelayed(Runnable runnable, long delayMillis) {
    mainHandler.postDelayed(runnable, delayMillis);
  }

  public void setSignKey(String key) {
    this.signKey = key;
  }

    /**
     * Built on first access by getHeaders(); setHeader goes through that getter, so an early
     * setHeader also triggers creation.
     */
    private Map<String, String> headers;

  public void setHeader(String key, String value) {
      getHeaders().put(key, value);
  }

    /**
     * Returns the live shared map rather than a copy. A header added here reaches only requests
     * constructed afterwards, because each Request copies the map in its field initializer.
     */
    public synchronized Map<String, String> getHeaders() {
        if (headers == null) {
            headers = HeaderMapFactory.create();
        }
        return headers;
    }

  public void post(Runnable runnable) {
    mainHandler.post(runnable);
  }
}
