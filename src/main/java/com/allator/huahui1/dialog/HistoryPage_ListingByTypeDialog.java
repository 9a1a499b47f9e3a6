/*
 * Shows a non-cancelable single-choice list of labels with icons and radio-button drawables, and
 * hands the choice to the hosting activity through the HistoryPageListingByTypeDialogCallBack
 * interface. setupDialogFragment creates and shows the dialog and then fills its arrays through
 * passingVariable. onCreateView casts the activity to the callback, builds the list and wires the
 * row clicks and both buttons. A row click clears every flag in itemBoolean, marks the clicked row
 * and records its image id. OK then reports the flagged label, and Cancel reports an empty label;
 * both also report the last recorded image id.
 */
package com.allator.huahui1.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.huahui1.R;

//HistoryPage: Listing number exact directly by type

// Passing the execution methods to A-Activity using inner interface
//A-Activity implementing the 'HistoryPageListingByTypeDialogCallBack'.class the inner-interface

public class HistoryPage_ListingByTypeDialog extends DialogFragment {
    private ListView listView;

    /**
     * Row labels; after passingVariable this is the caller's array itself, and its length bounds
     * every loop over the rows.
     */
    private String[] textView;
    private int[] imageView;
    /**
     * One flag per row, all false at setup; a click leaves exactly one true, and both the adapter
     * and toastBooleanStatus read it.
     */
    private Boolean[] itemBoolean;
    /**
     * A string resource id, so setText(int) looks the text up.
     */
    private int mDialogTitle;
    private int mLength;
    private Context context;

    //SETUP HOUSE KEEPING FACT BUSINESS======
    public static void setupDialogFragment(Context context, FragmentManager fm, String[] mTextView, TypedArray mImageView, int mDialogTitle) {
        HistoryPage_ListingByTypeDialog myDialog = new HistoryPage_ListingByTypeDialog();
        myDialog.setStyle(STYLE_NO_TITLE, 0);
        myDialog.show(fm, "dialogTag");
        // Runs after show(), which only queues the fragment transaction, so the fields are set
        // before onCreateView runs. They are not saved in the bundle, so a recreated dialog comes
        // back with null arrays and closes.
        myDialog.passingVariable(context, mTextView, mImageView, mDialogTitle);
        myDialog.setCancelable(false);

    }

