/*
 * Builds the "clockSync" request from the device key, last sync time, stored checksums and pending
 * local events, all read when the request is constructed. On success it applies the device
 * configuration and user states from the response. It then deletes the events that were sent and
 * stores the new sync time and colors. The events loaded at construction stay in dbEvents, so
 * events recorded after the request was built survive the cleanup and go out with the next sync.
 */
package de.torletec.zepclock.request;

import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.request.types.SynchEvent;
import de.torletec.zepclock.request.types.SynchUser;
import de.torletec.zepclock.response.SynchronizeResponse;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepclock.service.sync.DeviceSyncHelper;
import de.torletec.zepclock.service.sync.UserStateSyncHelper;
import de.torletec.zepsynch.xml.XmlRequest;
import de.torletec.zepsynch.xml.XmlResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = SynchronizeRequest.REQUEST_NAME)
public class SynchronizeRequest extends XmlRequest {

	static String TAG = "SynchronizeRequest";
	public static final String REQUEST_NAME = "clockSync";

	/**
	 * The value stored by the previous successful sync or connect.
	 */
	@Element(required = false)
	String lastSyncUtc = null;

	// app schlüssel
	@Attribute(name = "appKey", required = true)
	String appKey;

	// checksummen
	@Element(name = "userChecksum", required = false)
	String userChecksum;
	@Element(name = "deviceChecksum", required = false)
	String deviceChecksum;

	// events
	@ElementList(empty = true, name = "events", required = false)
	ArrayList<SynchEvent> events;

	// users
	@ElementList(empty = true, name = "userstates", required = false)
	ArrayList<SynchUser> userstates;

	/**
	 * Local UTC time at construction, used as the new sync time if the server sends no timestamp.
	 */
	String utcSynchTime = null;

	/**
	 * The database events that were sent with this request; onSuccess deletes exactly these.
	 */
	private List<Event> dbEvents = null;
	// zeit zu synch 
	Date lastSyncDate;
	
	public SynchronizeRequest() {
		super();
		
		
		utcSynchTime = DateHelper.utcNow();
		lastSyncDate = new Date();
		Log.d(TAG, "startSync at: " + lastSyncDate);
		
		appKey = ZepSettings.get().getDeviceKey();
		lastSyncUtc = ZepSettings.get().getLastSyncUtc();
		userChecksum = ZepSettings.get().getUserChecksum();
		deviceChecksum = ZepSettings.get().getDeviceChecksum();
		// Events are collected here, so the list is fixed before the request is sent.
		addEvents();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends XmlResponse> Class<T> getResponseType() {
		return (Class<T>) SynchronizeResponse.class;
	}

	private void addEvents() {
		try {
			dbEvents = ServiceManager.boService().getEventsToSynch(null);
			events = new ArrayList<SynchEvent>(dbEvents.size());
			for (Event e : dbEvents) {
				Log.d(TAG, "dbEvent typ: " + e.getEventType() 
						+ ", created=" + e.getCreated() + ", modified=" + e.getModified());
				events.add(new SynchEvent(e));
			}
		} catch (SQLException e) {
			// If loading fails, events and dbEvents stay null, so the request is sent without
			// events and onSuccess deletes none.
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onSuccess(XmlResponse response) {
		super.onSuccess(response);

		if (response != null && response instanceof SynchronizeResponse) {
			SynchronizeResponse synResponse = (SynchronizeResponse) response;
			try {

				// device schreiben
				if (synResponse.getDevice() != null) {
					DeviceSyncHelper.synchDeviceConfig(synResponse.getDevice());
				}

				String utcMaxSynch = null;
				// User fortschreiben
				if (synResponse.getUserstates() != null) {
					String prevUserChkSum = ZepSettings.get().getUserChecksum();
					// checksumme hat sich geändert?
					boolean checksumChanged = synResponse.getUserChecksum() != null
							&& !synResponse.getUserChecksum().equals(prevUserChkSum);
					utcMaxSynch = UserStateSyncHelper.syncUserStates(synResponse.getUserStates(),
							checksumChanged);

					// merken der Checksumme
					ZepSettings.get().setUserChecksum(synResponse.getUserChecksum());
				}

				// Eventsspeicher aufräumen, wir haben ja synchronisiert
				if (dbEvents != null) {
					// The events are deleted only after the device and user updates succeed, so an
					// earlier SQLException leaves them for the next sync.
					for (Event e : dbEvents) {
						Log.d(TAG, "DELETE dbEvent typ: " + e.getEventType() 
								+ ", created=" + e.getCreated() + ", modified=" + e.getModified());
						DbService.get().deleteObject(e);
					}
				}
				String synchTime = synResponse.getHeader().getServerSynchTimestamp();
				if (!TextUtils.isEmpty(synchTime)) {
					utcSynchTime = synchTime;
				}
				// wir müssenmindestens den gemerkten Timer nehmen
				// und eventuell den responses nehemn, wenn gültig.
				if (utcMaxSynch != null && utcMaxSynch.compareTo(utcSynchTime) > 0) {
					ZepSettings.get().setLastSyncUtc(utcMaxSynch);
				} else {
					ZepSettings.get().setLastSyncUtc(utcSynchTime);
				}

				// The colors are written as received, so a missing header value clears the stored
				// color.
				String zepColor = synResponse.getHeader().getZepColor();
				ZepSettings.get().setZepColor(zepColor);

				String linkColor = synResponse.getHeader().getLinkColor();
				ZepSettings.get().setLinkColor(linkColor);				

				String darkModeColor = synResponse.getHeader().getDarkModeColor();
				ZepSettings.get().setDarkModeColor(darkModeColor);				
				
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage());
			}
		}

	}

	
    @Override
    public String getRequestName() {
        return REQUEST_NAME;
    }


}
