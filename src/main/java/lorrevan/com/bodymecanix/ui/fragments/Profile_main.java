/*
 * Shows the signed-in user's profile and keeps it in step with the server and with
 * SharedPreferences. On creation it fills every view at once from cached preferences. When it has
 * an arguments bundle it also sends a "login" request, and the reply rewrites both the views and
 * the cache. If a non-empty "path" argument is present, it first uploads that picture as the
 * avatar, then downloads the server's copy into a local file named after the user id. A Handler
 * loop polls connectivity once a second to toggle the offline banner. Taps on the rows broadcast
 * "changeMainProfile" with a "goto" extra telling a receiver which page to open.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.connection.CallBack;
import lorrevan.com.bodymecanix.model.connection.SendImage;
import lorrevan.com.bodymecanix.model.connection.SendPost;
import lorrevan.com.bodymecanix.model.utils.Constants;

public class Profile_main extends Fragment {

    /**
     * These views are looked up in onCreateView; mProgress and retry are switched only by the
     * avatar upload callbacks.
     */
    View mLyt, retry, lyt_avatar, stateLayout,mProgress;
    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    CircleImageView avatar;
    private Handler mHandlerCheckConnect;
    /**
     * Upload payload is kept as a field so the retry button can resend exactly the same name and
     * base64 image; it is assigned only when a non-empty path argument was given.
     */
    ArrayList paramsImg;
    /**
     * Checked on every tick of checkConnection; the back button clears it, so the loop stops at
     * its next run instead of rescheduling.
     */
    boolean isRun = true;
    /**
     * Each run shows or hides the offline banner and then posts itself again 1000 ms later, so one
     * call keeps polling once a second until isRun is false or onDestroyView removes the pending
     * callback.
     */
    Runnable checkConnection = new Runnable() {
        public void run() {
            if (isRun) {
                if (Constants.isOnline(mContext)) {
                    stateLayout.setVisibility(View.GONE);
                } else {
                    stateLayout.setVisibility(View.VISIBLE);
                }
                mHandlerCheckConnect.postDelayed(checkConnection, 1000);
            }
        }
    };

    /**
     * Any non-null arguments bundle makes onCreateView send the login request, and this factory
     * always supplies one; the flag is stored under "isLoad".
     */
    public static Profile_main newInstance(boolean isLoad) {
        Profile_main fragment = new Profile_main();
        Bundle args = new Bundle();
        args.putBoolean("isLoad", isLoad);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-empty path makes onCreateView upload that image as the avatar before sending the login
     * request.
     */
    public static Profile_main newInstance(String path) {
        Profile_main fragment = new Profile_main();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel through the Bundle instead.
     */
    public Profile_main() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.fragment_profil, container, false);
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        avatar = (CircleImageView) mView.findViewById(R.id.avatar);
        mProgress = mView.findViewById(R.id.mProgress);
        stateLayout = mView.findViewById(R.id.state_network);
        retry = mView.findViewById(R.id.retry);
        mLyt = mView.findViewById(R.id.lyt);
        lyt_avatar = mView.findViewById(R.id.lyt_avatar);

        // Login parameters come from stored credentials, and a missing value is sent as an empty
        // string.
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("action", "login"));
        params.add(new BasicNameValuePair("email", mPrefs.getString("email", "")));
        params.add(new BasicNameValuePair("password", mPrefs.getString("password", "")));
        params.add(new BasicNameValuePair("serial", Build.SERIAL));
        // Local avatar cache is external storage/atalanta/<id_user>.png, using "-1" as the id when
        // none has been stored yet.
        final String filePath = Environment.getExternalStorageDirectory() + "/atalanta/" + mPrefs.getString("id_user", "-1") + ".png";

        //region Check Connection
        mHandlerCheckConnect = new Handler();
        // The first run happens synchronously here and starts the one-second polling cycle.
        checkConnection.run();
        //endregion

        if (getArguments() != null) {
            // The "" default makes a missing path behave like an empty one, so no upload starts.
            if (!getArguments().getString("path", "").isEmpty()) {
                // The path is committed first because the decode on the next lines reads it back
                // from preferences, not from the argument.
                prefsEditor.putString("path", getArguments().getString("path", ""));
                prefsEditor.commit();
                Log.i("Atalanta", "Image Send");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap mBitmap = BitmapFactory.decodeFile(mPrefs.getString("path", ""));
                // PNG is lossless, so the quality value 100 has no effect; the bytes stay in
                // memory to be base64-encoded for upload.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                try {
                    // The same bitmap is also written to the local avatar file so later visits can
                    // show it without the network; a failure is only logged and the upload still
                    // goes ahead.
                    FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/atalanta/" + mPrefs.getString("id_user", "-1") + ".png");
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    Log.i("Atalanta", "Image Exception " + e.getMessage());
                }
                paramsImg = new ArrayList();
                paramsImg.add(new BasicNameValuePair("name", mPrefs.getString("id_user", "-1")));
                // Base64.DEFAULT inserts line breaks into the encoded text, and the server
                // receives it in that form.
                paramsImg.add(new BasicNameValuePair("image", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)));
                // The avatar overlay stays visible while the upload runs and is hidden only on
                // success.
                lyt_avatar.setVisibility(View.VISIBLE);
                new SendImage(paramsImg, new CallBack() {
                    @Override
                    public void run(Object result) {
                        Log.i("Atalanta", "Image Read Finish " + result);
                        // Success is recognised by the substring "Successfully" in the reply; the
                        // server copy is then downloaded over the local file, and any other reply
                        // swaps the progress view for the retry button.
                        if (((String) result).contains("Successfully")) {
                            new DownloadFromURL().execute(mPrefs.getString("id_user", "-1") + ".png");
                            lyt_avatar.setVisibility(View.GONE);
                        } else {
                            mProgress.setVisibility(View.GONE);
                            retry.setVisibility(View.VISIBLE);
                        }
                    }
                }).execute();
            }

            // This request is sent whether or not an upload was started, and the two run
            // independently.
            new SendPost(params, new CallBack() {
                @Override
                public void run(Object result) {
                    // A reply without "lastname" is treated as a failed login, so the views keep
                    // the cached values set below.
                    if (((String) result).contains("lastname")) {
                        try {
                            // The expected reply nests the record as result[0][0].
                            JSONObject jsonObject = new JSONObject((String) result).getJSONArray("result").getJSONArray(0).getJSONObject(0);
                            ((TextView) mView.findViewById(R.id.weight)).setText(Math.round(Float.parseFloat(jsonObject.getString("weight"))) + "kg");
                            ((TextView) mView.findViewById(R.id.height)).setText(jsonObject.getString("height") + "m");
                            ((TextView) mView.findViewById(R.id.username)).setText(jsonObject.getString("username"));
                            ((TextView) mView.findViewById(R.id.username_sub)).setText(jsonObject.getString("username"));
                            ((TextView) mView.findViewById(R.id.email)).setText(jsonObject.getString("email"));
                            ((TextView) mView.findViewById(R.id.level)).setText(jsonObject.getString("level"));
                            // An unset unit_system counts as imperial. Height goes through
                            // Constants.centimeterToFeet, whose result is split on "-" into feet
                            // and inches, and weight is multiplied by 2.2046226218 and rounded,
                            // e.g. 70 kg → 154.32 → "154 lbs".
                            if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
                                String height = Constants.centimeterToFeet(jsonObject.getString("height"));
                                ((TextView) mView.findViewById(R.id.height)).setText(height.split("-")[0] + "' " + height.split("-")[1] + "\"");
                                ((TextView) mView.findViewById(R.id.weight)).setText(Math.round(Float.parseFloat(jsonObject.getString("weight")) * 2.2046226218) + " lbs");
                            }
                            // Only "female" changes the sex label; any other value leaves the
                            // layout's default text.
                            if (jsonObject.getString("genre").equals("female")) {
                                ((TextView) mView.findViewById(R.id.sex)).setText(getString(R.string.female));
                            }
                            // Writing the server values to the cache lets the next visit, and the
                            // synchronous fill below, show them without waiting for the network.
                            prefsEditor.putString("id_user", jsonObject.getString("id_user"));
                            prefsEditor.putString("genre", jsonObject.getString("genre"));
                            prefsEditor.putString("birthday", jsonObject.getString("birthday"));
                            prefsEditor.putString("weight", jsonObject.getString("weight"));
                            prefsEditor.putString("height", jsonObject.getString("height"));
                            prefsEditor.putString("level", jsonObject.getString("level"));
                            prefsEditor.putString("username", jsonObject.getString("username"));
                            prefsEditor.putString("email", jsonObject.getString("email"));
                            prefsEditor.commit();
                            // "hh" is a 12-hour field; getYear() is years since 1900 and
                            // getMonth() is zero-based, and both are passed unchanged to
                            // Constants.getAge.
                            Date hbdDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(mPrefs.getString("birthday", ""));
                            ((TextView) mView.findViewById(R.id.age)).setText(Constants.getAge(hbdDate.getYear(), hbdDate.getMonth(), hbdDate.getDate()) + "");
                        } catch (Exception e) {
                            // A missing key or an unparsable number stops the update partway, so
                            // some views may already show server values while the rest keep cached
                            // ones.
                            Log.e("Atalanta", "Read Err " + e.getMessage());
                        }
                    }
                }
            }).execute();
        }
        // This branch shows the cached avatar. Decoding it a second time and compressing it into a
        // throwaway stream acts as a check: if decoding returns null, compress throws. The catch
        // then loads the server image through Picasso and downloads it again to refresh the cache.
        if (new File(filePath).exists()) {
            avatar.setImageBitmap(BitmapFactory.decodeFile(filePath));
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (Exception e) {
                Picasso.with(mContext).load("http://media.fitapp.example/firefly//upload/" + mPrefs.getString("id_user", "-1") + ".png").placeholder(R.drawable.progress_animation).error(R.drawable.avatar).into(avatar);
                new DownloadFromURL().execute(mPrefs.getString("id_user", "-1") + ".png");
                Log.e("Atalanta", " Err setImageBitmap " + e.getMessage());
            }
        } else {
            // With no cached file the server image is only displayed, with spaces encoded as %20;
            // it is not saved locally on this path.
            Picasso.with(mContext).load("http://media.fitapp.example/firefly//upload/" + (mPrefs.getString("id_user", "-1") + ".png").replace(" ", "%20")).placeholder(R.drawable.progress_animation).error(R.drawable.avatar).into(avatar);
        }

        // The cache fill runs before either asynchronous reply arrives, so server data overwrites
        // it later. The parse is guarded because an empty cached weight throws
        // NumberFormatException.
        try {
            ((TextView) mView.findViewById(R.id.weight)).setText(Math.round(Float.parseFloat(mPrefs.getString("weight", ""))) + " kg");
        } catch (Exception ignored) {

        }
        ((TextView) mView.findViewById(R.id.height)).setText(mPrefs.getString("height", "") + " m");
        ((TextView) mView.findViewById(R.id.username)).setText(mPrefs.getString("username", ""));
        ((TextView) mView.findViewById(R.id.username_sub)).setText(mPrefs.getString("username", ""));
        ((TextView) mView.findViewById(R.id.email)).setText(mPrefs.getString("email", ""));
        ((TextView) mView.findViewById(R.id.level)).setText(mPrefs.getString("level", ""));
        // Imperial conversion of cached values uses 2.205 here, e.g. 80 kg → 176.4 → "176 lbs"; an
        // empty height makes the conversion or the split fail, which is logged and leaves the
        // metric text.
        if (mPrefs.getString("unit_system", "system_america").equals("system_america")) {
            try {
                String height = Constants.centimeterToFeet(mPrefs.getString("height", ""));
                ((TextView) mView.findViewById(R.id.height)).setText(height.split("-")[0] + "' " + height.split("-")[1] + "\"");
                ((TextView) mView.findViewById(R.id.weight)).setText(Math.round(Float.parseFloat(mPrefs.getString("weight", "0")) * 2.205) + " lbs");
            } catch (Exception e) {
                Log.e("Atalanta", " Err Msg " + e.getMessage());
            }
        }

        try {
            // An empty or malformed cached birthday throws ParseException, which is swallowed and
            // leaves the age view unchanged.
            Date hbdDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(mPrefs.getString("birthday", ""));
            ((TextView) mView.findViewById(R.id.age)).setText(Constants.getAge(hbdDate.getYear(), hbdDate.getMonth(), hbdDate.getDate()) + "");
        } catch (Exception ignored) {

        }
        if (mPrefs.getString("genre", "").equals("female")) {
            ((TextView) mView.findViewById(R.id.sex)).setText(getString(R.string.female));
        }

        // Opens the picker for one image, with camera capture through the given FileProvider
        // authority. The result goes to the hosting activity under request code 92, not to this
        // fragment.
        mView.findViewById(R.id.shoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matisse.from(getActivity())
                        .choose(MimeType.ofImage(), false)
                        .countable(true)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "lorrevan.com.bodymecanix.ui.fragments.fileprovider"))
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen._100sdp))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .maxSelectable(1)
                        .imageEngine(new GlideEngine())
                        .forResult(92);
            }
        });
        // isRun is cleared before broadcasting "finish" so the connectivity loop stops
        // rescheduling itself.
        mView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "finish");
                isRun = false;
                mContext.sendBroadcast(intent);
            }
        });
        // Each row sends the same action and differs only in the "goto" value, which names the
        // field the receiver should open for editing.
        mView.findViewById(R.id.lyt_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "email");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.lyt_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "username");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.lyt_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "password");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.lyt_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "sex");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.lyt_age).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "age");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.lyt_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "weight");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.lyt_height).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "height");
                mContext.sendBroadcast(intent);
            }
        });
        mView.findViewById(R.id.lyt_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "level");
                mContext.sendBroadcast(intent);
            }
        });

        // Resends the stored paramsImg with the same success and failure handling as the first
        // upload.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                new SendImage(paramsImg, new CallBack() {
                    @Override
                    public void run(Object result) {
                        Log.i("Atalanta", "Image Read Finish " + result);
                        if (((String) result).contains("Successfully")) {
                            new DownloadFromURL().execute(mPrefs.getString("id_user", "-1") + ".png");
                            lyt_avatar.setVisibility(View.GONE);
                        } else {
                            mProgress.setVisibility(View.GONE);
                            retry.setVisibility(View.VISIBLE);
                        }
                    }
                }).execute();
            }
        });
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending tick so the loop no longer touches stateLayout once the view is
        // gone.
        mHandlerCheckConnect.removeCallbacks(checkConnection);
    }

    /**
     * Downloads the named file from the server's upload folder into external storage/atalanta/
     * under the same name, replacing the cached avatar.
     */
    class DownloadFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {

                // Spaces in the file name are encoded as %20 so the URL stays valid.
                URL url = new URL("http://media.fitapp.example/firefly/upload/" + f_url[0].replaceAll(" ", "%20"));
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength() returns -1 when the length is unknown; only bodies reported
                // as longer than 10 bytes are written, so an unknown length or a tiny reply leaves
                // the cached file as it was.
                int lenghtOfFile = conection.getContentLength();
                // openStream() opens its own connection; the earlier one was used only to read the
                // length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                if (lenghtOfFile > 10) {
                    // FileOutputStream truncates an existing file anyway, so this only ensures a
                    // new file exists before writing.
                    if (!new File(Environment.getExternalStorageDirectory() + "/atalanta/" + f_url[0]).exists())
                        new File(Environment.getExternalStorageDirectory() + "/atalanta/" + f_url[0]).createNewFile();

                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/atalanta/" + f_url[0]);
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percentage of bytes read, e.g. 4096 of 8192 → 50; onProgressUpdate does
                        // nothing with it.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                // Any failure is only logged, and the task result is null either way.
                Log.e("Atalanta", "Error Download: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }
}
