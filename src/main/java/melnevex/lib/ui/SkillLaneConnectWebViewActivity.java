/*
 * Opens the address passed in EXTRA_URL in a JavaScript-enabled WebView and checks each navigation
 * for a code query parameter. When a code appears with a status of success, the activity ends with
 * RESULT_OK and the code in EXTRA_SUCCESS_TOKEN. With any other status, it shows a toast and
 * finishes without setting a result. An editable address bar, shown only under the condition
 * below, can load any typed address, and the back button walks the WebView history before leaving.
 */
package melnevex.lib.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import melnevex.lib.AppResources;
import melnevex.lib.debug.BuildEnvironment;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public class SkillLaneConnectWebViewActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "URL_KEY";
    public static final String EXTRA_SUCCESS_TOKEN = "SUCCESS_TOKEN_KEY";

    private EditText urlInput;
    private TextView goButton;
    private ImageButton backButton;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_skill_lane_connect_web_view);
        // Fades in on entry, matching the exit animation in finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);

        final WebView webView = (WebView) findViewById(AppResources.ViewIds.web_view);
        urlInput = (EditText) findViewById(AppResources.ViewIds.url_edit_text);
        goButton = (TextView) findViewById(AppResources.ViewIds.go_button);

        // The address bar is shown only to debug users or in the default environment
        if ((UserSessionManager.getInstance().getUserSession().getAccount().getProfile().isDebugUser())
                || BuildEnvironment.Environment2.getEnvironment(getApplicationContext()) == 0) {
            urlInput.setVisibility(View.VISIBLE);
            findViewById(AppResources.ViewIds.url_bar_container).setVisibility(View.VISIBLE);
        } else {
            urlInput.setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.url_bar_container).setVisibility(View.GONE);
        }

        // The IME Go action loads the field text exactly as typed, with no normalising.
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    webView.loadUrl(urlInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        backButton = (ImageButton) findViewById(AppResources.ViewIds.back_button);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the WebView's current URL, which after redirects can differ from the url
                // argument.
                urlInput.setText(view.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // e.g. a navigation to a page with ?status=SUCCESS&code=abc returns abc, since
                // status is compared ignoring case; a URL without code is handled as an ordinary
                // page.
                String mimimumSuccessToken = null;
                try {
                    Uri uri = Uri.parse(url);
                    mimimumSuccessToken = uri.getQueryParameter("status");
                    String code = uri.getQueryParameter("code");

                    if (!TextUtils.isEmpty(code)) {
                        if (mimimumSuccessToken.equalsIgnoreCase("success")) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_SUCCESS_TOKEN, code);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(SkillLaneConnectWebViewActivity.this, "Something went wrong. Please try again later" + code, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // Returning here skips the address-bar update and the base call for the
                        // URL that ended the flow.
                        return;
                    }

                } catch (Exception e) {
                    // Any exception while reading the parameters is printed, and the URL is then
                    // handled as an ordinary page.
                    e.printStackTrace();
                }
                urlInput.setText(view.getUrl());
                super.onPageStarted(view, url, favicon);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through web history first and leaves the activity only when there is
                // no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                onBackPressed();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the typed address, the same as the IME Go action.
                webView.loadUrl(urlInput.getText().toString());
            }
        });
    }
}
