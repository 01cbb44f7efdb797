/*
 * Holds a server error whose code can come from a code attribute and be replaced by a code child
 * element, with the message read from a message child.
 */
package de.torletec.zepsynch.xml;

import de.torletec.zepsynch.util.AttributeHelper;

import java.util.Map;

public class XmlServerError extends XmlElement
{
	int code;
	String message;

	public XmlServerError(Map<String, String> attributes)
	{
		super(attributes);
		// A value that is not a number, or is out of int range, gives 0.
		if(attributes.containsKey("code")) code = AttributeHelper.getAttribute(attributes, "code", 0);
	}

	@Override
	protected void endElement(XmlParser parser, String name)
	{
		super.endElement(parser, name);// calls endParsing()

		if(myElementName().equals(name)) return;

		if("message".equals(name)) {
			message = currentStringValue();
		}
		else if("code".equals(name)) {
			code = currentStringValueAsInt(0); // same as in XmlErrorHeader
		}
		else
		{
			// elements for debugging, not used in release:
			elementNotHandled(name);
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected String myElementName() {
		return "error";
	}
}
