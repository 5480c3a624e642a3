/*
 * Plain string holder of an order's ids, product, price, count, pay type and status.
 */
package com.alritra.alonesdk.internal.data.info;

/**
 * An order as the pay server keeps it.
 */
public class OrderInfo {
    public String orderId, cpOrderId, userId, gameId, prodId, productName, price, prodCount, payType, status;
}
