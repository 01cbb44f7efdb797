/*
 * Adapter for the attendance list that keeps the full user list from BoService and a filtered
 * copy, and pushes the filtered copy into the ArrayAdapter's own list for display. reloadData
 * refetches all users, and filterData narrows the full list by name or initials; both replace the
 * adapter contents and notify the list. Rows are UserStateItemView instances, reused where
 * possible. The present and absent counts and the fast-scroll index are computed from the full
 * list, not the filtered one.
 */
package de.torletec.zepclock.view.userlist;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentManager;

import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.service.BoService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// ArrayAdapter
public class UserStateArrayAdapter extends ArrayAdapter<UserState> {

	static final String TAG = "UserArrayAdapter";

	List<UserState> mUserStates; // current list
	List<UserState> mFilteredList; // filtered list
	FragmentManager mFragmentManager;

	/**
	 * mUserStates and mFilteredList are separate copies, so they keep their entries when
	 * super.clear() empties the adapter's own list.
	 */
	public UserStateArrayAdapter(Context context, int resource, List<UserState> userStates, FragmentManager fragmentManager) {
		super(context, resource, userStates);
		mUserStates = new ArrayList<UserState>(userStates);
		mFragmentManager = fragmentManager;

		// build list for filtering
		mFilteredList = new ArrayList<UserState>(mUserStates);
	}

	@Override
	public synchronized View getView(final int position, View convertView, final ViewGroup parent) {

		UserStateItemView itemView = null;

		// A recycled view is reused only if it is a UserStateItemView; otherwise a new row is
		// built. setUser rebinds all of its content either way.
		if (convertView != null && convertView instanceof UserStateItemView) {
			itemView = (UserStateItemView) convertView;
		}

		if (itemView == null) {
			itemView = new UserStateItemView(getContext());
        }
		UserState user = getItem(position);

		itemView.setUser(user);

		return itemView;
	}

	public void reloadData() {
		reloadData(true);
	}
	
	/**
	 * With removeFilter true, the filter is reset to the whole reloaded list. With false,
	 * mUserStates is refreshed but the adapter shows the previous mFilteredList unchanged until
	 * filterData runs on the new data. A SQLException is logged and the displayed entries stay as
	 * they were, because the fetch fails before anything is cleared.
	 */
	public void reloadData(boolean removeFilter) {
		try {
			// get all user, yep we actually need it
			mUserStates = BoService.get().getAllUserStates();

			if (removeFilter) {
				mFilteredList.clear();
				mFilteredList.addAll(mUserStates);
			}

			super.clear();
			super.addAll(mFilteredList);
			notifyDataSetChanged();

		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void filterData(String query) {
		try {

			// Matching is a case-insensitive substring test on display name or initials, e.g.
			// "ann" matches "Johanna". It filters the list from the last load without reloading. A
			// null or empty query reloads everything, like reloadData(true).
			if(query != null && query.length() > 0) {
				mFilteredList.clear();
				for(UserState user: mUserStates) {
					if (user.getDisplayName().toLowerCase().contains(query.toLowerCase()) || user.getInitials().toLowerCase().contains(query.toLowerCase())) {
						mFilteredList.add(user);
					}
				}
			} else {
				// get all user, yep we actually need it
				mUserStates = BoService.get().getAllUserStates();
				mFilteredList.clear();
				mFilteredList.addAll(mUserStates);
			}
			super.clear();
			super.addAll(mFilteredList);
			notifyDataSetChanged();

		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	// ListView fastscroll stuff ================================================================
	String [] sections;
	
    HashMap<String, Integer> mapIndex;

    
    /**
     * Maps the upper-cased first letter of each name to an index in mUserStates. put overwrites,
     * so each letter keeps the index of its last user in the list. The letters are then sorted
     * into the sections array returned by getSections.
     */
    private void updateFastScrollIndex() {
    	mapIndex = new LinkedHashMap<String, Integer>();
    	for (int i = 0; i < mUserStates.size(); i++) {
    		UserState user = mUserStates.get(i);
    		String ch = user.getName().substring(0, 1);
    		ch = ch.toUpperCase(Locale.getDefault());

    		mapIndex.put(ch, i);
    	}
    	Set<String> sectionLetters = mapIndex.keySet();
    	
    	// create a list from the set to sort
    	ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
    	
    	Collections.sort(sectionList);
    	sections = new String[sectionList.size()];
    	
    	sectionList.toArray(sections);
    }
    
	public int getPositionForSection(int section) {
        Log.d("section",""+section);
        // Looks up the stored list index for the letter of the given section.
        int pos = mapIndex.get(sections[section]);
        return pos;
    }
    
    public int getSectionForPosition(int position) {
        Log.d("position",""+position);
        return 0;
    }
    
    public Object[] getSections() {
        return sections;
    }

    
    /**
     * Counts over all loaded users, ignoring the current filter; getNumberAbwesend works the same
     * way.
     */
    public int getNumberAnwesend() {
    	int anwesendCount = 0;
    	for (UserState user: mUserStates) {
    		if (user.isAnwesend())
    			anwesendCount++;
    	}
    	return anwesendCount;
    }

    public int getNumberAbwesend() {
    	int abwesendCount = 0;
    	for (UserState user: mUserStates) {
    		if (user.isAbwesend())
    			abwesendCount++;
    	}
    	return abwesendCount;
    }

}
