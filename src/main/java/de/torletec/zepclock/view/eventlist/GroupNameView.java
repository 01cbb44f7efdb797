/*
 * Shows one group heading of the event list. The constructor inflates the row layout into this
 * LinearLayout and keeps its name text, which setName fills.
 */
package de.torletec.zepclock.view.eventlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.torletec.zepclock.R;

/**
 * Gruppenzeile (Benutzer) in der Event-Liste.
 */
public class GroupNameView extends LinearLayout {

    private TextView txtName;

    public GroupNameView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, the layout is attached to this view and returned, so the lookup
        // below finds the new child.
        View ourView = inflater.inflate(R.layout.eventliste_group_name_view, this);

        txtName = ourView.findViewById(R.id.txtName);
    }

    public void setName(String name) {
        txtName.setText(name);
    }
}
