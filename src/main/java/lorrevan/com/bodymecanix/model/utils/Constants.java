package lorrevan.com.bodymecanix.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lorrevan.com.bodymecanix.R;

/**
 * Server addresses and small conversion helpers shared by the screens.
 */
public class Constants {
    /** The API every form post goes to (SendPost). */
    public static final String URL_SERVER = "http://media.fitapp.example/firefly/api.php";
    /** The avatar upload (SendImage). */
    public static final String URL_UPLOAD = "http://media.fitapp.example/firefly/upload.php";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // netInfo is null when there is no active network.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Age in whole years from java.util.Date's getYear (years since 1900), getMonth (0 to 11) and
     * getDate (the day of the month).
     */
    public static int getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // year counts from 1900, so 90 means 1990.
        int age = today.get(Calendar.YEAR) - (year + 1900);
        // The birthday has not come yet this year, so one year less.
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        // A birth date in the future gives 0, not a negative age.
        return age < 0 ? 0 : age;
    }

    /**
     * "H:mm:ss" (as the timers show it) to hours, for example "1:30:00" gives 1.5. Text that does
     * not parse gives 0.
     */
    public static double stringToHour(String time) {
        try {
            String[] parts = time.trim().split(":");
            double hours = 0;
            double unit = 1;
            for (String part : parts) {
                // Each field is worth 1/60 of the previous one, so "0:45:00" gives 0.75. Empty or
                // null text fails and gives 0.
                hours += Integer.parseInt(part.trim()) * unit;
                unit /= 60;
            }
            return hours;
        } catch (Exception e) {
            Log.e("Atalanta", "stringToHour " + e.getMessage());
            return 0;
        }
    }

    public static float cel2far(float celsius) {
        // 37 gives 98.6.
        return celsius * 9f / 5f + 32f;
    }

    /**
     * The battery icon for a charge in percent, rounded to the nearest quarter.
     */
    public static int getBatteryState(int percent) {
        // Each threshold is the midpoint between quarters rounded up, so 62 shows the half icon
        // and 63 the three-quarter one.
        if (percent >= 88) {
            return R.drawable.ic_battery_100;
        } else if (percent >= 63) {
            return R.drawable.ic_battery_75;
        } else if (percent >= 38) {
            return R.drawable.ic_battery_50;
        } else if (percent >= 13) {
            return R.drawable.ic_battery_25;
        }
        return R.drawable.ic_battery_0;
    }

    /**
     * Feet and inches to metres, rounded to the centimetre (5 ft 9 in gives 1.75).
     */
    public static float feetToMeter(int feet, float inches) {
        float meters = (feet * 12 + inches) * 0.0254f;
        // 69 inches are 1.7526 m, stored as 1.75.
        return Math.round(meters * 100) / 100f;
    }

    /**
     * A height in metres (as stored, for example "1.75") to "feet-inches" with whole inches
     * (here "5-9"), the form the profile screens split on "-". Text that does not parse as a
     * number throws NumberFormatException, which the callers catch.
     */
    public static String centimeterToFeet(String meters) {
        float totalInches = Float.parseFloat(meters.trim()) / 0.0254f;
        int feet = (int) (totalInches / 12);
        int inches = Math.round(totalInches - feet * 12);
        // Rounding can reach 12 inches: 1.8285 m is 71.99 in, 5 ft and 12 in, carried over to
        // "6-0".
        if (inches == 12) {
            feet++;
            inches = 0;
        }
        return feet + "-" + inches;
    }

    /**
     * The date of a history row. It keeps the "yyyy-MM-dd HH:mm:ss" form, because the history
     * detail page parses the text of this row back with that pattern.
     */
    public static String formatToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
