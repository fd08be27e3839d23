/*
 * A profile step for picking a birthday on year, month and day wheels. Whenever the year or month
 * changes, updateDayOfMonth rebuilds the day list to that month's length. A birthday already
 * stored under "birthday" is parsed and restored onto the wheels. The isUpdate counter, shared by
 * onCreateView and updateDayOfMonth, decides when a rebuild is allowed. Next saves the picked date
 * in the same text pattern and broadcasts "changeProfilePage" with goto "profile_three". Back goes
 * to "profile_one".
 */
package lorrevan.com.bodymecanix.ui.fragments;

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
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.util.ConvertUtils;
import cn.addapp.pickers.widget.WheelListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lorrevan.com.bodymecanix.R;

public class Profile_two  extends Fragment {

    EditText email;
    ImageView clean_email;
    /**
     * Written only by updateDayOfMonth, as the first day of the selected month.
     */
    Date mDate;
    WheelListView wheelview_year, wheelview_month, wheelview_day;
    ArrayList<String> listDay, listYear;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    Context mContext;
    /**
     * updateDayOfMonth rebuilds the day list only while this is above 2 and increments it on every
     * call. onCreateView resets it to 3, so rebuilds happen from the first wheel change.
     */
    int isUpdate = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_two, container, false);
        isUpdate = 3;
        mContext = getContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = mPrefs.edit();
        // ToolBar
        ((TextView)view.findViewById(R.id.title_toolbar)).setText(getString(R.string.your_profile));
        view.findViewById(R.id.top_right).setVisibility(View.INVISIBLE);
        listYear = new ArrayList<>();
        listDay = new ArrayList<>();
        // Years start 75 years before the current one
        int year = (new Date()).getYear() + 1825;
        // getYear() counts years from 1900, so adding 1825 gives the current year minus 75. The 75
        // entries then end with the previous year, and the current year is not offered.
        for (int i = 0; i < 75; i++) {
            listYear.add(""+(year+i));
        }
        wheelview_year = (WheelListView) view.findViewById(R.id.wheelview_year);
        wheelview_year.setItems(listYear, 1);
        // The default selection is the 21st entry, which is 55 years before the current year.
        wheelview_year.setSelectedIndex(20);
        wheelview_year.setSelectedTextColor(Color.WHITE);
        LineConfig config = new LineConfig();
        config.setColor(Color.parseColor("#FFFFFFFF"));
        config.setAlpha(100);
        config.setRatio((float) (1.0/5.0));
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
        wheelview_month.setItems(new String[]{ getString(R.string.january), getString(R.string.february), getString(R.string.march),
                getString(R.string.april), getString(R.string.may), getString(R.string.june), getString(R.string.july),
                getString(R.string.august), getString(R.string.september), getString(R.string.october), getString(R.string.november),
                getString(R.string.december)}, 1);
        wheelview_month.setSelectedTextColor(Color.WHITE);
        wheelview_month.setSelectedIndex(0);
        wheelview_month.setLineConfig(config);
        wheelview_month.setOnWheelChangeListener(new WheelListView.OnWheelChangeListener() {
            @Override
            public void onItemSelected(boolean isUserScroll, int index, String item) {
                updateDayOfMonth();
            }
        });

        // This is a placeholder day list of 1 to 30 that is used until updateDayOfMonth fills it
        // for the chosen month.
        for (int i = 1; i < 31;i++) {
            listDay.add("" + i);
        }
        wheelview_day = (WheelListView) view.findViewById(R.id.wheelview_day);
        wheelview_day.setItems(listDay, 1);
        wheelview_day.setSelectedIndex(0);
        wheelview_day.setSelectedTextColor(Color.WHITE);
        wheelview_day.setLineConfig(config);
        // Open profile
        if (!mPrefs.getString("birthday","").isEmpty()) {
            // While this is -1, any updateDayOfMonth call made during the restore only increments
            // the counter. With a value of 2 or less, no rebuild happens.
            isUpdate = -1;
            // This pattern matches the one used when saving, so a stored value round-trips through
            // the same format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                // This local variable shadows the mDate field, so the field is not changed by the
                // restore.
                Date mDate = sdf.parse(mPrefs.getString("birthday",""));
                // The year is matched by its text. If the stored year is not in the list, the
                // wheel keeps its default index of 20.
                for (int i=0; i < wheelview_year.getAdapter().getCount(); i++) {
                    if (wheelview_year.getAdapter().getItem(i).equals(""+(mDate.getYear()+1900))) {
                        wheelview_year.setSelectedIndex(i);
                        break;
                    }
                }
                for (int i=0; i < wheelview_month.getAdapter().getCount(); i++) {
                    // getMonth() is 0-based like the month wheel, so the index maps directly onto
                    // it.
                    if (i == mDate.getMonth()) {
                        wheelview_month.setSelectedIndex(i);
                        break;
                    }
                }
                // The day list is rebuilt for the restored month, so its last days can be found.
                isUpdate = 3;
                updateDayOfMonth();
                Calendar cal = Calendar.getInstance();
                cal.setTime(mDate);

                for (int i=0; i < wheelview_day.getAdapter().getCount(); i++) {
                    // This search runs after the day list has been rebuilt, so days such as 31 can
                    // be found when the restored month has them.
                    if (wheelview_day.getAdapter().getItem(i).equals(""+cal.get(Calendar.DAY_OF_MONTH))) {
                        wheelview_day.setSelectedIndex(i);
                        break;
                    }
                }
            }
            catch (Exception e) {
                // If parsing fails before isUpdate is set back to 3, it stays at -1. Later year or
                // month changes then skip rebuilding the days until four more calls have raised it
                // above 2.
                Log.e("Atalanta", "Date Err " + e.getMessage());
            }
        }
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year text minus 1900, the 0-based month position and the day position plus 1
                // build a local-midnight date. For example, month position 4 with day position 14
                // gives May 15. Because the pattern uses hh, midnight is written as 12:00:00.
                prefsEditor.putString("birthday", "" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(new Date(Integer.parseInt(wheelview_year.getSelectedItem())-1900,wheelview_month.getCurrentPosition(),wheelview_day.getCurrentPosition()+1).getTime())));
                prefsEditor.commit();
                Intent it = new Intent("changeProfilePage");
                it.putExtra("goto", "profile_three");
                mContext.sendBroadcast(it);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent("changeProfilePage");
                it.putExtra("goto", "profile_one");
                mContext.sendBroadcast(it);
            }
        });

        return view;
    }

    /**
     * Rebuilds the day list for the selected year and month, but only while isUpdate is above 2.
     * Every call raises the counter, including calls that skip the rebuild.
     */
    public void updateDayOfMonth() {
        if (isUpdate > 2) {
            mDate = new Date(Integer.parseInt(wheelview_year.getSelectedItem()) - 1900, wheelview_month.getCurrentPosition(), 1);
            Calendar cal = Calendar.getInstance();
            cal.setTime(mDate);
            // getActualMaximum takes the year into account, so February gives 29 in a leap year
            // and 28 otherwise, and April gives 30.
            int nb = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            listDay.clear();
            for (int i = 1; i <= nb; i++) {
                listDay.add("" + i);
            }
            wheelview_day.setItems(listDay, 1);
        }
        isUpdate++;
    }

}
