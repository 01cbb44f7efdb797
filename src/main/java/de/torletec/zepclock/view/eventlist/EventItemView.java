/*
 * Displays one Event as a list row: its type as text, a time stamp coloured by type, and the
 * comment only for events that carry a user id. The constructor inflates the row layout into this
 * LinearLayout itself and keeps references to the text views. setEvent, which the list adapters
 * call for every row, fills them in.
 */
package de.torletec.zepclock.view.eventlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.util.Formatter;

/**
 * Anzeige eines einzelnen Events in einer Liste.
 */
public class EventItemView extends LinearLayout {

    static final String TAG = "EventItemView";
    private Event event;
    private TextView txtTyp;
    private TextView txtBemerkung;
    private TextView txtFired;
    private TextView txtUserid;

    public EventItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // UND wir benutzen unser Layout
        View ourView = inflater.inflate(
                R.layout.eventliste_event_item_view, this);

        txtTyp = ourView.findViewById(R.id.txtTyp);
        txtBemerkung = ourView.findViewById(R.id.txtBemerkung);
        txtFired = ourView.findViewById(R.id.txtFired);
    }

    public Event getEvent() {
        return event;
    }

    /**
     * The event must not be null. Types 1 and 2 also colour the time, while other types show it in
     * the type's own colour.
     */
    public void setEvent(Event event) {
        this.event = event;
        switch (event.getEventType()) {
            case Constants.EVENT_TYPE_KOMMT:
                txtTyp.setText("Kommt");
                txtFired.setTextColor(getResources().getColor(R.color.zepgreen));
                break;
            case Constants.EVENT_TYPE_GEHT:
                txtTyp.setText("Geht");
                txtFired.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                txtTyp.setText("-");
                // Every branch sets the time colour, because a recycled row may still carry green
                // or red from an earlier event.
                txtFired.setTextColor(txtTyp.getTextColors());
                break;
        }
        // Bemerkung nur bei Events mit Userid ein- bzw. ausblenden
        if (!TextUtils.isEmpty(event.getUserid())) {
            if (!TextUtils.isEmpty(event.getComment())) {
                txtBemerkung.setVisibility(View.VISIBLE);
                txtBemerkung.setText(event.getComment());
            } else {
                txtBemerkung.setVisibility(View.GONE);
            }
        } else {
            txtBemerkung.setVisibility(View.GONE);
        }

        // The time stamp is the short date, a space, then the time of day built from the minutes
        // since midnight.
        String fired = Formatter.formatDatumShort(event.getFired());
        fired = fired + " "
                + TimeHelper.getHHMM(TimeHelper.minutesOfDayFromDate(event.getFired()));

        txtFired.setText(fired);

    }

}
