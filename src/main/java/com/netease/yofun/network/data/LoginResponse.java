/*
 * Login reply; SessionManager sends token as a header, and key signs requests.
 */
package com.netease.yofun.network.data;

public class LoginResponse extends Response {
  public String uid;
  public String token;
  public String key;
}
