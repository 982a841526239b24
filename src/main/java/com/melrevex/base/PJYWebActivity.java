/*
 * Fills the window with a WebView and loads the URL from the intent's "url" extra, with no other
 * WebView setup.
 */
package com.melrevex.base;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

//协议页：显示intent的"url"所指的页面
public class PJYWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
