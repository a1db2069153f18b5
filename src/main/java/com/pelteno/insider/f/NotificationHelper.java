/*
 * Static helpers that build notification parts from app resources and a JSON channel description:
 * a large icon bitmap, a sound Uri, a circle colour and an Android notification channel.
 * createChannel reads the JSON and configures lights, badge, sound, vibration and lock screen
 * visibility. It registers the channel and points the builder at it, and it calls getSoundUri when
 * a custom sound is named. Each helper catches its own exceptions, logs them through
 * Insider.Instance and returns its fallback: null, 0, or the channel name read so far.
 */
package com.pelteno.insider.f;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderUtils;

import org.json.JSONObject;

public class NotificationHelper {
    public static Bitmap getLargeIcon(Context context) {
        try {
            // A lookup result of 0 is treated as "no such drawable", so null is returned without
            // decoding anything.
            int largeIconRes = InsiderUtils.getDrawableId(context, "insider_notification_large_icon");
            if (largeIconRes != 0) {
                return BitmapFactory.decodeResource(context.getResources(), largeIconRes);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return null;
    }

    public static Uri getSoundUri(Context context, String soundPath) {
        Uri soundUri = null;
        try {
            // A null soundPath selects the system default notification sound. Otherwise a raw
            // resource with that name takes precedence, and any other path is resolved by
            // InsiderUtils. On an exception the result stays null.
            if (soundPath != null) {
                if (InsiderUtils.hasRawResource(context, soundPath)) {
                    soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://" + context.getPackageName() + "/raw/" + soundPath);
                } else {
                    soundUri = InsiderUtils.resolveSoundUri(context, soundPath);
                }
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return soundUri;
    }

    /**
     * NotificationChannel exists only from API 26, and the annotation only silences lint, so
     * callers must make the API level check themselves.
     */
    @SuppressLint("NewApi")
    public static String createChannel(Context context, NotificationCompat.Builder notificationBuilder,
                                       NotificationManager notificationManager, String channelJson) {
        String channelName = "";

        try {
            // channelJson must parse as a JSON object. Without channel_name nothing is created and
            // the empty string is returned.
            JSONObject channelOBJ = new JSONObject(channelJson);
            if (channelOBJ.has("channel_name")) {
                channelName = channelOBJ.getString("channel_name");
                // The channel name also serves as the channel id, so descriptions with the same
                // name share one channel. A missing importance throws here and skips registration,
                // but the name already read is still returned.
                NotificationChannel androidNotificationChannel =
                        new NotificationChannel(channelName,
                                channelName,
                                channelOBJ.getInt("importance"));
                // A null builder is accepted; in that case the channel is only created.
                if (notificationBuilder != null) {
                    notificationBuilder.setChannelId(channelName);
                }


                if (channelOBJ.has("led_color")) {
                    // Lights are enabled only for a positive led_color. The colour comes from
                    // led_color_hex through Color.parseColor, for example "#FF0000" gives opaque
                    // red. An unparsable string throws and stops registration.
                    if (channelOBJ.getInt("led_color") > 0) {
                        androidNotificationChannel.enableLights(true);

                        if (channelOBJ.has("led_color_hex")
                                && !channelOBJ.getString("led_color_hex").equals("")
                                && !channelOBJ.isNull("led_color_hex")) {
                            androidNotificationChannel.setLightColor(Color.parseColor(channelOBJ.getString("led_color_hex")));
                        }
                    }
                }
                if (channelOBJ.has("is_badge_enabled")) {
                    androidNotificationChannel
                            .setShowBadge(channelOBJ.getInt("is_badge_enabled") == 1);
                }
                if (channelOBJ.has("sound")) {
                    // A sound value of 0 silences the channel and 2 uses sound_name via
                    // getSoundUri. Any other value leaves the channel's default sound.
                    if (channelOBJ.getInt("sound") == 0) {
                        androidNotificationChannel.setSound(null, null);
                    } else if (channelOBJ.getInt("sound") == 2) {
                        if (channelOBJ.has("sound_name")
                                && !channelOBJ.getString("sound_name").equals("")
                                && !channelOBJ.isNull("sound_name")) {

                            final Uri soundUri = getSoundUri(context, channelOBJ.getString("sound_name"));
                            androidNotificationChannel.setSound(soundUri, null);
                        }
                    }
                }

                if (channelOBJ.has("is_vibration_enabled")) {
                    androidNotificationChannel
                            .enableVibration(channelOBJ.getInt("is_vibration_enabled") == 1);
                }

                if (channelOBJ.has("is_visible_on_lock_screen")) {
                    // A value of 1 shows full content on the lock screen; any other value selects
                    // private visibility.
                    if (channelOBJ.getInt("is_visible_on_lock_screen") == 1) {
                        androidNotificationChannel
                                .setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    } else {
                        androidNotificationChannel
                                .setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    }
                }

                // Registration comes last, after every setting is applied. Once a channel exists,
                // the system keeps its sound, lights and vibration, so later JSON changes to those
                // do not reach an already created channel.
                notificationManager.createNotificationChannel(androidNotificationChannel);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return channelName;
    }

    /**
     * Resolves the insider_notification_circle_color resource to its colour value. It returns 0
     * when the resource is missing or the lookup fails.
     */
    public static int getCircleColor(Context context) {
        int color = 0;
        try {
            color = InsiderUtils.getColorId(context, "insider_notification_circle_color");
            if (color != 0) {
                color = InsiderUtils.getColor(context, color);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return color;
    }
}
