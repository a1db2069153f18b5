package device.services;

import android.annotation.TargetApi;
import android.media.AudioAttributes;

public class VibratorUtil {

  private VibratorUtil() {}

  public static void cancelVibration() {
    SystemServices.getVibrator().cancel();
  }

  @TargetApi(11)
  public static boolean hasVibrator() {
    return SystemServices.getVibrator().hasVibrator();
  }

  public static void vibrateDefault() {
    // Vibrates once for 200 milliseconds.
    vibrateFor(200L);
  }

  public static void vibrateFor(long time) {
    // A single-entry pattern is only the initial delay, in milliseconds, before the first
    // vibration. A leading zero delay starts the vibration at once, and it lasts for time.
    vibratePattern(new long[] { 0L, time });
  }

  @TargetApi(21)
  public static void vibrateForWithAttributes(long time, AudioAttributes audioAttributes) {
    vibratePatternWithAttributes(new long[]{0L, time}, -1, audioAttributes);
  }

  public static void vibratePattern(long[] pattern) {
    // A repeat value of -1 plays the pattern once. Any other value is an index into pattern where
    // looping starts, and it runs until cancelVibration.
    vibratePatternRepeat(pattern, -1);
  }

  public static void vibratePatternRepeat(long[] pattern, int repeat) {
    SystemServices.getVibrator().vibrate(pattern, repeat);
  }

  @TargetApi(21)
  public static void vibratePatternWithAttributes(long[] pattern, int repeat, AudioAttributes audioAttributes) {
    // The attributes let the system apply the vibration policy for that audio usage.
    SystemServices.getVibrator().vibrate(pattern, repeat, audioAttributes);
  }
}
