/*
 * Collects a connect reply while the parser walks it. Each state element becomes an XmlUserState
 * appended to users, and the device element becomes an XmlDevice; each is handed the parser to
 * read its own children, and other elements go to elementNotHandled.
 */
package de.torletec.zepclock.response;

import de.torletec.zepclock.response.types.XmlDevice;
import de.torletec.zepclock.response.types.XmlUserState;
import de.torletec.zepsynch.xml.XmlParser;
import de.torletec.zepsynch.xml.XmlResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectResponse extends XmlResponse {
	XmlDevice				device;
	/**
	 * Created up front, so getUsers returns an empty list rather than null when no state element
	 * arrives.
	 */
	ArrayList<XmlUserState>	users	= new ArrayList<XmlUserState>();

	public List<XmlUserState> getUsers() {
		return users;
	}

	@Override
	public void startElement(XmlParser parser, String name, Map<String, String> attrs) {
		super.startElement(parser, name, attrs);
		if (myElementName().equals(name)) {
			// the response's own root element needs no handling
		} else if ("state".equals(name)) {
			XmlUserState state = new XmlUserState(attrs);
			users.add(state);
			state.startParsing(parser, this);
		} else if ("device".equals(name)) {
			// A second device element would replace the first.
			device = new XmlDevice(attrs);
			device.startParsing(parser, this);
		} else {
			this.elementNotHandled(name);
		}
	}

	public XmlDevice getDevice() {
		return device;
	}

}
