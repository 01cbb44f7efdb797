/*
 * Holds the values of the response header. The text of each child is stored when its end tag
 * arrives, matched without regard to case except for api.
 */
package de.torletec.zepsynch.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="header")
public class XmlResponseHeader extends XmlElement
{
	@Element
	int api;

	@Element
	String userid; // sync user ID

	@Element(required=false)
	String synchUtc; // -> Synchronisation only with updates

	@Element(required=false)
	String zepColor;

	@Element(required=false)
	String linkColor;

	@Element(required=false)
	String darkModeColor;

	public XmlResponseHeader()
	{
		super();
	}

	@Override
	protected void endElement(XmlParser parser, String name)
	{
		// Child end tags arrive here while this header is current. The header's own end tag first
		// hands the parser back to its parent, then matches none of the fields below.
		super.endElement(parser, name);// calls endParsing()

		if("api".equals(name)) {
			// Integer.valueOf throws NumberFormatException when the api text is empty, has spaces
			// around it or is not a number, and the exception leaves parse.
			api = Integer.valueOf(currentStringValue());
		}
		else if("userid".equalsIgnoreCase(name)) {
			userid = currentStringValue();
		}
		else if("synchUtc".equalsIgnoreCase(name)) {
			synchUtc = currentStringValue();
		}
		else if("zepColor".equalsIgnoreCase(name)) {
			zepColor = currentStringValue();
		}
		else if("linkColor".equalsIgnoreCase(name)) {
			linkColor = currentStringValue();
		}
		else if("darkModeColor".equalsIgnoreCase(name)) {
			darkModeColor = currentStringValue();
		}
	}

	public int getApi() {
		return api;
	}

	public String getUserid() {
		return userid;
	}

	/** Last synch timestamp -> download only new entries from server */
	public String getServerSynchTimestamp() {
		return synchUtc;
	}

	public String getZepColor() {
		return zepColor;
	}

	public String getLinkColor() {
		return linkColor;
	}

	public String getDarkModeColor() {
		return darkModeColor;
	}

	@Override
	public String myElementName() {
		return "header";
	}
}
