/*
 * Runs one synchronization with the server in the background and hands the outcome to a subclass
 * through onSuccess or onFailure with an error code. doInBackground stops at the first failing
 * precondition (device connected, sync allowed, network present, non-empty sync URL, host
 * reachable), recording a code in mErrorCode, then picks the service call from the sync mode.
 * onPostExecute clears the offline flag on success and otherwise chooses the most specific error
 * code available.
 */
package de.torletec.zepclock.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.response.SynchronizeResponse;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepsynch.util.Reachability;
import de.torletec.zepsynch.util.ZepURLHelper;

import java.util.Calendar;
import java.util.Date;

public abstract class SynchronizeTask extends AsyncTask<Void, Void, Boolean>
{
    int      mSynchMode;
    Date mDateToSynch;

    ProgressDialog mProgressDialog = null;
    boolean        mShowProgress = false;
    int            mErrorCode = 0;

    SynchronizeResponse mResponse = null;

    public SynchronizeTask(int synchMode)
    {
        this(null, synchMode);
    }

    /**
     * A date-only task uses SYNCH_ON_SAVE, which falls into the default branch of doInBackground
     * and runs the pull-to-refresh synchronization.
     */
    public SynchronizeTask(Date dateToSynch)
    {
        this(dateToSynch, Constants.SYNCH_ON_SAVE);
    }

    public SynchronizeTask(Date dateToSynch, int synchMode)
    {
        mSynchMode = synchMode;
        mDateToSynch = dateToSynch;
    }

    @Override protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override protected Boolean doInBackground(Void... params)
    {
        // Returning here leaves mErrorCode at its initial 0 and mResponse null, which decides the
        // code onPostExecute reports.
        if ( !ZepSettings.get().isConnected() )
        {
            return false;
        }

        mErrorCode = ServiceManager.synchService().allowedToSynch();
        if (mErrorCode != Constants.ERR_OK)
        {
            return false;
        }

        if ( !Reachability.isNetworkAvailable() )
        {
            mErrorCode = Constants.ERR_NO_NETWORK;
            return false;
        }

        String synchUrl = ZepSettings.get().getSynchUrl();
        // An empty URL is caught before the sync URL is built and reported as ERR_INVALID_URL.
        if (TextUtils.isEmpty(synchUrl))
        {
            mErrorCode = Constants.ERR_INVALID_URL;
            return false;
        }

        String url = ZepURLHelper.makeZepSyncUrl(synchUrl);
        if ( ! new Reachability(url).isHostReachable() )
        {
            mErrorCode = Constants.ERR_HOST_NOT_REACHABLE;
            return false;
        }

        try
        {
            switch (mSynchMode)
            {
                // No-synch mode still passes every check above, so it succeeds only while the host
                // is reachable, without calling the sync service; mResponse stays null.
                case Constants.SYNCH_MODE_NO_SYNCH:
                    return true;
                case Constants.SYNCH_ON_START:
                    mResponse = ServiceManager.synchService().synchronizeOnStart();
                    break;
                // Every other mode, SYNCH_ON_SAVE included, uses the pull-to-refresh call.
                default:
                    mResponse = ServiceManager.synchService().synchronizeOnPullToRefreh();
                    break;
            }
        }
        catch(Exception ex)
        {
            Log.e("SynchronizeTask", ex.getMessage(), ex);
            // mResponse is assigned only on a completed call, so after an exception onPostExecute
            // falls back to ERR_UNKNOWN_ERROR unless a precondition code was set.
            return false;
        }

        return mResponse != null && ! mResponse.hasError();
    }

    @Override protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if (result)
        {
            // an answer from the server shows that the device is online again
            ZepSettings.get().setIsOffline(false);
            onSuccess();
        }
        else
        {
            // Order: a precondition code in mErrorCode first, then the server's error code, then
            // ERR_UNKNOWN_ERROR; for example a server error with code 3 and mErrorCode ERR_OK
            // reports 3.
            int error_code = Constants.ERR_UNKNOWN_ERROR;
            if (mErrorCode != Constants.ERR_OK)
            {
                error_code = mErrorCode;
            }
            else
            if (mResponse!=null && mResponse.getError()!=null)
            {
                error_code = mResponse.getError().getCode();
            }

            onFailure(error_code);
        }
    }

    public String getErrorMessage()
    {
        String output = null;

        if ( mResponse != null && mResponse.getError() != null )
        {
            int code = mResponse.getError().getCode();
            String message;

            // Same rule as in the other tasks: a positive code gives "Code: n", otherwise the
            // server text is used.
            message = code > 0 ? "Code: " + code : null;
            if ( TextUtils.isEmpty(message) )
                message = mResponse.getError().getMessage();

            output = message;
        }

        if ( TextUtils.isEmpty(output) )
            output = null;

        return output;
    }

    public SynchronizeResponse getResponse()
    {
        return mResponse;
    }
    
    /**
     * Compares only the day of year of the stored last sync time and the current UTC time, both
     * read through the default Calendar; the same day number in two different years counts as no
     * change.
     */
    private void checkFullSynchRequired()
    {
        Date lastSync = DateHelper.dateFromString(ZepSettings.get().getLastSyncUtc());
        Calendar calendarLastSync = Calendar.getInstance();
        calendarLastSync.setTime(lastSync);
        int dayOfYearLastSync = calendarLastSync.get(Calendar.DAY_OF_YEAR);

        Date now = DateHelper.dateFromString(DateHelper.utcNow());
        Calendar calendarNowSync = Calendar.getInstance();
        calendarNowSync.setTime (now);
        int dayOfYearNowSync = calendarNowSync.get(Calendar.DAY_OF_YEAR);

        if (dayOfYearLastSync != dayOfYearNowSync)
        {
            // Bei Tageswechsel die UserChecksum auf den Sonderwert "999999" zurücksetzen.
            ZepSettings.get().setUserChecksum("999999");
        }

        ZepSettings.get().getLastSyncUtc();
    }

    /**
     * Receives the code chosen in onPostExecute, never ERR_OK unless the server response itself
     * reported that code.
     */
    protected abstract void onFailure(int errorcode);

    protected abstract void onSuccess();

    @Override protected void onCancelled()
    {

    }
}
