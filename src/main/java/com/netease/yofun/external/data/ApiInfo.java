/*
 * Snapshot returned by HubCore.getInfo; uid and token are null while no session is open.
 */
package com.netease.yofun.external.data;

public class ApiInfo {
  public final String version;
  public final String uid;
  public final String token;

  public ApiInfo(String version, String uid, String token) {
    this.version = version;
    this.uid = uid;
    this.token = token;
  }
}
