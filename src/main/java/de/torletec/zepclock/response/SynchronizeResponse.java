/*
 * Reads a synchronize reply. A users element opens the user-state list and supplies its checksum,
 * and each state element adds an XmlUserState that parses its own children. A device element
 * yields the device and its checksum.
 */
package de.torletec.zepclock.response;

import de.torletec.zepclock.response.types.XmlDevice;
import de.torletec.zepclock.response.types.XmlUserState;
import de.torletec.zepsynch.xml.XmlParser;
import de.torletec.zepsynch.xml.XmlResponse;

import java.util.ArrayList;
import java.util.Map;

import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class SynchronizeResponse extends XmlResponse {

	String					userChecksum;
	String					deviceChecksum;

	/**
	 * Null until a users element arrives; hasUserStates is false both then and for an empty list.
	 */
	ArrayList<XmlUserState>	userstates	= null;
	XmlDevice				device		= null;

	public boolean hasUserStates() {
		return userstates != null && userstates.size() > 0;
	}

	public ArrayList<XmlUserState> getUserStates() {
		return userstates;
	}

	@Override
	public void startElement(XmlParser parser, String name, Map<String, String> attrs) {
		super.startElement(parser, name, attrs);

		if (myElementName().equals(name)) {
			// the response's own root element needs no handling
		} else if ("users".equals(name)) {
			// A repeated users element starts a fresh list, dropping any states read before it.
			userstates = new ArrayList<XmlUserState>();
			userChecksum = attrs.get("checksum");
		} else if ("state".equals(name)) {
			XmlUserState u = new XmlUserState(attrs);
			// State elements must follow a users element, since before it the list is null and add
			// throws a NullPointerException.
			userstates.add(u);
			u.startParsing(parser, this);
		} else if ("device".equals(name)) {
			device = new XmlDevice(attrs);
			deviceChecksum = attrs.get("checksum");
			device.startParsing(parser, this);
		} else {
			this.elementNotHandled(name);
		}

	}

	public String getUserChecksum() {
		return userChecksum;
	}

	public String getDeviceChecksum() {
		return deviceChecksum;
	}

	public ArrayList<XmlUserState> getUserstates() {
		return userstates;
	}

	public XmlDevice getDevice() {
		return device;
	}

}
