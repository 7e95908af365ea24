/*
 * Asks an update server, off the UI thread, whether newer content exists for a given client
 * version, and hands the outcome to an IUpdatesReceiver. doInBackground takes the app version and
 * the server URL, POSTs the version as a form field, reads a JSON reply and maps its status field
 * onto an UpdateInfo result. onPostExecute then passes that UpdateInfo to onCheckUpdateFinished on
 * the main thread. A static flag shared by all instances turns a check started while another is
 * running into a concurent_operation result, and every exception ends as processing_error instead
 * of propagating.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache;

import android.os.AsyncTask;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.Config;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeDebugTags;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.IOUtils;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.LogHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.StringHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.TLSHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.URIHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CheckForUpdatesAsyncTask extends AsyncTask<String, String, UpdateInfo> {

    /**
     * Shared by every instance and volatile so worker threads see updates; set at the start of
     * doInBackground and cleared in its finally block, which also runs on early returns and
     * exceptions.
     */
    private static volatile boolean mTaskRunning = false;
    private final IUpdatesReceiver updatesReceiver;
    /**
     * Copied into every UpdateInfo this task returns, including concurrent and error results, so
     * the receiver can tell a user-requested check from an automatic one.
     */
    private final boolean onDemand;

    public CheckForUpdatesAsyncTask(IUpdatesReceiver updatesReceiver, boolean onDemand) {
        this.updatesReceiver = updatesReceiver;
        this.onDemand = onDemand;
    }

    @Override
    protected UpdateInfo doInBackground(String... strings) {
        UpdateInfo info = new UpdateInfo();
        info.setUpdateCheckOnDemand(this.onDemand);

        // A rejected check returns before entering the try, so it never clears the flag that the
        // running task still owns.
        if(mTaskRunning) {
            info.setResult(UpdateInfo.CheckForUpdatesResult.concurent_operation);
            return info;
        }
        mTaskRunning = true;
        InputStream stream = null;
        try {
            // strings[0] is the version sent to the server and strings[1] the endpoint; fewer than
            // two arguments throws and is reported as processing_error.
            String appVersion = strings[0];
            String serverUrl = URIHelper.escapeURLPath(strings[1]);

            URL url = new URL(serverUrl);
            HttpURLConnection conn;

            // The protocol match ignores case; any other scheme goes through a plain
            // HttpURLConnection.
            if(url.getProtocol().equalsIgnoreCase("https")) {
                boolean developmentMode = Config.getInstance().isDevelopmentMode();
                HttpsURLConnection sc = (HttpsURLConnection) url.openConnection();
                if(developmentMode) {
                    TLSHelper.trustAllCertificates(sc);
                    TLSHelper.setAllowAllHostnameVerifier(sc);
                }
                conn = sc;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setRequestProperty("Origin", IOUtils.getDefaultOrigin(url));
            conn.setRequestProperty("User-Agent", IOUtils.getDefaultHttpUserAgent(url));
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            // Both timeouts are 15000 ms, so a stalled server ends in an exception handled by the
            // catch below.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The body has to be written and closed before getResponseCode, which sends the
            // request and reads the status line.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, StandardCharsets.UTF_8));
            HashMap<String, String> postdata = new HashMap<>();
            // With this single field the body is, for example, clientVersion=1.2.3.
            postdata.put("clientVersion", appVersion);

            writer.write(getPostDataString(postdata));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int response = conn.getResponseCode();
            if (response != HttpsURLConnection.HTTP_OK) {
                LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Could not retrive update content. Status received in response is: " + response);
                info.setResult(UpdateInfo.CheckForUpdatesResult.processing_error);
            } else {
                stream = conn.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    int bytesRead = line.length();
                    // Compares the running total of line lengths, in characters with line breaks
                    // dropped, against 4194304; the early return still runs the finally block,
                    // which clears the flag and closes the stream.
                    if (sb.length() + bytesRead > 4194304) {
                        LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Error reading update stream - the content exceeds the maximum allowed size: 4194304 bytes");

                        info.setResult(UpdateInfo.CheckForUpdatesResult.processing_error);
                        return info;
                    }
                    sb.append(line);
                }

                String data = sb.toString();
                // An empty or whitespace-only body is treated as a processing error rather than as
                // "no update".
                if (StringHelper.isNotBlank(data)) {
                    LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Received update info: " + data);
                    JSONObject responseObject = new JSONObject(data);
                    // Trimming and lower-casing with a fixed English locale lets " Update " match
                    // the constant update regardless of the device locale; a missing status key
                    // makes getString throw, ending as processing_error.
                    String result = responseObject.getString("status").trim().toLowerCase(Locale.ENGLISH);
                    // An unrecognised status makes valueOf throw IllegalArgumentException, which
                    // the outer catch turns into processing_error.
                    UpdateInfo.CheckForUpdatesResult checkForUpdateRes = UpdateInfo.CheckForUpdatesResult.valueOf(result);
                    if (checkForUpdateRes == null) {
                        LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Invalid error returned by the update site: " + result);
                    }

                    // Only the update branch fills the descriptor and new version; error and
                    // major_update just log, and every recognised status is then copied into the
                    // result.
                    if (UpdateInfo.CheckForUpdatesResult.error == checkForUpdateRes) {
                        LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Error message from server : " + StringHelper.defaultString(responseObject.optString("message", null), "<no message>"));
                    } else if ((UpdateInfo.CheckForUpdatesResult.major_update == checkForUpdateRes)) {
                        LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Major update status received from server : " + StringHelper.defaultString(responseObject.optString("message", null)));
                    } else if ((UpdateInfo.CheckForUpdatesResult.update == checkForUpdateRes)) {
                        // The whole reply becomes the descriptor, whose filesToUpdate array
                        // DownloadUpdatesAsyncTask reads later; a missing serverVersion throws
                        // after this, so the result becomes processing_error.
                        info.setDownloadDescriptor(responseObject);
                        String newVersion = responseObject.getString("serverVersion").trim();
                        info.setNewVersion(newVersion);
                    } else if ((UpdateInfo.CheckForUpdatesResult.ok == checkForUpdateRes)) {
                        //nothing to do here
                    }
                    info.setResult(checkForUpdateRes);
                } else {
                    LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Null response received from the update server");
                    info.setResult(UpdateInfo.CheckForUpdatesResult.processing_error);
                }
            }
        } catch (Exception e) {
            LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Could not retrive update content", e);
            info.setResult(UpdateInfo.CheckForUpdatesResult.processing_error);
        } finally {
            mTaskRunning = false;
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogHelper.w(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Could not close connection", e);
                }
            }
        }
        return info;
    }

    /**
     * Builds a form-encoded body by UTF-8 encoding each key and value and joining the pairs with
     * &, with no leading separator; for example a key a with value x y gives a=x+y. Pair order
     * follows HashMap iteration.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first){
                first = false;
            }else{
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Runs on the main thread after doInBackground and delivers every result, concurrent and
     * failed ones included.
     */
    @Override
    protected void onPostExecute(UpdateInfo updateInfo) {
        this.updatesReceiver.onCheckUpdateFinished(updateInfo);
    }
}
