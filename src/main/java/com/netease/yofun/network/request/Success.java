/*
 * Callback with the parsed reply; RequestTest expects it on the main thread.
 */
package com.netease.yofun.network.request;

public interface Success<T> {
  void onSuccess(T response);
}
