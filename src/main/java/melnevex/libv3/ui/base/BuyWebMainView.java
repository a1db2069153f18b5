/*
 * Hosts a payment gateway page in a WebView and turns the gateway's return into an activity
 * result. onCreate reads the start URL, callback URL, type and optional POST body from the
 * launching intent, wires the views through initComponent and loads the page by GET or POST. When
 * a page starts loading at a URL that begins with the callback URL, handleCallbackUrl decodes it,
 * cuts off the query and picks a per-gateway parser by the exact callback URL; that parser sets
 * the result and closes the screen. Back presses go through a confirmation dialog that returns the
 * last payment-result page title captured by TitleChromeClient, and ProgressChromeClient feeds
 * load progress into the progress bar.
 */
package melnevex.libv3.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.debug.BuildEnvironment.Environment2;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.WebPageClient;
import melnevex.libv3.R;

import app.support.TaggedLog;

import org.apache.http.util.EncodingUtils;

public class BuyWebMainView extends ObAppCompatActivity {

    /**
     * Keys of the launching intent's extras, read in onCreate; KEY_INV and KEY_CRC are also used
     * as keys in the result intent the gateway handlers return.
     */
    public static final String KEY_CALLBACK_URL = "key_callback_url";
    public static final String KEY_URL = "url";
    public static final String KEY_TYPE = "type";
    public static final String KEY_INV = "inv";
    public static final String KEY_CRC = "crc";
    public static final String KEY_POST_DATA = "postData";
    public static final String KEY_ENCODE = "encode";
    public static final String KEY_REQUEST_CODE = "key_request_code";
    public static final String KEY_INVOICE_NUMBER = "InvoiceNumber";
    /**
     * Substrings that TitleChromeClient looks for in page titles; a title containing either one
     * becomes the exit dialog's result data.
     */
    public static final String PAYMENT_RESULT_TITLE = "Melnevex Paymant Result: ";
    public static final String DRAGONPAY_OFFLINE_TITLE = "Dragonpay - Offline Banking Payment";
    public static final String PAYSLIP_TITLE = "ใบแจ้งค่าสินค้า/บริการ (PaySlip) : PayAtAll";
    //set result
    public static final String RESULT_DATA = "data_result";
    /**
     * Marker put under RESULT_DATA when the user leaves by the exit dialog before any matching
     * title was seen.
     */
    public static final String RESULT_NO_DATA = "data_noresult";
    /**
     * Keys of the result intent filled by the gateway handlers: a boolean purchase outcome, the
     * gateway message and, for types 207 and 208, the authorize code and transaction id.
     */
    public static final String RESULT_PURCHASE = "purchase_result";
    public static final String RESULT_PURCHASE_MESSAGE = "purchase_message_result";
    public static final String RESULT_AUTHORIZE = "authrize_result";
    public static final String RESULT_TRANSACTION_ID = "transactionid_result";

    private WebView webView;
    private ProgressBar progressBar;
    private AppCompatEditText urlField;
    private ImageButton backButton;
    private String startUrl;
    /**
     * URL prefix that marks the gateway's return; it defaults to an empty string, which
     * handleCallbackUrl treats as no callback configured.
     */
    private String callbackUrl;
    /**
     * Used only as the result code when the user leaves through the exit dialog.
     */
    private int requestCode;
    /**
     * Last title containing a payment-result or Dragonpay offline marker, written by
     * TitleChromeClient; it stays null until such a page loads.
     */
    private String pageTitle;
    /**
     * Chosen by the caller: 107 makes the back button skip WebView history, 202/206 and 207/208
     * select the Buqo parsing branches, and it is the result code most gateway handlers pass to
     * setResult.
     */
    private int activityType;
    private String invoiceNumber;


