/*
 * Builds the confirmation shown after a successful bet: a plain-text receipt assembled from the
 * bet list, plus a CODE_128 barcode of the transaction id. setup() creates the dialog, schedules
 * it with show(), and then calls getDataList(), which fills the context and printList fields
 * before onCreateView reads them. onCreateView encodes the barcode from the static transaction id
 * and shows the receipt text. Each of its three buttons then closes the dialog: one just
 * dismisses, one hands the text and barcode to the BtPrint4 printing activity, and one sends the
 * text through the system share chooser.
 */
package com.allator.huahui1.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.allator.huahui1.R;
import com.allator.huahui1.bt_printer.BtPrint4;
import com.allator.huahui1.data.Data_SuccessBet;
import com.allator.huahui1.utils.BarcodeUtils;

import java.text.DecimalFormat;
import java.util.List;

public class BuyPage_BetSuccessDialog extends DialogFragment{

    /**
     * Static, so it is shared by every instance: it keeps the transaction id of the first bet from
     * the latest getDataList call, and onCreateView encodes it as the barcode.
     */
    private static String bo_transaction_id = null;
    /**
     * Receipt text that is displayed, sent to the printer activity and shared; it stays "" when
     * the list is empty or the game type is neither "nm" nor "j4".
     */
    private String printList;
    /**
     * Barcode image made in onCreateView; it stays null if encoding throws WriterException.
     */
    private Bitmap bitmap;
    private Context context;

    /**
     * show() only schedules the fragment transaction, so getDataList still runs before
     * onCreateView and sets context and printList in time. With setCancelable(false), the dialog
     * closes only through its buttons.
     */
    public static void setup(Context context, FragmentManager fm, List<Data_SuccessBet> listData) {
        BuyPage_BetSuccessDialog betSuccessDialog = new BuyPage_BetSuccessDialog();
        betSuccessDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        betSuccessDialog.show(fm, "RBdialogTag");
        betSuccessDialog.setCancelable(false);
        betSuccessDialog.getDataList(context, listData);
    }

