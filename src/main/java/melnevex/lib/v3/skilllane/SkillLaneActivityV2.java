/*
 * Plays a course's chapter videos in a fragment and, for corporate launches, keeps asking the
 * server whether the user may still watch. onCreate reads the chapter list and video details from
 * the intent, picks the chapter matching the video id as the start, then attaches the fragment and
 * loads the URL. When the account is buffet-enabled and the intent is marked corporate, onStart
 * and onResume start a CountDownTimer whose ticks or end call checkAccess. checkAccess stores the
 * allowed flag, the seconds left and an absolute expiry timestamp in shared preferences, then
 * either restarts the timer or shows a dialog that closes the screen. remainingTime carries the
 * countdown across stop and start.
 */
package melnevex.lib.v3.skilllane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;

import melnevex.lib.R;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.permission.PermissionRest;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import org.springframework.web.client.HttpClientErrorException;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillLaneActivityV2 extends ObAppCompatActivity {
  public static final String EXTRA_COURSE_OUTLINE_DATA = "COURSE_OUTLINE_DATA_KEY";
  public static final String EXTRA_URL_VIDEO_DATA = "URL_VIDEO_DATA_KEY";
  public static final String EXTRA_ID_VIDEO_DATA = "ID_VIDEO_DATA_KEY";
  public static final String EXTRA_TITLE_VIDEO_DATA = "TITLE_VIDEO_DATA_KEY";
  public static final String EXTRA_IS_FROM_CORP = "IS_FROM_CORP";

  /**
   * Default start index; setChapterIndex is only called when the matched chapter differs from it.
   */
  private int initialIndex = 0;
  private ArrayList<SkillLaneChapter> courseOutline;
  private String videoUrl;
  private String videoId;
  private String videoTitle;
  private boolean isFromCorp;
  /**
   * Its lifetime follows the activity: started in onStart and stopped in onStop.
   */
  private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
  private int startIndex;

  private SkillLaneVideoFragment fragment;

  private CountDownTimer accessTimer;

  /**
   * Last millisUntilFinished reported by the timer, or the value it was started with; onStart and
   * onResume restart from it so a pause does not begin a fresh countdown.
   */
  private int remainingTime;

  /**
   * Set on the first corporate onStart; later starts resume from remainingTime instead of the
   * stored seconds.
   */
  private boolean timerStarted;

  /**
   * Cancels any running timer first so the new check replaces it rather than running alongside it;
   * the result arrives later in one of the two listener methods.
   */
  private void checkAccess() {
    if (accessTimer != null) {
      accessTimer.cancel();
    }

    SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getPermissionApi().checkVideoPermission(videoId);
    spiceManager.execute(request, new RequestListener<PermissionRest>() {
      @Override
      public void onRequestSuccess(PermissionRest permission) {
        SharedPreferenceUtils.setCanAccessCorpContent(getApplicationContext(), permission.getData().isAllowed());
        SharedPreferenceUtils.setSecondBeforeExpired(getApplicationContext(), permission.getData().getSecondsBeforeExpired());
        // Absolute expiry is now plus the server's seconds, e.g. 600 seconds gives now + 600000
        // ms; onTick and onResume compare the clock against this stored value.
        long expiredTime = DateUtils.addSeconds(new Date(System.currentTimeMillis()), permission.getData().getSecondsBeforeExpired()).getTime();
        SharedPreferenceUtils.setAccessTimeStamp(getApplicationContext(), expiredTime);

        if (permission.getData().isAllowed()) {
          // Reads back the value just stored, so the next countdown starts from the server's
          // figure.
          startCheckAccessTimer(SharedPreferenceUtils.getSecondBeforeExpired(getApplicationContext()));
        } else {
          // Pins the orientation before a non-cancelable dialog whose only button finishes the
          // activity.
          lockScreenRotation();

          AlertDialog.Builder builder = new AlertDialog.Builder(SkillLaneActivityV2.this);
          builder.setMessage(getResources().getString(R.string.skill_lane_no_access_message))
              .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              SkillLaneActivityV2.this.finish();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        }
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        // When the cause is HttpClientErrorException, the dialog text comes from "error.message" in the response body.
        // If parsing fails, the message stays empty and the dialog still shows and finishes on OK.
        if (spiceException.getCause() instanceof HttpClientErrorException) {
          lockScreenRotation();
          HttpClientErrorException exception = (HttpClientErrorException) spiceException.getCause();
          String bodyJsonString = exception.getResponseBodyAsString();
          String message = "";
          try {
            message = new JSONObject(bodyJsonString).getJSONObject("error").getString("message");
          } catch (JSONException e) {
            e.printStackTrace();
          }

          AlertDialog.Builder builder = new AlertDialog.Builder(SkillLaneActivityV2.this);
          builder.setMessage(message)
              .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              SkillLaneActivityV2.this.finish();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        } else {
          // Failures whose cause is not an HTTP client error get a fixed string resource instead
          // of a server message.
          lockScreenRotation();

          AlertDialog.Builder builder = new AlertDialog.Builder(SkillLaneActivityV2.this);
          builder.setMessage(getResources().getString(R.string.skill_lane_access_check_error))
              .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              SkillLaneActivityV2.this.finish();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        }
      }
    });
  }

  /**
   * The same value becomes both the timer length and remainingTime, so a later restart from
   * remainingTime picks up the same countdown.
   */
  private void startCheckAccessTimer(int secondExpired) {

    remainingTime = secondExpired;

    // Ticks every 5 seconds and re-checks access once the stored expiry time has passed
    accessTimer = new CountDownTimer(secondExpired, 5 * 1000) {

      @Override
      public void onTick(long millisUntilFinished) {
        remainingTime = (int) millisUntilFinished;
        // Lets a tick call checkAccess before onFinish once the stored expiry has been reached;
        // checkAccess then cancels this timer.
        if (new Date(System.currentTimeMillis()).getTime() >= SharedPreferenceUtils.getAccessTimeStamp(getApplicationContext())) {
          checkAccess();
        }
      }

      @Override
      public void onFinish() {
        // Reached when the countdown ends without any tick having seen the expiry pass.
        checkAccess();
      }
    }.start();
  }


  @Override
  protected void restoreCore() {

  }

  /**
   * Requests whichever of portrait or landscape matches the current configuration; every
   * non-portrait value maps to landscape.
   */
  public void lockScreenRotation() {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_skill_lane_v2);
    Intent data = getIntent();
    // Defaults come before the try so an exception while reading extras, such as a missing Bundle,
    // leaves these values for any field not yet assigned.
    courseOutline = new ArrayList<>();
    videoUrl = "";
    videoId = "";
    videoTitle = "";
    isFromCorp = false;
    startIndex = initialIndex;

    try {
      Bundle extras = data.getExtras();
      courseOutline = (ArrayList<SkillLaneChapter>) extras.getSerializable(EXTRA_COURSE_OUTLINE_DATA);
      videoUrl = data.getStringExtra(EXTRA_URL_VIDEO_DATA);
      videoId = data.getStringExtra(EXTRA_ID_VIDEO_DATA);
      videoTitle = data.getStringExtra(EXTRA_TITLE_VIDEO_DATA);
      isFromCorp = data.getBooleanExtra(EXTRA_IS_FROM_CORP, false);

      // Takes the first chapter whose id equals videoId ignoring case, e.g. ids [a, B, c] with
      // videoId "b" gives startIndex 1; with no match it stays 0.
      if (videoId != null && courseOutline != null && !courseOutline.isEmpty()) {
        for (int i = 0; i < courseOutline.size(); i++) {
          SkillLaneChapter chapter = courseOutline.get(i);

          if (chapter.getId().equalsIgnoreCase(videoId)) {
            startIndex = i;
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (fragment == null) {
      fragment = SkillLaneVideoFragment.newInstance(courseOutline);
      fragment.setCorporate(isFromCorp);
      // Index 0 is not passed on, leaving the fragment's own starting chapter.
      if (startIndex != initialIndex) {
        fragment.setChapterIndex(startIndex);
      }
    }

    fragment.setSourceLabel(videoTitle);

    // A fragment not yet attached is added to the container and given the URL; one already added
    // only resumes playback.
    if (!fragment.isAdded()) {
      getSupportFragmentManager().beginTransaction().add(R.id.skill_lane_video_container, fragment).commit();
      fragment.loadVideo(videoUrl);
    } else {
      fragment.resumeVideo();
    }
  }

  @Override
  protected String getGoogleAnalyticsScreenName() {
    return "reader";
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (accessTimer != null)
      accessTimer.cancel();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Access checks run only when the account has corporate info, buffet is enabled and the
    // launching intent is marked corporate; other sessions play without checks.
    if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
      if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled() && getIntent().getBooleanExtra(EXTRA_IS_FROM_CORP, false)) {
        if (accessTimer != null) {
          accessTimer.cancel();
        }

        // Before the stored expiry, the countdown continues from remainingTime; once past it, the
        // server is asked right away instead.
        if (new Date(System.currentTimeMillis()).getTime() < SharedPreferenceUtils.getAccessTimeStamp(getApplicationContext())) {
          startCheckAccessTimer(remainingTime);
        } else {
          checkAccess();
        }
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Started before the corporate branch, since the timer it may start ends up calling
    // checkAccess, which runs its request through this manager.
    spiceManager.start(this);

    if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
      if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled() && getIntent().getBooleanExtra(EXTRA_IS_FROM_CORP, false)) {
        if (!timerStarted) {
          // The first start uses the seconds stored by an earlier permission check rather than
          // remainingTime.
          int secondExpired = SharedPreferenceUtils.getSecondBeforeExpired(getApplicationContext());
          startCheckAccessTimer(secondExpired);
          timerStarted = true;
        } else {
          startCheckAccessTimer(remainingTime);
        }
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // No checks run while the activity is not visible; the next onStart restarts from
    // remainingTime.
    if (accessTimer != null) {
      accessTimer.cancel();
    }
    spiceManager.shouldStop();
  }

}
