/*
 * Sends HTTP GET and POST requests through one shared AsyncHttpClient, prefixing relative paths
 * with BASE_URL. Headers added by setHeader and setContentType stay on that shared client and go
 * out with every later asynchronous request. postSync instead builds a new SyncHttpClient for each
 * call, which runs the handler on the calling thread and does not carry those headers.
 */
package com.eltenia.toyitaxiusuario.Http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class Server {
    /**
     * Read from the server.url system property when set, otherwise the default; it must end with a
     * slash because getAbsoluteUrl adds nothing between it and the path.
     */
    public static final String BASE_URL = System.getProperty("server.url", "https://rideservice.example/");
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final String TAG = "server";

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        // The 15000 ms timeout is set again on each call because it lives on the shared client.
        client.setTimeout(15000);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Unlike get, the url is used as given, so it must already be absolute.
     */
    public static void getOther(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        client.setTimeout(15000);
        client.get(url, params, responseHandler);
    }

    public static void postSync(String url, RequestParams params, JsonHttpResponseHandler responseHandler)
    {
        try {
            new SyncHttpClient().post(getAbsoluteUrl(url), params, responseHandler);
        }catch (Exception e)
        {

        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        client.setTimeout(15000);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation, so "user/x" becomes BASE_URL followed by "user/x".
        return BASE_URL + relativeUrl;
    }

    public static void setHeader(String key)
    {
        client.addHeader("X-API-KEY", key);
    }

    public static void setContentType(){
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
