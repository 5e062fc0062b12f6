/*
 * Each call returns a new, empty map; as a ConcurrentHashMap it rejects null keys and values.
 */
package com.netease.yofun.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HeaderMapFactory {

  /**
   * Concurrent: a request copies it while a pool thread may change it.
   */
  public static Map<String, String> create() {
    return new ConcurrentHashMap<>();
  }
}
