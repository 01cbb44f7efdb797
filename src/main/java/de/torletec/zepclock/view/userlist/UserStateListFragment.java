/*
 * Shows the users from UserService as a list; a tap toggles a user's presence after device-active,
 * location-permission and PIN checks, and a long press opens a menu with contact actions, activity
 * change and PIN change. Each change goes through EventService, reloads the adapter, reports the
 * present and absent counts to the hosting activity's listener, then runs a synchronization whose
 * failure status can make that listener disconnect or deactivate. A static Handler runs a
 * once-per-second ticker that redraws the rows when the minute of day changes. The search view
 * filters the adapter, and pull-to-refresh rewinds the last sync time before synchronizing.
 */
package de.torletec.zepclock.view.userlist;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepClock;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.service.EventService;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepclock.service.UserService;
import de.torletec.zepclock.task.SynchronizeTask;
import de.torletec.zepclock.util.SynchHelper;
import de.torletec.zepclock.util.ZepI18N;
import de.torletec.zepclock.view.dialogs.ConfirmCodeDialog;
import de.torletec.zepclock.view.dialogs.TaetigkeitDialog;
import de.torletec.zepclock.view.util.PhoneEMailHelper;

import java.util.List;

/**
 * A list fragment showing a list of {@link UserState} items.<br>
 * Activities containing this fragment are notified through the {@link OnFragmentInteractionListener} interface.
 */
