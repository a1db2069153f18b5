/*
 * Screen that shows a FAQ page in a WebView with JavaScript on, under a toolbar whose navigation
 * button finishes the activity. onCreate sets the layout first and then calls initViews, which
 * needs that layout's views to exist.
 */
package melnevex.libv3.helpshift;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.app.AppConfig;
import melnevex.libv3.ResourceIds;

public class FaqWebViewActivity extends ObAppCompatActivity {
    private WebView webView;
    private Toolbar toolbar;

    private void initViews() {
        webView = findViewById(ResourceIds.ViewIds.web_view);
        toolbar = findViewById(ResourceIds.ViewIds.faq_toolbar);

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled before any page loads, so the page's scripts run from the first
        // load.
        settings.setJavaScriptEnabled(true);

        toolbar.setOnNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The page is picked by comparing the value of getAppTitle with "th"; any other value
        // loads the second page.
        String lang = AppConfig.getInstance().getAppTitle();
        if (lang.equals("th")) {
            webView.loadUrl("https://faq.support.example/app/th");
        } else {
            webView.loadUrl("https://faq.support.example/app/en");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_faq_web_view);
        initViews();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    @Override
    protected void restoreCore() { }
}
