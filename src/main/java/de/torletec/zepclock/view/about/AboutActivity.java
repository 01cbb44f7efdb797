/*
 * Fills an information screen from the layout activity_about with the stored name, app version,
 * API level and Android version. When the settings report a connection, it also shows the last
 * sync time, converted from UTC to local time, and the number of stored Event rows. Otherwise the
 * name, sync and count rows are hidden. Everything is read once in onCreate, so the screen does
 * not refresh while it stays open.
 */
package de.torletec.zepclock.view.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.torletec.zepbase.Device;
import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.Event;

import java.sql.SQLException;
import java.util.Date;

public class AboutActivity extends Activity {

    TextView txtZepName;
    TextView txtAppVersion;
    TextView txtApiLevel;
    TextView txtAndroidVersion;
    TextView txtLastSynch;
    TextView txtAnzahlEvents;

    View viewZepName;
    View viewLastSynch;
    View viewAnzahlEvents;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        txtZepName = findViewById(R.id.txtZepName);
        txtAppVersion = findViewById(R.id.txtAppVersion);
        txtApiLevel = findViewById(R.id.txtApiLevel);
        txtAndroidVersion = findViewById(R.id.txtAndroidVersion);
        txtLastSynch = findViewById(R.id.txtLastSynch);
        txtAnzahlEvents = findViewById(R.id.txtAnzahlEvents);

        viewZepName = findViewById(R.id.viewZepName);
        viewLastSynch = findViewById(R.id.viewLastSynch);
        viewAnzahlEvents = findViewById(R.id.viewAnzahlEvents);

        txtZepName.setText(ZepSettings.get().getZepName());
        txtAppVersion.setText(Constants.VERSION);
        // Concatenating with an empty string turns the level into text before it is shown.
        txtApiLevel.setText("" + ZepSettings.get().getApiLevel());
        txtAndroidVersion.setText(Device.getAndroidDisplayName());

        if (ZepSettings.get().isConnected()) {
            viewZepName.setVisibility(View.VISIBLE);
            viewLastSynch.setVisibility(View.VISIBLE);
            viewLastSynch.setVisibility(View.VISIBLE);


            // A sync string that cannot be parsed gives null, which leaves the field blank instead
            // of showing a time.
            Date dt = DateHelper.timestampFromString(ZepSettings.get().getLastSyncUtc());
            if (dt == null) {
                txtLastSynch.setText("");
            } else {
                txtLastSynch.setText(DateHelper.utcToLocalTime(dt));
            }

            long lCount = 0;
            // A failed count is swallowed and leaves lCount at 0, which hides the count row just
            // as an empty table does.
            try {
                lCount = DbService.get().count(Event.class);
            } catch (SQLException e) {
            }

            if (lCount > 0) {
                txtAnzahlEvents.setText("" + lCount);
            } else {
                viewAnzahlEvents.setVisibility(View.GONE);
            }

        } else {
            viewZepName.setVisibility(View.GONE);
            viewLastSynch.setVisibility(View.GONE);
            viewAnzahlEvents.setVisibility(View.GONE);
        }

    }
}
