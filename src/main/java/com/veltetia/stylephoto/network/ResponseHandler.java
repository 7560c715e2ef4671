/*
 * Receives a finished request's outcome and, only for NO_ERROR, reads the body as a UTF-8 string
 * and passes it to onSuccess; other codes do nothing. onSuccess and onFailure are empty hooks for
 * subclasses to override.
 */
package com.veltetia.stylephoto.network;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseHandler implements ResponseListener {

    private boolean enabled = true;
    private Context context;

    public boolean retryFlag = false;

    public ResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResponse(int errorCode, HttpResponse response) {
        switch (errorCode) {
            case NO_ERROR:

                parseResponse(response);

                break;
            case CLIENT_ERROR:

                break;
            case NETWORK_UNAVAILABLE:

                break;
            default:
                break;
        }
    }

    public void parseResponse(HttpResponse response) {

        // A null response or an unreadable body throws here and is reported through onFailure with
        // a fixed text.
        try {
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");
            onSuccess(json);

        } catch (Exception e) {
            e.printStackTrace();
            onFailure("False::::::::::::::::");
        }

    }

    public void onSuccess(String content) {

    }

    public void onFailure(String content) {

    }
}
