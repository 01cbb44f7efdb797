/*
 * Sends XmlRequest objects to the sync server as XML over an HTTP POST and turns the reply into a
 * parsed XmlResponse. executeSynch resolves the target URL, calls executeRequest, which delegates
 * to executeRequest2 to serialize the request and read the reply into a ResponseData, and then
 * parses only successful XML bodies. It reports the outcome through the request's onSuccess or
 * onFailure callbacks. A single shared instance is handed out by get(), and its serializer is
 * shared by every request.
 */
package de.torletec.zepsynch.service;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;

import de.torletec.zepbase.service.Service;
import de.torletec.zepsynch.ZepSynchConstants;
import de.torletec.zepsynch.settings.ZepSynchSettings;
import de.torletec.zepsynch.util.ZepURLHelper;
import de.torletec.zepsynch.xml.XmlParser;
import de.torletec.zepsynch.xml.XmlRequest;
import de.torletec.zepsynch.xml.XmlResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A process-wide singleton. The private constructor forces callers through get().
 */
public class NetworkService extends Service
{
    static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    static final boolean DEBUG = true;
    static final String TAG = "NetworkService";

    /**
     * Created lazily on the first call to get() and reused afterwards.
     */
    static NetworkService sharedInstance;

    /**
     * Writes each request body with the given XML prolog. The same instance is returned by
     * getSerializer.
     */
    private Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

    private Map<String, String> headers;

    /**
     * Carries the outcome of one exchange: status code, raw body, content kind and a local error
     * code. Only errorCode 0 together with status 200 counts as success.
     */
    public static class ResponseData {
        enum ResponseType {
            UNKNOWN, XML, PDF
        }
        String errorMessage;
        String reason;
        String responseData;
        File mFile;    // for pdf responses

        StatusLine statusLine;
        int statusCode;

        Header[] headers;

        ResponseType responseType = ResponseType.UNKNOWN;
        int errorCode = 0;

        /**
         * Leaves statusCode at 0 and the type UNKNOWN, so isSuccess is false. executeRequest2
         * returns this empty form whenever no 200 reply was read.
         */
        public ResponseData() {
            this.mFile = null;
        }

        /**
         * Reads the body only for status 200 with a content type other than application/pdf,
         * compared case-insensitively. A PDF reply or any other status leaves responseData null
         * and the type UNKNOWN. This path never sets statusLine or reason.
         */
        public ResponseData(HttpURLConnection connection, final XmlRequest request ) throws IOException
        {

            this.statusCode = connection.getResponseCode();
            if (connection.getResponseCode() == 200) {

                if (!"application/pdf".equalsIgnoreCase(connection.getContentType())) {
                    // xml response, build xml response data
                    this.responseType = ResponseType.XML;
                    this.responseData = IOUtils.toString(connection.getInputStream());
                }
            }
        }


        /**
         * Unlike the connection variant, this one keeps the status line and reason phrase and
         * reads the body as UTF-8 whatever the status. The content-type match here is
         * case-sensitive.
         */
        public ResponseData(HttpResponse response, final XmlRequest request ) throws IOException
        {
            this.statusLine = response.getStatusLine();
            this.statusCode = statusLine.getStatusCode();
            this.reason = statusLine.getReasonPhrase();

            HttpEntity entity = response.getEntity();
            if (!"application/pdf".equals(entity.getContentType().getValue())) {
                // xml response, build xml response data
                this.responseType = ResponseType.XML;
                this.responseData = IOUtils.toString(entity.getContent(), "utf-8");
            }
        }

        /**
         * For example, status 200 with errorCode 0 gives true, while a later setError with any
         * non-zero code makes it false even for a 200 reply.
         */
        boolean isSuccess() {
            return errorCode == 0 && statusCode == 200;
        }

        public boolean isXmlResponse() {
            return responseType == ResponseType.XML;
        }

        public boolean isPdfResponse() {
            return responseType == ResponseType.PDF;
        }

        @Override
        public String toString() {
            return this.responseData;
        }


        public String getResponseData() {
            return responseData;
        }

        /**
         * The catch blocks of executeSynch pass null as the message, so only the code
         * distinguishes the failure.
         */
        public void setError(int errorCode, final String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public File getReceivedFile() {
            return mFile;
        }
    }

    private NetworkService() {
    }

    public static NetworkService get() {
        if (sharedInstance == null) {
            sharedInstance = new NetworkService();
        }
        return sharedInstance;
    }

    public XmlResponse executeSynch(final XmlRequest request) {
        return executeSynch(request, ZepSynchSettings.get().getSynchUrl());
    }

