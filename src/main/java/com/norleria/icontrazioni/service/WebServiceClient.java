/*
 * Sends form-encoded POST requests to a fixed base URL and turns JSONP-wrapped replies into
 * JSONObjects. post does the network work on an AsyncTask background thread: it encodes the
 * parameter map, writes it as the body, reads the whole reply, strips the R(...) wrapper with
 * unwrapJsonp and parses the result. The outcome is delivered in onPostExecute through
 * ResponseCallback, success with the object and any failure as a single error string. A User-Agent
 * set beforehand is read by every later request.
 */
package com.norleria.icontrazioni.service;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceClient {

    private String baseUrl;
    private String userAgent;

    public WebServiceClient(String baseUrl) {
        this.baseUrl = baseUrl;
        userAgent = null;
    }

    /**
     * Strips the prefix and the suffix independently after trimming. For example, " R({"ok":1}) "
     * becomes {"ok":1}, and plain {"ok":1} passes unchanged. A body of just R( becomes empty,
     * which then fails JSON parsing.
     */
    private static String unwrapJsonp(String input) {
        String str = input.trim();
        int start = str.startsWith("R(") ? 2 : 0;
        int end = str.endsWith(")") ? 1 : 0;
        return str.substring(start, str.length()-end);
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgentParts(String appId, String appVersion) {
        setUserAgent(appId + '/' + appVersion);
    }

    public void post(final String target, final Map<String, String> params, final ResponseCallback callback) {

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... args) {
                try {
                    StringBuilder urlParams = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Null values are skipped entirely, not sent as empty strings. Keys are
                        // appended as given and only values are URL-encoded, and the body follows
                        // HashMap iteration order, which is not fixed.
                        if (param.getValue() == null) continue;
                        if (urlParams.length() > 0) {
                            urlParams.append('&');
                        }
                        urlParams.append(param.getKey());
                        urlParams.append("=");
                        urlParams.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                        System.out.println("add param " + param.getKey());
                    }

                    // Concatenation adds or removes no slash, so the base URL and the target must
                    // fit together as they are.
                    URL url = new URL(baseUrl + target);
                    System.out.println("request url: " + url);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    if (userAgent != null) {
                        conn.setRequestProperty("User-Agent", userAgent);
                    }
                    // Each timeout is 10 seconds; hitting one raises an IOException and ends in
                    // onError.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                    // writeBytes keeps only the low byte of each char. URL-encoded values are
                    // ASCII, so nothing is lost for them.
                    writer.writeBytes(urlParams.toString());
                    writer.flush();
                    writer.close();

                    System.out.println("response code = " + conn.getResponseCode());
                    System.out.println("response message = " + conn.getResponseMessage());

                    // Bytes are gathered whole and decoded once, so a character split between
                    // two chunks stays whole.
                    ByteArrayOutputStream responseBuf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    // For error status codes HttpURLConnection throws IOException here, so an
                    // error reply from the server is reported as a connection error rather than
                    // parsed.
                    InputStream responseStream = conn.getInputStream();
                    int count;
                    // read returns -1 at the end of the stream; a count of 0 simply loops again.
                    while ((count = responseStream.read(chunk)) >= 0) {
                        responseBuf.write(chunk, 0, count);
                    }
                    responseStream.close();

                    System.out.println("response body = " + responseBuf.toString("UTF-8"));
                    return new JSONObject(unwrapJsonp(responseBuf.toString("UTF-8")));

                } catch (MalformedURLException e) {
                    System.out.println("WebServiceClient: MalformedURLException");
                    e.printStackTrace();
                } catch (IOException e) {
                    System.out.println("WebServiceClient: IOException");
                    e.printStackTrace();
                } catch (JSONException e) {
                    System.out.println("WebServiceClient: JSONException");
                    e.printStackTrace();
                }

                // Reached after any caught exception; null tells onPostExecute to report failure.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                if (callback == null) return;
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError("Connection error!");
                }
            }
        }.execute();
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the case they
     * care about.
     */
    public static class ResponseCallback {
        public void onSuccess(JSONObject response) {}
        public void onError(String error) {}
    }

}
