/*
 * Callers configure a processor once with setAccount and then call pay for each order;
 * AlipayProcessor is the implementation in this package.
 */
package com.belrefen.pay.alipay;

/**
 * A payment channel: takes the merchant account, then pays one order and reports back through
 * {@link PayCallback} on the main thread.
 */
public interface PayProcessor {

    /** The merchant account: partner id, seller account and the RSA private key (PKCS#8, Base64). */
    void setAccount(String partner, String seller, String rsaPrivate);

    /** Pays the order; price is the amount in yuan, e.g. "199.0". */
    void pay(String subject, String body, String price, String orderId, PayCallback callback);

    /**
     * Hears a payment: its start and end, then its result: 0 paid, 1 submitted and waiting for
     * the channel's confirmation, 2 not paid (failed or cancelled).
     */
    interface PayCallback {

        /**
         * In AlipayProcessor, false is always sent just before onPayResult, and neither call is
         * made when signing fails.
         */
        void onPayStateChanged(boolean isPaying);

        void onPayResult(int state);
    }
}
