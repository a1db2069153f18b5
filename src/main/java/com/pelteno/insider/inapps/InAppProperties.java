/*
 * Parses an in-app message's JSONObject into typed settings: a list of buttons plus optional
 * terms, lead-input and coupon blocks, all read once in the constructor. The same JSONObject stays
 * held and backs the generic getInt, getString, getFloat and has lookups. setBodyText and
 * setHelperValue write new keys into it, so later lookups see them. Parsing runs in one try block,
 * so a missing required key or a wrong type stops everything after it, and the error is logged
 * through Insider. Sections that are absent or never reached stay null, and the getters return
 * defaults instead of throwing.
 */
package com.pelteno.insider.inapps;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppProperties {
    /**
     * Held by reference, not copied, so the setters here also change the caller's object.
     */
    private JSONObject json;
    /**
     * Filled only by the constructor, and stays empty when there is no buttons key.
     */
    private ArrayList<InAppButton> buttons = new ArrayList<>();
    /**
     * These three stay null unless their JSON block is present and parses completely.
     */
    private TermsConfig terms = null;
    private InputFieldConfig lead = null;
    private CouponConfig coupon = null;

    /**
     * Immutable description of one button; the constructor sets every field, so the -1 and
     * empty-string field defaults never survive construction.
     */
    class InAppButton {
        private int position = -1;
        private int action = -1;
        private float borderRadius = -1.0f;
        private float textSize = -1.0f;
        private String backgroundColor = "", buttonText = "", textColor = "", actionHelper = "", buttonEvent = "";
        private Map<String, Object> attributes = null;


        public InAppButton(int position, float borderRadius, float textSize, String backgroundColor, String buttonText, String textColor, int action,String actionHelper, String buttonEvent,  Map<String, Object> attributes) {
            this.position = position;
            this.borderRadius = borderRadius;
            this.textSize = textSize;
            this.backgroundColor = backgroundColor;
            this.buttonText = buttonText;
            this.textColor = textColor;
            this.action=action;
            this.actionHelper=actionHelper;
            this.buttonEvent=buttonEvent;
            this.attributes = attributes;
        }

        public String getButtonEvent() {
            return buttonEvent;
        }

        public int getPosition() {
            return position;
        }

        public float getBorderRadius() {
            return borderRadius;
        }

        public float getTextSize() {
            return textSize;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getTextColor() {
            return textColor;
        }

        public int getAction() {
            return action;
        }

        public String getActionHelper() {
            return actionHelper;
        }

        public Map<String, Object> getAttributes() {
            return attributes;
        }
    }

    /**
     * Immutable holder for the terms block; all five values come straight from required JSON keys.
     */
    class TermsConfig {
        private String link = "", text = "", textColor = "",acceptError="";
        private float textSize = 0f;

        TermsConfig(String link, String text, String textColor,String acceptError, float textSize) {
            this.link = link;
            this.text = text;
            this.acceptError=acceptError;
            this.textColor = textColor;
            this.textSize = textSize;
        }

        public String getLink() {
            return link;
        }

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }
        public String getAcceptError() {
            return acceptError;
        }

        public float getTextSize() {
            return textSize;
        }
    }

    /**
     * Immutable holder for the lead-input block; the parser passes 0 for validationType and an
     * empty string for leadAttributeKey when those keys are absent.
     */
    class InputFieldConfig {
        private String hintText = "";
        private String inputError="";
        private String leadAttributeKey="";
        private int validationType=0;

        InputFieldConfig(String hintText,String inputError,int validationType,String leadAttributeKey) {
            this.hintText = hintText;
            this.inputError=inputError;
            this.leadAttributeKey=leadAttributeKey;
            this.validationType=validationType;
        }

        public String getHintText() {
            return hintText;
        }

        public String getLeadAttributeKey() {
            return leadAttributeKey;
        }

        public String getInputError() {
            return inputError;
        }

        public int getValidationType() {
            return validationType;
        }

    }

    class CouponConfig {
        private String coupon = "";
        private String textColor = "";
        private float textSize = -1f;

        CouponConfig(String coupon, String textColor, float textSize) {
            this.textSize = textSize;
            this.coupon = coupon;
            this.textColor = textColor;
        }

        public String getCoupon() {
            return coupon;
        }

        public float getTextSize() {
            return textSize;
        }

        public String getTextColor() {
            return textColor;
        }

    }


    public InAppProperties(JSONObject json) {
        this.json = json;

        // One try covers all sections, so an exception in an earlier section leaves every later
        // one unparsed; a null json also lands in this catch.
        try {
            if (this.json.has("buttons")) {
                JSONArray buttons = this.json.getJSONArray("buttons");

                if (buttons != null && buttons.length() > 0) {
                    for (int i = 0; i < buttons.length(); i++) {
                        JSONObject button = buttons.getJSONObject(i);

                        // Created for every button, so getAttributes returns an empty map rather
                        // than null when buttonAttribute is missing.
                        Map<String, Object> attributes = new HashMap<>();
                        // Optional button keys get defaults: action becomes -1, and actionHelper
                        // and buttonEvent become an empty string.
                        int action=button.has("action") ? button.getInt("action") : -1;
                        String actionHelper=button.has("actionHelper") ? button.getString("actionHelper") : "";
                        String buttonEvent=button.has("buttonEvent") ? button.getString("buttonEvent") : "";
                        if (button.has("buttonAttribute")) {
                            JSONObject buttonAttribute = button.getJSONObject("buttonAttribute");

                            for (Iterator<String> iterator = buttonAttribute.keys(); iterator.hasNext(); ) {
                                String key = iterator.next();


                                // Values are stored as JSONObject.get returns them, so nested
                                // objects or arrays stay org.json types.
                                Object value = buttonAttribute.get(key);


                                attributes.put(key, value);
                            }
                        }

                        // These six keys are required; for example, a button with buttonPosition 1
                        // but no textColor throws here, which keeps the buttons added before it
                        // and drops it and everything after.
                        this.buttons.add(new InAppButton(button.getInt("buttonPosition"), (float) button.getDouble("borderRadius"), (float) button.getDouble("textSize"),
                                button.getString("backgroundColor"), button.getString("buttonText"), button.getString("textColor"),action,actionHelper,buttonEvent, attributes));
                    }
                }
            }
            if (this.json.has("terms")) {
                JSONObject terms = this.json.getJSONObject("terms");

                this.terms = new TermsConfig(terms.getString("link"), terms.getString("text"), terms.getString("textColor"),terms.getString("acceptError"), (float) terms.getDouble("textSize"));
            }
            if (this.json.has("lead")) {
                JSONObject lead = this.json.getJSONObject("lead");
                String leadAttributeKey= lead.has("leadAttributeKey") ? lead.getString("leadAttributeKey") : "";
                int validationType = lead.has("validationType") ? lead.getInt("validationType") : 0;

                // hintText and inputError are required; a missing one leaves lead null and the
                // coupon block unparsed.
                this.lead = new InputFieldConfig(lead.getString("hintText"), lead.getString("inputError"),validationType,leadAttributeKey);

            }
            if (this.json.has("coupon")) {
                JSONObject coupon = this.json.getJSONObject("coupon");

                // Built only after all three keys read cleanly, so a partial coupon block leaves
                // coupon null.
                this.coupon = new CouponConfig(coupon.getString("coupon"), coupon.getString("textColor"), (float) coupon.getDouble("textSize"));

            }

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Returns the internal list itself, so callers share it and can change it.
     */
    public ArrayList<InAppButton> getButtons() {
        return buttons;
    }

    /**
     * Adds or overwrites bodyText in the held JSON, so a later getString("bodyText") returns it;
     * failures are ignored without logging.
     */
    public void setBodyText(String bodyText) {
        try {
            json.put("bodyText", bodyText);
        } catch (Exception ignored) {

        }
    }

    /**
     * Writes the top-level actionHelper key, not the actionHelper of any button parsed earlier.
     */
    public void setHelperValue(String helperValue) {
        try {
            json.put("actionHelper", helperValue);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns -1 when the key is missing or not numeric, without logging, so a failure cannot be
     * told apart from a stored -1.
     */
    public int getInt(String key) {
        int value = -1;
        try {
            value = json.getInt(key);
        } catch (Exception ignored) {
        }

        return value;
    }

    public TermsConfig getTerms() {
        return terms;
    }

    public InputFieldConfig getLead() {
        return lead;
    }

    /**
     * Checks json for null first, so it returns false instead of throwing.
     */
    public boolean has(String key) {
        return json != null && json.has(key);
    }

    public CouponConfig getCoupon() {
        return coupon;
    }

    /**
     * Returns an empty string on a missing key and logs the exception, unlike getInt.
     */
    public String getString(String key) {
        String value = "";
        try {
            value = json.getString(key);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return value;
    }

    /**
     * Reads the value as a double and narrows it to float; returns -1f and logs when the key is
     * missing or not numeric.
     */
    public float getFloat(String key) {
        float value = -1f;
        try {
            value = (float) json.getDouble(key);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return value;
    }
}
