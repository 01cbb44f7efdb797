package de.torletec.zepsynch.xml;

/**
 * contains potential error message.
 */
public class XmlErrorHeader extends XmlElement
{
	int code;
	String message;

	@Override
	protected void endElement(XmlParser parser, String name)
	{
		super.endElement(parser, name);// calls endParsing()

		if(myElementName().equals(name)) return;

		if("code".equals(name)) {
			code = currentStringValueAsInt(0);
		}
		else if("message".equals(name)) {
			message = currentStringValue();
		}
		else
		{
			// elements for debugging, not used in release:
			elementNotHandled(name);
		}
	}

	public String toString() {
		return "Error " + code + ": " + message;
	}

	public boolean hasError() {
		return code > 0;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	@Override
	protected String myElementName()
	{
		return "error";
	}

	/**
	 * Sets the error code.
	 * @param errorCode error code, greater than 0 means error
	 */
	public void setErrorCode(int errorCode) {
		this.code = errorCode;
	}

	public void setErrorMessage(String message) {
		this.message = message;
	}
}
