/*
 * Immutable yes-or-no outcome that a pay SDK reports for one payment.
 */
package com.alritra.alonesdk.internal.pay;

/**
 * A pay SDK's answer: paid or not.
 */
public class PayResult {
    public final boolean paid;

    public PayResult(boolean paid) {
        this.paid = paid;
    }
}
