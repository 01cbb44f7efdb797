/*
 * Builds the "clockDisconnect" request for a device key. On a successful DisconnectResponse it
 * clears the stored key, the connection code, the last sync time and the three colors from the
 * settings. Local user states and events are not changed here.
 */
package de.torletec.zepclock.request;

import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.response.DisconnectResponse;
import de.torletec.zepsynch.xml.XmlRequest;
import de.torletec.zepsynch.xml.XmlResponse;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = DisconnectRequest.REQUEST_NAME)
public class DisconnectRequest extends XmlRequest {

	static final String TAG = "DisconnectRequest";
	public static final String REQUEST_NAME = "clockDisconnect";
	
	@Element(name = "params", required = true)
	Params params = new Params();

	public static class Params {
		@Attribute(required = true)
		String app;
	}
	
	public DisconnectRequest(String deviceKey) {
		super();

		// ich bin ein app
		header.appApi = 1;
		// api level 0
		header.api = 0;

		// The key travels in the app attribute, the same attribute whose value ConnectRequest
		// stores as the device key.
		params.app = deviceKey;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends XmlResponse> Class<T> getResponseType() {
		return (Class<T>) DisconnectResponse.class;
	}

	@Override
	public void onSuccess(XmlResponse response) {
		super.onSuccess(response);
		if (response instanceof DisconnectResponse) {
			DisconnectResponse disResponse = (DisconnectResponse) response;

			// key löschen
			ZepSettings.get().setDeviceKey(null);
			ZepSettings.get().setVerbindungsCode(null);
			// Clearing the last sync time means a later connection starts without an earlier sync
			// time.
			ZepSettings.get().setLastSyncUtc(null);
			ZepSettings.get().setZepColor(null);
			ZepSettings.get().setLinkColor(null);
			ZepSettings.get().setDarkModeColor(null);
		}
	}

	@Override
	public String getRequestName() {
		return REQUEST_NAME;
	}
	
}
