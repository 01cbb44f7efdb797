package de.torletec.zepclock.view.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;

import java.util.List;

/**
 * Lists the comments from ZepSettings for picking one, optionally leaving out skipTaetigkeit. It
 * closes itself after a pick.
 */
public class TaetigkeitDialog extends DialogFragment {

    ListView mListView;
    String skipTaetigkeit = null;

    public TaetigkeitDialog() {
        super();
    }

    /**
     * Static, so it is shared by all instances. Setting it on one dialog replaces it for every
     * other, and it stays set after dismissal.
     */
    static OnTaetigkeitSelectedListener sListener;

    public void setTaetigkeitSelectedListener(OnTaetigkeitSelectedListener listener) {
        sListener = listener;
    }

    /**
     * Must be set before onCreateDialog runs, because the filtering happens only there.
     */
    public void setSkipTaetigkeit(String taetigkeit) {
        this.skipTaetigkeit = taetigkeit;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.strDialogTitleTaetigkeit);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_taetigkeit_auswahl, null);

        mListView = view.findViewById(R.id.idList);

        // List.remove(Object) drops only the first entry equal to skipTaetigkeit; further
        // duplicates stay in the list.
        List<String> comments = ZepSettings.get().getComments();
        if (!TextUtils.isEmpty(skipTaetigkeit)) {
            // Wir müssen ne bestehende TÄTIGKEIT entfernen
            comments.remove(skipTaetigkeit);
        }

        final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item);
        adapter.addAll(comments);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedTaetigkeit = (String) adapter.getItem(position);
                // Auf Android-Ebene einmal den Listener benachrichtigen
                if (sListener != null) {
                    sListener.onTaetigkeitSelected(selectedTaetigkeit);
                }
                // Und sich selbst schließen
                TaetigkeitDialog.this.dismiss();
            }
        });

        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public interface OnTaetigkeitSelectedListener {
        public void onTaetigkeitSelected(String selectedTaetigkeit);
    }
}
