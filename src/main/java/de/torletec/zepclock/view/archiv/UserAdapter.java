/*
 * Shows a searchable list of user presence states and toggles a user's presence on a short tap. A
 * tap on a user whose code is a non-empty digit string opens a PIN dialog before toggling; any
 * other user is toggled at once. After each toggle, a synchronization runs through SynchHelper,
 * and its result, success or failure, reloads every state from BoService. The filter keeps the
 * full list and the shown list apart, so filtering narrows the view without another database read.
 */
package de.torletec.zepclock.view.archiv;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.torletec.zepclock.R;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.service.BoService;
import de.torletec.zepclock.service.EventService;
import de.torletec.zepclock.util.SynchHelper;
import de.torletec.zepclock.view.dialogs.ConfirmCodeDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
    static final String TAG = "UserAdapter";

    /**
     * Full list as last loaded; filterData searches it for non-empty text.
     */
    List<UserState> mUserStates;
    /**
     * The list actually displayed; positions passed to the view holders index into this list, not
     * the full one.
     */
    List<UserState> mFilteredList;
    FragmentManager mFragmentManager;
    Activity mActivity;

    public UserAdapter(Activity activity, FragmentManager fragmentManager, List<UserState> userStates) {
        mFragmentManager = fragmentManager;
        mActivity = activity;
        mUserStates = userStates;
        // A separate copy, so clearing and refilling the shown list never empties the full list.
        mFilteredList = new ArrayList<>(mUserStates);
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.userliste_userstate_item_view, parent, false);

        return new UserViewHolder(view);
    }

    /**
     * Sets the data at a given position to the corresponding viewHolder
     *
     * @param userViewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull final UserViewHolder userViewHolder, final int position) {

        // The bind position only fills the row; the click handler below uses the position reported
        // at click time instead.
        userViewHolder.setUser(mFilteredList.get(position));

        userViewHolder.setClickListener(new UserViewHolder.ClickListener() {
            @Override
            public void onClick(View v, final int position, boolean isLongClick) {
                // This is the holder's position at the moment of the click, which shadows the
                // outer bind position and stays correct after items move.
                final UserState userState = mFilteredList.get(position);
                if (!isLongClick) {

                    // A code counts only if it is non-empty and made up of digits alone; a blank
                    // or non-numeric code skips the dialog and toggles directly.
                    if(!TextUtils.isEmpty(userState.getCode()) && TextUtils.isDigitsOnly(userState.getCode())) {
                        // <editor-fold defaultstate="collapsed" desc="Toggle Anwesenheit - mit Codeprüfung">
                        ConfirmCodeDialog confirmCodeDialog = new ConfirmCodeDialog();
                        confirmCodeDialog.setValidCode(userState.getCode());
                        confirmCodeDialog.setOnCodeEnteredListener(new ConfirmCodeDialog.OnCodeEnteredListener() {
                            @Override
                            public void onCodeEntered(boolean isValid, String codeEntered) {
                                // A wrong or cancelled entry changes nothing; only a valid code
                                // toggles the state and starts a sync.
                                if (isValid) {

                                    EventService.get().toggleAnwesenheit(userState);
                                    notifyItemChanged(position);

                                    // Both outcomes reload, so the list is re-read from the
                                    // database whether or not the server sync worked.
                                    SynchHelper.SynchListener synchListener = new SynchHelper.SynchListener() {
                                        @Override
                                        public void onSynchSuccessful() {
                                            Log.d(TAG, "synch successful");
                                            reloadData();
                                        }
                                        @Override
                                        public void onSynchFailed(int error) {
                                            Log.d(TAG, "synch failed");
                                            reloadData();
                                        }
                                    };
                                    SynchHelper synchHelper = new SynchHelper(mActivity, null);
                                    synchHelper.synchronize(synchListener);
                                }
                            }
                        });
                        // The dialog cannot be dismissed by tapping outside or pressing back, so
                        // the user must answer it.
                        confirmCodeDialog.setCancelable(false);
                        confirmCodeDialog.show(mFragmentManager, "codeDialog");
                        // </editor-fold>
                    } else {
                        // <editor-fold defaultstate="collapsed" desc="Toggle Anwesenheit - ohne Codeprüfung">
                        EventService.get().toggleAnwesenheit(userState);
                        notifyItemChanged(position);
                        SynchHelper.SynchListener synchListener = new SynchHelper.SynchListener() {
                            @Override
                            public void onSynchSuccessful() {
                                Log.d(TAG, "synch successful");
                                reloadData();
                            }
                            @Override
                            public void onSynchFailed(int error) {
                                Log.d(TAG, "synch failed");
                                reloadData();
                            }
                        };
                        SynchHelper synchHelper = new SynchHelper(mActivity, null);
                        synchHelper.synchronize(synchListener);
                        // </editor-fold>
                    }
                }
                // This runs for both short and long taps, and right after the dialog is shown,
                // before any code is entered, so the row is redrawn with the current state first.
                userViewHolder.setUser(userState);
                notifyItemChanged(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    /**
     * Replaces the full list and resets the shown list to all users, which also drops any active
     * filter. On SQLException the error is logged and both lists stay as they were.
     */
    public void reloadData() {
        try {
            mUserStates = BoService.get().getAllUserStates();
            mFilteredList.clear();
            mFilteredList.addAll(mUserStates);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Null or empty text re-reads every user from BoService; any other text keeps those users from
     * the full list whose display name contains it.
     */
    public void filterData(String text) {
        try {
            if (text != null && text.length() > 0) {
                mFilteredList.clear();
                for (UserState userState : mUserStates) {
                    // Case-insensitive substring match: typing "an" matches both "Anna" and
                    // "Jordan".
                    if (userState.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                        mFilteredList.add(userState);
                    }
                }
            } else {
                // Clearing the search reloads from the database, so changes made meanwhile show
                // up.
                mUserStates = BoService.get().getAllUserStates();
                mFilteredList.clear();
                mFilteredList.addAll(mUserStates);
            }
            notifyDataSetChanged();
        }catch(SQLException e){
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
