/*
 * Static helpers that read facts about the device from a Context or from Build.VERSION: screen
 * width, orientation, Android version, and whether it has cameras or NFC. They can also trigger
 * vibration.
 */
package de.torletec.zepbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.view.Display;
import android.view.WindowManager;

public class Device {

    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Returns a Configuration.ORIENTATION_* constant from the current resources, so it changes
     * when the device rotates.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isPortrait(Context context) {
        // Any other value, such as ORIENTATION_UNDEFINED, makes both isPortrait and isLandscape
        // return false.
        return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getAndroidAPI() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidAPIRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidDisplayName() {
        // Joins codename, release string and SDK number, for example "REL 5.0, API Level 21" on a
        // release build.
        return Build.VERSION.CODENAME+" "+Build.VERSION.RELEASE+", API Level "+Build.VERSION.SDK_INT;
    }

    public static void vibrate(Context applicationContext) {
        // Uses a short default pulse of 50 milliseconds.
        vibrate(applicationContext, 50);
    }

    /**
     * The duration is in milliseconds; the caller needs the VIBRATE permission.
     */
    public static void vibrate(Context context, int milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasNfc(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }


    public static boolean isLollipop() {
        // LOLLIPOP is API level 21, so this is true on 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