    /**
     * Falls back to the stored sync URL when url is null or empty. Null is returned whenever no
     * successful XML reply arrives or an exception is caught.
     */
    public XmlResponse executeSynch(final XmlRequest request, final String url) {
        String useUrl = TextUtils.isEmpty(url) ? ZepSynchSettings.get().getSynchUrl() : url;
        ResponseData responseData = null;
        try {

            Log.i(TAG, "executeRequest");
            // Execute the request
            responseData = executeRequest(request, useUrl);

            Log.i(TAG, "executeRequest finished");
            // A non-200 status, a non-XML body or an empty ResponseData skips parsing entirely;
            // execution then reaches the final return null without calling either callback.
            if (responseData != null && responseData.isXmlResponse() && responseData.isSuccess()) {
                // Needs an accessible no-argument constructor on the response type. A failure
                // surfaces as IllegalAccessException or InstantiationException, and both are
                // mapped to ERR_INTERNAL_ERROR below.
                XmlResponse response = request.getResponseType().newInstance();
                // No error -> parse the response
                Log.i(TAG, "parse response start");
                // The stored body string is turned back into UTF-8 bytes so the parser reads it as
                // a stream.
                ByteArrayInputStream bais = new ByteArrayInputStream(responseData.responseData.getBytes("UTF-8"));
                XmlParser parser = new XmlParser(bais, response);
                parser.parse();

                Log.i(TAG, "parse response finished");
                // An error flagged inside a parsed reply still counts as a failure. The parsed
                // response is handed to onFailure and also returned, so callers can inspect the
                // server's error.
                if (response != null && ! response.hasError()) {
                    request.onSuccess(response);
                    return response;
                }
                logErrorResponse(responseData);
                request.onFailure(responseData, response, null);
                return response;
            }

        } catch (XmlPullParserException e) {
            Log.e(TAG, e.getMessage(), e);
            responseData.setError(ZepSynchConstants.ERR_XML_PARSER, null);
            logErrorResponse(responseData);
            request.onFailure(responseData, null, e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            responseData.setError(ZepSynchConstants.ERR_IO_EXCEPTION, null);
            logErrorResponse(responseData);
            request.onFailure(responseData, null, e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);
            responseData.setError(ZepSynchConstants.ERR_INTERNAL_ERROR, null);
            logErrorResponse(responseData);
            request.onFailure(responseData, null, e);
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage(), e);
            responseData.setError(ZepSynchConstants.ERR_INTERNAL_ERROR, null);
            logErrorResponse(responseData);
            request.onFailure(responseData, null, e);
        }
        return null;
    }

    /**
     * Does nothing for null input. For replies read through HttpURLConnection, the status line
     * prints as null because that path never sets it.
     */
    private void logErrorResponse(ResponseData responseData) {
        if (responseData != null) {
            Log.e(TAG, "Response terminate with error code: " + responseData.getErrorCode());
            Log.e(TAG, " - Status line   : " + responseData.statusLine);
            Log.e(TAG, " - Error message : " + responseData.getErrorMessage());
            Log.e(TAG, " - Response data : " + responseData.getResponseData());
        }
    }


    public Serializer getSerializer() {
        return serializer;
    }

    /**
     * Built once with a text/xml Content-Type and then reused. Later puts change the shared map.
     */
    private Map<String, String> getHeaders() {
        if (this.headers == null) {
            this.headers = new HashMap<String, String>();

            headers.put("Content-Type","text/xml");
        }
        return headers;
    }

    public ResponseData executeRequest(final XmlRequest request, final String url) {
        return executeRequest2(request, url);
    }

    /**
     * Never returns null: the empty ResponseData created first is returned for non-200 replies,
     * bad URLs and I/O failures.
     */
    public ResponseData executeRequest2(final XmlRequest request, final String url) {
        ResponseData responseData = new ResponseData();
        HttpURLConnection connection = null;
        String serverURL = null;

        Log.i(TAG, "start");

        // Both branches normalise the address through ZepURLHelper. An empty argument uses the
        // stored sync URL instead.
        if (TextUtils.isEmpty(url)) {
            serverURL = ZepURLHelper.makeZepSyncUrl(ZepSynchSettings.get().getSynchUrl());
        } else {
            serverURL = ZepURLHelper.makeZepSyncUrl(url);
        }

        try {
            // URL-Verbindung herstellen
            URL requestUrl = new URL(serverURL);

            connection = (HttpURLConnection) requestUrl.openConnection();
            // A read or connect timeout raises an IOException, which the outer catch swallows,
            // leaving the empty result.
            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(15000 /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);	// Eingabe ist erlaubt
            connection.setDoOutput(true);	// Ausgabe ist erlaubt
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("accept-charset", "UTF-8");

            // write any data to the connection
            OutputStreamWriter out = null;
            // A failure while serializing ends the request as an I/O failure, so no response is
            // read for a partial body.
            try {
                // The writer must be closed before getResponseCode so the full XML body is sent
                // before the reply is read.
                out = new OutputStreamWriter(connection.getOutputStream());
                serializer.write(request, out);
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                if (out != null) {
                    // close the output stream
                    out.close();
                }
            }

            // getResponseCode sends the request if needed and blocks for the reply. For any status
            // other than 200, the returned object keeps statusCode 0 instead of the server's code.
            if (connection.getResponseCode() == 200) {
                // create response
                responseData = new ResponseData(connection, request);

            }
        } catch (MalformedURLException e) {
            // Failures are only printed. The caller tells them apart from a non-200 reply solely
            // by the empty ResponseData.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return responseData;
    }

    /**
     * Builds a fresh map holding one fixed XDEBUG_SESSION entry on each call.
     */
    private static Map<String, String> getZendCookieValues() {
        Map<String,String> map = new HashMap<String, String>();
        map.put("XDEBUG_SESSION", "PHPSTORM");
        return map;
    }

    /**
     * Resolves a content Uri to its MediaStore DATA column. It runs loadInBackground on the
     * calling thread and reads the first row. The query must yield at least one row, because on an
     * empty cursor getString fails. The cursor is closed in every case.
     */
    public String getRealPathFromUri(final Context context, final Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }


}
