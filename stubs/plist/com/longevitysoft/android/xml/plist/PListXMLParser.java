/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: parses plist XML text or a stream with a SAX handler. */
package com.longevitysoft.android.xml.plist;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PListXMLParser {

    private DefaultHandler handler;

    public DefaultHandler getHandler() {
        return handler;
    }

    public void setHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    public void parse(String xml) throws IOException, SAXException {
        if (xml == null) {
            throw new IllegalArgumentException("xml is null");
        }
        parse(new InputSource(new StringReader(xml)));
    }

    public void parse(InputStream input) throws IOException, SAXException {
        if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        parse(new InputSource(input));
    }

    private void parse(InputSource source) throws IOException, SAXException {
        if (handler == null) {
            throw new IllegalStateException("handler is not set");
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            try {
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException ignored) {
                // the parser loads no DTD of its own
            }
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
