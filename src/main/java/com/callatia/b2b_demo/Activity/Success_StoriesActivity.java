/*
 * Opens the success-stories page from the app's server in a WebView with JavaScript and DOM
 * storage enabled, using the delivery-charge layout for its WebView.
 */
package com.callatia.b2b_demo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callatia.s244_myfamilymart.R;

public class Success_StoriesActivity extends AppCompatActivity
{
    private WebView webView;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_charge);
        webView=(WebView)findViewById(R.id.webView);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(getString(R.string.domain_name)+getString(R.string.success_Stories));

    }
}
