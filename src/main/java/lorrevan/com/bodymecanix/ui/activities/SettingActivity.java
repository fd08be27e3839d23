/*
 * Settings screen that shows the saved device name and lets the user forget the paired device,
 * reset everything, switch automatic pairing on or off and pick a unit system. Each choice is
 * stored in the default SharedPreferences. onCreate wires every control, and all listeners write
 * through the one editor created there, committing after each change. Forget and reset first
 * remove the system Bluetooth bond of the device whose address is stored under
 * macAdressAutoConnect, then clear that address. Forget then opens ScanDeviceActivity and closes
 * this screen, while reset also deletes the database through DB_tool and turns every alert flag
 * back on.
 */
package lorrevan.com.bodymecanix.ui.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.lang.reflect.Method;
import java.util.Set;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.utils.DB_tool;

public class SettingActivity extends AppCompatActivity {
    /**
     * Preferences are shared with the rest of the app by key, and prefsEditor is the single editor
     * that every listener below writes through.
     */
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    boolean isFound = false;
    Context mContext;
    RadioButton system_america,system_europa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        mContext = this;

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = mPrefs.edit();
        ((TextView)findViewById(R.id.title_toolbar)).setText(getString(R.string.setting));
        findViewById(R.id.top_right).setVisibility(View.INVISIBLE);
        //Set text Name Device
        ((TextView)findViewById(R.id.name_device)).setText(mPrefs.getString("nameBluetooth",""));
        ((TextView)findViewById(R.id.name_device_2)).setText(mPrefs.getString("nameBluetooth",""));

        // The close buttons only hide a confirm panel: lyt2 belongs to forget and lyt3 to reset.
        // Since forget_device and reset_device are what show those panels, each destructive action
        // takes two taps.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyt2).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyt2).setVisibility(View.GONE);

                // This must run before the address is cleared below, because unpairing finds the
                // device by comparing against the stored macAdressAutoConnect value.
                unpairing();

                prefsEditor.putString("macAdressAutoConnect","");
                prefsEditor.putString("nameBluetooth","");
                prefsEditor.putString("nameAutoConnect","");
                // commit writes synchronously, so ScanDeviceActivity already sees the emptied keys
                // when it starts.
                prefsEditor.commit();

                startActivity(new Intent(SettingActivity.this,ScanDeviceActivity.class));
                finish();
            }
        });

        findViewById(R.id.close_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyt3).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyt3).setVisibility(View.GONE);

                unpairing();

                // Reset also wipes the stored data and restores every alert to shown, but unlike
                // forget it leaves this screen open.
                new DB_tool(mContext).deleteDatabase();

                prefsEditor.putString("macAdressAutoConnect","");
                prefsEditor.putString("nameBluetooth","");
                prefsEditor.putString("nameAutoConnect","");

                prefsEditor.putBoolean("isShowTimerAlert",true);
                prefsEditor.putBoolean("isShowBreathningAlert",true);
                prefsEditor.putBoolean("isShowBatteryAlert",true);
                prefsEditor.putBoolean("isShowTempAlert",true);
                prefsEditor.putBoolean("isShowHeartAlert",true);

                prefsEditor.commit();
            }
        });

        findViewById(R.id.forget_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyt2).setVisibility(View.VISIBLE);

            }
        });

        findViewById(R.id.reset_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyt3).setVisibility(View.VISIBLE);
            }
        });

        //AutoConnection
        if(!mPrefs.getBoolean("isAutoConnect",true)){
            ((SwitchButton) findViewById(R.id.automatic_pairing)).setChecked(false);
        }

        // The switch stays on unless isAutoConnect was saved as false. Turning it off also clears
        // the remembered address, so no device is reconnected automatically until a new address is
        // saved.
        findViewById(R.id.automatic_pairing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((SwitchButton) findViewById(R.id.automatic_pairing)).isChecked()){
                    prefsEditor.putBoolean("isAutoConnect",true);
                }
                else {
                    prefsEditor.putBoolean("isAutoConnect",false);
                    prefsEditor.putString("macAdressAutoConnect", "");
                }
                prefsEditor.commit();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        system_america = (RadioButton) findViewById(R.id.system_america);
        system_europa = (RadioButton) findViewById(R.id.system_europa);

        system_america.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button maps its own checked state to a unit_system value, so whichever one
                // is tapped, the stored value matches the button that is left checked.
                if(system_america.isChecked()){
                    prefsEditor.putString("unit_system","system_america");
                }
                else {
                    prefsEditor.putString("unit_system","system_europa");
                }
                prefsEditor.commit();
            }
        });
        system_europa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(system_europa.isChecked()){
                    prefsEditor.putString("unit_system","system_europa");
                }
                else {
                    prefsEditor.putString("unit_system","system_america");
                }
                prefsEditor.commit();
            }
        });

        // A missing or unknown unit_system counts as system_america, and only the europa value
        // changes the buttons here.
        if(mPrefs.getString("unit_system","system_america").equals("system_europa")){
            system_europa.setChecked(true);
        }


    }

    /**
     * Removes the bond with the remembered device by comparing each bonded device's address to
     * macAdressAutoConnect and calling BluetoothDevice's hidden removeBond method through
     * reflection. Any exception, such as a missing Bluetooth adapter or an unavailable method, is
     * printed and swallowed, so callers go on to clear the preferences regardless.
     */
    void unpairing(){
        try {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                if(bt.getAddress().equals(mPrefs.getString("macAdressAutoConnect",""))){
                    Method m = bt.getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(bt, (Object[]) null);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
