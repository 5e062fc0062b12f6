/*
 * One shared Gson parses everything; malformed text gives null rather than an exception, and null
 * or empty text also yields null from Gson.
 */
package com.netease.yofun.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class JsonUtils {

  private static final Gson GSON = new Gson();

  /**
   * Null where the text holds no such object.
   */
  public static <T> T fromJson(String json, Class<T> type) {
    try {
      return GSON.fromJson(json, type);
    } catch (JsonParseException e) {
      return null;
    }
  }
}
