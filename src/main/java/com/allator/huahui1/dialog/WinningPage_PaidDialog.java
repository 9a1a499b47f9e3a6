/*
 * Shows a non-cancelable single-choice list with radio-button rows and reports the chosen label
 * and a matching filter word to the hosting activity. setupDialogFragment shows the dialog and
 * then calls passingVariable, which stores the labels, the title and an all-false flag array
 * before onCreateView runs from the committed transaction. A row click clears every flag, switches
 * the old row's icon off and the new one on, and remembers the position; the adapter draws each
 * row from the same flags. OK passes textReturn and writeToMYSQL to PaidDialogCallBack.
 */
package com.allator.huahui1.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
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

public class WinningPage_PaidDialog extends DialogFragment {

    private String[] textView;
    private int[] imageView;
    private Boolean[] itemBoolean;
    private int mDialogTitle;
    private int mLength;
    private Context context;
    private ListView listView;
    private int selectedImageId;
    private PaidDialogCallBack callBack;

    public WinningPage_PaidDialog() {
    }

    /**
     * passingVariable runs after show() but before onCreateView, because show() only commits a
     * transaction that executes later on the main thread. Within this class, the stored context is
     * only read by the null check in onCreateView.
     */
    public static void setupDialogFragment(Context context, FragmentManager fm,
                                           String[] mTextView, int mDialogTitle) {
        WinningPage_PaidDialog myDialog = new WinningPage_PaidDialog();
        myDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        myDialog.show(fm, "dialogTag");
        myDialog.passingVariable(context, mTextView, mDialogTitle);
        myDialog.setCancelable(false);
    }

    /**
     * Sizes imageView and itemBoolean to the label count and sets every flag to false. textView
     * ends up referring to the caller's array, not to the one allocated just before.
     */
    private void passingVariable(Context context, String[] mTextView, int mDialogTitle) {

        this.context = context;
        mLength = mTextView.length;
        textView = new String[mLength];
        textView = mTextView;
        imageView = new int[mLength];
        itemBoolean = new Boolean[mLength];

        for (int i = 0; i < mLength; i++) {
            itemBoolean[i] = false;
        }
        this.mDialogTitle = mDialogTitle;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {   // recreated by the system, without what setup() hands over
            return ShowAlertDialog.closeRecreated(this);
        }
        callBack = (PaidDialogCallBack) getActivity();
        View layout = inflater.inflate(R.layout.listview_scd, container);

        TextView dialogTitle = (TextView) layout.findViewById(R.id.dialog_title_scd);
        dialogTitle.setText(mDialogTitle);

        listView = (ListView) layout.findViewById(R.id.listView_scd);
        ListViewAdapter listViewAdapter = new ListViewAdapter(getActivity(), R.layout.row_singlechoicedialog, textView, imageView);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Lives with the listener for the dialog's lifetime and holds the last clicked
            // position under btn_on_position, with -1 meaning no row has been clicked yet.
            Bundle bundle = new Bundle();

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Here we set all of them OFF
                for (int i = 0; i < mLength; i++) {
                    // Clearing every flag first keeps at most one true after setButtonChecked sets
                    // the clicked row's flag below.
                    itemBoolean[i] = false;
                }

                // switch the previously selected button off
                if (bundle.getInt("btn_on_position", -1) != -1) {

                    int index = bundle.getInt("btn_on_position", 0);
                    // child views only cover the visible rows
                    View oldRow = parent.getChildAt(index - parent.getFirstVisiblePosition());
                    // When the old row is scrolled out of view there is no child to update; the
                    // adapter later draws it from its flag, which is already false.
                    if (oldRow != null) {
                        ImageView imageBtn = (ImageView) oldRow.findViewById(R.id.lv_imageBtn_scd);
                        imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
                    }

                }

                // The string from textReturn is discarded here.
                setButtonChecked(view, position);  textReturn();

                selectedImageId = imageView[position]; //get image id

                bundle.putInt("btn_on_position", position);


            }

        });


        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel_scd);
        Button btn_ok = (Button) layout.findViewById(R.id.btn_ok_scd);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row clicked, both strings are empty.
                callBack.paidDialogCallBack(textReturn(), writeToMYSQL());
                getDialog().dismiss();
            }
        });

        return layout;
    }


    private void setButtonChecked(View view, int position) {
        ImageView imageBtn = (ImageView) view.findViewById(R.id.lv_imageBtn_scd);
        imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);
        itemBoolean[position] = true;
    }

    /**
     * Concatenates the labels whose flag is set. Clicks leave at most one flag true, so the result
     * is the selected label or an empty string.
     */
    private String textReturn() {
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < textView.length; i++) {
            if (itemBoolean[i]) {
                stringBuffer.append("" + textView[i]);
            }
        }

        return String.valueOf(stringBuffer);
    }


    /**
     * Maps the selected position to a filter word: 0 gives "all", 1 gives "paid" and 2 gives
     * "unpaid". Example: clicking the second row yields "paid"; a selection at position 3 or later
     * yields an empty string.
     */
    private String writeToMYSQL() {

        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < textView.length; i++) {
            if (itemBoolean[i]) {
                switch (i){
                    case 0:
                        stringBuffer.append("all");
                        break;
                    case 1:
                        stringBuffer.append("paid");
                        break;
                    case 2:
                        stringBuffer.append("unpaid");
                        break;
                }
            }
        }

        return String.valueOf(stringBuffer);
    }

    private int getSelectionImageId() {
        return selectedImageId;
    }

    /**
     * Caches a row's three views in its tag so that reused rows skip findViewById.
     */
    private class MyViewHolder {
        ImageView image;
        TextView text;
        ImageView imageBtn;

        MyViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.lv_imageView_scd);
            text = (TextView) view.findViewById(R.id.lv_textView_scd);
            imageBtn = (ImageView) view.findViewById(R.id.lv_imageBtn_scd);
        }
    }

    /**
     * Draws rows from the outer itemBoolean array rather than from state of its own, so each icon
     * follows the flags set by clicks.
     */
    private class ListViewAdapter extends ArrayAdapter<String> {
        Context context;
        String[] text;
        Boolean[] listItem;

        ListViewAdapter(Context context, int resource, String[] objects, int[] images) {

            super(context, resource, objects);
            this.context = context;
            this.text = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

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

        View getMyListView(int position, View convertView, ViewGroup parent) {


            // A recycled row arrives in convertView with its holder in the tag; only a new row is
            // inflated. The radio icon is set on every bind, so a recycled row does not keep
            // another position's state.
            View row = convertView;
            MyViewHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = inflater.inflate(R.layout.row_singlechoicedialog, parent, false);

                holder = new MyViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (MyViewHolder) row.getTag();
            }

            holder.text.setText(text[position]);

            if (itemBoolean[position] == null) {
                holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
            } else if (itemBoolean[position] == false) {
                holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
            } else if (itemBoolean[position] == true) {
                holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);
            }

            return row;
        }

    }


    /**
     * Implemented by the hosting activity, which onCreateView casts getActivity() to. It receives
     * the selected label and its filter word.
     */
    public interface PaidDialogCallBack {
        void paidDialogCallBack(String selectedText, String sqlCondition);

    }




}
