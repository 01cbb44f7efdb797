/*
 * Shows the events still to be synchronised in an expandable list grouped by user, under a themed
 * toolbar whose up arrow acts as the back key.
 */
package de.torletec.zepclock.view.eventlist;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.service.ServiceManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Übersicht über die noch zu synchronisierenden Events
 */
public class EventListActivity extends AppCompatActivity {

    ExpandableListView listView;
    EventExpandableArrayAdapter mAdapter;

    List<Event> dbEvents;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. Only when it is present does it become the action
        // bar, which then takes the title and the up arrow.
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ZepSettings.getThemeColor());
            getSupportActionBar().setTitle(R.string.title_activity_event_list);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The adapter runs its own query. If getEventsToSynch throws first, mAdapter stays null
        // when it is handed to the list.
        try {
            dbEvents = ServiceManager.boService().getEventsToSynch(null);
            mAdapter = new EventExpandableArrayAdapter();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        listView = findViewById(R.id.eventList);
        listView.setAdapter(mAdapter);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back key, and returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
