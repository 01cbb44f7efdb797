/*
 * Formats coordinates given in decimal degrees as degree, minute and second text with a hemisphere
 * letter, and joins a latitude and a longitude with a slash.
 */
package de.torletec.zepbase.util;

import android.location.Location;

public class LocartionHelper {

    public static String formatPosition(Location location) {
        return (formatPosition(location.getLatitude(), location.getLongitude()));
    }

    public static String formatPosition(double lat, double lng) {
        return (formatLatitude(lat) + " / " + formatLongitude(lng));
    }

    public static String formatLatitude(double latitude) {
        return (formatCoordinate(latitude, true));
    }

    public static String formatLongitude(double longitude) {
        return (formatCoordinate(longitude, false));
    }

    private static String formatCoordinate(double coordinate, boolean isLatitude) {
        // Rounding to whole seconds comes before the split, so carries move upward: 48.5 gives
        // 174600 seconds, then 48 degrees, 30 minutes and 0 seconds. The sign is dropped here and
        // appears only as the pole letter.
        int secs = (int) Math.round(Math.abs(coordinate * 60 * 60));
        int deg = secs / (60 * 60);
        int min = (secs % (60 * 60)) / 60;
        secs = (secs % (60 * 60)) % 60;

        char pole;
        if (isLatitude)
            pole = coordinate >= 0 ? 'N' : 'S';
        else
            pole = coordinate >= 0 ? 'E' : 'W';

        StringBuffer result = new StringBuffer();
        result.append(deg).append((char) 0x00B0).append(' ');
        result.append(min).append('\'').append(' ');
        result.append(secs).append('"').append(' ');
        result.append(pole);
        return result.toString();
    }
}
