/*
 * Listener contract, plus the action ids passed as onAction's first argument.
 */
package com.netease.yofun.external;

/**
 * Each job's result, on the main thread: code 0 for success.
 */
public interface HubAction {
  int INIT = 1;
  int LOGIN = 2;
  int LOGOUT = 3;
  int PAY = 4;
  int QUIT = 5;

  void onAction(int action, int code, String msg);
}
