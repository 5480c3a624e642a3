package com.alritra.alonesdk.internal.pay;

/**
 * A pay SDK's answer: paid, with the channel's purchase, or not.
 */
public class PayResult {
    public final boolean paid;
    public final String purchase;

    public PayResult(boolean paid, String purchase) {
        this.paid = paid;
        this.purchase = purchase;
    }
}
