/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: builds the PList tree from the SAX events of a plist document. */
package com.longevitysoft.android.xml.plist;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.Integer;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.Scalar;

public class PListXMLHandler extends DefaultHandler {

    private PList plist;
    private final Deque<PListObject> containers = new ArrayDeque<PListObject>();
    private final Deque<java.lang.String> containerKeys = new ArrayDeque<java.lang.String>();
    private java.lang.String key;
    private final StringBuilder text = new StringBuilder();

    public PList getPlist() {
        return plist;
    }

    public void setPlist(PList plist) {
        this.plist = plist;
    }

    @Override
    public void startDocument() {
        plist = null;
        containers.clear();
        containerKeys.clear();
        key = null;
    }

    @Override
    public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes attributes) {
        java.lang.String name = qName == null || qName.isEmpty() ? localName : qName;
        text.setLength(0);
        if ("plist".equals(name)) {
            plist = new PList();
        } else if ("dict".equals(name) || "array".equals(name)) {
            containers.push("dict".equals(name) ? new Dict() : new Array());
            containerKeys.push(key == null ? "" : key);
            key = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
        java.lang.String name = qName == null || qName.isEmpty() ? localName : qName;
        java.lang.String value = text.toString();
        text.setLength(0);
        switch (name) {
            case "key":
                key = value;
                return;
            case "dict":
            case "array":
                PListObject done = containers.pop();
                key = containerKeys.pop();
                attach(done);
                return;
            case "string": {
                com.longevitysoft.android.xml.plist.domain.String s = new com.longevitysoft.android.xml.plist.domain.String();
                s.setValue(value);
                attach(s);
                return;
            }
            case "integer": {
                Integer i = new Integer();
                i.setValue(value);
                attach(i);
                return;
            }
            case "real": {
                Real r = new Real();
                r.setValue(value);
                attach(r);
                return;
            }
            case "true":
                attach(new Scalar(PListObjectType.TRUE, "true"));
                return;
            case "false":
                attach(new Scalar(PListObjectType.FALSE, "false"));
                return;
            case "date":
                attach(new Scalar(PListObjectType.DATE, value.trim()));
                return;
            case "data":
                attach(new Scalar(PListObjectType.DATA, value.replaceAll("\\s", "")));
                return;
            default:
        }
    }

    private void attach(PListObject value) {
        PListObject parent = containers.peek();
        if (parent instanceof Dict) {
            if (key != null) {
                ((Dict) parent).putConfig(key, value);
            }
            key = null;
        } else if (parent instanceof Array) {
            ((Array) parent).add(value);
        } else {
            if (plist == null) {
                plist = new PList();
            }
            plist.setRootElement(value);
        }
    }
}
