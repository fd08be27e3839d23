/*
 * An AsyncTask whose doInBackground runs the static post on a worker thread and whose
 * onPostExecute passes the resulting string to the CallBack. SendImage calls the same
 * package-private post with its own address, so both requests share one encoding, timeout and
 * error path. Like any AsyncTask, an instance can be executed only once, so each request needs a
 * new SendPost.
 */
package lorrevan.com.bodymecanix.model.connection;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import lorrevan.com.bodymecanix.model.utils.Constants;

/**
 * Posts the pairs form-encoded to Constants.URL_SERVER in the background and hands the answer text
 * to the callback on the main thread. A failed request gives "", never null.
 */
public class SendPost extends AsyncTask<Void, Void, String> {
    private List<NameValuePair> mParams;
    private CallBack mCallBack;

    public SendPost(List<NameValuePair> params, CallBack callBack) {
        mParams = params;
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return post(Constants.URL_SERVER, mParams);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null callback makes the request fire-and-forget, and the answer is dropped.
        if (mCallBack != null) {
            mCallBack.run(result);
        }
    }

    /**
     * Sends the pairs as "application/x-www-form-urlencoded" (UTF-8) to the address and returns the
     * body of the answer, or "" when the connection fails or the server answers with an error code.
     */
    static String post(String address, List<NameValuePair> params) {
        // Declared outside the try so that finally can disconnect it even when a later step
        // throws.
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Null pairs send an empty body with length 0 instead of failing.
            if (params != null) {
                for (NameValuePair pair : params) {
                    // The separator goes only between pairs, so [a=1, b=2] gives "a=1&b=2".
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    body.append('=');
                    // A null value is sent as "key=", because URLEncoder.encode throws on null.
                    body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            // After URL-encoding the body is plain ASCII, so its byte count equals its character
            // count.
            byte[] data = body.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            // Connecting may take at most 15 s and each read 30 s; a timeout throws, lands in the
            // catch below and gives "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This must be set before getOutputStream. It sends a Content-Length header and
            // streams the body without buffering it.
            connection.setFixedLengthStreamingMode(data.length);

            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.flush();
            out.close();

            // getInputStream throws on error codes, so the status is checked first and logged with
            // its number.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e("Atalanta", "SendPost " + address + " answered " + code);
                return "";
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are rejoined with '\n', so trailing line breaks and '\r' are dropped: "ok\r\n"
            // gives "ok".
            while ((line = reader.readLine()) != null) {
                if (response.length() > 0) {
                    response.append('\n');
                }
                response.append(line);
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            Log.e("Atalanta", "SendPost " + address + " failed " + e.getMessage());
            return "";
        } finally {
            // This runs on every path, including the early return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
