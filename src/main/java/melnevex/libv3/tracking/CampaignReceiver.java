/*
 * Turns a referrer broadcast into an analytics campaign hit. onReceive passes the intent to
 * handleIntent, which reads the "referrer" extra and hands it to trackReferrer. trackReferrer
 * partly unescapes the string, and sendCampaignHit then sends a screen-view hit with the parsed
 * campaign parameters through the application's app tracker. The same intent then also goes to
 * Google Analytics' own CampaignTrackingReceiver.
 */
package melnevex.libv3.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.HitBuilders;

import java.io.UnsupportedEncodingException;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;

import app.support.TaggedLog;

public class CampaignReceiver extends BroadcastReceiver {
  private final String UTM_KEYS[] = {"utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content"};
  public static final String UTM_CAMPAIGN = "utm_campaign";
  public static final String UTM_SOURCE = "utm_source";
  public static final String UTM_MEDIUM = "utm_medium";
  public static final String UTM_TERM = "utm_term";
  public static final String UTM_CONTENT = "utm_content";
  public static final String REFERRER = "referrer";
  public static final String TAG = "CampaignReceiver";

  public CampaignReceiver() {
  }

  /**
   * A null referrer ends the call with no hit. Only three escapes are replaced, using plain string
   * replacement, so any other percent sequence reaches the tracker unchanged; for example
   * "utm_source%3Dx%26utm_medium%3Dcpc" becomes "utm_source=x&utm_medium=cpc".
   */
  public static void trackReferrer(Context context, String rawReferrer) throws UnsupportedEncodingException {
    if (rawReferrer == null) {
      return;
    }

    // Undo the encoding of separators and of double-encoded spaces
    if (rawReferrer.contains("%3D")) {
      rawReferrer = rawReferrer.replace("%3D", "=");
    }
    if (rawReferrer.contains("%26")) {
      rawReferrer = rawReferrer.replace("%26", "&");
    }
    if (rawReferrer.contains("%2520")) {
      rawReferrer = rawReferrer.replace("%2520", " ");
    }
    sendCampaignHit(rawReferrer, context);
  }

  /**
   * setCampaignParamsFromUrl parses the string into campaign fields. The tracker comes from the
   * context held by AppConfig, so that context must be an AnalyticsApplication or the cast throws
   * ClassCastException.
   */
  private static void sendCampaignHit(String campaign, Context context) {
    TextUtils.isEmpty(campaign);
    ((AnalyticsApplication) AppConfig.getInstance().getContext()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER)
        .send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaign).build());
  }

  /**
   * A null intent, or an intent without extras, does nothing. A missing referrer extra gives null,
   * which trackReferrer ignores, but the debug line is still logged.
   */
  public void handleIntent(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    Bundle encodedReferralUrl = intent.getExtras();
    String rawReferrer;
    if (encodedReferralUrl != null) {
      rawReferrer = encodedReferralUrl.getString("referrer");
      try {
        trackReferrer(context, rawReferrer);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      TaggedLog.debug(TAG, "IT WORKS!!!");
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    handleIntent(context, intent);
    // A new CampaignTrackingReceiver is created for each broadcast and runs after the custom hit,
    // so the referrer reaches analytics through both paths.
    new CampaignTrackingReceiver().onReceive(context, intent);
  }
}