    /**
     * The header values come from the first bet only, and the body is formatted according to that
     * bet's game type. With an empty list nothing is built, and the static transaction id keeps
     * its previous value.
     */
    private void getDataList(Context context, List<Data_SuccessBet> listData) {
        this.context = context;
        float pos_total = 0;
        String  pos2_total;
        String pos_date = null;
        String pos_time = null;
        String pos_account_id = null;
        String pos_game_id_text = null;

        printList = "";
        DecimalFormat df = new DecimalFormat();
        // At most four fraction digits, so a total of 2.25 prints as "2.25". Whole totals skip
        // this formatter entirely.
        df.setMaximumFractionDigits(4);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.delete(0, stringBuilder.length());

        if (listData.size() > 0){
                Data_SuccessBet data = listData.get(0);
                bo_transaction_id = data.getTransaction_id();

//----START-NORMAL----
        if(data.getGame_type3().equals("nm")){

            String pos_item_no = "["+(data.getItem_no3())+"]";

            pos_game_id_text = "PANTUN BIASA";
            pos_date = (data.getDate_bet3());
            // Requires a draw date of at least 10 characters and a draw time of at least 5,
            // otherwise substring throws StringIndexOutOfBoundsException. A time such as 19:30:00
            // is cut to 19:30, followed by the item number in brackets.
            pos_time = (data.getDraw_date3().substring(0,10)+" "+data.getDraw_time3().substring(0,5) + pos_item_no);
            pos_account_id = "" + data.getMember_id3();
            String pos_order_id = data.getTransaction_id();
            //1
            String line = "\n" + context.getText (R.string.t_date)+":" + pos_date + "\n" + context.getText (R.string.t_draw_date)+":" +pos_time+ "\n" + context.getText (R.string.t_account_id) +":"+ pos_account_id + "\n" + context.getText (R.string.t_order_id)+":" + pos_order_id + "\n" + context.getText (R.string.game_type)+": " +pos_game_id_text + "\n" + "******** "+ context.getText (R.string.t_buyer_copy) +" *********\n";
            stringBuilder.append(line);
            //2
            for(int i=0; i<listData.size(); i++){
                data = listData.get(i);

                line = (i+1) + " | " + context.getText (R.string.t_number)+" ["+(data.getNumberBet3())+"]"+" " + " | $"+ (data.getBetValue3());
                stringBuilder.append(line+"\n");

                pos_total += data.getBetValue3();
            }
            //3
            stringBuilder.append("*****************************\n");
            //4
            if(pos_total%1!=0) {
                pos2_total = df.format(pos_total);
            } else {
                pos2_total = ""+(int)pos_total;
            }
            line = context.getText (R.string.t_total)+" : $ " + pos2_total + "\n\n\n\n\n";
            stringBuilder.append(line);

        }else if(data.getGame_type3().equals("j4")){
            //1
            pos_game_id_text ="JACKPOT";
            pos_date = (data.getDate_bet3());
            pos_time = (data.getDraw_date3().substring(0,10));
            pos_account_id = "" + data.getMember_id3();
            String pos_order_id = data.getTransaction_id();

            String line = "\n" + context.getText(R.string.t_date) + ":" + pos_date + "\n" + context.getText (R.string.t_draw_date)+":" + pos_time + "\n" + context.getText (R.string.t_account_id)+":" + pos_account_id + "\n" + context.getText(R.string.t_order_id) + ":" + pos_order_id + "\n" + context.getText(R.string.game_type) + ": " +pos_game_id_text + "\n" + "******** "+context.getText (R.string.t_buyer_copy) +" *********\n";
            stringBuilder.append(line);
            //2
            int item1 = 0;
            int item2 = 0;
            int item3 = 0;
            int item4 = 0;

            for(int i=0; i<listData.size(); i++){
                data = listData.get(i);
                if(data.getItem_no3() == 1){
                    item1 = data.getNumberBet3();
                }else if(data.getItem_no3() == 2){
                    item2 = data.getNumberBet3();
                }else if(data.getItem_no3() == 3){
                    item3 = data.getNumberBet3();
                }else if(data.getItem_no3() == 4){
                    item4 = data.getNumberBet3();
                }
                pos_total += data.getBetValue3();
            }
            // For example, bets on item 1 with number 12 and on item 3 with number 7 give "1[12]
            // 2[0]  3[7]  4[0]".
            line = "1["+item1+"]  2["+item2+"]  3["+item3+"]  4["+item4+"]";
            stringBuilder.append(line + "\n");

            //3
            stringBuilder.append("*****************************\n");
            //4
            if(pos_total%1!=0) {
                pos2_total = df.format(pos_total);
            } else {
                pos2_total = ""+(int)pos_total;
            }
            line = context.getText (R.string.t_total)+" : $ " + pos2_total + "\n\n\n\n\n";
            stringBuilder.append(line);
        }
        printList = stringBuilder.toString();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {   // recreated by the system, without what setup() hands over
            return ShowAlertDialog.closeRecreated(this);
        }

        try {
            // Encodes the shared transaction id as a 300 by 24 CODE_128 image. On failure only the
            // stack trace is logged, and the ImageView receives a null bitmap.
            BarcodeUtils barcodeUtils = new BarcodeUtils();
            bitmap = barcodeUtils.encodeAsBitmap(bo_transaction_id, BarcodeFormat.CODE_128, 300, 24);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        View view = inflater.inflate(R.layout.dialog_betsuccess, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.barcode);
        TextView textView = (TextView) view.findViewById(R.id.number_successlist);
        textView.setMovementMethod(new ScrollingMovementMethod()); // enable scroll
        textView.setText(printList);
        imageView.setImageBitmap(bitmap);

        Button btn_cancel = (Button) view.findViewById(R.id.betsuccess_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btn_print = (Button) view.findViewById(R.id.betsuccess_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The printer activity gets the same receipt text and the barcode bitmap, which
                // can go into the Intent because Bitmap is Parcelable.
                Intent intent = new Intent(getActivity(), BtPrint4.class);
                intent.putExtra("printList", printList);
                intent.putExtra("barcode", bitmap);
                startActivity(intent);
                dismiss();
            }
        });

        Button btn_share = (Button) view.findViewById(R.id.betsuccess_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the receipt as plain text through a chooser titled with the share_with
                // string.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, printList);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, context.getText(R.string.share_with)));
                dismiss();
            }
        });

        return view;
    }
}