    private void passingVariable(Context context, String[] mTextView, TypedArray mImageView, int mDialogTitle) {
        this.context = context;
        // The row count comes from the label array alone, so the TypedArray is read at indexes 0
        // to mLength-1.
        mLength = mTextView.length;

        textView = new String[mLength];
        // Replaces the array just allocated with the caller's reference.
        textView = mTextView;

        imageView = new int[mLength];
        itemBoolean = new Boolean[mLength];
        for (int i = 0; i < mLength; i++) {
            // A position with no resource id yields 0.
            imageView[i] = mImageView.getResourceId(i, 0); //initializing
            itemBoolean[i] = false;
        }
        this.mDialogTitle = mDialogTitle;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {   // recreated by the system, without what setup() hands over
            return ShowAlertDialog.closeRecreated(this);
        }
        // Throws ClassCastException if the host activity does not implement the callback
        // interface; both buttons use this reference.
        callBack = (HistoryPageListingByTypeDialogCallBack) getActivity();
        View layout = inflater.inflate(R.layout.listview_scd, container);
        TextView dialogTitle = (TextView) layout.findViewById(R.id.dialog_title_scd);
        dialogTitle.setText(mDialogTitle);

        listView = (ListView) layout.findViewById(R.id.listView_scd);
        ListViewAdapter listViewAdapter = new ListViewAdapter(
                getActivity(), R.layout.row_singlechoicedialog, textView, imageView);
        listView.setAdapter(listViewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Belongs to this one listener, so it keeps the previously clicked position from one
            // click to the next; -1 means no click yet.
            Bundle bundle = new Bundle();

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clearing every flag before setting the new one keeps the choice single.
                for (int i = 0; i < mLength; i++) {
                    itemBoolean[i] = false;
                }
                // Example: click row 2 and then row 5; the second click reads 2, turns row 2's
                // drawable off if that row is on screen, then turns row 5 on.
                if (bundle.getInt("btn_on_position", -1) != -1) {
                    int index = bundle.getInt("btn_on_position", 0);

                    // child views are indexed from the first visible row, not the adapter position
                    View oldRow = parent.getChildAt(index - parent.getFirstVisiblePosition());
                    // A row scrolled off screen has no child view; when it returns, getView
                    // redraws it from its flag, which is now false.
                    if (oldRow != null) {
                        ImageView oldImageBtn = (ImageView) oldRow.findViewById(R.id.lv_imageBtn_scd);
                        oldImageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
                    }
                }

                setButtonChecked(view, position);
                // Only the flags matter here; the returned string is discarded.
                toastBooleanStatus();
                // Until the first click this field keeps the int default of 0.
                selectedImageId = imageView[position];

                bundle.putInt("btn_on_position", position);
            }

        });
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel_scd);
        final Button btn_ok = (Button) layout.findViewById(R.id.btn_ok_scd);

        btn_cancel.setOnClickListener(new View.OnClickListener() {  //****IMPORTANT
            @Override                                       //dialogFragment deliver an interface for A-activity, which the interface carry the method
            public void onClick(View v) {
                // Cancel still passes the last clicked image id, or 0 if no row was clicked.
                callBack.historyPageCallBack_DialogSelection("",getSelectionImageId());
                getDialog().dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {      //****REMARK
            @Override                                               //passed the selection to the method on A-activity
            public void onClick(View v) {
                // Passes the label of the flagged row, or "" if no row was clicked.
                callBack.historyPageCallBack_DialogSelection(toastBooleanStatus(),getSelectionImageId());
                getDialog().dismiss();
            }

        });
        return layout;
    }


    //ADAPTER
    private class ListViewAdapter extends ArrayAdapter<String> {
        Context context;
        String[] text;
        int[] image;
        Boolean[] listItem;


        /**
         * Stores the outer class's label and image arrays; row state comes from the outer
         * itemBoolean.
         */
        private ListViewAdapter(Context context, int resource, String[] text, int[] images) {
            super(context, resource, text);
            this.context = context;
            this.text = text;
            this.image = images;

        }

        /**
         * The list view and the drop-down both build their rows through getMyListView.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            listItem = new Boolean[text.length];
            for (int i = 0; i < text.length; i++) {
                listItem[i] = false;
            }
            return getMyListView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getMyListView(position, convertView, parent);
        }

        /**
         * Reuses convertView and its tagged holder when given one, and otherwise inflates a row
         * and tags it with a new holder. It then sets the icon, the label and the radio drawable
         * for this position.
         */
        View getMyListView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            MyViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_singlechoicedialog, parent, false);

                holder = new MyViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (MyViewHolder) row.getTag();
            }
            holder.image.setImageResource(image[position]);
            holder.text.setText(text[position]);
            // A null or false flag both draw the off state; only true draws on.
            if (itemBoolean[position] == null) {
                holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
            } else if (!itemBoolean[position]) {
                holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
            } else if (itemBoolean[position]) {
                holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);
            }

            return row;
        }
    }

    /**
     * Caches the three row views, so findViewById runs once for each inflated row rather than on
     * every bind.
     */
    private class MyViewHolder {
        ImageView image;
        TextView text;
        ImageView imageBtn;

        MyViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.lv_imageView_scd);
            text = (TextView) v.findViewById(R.id.lv_textView_scd);
            imageBtn = (ImageView) v.findViewById(R.id.lv_imageBtn_scd);
        }
    }

    //RADIO BUTTON MANIPULATION
    private void setButtonChecked(View view, int position) {
        // Changes the clicked row's drawable at once, while the flag keeps the state for rows that
        // are redrawn later.
        ImageView myImageBtn = (ImageView) view.findViewById(R.id.lv_imageBtn_scd);
        myImageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);
        itemBoolean[position] = true;
    }

    /**
     * Joins the labels whose flag is true with no separator; with labels {A, B, C} and flags
     * {false, true, false} the result is "B".
     */
    private String toastBooleanStatus() {
        StringBuilder stringBuffer = new StringBuilder();
        StringBuilder stringBuffer2 = new StringBuilder();

        for (int i = 0; i < textView.length; i++) {
            stringBuffer.append(textView[i] + "-" + itemBoolean[i] + "\n");

// ONLY SHOW STRING THAT HAS 'TRUE' FLAG
            if (itemBoolean[i]) {
                stringBuffer2.append("" + textView[i]);
            }
        }

        return String.valueOf(stringBuffer2);
    }

    private int getSelectionImageId() {
        return selectedImageId;
    }

    //CALL BACK SETUP
    private int selectedImageId;
    /**
     * Set in onCreateView; the OK and Cancel handlers call it.
     */
    private HistoryPageListingByTypeDialogCallBack callBack;

    /**
     * The host activity implements this interface to receive the chosen label and its drawable
     * resource id.
     */
    public interface HistoryPageListingByTypeDialogCallBack {
        void historyPageCallBack_DialogSelection(String selection, int selectedImageId);

        //TAKE NOTE - this method does not have BEHAVIOUR!
        // the main purpose of any callback is to provide message handler FOR TARGET ACTIVITY!
    }

}
