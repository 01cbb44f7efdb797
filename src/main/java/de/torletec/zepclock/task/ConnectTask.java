/*
 * Connects the device with a key in the background and reports the outcome to a subclass through
 * onSuccess or onFailure on the UI thread. doInBackground stops at the first failing check (sync
 * allowed, network available, sync host reachable) and keeps the reason in mAllowedToSynch before
 * calling the sync service's connect. After completion, callers can read the response and
 * getErrorMessage, which prefers a positive error code over the server text.
 */
package de.torletec.zepclock.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepclock.Constants;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.response.ConnectResponse;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepsynch.util.Reachability;
import de.torletec.zepsynch.util.ZepURLHelper;

public abstract class ConnectTask extends AsyncTask<Void, Void, Boolean>
{
    String          mZepKey;
    /**
     * Starts at 0; doInBackground sets it to the permission result or replaces it with
     * ERR_NO_NETWORK or ERR_HOST_NOT_REACHABLE.
     */
    int             mAllowedToSynch = 0;
    ConnectResponse mResponse = null;

    public ConnectTask(String zep_key)
    {
        mZepKey = zep_key;
    }

    @Override protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override protected Boolean doInBackground(Void... params)
    {
        boolean result = false;

        mAllowedToSynch = ServiceManager.synchService().allowedToSynch();
        if (mAllowedToSynch != Constants.ERR_OK)
        {
            return result;
        }

        if ( !Reachability.isNetworkAvailable() )
        {
            mAllowedToSynch = Constants.ERR_NO_NETWORK;
            return result;
        }

        // Reachability is tested against the sync URL built from the stored settings, not from the
        // key.
        String synchUrl = ZepURLHelper.makeZepSyncUrl( ZepSettings.get().getSynchUrl() );
        if ( ! new Reachability( synchUrl ) .isHostReachable() )
        {
            mAllowedToSynch = Constants.ERR_HOST_NOT_REACHABLE;
            return result;
        }

        try
        {
            mResponse = ServiceManager.synchService().connect( mZepKey );
            // A response with an error still counts as failure; mResponse keeps it for
            // getErrorMessage.
            if ( mResponse != null && ! mResponse.hasError() )
                result = true;
        }
        catch(Exception ex)
        {
            // Any exception from connect is logged and the result stays false, so onFailure runs
            // and mResponse may be null.
            Log.e("ConnectTask", ex.getMessage(), ex);
        }

        return result;
    }

    @Override protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if ( result )
        {
            onSuccess();
        }
        else
        {
            onFailure();
        }
    }

    public String getErrorMessage()
    {
        String output = null;

        if ( mResponse != null && mResponse.getError() != null )
        {
            int code = mResponse.getError().getCode();
            String message;

            // Example: code 42 gives "Code: 42" and the server text is dropped; a code of 0 or
            // below falls back to the text.
            message = code > 0 ? "Code: " + code : null;
            if (TextUtils.isEmpty(message))
                message = mResponse.getError().getMessage();

            output = message;
        }

        // An empty message is turned into null, so callers only need a null check.
        if ( TextUtils.isEmpty(output) )
            output = null;

        return output;
    }

    public ConnectResponse getResponse()
    {
        return mResponse;
    }

    protected abstract void onFailure();

    protected abstract void onSuccess();

    @Override protected void onCancelled()
    {

    }
}
