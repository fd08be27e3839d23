/*
 * First page of the lost-password flow, holding no state of its own: each of its three controls
 * broadcasts the action "changeLostPwdPage" with a "goto" extra of "reset", "sign_up" or "exit",
 * so the page switch is done by whatever receives that action rather than by this fragment.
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

public class LostPasswd_one extends Fragment {

    Context mContext;
    TextView reset, sign_up;

    public LostPasswd_one() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lost_passwd_one, container, false);
        mContext = getContext();

        // Both labels load Roboto-Regular from the app's assets, with the path given relative to
        // the assets folder.
        reset = (TextView) view.findViewById(R.id.reset);
        reset.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "reset");
                mContext.sendBroadcast(intent);
            }
        });

        sign_up = (TextView) view.findViewById(R.id.sign_up);
        sign_up.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
        sign_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "sign_up");
                mContext.sendBroadcast(intent);
            }
        });

        // Back sends "exit" instead of a step name; LostPasswd_two's back button sends "step_one"
        // to come back to this page.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent("changeLostPwdPage");
                intent.putExtra("goto", "exit");
                mContext.sendBroadcast(intent);
            }
        });

    return view;
    }

}
