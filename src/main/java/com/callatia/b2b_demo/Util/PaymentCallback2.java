package com.callatia.b2b_demo.Util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.callatia.b2b_demo.Activity.PaymentResponseFirstTryActivity;
import com.callatia.b2b_demo.app.AppController;

/**
 * Callback handed to the SydaVik payment screen (intent extra "callback") at checkout, the
 * first try of an online payment. The gateway answers through send(flag, data) with the message
 * under "message"; the answer is shown on PaymentResponseFirstTryActivity as its "status"
 * extra, "flag|message".
 */
public class PaymentCallback2 extends ResultReceiver {

    public PaymentCallback2() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        String message = resultData != null ? resultData.getString("message", "") : "";
        Intent intent = new Intent(AppController.getInstance(), PaymentResponseFirstTryActivity.class);
        intent.putExtra("status", resultCode + "|" + message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppController.getInstance().startActivity(intent);
    }
}
