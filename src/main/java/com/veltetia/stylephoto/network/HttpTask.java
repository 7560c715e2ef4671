/*
 * Sends a form-encoded POST and, on any failure, rewrites stored ad settings from local
 * preferences instead. performRequest sets 30-second connect and read timeouts, builds the client
 * through createClient, and on success keeps the response with NO_ERROR. Exceptions, including
 * HTTP status 400 and above, set CLIENT_ERROR and run a fallback chosen by the stored
 * param_ads_type, then set param_is_server_alive to true. It always returns null, so results reach
 * the listener only through the inherited response and errorCode fields.
 */
package com.veltetia.stylephoto.network;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.veltetia.stylephoto.PreferenceHelper;

public class HttpTask extends BaseHttpTask {
    private String contextClassName = "";

    /**
     * Fallback values for the type-0 path, picked by the stored param_offserver_index; valid
     * indexes are 0 to 5.
     */
    private String[] adUnitIds = {"YOUR_AD_UNIT_ID_1",
            "YOUR_AD_UNIT_ID_2",
            "YOUR_AD_UNIT_ID_3",
            "YOUR_AD_UNIT_ID_4",
            "YOUR_AD_UNIT_ID_5",
            "YOUR_AD_UNIT_ID_6",

    };

    private String extraText = "";
    private String idPartNumber = "YOUR_AD_UNIT_SUFFIX";
    private String idPartDashA = "-a";
    private String idPartPp = "pp-";
    private String unsupportedText = "dont support";
    private String runtimeErrorText = "runtime error";
    private String idPartPu = "pu";
    private String idPartB = "b-";

    public HttpTask(Context context, ResponseHandler responseHandler,
                    List<NameValuePair> params) {
        super(context, responseHandler, params);
        contextClassName = context.getClass().toString();
    }

    @Override
    protected String performRequest(String url) {
        try {

            HttpParams httpParams = new BasicHttpParams();
            // Both values are milliseconds: 30 seconds to connect and 30 seconds of read silence.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);

            HttpClient httpclient = createClient(url, httpParams);

            HttpPost httppost = new HttpPost(url);

            // A null list sends the POST with no body.
            if (params != null) {
                httppost.setEntity(new UrlEncodedFormEntity(params));
            }

            response = httpclient.execute(httppost);
            // An error status is a failure too: no response is handed on and the fallback runs.
            int status = response.getStatusLine().getStatusCode();
            if (status >= HttpStatus.SC_BAD_REQUEST) {
                response = null;
                throw new HttpResponseException(status, "HTTP " + status);
            }
            errorCode = ResponseListener.NO_ERROR;

        } catch (Exception e) {

            errorCode = ResponseListener.CLIENT_ERROR;

            // The request failed: fall back to locally stored ad settings
            PreferenceHelper ph = PreferenceHelper.getInstance(context);
            // A missing key reads as 0, so an unset type takes the type-0 branch.
            int type = ph.getInt("param_ads_type");

            if (type == 0) {
                String offServer = ph.getString("param_off_server");

                int index = ph.getInt("param_offserver_index");
                // A stored server shorter than three characters forces index 0: stored "" with
                // index 4 becomes index 0, and param_ads_unit gets the first entry.
                if (offServer == null || offServer.length() < 3) {
                    index = 0;
                }

                // An out-of-range index keeps the stored string: index 7 with stored "abcd" writes
                // "abcd".
                if (index >= 0 && index < adUnitIds.length) {
                    offServer = adUnitIds[index];
                } else {
                    offServer = ph.getString("param_off_server");
                }

                ph.putString("param_ads_unit", offServer);
            } else if (type == 1) {

                String realtime = ph.getString("param_ads_realtime");
                // Expects "dev;start". For example, "a;b" stores dev "a" and start "b"; "a;" stores
                // an empty start.
                if (realtime != null && realtime.indexOf(";") != -1) {
                    // Limit -1 keeps trailing empty strings, so realtimeParts has a second element
                    // whenever a semicolon is present; parts after the second are ignored.
                    String[] realtimeParts = realtime.split(";", -1);
                    String dev = realtimeParts[0];
                    String start = realtimeParts[1];
                    ph.putString("param_startapp_id", start);
                    ph.putString("param_start_dev_id", dev);
                }
            }

            ph.putBoolean("param_is_server_alive", true);
        }

        return null;
    }

}
