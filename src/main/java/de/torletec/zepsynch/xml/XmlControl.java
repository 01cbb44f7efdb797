/*
 * Collects the debug entries inside a control element while the pull parser runs, then applies
 * them when the closing tag is seen.
 */
package de.torletec.zepsynch.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="control")
public class XmlControl extends XmlElement
{
	@ElementList(required=false, inline=true)
	List<XmlDebug> debug = new ArrayList<>();

	@Override
	protected void startElement(XmlParser parser, String name, Map<String, String> attributes)
	{
		super.startElement(parser, name, attributes);

		if(myElementName().equals(name)) return;

		if("debug".equals(name))
		{
			// Each debug child becomes the parser's current element until its own end tag hands
			// control back here.
			XmlDebug e = new XmlDebug(attributes);
			debug.add(e);
			e.startParsing(parser, this);
		}
		else
		{
			// elements for debugging, not used in release:
			elementNotHandled(name);
		}
	}

	/**
	 * When </control> is recognized, then back to parent and execute the debug entries.
	 */
	@Override
	protected void endElement(XmlParser parser, String name)
	{
		super.endElement(parser, name);

		// The entries run only after the whole list is collected, in document order.
		if(name.equals(myElementName()))
		{
			for(XmlDebug d: debug)
			{
				d.execute();
			}
		}
	}

	@Override
	protected String myElementName()
	{
		return "control";
	}
}
