/*
 * Shows a five-row font-size chooser in which each row pairs an icon and a label with a
 * radio-button image, and records the chosen row. The per-row flags in fontBoolean decide which
 * radio image each row draws, while a static bundle remembers which row is currently drawn as
 * checked so a click can switch it off. A click updates both, then saves the row index to the font
 * preferences that the printing activity reads.
 */
package com.allator.huahui1.bt_printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.huahui1.R;

public class FontListViewAdapter extends ArrayAdapter<String> {

    private static final String TAG = "FontListViewAdapter";
    private static final String FONT_INDEX = "font_index";
    /**
     * Static, so every adapter instance shares it and it outlives the activity; a value of -1 from
     * getInt means no row has been recorded yet.
     */
    static Bundle fontIndexBundle = new Bundle();
    Context context;
    int[] image = null;
    String[] text = null;
    /**
     * One flag per row; getMyListView reads it so that recycled row views are redrawn with the
     * right radio image.
     */
    Boolean[] fontBoolean = new Boolean[5];
    int font_default_index;

    public FontListViewAdapter(Context context, int id, int textViewResourceId) {

        super(context, id, textViewResourceId);
        this.context = context;
        this.init();

    }

    public void init(){
        final String font0 ="Smallest FontSize(0x2)", font1 ="Small Font Size(0x3)",
                font2 ="Medium Font Size(0x4)", font3 = "Large Font Size(0x5)", font4 ="Largest Font Size(0x6)";
        this.text = new String[] {font0, font1, font2, font3, font4};
        this.image = new int[] {R.drawable.font_size_smallest, R.drawable.font_size_small,
                R.drawable.font_size_medium, R.drawable.font_size_large, R.drawable.font_size_largest};

        // The printing activity reads this same preference file and key to choose its font byte;
        // with nothing saved, row 0 is selected.
        font_default_index = context.getSharedPreferences("font_setting", Context.MODE_PRIVATE)
                .getInt("printer_font_setting", 0);

        for (int i = 0; i < text.length; ++i) {
            fontBoolean[i] = false;
        }

        fontBoolean[font_default_index] = true;
        // the saved row is the one a first click turns off
        setFontIndexBundle(font_default_index);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return getMyListView(position, convertView, parent);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getMyListView(position, convertView, parent);

    }

    /**
     * The superclass was built without a list of items, so this override is what makes the list
     * show one row per label, five in all.
     */
    @Override
    public int getCount() {

        return text.length;

    }


    /**
     * @param position index of the font row
     * @param convertView recycled row view, may be null
     * @param parent parent view group
     * @return lv_view view
     */
    public View getMyListView(int position, View convertView, ViewGroup parent) {

        View lv_view = convertView;

        final MyFontViewHolder viewHolder;
        // Inflate only when there is no view to recycle; the holder kept in the tag spares later
        // calls the findViewById lookups.
        if (lv_view == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lv_view = inflater.inflate(R.layout.btprint_row_listviewprintsize, parent, false);

            viewHolder = new MyFontViewHolder(lv_view);

            lv_view.setTag(viewHolder);

        } else {

            viewHolder = (MyFontViewHolder) lv_view.getTag();
        }

        viewHolder.hImage.setImageResource(image[position]);
        viewHolder.hText.setText(text[position]);

        // A null flag draws the unchecked image, the same as false.
        if (fontBoolean[position] == null) {

            viewHolder.hImageBtn
                    .setBackgroundResource(R.drawable.ic_24px_radiobutton_off2);

        } else if (!fontBoolean[position]) {

            viewHolder.hImageBtn
                    .setBackgroundResource(R.drawable.ic_24px_radiobutton_off2);

        } else if (fontBoolean[position]) {

            viewHolder.hImageBtn
                    .setBackgroundResource(R.drawable.ic_24px_radiobutton_on2);

        }

        return lv_view;

    }

    public void setButtonChecked(ViewGroup parent, int position) {

        // Turns off the radio image of the row recorded as checked before drawing the clicked row
        // as checked.
        if (fontIndexBundle.getInt(FONT_INDEX, -1) != -1) {

            int index = fontIndexBundle.getInt(FONT_INDEX, 0);

            ImageView imageView_btn = (ImageView) parent.getChildAt(index)
                    .findViewById(R.id.lv_printsize_imageBtn);

            imageView_btn
                    .setBackgroundResource(R.drawable.ic_24px_radiobutton_off2);


        }

        ImageView imageView = (ImageView) parent.getChildAt(position)
                .findViewById(R.id.lv_printsize_imageBtn);

        imageView.setBackgroundResource(R.drawable.ic_24px_radiobutton_on2);


        // Clearing every flag before setting one leaves exactly one row checked when rows are
        // redrawn.
        for (int i = 0; i < fontBoolean.length; ++i) {

            fontBoolean[i] = false;

        }

        fontBoolean[position] = true;

        setFontIndexBundle(position);

        // commit writes synchronously, so the next print reads the new index; for example,
        // clicking the third row stores 2, which the print code turns into 0x04 in the third byte
        // of its font command.
        SharedPreferences fontSetting = context.getSharedPreferences("font_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fontSetting.edit();
        editor.putInt("printer_font_setting", position);
        editor.commit();

    }

    public void setFontIndexBundle(int position) {

        fontIndexBundle.putInt(FONT_INDEX, position);
    }

    /**
     * Caches a row's icon, label and radio image views.
     */
    class MyFontViewHolder {

        ImageView hImage;
        TextView hText;
        ImageView hImageBtn;

        public MyFontViewHolder(View v) {

            this.hImage = (ImageView) v.findViewById(R.id.lv_printsize_imageView);
            this.hText = (TextView) v.findViewById(R.id.lv_printsize_textView);
            this.hImageBtn = (ImageView) v.findViewById(R.id.lv_printsize_imageBtn);

        }
    }
}
