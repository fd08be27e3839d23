// Small stand-in for the Matisse image picker library (com.zhihu.matisse), written for this app from its callers.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Entry point: Matisse.from(activity).choose(...)...forResult(code), then obtainPathResult(data). */
public final class Matisse {
    /** Used by obtainPathResult to look up content:// pictures. */
    private static Context sAppContext;

    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        mActivity = new WeakReference<>(activity);
        sAppContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    /**
     * The file paths of the pictures in a picker result: a file:// Uri gives its path, a
     * content:// Uri the MediaStore DATA column of its row (or, when it has none, the path of a
     * copy made in the cache directory). Pictures that cannot be read are left out.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null)
                for (int i = 0; i < clip.getItemCount(); i++)
                    if (clip.getItemAt(i).getUri() != null)
                        uris.add(clip.getItemAt(i).getUri());
            if (uris.isEmpty() && data.getData() != null)
                uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = pathOf(uri);
            if (path != null)
                paths.add(path);
        }
        return paths;
    }

    /**
     * Matisse itself reads the list of paths its own picker activity puts in the result; this stub
     * works the paths out from the Uris the system picker returns.
     */
    private static String pathOf(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(scheme))
            return null;
        Context context = appContext();
        if (context == null)
            return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.getString(column) != null)
                    return cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // no MediaStore row: fall back to a copy below
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return copyToCache(context, uri);
    }

    /** When the provider gives no file path, the picture is copied into the cache and that copy's path returned. */
    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null)
                return null;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
    }

    private static Context appContext() {
        if (sAppContext != null)
            return sAppContext;
        try {
            // the running app, when no picker was opened in this process (e.g. after a restart)
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
