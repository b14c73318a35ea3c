/*
 * Turns the "status" extra into either an on-screen message or a jump to MainActivity with
 * retryfragment set to "orderhistory".
 */
package com.callatia.b2b_demo.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.callatia.s244_myfamilymart.R;

/**
 * Shows the payment outcome. Flag "0" or "2" shows the message here until Back. Any other flag, or
 * a status without '|', forwards to MainActivity's order history and finishes.
 */
public class PaymentResponseActivity extends AppCompatActivity{
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back leaves the shown outcome for the order history.
        Log.d("Back pressed","onpayment response activity");
        startActivity(new Intent(this, MainActivity.class).putExtra("retryfragment", "orderhistory"));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_response);
        // status arrives as "flag|message"
        String status = getIntent().getStringExtra("status");
        // status must be non-null. split drops trailing empty strings: "0|Paid" gives [0, Paid]
        // and shows Paid, while "0|" gives [0] and takes the forward branch. Only the second part
        // becomes the message, so "1|a|b" forwards "a".
        String [] currentInProcessStatus = status.split("\\|");
        Log.d("Sydavik Response",""+currentInProcessStatus.toString());
        Log.d("flag",currentInProcessStatus[0]);
        Log.d("message",currentInProcessStatus.length > 1 ? currentInProcessStatus[1] : "");
        if(currentInProcessStatus != null && currentInProcessStatus.length > 1) {
            String flag = currentInProcessStatus[0];
            String message = currentInProcessStatus[1];
            TextView textView = (TextView) findViewById(R.id.status_text);
            if (flag.equals("0") || flag.equals("2")) {
                textView.setText(message);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("retryfragment","orderhistory");
                // The message travels as an extra alongside the order-history request.
                bundle.putString("message",message);
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putString("retryfragment","orderhistory");
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
