/*
 * Helpers for interactive push: parsing slide JSON into a RecordCursor, downloading, scaling and
 * saving images as PNG files, reading them back, emptying directories, and building the delete
 * intent and the notification icon. The cursor position that parseSlides sets from the JSON type
 * later chooses the scaling in loadScaledBitmap and the carousel or slider layout. The path that
 * saveBitmap returns is the one loadBitmap later opens.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderUtils;
import com.pelteno.insider.e.RecordCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractiveUtils {
    /**
     * A drawable id of 0 is taken as no such drawable, in which case the application's own icon is
     * used.
     */
    public static int getNotificationIcon(Context context) {
        /* The drawable named insider_notification_icon should be used
         * as the notification icon if present. */
        int icon = InsiderUtils.getDrawableId(context, "insider_notification_icon");
        if (icon == 0) {
            /* Use the default icon otherwise. */
            icon = context.getApplicationInfo().icon;
        }
        return icon;
    }

    public static Intent createDeleteIntent(Context context, String campId) {
        Intent deleteIntent = new Intent("delete_interactive_broadcast");
        deleteIntent.setClass(context, DeleteInteractiveReceiver.class);
        deleteIntent.putExtra("camp_id", campId);
        return deleteIntent;
    }

    /**
     * The request code is the current time cut to an int. The intent carries only camp_id, which
     * DeleteInteractiveReceiver needs to find the directory. Returns null if creation throws.
     */
    public static PendingIntent createDeletePendingIntent(Context context, String campId) {
        try {
            Intent deleteIntent = InteractiveUtils.createDeleteIntent(context, campId);
            return PendingIntent.getBroadcast(context,
                    (int)System.currentTimeMillis(),
                    deleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return null;
    }

    /**
     * Each slide becomes a flat string map: top-level keys are copied as strings, and the entries
     * of a deep_links object are merged into the same map, so keys with the same name overwrite
     * each other in iteration order. The JSON type becomes the cursor's position, and an optional
     * details object goes to parseJson. Returns null when parsing fails before the cursor is
     * built.
     */
    public static RecordCursor parseSlides(String responseString) {
        RecordCursor data = null;
        try {
            final JSONObject fullData = new JSONObject(responseString);
            final JSONArray slideJsonArray = fullData.getJSONArray("slides");

            int slideJsonArrSize = slideJsonArray.length();
            ArrayList<HashMap<String, String>> slides = new ArrayList<>();

            for (int i = 0; i < slideJsonArrSize; i++) {
                JSONObject slideJsonObj = slideJsonArray.getJSONObject(i);
                HashMap<String, String> slide = new HashMap<>();

                Iterator<String> iterator = slideJsonObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.equals("deep_links")) {
                        JSONObject deepLinks = slideJsonObj.getJSONObject(key);
                        Iterator<String> deepIterator = deepLinks.keys();
                        while (deepIterator.hasNext()) {
                            String deepKey = deepIterator.next();
                            slide.put(deepKey, deepLinks.getString(deepKey));
                        }
                    } else {
                        slide.put(key, slideJsonObj.getString(key));
                    }
                }

                slides.add(slide);
            }

            data = new RecordCursor(slides);
            data.setPosition(fullData.getInt("type"));
            if (fullData.has("details")) {
                data.parseJson(fullData.getJSONObject("details"));
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return data;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The target size depends on type. Type 0 is a square of ins_car_im_size, type 1 is the screen
     * width by that size, type 2 is half the screen width by ins_car_disc_size, and any other type
     * gives no image.
     */
    public static Bitmap loadScaledBitmap(Context context, String url, int type) {
        Bitmap result = null;
        try {
            float resultWidth = InsiderUtils.getDimension(context, "ins_car_im_size");
            float resultHeight = resultWidth;

            switch (type) {
                case 0:
                    break;
                case 1:
                    /* In slider layout, the image takes the full screen width. */
                    resultWidth = getDisplayMetrics(context).widthPixels;
                    break;
                case 2:
                    resultWidth = (float)getDisplayMetrics(context).widthPixels / 2;
                    resultHeight = InsiderUtils.getDimension(context, "ins_car_disc_size");
                    break;
                default:
                    /* Unknown type: no width, so no image is returned. */
                    resultWidth = 0;
                    resultHeight = 0;
                    break;
            }

            Bitmap image = InsiderUtils.loadBitmapFromUrl(url);
            if (image == null || resultWidth == 0) {
                return null;
            }
            // The smaller ratio makes the image fit both sides. For example, a 200 by 200 target
            // and an 800 by 400 image give ratios 0.5 and 0.25, so the result is 200 by 100. A
            // smaller image gets a ratio above 1 and is enlarged.
            float ratio1 = resultHeight / image.getHeight();
            float ratio2 = resultWidth / image.getWidth();
            /* Scale by the smaller ratio so the image fits in both dimensions. */
            float scaleRatio = Math.min(ratio1, ratio2);
            // At exactly 1 the downloaded bitmap is returned as is and is not recycled.
            if (scaleRatio == 1) {
                return image;
            }
            result = Bitmap.createScaledBitmap(image,
                    (int) (image.getWidth() * scaleRatio),
                    (int) (image.getHeight() * scaleRatio),
                    true);
            // The unscaled original is no longer needed once the scaled copy exists.
            image.recycle();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return result;
    }

    /**
     * url is read as a local file path, the one saveBitmap returned and prepareImages stored. A
     * missing file or a failed decode gives null.
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap result = null;
        try {
            File storedResult = new File(url);
            if (storedResult.exists()) {
                FileInputStream fileInputStream = new FileInputStream(storedResult);
                result = BitmapFactory.decodeStream(fileInputStream);
                InsiderUtils.closeStream(fileInputStream);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return result;
    }

    /**
     * Writes a lossless PNG named by name inside directory and returns its absolute path. Any
     * failure while opening, writing or closing resets the result to an empty string, which
     * prepareImages treats as failure.
     */
    public static String saveBitmap(Bitmap image, File directory, String name) {
        String absPath = "";

        try {
            absPath = directory.getAbsolutePath() + "/" + name;
            File imageFile = new File(directory, name);
            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = new FileOutputStream(imageFile);
                image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e) {
                absPath = "";
                Insider.Instance.putLog(e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        absPath = "";
                        Insider.Instance.putLog(e);
                    }
                }
            }
        } catch (Exception e) {
            absPath = "";
            Insider.Instance.putLog(e);
        }

        return absPath;
    }

    /**
     * Recurses into each entry so that nested directories are emptied, and leaves the directory
     * passed in for the caller to delete.
     */
    public static void clearDirectory(File directory) {
        try {
            if (directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    /* Delete each entry, then clear it in case it is a directory. */
                    boolean ignored = file.delete();
                    clearDirectory(file);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Needs notification.bigContentView to be set already. viewAttr names a RemoteViews int
     * setter, such as setBackgroundColor or setTextColor, which is applied with the color in
     * extras under keyId. A missing key leaves the layout's own color, and a color that
     * Color.parseColor rejects is logged and skipped.
     */
    public static void setRemoteViewColor(
            Context context, Notification notification, HashMap<String, String> extras,
            String viewAttr, String viewId, String keyId) {
        try {
            if (extras.containsKey(keyId)) {
                notification.bigContentView.setInt(InsiderUtils.getViewId(context, viewId), viewAttr,
                        Color.parseColor(extras.get(keyId)));
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
