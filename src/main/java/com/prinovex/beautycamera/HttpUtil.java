package com.prinovex.beautycamera;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one push message: execute(isAndroid, json) POSTs the JSON to the push endpoint with the
 * server key. The endpoint is read from the system property "beautycamera.push.endpoint", so a run
 * can point it at a listener on this machine.
 */
public class HttpUtil extends AsyncTask<String, Void, Integer> {

    static final String ENDPOINT_PROPERTY = "beautycamera.push.endpoint";
    static final String DEFAULT_ENDPOINT = "https://fcm.googleapis.com/fcm/send";
    // Placeholder: the real server key is not part of this source.
    static final String SERVER_KEY = "YOUR_SERVER_KEY";

    @Override
    protected Integer doInBackground(String... params) {
        try {
            // The property is read on every send, so it can change between messages.
            URL url = new URL(System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            // A server key is sent in the form "key=" followed by the key.
            connection.setRequestProperty("Authorization", "key=" + SERVER_KEY);
            OutputStream out = connection.getOutputStream();
            // params[1] is the JSON body, sent as UTF-8; params[0] is only logged.
            out.write(params[1].getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status is returned as is, including error statuses.
            int code = connection.getResponseCode();
            Log.d("push", "android=" + params[0] + " response " + code);
            connection.disconnect();
            return code;
        } catch (Exception e) {
            Log.w("push", "send failed", e);
            // -1 means no status was received: a bad URL, a timeout after 10 s, or an I/O error.
            return -1;
        }
    }
}
