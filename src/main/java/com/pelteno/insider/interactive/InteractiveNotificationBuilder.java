/*
 * Builds the expanded RemoteViews of interactive push notifications from a RecordCursor whose
 * records are the slides. prepareImages runs first: it downloads each slide image into the
 * campaign's private directory and replaces its image_url with the saved file path.
 * applyCarouselLayout and applyDiscoveryLayout later read those files back and fill numbered views
 * for the page given by insCurrentPage. Item clicks open InsiderActivity with the slide's id and
 * deep links, while arrow and thumbnail clicks send broadcasts to InteractiveDirectionReceiver,
 * which calls these layout methods again for the new page.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.InsiderUtils;
import com.pelteno.insider.R;
import com.pelteno.insider.e.RecordCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class InteractiveNotificationBuilder {
    /**
     * Copies every extra of the current intent so the receiver can rebuild the same notification,
     * then overrides insCurrentPage with the target page. Pending intents made in one pass differ
     * only in their extras, so each gets its own request code. With equal codes
     * FLAG_UPDATE_CURRENT would make them share one intent, and the last page written would win.
     */
    private static PendingIntent createDirectionPendingIntent(
            Context context, Intent intent, int userPosition) {
        /* Prepare an intent that redirects to a method handling
         * clicking left and right buttons of the interactive push. */

        Intent directionIntent = null;
        try {
            directionIntent = new Intent("direction_clicked");
            directionIntent.setClass(context, InteractiveDirectionReceiver.class);
            directionIntent.putExtras(intent);
            directionIntent.putExtra("insCurrentPage", userPosition);
            // The cast keeps only the low 32 bits of the current time, and the added value of 1 to
            // 100 keeps codes apart when several are made in the same millisecond.
            return PendingIntent.getBroadcast(
                    context,
                    (int)System.currentTimeMillis() +
                            (new Random().nextInt(100) + 1),
                    directionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return null;
    }

    /**
     * Puts the slide id under the key named by source (discovery, carousel or slider), then the
     * original extras, then each remaining deep-link entry, so a deep-link key overrides an
     * original extra of the same name. remove("id") changes the map, which is why callers pass a
     * copy of the record. The request code follows the same time-plus-random scheme as the
     * direction intent.
     */
    private static PendingIntent createActivityPendingIntent(
            Context context, Intent intent, HashMap<String, String> deepLinks, String source) {
        /* Prepare an intent that redirects to InsiderActivity,
         * carrying the item's id and deep links. */

        try {
            Intent activityIntent = new Intent(context, InsiderActivity.class);
            activityIntent.putExtra(source, deepLinks.remove("id"));
            activityIntent.putExtras(intent);
            if (deepLinks.size() > 0) {
                for (final String key : deepLinks.keySet()) {
                    activityIntent.putExtra(key, deepLinks.get(key));
                }
            }
            return PendingIntent.getActivity(
                    context,
                    (int) System.currentTimeMillis() +
                            (new Random().nextInt(100) + 1),
                    activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return null;
    }

    /**
     * Images are scaled by the cursor's position, which is the layout type, and saved as files
     * named 0, 1, 2 and so on. Records are updated in place, so after a success each image_url is
     * a local absolute path that loadBitmap can open.
     */
    public static void prepareImages(Context context, RecordCursor data, String identifier) {
        /* Load the images for the given interactivePush message
         * and store them in files. */
        try {
            ArrayList<HashMap<String, String>> images = data.getRecords();
            ContextWrapper cw = new ContextWrapper(context);
            String dirName = "interactive_push-" + identifier;
            File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
            /* Delete the old files, if there are any. */
            if (directory.isDirectory()) {
                // Clearing first keeps files from an earlier run under the same identifier from
                // mixing with the new pages.
                InteractiveUtils.clearDirectory(directory);
            }

            /* Save each image, set the image url in the records as the
             * absolute path of the newly loaded image. */
            int numberOfImages = images.size();
            for (int i = 0; i < numberOfImages; i++) {
                HashMap<String, String> currentImage = images.get(i);
                Bitmap imageBitmap = InteractiveUtils.loadScaledBitmap(
                        context, currentImage.get("image_url"), data.getPosition());
                if (imageBitmap != null) {
                    String savingResult = InteractiveUtils
                            .saveBitmap(imageBitmap, directory, String.valueOf(i));
                    if (!savingResult.equals("")) {
                        currentImage.put("image_url", savingResult);
                    }
                    else {
                        /* If an error has occurred while saving the image, stop
                         * saving further images since there would be missing
                         * pages. */
                        imageBitmap.recycle();
                        // Clearing the list leaves the cursor with no records at all rather than a
                        // partial set of pages.
                        images.clear();
                        break;
                    }
                }
                else {
                    /* If the image could not be loaded, stop saving further
                     * images since there would be missing pages. */
                    images.clear();
                    break;
                }
            }
            data.setRecords(images);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Shows every item as a numbered thumbnail (img_0, img_1, and so on) and the item at
     * insCurrentPage as the large image with its headline, so the layout needs as many numbered
     * views as there are items. Returns false as soon as one stored image cannot be read, which
     * makes the caller cancel the notification.
     */
    public static boolean applyDiscoveryLayout(
            Context context, Notification notification, Intent intent, int icon) {
        /* This prepares the XML layout for discovery. */
        try {
            RecordCursor data = (RecordCursor) intent.getSerializableExtra("interactivePush");
            int userPosition = intent.getIntExtra("insCurrentPage", 0);
            ArrayList<HashMap<String, String>> discoveries = data.getRecords();
            int numberOfDiscoveries = discoveries.size();

            notification.bigContentView = new RemoteViews(context.getPackageName(),
                        InsiderUtils.getLayoutId(context, "ins_lay_xcv_discovery"));

            /* Apply the button text. */
            HashMap<String, String> extras = data.getParams();
            notification.bigContentView.setTextViewText(InsiderUtils.getViewId(context, "ins_direction_bt"),
                    extras.get("button_text"));

            /* Apply all colors. */
            InteractiveUtils.setRemoteViewColor(context, notification, extras, "setBackgroundColor",
                    "ins_discovery_background", "background_color");
            InteractiveUtils.setRemoteViewColor(context, notification, extras, "setBackgroundColor",
                    "ins_direction_bt", "button_background_color");
            InteractiveUtils.setRemoteViewColor(context, notification, extras, "setTextColor",
                    "ins_direction_bt", "button_color");
            InteractiveUtils.setRemoteViewColor(context, notification, extras, "setTextColor",
                    "ins_dis_title", "text_color");

            for (int i = 0; i < numberOfDiscoveries; i++) {
                // A copy is used so that removing image_url, headline and id leaves the records
                // kept in the intent's cursor unchanged.
                HashMap<String, String> extra = new HashMap<>(discoveries.get(i));

                /* Apply the item text, url and deep links. */
                Bitmap image = InteractiveUtils.loadBitmap(extra.remove("image_url"));
                if (image == null) {
                    return false;
                }
                InteractiveUtils.setRemoteViewColor(context, notification, extras, "setBackgroundColor",
                        String.format(Locale.US, "bord_%d", i), "background_color");
                InteractiveUtils.setRemoteViewColor(context, notification, extras, "setBackgroundColor",
                        String.format(Locale.US, "inner_color_%d", i), "background_color");
                if (userPosition == i) {
                    /* We do the following only for the currently shown image. */
                    notification.bigContentView.setImageViewBitmap(
                            InsiderUtils.getViewId(context, "img_main"), image);
                    notification.bigContentView.setTextViewText(
                            InsiderUtils.getViewId(context, "ins_dis_title"), extra.remove("headline"));
                    // Whatever keys remain in the copy, such as id, deep links and other slide
                    // fields, become extras of the activity intent.
                    PendingIntent activityPendingIntent = createActivityPendingIntent(
                            context, intent, extra, "discovery");
                    /* Set the click listeners for the button and the image of discovery. */
                    notification.bigContentView.setOnClickPendingIntent(
                            InsiderUtils.getViewId(context, "img_main"), activityPendingIntent);
                    notification.bigContentView.setOnClickPendingIntent(
                            InsiderUtils.getViewId(context, "ins_direction_bt"), activityPendingIntent);
                    // This runs after the per-item background color, so only the current border is
                    // highlighted. For example, with insCurrentPage 1, bord_1 gets highlight_color
                    // while bord_0 and bord_2 keep background_color.
                    InteractiveUtils.setRemoteViewColor(context, notification, extras, "setBackgroundColor",
                            String.format(Locale.US, "bord_%d", i), "highlight_color");
                }
                notification.bigContentView.setImageViewBitmap(
                        InsiderUtils.getViewId(context, String.format(Locale.US, "img_%d", i)), image);
                /* Clicking a thumbnail switches to its page through a broadcast
                 * to InteractiveDirectionReceiver. */
                notification.bigContentView.setOnClickPendingIntent(
                        InsiderUtils.getViewId(context, String.format(Locale.US, "img_%d", i)),
                        createDirectionPendingIntent(context, intent, i));
                notification.bigContentView.setImageViewResource(R.id.discoveryIconIv, icon);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return true;
    }

    /**
     * Fills slots layout_0, layout_1 and onward in rotated order starting at the requested page
     * and makes them visible, so the current page sits in slot 0. It stops at the first missing
     * image and returns false, leaving the later slots as the layout defines them. Cursor position
     * 0 selects the carousel layout, and any other value selects the slider layout.
     */
    public static boolean applyCarouselLayout(
            Context context, Notification notification, Intent intent, int icon) {
        /* This prepares the XML layout for carousel or slider. */
        /* Stays true unless an image is missing. */
        boolean allImagesLoaded = true;
        try {
            RecordCursor data = (RecordCursor) intent.getSerializableExtra("interactivePush");
            ArrayList<HashMap<String, String>> carouselItems = data.getRecords();
            int numberOfCarouselItems = carouselItems.size();
            // With 3 items, page 4 gives userPosition 1, so left is 0 and right is 2. Page 0 gives
            // correctedUserPosition 3, so left is 2 and right is 1. Right can reach the item count
            // (page 2 gives 3), which the modulo wraps back to 0 on the next call.
            int requestedPage = intent.getIntExtra("insCurrentPage", 0);
            /* Round robin and start with a user-supplied position. */
            int userPosition = requestedPage % numberOfCarouselItems;
            /* Position 0 counts as the last page when computing the left button's target. */
            int correctedUserPosition = userPosition == 0 ? numberOfCarouselItems : userPosition;

            /* Pick the carousel or slider layout by the push type. */
            String layoutName = data.getPosition() == 0 ?
                    "carousel" : "slider";

            notification.bigContentView = new RemoteViews(context.getPackageName(),
                    InsiderUtils.getLayoutId(context, String.format("ins_lay_xcv_%s", layoutName)));

            for (int i = 0; i < numberOfCarouselItems; i++) {
                /* Carousel images start with user-supplied position and continue
                 * until they reach user-supplied position - 1, for all layouts. */
                int index = (i + requestedPage) % numberOfCarouselItems;
                // With 3 items and requestedPage 4, slots 0, 1 and 2 show items 1, 2 and 0.
                HashMap<String, String> extra = new HashMap<>(carouselItems.get(index));

                /* Apply the item text, url and deep links. */
                Bitmap image = InteractiveUtils.loadBitmap(extra.remove("image_url"));
                if (image == null) {
                    allImagesLoaded = false;
                    break;
                }
                int layoutId = InsiderUtils.getViewId(
                        context, String.format(Locale.US, "layout_%d", i));
                notification.bigContentView.setViewVisibility(layoutId, View.VISIBLE);
                notification.bigContentView.setImageViewBitmap(
                        InsiderUtils.getViewId(context, String.format(Locale.US, "img_%d", i)), image);
                notification.bigContentView.setTextViewText(
                        InsiderUtils.getViewId(context, String.format(Locale.US, "title_%d", i)), extra.remove("headline"));
                notification.bigContentView.setTextViewText(
                        InsiderUtils.getViewId(context, String.format(Locale.US, "content_%d", i)),
                        extra.remove("description"));

                /* Set the click listeners for each item.
                 * This is valid for both slider and carousel. */
                PendingIntent activityPendingIntent = createActivityPendingIntent(
                        context, intent, extra, layoutName);
                // Each slot's whole layout, not only its image, opens InsiderActivity with that
                // item's id and deep links.
                notification.bigContentView.setOnClickPendingIntent(layoutId, activityPendingIntent);
            }
            // With a single item there is no other page, so both arrows are hidden.
            if (numberOfCarouselItems == 1) {
                notification.bigContentView.setViewVisibility(R.id.leftBt, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.rightBt, View.GONE);
            } else {
                /* Set the click listeners for the page change buttons.
                 * The arrows switch pages through a broadcast to
                 * InteractiveDirectionReceiver. */
                int leftBtPageNumber = correctedUserPosition - 1;
                int rightBtPageNumber = userPosition + 1;
                notification.bigContentView.setOnClickPendingIntent(R.id.leftBt,
                        createDirectionPendingIntent(context, intent, leftBtPageNumber));
                notification.bigContentView.setOnClickPendingIntent(R.id.rightBt,
                        createDirectionPendingIntent(context, intent, rightBtPageNumber));
            }
            /* Add the icon to the expanded layout, too. */
            notification.bigContentView.setImageViewResource(R.id.carouselIconIv, icon);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return allImagesLoaded;
    }
}
