package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bramelix.bramelix.R;

/**
 * Plays a YouTube video, given by the extra "videoId", on its web page.
 */
public class WebViewActivity extends BaseActivity {

    private static final String VIDEO_ID = "videoId";
    private static final String VIDEO_URL = "https://www.youtube.com/watch?v=";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        mWebView = (WebView) findViewById(R.id.wv_video);
        // The video player needs JavaScript, and the chrome client lets it play. Links followed on
        // the page stay in this view instead of opening a browser.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(VIDEO_URL + getIntent().getStringExtra(VIDEO_ID));
    }

    /**
     * Pausing the view stops the sound while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
