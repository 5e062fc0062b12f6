/*
 * Immutable game event; HubCore.uploadGameEventInfo copies every field into the signed request
 * body, with roleLevel sent as a number.
 */
package com.netease.yofun.external;

public class GameEventInfo {
  public final String name;
  public final String roleId;
  public final String roleName;
  public final int roleLevel;
  public final String serverId;

  public GameEventInfo(String name, String roleId, String roleName, int roleLevel, String serverId) {
    this.name = name;
    this.roleId = roleId;
    this.roleName = roleName;
    this.roleLevel = roleLevel;
    this.serverId = serverId;
  }
}