public class UserStateListFragment extends Fragment implements AbsListView.OnItemClickListener,
		AbsListView.OnItemLongClickListener, OnUpdateUserListListener, PopupMenu.OnMenuItemClickListener {

	static final String TAG = "UserStateListFragment";

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	/**
	 * Built once in onCreate from the users known at that moment; every later refresh goes through
	 * reloadData or filterData on this same instance.
	 */
	private UserStateArrayAdapter mAdapter;
	private AbsListView mListView;

	/**
	 * Stays null when the hosting activity does not implement the interface; then taps are ignored
	 * and count updates and failure handling are skipped.
	 */
	private OnFragmentInteractionListener mListener;
	SynchronizeTask mSynchTask;

	// Member variable to track the current Handler
	private static Handler mHandler = new Handler();

	// Member variable that indicates whether the ticker is running.
	boolean mAttached = false;

	/**
	 * Minute of day seen at the last tick. It starts at 0, so the first tick redraws the rows
	 * unless it happens in the first minute after midnight.
	 */
	int mLastMinutesOfDay = 0;

	// Implementation to update the time
	// when the time has ticked
	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			onTimeChanged();

			// Get the current system time
			long now = SystemClock.uptimeMillis();
			// This is the beginning of the next second
			long next = now + (1000 - now % 1000);
			// This will trigger the onTimeChanged to fire
			// for each 1000 ms (= 1 second)
			getHandler().postAtTime(mTicker, next);
		}
	};

	protected SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Set by showPopup and read by onMenuItemClick, because the popup callback receives only the
	 * menu item and not the row.
	 */
	private UserState mSelectedUserState = null; // for showPopup

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * 
	 * @param param1
	 *            first parameter
	 * @param param2
	 *            second parameter
	 * @return A new instance of fragment UserStateListFragment.
	 */
	public static UserStateListFragment newInstance(String param1, String param2) {
		// Arguments go into a Bundle rather than a constructor, so the values are still there when
		// the framework recreates the fragment through the empty constructor.
		UserStateListFragment fragment = new UserStateListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor
	 */
	public UserStateListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

		// Loads the user list before any view exists, so the adapter is ready when onCreateView
		// attaches it.
		List<UserState> users = UserService.get().getUsers();
		mAdapter = new UserStateArrayAdapter(getActivity(), R.layout.userliste_userstate_item_view2, users,
				getFragmentManager());

		// Needed so that onCreateOptionsMenu is called and the search item appears.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_userstate, container, false);

		// Set the adapter
		mListView = view.findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);

		// Set OnItemClickListener so we can be notified on item clicks
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		// setup SwipeRefreshLayout
		// Retrieve the SwipeRefreshLayout and ListView instances
		mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
		// The layout may lack the refresh container; pull-to-refresh is then simply unavailable.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					onPullToRefresh();
				}
			});

			mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_control_orange,
					R.color.swipe_refresh_control_green, R.color.swipe_refresh_control_blue);
		}
		mListView.setFastScrollEnabled(false);

		// Reports the initial present and absent counts to the activity as soon as the list view
		// exists.
		notifyUserlistUpdated();
		// The ticker is also started in onAttach; startTicker's mAttached guard makes the second
		// call a no-op, so mTicker is never queued twice.
		startTicker();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The instanceof test means a host without the interface is accepted and leaves
			// mListener null.
			if (activity instanceof OnFragmentInteractionListener) {
				mListener = (OnFragmentInteractionListener) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
		startTicker();

		// Registers this fragment with the application as the target of updateUserlist until
		// onDetach clears it.
		if (getActivity().getApplication() instanceof ZepClock) {
			((ZepClock) getActivity().getApplication()).setUpdateUserListListener(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		// Removes the pending tick so the static Handler no longer calls into this detached
		// fragment.
		stopTicker();

		if (getActivity().getApplication() instanceof ZepClock) {
			((ZepClock) getActivity().getApplication()).setUpdateUserListListener(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Checks run in this order: listener present, device active, location permission. The
		// first that fails ends the tap, with a toast for the last two.
		if (null != mListener) {
			if (!ZepSettings.get().isActive()) {
				Toast.makeText(getActivity(), getString(R.string.msgDeviceInactive), Toast.LENGTH_LONG).show();
				return;
			}
			if (!ServiceManager.location().hasRequiredPermissions()) {
				Toast.makeText(getActivity(), getString(R.string.msgMissingLocationPermission), Toast.LENGTH_LONG).show();
				return;
			}

			// The adapter's row views are UserStateItemView instances, which carry the UserState
			// they show.
			UserStateItemView itemView = (UserStateItemView) view;
			UserState userState = itemView.getUserState();
			onToggleUserState(userState);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showPopup(view);
		// Returning true consumes the long press, so no regular click follows it.
		return true;
	}

	/**
	 * The default content for this Fragment has a TextView that is shown when the list is empty. If you would like to change the text, call this method to supply the text it should use.
	 */
	public void setEmptyText(CharSequence emptyText) {
		View emptyView = mListView.getEmptyView();

		// A custom empty view that is not a TextView is left untouched.
		if (emptyView instanceof TextView) {
			((TextView) emptyView).setText(emptyText);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.toolbar_search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// Any failure while wiring up search hides the search item instead of crashing menu
		// creation.
		try {
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			if (searchItem != null) {
				SearchView searchView = (SearchView) searchItem.getActionView();
				if (searchView != null) {
					searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
					searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							setSearchFilter(query);
							// Returning false lets SearchView also run its default handling of the
							// query.
							return false;
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							setSearchFilter(newText);
							return false;
						}
					});
				}
			}
		} catch (Throwable t) {
			if (searchItem != null) {
				searchItem.setVisible(false);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	protected void setSearchFilter(String text) {
		// A null or empty query restores the full list through reloadData rather than filtering
		// with an empty string.
		if (text != null && text.length() > 0) {
			mAdapter.filterData(text);
		} else {
			mAdapter.reloadData();
		}
	}

	public void onPullToRefresh() {
		// Rewinds the stored last-sync time to a fixed early timestamp before synchronizing; the
		// spinner stops in either sync callback.
		ZepSettings.get().setLastSyncUtc("2000-01-01 00:00:00");
		updateAndSynch();
	}

	/**
	 * Reacts on the user's selection to switch the anwesenheit of the given {@code userState}.
	 * 
	 * @param userState
	 *            The selected userState.
	 */
	private void onToggleUserState(final UserState userState) {
		final List<String> comments = ZepSettings.get().getComments();
		// An absent user picks an activity when a comment list is configured, otherwise gets none;
		// a present user keeps the current remark when toggled.
		if (userState.isAbwesend()) {
			if (!comments.isEmpty()) {
				// remember the selected user and let him choose a 'Taetigkeit'!
				TaetigkeitDialog dialog = new TaetigkeitDialog();
				dialog.setCancelable(true);
				dialog.setTaetigkeitSelectedListener(new TaetigkeitDialog.OnTaetigkeitSelectedListener() {
					@Override
					public void onTaetigkeitSelected(String taetigkeit) {
						confirmWithCode(userState, taetigkeit);
					}
				});
				dialog.show(getFragmentManager(), "taetigkeitDialog");
			} else {
				confirmWithCode(userState, null);
			}
		} else {
			confirmWithCode(userState, userState.getBemerkung());
		}
	}

	private void confirmWithCode(final UserState userState, final String taetigkeit) {
		final String code = userState.getCode();
		// A code counts only if non-empty and all digits. For example "4711" asks for the PIN,
		// while "" or "12a4" toggles directly. Admin mode always skips the PIN.
		boolean hasCode = !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code);
		if (ZepSettings.get().isAdminMode() || !hasCode) {
			userState.setBemerkung(taetigkeit);
			toggleAndSynch(userState);
		}
		else {
			ConfirmCodeDialog dialog = new ConfirmCodeDialog();
			dialog.setValidCode(userState.getCode());
			dialog.setOnCodeEnteredListener(new ConfirmCodeDialog.OnCodeEnteredListener() {
				@Override
				public void onCodeEntered(boolean isValid, String enteredCode) {
					if (isValid) {
						userState.setBemerkung(taetigkeit);
						toggleAndSynch(userState);
					}
				}
			});
			// Not cancelable; a wrong code leaves the state unchanged and the dialog's listener
			// then does nothing.
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "codeDialog");
		}
	}

	private void toggleAndSynch(UserState userState) {
		// The local reload comes before synchronizing so the list shows the new state without
		// waiting for the network.
		EventService.get().toggleAnwesenheit(userState);
		mAdapter.reloadData();

		updateAndSynch();
	}

	private void updateAndSynch() {
		// Publishes the local counts at once; both sync callbacks reload the adapter, stop the
		// refresh spinner and publish again, and a failure additionally passes the status to
		// handleSynchFailed.
		notifyUserlistUpdated();
		SynchHelper synch = new SynchHelper(getActivity(), null);
		synch.synchronize(new SynchHelper.SynchListener() {
			@Override
			public void onSynchSuccessful() {
				Log.d(TAG, "synch successful");
				mAdapter.reloadData();
				stopRefreshing();
				notifyUserlistUpdated();
			}

			@Override
			public void onSynchFailed(int errorCode) {
				Log.d(TAG, "synch failed");
				stopRefreshing();
				mAdapter.reloadData();
				notifyUserlistUpdated();
				handleSynchFailed(errorCode);
			}
		});
	}

	/**
	 * This interface must be implemented by activities that contain this fragment to allow an interaction in this fragment to be communicated to the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);

		/**
		 * Receives the present and absent counts taken from the adapter.
		 */
		public void onUserlistUpdated(int anwesend, int abwesend);

		/**
		 * disconnect and deactivate are called from handleSynchFailed depending on the failure
		 * status.
		 */
		void disconnect();

		void deactivate();
	}

	protected void notifyUserlistUpdated() {
		// Skipped while no listener is attached, so counts are only sent to a host that implements
		// the interface.
		if (mListener != null) {
			int numAnwesend = mAdapter.getNumberAnwesend();
			int numAbwesend = mAdapter.getNumberAbwesend();
			mListener.onUserlistUpdated(numAnwesend, numAbwesend);
		}
	}

	@Override
	public void updateUserlist() {
		mAdapter.reloadData();
		notifyUserlistUpdated();
	}

	private void stopRefreshing() {
		// after first synch stop refreshing
		if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	private void onChangePinCode(final UserState userState) {
		// Outside admin mode the current PIN must be confirmed first; admin mode goes straight to
		// entering a new one.
		if (!ZepSettings.get().isAdminMode()) {
			// check old pin
			ConfirmCodeDialog dialog = new ConfirmCodeDialog();
			dialog.setTitle(getString(R.string.strDialogTitleEnterCode));
			dialog.setValidCode(userState.getCode());
			dialog.setOnCodeEnteredListener(new ConfirmCodeDialog.OnCodeEnteredListener() {
				@Override
				public void onCodeEntered(boolean isValid, String enteredCode) {
					if (isValid) {
						onEnterNewCode(userState);
					}
				}
			});
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "confirmCodeDialog");
		} else {
			onEnterNewCode(userState);
		}
	}

	private void onEnterNewCode(final UserState userState) {
		ConfirmCodeDialog newCodeDialog = new ConfirmCodeDialog();
		newCodeDialog.setTitle(getString(R.string.strDialogTitleEnterNewCode));
		// The first dialog runs in QUERY_NEW mode and passes the entered code to the confirmation
		// step; the value set here is only what that mode is given.
		newCodeDialog.setValidCode("0000");
		newCodeDialog.setMode(ConfirmCodeDialog.Mode.QUERY_NEW);
		newCodeDialog.setOnCodeEnteredListener(new ConfirmCodeDialog.OnCodeEnteredListener() {
			@Override
			public void onCodeEntered(boolean isValid, String enteredCode) {
				if (isValid) {
					onConfirmNewCode(userState, enteredCode);
				}
			}
		});
		newCodeDialog.setCancelable(false);
		newCodeDialog.show(getFragmentManager(), "enterNewCodeDialog");
	}

	private void onConfirmNewCode(final UserState userState, String previousCode) {
		ConfirmCodeDialog confirmNewCodeDialog = new ConfirmCodeDialog();
		confirmNewCodeDialog.setTitle(getString(R.string.strDialogTitleConfirmNewCode));
		// The second entry must match the first, since the first entry becomes the valid code
		// here.
		confirmNewCodeDialog.setValidCode(previousCode);
		confirmNewCodeDialog.setOnCodeEnteredListener(new ConfirmCodeDialog.OnCodeEnteredListener() {
			@Override
			public void onCodeEntered(boolean isValid, String enteredCode) {
				if (isValid) {
					// The new code is saved in the local database before EventService is told
					// about the change.
					userState.setCode(enteredCode);
					DbService.get().saveOrUpdate(userState);
					EventService.get().changePin(userState, enteredCode);
				}
			}
		});
		confirmNewCodeDialog.setCancelable(false);
		confirmNewCodeDialog.show(getFragmentManager(), "confirmNewCodeDialog");
	}


	private void onChangeActivity(final UserState userState) {
		final List<String> comments = ZepSettings.get().getComments();
		// Only a present user with more than one configured comment can change activity, the same
		// condition under which showPopup shows this menu item.
		if (userState.isAnwesend() && comments.size() > 1) {
			// remember the selected user and let him choose a 'Taetigkeit'!
			TaetigkeitDialog dialog = new TaetigkeitDialog();
			dialog.setCancelable(true);
			// Gives the dialog the user's current remark as the one to skip.
			dialog.setSkipTaetigkeit(userState.getBemerkung());
			dialog.setTaetigkeitSelectedListener(new TaetigkeitDialog.OnTaetigkeitSelectedListener() {
				@Override
				public void onTaetigkeitSelected(String taetigkeit) {
					EventService.get().changeActivity(userState, taetigkeit);
					updateAndSynch();
				}
			});
			dialog.show(getFragmentManager(), "taetigkeitDialog");
		}
	}

	private Handler getHandler() {
		return mHandler;
	}

	/**
	 * Synchronized with stopTicker so the mAttached check and the post or removal happen together;
	 * without the guard each call would queue another copy of mTicker.
	 */
	synchronized private void startTicker() {

		if (!mAttached) {
			mAttached = true;
			getHandler().post(mTicker);
		}
	}

	synchronized private void stopTicker() {
		if (mAttached) {
			getHandler().removeCallbacks(mTicker);
			mAttached = false;
		}
	}

	private void onTimeChanged() {
		int minutes = TimeHelper.nowMinutesOfDay();
		// Runs every second but redraws only when the minute of day changes.
		if (minutes != mLastMinutesOfDay) {
			mLastMinutesOfDay = minutes;
			// a minute has passed. Refresh view
			if (mListView != null) {
				// invalidateViews redraws the visible rows without reloading the adapter data.
				mListView.invalidateViews();
			}
		}
	}

	public void showPopup(View v) {
		UserStateItemView itemView = (UserStateItemView) v;
		mSelectedUserState = itemView.getUserState();
		PopupMenu popup = new PopupMenu(getActivity(), itemView.getNameTextView());

		// set the listener (see below)
		popup.setOnMenuItemClickListener(this);

		// inflate the popup menu from the resources
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_userstate_popup, popup.getMenu());

		// do not show menu item "change activity" if there is no choice in 'Tätigkeitsliste' or user is currently
		// abwesend
		MenuItem item = popup.getMenu().findItem(R.id.action_change_activity);
		List<String> comments = ZepSettings.get().getComments();
		// Same condition as onChangeActivity, so the item only appears when selecting it can open
		// the dialog.
		item.setVisible(comments.size() > 1 && mSelectedUserState.isAnwesend());

		boolean adminMode = ZepSettings.get().isAdminMode();
		MenuItem itemCallMobile = popup.getMenu().findItem(R.id.action_call_mobile);
		boolean hasMobile = !TextUtils.isEmpty(mSelectedUserState.getMobile());
		// Contact items need both admin mode and a non-empty value; the item title is then
		// replaced by the number or address itself.
		itemCallMobile.setVisible(adminMode && hasMobile);
		if (adminMode && hasMobile) {
			itemCallMobile.setTitle(mSelectedUserState.getMobile());
		}

		MenuItem itemCallPhone = popup.getMenu().findItem(R.id.action_call_phone);
		boolean hasPhone = !TextUtils.isEmpty(mSelectedUserState.getPhone());
		itemCallPhone.setVisible(adminMode && hasPhone);
		if (adminMode && hasPhone) {
			itemCallPhone.setTitle(mSelectedUserState.getPhone());
		}


		MenuItem itemMail = popup.getMenu().findItem(R.id.action_email);
		boolean hasMail = !TextUtils.isEmpty(mSelectedUserState.getEmail());
		itemMail.setVisible(adminMode && hasMail);
		if (adminMode && hasMail) {
			itemMail.setTitle(mSelectedUserState.getEmail());
		}

		MenuItem itemChangePin = popup.getMenu().findItem(R.id.action_change_pin);
		// Shown in admin mode or when the user already has any non-empty code.
		itemChangePin.setVisible(adminMode || (!TextUtils.isEmpty(mSelectedUserState.getCode())));

		popup.show();
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		String contact;

		switch (item.getItemId()) {
			case R.id.action_call_mobile:
				if (mSelectedUserState != null) {
					contact = mSelectedUserState.getMobile();
					new PhoneEMailHelper(getActivity()).call(contact);
				}
				break;
			case R.id.action_call_phone:
				if (mSelectedUserState != null) {
					contact = mSelectedUserState.getPhone();
					new PhoneEMailHelper(getActivity()).call(contact);
				}
				break;
			case R.id.action_email:
				if (mSelectedUserState != null) {
					contact = mSelectedUserState.getEmail();
					new PhoneEMailHelper(getActivity()).sendMail(contact);
				}
				break;
			case R.id.action_change_activity:
				onChangeActivity(mSelectedUserState);
				break;
			case R.id.action_change_pin:
				onChangePinCode(mSelectedUserState);
				break;
			default:
				break;
		}
		// Returning false reports the click as unhandled to the popup menu.
		return false;
	}


	private void handleSynchFailed(int status) {
		// The message is looked up before the status switch, so the toast below can follow any
		// listener action.
		String errorMessage = ZepI18N.getErrorMessage(status);

		// Statuses 1001 to 1003 and 2000 make the listener disconnect, and 2002 makes it
		// deactivate. Any other status, or a fragment already detached, only gets the toast.
		if (mListener != null)
		switch (status) {
			case 1001:
			case 1002:
			case 1003:
				mListener.disconnect();
				break;

			case Constants.ERR_CLOCK_DEVICE_DISABLED:
				mListener.deactivate();
				break;

			case Constants.ERR_CLOCK_DEVICE_NOT_FOUND:
				mListener.disconnect();
				break;

			default:
				break;
		}

		// getActivity() returns null once the fragment is detached, and a status without a message
		// gets no toast.
		if (getActivity() != null && errorMessage != null) {
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
		}

	}

}
