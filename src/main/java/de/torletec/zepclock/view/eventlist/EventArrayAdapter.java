/*
 * Supplies Event rows to a list view and draws each one with an EventItemView. A recycled view is
 * reused when it is of that type, and a fresh one is built otherwise. reloadData replaces all rows
 * with the events still to be synchronised from BoService and tells the list to redraw.
 */
package de.torletec.zepclock.view.eventlist;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentManager;

import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.service.BoService;

import java.sql.SQLException;
import java.util.List;

public class EventArrayAdapter extends ArrayAdapter<Event> {

    public static final String TAG = "EventArrayAdapter";
    List<Event> mEvents;
    FragmentManager mFragmentManager;

    public EventArrayAdapter(Context context, int resource, List<Event> events) {
        super(context, resource, events);
        mEvents = events;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        EventItemView itemView = null;
        if (null != convertView) {
            if (convertView instanceof EventItemView) {
                itemView = (EventItemView) convertView;
            }
        }
        if (null == itemView) {
            itemView = new EventItemView(getContext());
        }
        itemView.setEvent(getItem(position));
        return itemView;
    }

    /**
     * Neuladen der Daten in dieses Adapter-Objekt.
     */
    public void reloadData() {
        try {
            // Clearing before adding keeps rows from doubling. If the query throws, the error is
            // logged and the old rows stay.
            mEvents = BoService.get().getEventsToSynch(null);
            super.clear();
            super.addAll(mEvents);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
