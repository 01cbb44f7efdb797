/*
 * Builds the "clockConnect" XML request that links this device to an installation using a
 * connection code and an app key. On success it stores the server color and API level. For a
 * ConnectResponse it then wipes all local user states, writes the device configuration and the
 * users from the response, and records the last sync time. Finally it remembers the code and key
 * that were sent. The sync time starts as the local UTC time at construction and is replaced by
 * the server's timestamp when the header carries one.
 */
package de.torletec.zepclock.request;

import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.response.ConnectResponse;
import de.torletec.zepclock.service.BoService;
import de.torletec.zepclock.service.sync.DeviceSyncHelper;
import de.torletec.zepclock.service.sync.UserStateSyncHelper;
import de.torletec.zepsynch.xml.XmlRequest;
import de.torletec.zepsynch.xml.XmlResponse;

import java.sql.SQLException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = ConnectRequest.REQUEST_NAME)
public class ConnectRequest extends XmlRequest {

	static final String TAG = "ConnectRequest";
	public static final String REQUEST_NAME = "clockConnect";

	@Element(name = "params", required = true)
	Params params = new Params();

	// last Synch
	String utcSyncTime = null;

	public static class Params {

		@Attribute(required = true)
		String zep;

		@Attribute(required = true)
		String app;
	}

	public ConnectRequest(String zep, String app) {
		super();

		// ich bin ein app
		header.appApi = 1;
		// api level 0
		header.api = 0;

		// wir merken uns den Apitype
		ZepSettings.get().setAppApiLevel(1);

		// Zep Installation
		params.zep = zep;
		// ist eine App
		params.app = app;

		// Fallback sync time, used if the response header has no server timestamp.
		utcSyncTime = DateHelper.utcNow();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends XmlResponse> Class<T> getResponseType() {
		return (Class<T>) ConnectResponse.class;
	}

	@Override
	public void onSuccess(XmlResponse response) {
		super.onSuccess(response);

		String synchTime = response.getHeader().getServerSynchTimestamp();
		if (!TextUtils.isEmpty(synchTime)) {
			utcSyncTime = synchTime;
		}

		ZepSettings.get().setZepColor(response.getHeader().getZepColor());
		ZepSettings.get().setApiLevel(response.getHeader().getApi());

		if (response instanceof ConnectResponse) {
			ConnectResponse conResp = (ConnectResponse) response;
			// The old user states are deleted before the response's users are written, so records
			// from an earlier link do not mix with the new ones.
			try {

				// ReLink, wir setzen alle UserState lokal zurück
				BoService.get().deleteAllUserStates();

				// Device fortschreiben
				DeviceSyncHelper.synchDeviceConfig(conResp.getDevice());

				// User fortschreiben
				String utcMaxSynch = UserStateSyncHelper.syncUserStates(conResp.getUsers(), true);

				// wir müssenmindestens den gemerkten Synctimer nehmen
				// und eventuell den responses nehemn, wenn gültig.
				if (utcMaxSynch != null && utcMaxSynch.compareTo(utcSyncTime) > 0) {
					ZepSettings.get().setLastSyncUtc(utcMaxSynch);
				} else {
					ZepSettings.get().setLastSyncUtc(utcSyncTime);
				}

			} catch (SQLException e) {
				// An SQLException skips the remaining sync steps but is only logged; the key and
				// code below are still stored.
				Log.e(TAG, e.getMessage(), e);
			}
			// nun key merken!
			ZepSettings.get().setDeviceKey(params.app);
			ZepSettings.get().setVerbindungsCode(params.zep);
		}
	}

	@Override
	public String getRequestName() {
		return REQUEST_NAME;
	}

}
