/*
 * Copies one device configuration received from the server into the shared ZepSettings instance,
 * one setter per field. It covers identity and access values, the allowed time window, tracking
 * parameters, display and text settings, and the server version.
 */
package de.torletec.zepclock.service.sync;

import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.response.types.XmlDevice;

public class DeviceSyncHelper
{
    final static String TAG = "DeviceSyncHelper";

    public static void synchDeviceConfig(XmlDevice xmldevice)
    {
        // A null device returns at once and leaves every stored setting as it was.
        if (xmldevice==null)
            return;

        // Each value is passed through as given, with no check for null or empty, so the stored
        // settings mirror this one server answer.
        ZepSettings.get().setDeviceChecksum(xmldevice.getChecksum());
        ZepSettings.get().setDeviceName(xmldevice.getName());
		ZepSettings.get().setDevicePassword(xmldevice.getPassword());
        ZepSettings.get().setDeviceActive(xmldevice.isActive());

        ZepSettings.get().setMinTimeHHMM(xmldevice.getMinTime());
        ZepSettings.get().setMaxTimeHHMM(xmldevice.getMaxTime());

        ZepSettings.get().setTrackDistanceMeters(xmldevice.getTrackDistanceMeters());
        ZepSettings.get().setTrackIntervalSeconds(xmldevice.getTrackIntervalSeconds());
        ZepSettings.get().setTrack(xmldevice.getTrack());

        ZepSettings.get().setDisplayConfig(xmldevice.getDisplayConfig());
        ZepSettings.get().setNameFormat(xmldevice.getNameFormat());
        ZepSettings.get().setComments(xmldevice.getComments());
        ZepSettings.get().setMessage(xmldevice.getMessage());
        ZepSettings.get().setCompany(xmldevice.getCompany());

        ZepSettings.get().setZepVersion(xmldevice.getZepVersion());

    }
}
