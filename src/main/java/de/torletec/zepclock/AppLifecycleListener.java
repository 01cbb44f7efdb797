/*
 * Reacts to ON_START and ON_STOP lifecycle events by setting the foreground flag on ZepClock and
 * by starting or stopping location through ServiceManager.
 */
package de.torletec.zepclock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import de.torletec.zepclock.service.ServiceManager;

public class AppLifecycleListener implements LifecycleObserver {
	
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
		ZepClock.get().setRunsInForeground(true);
		// Location starts only when tracking is on and the required permissions are held, while
		// the stop on ON_STOP runs unconditionally.
		if (ServiceManager.location().isTrack() && ServiceManager.location().hasRequiredPermissions()) {
			ServiceManager.location().start();
		}
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground() {
		ZepClock.get().setRunsInForeground(false);
		ServiceManager.location().stop();
	}
}
