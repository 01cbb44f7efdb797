/*
 * Base for objects that fill themselves from an XML pull parser through readFrom, with a helper
 * that reads an element's text.
 */
package de.torletec.zepbase.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlData {

    public abstract void readFrom(XmlPullParser parser) throws XmlPullParserException, IOException;

    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Expects the parser on a start tag. For an empty element next() returns END_TAG, so the
        // result is "" and the parser stays on that tag; with text, the parser moves on to the
        // closing tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
