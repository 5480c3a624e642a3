/*
 * Pay request built step by step through the nested Builder, which writes straight into a single
 * PayReq and returns that same object from build. Only payType and prodId have getters; the other
 * fields are read only inside this class.
 */
package com.alritra.alonesdk.pay;

import java.util.HashMap;

/**
 * A pay request, made with newBuilder(); payType names the pay SDK that takes it.
 */
public class PayReq {
    /**
     * Any field the builder never sets stays null.
     */
    private String cpOrderId, price, prodCount, prodId, productName, userId, gameId, payType;
    private HashMap<String, String> extras;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPayType() {
        return payType;
    }

    public String getProdId() {
        return prodId;
    }

    public static class Builder {
        /**
         * Every build call returns this same instance, so setting a field after build, or calling
         * build twice, changes the request that was already handed out.
         */
        private final PayReq req = new PayReq();

        public Builder withCpOrderId(String cpOrderId) {
            req.cpOrderId = cpOrderId;
            return this;
        }

        public Builder withPrice(String price) {
            req.price = price;
            return this;
        }

        public Builder withProdCount(String prodCount) {
            req.prodCount = prodCount;
            return this;
        }

        public Builder withProdId(String prodId) {
            req.prodId = prodId;
            return this;
        }

        public Builder withProductName(String productName) {
            req.productName = productName;
            return this;
        }

        public Builder withUserId(String userId) {
            req.userId = userId;
            return this;
        }

        public Builder withGameId(String gameId) {
            req.gameId = gameId;
            return this;
        }

        public Builder withPayType(String payType) {
            req.payType = payType;
            return this;
        }

        public Builder withExtras(HashMap<String, String> extras) {
            // The map is stored by reference, so later changes to the caller's map show up in the
            // request.
            req.extras = extras;
            return this;
        }

        public PayReq build() {
            return req;
        }
    }
}
