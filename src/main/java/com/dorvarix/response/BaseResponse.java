package com.dorvarix.response;

import android.net.ParseException;

import com.dorvarix.util.AnalyticLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * BaseResponse super class for response
 * 
 *
 */
public abstract class BaseResponse {

    protected boolean executed = false;

    protected boolean hasContent = false;

    protected String content;

    protected Object result;

    protected void onBeforeParse() {

    }

    protected void onAfterParse() {
    }

    /**
     * getResult
     * 
     * @return returns object wrapping the result
     */

    public Object getResult() {
        // The ternary returns result unchanged; null until execute has parsed a full response.
        return (result != null) ? result : null;
    }

    /**
     * logResponse
     */
    public void logResponse() {
        if (content != null) {
            AnalyticLog.debug("Response\n");
            AnalyticLog.debug(content);

        }
    }

    /**
     * Executing the parsing
     * 
     * @throws XmlPullParserException
     * 
     * @throws ParseException
     * @throws IOException
     */
    public void execute() throws XmlPullParserException, IOException, ParseException {
        // Without setContent, execute does nothing and executed stays false.
        if (hasContent) {
            onBeforeParse();
            parseContent();
            onAfterParse();
            // Set only after both hooks and parseContent return; an exception leaves executed
            // false.
            executed = true;
        }
    }

    /**
     * setContent
     * 
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
        // Marks content present even when content is null, so parseContent then sees a null
        // content.
        this.hasContent = true;
    }

    /**
     * parseContent
     * 
     * @throws XmlPullParserException
     * 
     * @throws ParseException
     * @throws IOException
     */
    public abstract void parseContent() throws XmlPullParserException, IOException,
            ParseException;

}
