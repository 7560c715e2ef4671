/*
 * Callback contract for HTTP tasks: onStart before the request, then onResponse with one of three
 * codes.
 */
package com.veltetia.stylephoto.network;

import org.apache.http.HttpResponse;

public interface ResponseListener {
    public static final int NO_ERROR = 0;
    public static final int NETWORK_UNAVAILABLE = 1;
    public static final int CLIENT_ERROR = 2;

    public void onStart();

    public void onResponse(int errorCode, HttpResponse response);

}
