/*
 * Application entry point that sets fixed settings at start, installs the database helper and runs
 * a background loop that triggers synchronization with the server. A single-thread scheduler ticks
 * every five seconds and calls doSynchronize once the stored next-sync time has passed while the
 * app runs in the foreground. Each sync result is posted as a message to one shared Handler. The
 * Handler passes it on to a listener: the user-list listener for sync results, and the connect
 * listener for connect or disconnect requests. The single instance, the handler and the scheduler
 * are static, so no message is delivered before startScheduler has run.
 */
package de.torletec.zepclock;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import de.torletec.zepbase.ZepBaseApplication;
import de.torletec.zepbase.db.DaoManager;
import de.torletec.zepclock.db.ZepClockDatabaseHelper;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepclock.util.SynchHelper;
import de.torletec.zepclock.view.connect.ConnectFragment;
import de.torletec.zepclock.view.userlist.OnUpdateUserListListener;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ZepClock extends ZepBaseApplication
{
	static final String TAG = "ZepClock";
	/**
	 * Message codes for sHandler; success and failure of a sync are handled alike, and both
	 * refresh the user list.
	 */
	static final int MSG_SYNCH_USERLIST_SUCCESS = 100;
	static final int MSG_SYNCH_USERLIST_FAILED = 101;
	static final int MSG_DO_CONNECT = 200;
	static final int MSG_DO_DISCONNECT = 300;
	/**
	 * Period of the scheduler tick, so a sync starts up to this many seconds after
	 * mNextSynchMillis has passed.
	 */
	static final int EXECUTOR_RATE_SECONDS = 5;

	private static ZepClock sInstance;
	private static Handler sHandler;
	private static ScheduledExecutorService sScheduler;
	/**
	 * Starts true, so the loop may sync before any call to setRunsInForeground.
	 */
	private static boolean sRunsInForeground = true;

	// GPS Tracking
	static Location sLocation;
	static Date sLastLocationUpdate;

	/**
	 * Reads from the location service; setLocation only fills sLocation and stamps
	 * sLastLocationUpdate.
	 */
	public static Location getLocation()
	{
		return ServiceManager.location().getLastLocation();
	}

	public static void setLocation(Location location)
	{
		ZepClock.sLocation = location;
		sLastLocationUpdate = new Date();
	}

	public static Date getLastLocationUpdate()
	{
		return sLastLocationUpdate;

	}

	// -------------

	public static ZepClock get()
	{
		return sInstance;
	}

	public static boolean runsInForeground()
	{
		return sRunsInForeground;
	}

	/**
	 * Starts a sync without the listener that doSynchronize uses, then stores the flag; being
	 * synchronized, concurrent calls run one after another.
	 */
	public static synchronized void setRunsInForeground(boolean runsInForeground)
	{
		(new SynchHelper()).synchronize(null);
		sRunsInForeground = runsInForeground;
	}

	public void onCreate()
	{
		super.onCreate();
		sInstance = this;

		// SETTINGS
		ZepSettings.get().setAdminMode(false);
		ZepSettings.get().setDebug(false);
		ZepSettings.get().setPhpDebug(false);
		ZepSettings.get().setPhpDebug("192.168.0.124", 0);

		ZepSettings.get().setTrackIntervalSeconds(300);
		ZepSettings.get().setTrackDistanceMeters(100);

		// DATABASE INIT
		DaoManager.get().setDatabaseHelper(new ZepClockDatabaseHelper(getContext()));

		startScheduler();

		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

	}

	@Override
	public void onTerminate()
	{
		Log.d(TAG, "onTerminate");
		ServiceManager.location().stop();

		// Shuts down and clears the static fields, so a later startScheduler builds a new executor
		// and handler.
		if (sScheduler != null)
		{
			sScheduler.shutdown();
			sScheduler = null;
		}

		if (sHandler != null)
		{
			sHandler = null;
		}

		super.onTerminate();
	}

// ------------------------------------------------------------

	OnUpdateUserListListener mUpdateUserListListener;

	/**
	 * Synchronized on the instance, so the Handler's read sees a listener that was set from
	 * another thread.
	 */
	public synchronized OnUpdateUserListListener getUpdateUserListListener()
	{
		return mUpdateUserListListener;
	}

	public synchronized void setUpdateUserListListener(OnUpdateUserListListener listener)
	{
		mUpdateUserListListener = listener;
	}

	// ---------------------

	long mNextSynchMillis = 0;
	/**
	 * A value of 0 turns off the loop's sync check; any positive value is the wall-clock time
	 * after which the next tick syncs.
	 */
	int mSynchIntervalSeconds = Constants.BACKGROUND_SYNCH_INTERVAL_IN_SECONDS;

	// ---------------------

	public void setNextSynchMillis(long nextSynchMillis)
	{
		this.mNextSynchMillis = nextSynchMillis;
	}

	public void setSynchIntervalSeconds(int intervalSeconds)
	{
		this.mSynchIntervalSeconds = intervalSeconds;
	}

	public void startScheduler()
	{
		// Created only once; the no-argument Handler binds to the calling thread's looper, so
		// messages are handled on the main thread when this is reached from onCreate.
		if (sHandler == null)
		{
			sHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						// Falls through, so failure and success both refresh the user list.
						case MSG_SYNCH_USERLIST_FAILED:
						case MSG_SYNCH_USERLIST_SUCCESS:
						{
							OnUpdateUserListListener listener = getUpdateUserListListener();
							if (listener != null)
							{
								listener.updateUserlist();
							}
						}
						break;

						case MSG_DO_CONNECT:
							// Wenn Broadcast von Apps angekommen ist
							if (mConnectListener != null && !ZepSettings.get().isConnected())
							{
								mConnectListener.doConnect(ZepSettings.get().getZepName(), ZepSettings.get().getVerbindungsCode());
							}
							break;

						case MSG_DO_DISCONNECT:
							// Verbindung wurde vom Server aufgehoben
							if (mConnectListener != null && ZepSettings.get().isConnected())
							{
								mConnectListener.doDisconnect();
							}

							break;
					}
				}
			};
		}

		if (sScheduler == null)
		{
			sScheduler = Executors.newSingleThreadScheduledExecutor();
		}

		// Each call adds another fixed-rate task to the same executor; onCreate makes one call.
		sScheduler.scheduleAtFixedRate(new Runnable()
		{
			@Override
			public void run()
			{
				final long now = System.currentTimeMillis();

				// synchronisieren, sobald der geplante Zeitpunkt überschritten ist
				if (!ZepSettings.get().isPhpDebug() && mNextSynchMillis > 0 && now > mNextSynchMillis)
				{
					// Setting the mark to now does not stop later ticks: five seconds on, now has
					// passed it again, so the sync callbacks must push it forward to space syncs
					// by mSynchIntervalSeconds.
					mNextSynchMillis = now;

					if (runsInForeground())
					{
						doSynchronize();
					}

				}
			}
		}, 0, EXECUTOR_RATE_SECONDS, TimeUnit.SECONDS);

		// The first tick, with no delay, can still see a mark of 0 and skip; the tick five seconds
		// later finds now past this mark and syncs.
		setNextSynchMillis(System.currentTimeMillis());
	}

	public void doSynchronize()
	{
		(new SynchHelper()).synchronize(new SynchHelper.SynchListener()
		{
			@Override
			public void onSynchSuccessful()
			{
				// After onTerminate sHandler is null; then no message is sent, but the next sync
				// time is still set, e.g. with an interval of 60 it is now plus 60 times
				// MILLISECONDS_PER_SECOND.
				if (sHandler != null)
				{
					sHandler.sendEmptyMessage(MSG_SYNCH_USERLIST_SUCCESS);
				}

				// wir merken uns, wann wir das nächste mal synchronisieren
				mNextSynchMillis = System.currentTimeMillis() + mSynchIntervalSeconds * Constants.MILLISECONDS_PER_SECOND;
			}

			@Override
			public void onSynchFailed(int error)
			{
				if (sHandler != null)
				{
					Log.d(TAG, "error: " + error);

					// ERR_UNKNOWN_ERROR sends nothing, ERR_CLOCK_DEVICE_NOT_FOUND asks for a
					// disconnect, and any other code refreshes the user list as a success would.
					switch (error)
					{
						// silent mode
						case Constants.ERR_UNKNOWN_ERROR:
							break;

						// Verbindung wurde vom Server aufgehoben
						case Constants.ERR_CLOCK_DEVICE_NOT_FOUND:
							sHandler.sendEmptyMessage(MSG_DO_DISCONNECT);
							break;

						default:
							sHandler.sendEmptyMessage(MSG_SYNCH_USERLIST_FAILED);
							break;

					}
				}

				// wir merken uns, wann wir das nächste mal synchronisieren
				mNextSynchMillis = System.currentTimeMillis() + mSynchIntervalSeconds * Constants.MILLISECONDS_PER_SECOND;
			}
		});
	}

	/**
	 * The Handler checks this for null, so connect or disconnect messages that arrive while it is
	 * unset are dropped.
	 */
	private ConnectFragment.OnConnectListener mConnectListener;

	public void setConnectListener(ConnectFragment.OnConnectListener connectListener)
	{
		mConnectListener = connectListener;
		// a code that the install referrer stored before the app was opened is connected now
		if (sHandler != null && !TextUtils.isEmpty(ZepSettings.get().getVerbindungsCode()))
		{
			sHandler.sendEmptyMessage(MSG_DO_CONNECT);
		}
	}

	// -----------------------

	public static void connectByInstallationreceiver(String zepName, String verbindungsCode)
	{
		// Name and code are stored only while not connected; if the app or its Handler does not
		// exist yet, they wait in settings for setConnectListener to post MSG_DO_CONNECT.
		if (!ZepSettings.get().isConnected())
		{
			ZepSettings.get().setZepName(zepName);
			ZepSettings.get().setVerbindungsCode(verbindungsCode);

			if (get() != null && sHandler != null)
			{
				sHandler.sendEmptyMessage(MSG_DO_CONNECT);
			}

			Log.d(TAG, "onReceive: " + zepName);
		}
		else
		{
			Log.d(TAG, "already connected.");
		}
	}
}
