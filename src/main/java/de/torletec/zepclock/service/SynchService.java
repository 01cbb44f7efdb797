/*
 * Talks to the sync server through the inherited network service: it checks whether a sync may
 * run, synchronizes, and connects or disconnects the device. Each network call catches any
 * exception, logs it and returns null, so callers must check for null.
 */
package de.torletec.zepclock.service;

import android.util.Log;

import de.torletec.zepbase.service.Service;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.request.ConnectRequest;
import de.torletec.zepclock.request.DisconnectRequest;
import de.torletec.zepclock.request.SynchronizeRequest;
import de.torletec.zepclock.response.ConnectResponse;
import de.torletec.zepclock.response.DisconnectResponse;
import de.torletec.zepclock.response.SynchronizeResponse;
import de.torletec.zepclock.service.sync.DeviceSyncHelper;
import de.torletec.zepsynch.util.Reachability;

public class SynchService extends Service {

  static final String TAG = "SynchService";
  static SynchService sharedInstance = null;

  public static SynchService get() {
    if (sharedInstance == null) {
      sharedInstance = new SynchService();
    }
    return sharedInstance;
  }

  private SynchService() {
  }

  /**
   * The Wi-Fi rule is checked before general reachability, so with Wi-Fi-only on and just mobile
   * data the result is ERR_WLAN_NOT_AVAILABLE, not ERR_OK.
   */
  public int allowedToSynch() {
    if (ZepSettings.get().isAppSynchOnWifiOnly()
        && ! Reachability.isWifi()) {
      return Constants.ERR_WLAN_NOT_AVAILABLE;
    }
    if (! Reachability.isNetworkAvailable()) {
      return Constants.ERR_NO_NETWORK;
    }
    return Constants.ERR_OK;
  }

  public SynchronizeResponse synchronizeOnPullToRefreh() {
    // TODO: set with operation types:
    // retrieve changes from server
    // update, delete, insert database entries
    return synchronize();
  }

  public SynchronizeResponse synchronizeOnStart() {
    return synchronize();
  }

  private SynchronizeResponse synchronize() {
    SynchronizeResponse result = null;

    SynchronizeRequest request = new SynchronizeRequest();
    String url = ZepSettings.get().getSynchUrl(); // TODO: add device key
    // A response of another type makes the cast throw, which is caught and yields null.
    try {
      result = (SynchronizeResponse) ServiceManager.networkService().executeSynch(request, url);
    }
    catch (Exception e) {
      Log.e(TAG, "Failed to synchronize", e);
    }
    return result;
  }

  public ConnectResponse connect(String zepKey) {
    // The app key is the current time in milliseconds written as a decimal string.
    String appKey = "" + System.currentTimeMillis();
    ConnectRequest connectRequest = new ConnectRequest(zepKey, appKey);
    ConnectResponse result = null;
    try {
      // Device config is applied only after the call returns; if executeSynch returns null,
      // reading the device throws and connect returns null, while a failure inside
      // synchDeviceConfig still returns the received response.
      result = (ConnectResponse) ServiceManager.networkService().executeSynch(connectRequest);

      // TODO: evtl. an den richtigen Orten platzieren/an eigene Methode
      // auslagern bzw. nur ausführen, wenn alle Objekte korrekt empfangen wurden
      DeviceSyncHelper.synchDeviceConfig(result.getDevice());
    }
    catch (Exception e) {
      Log.e(TAG, "Failed to connect", e);
    }
    return result;
  }

  public DisconnectResponse disconnect(String deviceKey) {
    DisconnectRequest dcRequest = new DisconnectRequest(deviceKey);
    DisconnectResponse result = null;
    try {
      result = (DisconnectResponse) ServiceManager.networkService().executeSynch(dcRequest);
    }
    catch (Exception e) {
      Log.e(TAG, "Failed to disconnect", e);
    }
    return result;
  }

}
