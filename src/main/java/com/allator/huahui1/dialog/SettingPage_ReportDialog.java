/*
 * Two dialog fragments drive a draw report. PickDrawNo lists draws; on a tap it records the chosen
 * draw's number, date and time in the "selected_print_draw_no" preferences, sends a
 * parseDrawNoDetails request for the draw's id, and closes. ViewIndividualDrawReportDetails takes
 * a list of transaction rows and builds one fixed-width text report from them plus those stored
 * preferences. It shows the report with buttons to print it through BtPrint4, share it as plain
 * text, or close. Each dialog gets its data through a static field set by its setup method before
 * show(), so setup must run first, and every later view reads the data from the latest setup call.
 */
package com.allator.huahui1.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.allator.huahui1.R;
import com.allator.huahui1.bt_printer.BtPrint4;
import com.allator.huahui1.data.Data_DrawNos;
import com.allator.huahui1.http.HttpConnectionFragment07ParseSelectDrawNoDetails;

import java.text.DecimalFormat;
import java.util.List;

public class SettingPage_ReportDialog {

    public static class PickDrawNo extends DialogFragment {

        /**
         * These are static so that the instance created inside setupDialogFragment sees the list
         * and title handed to whichever instance called it. onCreateView reads them, so they
         * always hold the values from the latest setup call.
         */
        private static List<Data_DrawNos> list;
        private static String mDialogTitle;

        /**
         * Stores the data in the static fields, then creates and shows a fresh dialog instance;
         * the instance this method is called on is not itself shown.
         */
        public void setupDialogFragment(FragmentManager fragmentManager,
                                  List<Data_DrawNos> drawNos,String dialogTitle){
            list=drawNos;
            mDialogTitle=dialogTitle;
            PickDrawNo myDialog = new PickDrawNo();
            // The style is set before show() because it is applied when the dialog is created.
            // setCancelable(false) leaves the cancel button and a row tap as the only ways to
            // close the dialog.
            myDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            myDialog.show(fragmentManager, "dialogTag");
            myDialog.setCancelable(false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View layout = inflater.inflate(R.layout.fragment07_report_dialog,container);
            TextView dialogTitle = (TextView)layout.findViewById(R.id.f07_report_dialog_title);
            dialogTitle.setText(mDialogTitle);

            ListView listView = (ListView)layout.findViewById(R.id.f07_report_listView);
            ListViewBaseAdapter listViewBaseAdapter =
                    new ListViewBaseAdapter(getActivity() ,R.layout.fragment07_report_row,list);
            listView.setAdapter(listViewBaseAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Data_DrawNos d = list.get(position);
                    // The chosen draw is saved before the request goes out. apply() updates the
                    // in-memory preferences at once, so the report heading built later from
                    // "selected_print_draw_no" reads this draw.
                    SharedPreferences sharedPreferences =
                            getActivity().getSharedPreferences("selected_print_draw_no", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("item_no", d.getItem_no());
                    editor.putString("draw_date", d.getDraw_date());
                    editor.putString("draw_time", d.getDraw_time());
                    editor.apply();

                    // The body names the server action and the draw's id; for example, id 42 gives
                    // targetAjax=parseDrawNoDetails&drawId=42.
                    String preparedData="targetAjax=parseDrawNoDetails&drawId="+list.get(position).getId();
                    new HttpConnectionFragment07ParseSelectDrawNoDetails(getActivity(), preparedData, null);

                    dismiss();
                }
            });

            Button btn_cancel = (Button) layout.findViewById(R.id.f07_report_btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });


            return layout;
        }

        /**
         * Adapter over row texts that are built once in the constructor, so later changes to the
         * list do not reach the rows.
         */
        private class ListViewBaseAdapter extends BaseAdapter{
            // Declare Variables

            Context context;
            int layoutXml;
            private String[] textView1;
            private String[] textView2;
            int mLength;

