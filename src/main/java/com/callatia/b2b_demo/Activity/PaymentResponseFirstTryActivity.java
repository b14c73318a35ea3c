/*
 * Shows the result of a first payment attempt, given as a "flag|message" status extra. Flags "0"
 * and "2" open a non-cancelable dialog summarising the order from orderDetails; its OK sends
 * MainActivity to the "retry" fragment with those order fields and resets
 * AppUtils.paymentInProgress to "No". Any other flag removes the failed store's entries from the
 * shared AppUtils.cartItems and opens the "OrderConfirmation" fragment with the message. A status
 * without a second part goes straight to "retry". Back does nothing, so the dialog or a redirect
 * is the only way out.
 */
package com.callatia.b2b_demo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.AppConfig;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import java.util.Iterator;

public class PaymentResponseFirstTryActivity extends AppCompatActivity{
    TextView statusText;
    String message = "";
    /**
     * Fresh AppConfig created with the activity; its getters supply every order field in the
     * dialogs and extras, under the keys named beside each call.
     */
    AppConfig orderDetails = new AppConfig();
    /**
     * setCancelable(false) forces the OK tap, and that handler is where paymentInProgress is
     * reset.
     */
    public void showOrderDialog(String title, String message, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("OrderNo", orderDetails.getStoreId());
                bundle.putString("OrderDate", orderDetails.getStoreName());
                // getCurrencyCode() must be non-null here because toString() is called on it.
                bundle.putString("DeliveryCharges", orderDetails.getCurrencyCode().toString());
                bundle.putString("NetPayable", orderDetails.getAppLanguage());
                bundle.putString("Store_No", orderDetails.getDeviceToken());
                bundle.putString("DeliveryDate", orderDetails.getUserRole());
                bundle.putString("Payment_Type", orderDetails.getLoginToken());
                bundle.putString("OrderAmount", orderDetails.getLastSync());
                bundle.putString("store_name", orderDetails.getSessionKey());
                bundle.putString("retryfragment","retry");

                Intent intent = new Intent(PaymentResponseFirstTryActivity.this,MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // finish() does not stop this handler, so the status text and the flag below are
                // still set.
                finish();
                statusText.setText(PaymentResponseFirstTryActivity.this.message);
                finish();

                AppUtils.paymentInProgress = "No";
            }
        });
        AlertDialog dialog = builder.create();

        // Shows only while the host activity is not finishing, since a window cannot be shown on a
        // closing activity; context must be an Activity for the cast.
        if (!((Activity) context).isFinishing() && !dialog.isShowing())
            builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Used for flag "2"; its body matches showOrderDialog, so both flags end in the same retry
     * navigation.
     */
    public void showOrderRetryDialog(String title, String message, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("OrderNo", orderDetails.getStoreId());
                bundle.putString("OrderDate", orderDetails.getStoreName());
                bundle.putString("DeliveryCharges", orderDetails.getCurrencyCode().toString());
                bundle.putString("NetPayable", orderDetails.getAppLanguage());
                bundle.putString("Store_No", orderDetails.getDeviceToken());
                bundle.putString("DeliveryDate", orderDetails.getUserRole());
                bundle.putString("Payment_Type", orderDetails.getLoginToken());
                bundle.putString("OrderAmount", orderDetails.getLastSync());
                bundle.putString("store_name", orderDetails.getSessionKey());
                bundle.putString("retryfragment","retry");

                Intent intent = new Intent(PaymentResponseFirstTryActivity.this,MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                statusText.setText(PaymentResponseFirstTryActivity.this.message);
                finish();
                AppUtils.paymentInProgress = "No";
            }
        });
        AlertDialog dialog = builder.create();

        if (!((Activity) context).isFinishing() && !dialog.isShowing())
            builder.show();
    }

    /**
     * Swallows Back without calling super, keeping the user here until a dialog or a redirect
     * moves them on.
     */
    @Override
    public void onBackPressed() {
        Log.d("Back pressed","onpayment response activity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_response);

        // Looked up before parsing because the dialog handlers write the message into it.
        statusText = (TextView) findViewById(R.id.status_text);

        // status arrives as "flag|message"
        String status = getIntent().getStringExtra("status");
        // status must be non-null; e.g. "2|Pending" gives flag 2 and message Pending, while "0|"
        // splits to one element because trailing empty strings are dropped.
        String [] currentInProcessStatus = status.split("\\|");
        Log.d("Status",""+status);
        Log.d("Sydavik Response",""+currentInProcessStatus);
        Log.d("NetPayable",""+orderDetails.getAppLanguage());
        if(currentInProcessStatus != null && currentInProcessStatus.length > 1) {
            String flag = currentInProcessStatus[0];
            // Kept in the field so the dialog's OK handler can show it later.
            message = currentInProcessStatus[1];
            Log.d("Flag from status",""+flag);

            if (flag.equals("0"))
            {
                showOrderDialog(
                        "Order Placed",
                        "Your Order " + orderDetails.getStoreId() + " at "
                                + orderDetails.getSessionKey() + " is created. Order Amount is Rs "+orderDetails.getAppLanguage() + ". Thanks for Shopping - " + orderDetails.getSessionKey(), this);

            }
            else if(flag.equals("2"))
            {
                showOrderRetryDialog(
                        "Order Placed",
                        "Your Order " + orderDetails.getStoreId() + " at "
                                + orderDetails.getSessionKey() + " is created. Order Amount is Rs " +orderDetails.getAppLanguage()
                                + ". Thanks for Shopping - " + orderDetails.getSessionKey(), this);
            }
            else
            {
                // Drop the cart of the store whose payment failed
                for(Iterator<OrderRecord> itr = AppUtils.cartItems.iterator(); itr.hasNext(); ) {

                    OrderRecord cart = itr.next();

                    // The == test matches when both store numbers are null, and equals covers
                    // equal strings, e.g. a cart for store "S1" is dropped when the token is "S1".
                    // Iterator.remove avoids a ConcurrentModificationException during the loop.
                    if(cart.getStoreNo() == orderDetails.getDeviceToken()
                            || (cart.getStoreNo() != null && cart.getStoreNo().equals(orderDetails.getDeviceToken()))){
                        itr.remove();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("retryfragment","OrderConfirmation");
                bundle.putString("message",message);
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

                // Reset here because this branch has no dialog to do it.
                AppUtils.paymentInProgress = "No";
            }
        }
        else
        {
            // This path shows no dialog and leaves paymentInProgress unchanged; it forwards
            // straight to the retry fragment.
            Bundle bundle = new Bundle();
            bundle.putString("OrderNo", orderDetails.getStoreId());
            bundle.putString("OrderDate", orderDetails.getStoreName());
            bundle.putString("DeliveryCharges", orderDetails.getCurrencyCode().toString());
            bundle.putString("NetPayable", orderDetails.getAppLanguage());
            bundle.putString("Store_No", orderDetails.getDeviceToken());
            bundle.putString("DeliveryDate", orderDetails.getUserRole());
            // Payment_Type here comes from AppUtils.orderStore, which must be non-null, rather
            // than from orderDetails as in the dialogs.
            bundle.putString("Payment_Type", AppUtils.orderStore.getPaymentType());
            bundle.putString("OrderAmount", orderDetails.getLastSync());
            bundle.putString("store_name", orderDetails.getSessionKey());
            bundle.putString("retryfragment","retry");

            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

    }
}
