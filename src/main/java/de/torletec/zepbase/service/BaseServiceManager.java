/*
 * Static shortcut returning the shared DbService instance, which DbService.get creates lazily.
 */
package de.torletec.zepbase.service;

public class BaseServiceManager {

    public static DbService dbService() {
        return DbService.get();
    }

}
