package melnevex.libv3.utilities;

import melnevex.libv3.buffet.activity.WebViewPageActivity;

/**
 * The settings screens' web page: a WebViewPageActivity opened with a "url" and a "title" extra.
 */
public class OpenWebView extends WebViewPageActivity {
}