            private ListViewBaseAdapter(Context context,int layoutXml, List<Data_DrawNos> list) {
                this.context = context;
                this.layoutXml = layoutXml;
                // A null list is caught here and treated as empty, which gives zero rows.
                try {
                    mLength = list.size();
                } catch (NullPointerException e) {
                    mLength = 0;
                }
                textView1 = new String[mLength];
                textView2 = new String[mLength];

                for (int i = 0; i < mLength; i++) {
                    Data_DrawNos d = list.get(i);
                    textView1[i] = "" + d.getItem_no();
                    // Keeps the first five characters of the time after two leading spaces and the
                    // date; for example, "19:00:00" becomes "19:00".
                    textView2[i] = "  " + d.getDraw_date() + " " + d.getDraw_time().substring(0, 5);
                }
            }

            @Override
            public int getCount() {
                return mLength;
            }

            /**
             * Returns the position itself, not the draw; the click handler looks the draw up in
             * the list instead.
             */
            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                return getMyListView(position,convertView,parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                return getMyListView(position, convertView, parent);
            }

            /**
             * Inflates a new row on every call without reusing convertView, and serves both list
             * rows and drop-down rows.
             */
            View getMyListView(final int position, View convertView, ViewGroup parent){
                // Declare Variables
                TextView tv1;
                TextView tv2;

                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View layout = inflater.inflate(layoutXml, parent, false);

                // Locate the TextViews in the row layout
                tv1 = (TextView)layout.findViewById(R.id.f07_row_item_no);
                tv2 = (TextView)layout.findViewById(R.id.f07_row_datetime);


                // Capture position and set to the TextViews
                tv1.setText(textView1[position]);
                tv2.setText(textView2[position]);

                return layout;
            }
        }
    }

    
    public static class ViewIndividualDrawReportDetails extends DialogFragment {

        /**
         * Static for the same reason as PickDrawNo's fields: setup stores the list before the new
         * instance builds its view.
         */
        private static List<HttpConnectionFragment07ParseSelectDrawNoDetails.Data> list;
        String printList;

        public static void setup(FragmentManager fm, List<HttpConnectionFragment07ParseSelectDrawNoDetails.Data> drawDetails) {
            list=drawDetails;
            ViewIndividualDrawReportDetails dialog = new ViewIndividualDrawReportDetails();
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            dialog.show(fm, "RBdialogTag");
            dialog.setCancelable(false);
        }

        /**
         * Builds printList from three parts: a heading from the stored draw, an optional detail
         * table, then the totals. It needs setup to have set the list; onCreateView calls it
         * before filling the text view.
         */
        void buildPrintList(){
            SharedPreferences optionPrefs =getActivity().getSharedPreferences("choose_report_detail_or_summary", Context.MODE_PRIVATE);

            printList="";
            // With no fraction digits, amounts are rounded to whole dollars using DecimalFormat's
            // default half-even rounding; for example, 12.5 prints as 12 and 13.5 as 14.
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMaximumFractionDigits(0);

            StringBuilder sb = new StringBuilder();
            sb.delete(0, sb.length());

            SharedPreferences drawPrefs =getActivity().getSharedPreferences("selected_print_draw_no", Context.MODE_PRIVATE);

            String line_space1 = "********************************\n";
            // The header columns are 8, 6, 4, 6 and 4 characters wide. padEnd widens "Tiket" to
            // eight characters and substring caps it there.
            String title1 = Strings.padEnd("Tiket", 8, ' ').substring(0, 8) + " "
                    +Strings.padStart("Beli", 6, ' ') + " "
                    +Strings.padStart("Comm", 4, ' ') + " "
                    +Strings.padStart("Menang", 6, ' ') + " "
                    +Strings.padStart("Bons", 4, ' ') + "\n";
            String body="";
            Float total_buy=0f;
            Float total_win=0f;
            Float total_bonus=0f;
            Float pay_rate=0f;
            Float total_com=0f;

            for(int i=0;i<list.size();i++){
                HttpConnectionFragment07ParseSelectDrawNoDetails.Data d = list.get(i);

                // Each row takes the transaction id from its 14th character on. padStart only
                // widens, so an amount longer than its column pushes later columns right instead
                // of being cut.
                body=body+"~" + d.getTransactionId().substring(13)+ " "
                    + Strings.padStart("$"+formatter.format(d.getBuyAmount())
                    , 6, ' ') + " "
                    + Strings.padStart("$"+formatter.format(d.getComAmount())
                    , 4, ' ') + " "
                    + Strings.padStart("$"+formatter.format(d.getWinAmount())
                    , 6, ' ') + " "
                    + Strings.padStart("$"+formatter.format(d.getBonus())
                    , 4, ' ') + "\n";

                total_buy=total_buy+d.getBuyAmount();
                total_com=total_com+d.getComAmount();
                total_win=total_win+d.getWinAmount();
                total_bonus=total_bonus+d.getBonus();
                // Only positive pay rates are kept, and a later one replaces an earlier one, so
                // the report shows the last positive rate, or 0.0 if there is none.
                if(d.getPayRate()>0f)pay_rate=d.getPayRate();
            }
            // The heading comes from the draw saved by PickDrawNo; for example, item 3 on date D
            // at 19:00:00 gives "[3] D 19:00".
            String title = "\n["+drawPrefs.getInt("item_no",0)+"] "
                    + drawPrefs.getString("draw_date","")+ " "
                    + drawPrefs.getString("draw_time","").substring(0,5)
                    +"\n";

            sb.append(title);
            sb.append(line_space1);
            // The detail table is added only when the stored option is 1. Any other value,
            // including the default 0 when nothing is stored, gives a summary of heading and
            // totals only.
            if(optionPrefs.getInt("option",0)==1){
                sb.append(title1);
                sb.append(body);
                sb.append(line_space1);
            }

            String totalbuy = "Jumlah Beli : -$" + formatter.format(total_buy) +"\n";
            String totalcom = "Jumlah commission : +$" + formatter.format(total_com) +"\n";
            String totalwin = "Jumlah Menang : +$" + formatter.format(total_win) +"\n";
            String totalbonus = "Jumlah Bonus : +$" + formatter.format(total_bonus) +"\n";
            // Net adds commission, bonus and winnings and subtracts purchases; for example, buy
            // 10, commission 1, win 0 and bonus 0 give "NET : $-9".
            String net = "NET : $" + formatter.format((total_com+total_bonus+total_win-total_buy)) +"\n";
            // The rate is printed in Float's own string form rather than through the whole-number
            // formatter, so 2.5 stays "2.5".
            String payrate = "Kadar Bayar : $" + pay_rate +"\n\n\n";
            sb.append(totalbuy);
            sb.append(totalcom);
            sb.append(totalwin);
            sb.append(totalbonus);
            sb.append(net);
            sb.append(payrate);
            printList=sb.toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View layout =
                    inflater.inflate(R.layout.dialog_viewreport, container, false);

            // The report is built before the text view is filled, so the shown, printed and shared
            // text are the same string.
            buildPrintList();

            TextView textView =(TextView) layout.findViewById(R.id.order_detailslist_report);
            // Lets the report scroll inside the text view when it is longer than the view.
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setText(printList);

            Button btn_cancel = (Button) layout.findViewById(R.id.order_cancel_report);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button btn_print = (Button) layout.findViewById(R.id.order_print_report);
            btn_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BtPrint4 receives the finished report under the "printList" extra.
                    Intent intent = new Intent(getActivity(), BtPrint4.class);
                    intent.putExtra("printList", printList);
                    startActivity(intent);
                    dismiss();
                }
            });

            Button btn_share = (Button) layout.findViewById(R.id.order_share_report);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers the same text, through a chooser, to apps that accept a plain-text
                    // ACTION_SEND.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, printList);
                    share.setType("text/plain");
                    startActivity(Intent.createChooser(share, "Share with..."));
                    dismiss();
                }
            });
            return layout;
        }
    }
}
