package lorrevan.com.bodymecanix.model.connection;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;

import java.util.List;

import lorrevan.com.bodymecanix.model.utils.Constants;

/**
 * Uploads the avatar: the pairs ("name" and the Base64 "image") are posted form-encoded to
 * Constants.URL_UPLOAD, and the answer text ("" on failure) goes to the callback on the main thread.
 */
public class SendImage extends AsyncTask<Void, Void, String> {
    private List<NameValuePair> mParams;
    private CallBack mCallBack;

    /**
     * params may be null; the post then has an empty body.
     */
    public SendImage(List<NameValuePair> params, CallBack callBack) {
        mParams = params;
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Uses SendPost's form encoding, timeouts and "" on failure; only the address differs.
        return SendPost.post(Constants.URL_UPLOAD, mParams);
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a callback the answer is dropped.
        if (mCallBack != null) {
            mCallBack.run(result);
        }
    }
}
