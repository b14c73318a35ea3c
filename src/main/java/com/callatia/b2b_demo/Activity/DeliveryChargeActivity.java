/*
 * Shows the delivery-charge page in a WebView, loading the domain, the delivery-charge path and
 * AppConstants.baseQuery, with JavaScript and DOM storage enabled for the page.
 */
package com.callatia.b2b_demo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.s244_myfamilymart.R;

public class DeliveryChargeActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_charge);

        webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        String url=getString(R.string.domain_name) +getString(R.string.delivery_charge_url)+AppConstants.baseQuery;
        webView.loadUrl(url);


    }

}
