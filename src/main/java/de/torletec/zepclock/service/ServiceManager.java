/*
 * Static accessors handing out the lazily created SynchService, BoService and LocationService
 * singletons, alongside what SynchServiceManager already provides.
 */
package de.torletec.zepclock.service;

import de.torletec.zepclock.service.location.LocationService;
import de.torletec.zepsynch.service.SynchServiceManager;

public class ServiceManager extends SynchServiceManager {

  public static SynchService synchService() {
    return SynchService.get();
  }

  public static BoService boService() {
    return BoService.get();
  }

  public static LocationService location() {
    return LocationService.get();
  }
}
