/*
 * Shows a web page in this screen's web view, with JavaScript and DOM storage turned on, at an
 * address built from two string resources.
 */
package com.callatia.b2b_demo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callatia.s244_myfamilymart.R;

public class AboutUsActivity extends AppCompatActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps links that are followed inside this view instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// The two resources are joined directly, with no separator added between them.
		webView.loadUrl(this.getString(R.string.domain_name) + this.getString(R.string.about_us_url));
	}
}
