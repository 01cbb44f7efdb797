package de.torletec.zepsynch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import de.torletec.zepbase.ZepBaseApplication;
import de.torletec.zepbase.ZepContextProvider;
import de.torletec.zepsynch.ZepSynchConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

public class Reachability
{
	static final String TAG = "Reachability";

    /** Timeout for connection checks */
    static final int SOCKET_CONNECT_TIMEOUT_MS = 2500;

    int mPort;
	String mHost;

	/**
	 * Returns for an url the fields we need to check connection.
	 */
	public Reachability(String url)
	{
		url = (url == null) ? "" : url;

		try
		{
			URI uri = new URI(url);
			mHost = uri.getHost();
			mPort = uri.getPort();

			if(mPort < 0)
				if(uri.toString().startsWith("https:")) mPort = 443;
				else mPort = 80;
		}
		catch(URISyntaxException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Check connection to the host and port of the url given in the constructor.
	 */
	public boolean isHostReachable()
	{
		return isHostReachable(mHost, mPort);
	}

	/**
	 * Check internet connection to an address by use of a socket
	 */
	public static boolean isHostReachable(String address, int port)
	{
		boolean connected = false;

		try
        {
			if(port < 0) port = 80;

	        SocketAddress sockaddr = new InetSocketAddress(address, port);

	        // Create your socket
	        Socket sock = new Socket();
	        // Connect with timeout
	        try {
	            sock.connect(sockaddr, SOCKET_CONNECT_TIMEOUT_MS);
	        } finally {
	            sock.close();
	        }
	        connected = true;
        }
        catch(Exception e)
        {
        	Log.e(TAG, e.getMessage());
        }

        return connected;
	}

	/**
	 * Check internet connection to an address by use of a InetAddress
	 */
	public static boolean isHostReachable(String address)
	{
		try
		{
            InetAddress addr = InetAddress.getByName(address);

            if(addr.isReachable(SOCKET_CONNECT_TIMEOUT_MS)) return true;
        }
        catch(UnknownHostException e)
        {
        	Log.e(TAG, e.getMessage(), e);
        }
        catch(IOException e)
        {
        	Log.e(TAG, e.getMessage(), e);
        }

		return false;
	}


	/**
	 * Is there an active Network connection?
	 */
	public static boolean isNetworkAvailable()
	{
		Context context = ZepContextProvider.getContext();
	 
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Is there an active Wifi connection?
	 */
	public static boolean isWifi()
	{
		ConnectivityManager conMan = (ConnectivityManager)ZepContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	}

	/**
	 * Is there an active mobile network connection?
	 */
	public static boolean isMobile()
	{
		ConnectivityManager conMan = (ConnectivityManager)ZepBaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without mobile radio has no network info for that type.
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.isConnectedOrConnecting();
	}

	public static int lastResponseCode = 0;
	public static String lastErrorMessage = null;

	/** checks an url for connection. returns 0 #OK */
	public static int checkValidUrl(String url)
	{
		try
		{
			lastResponseCode = 0;
			lastErrorMessage = null;

			if(url != null && url.toLowerCase().contains("/view/index"))
			{
				return ZepSynchConstants.ERR_INVALID_URL;
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

			connection.setRequestMethod("HEAD");

			connection.connect();
			lastResponseCode = connection.getResponseCode();
			Log.d(TAG, "checkValidUrl for '" + url + "' failed with rc=" + lastResponseCode);

			if(lastResponseCode == HttpURLConnection.HTTP_OK)
			{
				return ZepSynchConstants.ERR_OK; // all fine
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}

		return ZepSynchConstants.ERR_INVALID_URL;
	}
	
	public static void startMonitoringInternetAvailability()
	{
	}

	public static void stopMonitoringInternetAvailability() {
	}
}
