/*
 * Lets the user pick a birth date on three wheels and stores it as the "birthday" preference.
 * onCreateView builds a 75-entry year list, a 12-entry month list and a provisional day list of 1
 * to 30. If a birthday is already stored, it parses it and moves the wheels to match. Year and
 * month changes call updateDayOfMonth, which rebuilds the day list to the real length of the
 * selected month, and the isUpdate counter controls when those rebuilds happen. The done button
 * formats the selection back into the same pattern and broadcasts "changeMainProfile" with goto
 * "exit"; back sends the same broadcast without saving.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lorrevan.com.bodymecanix.R;

public class Profile_age extends Fragment {

    Context mContext;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;

    WheelListView wheelview_year,wheelview_month,wheelview_day;

    EditText email;
    ImageView clean_email;
    Date mDate;
    /**
     * Counts wheel changes so updateDayOfMonth skips its first calls; it starts at 3, or at -1
     * while a stored birthday's year and month are being restored.
     */
    int isUpdate = 3;

    ArrayList<String> listYear, listDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_age, container, false);

        // Reset on every view creation so that a recreated view rebuilds the day list on each
        // wheel change.
        isUpdate = 3;

        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();

        listYear = new ArrayList<>();
        listDay = new ArrayList<>();

        // getYear() counts from 1900, so the list starts 75 years before the current year
        int firstYear = new Date().getYear();
        firstYear += 1825;
        // For a current year Y, getYear() returns Y-1900, and adding 1825 gives Y-75. The loop
        // therefore fills Y-75 through Y-1, so the current year itself is not offered.
        for (int i = 0; i < 75; i++)
            listYear.add(""+(firstYear+i));

        wheelview_year = (WheelListView) view.findViewById(R.id.wheelview_year);
        wheelview_year.setItems(listYear, 1);
        // Index 20 preselects year Y-55, which stays selected when no birthday is stored or the
        // stored year falls outside the list.
        wheelview_year.setSelectedIndex(20);
        wheelview_year.setSelectedTextColor(Color.WHITE);

        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio(0.2f);
        config.setThick(ConvertUtils.toPx(getActivity(), 3));
        config.setShadowVisible(false);
        wheelview_year.setLineConfig(config);
        wheelview_year.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
                updateDayOfMonth();
            }
        });

        wheelview_month = (WheelListView) view.findViewById(R.id.wheelview_month);
        wheelview_month.setItems(new String[]{getString(R.string.january), getString(R.string.february), getString(R.string.march), getString(R.string.april), getString(R.string.may), getString(R.string.june), getString(R.string.july), getString(R.string.august), getString(R.string.september), getString(R.string.october), getString(R.string.november), getString(R.string.december)}, 1);
        wheelview_month.setSelectedTextColor(Color.WHITE);
        wheelview_month.setSelectedIndex(0);
        wheelview_month.setLineConfig(config);
        wheelview_month.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
                updateDayOfMonth();
            }
        });

        // Starts with days 1 to 30 only; the 31st appears once updateDayOfMonth rebuilds the list
        // for a 31-day month.
        for (int i = 1; i < 31; i++)
            listDay.add(""+i);

        wheelview_day = (WheelListView) view.findViewById(R.id.wheelview_day);
        wheelview_day.setItems(listDay, 0);
        wheelview_day.setSelectedIndex(0);
        wheelview_day.setSelectedTextColor(Color.WHITE);
        wheelview_day.setLineConfig(config);

        if (!mPrefs.getString("birthday","").isEmpty()) {
            // Starting at -1 keeps restoring the year and month from rebuilding the day list; it is
            // rebuilt once for the restored month before the day is looked up, so the 31st is there.
            isUpdate = -1;
            // The done button saves with the same pattern, so a value it wrote parses back here. A
            // string in another shape throws and is only logged, leaving the wheels at their
            // default positions.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                Date d = simpleDateFormat.parse(mPrefs.getString("birthday", ""));
                for (int i = 0; i < wheelview_year.getAdapter().getCount(); i++) {
                    if (wheelview_year.getAdapter().getItem(i).equals("" + (d.getYear() + 1900))) {
                        wheelview_year.setSelectedIndex(i);
                        break;
                    }
                }
                // Wheel positions match Date.getMonth(), which counts from 0, so January is index
                // 0 and December index 11.
                for (int i = 0; i < wheelview_month.getAdapter().getCount(); i++) {
                    if (i == d.getMonth()) {
                        wheelview_month.setSelectedIndex(i);
                        break;
                    }
                }
                isUpdate = 3;
                updateDayOfMonth();
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                // The day is matched by its text, so the Calendar day number must equal one of the
                // entries. If none matches, the day wheel stays where it was.
                for (int i = 0; i < wheelview_day.getAdapter().getCount(); i++) {
                    if (wheelview_day.getAdapter().getItem(i).equals("" + cal.get(Calendar.DAY_OF_MONTH))) {
                        wheelview_day.setSelectedIndex(i);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("Atalanta", "Date Err " + e.getMessage());
            }
        }

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date's deprecated constructor takes the year minus 1900, a month counted from 0
                // and a day counted from 1. Wheel positions map onto these directly because the
                // months start at January and the days at 1, so position 14 on the day wheel
                // becomes day 15, at midnight local time.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                prefsEditor.putString("birthday",""+simpleDateFormat.format(new Date(Integer.parseInt(wheelview_year.getSelectedItem())-1900,wheelview_month.getCurrentPosition(),wheelview_day.getCurrentPosition()+1).getTime()));
                // commit writes synchronously, so the birthday is stored before the exit broadcast
                // goes out.
                prefsEditor.commit();

                Toast.makeText(mContext, getString(R.string.save), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "exit");
                mContext.sendBroadcast(intent);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("changeMainProfile");
                intent.putExtra("goto", "exit");
                mContext.sendBroadcast(intent);
            }
        });

        return view;

    }

    /**
     * Rebuilds the day wheel for the selected year and month when the counter is above 2, and
     * counts every call whether or not it rebuilt. The month length comes from
     * Calendar.getActualMaximum on the first of that month, so leap years are handled: February
     * gives 29 entries in a leap year and 28 otherwise. With the counter at -1 during a restore,
     * each call only raises it toward 3.
     */
    public void updateDayOfMonth() {
        if (isUpdate > 2) {
            mDate = new Date(Integer.parseInt(wheelview_year.getSelectedItem())-1900,wheelview_month.getCurrentPosition(),1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            int maximumDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            listDay.clear();
            for (int i = 1; i <= maximumDay; i++)
                listDay.add(""+i);
            wheelview_day.setItems(listDay, 1);
        }
        isUpdate++;
    }

}
