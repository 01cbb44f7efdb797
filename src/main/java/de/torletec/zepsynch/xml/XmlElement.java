package de.torletec.zepsynch.xml;

import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepsynch.settings.ZepSynchSettings;

import java.util.Date;
import java.util.Map;

public abstract class XmlElement
{
	XmlParser parser;
	XmlElement parent;
	String currentStringValue;
	
	
	public XmlElement(){}
	public XmlElement(Map<String, String> attributes){}
	
	/** To check for element name in XML data for that element */
	protected abstract String myElementName();
	
	/**
	 * sets the attributes of element
	 */
	protected void startElement(XmlParser parser, String name, Map<String, String> attributes) {
		currentStringValue = "";// cleans currentStringValue to be used for that element
	}

	/**
	 * when an element is closed, then the string value is assigned to the element.
	 * </element> means element is closed.
	 */
	protected void endElement(XmlParser parser, String name) {
		if (myElementName().equalsIgnoreCase(name)) {
			endParsing();
		}
	}

	/**
	 * after reading <element>, then predecessor as parent and own as current element is set
	 * @param parser the parser in which this element becomes the current element.
	 * @param parent will be the current as parent element
	 */
	public void startParsing(XmlParser parser, XmlElement parent)
	{
		this.parent = parent;
		this.parser = parser;
		if(parser != null && parent != null) parser.setCurrentElement(this);
	}

	/** Return to parent element.*/
	protected void endParsing()
	{
		if(parent != null && parser != null) parser.setCurrentElement(parent);
	}

	/** Assign XML string value to element*/
	protected void foundCharacters(XmlParser parser, String text)
	{
		if (!TextUtils.isEmpty(text))
		{
			currentStringValue += text;
		}
	}

	/** Return string value of element*/
	protected String currentStringValue()
	{
		return currentStringValue;
	}

	/** Return int value of element*/
	protected int currentStringValueAsInt(int def)
	{
		String s = currentStringValue().trim();
		if (s != null)
		{
			try
			{
				def = Integer.valueOf(s);
			}
			catch (Exception e)
			{
			}
		}
		return def;
	}
	
	/** Return long value of element*/
	protected long currentStringValueAsLong(long def)
	{
		String s = currentStringValue().trim();
		if (s != null)
		{
			try
			{
				def = Long.valueOf(s);
			}
			catch (Exception e)
			{
			}
		}
		return def;
	}
	
	/** Return true, if number > 0 of element*/
	protected boolean currentStringValueAsBoolean()
	{
		return currentStringValueAsInt(0) > 0;
	}

	/** Return Date value of element as Date*/
	protected Date currentStringValueAsDate()
	{
		return DateHelper.dateFromString(currentStringValue());
	}

	protected void resetCurrentStringValue()
	{
		currentStringValue = "";
	}
	
	/**
	 * XML parsing error occured. (usually server problems)
	 */
	public void parserErrorOccured(XmlParser parser, Exception exception)
	{
		Log.e(XmlElement.class.getSimpleName(), getClass().getName(), exception);
	}

	/** Element exists in XML data, but is not handled by this class */
	protected void elementNotHandled(String elementName)
	{
		if(ZepSynchSettings.DEBUG) // development, not needed in release
			Log.d(getClass().getSimpleName(), "Element '" + elementName + "' not handled.");
	}

	/** Case-insensitive string comparison */
	protected boolean equals(String lhs, String rhs)
	{
		return lhs.equalsIgnoreCase(rhs);
	}
}
