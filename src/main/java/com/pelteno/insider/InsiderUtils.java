package com.pelteno.insider;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pelteno.insider.config.RequestType;
import com.pelteno.insider.e.RecordCursor;
import com.pelteno.insider.f.NotificationHelper;
import com.pelteno.insider.interactive.InteractiveDirectionReceiver;
import com.pelteno.insider.interactive.InteractiveNotificationBuilder;
import com.pelteno.insider.interactive.InteractiveUtils;
import com.pelteno.insider.receivers.DeleteGifReceiver;
import com.pelteno.insider.services.GifPlayService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers of the Insider SDK: resources looked up by name, endpoints, requests, pushes and
 * the stored GIFs of animated notifications.
 */
public class InsiderUtils {

    private static final String PREFS = "insider_prefs";

    public static int getResourceId(Context context, String name) {
        int id = getDrawableId(context, name);
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /** The dimension of the given name in pixels, 0 when there is none. */
    public static float getDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getDimension(id);
    }

    public static boolean hasRawResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName()) != 0;
    }

    /** A sound that is not a raw resource is taken as a file path or a URI. */
    public static Uri resolveSoundUri(Context context, String soundPath) {
        File file = new File(soundPath);
        return file.exists() ? Uri.fromFile(file) : Uri.parse(soundPath);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(View view) {
        return getSystemDimension(view, "status_bar_height");
    }

    public static int getNavigationBarHeight(View view) {
        return getSystemDimension(view, "navigation_bar_height");
    }

    private static int getSystemDimension(View view, String name) {
        int id = view.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A font from the assets, or null when the app ships none of that name. */
    public static Typeface getTypeface(Context context, String fileName) {
        try {
            return Typeface.createFromAsset(context.getAssets(), fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidPhoneNumber(String text) {
        return text != null && Patterns.PHONE.matcher(text).matches();
    }

    public static String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    /** The first endpoint string resource of the given names that the app defines, or null. */
    public static String getEndpoint(Context context, String[] names) {
        for (String name : names) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (id != 0) {
                String value = context.getString(id);
                if (value != null && value.length() > 0) {
                    return value;
                }
            }
        }
        return null;
    }

    public static String buildEndpoint(Context context, String[] names) {
        return getEndpoint(context, names);
    }

    public static String getEndpointUrl(Context context, String[] names) {
        return getEndpoint(context, names);
    }

    public static JSONObject createRequestPayload(Context context, boolean withDevice) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("partner_name", Constants.partnerName);
        payload.put("udid", getUdid(context));
        payload.put("platform", "android");
        if (withDevice) {
            payload.put("os_version", Build.VERSION.RELEASE);
            payload.put("device_model", Build.MODEL);
            payload.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        }
        return payload;
    }

    public static void mergeJson(JSONObject target, JSONObject source) throws Exception {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return json;
    }

    /** The JSON object of a response, or null when it is empty or not JSON. */
    public static JSONObject parseJson(String response) {
        if (response == null || response.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    /** The response's "data" object when it has one, else the whole object; null when unparseable. */
    public static JSONObject parseResponse(String response) {
        JSONObject json = parseJson(response);
        if (json != null && json.optJSONObject("data") != null) {
            return json.optJSONObject("data");
        }
        return json;
    }

    /**
     * Sends the payload as JSON and returns the response body, or null when there is no endpoint
     * or the request fails.
     */
    public static String sendRequest(String url, JSONObject payload, Context context, boolean get, RequestType type) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("X-Request-Type", type.name());
            if (get) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write((payload == null ? "{}" : payload.toString()).getBytes("UTF-8"));
                closeStream(out);
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            closeStream(in);
            return body.toString("UTF-8");
        } catch (Exception e) {
            Insider.Instance.putLog(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap loadBitmapFromUrl(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
            return null;
        } finally {
            closeStream(in);
        }
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    static File getGifFile(Context context, int notificationId) {
        File dir = new File(context.getFilesDir(), "insider_gifs");
        dir.mkdirs();
        return new File(dir, notificationId + ".gif");
    }

    public static InputStream getGifStream(Context context, int notificationId) throws Exception {
        return new FileInputStream(getGifFile(context, notificationId));
    }

    /** Stores an animated push's GIF for GifPlayService; false when it can't be fetched. */
    static boolean saveGif(Context context, String url, int notificationId) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            out = new FileOutputStream(getGifFile(context, notificationId));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Insider.Instance.putLog(e);
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    public static void deleteGif(Context context, int notificationId) {
        getGifFile(context, notificationId).delete();
    }

    public static PendingIntent createDeleteIntent(Context context, String action, int notificationId) {
        Intent intent = new Intent(action);
        intent.setClass(context, DeleteGifReceiver.class);
        intent.putExtra("notification_id", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void openWebPage(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the link through InsiderActivity, which hands it to the browser. */
    public static void openLink(Activity activity, String key, String url, boolean centered) {
        Intent intent = new Intent(activity, InsiderActivity.class);
        intent.putExtra(key, url);
        intent.putExtra("centered", centered);
        activity.startActivity(intent);
    }

    /**
     * Shows an Insider push (data with "title" and "message") as a notification: an animated one
     * ("gif_url") through GifPlayService, an interactive one ("interactive_push", its slides as JSON)
     * through InteractiveNotificationBuilder, which InteractiveDirectionReceiver runs for its first
     * page, and any other, or one whose images can't be fetched, as a plain notification.
     */
    public static void handleRemoteMessage(Context context, RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            if (data == null || !data.containsKey("message")) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "insider");
            String channel = data.get("channel");
            if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.createChannel(context, builder, manager, channel);
            }
            int icon = getResourceId(context, "insider_notification_icon");
            int notificationId = data.containsKey("camp_id") ? data.get("camp_id").hashCode() : (int) System.currentTimeMillis();
            Intent intent = new Intent(context, InsiderActivity.class);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            intent.putExtra("notification_id", notificationId);
            if (data.containsKey("gif_url") && saveGif(context, data.get("gif_url"), notificationId)) {
                context.startService(new Intent(context, GifPlayService.class).putExtras(intent));
                return;
            }
            RecordCursor slides = data.containsKey("interactive_push")
                    ? InteractiveUtils.parseSlides(data.get("interactive_push")) : null;
            if (slides != null) {
                InteractiveNotificationBuilder.prepareImages(context, slides, data.get("camp_id"));
                if (!slides.getRecords().isEmpty()) {
                    new InteractiveDirectionReceiver().onReceive(context, intent.putExtra("interactivePush", slides)
                            .putExtra("interactiveType", slides.getPosition()).putExtra("notificationId", notificationId));
                    return;
                }
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                    .setContentTitle(data.get("title"))
                    .setContentText(data.get("message"))
                    .setLargeIcon(NotificationHelper.getLargeIcon(context))
                    .setSound(NotificationHelper.getSoundUri(context, data.get("sound")))
                    .setColor(NotificationHelper.getCircleColor(context))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            manager.notify(notificationId, builder.build());
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
