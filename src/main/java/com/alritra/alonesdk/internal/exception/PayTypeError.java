/*
 * Unchecked error whose message carries the pay type that matched no SDK.
 */
package com.alritra.alonesdk.internal.exception;

/**
 * No pay SDK is registered under the type.
 */
public class PayTypeError extends RuntimeException {
    public PayTypeError(String payType) {
        super("unknown pay type: " + payType);
    }
}
