/*
 * Exposes the shared NetworkService singleton through a static accessor on this service-manager
 * subclass.
 */
package de.torletec.zepsynch.service;

import de.torletec.zepbase.service.BaseServiceManager;

public class SynchServiceManager extends BaseServiceManager
{
    NetworkService			mNetworkService;

    public static NetworkService networkService() { return NetworkService.get(); }
}
