package de.torletec.zepclock.xml;

import de.torletec.zepbase.xml.XmlData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlConnectData extends XmlData {
    static final String ns = null;
    String url;
    String key;

    public static String getNs() {
        return ns;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void readFrom(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must sit on the <zep> start tag, or require throws; with ns null, any
        // namespace matches. Only the end of zep ends the loop, so other children are passed by.
        parser.require(XmlPullParser.START_TAG, ns, "zep");
        while (parser.next() != XmlPullParser.END_TAG || !"zep".equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A repeated url or key element overwrites the earlier value, and a missing one leaves
            // the field null.
            if ("url".equals(name)) {
                url = readText(parser);
            }
            if ("key".equals(name)) {
                key = readText(parser);
            }
        }
    }
}
