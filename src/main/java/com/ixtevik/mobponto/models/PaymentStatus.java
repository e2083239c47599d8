/*
 * Lists the six payment states a Subscription can be in.
 */
package com.ixtevik.mobponto.models;

public enum PaymentStatus {
    Unpaid,
    Paid,
    Ended,
    Canceled,
    PendingPayment,
    Trialing;

    private PaymentStatus() {
    }
}
