// Replacement for FinestWebView (TheFinestArtist), which is not served: Builder collects the
// options the app sets and show(url) opens FinestWebViewActivity, a WebView screen with a title bar.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FinestWebView {

    static final String EXTRA_URL = "FinestWebView.url";
    static final String EXTRA_TITLE = "FinestWebView.title";
    static final String EXTRA_UPDATE_TITLE = "FinestWebView.updateTitleFromHtml";
    static final String EXTRA_THEME = "FinestWebView.theme";
    static final String EXTRA_TOOLBAR_COLOR = "FinestWebView.toolbarColorRes";
    static final String EXTRA_TITLE_COLOR = "FinestWebView.titleColorRes";
    static final String EXTRA_SHOW_URL = "FinestWebView.showUrl";

    public static class Builder {
        private final Context context;
        private String titleDefault;
        private boolean updateTitleFromHtml = true;
        private int theme;
        private int toolbarColorRes;
        private int titleColorRes;
        private boolean showUrl = true;

        public Builder(Activity activity) {
            this.context = activity;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder titleDefault(String title) {
            this.titleDefault = title;
            return this;
        }

        public Builder updateTitleFromHtml(boolean updateTitleFromHtml) {
            this.updateTitleFromHtml = updateTitleFromHtml;
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder toolbarColorRes(int colorRes) {
            this.toolbarColorRes = colorRes;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            this.titleColorRes = colorRes;
            return this;
        }

        public Builder showUrl(boolean showUrl) {
            this.showUrl = showUrl;
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_TITLE, titleDefault);
            intent.putExtra(EXTRA_UPDATE_TITLE, updateTitleFromHtml);
            intent.putExtra(EXTRA_THEME, theme);
            intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColorRes);
            intent.putExtra(EXTRA_TITLE_COLOR, titleColorRes);
            intent.putExtra(EXTRA_SHOW_URL, showUrl);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
