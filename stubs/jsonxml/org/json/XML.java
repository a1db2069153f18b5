package org.json;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for org.json's XML (org.json:json:20090211), whose parser calls a JSONObject method the
 * platform's org.json lacks. Same shape of result: each element becomes a key of its parent, its
 * attributes keys of its own object, its text "content"; repeated names gather into a JSONArray,
 * and an element with only text becomes that text.
 */
public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(string));
            java.util.ArrayDeque<JSONObject> stack = new java.util.ArrayDeque<>();
            java.util.ArrayDeque<String> names = new java.util.ArrayDeque<>();
            stack.push(root);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    stack.push(element);
                    names.push(parser.getName());
                } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    stack.peek().accumulate("content", parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    JSONObject element = stack.pop();
                    String name = names.pop();
                    if (element.length() == 0) {
                        stack.peek().accumulate(name, "");
                    } else if (element.length() == 1 && element.has("content")) {
                        stack.peek().accumulate(name, element.get("content"));
                    } else {
                        stack.peek().accumulate(name, element);
                    }
                }
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(String.valueOf(e));
        }
        return root;
    }
}
