/*
 * Accepts a disconnect reply that carries only its root element; every child element is passed to
 * elementNotHandled.
 */
package de.torletec.zepclock.response;

import de.torletec.zepsynch.xml.XmlParser;
import de.torletec.zepsynch.xml.XmlResponse;

import java.util.Map;

public class DisconnectResponse extends XmlResponse {
	public DisconnectResponse() {

	}

	@Override
	public void startElement(XmlParser parser, String name, Map<String, String> attrs) {
		super.startElement(parser, name, attrs);
		if (myElementName().equals(name)) {
			// the response's own root element needs no handling
		} else {
			this.elementNotHandled(name);
		}
	}

}
