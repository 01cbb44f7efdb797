/*
 * Checks with the synch service whether a synchronization may run. For the known refusal codes it
 * shows a toast, when an activity is set, and tells the listener. Any other result starts an
 * asynchronous SynchronizeTask whose outcome is forwarded to the same listener.
 */
package de.torletec.zepclock.util;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toast;

import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepclock.task.SynchronizeTask;

public class SynchHelper {

	public interface SynchListener {
		public void onSynchFailed(int error);
		public void onSynchSuccessful();
	}

	/**
	 * Both fields may be null because of the no-argument constructor, so every use of mActivity is
	 * guarded. mSynchMenuItem is stored here but not read in this code.
	 */
	Activity mActivity;
	MenuItem mSynchMenuItem;
	
	SynchListener mListener;
	
	public SynchHelper() {
		this(null, null);
	}
	
	public SynchHelper(Activity activity, MenuItem synchMenuItem) {
		mActivity = activity;
		mSynchMenuItem = synchMenuItem;
	}
	
	/**
	 * The method lock covers only the check and the start of the task; the task itself runs after
	 * the method returns, so two calls can still overlap.
	 */
	public synchronized void synchronize(SynchListener listener) {

		switch (ServiceManager.synchService().allowedToSynch()) {

		case Constants.ERR_NO_NETWORK:
			if (mActivity != null)
				Toast.makeText(mActivity, mActivity.getText(R.string.error_no_network), Toast.LENGTH_SHORT).show();
			
			if (listener != null)
				listener.onSynchFailed(Constants.ERR_NO_NETWORK);
			break;

		case Constants.ERR_WLAN_NOT_AVAILABLE:
			if (mActivity != null)
				Toast.makeText(mActivity, mActivity.getText(R.string.error_wlan_not_available), Toast.LENGTH_SHORT).show();
			
			if (listener != null)
				listener.onSynchFailed(Constants.ERR_WLAN_NOT_AVAILABLE);
			break;
			
		case Constants.ERR_HOST_NOT_REACHABLE:
			if (mActivity != null)
				Toast.makeText(mActivity, mActivity.getText(R.string.error_host_not_reachable), Toast.LENGTH_SHORT).show();
			
			if (listener != null)
				listener.onSynchFailed(Constants.ERR_HOST_NOT_REACHABLE);
			break;
			
		// Every result other than the three refusal codes, including success, starts a
		// SYNCH_ON_SAVE synchronization.
		default:
			synchronize(Constants.SYNCH_ON_SAVE, listener);
		}

	}

	/**
	 * The anonymous task captures the listener, so the listener is only called when the task
	 * reports its outcome, and a null listener means nothing is notified.
	 */
	private void synchronize(int what_to_synch, SynchListener listener) {
		
		new SynchronizeTask(what_to_synch) {
			@Override
			protected void onSuccess() {
				if (listener != null)
					listener.onSynchSuccessful();
			}

			@Override
			protected void onFailure(int errorCode) {
				if (listener != null)
					listener.onSynchFailed(errorCode);
			}
		}.execute();

	}
}
