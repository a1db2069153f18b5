/*
 * Parses an XML status reply into a ServiceStatus with a pull parser, walking events until the
 * apiResponse element closes. parseResponse stores the text through setContent and runs
 * BaseResponse.execute, which calls parseContent between the before and after hooks. It then casts
 * the stored result. Tag names match without regard to letter case at any depth, and the result is
 * published only when the closing apiResponse tag is seen.
 */
package com.dorvarix.response;

import android.net.ParseException;
import android.util.Xml;

import com.dorvarix.model.ServiceStatus;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlApiResponse
 * 
 *
 */
public class XmlApiResponse extends BaseResponse {

    /**
     * XmlApiResponse tags
     */
    private static final String TAG_API_RESPONSE = "apiResponse";

    private static final String ATTR_SUCCESS = "success";

    private static final String TAG_DATA = "data";

    private static final String TAG_ANALYTICS = "analytics";

    private static final String TAG_ID = "id";

    private static final String TAG_STAT_ID = "statId";

    private static final String TAG_IS_ALIVE = "isAlive";

    private static final String TAG_NEXT_STATUS_CHECKING_DATE = "nextStatusCheckingDate";

    private static final String TAG_CODE = "code";

    private static final String TAG_LABEL = "label";

    private static final String VALUE_TRUE = "true";

    /*
     * (non-Javadoc)
     * 
     * @see com.dorvarix.response.BaseResponse#parseContent()
     */
    @Override
    public void parseContent() throws XmlPullParserException, IOException,
            ParseException {

        ServiceStatus result = null;
        XmlPullParser parser = Xml.newPullParser();

        parser.setInput(new StringReader(content));
        int eventType = parser.getEventType();
        boolean done = false;

        // Parsing stops at the end of the document or right after the closing apiResponse tag, so
        // anything after that tag is ignored.
        while (eventType != XmlPullParser.END_DOCUMENT && !done) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // Creating the object at document start lets child tags be recorded even
                    // outside an apiResponse element. An apiResponse start tag then replaces it
                    // with a fresh object, dropping those values.
                    result = new ServiceStatus();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equalsIgnoreCase(TAG_API_RESPONSE)) {
                        result = new ServiceStatus();
                        // A missing success attribute on the apiResponse tag counts as not
                        // successful.
                        if (VALUE_TRUE.equalsIgnoreCase(
                                parser.getAttributeValue(null, ATTR_SUCCESS))) {
                            result.setSuccess(true);
                        } else {
                            result.setSuccess(false);
                        }
                    } else if (name.equalsIgnoreCase(TAG_ID) && result != null) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the next() call at the bottom moves past that tag.
                        result.setServiceId(parser.nextText());
                    } else if (name.equalsIgnoreCase(TAG_STAT_ID)
                            && result != null) {
                        result.setStatusId(parser.nextText());
                    } else if (name.equalsIgnoreCase(TAG_IS_ALIVE)
                            && result != null) {
                        // Any text other than true in any letter case, including an empty element,
                        // sets alive to false.
                        if (parser.nextText().equalsIgnoreCase(VALUE_TRUE)) {
                            result.setAlive(true);
                        } else {
                            result.setAlive(false);
                        }
                    } else if (name
                            .equalsIgnoreCase(TAG_NEXT_STATUS_CHECKING_DATE)
                            && result != null) {
                        result.setNextCheckDate(parser.nextText());
                    } else if (name.equalsIgnoreCase(TAG_CODE)
                            && result != null) {
                        result.setCode(parser.nextText());
                    } else if (name.equalsIgnoreCase(TAG_LABEL)
                            && result != null) {
                        result.setLabel(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Without this closing tag the result field keeps its previous value, which is
                    // null on a new instance, so parseResponse returns null.
                    if (parser.getName().equalsIgnoreCase(TAG_API_RESPONSE)
                            && result != null) {
                        this.result = result;
                        done = true;

                    }
                    break;
            }
            eventType = parser.next();
        }

    }

    public ServiceStatus parseResponse(String content)
            throws IOException, ParseException, XmlPullParserException {
        // setContent marks content as present even for null, and a null string then throws
        // NullPointerException in the StringReader constructor.
        this.setContent(content);
        this.execute();
        // A reused instance keeps its earlier result when the new document lacks a closing
        // apiResponse tag.
        return (ServiceStatus) this.getResult();
    }
}
