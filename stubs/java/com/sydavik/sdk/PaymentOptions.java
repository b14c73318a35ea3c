package com.sydavik.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Stand-in for the payment gateway's checkout screen (not served; a gateway can't be reached
 * here). It takes no payment: it answers the "callback" it is handed at once as unpaid (flag 1)
 * and closes. Only a test's own call to {@link #answerPaidForTest} makes it answer paid (flag 0).
 */
public class PaymentOptions extends Activity {
    private static boolean paid = false;

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver callback = getIntent().getParcelableExtra("callback");
        Bundle result = new Bundle();
        result.putString("message", paid ? "Payment received." : "Payment not completed.");
        if (callback != null) {
            callback.send(paid ? 0 : 1, result);
        }
        finish();
    }
}
