package com.online.android.carshow.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.R;

/**
 * Shows the web page of the menu item or map button tapped last: its title and URL come from
 * CarShowApplication.
 */
public class MyWebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		desc_tv = (TextView) findViewById(R.id.desc_txt);
		desc_tv.setText(CarShowApplication.title);
		initViews(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(CarShowApplication.url);
	}
}
