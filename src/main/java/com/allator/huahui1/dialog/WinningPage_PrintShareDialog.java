/*
 * Fetches the unpaid winning records from a server in a background task, parses the JSON array
 * into Data rows, and shows them in a dialog as a text list that can be printed over Bluetooth or
 * shared as plain text. The HttpClient_ParseWinningRecord constructor starts the AsyncTask at
 * once. doInBackground fetches and parses into the static list, and onPostExecute hands the
 * outcome to the activity through CallBack. The dialog reads that same static list when its view
 * is built, so a fetch should finish before setup is called. printList is static text shared by
 * the dialog's three buttons.
 */
package com.allator.huahui1.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.allator.huahui1.R;
import com.allator.huahui1.bt_printer.BtPrint4;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinningPage_PrintShareDialog extends DialogFragment {
	private static final String URL_WEB = "https://www.lottery-server.example/android/"
			+ "android_parse_winning_payment_status.php";

	/**
	 * The list HttpClient_ParseWinningRecord.list holds, read again each time the text is built,
	 * so the printed rows are those of the latest fetch.
	 */
	private static List<Data> unpaidList = HttpClient_ParseWinningRecord.list;
	/**
	 * Holds the text built by the last buildPrintList call, which the print and share buttons send
	 * unchanged.
	 */
	private static String printList;

	public static void setup(FragmentManager fm) {
		WinningPage_PrintShareDialog dialog = new WinningPage_PrintShareDialog();
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		dialog.show(fm, "WdialogTag");
		// Set after show, so back presses and outside taps do not close the dialog and only the
		// buttons dismiss it.
		dialog.setCancelable(false);
	}

	void buildPrintList() {
		// Calendar.MONTH counts from zero, hence the +1 below; fields are not zero-padded, so the
		// 5th of March at 9:07 prints as year-3-5 9:7.
		Calendar c = Calendar.getInstance();
		String todayDate = getActivity().getText(R.string.print_date).toString()
				+ " : "
				+ c.get(Calendar.YEAR)
				+ "-"
				+ (c.get(Calendar.MONTH)+1)
				+ "-"
				+ c.get(Calendar.DAY_OF_MONTH)
				+ " "
				+ c.get(Calendar.HOUR_OF_DAY)
				+ ":"
				+ c.get(Calendar.MINUTE) + "\n";
		printList = "";
		unpaidList = HttpClient_ParseWinningRecord.list;

		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);

		StringBuilder sb = new StringBuilder();
		sb.delete(0, sb.length());
		String title = getActivity().getText(R.string.print_list_of_all_unpaid).toString() + "\n";
		String line_space1 = "******************************\n";
		String body = "";
		// The total is an int sum of the int win amounts, in whole dollars.
		int total_win = 0;
		for (int i = 0; i < unpaidList.size(); i++) {
			Data d = unpaidList.get(i);
			total_win += d.getWinAmount();
			// Drops the first eight characters of the transaction id, so ids shorter than eight
			// throw StringIndexOutOfBoundsException. The amount is left-padded to ten characters,
			// so a win of 150 becomes six spaces followed by "$150".
			body += ".." + d.getTransactionId().substring(8) + " " + Strings.padStart("$" + d.getWinAmount(), 10, ' ') + "\n";
		}
		sb.append(todayDate);
		sb.append(title);
		sb.append(line_space1);
		sb.append(body);
		sb.append(line_space1);
		// The total line ends with three newlines, leaving blank lines after the last row.
		String total = getActivity().getText(R.string.print_total).toString()+" : $" + total_win + "\n\n\n";
		sb.append(total);
		printList = sb.toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.dialog_printsharetextcustom,
				container, false);

		// Built on each view creation, so the list text reflects unpaidList at that moment.
		buildPrintList();

		TextView tv_body = (TextView) layout.findViewById(R.id.printshare_body);
		TextView tv_title = (TextView) layout.findViewById(R.id.printshare_title);
		tv_title.setText(R.string.print_list_of_all_unpaid);
		tv_body.setText(printList);

		Button btn_cancel = (Button) layout.findViewById(R.id.printshare_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button btn_print = (Button) layout.findViewById(R.id.printshare_print);
		btn_print.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent printIntent = new Intent(getActivity(),
						BtPrint4.class);
				// The receiving activity reads the text under the key "printList".
				printIntent.putExtra("printList", printList);
				startActivity(printIntent);
				dismiss();
			}
		});

		Button btn_share = (Button) layout.findViewById(R.id.printshare_share);
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, printList);
				shareIntent.setType("text/plain");
				// A chooser lets the user pick any app that accepts text/plain.
				startActivity(Intent.createChooser(shareIntent, "Share with..."));
				dismiss();
			}
		});
		return layout;
	}

	/**
	 * One unpaid winning row, filled only by jsonParse; the private accessors are reachable
	 * because the classes share one enclosing class.
	 */
	public static class Data {
		String transactionId, drawDate, dateCreated;
		int buyAmount, winAmount, winningId, itemNo;
		Float payRate;

		private int getBuyAmount() {
			return buyAmount;
		}

		private void setBuyAmount(int buyAmount) {
			this.buyAmount = buyAmount;
		}

		private int getWinAmount() {
			return winAmount;
		}

		private void setWinAmount(int winAmount) {
			this.winAmount = winAmount;
		}

		private int getWinningId() {
			return winningId;
		}

		private void setWinningId(int winningId) {
			this.winningId = winningId;
		}

		private int getItemNo() {
			return itemNo;
		}

		private void setItemNo(int itemNo) {
			this.itemNo = itemNo;
		}

		private String getTransactionId() {
			return transactionId;
		}

		private void setTransactionId(String transactionId) {
			this.transactionId = transactionId;
		}

		private String getDrawDate() {
			return drawDate;
		}

		private void setDrawDate(String drawDate) {
			this.drawDate = drawDate;
		}

		private String getDateCreated() {
			return dateCreated;
		}

		private void setDateCreated(String dateCreated) {
			this.dateCreated = dateCreated;
		}

		private Float getPayRate() {
			return payRate;
		}

		private void setPayRate(Float payRate) {
			this.payRate = payRate;
		}

	}

	private static class JSONParser_WinningRecord {
		/**
		 * One shared list that each parse clears and refills, so every successful call returns the
		 * same object and earlier results are emptied.
		 */
		static List<Data> list = new ArrayList<Data>();

		/**
		 * Returns null if the text is not a JSON array, a key is missing or has the wrong type, or
		 * "d" is not a float. Rows added before the failure stay in the shared list.
		 */
		static List<Data> jsonParse(String jsonArray) {
			try {
				JSONArray jArray = new JSONArray(jsonArray);
				list.clear();

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					Data row = new Data();
					// The short keys "a" to "h" map in order to transaction id, buy amount, win
					// amount, pay rate, creation date, winning id, draw date and item number.
					row.setTransactionId(jObject.getString("a"));
					row.setBuyAmount(jObject.getInt("b"));
					row.setWinAmount(jObject.getInt("c"));
					// "d" is read as a string then converted; a value Float cannot parse throws
					// NumberFormatException, caught below with the JSON errors.
					row.setPayRate(Float.valueOf(jObject.getString("d")));
					row.setDateCreated(jObject.getString("e"));
					row.setWinningId(jObject.getInt("f"));
					row.setDrawDate(jObject.getString("g"));
					row.setItemNo(jObject.getInt("h"));
					list.add(row);
				}
				return list;
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class HttpClient_ParseWinningRecord {
		private static final String URL_WEB = "https://www.lottery-server.example/android/"
				+ "android_member_parse_unpaid_ticket.php";

		CallBack callback;
		Activity activity;
		static List<Data> list;
		static ProgressBar pb;

		public HttpClient_ParseWinningRecord(Activity activity, ProgressBar pb) {
			// Each construction replaces the thread and VM policies. Thread violations are only
			// logged, but the VM policy kills the process when it detects a leaked closable or
			// SQLite object.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
			StrictMode.setVmPolicy(vmPolicy);

			// The bar is static, so a newer client's bar replaces it for every task still running.
			HttpClient_ParseWinningRecord.pb = pb;
			this.activity = activity;
			// The activity must implement CallBack, or this cast throws ClassCastException.
			callback = (CallBack) activity;
			// Resets the list before the task starts, so the dialog sees an empty list until
			// parsing succeeds.
			list = new ArrayList<Data>();
			MyAsyncTask mtask = new MyAsyncTask();
			mtask.execute("");
		}

		public String fetchWebData() {
			// Fixed request body that selects the server action returning all unpaid tickets.
			String preparedData = "targetAjax=parse_all_unpaid_ticket";
			return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);
		}

		class MyAsyncTask extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... params) {
				String jsonData = fetchWebData();
				// Only a response containing "{" is parsed; if parsing fails, list becomes null
				// and onPostExecute reports an unknown error.
				if (jsonData.equals("no_data") || jsonData.equals("no_session") || !jsonData.contains("{")) {
					// do nothing
				} else {
					list = JSONParser_WinningRecord.jsonParse(jsonData);
				}
				return jsonData;
			}

			@Override
			protected void onPostExecute(String jsonData) {
				pb.setVisibility(View.INVISIBLE);
				// The two server markers are checked before the "{" test, each with its own
				// message.
				if (jsonData.equals("no_data")) {
					ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.no_winning_for_this_period));
					callback.WinningPageHttpParseData(false, null);
				} else if (jsonData.equals("no_session")){
					ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.your_session_expired));
					callback.WinningPageHttpParseData(false, null);
				} else if (jsonData.contains("{") && list != null){
					callback.WinningPageHttpParseData(true, list);
				} else {
					ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.unknown_error));
					callback.WinningPageHttpParseData(false, null);
				}
			}
		}

		public interface CallBack {
			/**
			 * success is false whenever list is null, and true only with the parsed list.
			 */
			void WinningPageHttpParseData(Boolean success, List<Data> list);
		}
	}
}
