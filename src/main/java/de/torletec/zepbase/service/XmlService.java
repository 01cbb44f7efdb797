package de.torletec.zepbase.service;

import android.util.Log;
import android.util.Xml;

import de.torletec.zepbase.xml.XmlData;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-Parser for the xml communication layer.
 *
 */
public class XmlService extends Service {

    /**
     * Singleton pull parser that fills XmlData objects from XML strings.
     */
    static final String TAG = "XmlService";
    private static String ns = null;

    private static XmlService instance;

    public static XmlService get() {
        if (instance == null) {
            instance = new XmlService();
        }
        return instance;
    }

    private XmlService() {
    }

    /**
     * instantiates and fills a new xml data class
     * @param classT the class to return, must be derived from XmlData
     * @param data the data to parse
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    @SuppressWarnings({ "unchecked" })
    public <T extends XmlData> T parseXml(Class<T> classT, String data) throws XmlPullParserException, IOException {

        StringReader reader = new StringReader(data);
        XmlPullParser parser = Xml.newPullParser();
        // Namespaces are not processed, so tag names are read with any prefix as written.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(reader);
        // Moves to the first start tag before readFrom runs; fails if the input does not begin
        // with an element.
        parser.nextTag();

        T result = null;
        try {
            // The class needs an accessible no-argument constructor; otherwise the error is logged
            // and null is returned.
            result = classT.newInstance();
            // Parse errors from readFrom propagate to the caller.
            result.readFrom(parser);
        }
        catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }
}
