/*
 * Lets the user pick one upcoming draw from a list fetched from a web endpoint, then reports the
 * choice to the hosting activity. HttpClient_DrawNos posts a request on an AsyncTask, and
 * JSONParser_DrawArrayList fills a static list with Data_DrawNos entries. The dialog's drawArray
 * field refers to that same list object, so the fetch must finish before setup() creates the
 * dialog. The activity must implement DrawDateDialogCallBack, which receives the fetch outcome and
 * then the selection. Row clicks set each entry's selected flag and swap the radio images. OK
 * saves the chosen draw to SharedPreferences and sends its label and details, while Cancel sends
 * an empty label; both clear the shared list.
 */
package com.allator.huahui1.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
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
import com.allator.huahui1.data.Data_DrawNos;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawDateDialog extends DialogFragment {

    private ListView listView;
    private String [] textView;
    private int[] imageView;
    /**
     * Static fields that outlive a single dialog: selectedText holds the label from OK, or ""
     * after Cancel, and selectedImageId holds the icon id of the last clicked row in any instance.
     */
    private static String selectedText;
    private static int selectedImageId;
    private TypedArray mImageView;
    private int mDialogTitle;
    private Context context;
    /**
     * Bundle key for the last clicked row position.
     */
    private static final String VIEW_POSITION = "vp";
    private DrawDateDialogCallBack callBack;
    private List<String> drawDateList;

    /**
     * A reference to the parser's static list, not a copy, so flag changes and clear() act on the
     * parsed data itself. The size is read once when the dialog object is built, so every loop
     * below relies on the list not changing size afterwards.
     */
    private List<Data_DrawNos> drawArray = JSONParser_DrawArrayList.drawArrayList;
    private int drawArraySize = drawArray.size();

    public static void setup(Context context, FragmentManager fm, TypedArray images, int title) {
        DrawDateDialog drawDateDialog = new DrawDateDialog();
        drawDateDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        drawDateDialog.show(fm, "dialogTag");
        drawDateDialog.setCancelable(false);
        drawDateDialog.setupVariable(context, images, title);
    }

    /**
     * Implemented by the activity. Both the fetch client and the dialog cast the activity to this
     * type, so any other activity causes a ClassCastException.
     */
    public interface DrawDateDialogCallBack{
        public void drawDateDialogCallBack(String selectedText, int currentButtonId, Data_DrawNos drawDetail);
        public void httpClient_DrawNosCallBack(Boolean gotData);
    }

    private void setupVariable(Context context, TypedArray imageView, int title) {
        this.context = context;
        this.mDialogTitle = title;
        this.mImageView = imageView;
    }

    //-----HTTPCLIENT JSONPARSER -- Data_DrawNos
    public static class HttpClient_DrawNos{

        DrawDateDialogCallBack callBack;
        Activity activity;
        /**
         * Static result of the latest parse: the same object as the parser's list, or null when
         * parsing failed.
         */
        public static List<Data_DrawNos> listData_Nos;

        private static final String URL_WEB="https://www.draw-host.example/android/android_parse_draw_no.php";

        /**
         * The constructor starts the fetch immediately, and the result arrives later on the UI
         * thread in onPostExecute.
         */
        public HttpClient_DrawNos(Activity activity){
            callBack = (DrawDateDialogCallBack)activity;
            this.activity = activity;

            MyAsyncTask asyncTask = new MyAsyncTask();
            asyncTask.execute("");
        }

        public String fetchWebData(){

            // Form body sent to the endpoint through MyHttpURLConnection.
            String preparedData = "parse_draw_date=yes";

            return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);

        }

        class MyAsyncTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return fetchWebData();
            }

            @Override
            protected void onPostExecute(String jsonData) {

                if (jsonData.equals("no_data")) {

                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.no_date_available_at_the_moment));
                    callBack.httpClient_DrawNosCallBack(false);

                }else if (jsonData.equals("no_session")) {

                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.your_session_expired));
                    callBack.httpClient_DrawNosCallBack(false);

                }else if (jsonData.length() == 0) {

                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.no_date_available_at_the_moment));
                    callBack.httpClient_DrawNosCallBack(false);

                }else if (jsonData.contains("{")){

                    listData_Nos = JSONParser_DrawArrayList.jsonParse(jsonData);
                    callBack.httpClient_DrawNosCallBack(true);

                    return;
                }
            }
        }
    }

    //-----JSONPARSER DRAW ARRAY-----
    private static class JSONParser_DrawArrayList{

        /**
         * The only storage for draws. Each parse clears and refills it, and the dialog empties it
         * on OK or Cancel, so a new fetch is needed before the dialog is shown again.
         */
        private static List<Data_DrawNos> drawArrayList = new ArrayList<Data_DrawNos>();

        /**
         * Each array element must have every listed key, otherwise getInt or getString throws
         * JSONException and null is returned. In that case the list keeps the entries added before
         * the failing element.
         */
        public static List<Data_DrawNos> jsonParse(String jsonArray){

            try {
                JSONArray jArray = new JSONArray(jsonArray);
                JSONParser_DrawArrayList.drawArrayList.clear();

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jObject = jArray.getJSONObject(i);
                    Data_DrawNos drawObject = new Data_DrawNos();

                    drawObject.setDraw_id(jObject.getInt("a"));
                    drawObject.setDraw_no(jObject.getString("b"));

                    drawObject.setDraw_time(jObject.getString("e"));
                    drawObject.setDraw_date(jObject.getString("f"));
                    drawObject.setItem_no(jObject.getInt("h"));

                    drawObject.setGame_id(jObject.getInt("k"));
                    drawObject.setPantun1(jObject.getString("l"));
                    drawObject.setPantun2(jObject.getString("m"));
                    drawObject.setPantun3(jObject.getString("n"));
                    drawObject.setPantun4(jObject.getString("o"));
                    drawObject.setText(jObject.getString("p"));

                    drawObject.setIs_selected(false);

                    drawArrayList.add(drawObject);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                return null;
            }
            return drawArrayList;
        }
    }

    //-----BASE ADAPTER----
    private class ListViewAdapter_DrawList extends ArrayAdapter<String>{

        Context context;
        int [] image;
        String [] text;
        int textLength;

        ListViewAdapter_DrawList(Context c, int resource, String[] returnBellowButtonDate, int[] imageViewMain){
            super(c, resource,returnBellowButtonDate);
            this.context = c;
            this.image = imageViewMain;
            this.text = returnBellowButtonDate;
            this.textLength = text.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return myCustomListView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return myCustomListView(position, convertView, parent);
        }

        /**
         * View holder pattern: a new row is inflated only when there is no recycled view, and its
         * holder is kept in the tag so later reuse skips findViewById.
         */
        View myCustomListView(int position, View convertView, ViewGroup parent){
            View row = convertView;
            MyViewHolder myViewHolder = null;

            if(row == null){
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row =layoutInflater.inflate(R.layout.row_singlechoicedialog, parent, false);
                myViewHolder = new MyViewHolder(row);
                row.setTag(myViewHolder);
            }else{
                myViewHolder = (MyViewHolder)row.getTag();
            }
            myViewHolder.image.setImageResource(image[position]);
            myViewHolder.text.setText(text[position]);

            // A null selected flag is drawn the same way as false, as an unchecked radio.
            if(drawArray.get(position).getIs_selected() == null){
                myViewHolder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
            }else if(!drawArray.get(position).getIs_selected()){
                myViewHolder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
            }else if(drawArray.get(position).getIs_selected()){
                myViewHolder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);
            }

            return row;
        }

        class MyViewHolder{
            ImageView image;
            TextView text;
            ImageView imageBtn;

            MyViewHolder(View row){
                image = (ImageView)row.findViewById(R.id.lv_imageView_scd);
                text = (TextView)row.findViewById(R.id.lv_textView_scd);
                imageBtn = (ImageView)row.findViewById(R.id.lv_imageBtn_scd);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {   // recreated by the system, without what setup() hands over
            return ShowAlertDialog.closeRecreated(this);
        }
        // The labels and icon arrays must be built before the adapter is created, because the
        // adapter takes them in its constructor.
        callBack = (DrawDateDialogCallBack)getActivity();
        buildDataArray(drawArray, mImageView);

       View view = inflater.inflate( R.layout.listview_scd, container);
       TextView textViewTitle = (TextView)view.findViewById(R.id.dialog_title_scd);
       textViewTitle.setText(mDialogTitle);

       listView = (ListView)view.findViewById(R.id.listView_scd);
       ListViewAdapter_DrawList listViewAdapter = new ListViewAdapter_DrawList(context, R.layout.row_singlechoicedialog, textView, imageView);
       listView.setAdapter(listViewAdapter);

       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           // This Bundle lives as long as the listener and remembers the last clicked position
           // between clicks. The default of -1 means no row has been clicked yet.
           Bundle mViewPosition = new Bundle();

           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

               // Clearing every flag first leaves at most one entry selected, which keeps this a
               // single-choice list.
               for (int i = 0; i<drawArraySize; i++){
                   drawArray.get(i).setIs_selected(false);
               }

               if(mViewPosition.getInt(VIEW_POSITION, -1) != -1){
                   int vp = mViewPosition.getInt(VIEW_POSITION, 0);
                   // child views only cover the visible rows
                   View unCheckThePreviousItem = parent.getChildAt(vp - parent.getFirstVisiblePosition());
                   if (unCheckThePreviousItem != null) {
                       ImageView imageBtn = (ImageView) unCheckThePreviousItem.findViewById(R.id.lv_imageBtn_scd);
                       imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
                   }
               }

               setButtonChecked(view, position);

               // Stored in the static field and later read through getSelectedImageId() by both
               // buttons.
               selectedImageId = imageView[position];
               mViewPosition.putInt(VIEW_POSITION, position);
           }
       });

        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel_scd);
       btn_cancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Cancel reports an empty label and no details, but still passes the icon id of the
               // last clicked row.
               callBack.drawDateDialogCallBack("",getSelectedImageId()/*btnId*/, null/*PantunData*/);
               selectedText = "";
               drawArray.clear();
               getDialog().dismiss();
           }
       });

        Button btn_ok = (Button)view.findViewById(R.id.btn_ok_scd);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Data_DrawNos selectedDrawDetails = null;
                try {
                    // Never null: with no selection this yields a fresh, empty Data_DrawNos. Any
                    // exception while saving is only logged, so the callback below is still sent.
                    selectedDrawDetails = selectedDrawDetail();

                    // Selected draw preference data
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("last_choosen_draw_pref", Context.MODE_PRIVATE).edit();
                    editor.putInt("draw_id", selectedDrawDetails.getId());
                    editor.putString("draw_no", selectedDrawDetails.getDraw_no());
                    editor.putString("draw_time", selectedDrawDetails.getDraw_time());
                    editor.putString("draw_date", selectedDrawDetails.getDraw_date());
                    editor.putInt("item_no", selectedDrawDetails.getItem_no());
                    editor.putInt("game_id", selectedDrawDetails.getGame_id());
                    editor.putString("pantun1", selectedDrawDetails.getPantun1());
                    editor.putString("pantun2", selectedDrawDetails.getPantun2());
                    editor.putString("pantun3", selectedDrawDetails.getPantun3());
                    editor.putString("pantun4", selectedDrawDetails.getPantun4());
                    editor.putString("text", selectedDrawDetails.getText());
                    // apply() writes the preferences asynchronously.
                    editor.apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The label of the selected row, or "" if nothing was clicked.
                callBack.drawDateDialogCallBack(toastBooleanStatus(),getSelectedImageId()/*btnId*/, selectedDrawDetails/*DrawDetailData*/);
                selectedText = toastBooleanStatus();
                // This clears the shared parsed list as well, not just this dialog's view of it.
                drawArray.clear();
                getDialog().dismiss();
            }
        });
       return view;
    }

    private void buildDataArray(List<Data_DrawNos> arrayList, TypedArray mImageView) {

        textView = new String[drawArraySize];
        imageView = new int[drawArraySize];

        // Each label is the draw date, the first five characters of the draw time and the item
        // number, so a time of 19:30:00 with item 2 becomes "<date> 19:30 [ 2 ] ".
        for(int j=0; j<drawArraySize; j++){
            // getResourceId returns 0 for an index that holds no resource.
            imageView[j] = mImageView.getResourceId(j,0);
            textView[j] = ""+arrayList.get(j).getDraw_date()+" "+arrayList.get(j).getDraw_time().substring(0,5)+" [ "+ arrayList.get(j).getItem_no()+" ] ";
            drawArray.get(j).setIs_selected(false); //set all the Data item as false to avoid null value when call method: toastBooleanStatus()
        }
    }

    /**
     * Checks the clicked row both on screen and in the data, so a recycled row is redrawn
     * correctly.
     */
    private void setButtonChecked(View view, int position) {

        ImageView imageBtn = (ImageView) view.findViewById(R.id.lv_imageBtn_scd);
        imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);
        drawArray.get(position).setIs_selected(true);

    }

    /**
     * Concatenates the labels of all selected rows. After a click only one row is selected, and
     * with none selected the result is "".
     */
    private String toastBooleanStatus() {

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < drawArraySize; i++) {
            if (drawArray.get(i).getIs_selected()) {
                stringBuilder.append(""+textView[i]);
            }
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Returns the last selected entry, or a new empty object when no row is selected.
     */
    private Data_DrawNos selectedDrawDetail(){

        Data_DrawNos drawDetail = new Data_DrawNos();

        for (int i = 0; i < drawArraySize; i++) {
            if (drawArray.get(i).getIs_selected()) {
                drawDetail = drawArray.get(i);
            }
        }
        return drawDetail;
    }

    
    /**
     * Reads the static field, so it returns the value from the most recent click in any dialog
     * instance.
     */
    private int getSelectedImageId() {

        return selectedImageId;
    }

}