    /**
     * Asks before leaving. Confirming returns an intent whose RESULT_DATA is the captured page
     * title or RESULT_NO_DATA, with requestCode as the result code, then finishes; the negative
     * button has no listener and only dismisses the dialog.
     */
    private void showCancelDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.payment_exit_title));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.payment_exit_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent returnIntent = new Intent();
                        if (pageTitle != null) {
                            returnIntent.putExtra(RESULT_DATA, pageTitle);
                        } else {
                            returnIntent.putExtra(RESULT_DATA, RESULT_NO_DATA);
                        }
                        setResult(requestCode, returnIntent);
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.payment_exit_cancel), null);
        alertDialogBuilder.create().show();
    }

    /**
     * Configures the WebView and its clients; it must run after progressBar, urlField and
     * backButton are looked up in onCreate, because the listeners set here use them.
     */
    private void initComponent() {
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load bypass the cache, in line with the no-cache headers
        // onCreate sends on GET loads.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebPageClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);

                urlField.setText(view.getUrl());

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs at the start of every load. When callbackUrl is empty every URL starts with
                // it, so the empty check in handleCallbackUrl is what keeps ordinary pages from
                // being parsed as results.
                if (url.startsWith(callbackUrl)) {
                    BuyWebMainView.this.handleCallbackUrl(url);
                }

                Uri uri = Uri.parse(url.replace("intent", "http"));
                Uri uri2 = Uri.parse(url);

                // Only http and https pages update the address field, show the progress bar at 10
                // and reach the base client; intent links are handed off, and any other scheme is
                // ignored here.
                if (uri2.getScheme().equals("http") || uri2.getScheme().equals("https")) {

                    urlField.setText(view.getUrl());

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(10);
                    super.onPageStarted(view, url, favicon);
                } else if (uri2.getScheme().equals("intent")) {
                    // A null package name means the fragment had no package= entry, and the link
                    // is then dropped without any action.
                    String packageName = extractPackageName(uri2);
                    if (packageName != null) {
                        if (null != getPackageManager().getLaunchIntentForPackage(packageName)) {
                            // The app is installed, we will call it.
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        } else {
                            // When no launch intent exists for the package, the store page for it
                            // opens in an external browser instead.
                            openInBrowser("https://play.google.com/store/apps/details?id=" + packageName);
                        }
                    }
                }
            }
        });

        // ProgressChromeClient forwards progress to updateProgress and, as a TitleChromeClient,
        // also captures payment-result titles into pageTitle.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 107 always leaves through the exit dialog
                if (activityType == 107) {
                    BuyWebMainView.this.onBackPressed();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    BuyWebMainView.this.onBackPressed();
                }
            }
        });
    }

    /**
     * Reads the package from the URI fragment with a lazy match up to the next semicolon; for the
     * fragment Intent;scheme=zxing;package=com.example.app;end it returns com.example.app, and
     * without a package=...; entry it returns null.
     */
    private String extractPackageName(Uri uri) {
        Pattern p = Pattern.compile("package=(.*?);");
        String fragment = uri.getFragment();
        Matcher m = p.matcher(fragment);
        String packageName = null;
        if (m.find()) {
            packageName = m.group(1);
        }

        return packageName;
    }

    private WebSettings.ZoomDensity getZoomDensityForScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return WebSettings.ZoomDensity.FAR;

            case DisplayMetrics.DENSITY_MEDIUM:
                return WebSettings.ZoomDensity.MEDIUM;

            case DisplayMetrics.DENSITY_LOW:
                return WebSettings.ZoomDensity.CLOSE;

            default:
                return WebSettings.ZoomDensity.FAR;
        }
    }

    /**
     * Parses the query after the callback URL's ? by splitting on &. Each value is cut from the
     * start of its piece, so result=SUCCESS&message=ok&inv=42 gives result success, message ok and
     * inv 42; a piece holding result= is not checked for the other keys. Success needs an exact
     * match, and activityType is the result code.
     */
    private void handleIpayResult(String urlString) {
        String[] param = urlString.split("&");

        String result = "";
        String message = "";
        String inv = "";

        for (String s : param) {
            if (s.contains("result=")) {
                result = s.substring("result=".length()).toLowerCase();
            } else {
                if (s.contains("message=")) {
                    message = s.substring("message=".length());
                }

                if (s.contains("inv=")) {
                    inv = s.substring("inv=".length());
                }
            }
        }

        if (result.equals("success")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, true);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(activityType, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, false);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(activityType, returnIntent);
        }

        // Calling the superclass version bypasses this class's onBackPressed, which would
        // otherwise show the exit dialog, so the screen closes with the result just set.
        super.onBackPressed();
    }

    /**
     * Two formats depending on activityType: 202 and 206 read result= and need an exact success,
     * while 207 and 208 read resultCode= where 200 means success and also return the authorize
     * code and transaction id. Any other type sets no result before the screen closes.
     */
    private void handleBuqoResult(String urlString) {

        if (activityType == 202 || activityType == 206) {

            String[] param = urlString.split("&");

            String result = "";
            String message = "";
            String inv = "";

            for (String s : param) {
                if (s.contains("result=")) {
                    result = s.substring("result=".length()).toLowerCase();
                } else {
                    if (s.contains("message=")) {
                        message = s.substring("message=".length());
                    }

                    if (s.contains("inv=")) {
                        inv = s.substring("inv=".length());
                    }
                }
            }

            if (result.equals("success")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_PURCHASE, true);
                returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
                returnIntent.putExtra(KEY_INV, inv);
                setResult(activityType, returnIntent);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_PURCHASE, false);
                returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
                returnIntent.putExtra(KEY_INV, inv);
                setResult(activityType, returnIntent);
            }
        } else if (activityType == 207 || activityType == 208) {

            String[] param = urlString.split("&");
            String result = "";
            String message = "";
            String authorizeCode = "";
            String transactionId = "";
            String inv = "";

            for (String s : param) {
                // resultCode= does not contain result=, so this key needs its own test; the
                // else-if chain assigns each piece to the first key it contains.
                if (s.contains("resultCode=")) {
                    result = s.substring("resultCode=".length()).toLowerCase();
                } else if (s.contains("message=")) {
                    message = s.substring("message=".length());
                } else if (s.contains("authorizeCode=")) {
                    authorizeCode = s.substring("authorizeCode=".length());
                } else {
                    if (s.contains("transactionId=")) {
                        transactionId = s.substring("transactionId=".length());
                    }

                    if (s.contains("inv=")) {
                        inv = s.substring("inv=".length());
                    }
                }
            }

            // Example: resultCode=200&authorizeCode=A1&transactionId=T9&inv=42 gives a successful
            // result carrying A1 and T9; the failure branch leaves those two extras out.
            if (result.equals("200")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_PURCHASE, true);
                returnIntent.putExtra(RESULT_AUTHORIZE, authorizeCode);
                returnIntent.putExtra(RESULT_TRANSACTION_ID, transactionId);
                returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
                returnIntent.putExtra(KEY_INV, inv);
                setResult(activityType, returnIntent);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_PURCHASE, false);
                returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
                returnIntent.putExtra(KEY_INV, inv);
                setResult(activityType, returnIntent);
            }
        }

        super.onBackPressed();
    }

    /**
     * Same split-and-prefix parsing as the other gateways plus a crc value, which is returned
     * under KEY_CRC in both outcomes. Success is a substring test on the lowercased result rather
     * than an exact match.
     */
    private void handle123PaymentResult(String urlString) {
        String[] param = urlString.split("&");

        String result = "";
        String message = "";
        String inv = "";
        String crc = "";

        for (String s : param) {
            if (s.contains("result=")) {
                result = s.substring("result=".length()).toLowerCase();
            } else if (s.contains("message=")) {
                message = s.substring("message=".length());
            } else if (s.contains("inv=")) {
                inv = s.substring("inv=".length());
            } else if (s.contains("crc=")) {
                crc = s.substring("crc=".length());
            }
        }

        if (result.contains("success")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, true);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            returnIntent.putExtra(KEY_CRC, crc);
            setResult(activityType, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, false);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            returnIntent.putExtra(KEY_CRC, crc);
            setResult(activityType, returnIntent);
        }

        super.onBackPressed();
    }

    /**
     * Reads result, message and inv with an else-if chain, so each piece feeds at most one value;
     * success is again a substring test, and activityType is the result code.
     */
    private void handleCounterServiceResult(String urlString) {
        String[] param = urlString.split("&");

        String result = "";
        String message = "";
        String inv = "";

        for (String s : param) {
            if (s.contains("result=")) {
                result = s.substring("result=".length()).toLowerCase();
            } else if (s.contains("message=")) {
                message = s.substring("message=".length());
            } else if (s.contains("inv=")) {
                inv = s.substring("inv=".length());
            }
        }

        if (result.contains("success")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, true);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(activityType, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, false);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(activityType, returnIntent);
        }

        super.onBackPressed();
    }

    /**
     * Parses and returns the same fields as handle123PaymentResult, including the crc extra, with
     * activityType as the result code.
     */
    private void handleMpayResult(String urlString) {
        String[] param = urlString.split("&");

        String result = "";
        String message = "";
        String inv = "";
        String crc = "";

        for (String s : param) {
            if (s.contains("result=")) {
                result = s.substring("result=".length()).toLowerCase();
            } else if (s.contains("message=")) {
                message = s.substring("message=".length());
            } else if (s.contains("inv=")) {
                inv = s.substring("inv=".length());
            } else if (s.contains("crc=")) {
                crc = s.substring("crc=".length());
            }
        }

        if (result.contains("success")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, true);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            returnIntent.putExtra(KEY_CRC, crc);
            setResult(activityType, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, false);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            returnIntent.putExtra(KEY_CRC, crc);
            setResult(activityType, returnIntent);
        }

        super.onBackPressed();
    }

    /**
     * Parses result, message and inv without crc. handleCallbackUrl calls handle123PaymentResult
     * right after this, and that later setResult replaces this intent, so the caller receives the
     * version that carries the crc extra.
     */
    private void handleOmiseResult(String urlString) {
        String[] param = urlString.split("&");

        String result = "";
        String message = "";
        String inv = "";

        for (String s : param) {
            if (s.contains("result=")) {
                result = s.substring("result=".length()).toLowerCase();
            } else if (s.contains("message=")) {
                message = s.substring("message=".length());
            } else if (s.contains("inv=")) {
                inv = s.substring("inv=".length());
            }
        }

        if (result.contains("success")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, true);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(activityType, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, false);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(activityType, returnIntent);
        }

        super.onBackPressed();
    }

    /**
     * The outcome comes from request, the query already cut from the callback URL; the decoded and
     * unescaped urlString is only logged. Unlike the other gateway handlers, the result code is
     * RESULT_OK, and each piece is checked for all three keys.
     */
    private void handleFirstNewsResult(String urlString, String request) {

        try {
            urlString = java.net.URLDecoder.decode(urlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String fullUrlBuffer = Html.fromHtml(urlString).toString().replace("&amp;", "&");
        TaggedLog.debug("urltest", "after = " + fullUrlBuffer);

        String[] param = request.split("&");

        String result = "";
        String message = "";
        String inv = "";

        for (String s : param) {
            if (s.contains("result=")) {
                result = s.substring("result=".length()).toLowerCase();
            }

            if (s.contains("message=")) {
                message = s.substring("message=".length());
            }

            if (s.contains("inv=")) {
                inv = s.substring("inv=".length());
            }
        }

        if (result.equals("success")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, true);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(RESULT_OK, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, false);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
            returnIntent.putExtra(KEY_INV, inv);
            setResult(RESULT_OK, returnIntent);
        }

        super.onBackPressed();
    }

    private void handleCallbackUrl(String urlString) {
        TaggedLog.debug("urltest", urlString);
        // An empty callback URL means no return page was configured, and nothing is parsed.
        if (callbackUrl.isEmpty()) {
            return;
        }
        try {
            // A failed decode only prints the stack trace; the undecoded string is used from here
            // on.
            urlString = java.net.URLDecoder.decode(urlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String fullUrlBuffer = Html.fromHtml(urlString).toString().replace("&amp;", "&");
        TaggedLog.debug("urltest", "after = " + fullUrlBuffer);

        try {
            // Takes everything after the first occurrence of the callback URL followed by ? in the
            // cleaned URL as the query handed to the gateway parsers.
            String strBuffer = fullUrlBuffer.substring(fullUrlBuffer.indexOf(callbackUrl + "?") + (callbackUrl + "?").length());
            switch (callbackUrl) {
                case "http://123payment.result/info.aspx":
                    handle123PaymentResult(strBuffer);
                    break;
                case "http://buqo.result/info.aspx":
                    handleBuqoResult(strBuffer);
                    break;
                case "http://counterservice_711.result/info.aspx":
                    handleCounterServiceResult(strBuffer);
                    break;
                case "http://mpay.result/info.aspx":
                    handleMpayResult(strBuffer);
                    break;
                case "http://malaysia_ipay.result/info.aspx":
                    handleIpayResult(strBuffer);
                    break;
                case "http://omise.result/info.aspx":
                    handleOmiseResult(strBuffer);
                    // the 123 payment handler runs for Omise callbacks as well
                    handle123PaymentResult(strBuffer);
                    break;
                case "http://firstnews.result/info.aspx":
                    handleFirstNewsResult(fullUrlBuffer, strBuffer);
                    break;
                default:
                    // Callback URLs with no dedicated handler use this generic parser: every piece
                    // is checked for result, message and inv, success must match exactly, and the
                    // result code is RESULT_OK.
                    String[] strreq = strBuffer.split("&");
                    String result = "";
                    String message = "";
                    String inv = "";

                    for (String s : strreq) {
                        if (s.contains("result=")) {
                            result = s.substring("result=".length()).toLowerCase();
                        }

                        if (s.contains("message=")) {
                            message = s.substring("message=".length());
                        }

                        if (s.contains("inv=")) {
                            inv = s.substring("inv=".length());
                        }
                    }

                    if (result.equals("success")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(RESULT_PURCHASE, true);
                        returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
                        returnIntent.putExtra(KEY_INV, inv);
                        setResult(RESULT_OK, returnIntent);
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(RESULT_PURCHASE, false);
                        returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, message);
                        returnIntent.putExtra(KEY_INV, inv);
                        setResult(RESULT_OK, returnIntent);
                    }
                    TaggedLog.debug("payment", message);

                    super.onBackPressed();
                    break;

            }
        } catch (Exception ex) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_PURCHASE, false);
            returnIntent.putExtra(RESULT_PURCHASE_MESSAGE, "Protocal server error");
            setResult(RESULT_OK, returnIntent);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Package-private hook through which ProgressChromeClient reports load progress from 0 to 100.
     */
    final void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Every system back press opens the exit dialog, so leaving always goes through
     * showCancelDialog; the gateway handlers call super.onBackPressed to skip it.
     */
    @Override
    public void onBackPressed() {
        webView.getTitle();
        showCancelDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise
        // requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_web);
        // Makes Progress bar Visible
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        // Apply the Holo Light theme.
        setTheme(android.R.style.Theme_Holo_Light);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        urlField = (AppCompatEditText) findViewById(R.id.url_field);

        // The address field is shown only for test-mode accounts or when Environment2 reports
        // environment 0.
        if (UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode() || Environment2.getEnvironment(this.getApplicationContext()) == 0) {
            urlField.setVisibility(View.VISIBLE);
        } else {
            urlField.setVisibility(View.GONE);
        }

        backButton = (ImageButton) findViewById(R.id.back_button);
        // All extras are read from getExtras(), so the launching intent must carry a bundle.
        requestCode = getIntent().getExtras().getInt(KEY_REQUEST_CODE);
        String tempStartUrl = getIntent().getExtras().getString(KEY_URL);
        // A missing URL leaves startUrl null; otherwise surrounding whitespace is removed.
        if (tempStartUrl != null) {
            startUrl = tempStartUrl.trim();
        }
        // Defaulting to an empty string keeps the startsWith check in onPageStarted and the
        // isEmpty check in handleCallbackUrl from receiving null.
        callbackUrl = getIntent().getExtras().getString(KEY_CALLBACK_URL, "");
        activityType = getIntent().getExtras().getInt(KEY_TYPE);
        invoiceNumber = getIntent().getExtras().getString(KEY_INVOICE_NUMBER, "");

        // initComponent runs only after the views are looked up and the extras read, since the
        // clients it installs use them.
        initComponent();
        String postData = getIntent().getExtras().getString(KEY_POST_DATA);
        webView.requestFocus(View.FOCUS_DOWN);
        if (postData == null) {
            Map<String, String> extraHeaders = new HashMap<String, String>(2);
            extraHeaders.put("Pragma", "no-cache");
            extraHeaders.put("Cache-Control", "no-cache");

            webView.loadUrl(startUrl, extraHeaders);
        } else {
            if (postData.isEmpty()) {
                Map<String, String> extraHeaders = new HashMap<String, String>(2);
                extraHeaders.put("Pragma", "no-cache");
                extraHeaders.put("Cache-Control", "no-cache");

                webView.loadUrl(startUrl, extraHeaders);
            } else {
                // With KEY_ENCODE set, the body bytes come from EncodingUtils.getBytes with the
                // name BASE64; otherwise String.getBytes uses the platform default charset.
                if (getIntent().getExtras().getBoolean(KEY_ENCODE)) {
                    webView.postUrl(startUrl, EncodingUtils.getBytes(postData, "BASE64"));
                } else {
                    webView.postUrl(startUrl, postData.getBytes());
                }
            }
        }
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history and page state in the same bundle as the activity state.
        webView.saveState(outState);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    /**
     * Remembers the title of payment result pages and logs every received title.
     */
    class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Only titles containing one of the two markers replace pageTitle; other titles leave
            // the previous value, so the last matching page wins.
            if (title.contains(DRAGONPAY_OFFLINE_TITLE) || title.contains(PAYMENT_RESULT_TITLE)) {
                pageTitle = title;
            }
            TaggedLog.debug("payment", title);
            super.onReceivedTitle(view, title);
        }
    }

}
