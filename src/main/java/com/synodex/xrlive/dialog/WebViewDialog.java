package com.synodex.xrlive.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synodex.xrlive.R;

/**
 * Full-screen page viewer: shows url under a title bar with a back button.
 */
public class WebViewDialog extends BaseFragmentDialog {

    /**
     * Set url and title before the dialog is shown, because initView reads them only once.
     * Changing them later has no effect.
     */
    public String url="";
    public String title="";
    protected WebView mWebView;

    public WebViewDialog() {
        setLayoutID(R.layout.dialog_webview);
    }

    @Override
    public void initView() {
        setTitle(title);
        mWebView=view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside the dialog, not in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }
}
