/*
 * Runs one HTTP request off the main thread and reports the outcome to a ResponseListener.
 * onPreExecute calls listener.onStart. doInBackground checks connectivity through NetworkChecker
 * and then calls performRequest with the first URL argument. onPostExecute hands the errorCode and
 * response fields to listener.onResponse unless callbacks are suppressed. The base performRequest
 * does nothing, so subclasses supply the request and set response and errorCode; createClient
 * builds the Apache client and adds a TLS socket factory for https URLs.
 */
package com.veltetia.stylephoto.network;

import android.content.Context;
import android.os.AsyncTask;

import java.security.KeyStore;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class BaseHttpTask extends AsyncTask<String, Void, String> {

    protected Context context;
    protected ResponseListener listener;
    protected List<NameValuePair> params;
    protected HttpResponse response = null;
    /**
     * Starts at 0, which equals NO_ERROR, so it reports success unless runRequest or
     * performRequest sets another code.
     */
    protected int errorCode;
    protected boolean callbackSuppressed = false;

    @Override
    protected String doInBackground(String... params) {
        // These params are the URL varargs from execute, not the NameValuePair field of the same
        // name.
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        // The string result is not passed on; the listener reads the response and errorCode
        // fields.
        deliverResult(result);
    }

    /**
     * Construct the task for network requests.
     *
     * @param context  calling context
     * @param listener callback for posting results
     * @param params   name-value pairs for posting actual request
     */
    public BaseHttpTask(Context context, ResponseListener listener,
                        List<NameValuePair> params) {
        this.context = context;
        this.listener = listener;
        this.params = params;

        callbackSuppressed = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    // The following methods may be overridden by tasks needing them
    protected String runRequest(String... params) {
        String result = null;

        if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            // execute must be given at least one URL, or params[0] throws.
            result = performRequest(params[0]);
        } else {
            errorCode = ResponseListener.NETWORK_UNAVAILABLE;
        }
        return result;
    }

    protected void deliverResult(String result) {
        if (!callbackSuppressed) {
            listener.onResponse(errorCode, response);
        }
    }

    protected String performRequest(String url) {
        return null;
    }

    protected HttpClient createClient(String url, HttpParams params) {

        DefaultHttpClient client = null;

        // Locale.US keeps the lower-casing independent of the device language, so upper-case HTTPS
        // URLs match too.
        if (url.toLowerCase(Locale.US).startsWith("https")) {

            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                // A KeyStore must be loaded before use; loading from a null stream creates it
                // empty.
                trustStore.load(null, null);

                TlsSocketFactory sf = new TlsSocketFactory(
                        trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                // These calls change the caller's HttpParams object, which the client built below
                // then uses.
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
                        params, registry);

                client = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                // Any failure while setting up TLS falls back to a default client with its
                // standard scheme registry.
                client = new DefaultHttpClient(params);
            }
        } else {
            client = new DefaultHttpClient(params);
        }
        return client;
    }
}
