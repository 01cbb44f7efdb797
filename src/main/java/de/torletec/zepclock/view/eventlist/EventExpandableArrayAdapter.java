/*
 * Groups the events still to be synchronised by the user's display name for an expandable list.
 * Groups come in alphabetical order, and each group's events come in time order, because both
 * levels are TreeMaps. The constructor loads everything once; every lookup then turns the key set
 * or value collection into an array to find an entry by position. Group rows show the name and the
 * event count, child rows reuse EventItemView, and children cannot be selected.
 */
package de.torletec.zepclock.view.eventlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.service.BoService;
import de.torletec.zepclock.util.UserStateNameFormatter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adapter für die Events, gruppiert nach Benutzer.
 */
public class EventExpandableArrayAdapter extends BaseExpandableListAdapter {
    /**
     * Maps each display name to that user's events keyed by fired time; the sorted keys fix the
     * positions the list sees.
     */
    Map<String, TreeMap<Date, Event>> name2Events = new TreeMap<String, TreeMap<Date, Event>>();
    List<Event> events;

    /**
     * All data is loaded once here and never changes afterwards. If the query fails, name2Events
     * stays empty; a failure inside the loop leaves only the events grouped so far.
     */
    public EventExpandableArrayAdapter() {
        try {
            events = BoService.get().getEventsToSynch(null);

            // Für Anzeige in Alphabetischer Folge
            UserStateNameFormatter formatHelper = new UserStateNameFormatter(ZepSettings.get().getNameFormat());
            name2Events = new TreeMap<String, TreeMap<Date, Event>>();
            for (Event evt : events) {
                String userid = evt.getUserid();
                // Finde den User und den passenden Name-Key zum Sortieren
                String sortKey = formatHelper.getDisplayName(BoService.get().getUserStateByUserid(userid));

                TreeMap<Date, Event> userEvents = name2Events.get(sortKey);
                if (null == userEvents) {
                    userEvents = new TreeMap<Date, Event>();
                    name2Events.put(sortKey, userEvents);
                }
                userEvents.put(evt.getFired(), evt);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getGroupCount() {
        return name2Events.keySet().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String nameAt = getNameAt(groupPosition);
        return name2Events.get(nameAt).size();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a position outside 0 to getGroupCount() - 1.
     */
    public String getNameAt(int groupPosition) {
        Collection<String> groups = name2Events.keySet();
        String[] values = new String[0];
        values = groups.toArray(values);
        return values[groupPosition];
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getNameAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String nameAt = getNameAt(groupPosition);
        TreeMap<Date, Event> treeMap = name2Events.get(nameAt);
        Collection<Event> events = treeMap.values();
        Event[] eventArray = new Event[0];
        eventArray = events.toArray(eventArray);
        // The array is in date order, so childPosition 0 is the group's earliest event.
        return eventArray[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids follow position: group 2 is 2000 and its child 5 is 2005. They stay distinct while
        // every group has fewer than 1000 children.
        return groupPosition * 1000;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupNameView itemView = null;
        if (null != convertView) {
            if (convertView instanceof GroupNameView) {
                itemView = (GroupNameView) convertView;
            }
        }
        if (null == itemView) {
            itemView = new GroupNameView(parent.getContext());
        }
        // Gives a label such as "Name (3 Events)".
        itemView.setName(getNameAt(groupPosition) + " (" + getChildrenCount(groupPosition) + " Events)");
        return itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EventItemView itemView = null;
        if (null != convertView) {
            if (convertView instanceof EventItemView) {
                itemView = (EventItemView) convertView;
            }
        }
        if (null == itemView) {
            itemView = new EventItemView(parent.getContext());
        }
        itemView.setEvent((Event) getChild(groupPosition, childPosition));
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
