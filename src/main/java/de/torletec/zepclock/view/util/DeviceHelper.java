/*
 * Reports whether the device declares a camera feature, using the package manager of the context
 * returned by ZepClock.getContext().
 */
package de.torletec.zepclock.view.util;

import android.content.pm.PackageManager;

import de.torletec.zepclock.ZepClock;

public class DeviceHelper {

    public static boolean isCameraAvailable() {
        return ZepClock.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
