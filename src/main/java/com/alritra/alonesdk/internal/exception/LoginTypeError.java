/*
 * Unchecked error whose message carries the login type that had no registered SDK.
 */
package com.alritra.alonesdk.internal.exception;

/**
 * No login SDK is registered under the type.
 */
public class LoginTypeError extends RuntimeException {
    public LoginTypeError(String loginType) {
        super("unknown login type: " + loginType);
    }
}
