package lorrevan.com.bodymecanix.model.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The local copy of the workouts ("activity" table) and of the sensor readings ("parameter"
 * table). Dates are stored as "yyyy-MM-dd HH:mm:ss" text, so they compare in time order. Each call
 * opens the database and closes it again.
 */
public class DB_tool extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "atalanta.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and every saved row.
     */
    private static final int DATABASE_VERSION = 1;

    public DB_tool(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE activity (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TEXT, "
                + "id_user TEXT, name TEXT, duration INTEGER)");
        db.execSQL("CREATE TABLE parameter (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TEXT, "
                + "id_user TEXT, heart REAL, breath REAL, o2 REAL, temp REAL, calories REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS activity");
        db.execSQL("DROP TABLE IF EXISTS parameter");
        onCreate(db);
    }

    /**
     * Same pattern as the stored dates. Zero-padded fields, largest unit first, let text
     * comparison follow time order.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Starts a workout: its name ("running", "swimming" or "cycling"), its planned duration in
     * minutes (-1 for free training, until updateDuration sets the real one) and the user.
     */
    public void saveActivity(String name, int duration, String id_user) {
        // Errors are only logged; the caller cannot tell the row was not saved.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("created_at", now());
            values.put("id_user", id_user);
            values.put("name", name);
            values.put("duration", duration);
            db.insert("activity", null, values);
        } catch (Exception e) {
            Log.e("Atalanta", "saveActivity " + e.getMessage());
        } finally {
            // Closes the helper's database; the next call opens it again.
            close();
        }
    }

    /**
     * Sets the duration, in minutes, of the last workout saved.
     */
    public void updateDuration(int duration) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // With AUTOINCREMENT ids are never reused, so MAX(id) is the latest insert, whatever
            // its user.
            db.execSQL("UPDATE activity SET duration = ? WHERE id = (SELECT MAX(id) FROM activity)",
                    new Object[]{duration});
        } catch (Exception e) {
            Log.e("Atalanta", "updateDuration " + e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Saves one reading, given as MainActivity builds it: "heart v breath v o2 v temp v calories"
     * joined by "v" (for example "72.0v15.0v98.0v37.0v120.0"). A missing or unreadable value is
     * stored as 0.
     */
    public void saveParameter(String msgDB, String id_user) {
        String[] columns = {"heart", "breath", "o2", "temp", "calories"};
        // Null saves 0 in every column. "72v15" saves heart 72, breath 15 and 0 for the rest.
        String[] parts = msgDB == null ? new String[0] : msgDB.split("v");
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("created_at", now());
            values.put("id_user", id_user);
            for (int i = 0; i < columns.length; i++) {
                float value = 0;
                if (i < parts.length) {
                    try {
                        value = Float.parseFloat(parts[i].trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                values.put(columns[i], value);
            }
            db.insert("parameter", null, values);
        } catch (Exception e) {
            Log.e("Atalanta", "saveParameter " + e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * The workouts of the user started between the two dates ("yyyy-MM-dd HH:mm:ss", both
     * included), oldest first, as "created_at@id_user@name@duration". "all" keeps every activity,
     * any other value only the workouts with that name.
     */
    public ArrayList<String> readActivity(String startDate, String endDate, String activity, String id_user) {
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Only the exact text "all" skips the name filter.
            if ("all".equals(activity)) {
                cursor = db.rawQuery("SELECT created_at, id_user, name, duration FROM activity "
                                + "WHERE created_at >= ? AND created_at <= ? AND id_user = ? ORDER BY created_at, id",
                        new String[]{startDate, endDate, id_user});
            } else {
                cursor = db.rawQuery("SELECT created_at, id_user, name, duration FROM activity "
                                + "WHERE created_at >= ? AND created_at <= ? AND id_user = ? AND name = ? ORDER BY created_at, id",
                        new String[]{startDate, endDate, id_user, activity});
            }
            while (cursor.moveToNext()) {
                // duration stays -1 for free training until updateDuration sets it.
                result.add(cursor.getString(0) + "@" + cursor.getString(1) + "@" + cursor.getString(2) + "@" + cursor.getInt(3));
            }
        } catch (Exception e) {
            Log.e("Atalanta", "readActivity " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        // Empty on error, never null.
        return result;
    }

    /**
     * The readings of the user taken between the two dates (both included), oldest first, as
     * "created_at" + "v" + heart + "v" + breath + "v" + o2 + "v" + temp + "v" + calories, the same
     * shape History_three builds from the server's answer and ParameterItem reads.
     */
    public ArrayList<String> readParameter(String startDate, String endDate, String id_user) {
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("SELECT created_at, heart, breath, o2, temp, calories FROM parameter "
                            + "WHERE created_at >= ? AND created_at <= ? AND id_user = ? ORDER BY created_at, id",
                    new String[]{startDate, endDate, id_user});
            while (cursor.moveToNext()) {
                // Floats are written as Float text, for example "72.0", which ParameterItem parses
                // back.
                result.add(cursor.getString(0) + "v" + cursor.getFloat(1) + "v" + cursor.getFloat(2) + "v"
                        + cursor.getFloat(3) + "v" + cursor.getFloat(4) + "v" + cursor.getFloat(5));
            }
        } catch (Exception e) {
            Log.e("Atalanta", "readParameter " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return result;
    }

    /**
     * Removes every saved workout and reading.
     */
    public void deleteDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Rows are removed but the tables stay, and AUTOINCREMENT keeps counting from the old
            // ids.
            db.delete("activity", null, null);
            db.delete("parameter", null, null);
        } catch (Exception e) {
            Log.e("Atalanta", "deleteDatabase " + e.getMessage());
        } finally {
            close();
        }
    }
}
