/*
 * Represents the zep root of a response. On the error, header or control start tag it creates that
 * element and makes it the parser's current element, which then handles tags until its own end tag
 * returns control here.
 */
package de.torletec.zepsynch.xml;

import java.util.Map;

import org.simpleframework.xml.Element;

/**
 * usually <zep>.
 */
public class XmlResponse extends XmlElement
{
	@Element(required = false)
	XmlErrorHeader error;

	@Element(required = false)
	XmlResponseHeader header;

	@Element(required = false)
	XmlControl control;

	protected XmlResponse()
	{
	}

	public void setError(int errorCode, String message)
	{
		// An error object that already exists, whether parsed or set earlier, is updated in place
		// rather than replaced.
		this.error = error != null ? error : new XmlErrorHeader();
		this.error.setErrorCode(errorCode);
		this.error.setErrorMessage(message);
	}

	@Override
	protected void startElement(XmlParser parser, String elementName, Map<String, String> attributes)
	{
		super.startElement(parser, elementName, attributes);

		if(myElementName().equals(elementName))
		{
			return;
		}

		if("error".equals(elementName))
		{
			error = new XmlErrorHeader();
			error.startParsing(parser, this);
		}
		else if("header".equals(elementName))
		{
			header = new XmlResponseHeader();
			header.startParsing(parser, this);
		}
		else if("control".equals(elementName))
		{
			control = new XmlControl();
			control.startParsing(parser, this);
		}
	}

	@Override
	protected String myElementName() {
		return "zep";
	}

	public boolean hasError() {
		// A missing error element, or one whose code is 0 or less, counts as no error.
		return error != null && error.hasError();
	}

	public XmlErrorHeader getError() {
		return error;
	}

	public XmlResponseHeader getHeader() {
		return header;
	}
}
