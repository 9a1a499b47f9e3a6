/*
 * Fetches one day's cash balance rows from a web backend, totals them, and shows the totals in a
 * dialog that can print or share the text. Constructing
 * HttpURLConnection_SettingPage_ParseTodayTransaction starts a MyAsyncTask at once. That task
 * toggles the activity's progress bar through CallBack, posts preparedData to the backend and
 * hands the reply to JSONParser_TodayTransaction. A parsed list goes to
 * ViewTodayTransactionDialog.setup, which stores it in a static field that buildPrintList reads
 * when the dialog builds its view. The sentinel replies "no_data" and "no_session", and any
 * unparseable reply, show an alert instead.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.allator.huahui1.R;
import com.allator.huahui1.bt_printer.BtPrint4;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPage_ParseTodayTransactionSummary2 {
	
	/**
	 * One parsed row: type is the "b" key of a JSON object ("s" sale, "p" payment, anything else
	 * ignored by the totals) and total_amount is its "a" key converted to float.
	 */
	private static class Data_TodayTransaction {
		String type;
		float total_amount;
		private String getType() {
			return type;
		}
		private void setType(String type) {
			this.type = type;
		}
		private float getTotalAmount() {
			return total_amount;
		}
		private void setTotalAmount(float total_amount) {
			this.total_amount = total_amount;
		}
	}
	
	public static class ViewTodayTransactionDialog extends DialogFragment {
		/**
		 * Static, so it is shared by every dialog instance; the most recent setup call wins.
		 */
		private static List<Data_TodayTransaction> list;
		Context context;
		/**
		 * The full report text; the screen, the printer and the share intent all get this same
		 * string.
		 */
		String printList;
		private String todayDateTime;

		/**
		 * show() commits a fragment transaction that runs later on the main thread, so assigning
		 * list after show still happens before onCreateView calls buildPrintList.
		 */
		private static void setup(Context context, FragmentManager fm, List<Data_TodayTransaction> list_transaction) {
			ViewTodayTransactionDialog md = new ViewTodayTransactionDialog();
		    md.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		    md.show(fm, "RBdialogTag");
		    md.setCancelable(false);
		    ViewTodayTransactionDialog.list = list_transaction;
		}

		private void buildPrintList() {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			todayDateTime = formatter.format(now.getTime());

			float totalSales = 0;
			float totalPayment = 0.0F;
			printList = "";
			// The heading line uses the "dateset" string saved elsewhere in these preferences, or
			// nothing if it is unset.
			SharedPreferences choose_cashbalance_dateset_shared_preferences = getActivity().getSharedPreferences("choose_cashbalance_dateset", Context.MODE_PRIVATE);
			// With no pattern the locale's default grouping applies and at most two decimals
			// print, so 1234.5 becomes "1,234.5" and 16.0 becomes "16".
			DecimalFormat twoDecimalFormat = new DecimalFormat();
			twoDecimalFormat.setMaximumFractionDigits(2);
			
			StringBuilder sb = new StringBuilder();
			sb.delete(0, sb.length());
			String print_dateTime = "\nDate Printed : " + todayDateTime + "\n";
			String print_daily_transaction_summary = "*** " + choose_cashbalance_dateset_shared_preferences.getString("dateset", "") + " ***\n";
			sb.append(print_daily_transaction_summary);
			// "s" rows are sales, "p" rows are payments
			for (int a = 0; a < list.size(); a++) {
				// A row whose type is null throws here and is skipped, so it counts in neither
				// total.
				try {
					if (list.get(a).getType().equals("s")){
						// Sales keep their cents: 10.75 and 5.50 add up to 16.25.
						totalSales = list.get(a).getTotalAmount() + totalSales;
					} else if (list.get(a).getType().equals("p")) {
						totalPayment += list.get(a).getTotalAmount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sb.append("******************************\n");
			// padStart only pads and never cuts: "$16.25" is 6 characters and gets two leading
			// spaces to reach 8, while longer values print in full.
			sb.append(Strings.padEnd("Total Sales", 15, ' ') + " :" + Strings.padStart("$" + twoDecimalFormat.format(totalSales), 8, ' ') + "\n");
			// Payment and Net Cash use Float.toString rather than twoDecimalFormat, so a payment
			// of 5 prints as "$-5.0", and 16.25 minus 5.0 prints as "$11.25".
			sb.append(Strings.padEnd("Total Payment", 15, ' ') + " :" + Strings.padStart("$-" + totalPayment, 8, ' ') + "\n");
			sb.append(Strings.padEnd("Net Cash", 15, ' ') + " :" + Strings.padStart("$" + (totalSales - totalPayment), 8, ' ') + "\n");
			sb.append("******************************\n");
			sb.append(print_dateTime + "\n\n\n");
			printList = sb.toString();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.dialog_viewreport, container, false); // a fragment dialog.

			// Must run before the text view is filled and before any button can read printList.
			buildPrintList();

			TextView tv_print = (TextView) view.findViewById(R.id.order_detailslist_report);
			tv_print.setMovementMethod(new ScrollingMovementMethod()); // make the report scrollable.
			tv_print.setText(printList);

			// exit printing.
			Button btn_cancel = (Button) view.findViewById(R.id.order_cancel_report);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			
			// start printing.
			Button btn_print = (Button) view.findViewById(R.id.order_print_report);
			btn_print.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// BtPrint4 receives the finished report text under the "printList" extra.
					Intent intent = new Intent(getActivity(), BtPrint4.class);
					intent.putExtra("printList", printList);
					startActivity(intent);
					dismiss();
				}
			});
			
			// share the report as text.
			Button btn_dialog_share_report = (Button) view.findViewById(R.id.order_share_report);
			btn_dialog_share_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, printList);
					intent.setType("text/plain");
					startActivity(Intent.createChooser(intent, "Share with..."));
					dismiss();
				}
			});
			
			return view;
		}
	}

	public static class HttpURLConnection_SettingPage_ParseTodayTransaction {

		public static interface CallBack {
			void HttpFragment07ParseCashBalanceSummaryCallbackForProgressBar(Boolean show);
		}

		private final static String URL_WEB = "https://www.store-backend.example/android/android_member_parse_daily_cashbalance.php";
		private static List<Data_TodayTransaction> todayTransactionsArrayList;
		private String preparedData;
		private Activity activity;
		private CallBack callBack;

		public HttpURLConnection_SettingPage_ParseTodayTransaction(Activity activity, String preparedData) {
			// These StrictMode policies are process-wide; penaltyDeath on the VM policy ends the
			// process when a leaked SQLite or closable object is detected.
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
			android.os.StrictMode.setThreadPolicy(policy);
			android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.detectLeakedClosableObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());

			this.preparedData = preparedData;
			this.activity = activity;
			// The activity must implement CallBack, otherwise this cast throws ClassCastException.
			callBack = (CallBack) activity;
			// Reset for each new request, because the field is static and shared across instances.
			todayTransactionsArrayList = new ArrayList<Data_TodayTransaction>();
			HttpURLConnection_SettingPage_ParseTodayTransaction.MyAsyncTask task = new HttpURLConnection_SettingPage_ParseTodayTransaction.MyAsyncTask();
			task.execute("");
		}

		private class MyAsyncTask extends AsyncTask<String, String, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				callBack.HttpFragment07ParseCashBalanceSummaryCallbackForProgressBar(true);
			}

			@Override
			protected String doInBackground(String... arg0) {
				return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);
			}

			@Override
			protected void onPostExecute(String jsonData) {
				callBack.HttpFragment07ParseCashBalanceSummaryCallbackForProgressBar(false);
				// null for a reply that is no JSON array, as for malformed JSON
				List<Data_TodayTransaction> parsed = jsonData.contains("{") ? JSONParser_TodayTransaction.jsonParse(jsonData) : null;

				// The sentinel strings contain no "{", so parsed is already null for them; they
				// are checked first to show their specific messages.
				if (jsonData.equals("no_data")) {
					ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.none_found));
					clearAdapterContent();
				} else if (jsonData.equals("no_session")) {
					ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.your_session_expired));
					clearAdapterContent();
				} else if (parsed != null) {
					todayTransactionsArrayList = parsed;
					ViewTodayTransactionDialog.setup(activity, activity.getFragmentManager(), todayTransactionsArrayList);
				} else {
					ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.unknown_error));
					clearAdapterContent();
				}// END -- if
			}// END -- onPostExecute

			void clearAdapterContent() {
				// After a successful parse this field may be the same object as the parser's
				// static todayArrayList, so clearing it also empties the list that a dialog was
				// given.
				todayTransactionsArrayList.clear();
			}
		}// END -- MyAsyncTask

		private static class JSONParser_TodayTransaction {
			/**
			 * Reused on every call and cleared at the start, so every successful parse returns
			 * this same list object and overwrites earlier results.
			 */
			static List<Data_TodayTransaction> todayArrayList = new ArrayList<>();

			private static List<Data_TodayTransaction> jsonParse(String jsonArray) {
				List<Data_TodayTransaction> result = null;
				try {
					JSONArray jArray = new JSONArray(jsonArray);
					todayArrayList.clear();

					// For example, [{"b":"s","a":"10.75"},{"b":"p","a":"5"}] yields a sale of
					// 10.75 and a payment of 5.0.
					for(int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						Data_TodayTransaction row = new Data_TodayTransaction();
						row.setType((jObject.getString("b")));
						// A non-numeric "a" throws NumberFormatException, which the JSONException
						// catch below does not handle.
						row.setTotalAmount((Float.valueOf(jObject.getString("a"))));
						todayArrayList.add(row);
					}// END -- for

					result = todayArrayList;
				} catch (JSONException e) {
					e.printStackTrace();
				} // END -- try-catch
				// Stays null when a JSONException occurs, even if some rows were already added to
				// todayArrayList.
				return result;
			}// END -- jsonParse
		}// END -- JSONParser_TodayTransaction
	}// END -- HttpURLConnection_SettingPage_ParseTodayTransaction
}// END -- SettingPage_ParseTodayTransactionSummary2
