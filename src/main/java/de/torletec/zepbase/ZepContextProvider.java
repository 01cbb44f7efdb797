/*
 * Static holder for one Context, filled by ZepBaseApplication.onCreate. getContext returns null
 * before that.
 */
package de.torletec.zepbase;

import android.content.Context;

public class ZepContextProvider {
    static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
