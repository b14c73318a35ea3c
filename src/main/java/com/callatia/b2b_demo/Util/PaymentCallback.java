package com.callatia.b2b_demo.Util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.callatia.b2b_demo.Activity.PaymentResponseActivity;
import com.callatia.b2b_demo.app.AppController;

/**
 * Callback handed to the SydaVik payment screen (intent extra "callback") when a pending payment
 * is retried. The gateway answers through send(flag, data) with the message under "message";
 * the answer is shown on PaymentResponseActivity as its "status" extra, "flag|message".
 */
public class PaymentCallback extends ResultReceiver {
    private final Class<?> responseScreen;

    public PaymentCallback() {
        this(PaymentResponseActivity.class);
    }

    /** A callback whose answer is shown on the given response screen. */
    protected PaymentCallback(Class<?> responseScreen) {
        // The main looper's handler runs onReceiveResult on the UI thread, whichever thread calls
        // send.
        super(new Handler(Looper.getMainLooper()));
        this.responseScreen = responseScreen;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A missing bundle or message gives an empty message, so flag 1 alone yields the status
        // "1|".
        String message = resultData != null ? resultData.getString("message", "") : "";
        Intent intent = new Intent(AppController.getInstance(), responseScreen);
        intent.putExtra("status", resultCode + "|" + message);
        // The application context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppController.getInstance().startActivity(intent);
    }
}
