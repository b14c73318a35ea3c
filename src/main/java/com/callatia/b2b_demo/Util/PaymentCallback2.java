package com.callatia.b2b_demo.Util;

import com.callatia.b2b_demo.Activity.PaymentResponseFirstTryActivity;

/**
 * Callback handed to the SydaVik payment screen (intent extra "callback") at checkout, the
 * first try of an online payment. The gateway answers through send(flag, data) with the message
 * under "message"; the answer is shown on PaymentResponseFirstTryActivity as its "status"
 * extra, "flag|message".
 */
public class PaymentCallback2 extends PaymentCallback {

    public PaymentCallback2() {
        // Only the response screen differs; the status format and the main-thread delivery come
        // from PaymentCallback.
        super(PaymentResponseFirstTryActivity.class);
    }
}
