/*
 * Builds list rows for body measurements, choosing the row layout from each BodyParameter's
 * typeParameter. Types 1 to 3 give heart rate, breathing rate and oxygen rows, each showing a
 * current value plus min, average and max lines, while types 4 and 5 give an empty row.
 * valueParameter is shown as the minimum, valueParameter3 as the maximum and valueParameter2 as
 * the current value. A selected item swaps its row to the highlighted variant and tints the row
 * background.
 */
package lorrevan.com.bodymecanix.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lorrevan.com.bodymecanix.R;
import lorrevan.com.bodymecanix.model.entity.BodyParameter;

public class BodyParameterAdapter extends ArrayAdapter<BodyParameter> {

    /**
     * This is the same list handed to ArrayAdapter, so positions here line up with the adapter's
     * own items and count.
     */
    private List<BodyParameter> mBodyParameterList;
    SharedPreferences mPrefs;
    Context mContext;

    public BodyParameterAdapter(Context context, List<BodyParameter> bodyParameter) {
        super(context, 0, bodyParameter);

        mBodyParameterList = bodyParameter;
        mContext = context;

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    /**
     * A new row is inflated on every call, and convertView is never reused. The first inflation is
     * the fallback for any typeParameter outside 1 to 5: such rows keep the heart rate layout with
     * no values filled in, then still get the common fonts and selection tint applied after the
     * switch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator = LayoutInflater.from(mContext);
        View view = inflator.inflate(R.layout.row_heart_rate, parent, false);
        BodyParameter mBodyParameter = mBodyParameterList.get(position);
        switch (mBodyParameter.typeParameter) {
            // Heart rate: the current value is printed as stored, while min, average and max are
            // formatted to one decimal in the default locale, so the separator may be a comma. The
            // average is the midpoint of min and max, not a mean of samples; for example, min 60
            // and max 80 give (60 + 80) / 2 = 70.0 bpm.
            case 1:
                view = inflator.inflate(R.layout.row_heart_rate, parent, false);
                ((TextView) view.findViewById(R.id.heart_rate_value)).setText(mBodyParameter.valueParameter2+" bpm");
                ((TextView) view.findViewById(R.id.min_val)).setText(String.format("%.1f", mBodyParameter.valueParameter)+" bpm");
                ((TextView) view.findViewById(R.id.avg_val)).setText(String.format("%.1f", (mBodyParameter.valueParameter+mBodyParameter.valueParameter3)/2)+" bpm");
                ((TextView) view.findViewById(R.id.max_val)).setText(String.format("%.1f", mBodyParameter.valueParameter3)+" bpm");
                ((TextView) view.findViewById(R.id.heart_rate_value)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.textView3)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.min_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.avg_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.max_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                // Selection hides the normal block and shows the select block within the same row,
                // and the background tint is added after the switch.
                if(mBodyParameter.isSelect){
                    view.findViewById(R.id.heart_rate).setVisibility(View.GONE);
                    view.findViewById(R.id.heart_rate_select).setVisibility(View.VISIBLE);
                }
                break;
            // Breathing rate uses the same fields with a % INEX suffix; for example, min 40 and
            // max 60 show an average of 50.0% INEX.
            case 2:
                view = inflator.inflate(R.layout.row_breatning_rate, parent, false);
                ((TextView) view.findViewById(R.id.breatning_rate_value)).setText(mBodyParameter.valueParameter2+"% INEX");
                ((TextView) view.findViewById(R.id.min_val)).setText(String.format("%.1f", mBodyParameter.valueParameter)+"% INEX");
                ((TextView) view.findViewById(R.id.avg_val)).setText(String.format("%.1f", (mBodyParameter.valueParameter+mBodyParameter.valueParameter3)/2)+"% INEX");
                ((TextView) view.findViewById(R.id.max_val)).setText(String.format("%.1f", mBodyParameter.valueParameter3)+"% INEX");
                ((TextView) view.findViewById(R.id.breatning_rate_value)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.textView3)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.min_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.avg_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.max_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                if(mBodyParameter.isSelect){
                    view.findViewById(R.id.breatning_rate).setVisibility(View.GONE);
                    view.findViewById(R.id.breatning_rate_select).setVisibility(View.VISIBLE);
                }
                break;
            // Oxygen rows are suffixed with %, and the same midpoint rule turns min 94 and max 98
            // into an average of 96.0%.
            case 3:
                view = inflator.inflate(R.layout.row_dioxygene, parent, false);
                ((TextView) view.findViewById(R.id.oxy_value)).setText(mBodyParameter.valueParameter2+"%");
                ((TextView) view.findViewById(R.id.min_val)).setText(String.format("%.1f", mBodyParameter.valueParameter)+"%");
                ((TextView) view.findViewById(R.id.avg_val)).setText(String.format("%.1f", (mBodyParameter.valueParameter+mBodyParameter.valueParameter3)/2)+"%");
                ((TextView) view.findViewById(R.id.max_val)).setText(String.format("%.1f", mBodyParameter.valueParameter3)+"%");
                ((TextView) view.findViewById(R.id.oxy_value)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.textView3)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.min_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.avg_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                ((TextView) view.findViewById(R.id.max_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
                if(mBodyParameter.isSelect){
                    view.findViewById(R.id.dioxygene).setVisibility(View.GONE);
                    view.findViewById(R.id.dioxygene_select).setVisibility(View.VISIBLE);
                }
                break;
            // Types 4 and 5 return early with a blank row, skipping the font calls and selection
            // tint below, so a selected empty row is not tinted.
            case 4:
                view = inflator.inflate(R.layout.row_empty, parent, false);
                return view;
            case 5:
                view = inflator.inflate(R.layout.row_empty, parent, false);
                return view;
            default:

                break;
        }

        ((TextView) view.findViewById(R.id.min_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.avg_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        ((TextView) view.findViewById(R.id.max_val)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Light.ttf"));
        // This runs for types 1 to 3 and for the fallback, and the tint colour is looked up from
        // resources on every call.
        if(mBodyParameter.isSelect)
            view.setBackgroundColor(mContext.getResources().getColor(R.color.bg_view_select));

        return view;
    }


}
