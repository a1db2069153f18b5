package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.res.Configuration;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderCore;
import com.pelteno.insider.InsiderConfig;
import com.pelteno.insider.e.JsonBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages and controls In App Notifications
 */
public class InAppManager {

    /**
     * Dialogs per trigger, kept sorted by PriorityComparator; activeInApps maps an activity's
     * simple class name to its dialog.
     */
    private HashMap<String, ArrayList<InAppDialog>> inAppsByTrigger;
    private HashMap<String, InAppDialog> activeInApps;

    public InAppManager() {
        inAppsByTrigger = new HashMap<>();
        activeInApps = new HashMap<>();
    }

    /**
     * adds the In App notification for the provided trigger and prioritizes it
     *
     * @param trigger  trigger key
     * @param inAppDialog target dialog
     */
    private void addInApp(String trigger, InAppDialog inAppDialog) {
        try {
            ArrayList<InAppDialog> inApps = inAppsByTrigger.get(trigger);
            if (inApps == null) {
                inApps = new ArrayList<>();
            }

            inApps.add(inAppDialog);

            // The list is re-sorted after each add so index 0 stays the first candidate.
            Collections.sort(inApps, new PriorityComparator());
            inAppsByTrigger.put(trigger, inApps);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * parses content into In App notification data
     *
     * @param jsonObject data of the In App notification
     */
    private void parseInApp(JSONObject jsonObject) {
        try {
            String trigger = jsonObject.getString("trigger");
            int delay = 0;
            if (jsonObject.has("delay")) {
                delay = jsonObject.getInt("delay");
            }
            int inAppId = 0;
            if (jsonObject.has("inapp_id")) {
                inAppId = jsonObject.getInt("inapp_id");
            }
            int variantId = 0;
            if (jsonObject.has("variant_id")) {
                variantId = jsonObject.getInt("variant_id");
            }

            // -1 marks a missing trigger_count, which makes the comparator fall back to category.
            int priority = -1;
            if (jsonObject.has("trigger_count")) {
                priority = jsonObject.getInt("trigger_count");
            }
            InAppDialog inAppDialog = new InAppDialog.InAppDialogBuilder()
                    .setData(jsonObject.getJSONObject("content"))
                    .setVariantId(variantId)
                    .setInappId(inAppId)
                    .setEventName(jsonObject.getString("show_type"))
                    .setCategory(jsonObject.getInt("priority"))
                    .setDelaySeconds(delay)
                    .setTitle(trigger)
                    .setPriority(priority)
                    .build();

            addInApp(trigger, inAppDialog);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Parse In App notifications under the connected_inapps key. Removes nested in app notifications after being parsed and
     * added into memory
     *
     * @param content     JSONObject
     */
    private void parseConnectedInApps(JSONObject content) {
        try {
            if (content.has("connected_inapps")) {
                JSONArray inApps = content.getJSONArray("connected_inapps");

                for (int i = 0; i < inApps.length(); i++) {
                    JSONObject innerContent = inApps.getJSONObject(i);

                    parseInApp(innerContent);
                }

                // Nested entries are removed after parsing so the parent content no longer holds
                // them.
                content.remove("connected_inapps");
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Compares in app notifications for a trigger according to their categories and priorities
     */
    private class PriorityComparator implements Comparator<InAppDialog> {
        public int compareInApps(InAppDialog inAppOne, InAppDialog inAppTwo) {

            try {
                // Lower values sort first. Priority decides only when both are set and differ;
                // otherwise category does, and errors give 0.
                if (inAppOne.getPriority() != -1 && inAppTwo.getPriority() != -1
                        && inAppOne.getPriority() != inAppTwo.getPriority()) {
                    if (inAppOne.getPriority() > inAppTwo.getPriority()) {
                        return 1;
                    } else if (inAppOne.getPriority() < inAppTwo.getPriority()) {
                        return -1;
                    }
                } else {
                    if (inAppOne.getCategory() > inAppTwo.getCategory()) {
                        return 1;
                    } else if (inAppOne.getCategory() < inAppTwo.getCategory()) {
                        return -1;
                    }
                }
            } catch (Exception e) {
                Insider.Instance.putLog(e);
            }


            return 0;
        }

        @Override
        public int compare(InAppDialog o1, InAppDialog o2) {
            return compareInApps(o1, o2);
        }
    }

    /**
     * returns true if there is an inapp notification for the current activity
     *
     * @return true if there is an inapp for the current activity
     */
    private boolean hasActiveInApp(String activityName) {
        // Keys are simple class names, so two instances of one activity share an entry.
        return activeInApps != null && activeInApps.size() > 0 &&
                activeInApps.containsKey(activityName) && activeInApps.get(activityName) != null;
    }

    /**
     * removes requested trigger from memory
     *
     * @param trigger trigger key on the In App memory
     */
    private void removeTrigger(String trigger) {
        try {
            inAppsByTrigger.remove(trigger);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * collects the events and input data of the inapp histories and clears memory
     *
     * @return payload
     */
    public JsonBundle collectPayload() {
        JsonBundle jobj = new JsonBundle();

        try {
            JSONArray allEvents = new JSONArray();
            JSONArray allAttributes = new JSONArray();
            for (String key : inAppsByTrigger.keySet()) {
                ArrayList<InAppDialog> inApps = inAppsByTrigger.get(key);

                if (inApps != null && inApps.size() > 0) {
                    for (InAppDialog dialog : inApps) {
                        JSONObject events = dialog.toImpressionJson();

                        if (events.length() > 0) {
                            allEvents.put(events);
                        }

                        JSONObject attributes = dialog.toInputJson();
                        if (attributes.length() > 0) {
                            allAttributes.put(attributes);
                        }

                        dialog.dismissImmediately();
                    }
                }
            }

            if (allEvents.length() > 0) {
                jobj.setEvents(allEvents);
            }

            if (allAttributes.length() > 0) {
                jobj.setAttributes(allAttributes);
            }

            inAppsByTrigger.clear();
            activeInApps.clear();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return jobj;
    }

    /**
     * returns In App ids for a trigger
     *
     * @param trigger trigger key
     * @return ids for In App and its variant
     */
    public JSONObject getTriggerIds(String trigger) {
        JSONObject tData = new JSONObject();

        try {
            ArrayList<InAppDialog> inApps = getInAppsForTrigger(trigger);

            // The first dialog in sorted order supplies the ids; with no dialogs the object stays
            // empty.
            if (inApps.size() > 0) {
                InAppDialog inapp = inApps.get(0);

                tData.put("inapp_id", inapp.getInappId());
                tData.put("variant_id", inapp.getVariantId());
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return tData;
    }

    /**
     * check for an In App to show after another activity appeared
     *
     * @param activity the newly displayed activity
     */
    public void onActivityShown(Activity activity) {
        canShowInApp(activity);
    }

    /**
     * adds the In App notification for a successful event trigger
     *
     * @param content  json content for the trigger
     * @param activity current activity
     */
    public void onEventTriggered(String content, Activity activity) {
        try {
            JSONObject data = new JSONObject(content);
            // The replaced trigger and any earlier event trigger are dropped before the new event
            // dialog is added.
            removeTrigger(InsiderConfig.replacedTrigger);

            parseConnectedInApps(data);

            final InAppDialog inAppDialog = new InAppDialog.InAppDialogBuilder()
                    .setData(data)
                    .setVariantId(0)
                    .setInappId(0)
                    .setEventName("event")
                    .setCategory(30)
                    .setDelaySeconds(0)
                    .setTitle(InsiderConfig.eventTrigger)
                    .build();

            removeTrigger(InsiderConfig.eventTrigger);
            activeInApps.put(activity.getClass().getSimpleName(), inAppDialog);
            addInApp(InsiderConfig.eventTrigger, inAppDialog);
            // Tagging is deferred while the activity cannot take a trigger yet, and the trigger is
            // queued instead.
            if (InsiderCore.shouldDelayTrigger(activity)) {
                InsiderCore.delayedTriggers.add(InsiderConfig.eventTrigger);
            } else {
                Insider.Instance.tagEvent(activity, InsiderConfig.eventTrigger);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * parses provided json array into in app objects
     *
     * @param data data array for In App objects
     */
    public void loadInApps(JSONArray data) {
        try {
            for (int i = 0, size = data.length(); i < size; i++) {
                final JSONObject jsonObject = data.getJSONObject(i);

                loadInApp(jsonObject);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * parses a json object into in app notification and puts the notification into memory
     *
     * @param data data for In App item
     */
    public synchronized void loadInApp(JSONObject data) {
        try {
            JSONObject content = data.getJSONObject("content");

            parseConnectedInApps(content);
            parseInApp(data);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * returns all In App notifications for the given trigger
     *
     * @param trigger trigger key
     * @return In App notifications of the trigger
     */
    public ArrayList<InAppDialog> getInAppsForTrigger(String trigger) {
        ArrayList<InAppDialog> list = new ArrayList<>();
        try {
            if (inAppsByTrigger.containsKey(trigger)) {
                // This returns the stored list itself, so changes by the caller alter the
                // manager's state.
                list = inAppsByTrigger.get(trigger);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return list;
    }

    /**
     * shows the next in app notification that needs to be displayed for a trigger
     *
     * @param trigger trigger to show the inapp from
     * @param activity activity to show the inapp on
     */
    public void showInApp(String trigger, Activity activity) {
        try {
            if (canShowInApp(activity) && inAppsByTrigger.size() > 0 && inAppsByTrigger.get(trigger) != null) {
                final InAppDialog inAppDialog = getNextInApp(trigger);

                if (inAppDialog != null) {
                    // A dialog still attached elsewhere is dismissed from that activity first.
                    Activity attachedActivity = inAppDialog.getActivity();
                    if (attachedActivity != null)
                        dismissInApp(attachedActivity.getClass().getSimpleName());

                    inAppDialog.show(activity, true);
                    activeInApps.put(activity.getClass().getSimpleName(), inAppDialog);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Returns false while a dialog is showing for this activity, after re-showing it in portrait,
     * or in landscape; a dialog that is no longer showing is dropped from activeInApps.
     */
    public boolean canShowInApp(Activity activity) {
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        try {
            orientation = activity.getResources().getConfiguration().orientation;
            InAppDialog inApp = activeInApps.get(activity.getClass().getSimpleName());
            if (inApp != null) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT &&
                        inApp.isShowing()) {
                    Activity attachedActivity = inApp.getActivity();
                    // there is an in-app for the old instance of the activity, therefore release it and create a new one for new instance
                    if (attachedActivity != null && !activity.equals(attachedActivity))
                        inApp.release();

                    inApp.show(activity, false);

                    return false;
                } else if (inApp.isShowing()) {
                    return false;
                } else {
                    activeInApps.remove(activity.getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        // in-app views are not displayed in landscape mode
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void updateTrigger(String trigger) {
        try {
            // Only the first helper-trigger dialog gets the value.
            ArrayList<InAppDialog> inApps = getInAppsForTrigger(InsiderConfig.helperTrigger);

            if (inApps.size() > 0) {
                inApps.get(0).setHelperValue(trigger);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * dismisses the In App shown on the given activity
     *
     * @param activityName simple class name of the activity
     */
    public void dismissInApp(String activityName) {
        try {
            if (hasActiveInApp(activityName)) {
                final InAppDialog inAppDialog = activeInApps.get(activityName);

                // dismissImmediately drops the dialog at once, whereas finishInApp calls hide.
                inAppDialog.dismissImmediately();
                activeInApps.remove(activityName);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void finishInApp(String activityName) {
        try {
            if (hasActiveInApp(activityName)) {
                final InAppDialog inAppDialog = activeInApps.get(activityName);

                inAppDialog.hide();
                activeInApps.remove(activityName);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Looks through all In App content and gets a not displayed item
     *
     * @param trigger trigger key on the In App memory
     * @return not shown In App Notification
     */
    public InAppDialog getNextInApp(String trigger) {
        // Returns the first dialog in sorted order whose impression is not counted yet, or null.
        if (inAppsByTrigger.size() > 0 && inAppsByTrigger.get(trigger) != null) {
            for (InAppDialog inAppDialog : inAppsByTrigger.get(trigger)) {
                if (!inAppDialog.isImpressionCounted()) {
                    return inAppDialog;
                }
            }
        }
        return null;
    }
}
