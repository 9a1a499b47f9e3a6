/*
 * Fills a language spinner whose rows each show a text and an image taken from two resource arrays
 * at the same index, and keeps the spinner position and the app locale in step. getSpinner builds
 * the adapter, preselects the row for the given language code and installs a listener that sets
 * the locale for whichever row is chosen. Positions 0, 1 and 2 stand for "zh", "en" and "ms", so
 * both arrays must list languages in that order; any other code or position falls back to "en".
 */
package com.allator.huahui1.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.utils.LocaleHelper;

/**********************************************
 * Language spinner adapter showing an image and a text per row
 *********************************************/

public class LoginActivity_SpinnerAdapter extends ArrayAdapter<String> {
    private Context context;

    private String[] textObject;
    private TypedArray images;

    /**
     * Private, so instances come only from getSpinner; the text array also goes to ArrayAdapter as
     * its items and count.
     */
    private LoginActivity_SpinnerAdapter(Context context, int spinnerRowLayoutFileID, int textviewID, String[] textObject, TypedArray images){
        super(context, spinnerRowLayoutFileID, textviewID, textObject);

        this.context = context;
        this.textObject = textObject;
        this.images = images;
    }

    public static void getSpinner(Context context, int spinnerRowLayoutFileID, final int textviewID, int textArrayID, int imageArrayID, Spinner spinner, String language){
        final String[] textObject = context.getResources().getStringArray(textArrayID);
        final TypedArray images = context.getResources().obtainTypedArray(imageArrayID);
        final LoginActivity_SpinnerAdapter spinnerAdapter = new LoginActivity_SpinnerAdapter(context, spinnerRowLayoutFileID, textviewID, textObject, images);

        spinner.setAdapter(spinnerAdapter);
        spinner.setPrompt(context.getText(R.string.please_select));

        // An unknown code selects position 1, the same row as "en".
        switch (language){
            case "zh":
                spinner.setSelection(0);
                break;
            case "en":
                spinner.setSelection(1);
                break;
            case "ms":
                spinner.setSelection(2);
                break;
            default:
                spinner.setSelection(1);
                break;
        }

        spinner.setEnabled(true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position back to the code that selected it above.
                switch (position){
                    case 0:
                        LocaleHelper.setLocale(context, "zh");
                        break;
                    case 1:
                        LocaleHelper.setLocale(context, "en");
                        break;
                    case 2:
                        LocaleHelper.setLocale(context, "ms");
                        break;
                    default:
                        LocaleHelper.setLocale(context, "en");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMySpinnerView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getMySpinnerView(position, convertView, parent);
    }



    /**
     * Serves both the closed spinner and its drop-down, so both look the same; each call inflates
     * a new row and does not reuse view.
     */
    private View getMySpinnerView(int position, View view, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_loginactivity_spinner, parent, false );

        //linked to row_loginactivity_spinner (specific)

        TextView textView = (TextView) row.findViewById(R.id.textView99);
        ImageView imageView = (ImageView) row.findViewById(R.id.imageView99);

        textView.setText(textObject[position]);
        // getResourceId returns -1 when the image array has no resource at that position.
        imageView.setImageResource(images.getResourceId(position, -1));

        return row;
    }
}
