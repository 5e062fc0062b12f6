/*
 * Immutable order that HubCore.pay sends field by field in a signed body; the test server refuses
 * an empty productId or an amount below 1.
 */
package com.netease.yofun.external.data;

/**
 * An order for {@code Api.pay}: the amount is in cents, orderId is the game's own reference.
 */
public class PayInfo {
  public final String productId;
  public final String productName;
  public final int amount;
  public final String orderId;

  public PayInfo(String productId, String productName, int amount, String orderId) {
    this.productId = productId;
    this.productName = productName;
    this.amount = amount;
    this.orderId = orderId;
  }
}
