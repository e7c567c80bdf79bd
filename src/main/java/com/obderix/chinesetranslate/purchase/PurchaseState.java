package com.obderix.chinesetranslate.purchase;

/**
 * Outcome of a managed product or subscription purchase; Refunded covers a cancellation made by
 * Google for a refund or chargeback.
 */
public enum PurchaseState {

    /** The item purchased is a managed product that was purchased successfully. */
    PurchasedSuccessfully,

    /** The item purchased is a managed product that was canceled by the user. */
    Canceled,

    /**
     * The item purchased is a managed product that was canceled by Google because of a refund or a
     * chargeback
     */
    Refunded,

    /**
     * The item purchased is a subscription that has expired. This is applicable only for managed products.
     */
    SubscriptionExpired
}
