/*
 * Drives a pull parser over an input stream and sends each start tag, end tag and text event to
 * whichever element is current. Elements change the current element through setCurrentElement when
 * they open a child or close themselves, so control moves down to children and back up to parents.
 * parse returns the element that is current when the document ends.
 */
package de.torletec.zepsynch.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser
{
	final static Map<String, String> EMPTY_ATTRIBUTES_MAP = new HashMap<String, String>(0);

	InputStream input;
	XmlElement currentElement;
    XmlPullParser mParser;

	public XmlParser(InputStream inputStream, XmlElement root) throws XmlPullParserException
	{
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        mParser = factory.newPullParser();
        mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

		mParser.setInput(inputStream, null);
		currentElement = root;
	}

	/**
	 * Parse xml and return root
	 * @return root
	 */
	public XmlElement parse() throws XmlPullParserException, IOException
	{
        int eventType = mParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String currentTagName;

			switch (eventType)
			{
				case XmlPullParser.START_TAG: // <tag>

					currentTagName = mParser.getName();
					int count = mParser.getAttributeCount();
					// Tags without attributes all share one empty map, so handlers must not write
					// into the map they receive.
					Map<String, String> attributes = EMPTY_ATTRIBUTES_MAP;

					if (count > 0)
					{
						attributes = new HashMap<String, String>();

						for(int i = 0; i < count; i++)
						{
							attributes.put(mParser.getAttributeName(i), mParser.getAttributeValue(i));
						}
					}

					// Start the handling of the current element:
					currentElement.resetCurrentStringValue();
					// Text was cleared just before this, so an element's value holds only the text
					// seen since its most recent tag.
					currentElement.startElement(this, currentTagName, attributes);
					break;

				case XmlPullParser.END_TAG: // </tag>
					currentTagName = mParser.getName();
					// The end tag goes to the element that is current now, which may hand over to
					// its parent inside endElement; the reset that follows then clears the text of
					// the new current element.
					currentElement.endElement(this, currentTagName);
					currentElement.resetCurrentStringValue();
					break;

				case XmlPullParser.TEXT: // value
					String tagText = mParser.getText();
					currentElement.foundCharacters(this, tagText);
					break;

				default:
					break;
			}

			eventType = mParser.next();
		}

		return currentElement;
	}

	public void setCurrentElement(XmlElement currentElement) {
		this.currentElement = currentElement;
	}
}
