/*
 * Produces the X-Param-sign value that signed requests carry and that the test server recomputes
 * from the raw body.
 */
package com.netease.yofun.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignUtils {

  /**
   * HmacSHA256 of the content under the key, in lower-case hex.
   */
  public static String sign(String key, String content) throws GeneralSecurityException {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    // %064x pads with leading zeros, so a MAC whose first byte is 0x0f still gives exactly 64
    // characters, starting "0f".
    return String.format("%064x", new BigInteger(1, mac.doFinal(content.getBytes(StandardCharsets.UTF_8))));
  }
}
