/*
 * An IntentService that, for each intent it is sent, reads a Location parcelable from the extra
 * key shown below and writes one debug log line.
 */
package de.torletec.zepclock.view.util;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

public class MyLocationHandler extends IntentService {

    public MyLocationHandler() {
        super("MyLocationHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
        Log.d("Hallo", "Hallo");
    }
}
