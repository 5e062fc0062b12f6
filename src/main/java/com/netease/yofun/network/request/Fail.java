/*
 * Failure callback; HubCore forwards its code and message to listeners unchanged.
 */
package com.netease.yofun.network.request;

public interface Fail {
  void onFail(int code, String msg);
}
