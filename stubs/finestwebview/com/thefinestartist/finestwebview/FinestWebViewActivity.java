// Replacement for FinestWebView (TheFinestArtist), which is not served: the web screen that
// FinestWebView.Builder.show(url) opens, a title bar (title, optional url, close) over a WebView.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FinestWebViewActivity extends Activity {

    private WebView webView;
    private TextView titleView;
    private TextView urlView;
    private boolean updateTitleFromHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(FinestWebView.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(FinestWebView.EXTRA_URL);
        String title = getIntent().getStringExtra(FinestWebView.EXTRA_TITLE);
        updateTitleFromHtml = getIntent().getBooleanExtra(FinestWebView.EXTRA_UPDATE_TITLE, true);
        boolean showUrl = getIntent().getBooleanExtra(FinestWebView.EXTRA_SHOW_URL, true);
        int toolbarColorRes = getIntent().getIntExtra(FinestWebView.EXTRA_TOOLBAR_COLOR, 0);
        int titleColorRes = getIntent().getIntExtra(FinestWebView.EXTRA_TITLE_COLOR, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        if (toolbarColorRes != 0) {
            bar.setBackgroundColor(getResources().getColor(toolbarColorRes));
        }
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText(title);
        urlView = new TextView(this);
        urlView.setText(url);
        urlView.setVisibility(showUrl ? View.VISIBLE : View.GONE);
        if (titleColorRes != 0) {
            titleView.setTextColor(getResources().getColor(titleColorRes));
            urlView.setTextColor(getResources().getColor(titleColorRes));
        }
        texts.addView(titleView);
        texts.addView(urlView);
        bar.addView(close);
        bar.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                urlView.setText(pageUrl);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (updateTitleFromHtml && view.getTitle() != null) {
                    titleView.setText(view.getTitle());
                }
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
