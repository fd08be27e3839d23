/*
 * Builds the closing page of the password-reset flow. It sets the title and body fonts from
 * bundled assets and turns the done button into a "changeLostPwdPage" broadcast whose "goto" extra
 * is "finish". The page holds no data of its own.
 */
package lorrevan.com.bodymecanix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorrevan.com.bodymecanix.R;

/**
 * Shown once the new password is saved on the server; its button broadcasts "finish", and
 * LostPasswdActivity then opens the profile.
 */
public class LostPasswd_five extends Fragment {

    Context mContext;

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a
     * configuration change or a process restart.
     */
    public LostPasswd_five() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lost_passwd_five, container, false);
        // Taken once so the listener below sends through the same context used for the font
        // assets.
        mContext = getContext();

        ((TextView) view.findViewById(R.id.title)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
        ((TextView) view.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "finish");
                mContext.sendBroadcast(intent);
            }
        });

    return view;
    }

}
