/*
 * Turns a filesystem path into a file-scheme Uri by way of a File.
 */
package lorrevan.com.bodymecanix.model.utils.images;

import android.net.Uri;

import java.io.File;

/**
 * Misc utils functions.
 */
public class Utils {
    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
