/*
 * pay first builds and signs the info on the caller's thread. If that fails, the callback gets 2
 * at once, with no paying-state calls. Otherwise the callback hears isPaying true, and the
 * blocking PayTask call runs on a thread named alipay. toState maps the answer, which is then
 * posted to the main looper as paying false followed by the result. setAccount must be called
 * before pay, or every payment fails with 2.
 */
package com.belrefen.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.pay.util.Base64Util;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Alipay's native payment (mobile.securitypay.pay): builds the order info, signs it with the
 * merchant's RSA key (SHA1withRSA) and hands it to the Alipay SDK's PayTask on a worker thread.
 * Alipay's resultStatus 9000 is paid (0), 8000 waiting for confirmation (1), anything else, such
 * as 6001 cancelled, not paid (2).
 */
public class AlipayProcessor implements PayProcessor {

    private final Activity activity;
    /**
     * Carries results back to the main thread, since PayTask.pay runs on the worker.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private String partner;
    private String seller;
    private String rsaPrivate;

    public AlipayProcessor(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setAccount(String partner, String seller, String rsaPrivate) {
        this.partner = partner;
        this.seller = seller;
        this.rsaPrivate = rsaPrivate;
    }

    @Override
    public void pay(String subject, String body, String price, String orderId,
                    final PayCallback callback) {
        final String payInfo = buildPayInfo(subject, body, price, orderId);
        if (payInfo == null) {
            callback.onPayResult(2);
            return;
        }
        callback.onPayStateChanged(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking SDK call, so it must stay off the main thread; the boolean is the
                // SDK's show-loading flag.
                String result = new PayTask(activity).pay(payInfo, true);
                final int state = toState(result);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The paying state ends before the result, so a handler reacting to the
                        // result sees paying already over.
                        callback.onPayStateChanged(false);
                        callback.onPayResult(state);
                    }
                });
            }
        }, "alipay").start();
    }

    /** The signed order info, or null when the account is missing or the key can't sign. */
    private String buildPayInfo(String subject, String body, String price, String orderId) {
        // Without a partner or key there is nothing to sign, so pay reports 2.
        if (partner == null || partner.length() == 0 || rsaPrivate == null
                || rsaPrivate.length() == 0) {
            return null;
        }
        // Each value is quoted and joined with & in this fixed order; the exact string built here
        // is what gets signed, so any change to it must happen before signing.
        StringBuilder info = new StringBuilder();
        info.append("partner=\"").append(partner).append('"');
        info.append("&seller_id=\"").append(seller).append('"');
        info.append("&out_trade_no=\"").append(orderId).append('"');
        info.append("&subject=\"").append(subject).append('"');
        info.append("&body=\"").append(body).append('"');
        info.append("&total_fee=\"").append(price).append('"');
        info.append("&notify_url=\"").append(ApiUrls.alipayNotifyUrl).append('"');
        info.append("&service=\"mobile.securitypay.pay\"");
        info.append("&payment_type=\"1\"");
        info.append("&_input_charset=\"utf-8\"");
        info.append("&it_b_pay=\"30m\"");
        try {
            // rsaPrivate is Base64 PKCS#8; Base64Util.decode returns null on bad text, and the
            // exception that follows lands in the catch below.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64Util.decode(rsaPrivate)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(info.toString().getBytes("UTF-8"));
            // The Base64 signature is URL-encoded because it may contain +, / and =, which would
            // break the key="value" string.
            String sign = URLEncoder.encode(Base64Util.encode(signature.sign()), "UTF-8");
            // sign and sign_type are appended after signing and are not part of the signed text.
            return info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            Log.w("AlipayProcessor", "cannot sign the order", e);
            return null;
        }
    }

    /** Reads resultStatus={...} of Alipay's answer. */
    private static int toState(String result) {
        // Stays empty when result is null or has no well-formed resultStatus={...}, which maps to
        // 2.
        String status = "";
        if (result != null) {
            int start = result.indexOf("resultStatus={");
            if (start >= 0) {
                start += "resultStatus={".length();
                // Example: "resultStatus={9000};memo={}" puts start at the 9 and end at the first
                // } after it, giving status 9000.
                int end = result.indexOf('}', start);
                // end > start also rejects an empty value such as resultStatus={}.
                if (end > start) {
                    status = result.substring(start, end);
                }
            }
        }
        if ("9000".equals(status)) {
            return 0;
        }
        if ("8000".equals(status)) {
            return 1;
        }
        return 2;
    }
}
