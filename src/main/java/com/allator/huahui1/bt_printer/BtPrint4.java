package com.allator.huahui1.bt_printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allator.huahui1.R;
import com.allator.huahui1.dialog.MyAlertDialog;

import java.util.BitSet;

/**
 * Takes the text in extra "printList" and an optional Bitmap in extra "barcode", connects to a
 * Bluetooth printer and prints the image first, then the text.
 */
public class BtPrint4 extends Activity {
    // Debug
    private static final String TAG = "BtPrint4";
    private static final boolean D = true;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_SELECT_DEMO_FILE = 3;
    private static final int REQUEST_SELECT_FILE = 4;
    // Layout Views
    private Button mBtnPrint;
    // Print service
    private BtPrintFile btPrintService = null;
    private EditText mRemoteDevice = null;
    private TextView mLog = null;
    private ArrayAdapter<String> mConversationArrayAdapter;
    private Button mConnectButton, mBtnExit = null, mBtnScan = null;
    // Name of the connected device
    private String mConnectedDeviceName = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean bDiscoveryStarted = false;
    private String inputString;
    private Bitmap barcode;
    private ListView listView;
    private BitSet dots;
    // The Handler that gets information back from the print service
    private final Handler mHandler = new Handler() {
        /**
         * Triggered when thread has a message to give to UI thread
         *
         * @param msg
         *            Message given to UI thread
         */
        @Override
        public void handleMessage(Message msg) {
            int state;
            String sDesc;
            super.handleMessage(msg);

            switch (msg.what) {
                case MsgTypes.MESSAGE_STATE_CHANGE:
                    // The D guard covers only the assignment to state; the log line below always
                    // runs. The state code itself is read from arg1, not from the bundle.
                    if (D)
                        state = msg.getData().getInt(MsgTypes.STATE);
                    Log.i(TAG, "handleMessage: MESSAGE_STATE_CHANGE: "
                            + msg.arg1);
                    // Runs before the switch below, so the connecting and listening states each
                    // add two log lines.
                    setConnectState(msg.arg1);
                    switch (msg.arg1) {
                        case BtPrintFile.STATE_CONNECTED:
                            addLog("connected to: " + mConnectedDeviceName);
                            mConversationArrayAdapter.clear();
                            Log.i(TAG, "handleMessage: STATE_CONNECTED: "
                                    + mConnectedDeviceName);
                            break;
                        case BtPrintFile.STATE_CONNECTING:
                            addLog("connecting...");
                            Log.i(TAG, "handleMessage: STATE_CONNECTING: "
                                    + mConnectedDeviceName);
                            break;
                        case BtPrintFile.STATE_LISTEN:
                            addLog("connection ready");
                            Log.i(TAG, "handleMessage: STATE_LISTEN");
                            break;
                        case BtPrintFile.STATE_NONE:
                            addLog("STATE_NONE");
                            Log.i(TAG, "handleMessage: STATE_NONE: not connected");
                            break;
                        case BtPrintFile.STATE_DISCONNECTED:
                            addLog("disconnected");
                            Log.i(TAG, "handleMessage: STATE_DISCONNECTED");
                            break;
                    }
                    break;
                case MsgTypes.MESSAGE_WRITE:
                    String writeMessage = "";
                    try {
                        byte[] writeBuf = (byte[]) msg.obj;
                        // construct a string from the buffer
                        writeMessage = new String(writeBuf);
                    } catch (ClassCastException e) {
                        // A buffer of the wrong type ends the activity, but the "Me:" line below
                        // is still added, with empty text. A null buffer is caught by the next
                        // handler and also gives empty text.
                        finish();

                    } catch (NullPointerException npe) {

                    }

                    mConversationArrayAdapter.add("Me:  " + writeMessage);
                    break;
                case MsgTypes.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    mConversationArrayAdapter.add(mConnectedDeviceName + ":  "
                            + readMessage);
                    addLog("recv>>>" + readMessage);

                    break;
                case MsgTypes.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(
                            MsgTypes.DEVICE_NAME);

                    Log.i(TAG, "handleMessage: CONNECTED TO: "
                            + msg.getData().getString(MsgTypes.DEVICE_NAME));
                    // Receiving the device name resets the button to its connect look; the
                    // disconnect look is set only by state 3.
                    updateConnectButton(false);
                    break;
                case MsgTypes.MESSAGE_TOAST:
                    Log.i(TAG,
                            "handleMessage: TOAST: "
                                    + msg.getData().getString(MsgTypes.TOAST));
                    addLog(msg.getData().getString(MsgTypes.TOAST));
                    break;
                case MsgTypes.MESSAGE_INFO:
                    addLog(msg.getData().getString(MsgTypes.INFO));

                    // INFO may carry a string or an int under the same key. A missing or empty
                    // string falls back to getInt, which returns 0 when the key holds a string.
                    sDesc = msg.getData().getString(MsgTypes.INFO);
                    int sl = 0;
                    try {
                        // The assert does not stop a null here; length() throws instead, and the
                        // catch turns that into 0.
                        assert sDesc != null;
                        sl = sDesc.length();
                    } catch (NullPointerException npe) {
                        sl = 0;
                    }
                    if (sl == 0) {
                        sDesc = "int: "
                                + msg.getData().getInt(MsgTypes.INFO);
                    }
                    Log.i(TAG, "handleMessage: INFO: " + sDesc);

                    break;
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btprint_main);
        initListView();

        // The launching intent must carry extras, or getString throws; "barcode" may be absent.
        Bundle bundle = getIntent().getExtras();
        barcode = bundle.getParcelable("barcode");
        inputString = bundle.getString("printList");

        mLog = (TextView) findViewById(R.id.log);
        mLog.setMovementMethod(ScrollingMovementMethod.getInstance());

        mRemoteDevice = (EditText)findViewById(R.id.remote_device);
        mRemoteDevice.setText("please scan for device...");

        mConnectButton = (Button) findViewById(R.id.button_connect);
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                connectToDevice();
            }
        });

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Device does not support Bluetooth.",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            mBtnExit = (Button) findViewById(R.id.button_exit);
            mBtnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stop BTPrinterService
                    if (null != btPrintService)
                        btPrintService.stop();

                    finish();
                }
            });

            mBtnScan = (Button) findViewById(R.id.button_scan);
            mBtnScan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startDiscovery();
                }
            });

            mBtnPrint = (Button) findViewById(R.id.button_print_file);
            mBtnPrint.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Printing runs off the UI thread because an image is sent one byte per write
                    // call.
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {
                            return printFile();
                        }

                        protected void onPostExecute(String result) {
                            // printFile returns "done" only when the printer reported state 3
                            // after the writes.
                            if (result.equals("done")) {
                                finish();
                            }
                        }

                    }.execute();
                }

            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBluetoothAdapter != null) {
            // If BT is not on, request that it be enabled.
            // setupComm() will be called during the on activity result
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, initialise the rest of the contents
            } else {
                // onStart runs each time the activity comes back to the front. This check makes
                // setup and the automatic print happen only once per instance.
                if (btPrintService == null) {
                    setupComm();
                    printByDefaultSetting();
                }
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (null != btPrintService)
            btPrintService.stop();
    }

    // Sends the barcode image and the text to the printer, one print at a time, so the button and
    // the delayed print never share the image buffers
    private synchronized String printFile() {
        // ESC ! n sets the printer's print mode; the third byte is the mode byte, built up below.
        byte[] my_init_bold = {

                0x1b, 0x21, 0x00

        };

        Boolean isNormalFont = false;
        int font_default_index = this.getSharedPreferences("font_setting", Context.MODE_PRIVATE).getInt("printer_font_setting", 0);
        // The stored index defaults to 0 and the list only stores 0 to 4, so this is true for
        // every stored value. The !isNormalFont branch runs only if a negative index was saved.
        if (font_default_index >= 0) isNormalFont = true;

        if (isNormalFont) {   // normal font boolean
            switch (font_default_index) {
                case 0:
                    my_init_bold[2] = (byte) (my_init_bold[2] | 0x2);
                    break;
                case 1:
                    my_init_bold[2] = (byte) (my_init_bold[2] | 0x8);
                    break;
                case 2:
                    my_init_bold[2] = (byte) (my_init_bold[2] | 0x4);
                    break;
                case 3:
                    // 0x12 sets both the 0x10 bit and the 0x02 bit.
                    my_init_bold[2] = (byte) (my_init_bold[2] | 0x12);
                    break;
                case 4:
                    my_init_bold[2] = (byte) (my_init_bold[2] | 0x10);
                    break;
                default:
                    my_init_bold[2] = (byte) (my_init_bold[2] | 0x2);
                    break;
            }
        }

        if (!isNormalFont) { // default size boolean
            my_init_bold[2] = (byte) (my_init_bold[2] | 0x4);
        }

        int barcodeByteCount = 0;

        try {
            // A missing barcode throws here and leaves the count at 0, so the image step is
            // skipped.
            barcodeByteCount = barcode.getByteCount();
        } catch (NullPointerException e) {
        }
        if (barcodeByteCount > 0) {
            // The image is sent before the mode command, so the font setting applies only to the
            // text.
            print_image(barcode);
        }

        btPrintService.write(my_init_bold);

        // A null inputString becomes the text "null". getBytes uses the platform default charset.
        String msg_spaces = String.valueOf(inputString);
        byte[] msg_spacesBytes = msg_spaces.getBytes();

        btPrintService.write(msg_spacesBytes);

        // If the printer is not connected, the text and bitmap are kept and the activity stays
        // open, so the user can connect and press print again.
        if (btPrintService.getState() == BtPrintFile.STATE_CONNECTED) {// Check if connected

            if (barcodeByteCount > 0) {
                // Recycling frees the pixels, so the bitmap cannot be printed again. This is safe
                // only because the activity finishes next.
                barcode.recycle();
            }

            inputString = "";
            btPrintService.stop();
            finish();

            return "done";
        } else {

            return "";
        }
    }

    /***********
     * Append value s to the log TV on the UI
     *************/
    private void addLog(String s) {
        Log.d(TAG, s);
        mLog.append(s + "\r\n");
        int scrollAmount = 0;
        try {
            // Scrolls so the newest line sits at the bottom. For example, text 600 px tall in a
            // 400 px view scrolls by 200. Before the first layout getLayout() is null, and the
            // view stays at the top.
            scrollAmount = mLog.getLayout().getLineTop(mLog.getLineCount())
                    - mLog.getHeight();
        } catch (NullPointerException npe) {
            scrollAmount = 0;
        }

        if (scrollAmount > 0)
            mLog.scrollTo(0, scrollAmount);
        else
            mLog.scrollTo(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.btprint_option_menu, menu);
        return true;
    }

    private void startDiscovery() {
        /**
         * Starts a Class that handles scanning devices
         */

        if (!bDiscoveryStarted) {
            // Stops a second device list from being launched while one is open. onActivityResult
            // clears the flag whatever the result.
            bDiscoveryStarted = true;

            // Launch the DeviceListActivity to see devices and do scan
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Create a connection service for the printer
     */
    private void setupComm() {
        // Initialize the array adapter for the conversation thread
        mConversationArrayAdapter = new ArrayAdapter<>(this,
                R.layout.btprint_main);

        if (D)
            Log.d(TAG, "setupComm()");

        /********
         * Start up the background service to handle bt stuff
         ***********************/
        btPrintService = new BtPrintFile(this, mHandler);

        // A constructor never returns null, so this log line cannot run.
        if (null == btPrintService)
            Log.e(TAG, "btPrintService init() failed");
    }

    /**
     * Connect to the remotePrinterDevice text box value
     */
    private void connectToDevice() {
        /*******
         * This method tries to connect to a device based on the MAC address
         * supplied in the text box
         ********************/

        // First check to see if we're connected, disconnect if so
        String sMacAddr = mRemoteDevice.getText().toString();
        // The placeholder text set in onCreate is not empty, so it reaches getRemoteDevice and
        // ends in the invalid address dialog.
        if (sMacAddr.length() == 0)
            return;
        // When connected, the button acts as disconnect.
        if (btPrintService.getState() == BtPrintFile.STATE_CONNECTED) {
            btPrintService.stop();
        } else {

            // Insert colons into a bare 12-digit MAC address
            if (!sMacAddr.contains(":") && sMacAddr.length() == 12) {
                char[] cAddr = new char[17];

                // Copies two digits per pass and puts a colon after each pair except the last. For
                // example, "001122AABBCC" becomes "00:11:22:AA:BB:CC" (j = 0, 3, … 15; no colon at
                // j = 15).
                for (int i = 0, j = 0; i < 12; i += 2, j += 3) {
                    sMacAddr.getChars(i, i + 2, cAddr, j);
                    if (j + 3 < 17) {
                        cAddr[j + 2] = ':';
                    }
                }
                sMacAddr = new String(cAddr);
            }

            // Get the BluetoothDevice object

            BluetoothDevice device = null;
            try {
                // getRemoteDevice throws on a malformed address; device then stays null and only
                // the dialog and the log line result.
                device = mBluetoothAdapter.getRemoteDevice(sMacAddr);
            } catch (Exception e) {
                MyAlertDialog.showSettingDialog_PrinterStatus(this, "Messege", "Invalid Printer Mac address");

            }
            // Attempt to connect to the device
            if (null != device) {
                addLog("connecting to " + sMacAddr);
                btPrintService.connect(device);
            } else {
                if (D)
                    addLog("unknown remote device!");
            }
        }
    }

    /**
     * Takes an already resolved device, so no address check or formatting is done here.
     */
    private void connectToDevice(BluetoothDevice _device) {
        /*******
         * This method tries to connect to the given device
         ********************/
        // Attempt to connect to the device
        if (null != _device) {
            addLog("connecting to " + _device.getAddress());
            btPrintService.connect(_device);
        } else {
            if (D)
                addLog("unknown remote device!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*********************
         * Called when an activity has returned something
         *********************/
        if (D)
            Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                addLog("onActivityResult: requestCode==REQUEST_CONNECT_DEVICE");
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter
                            .getRemoteDevice(address);
                    // Attempt to connect to the device

                    mRemoteDevice.setText(device.getAddress());
                    addLog("connecting device..." + device.getName());
                    connectToDevice(device);
                }

                bDiscoveryStarted = false;

                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    Log.i(TAG, "onActivityResult: resultCode==OK");
                    Log.i(TAG, "onActivityResult: starting setupComm()...");
                    // Once Bluetooth has been enabled, setup and the automatic print run here
                    // instead of in onStart.
                    setupComm();

                    printByDefaultSetting();

                } else {
                    // User did not enable Bluetooth or an error occured
                    Log.d(TAG, "onActivityResult: BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    private void setConnectState(Integer iState) {
        switch (iState) {
            case BtPrintFile.STATE_NONE:
                addLog("state none");
                break;
            case BtPrintFile.STATE_LISTEN:
                addLog("listening...");
                break;
            case BtPrintFile.STATE_CONNECTING:
                addLog("connecting...");
                break;
            case BtPrintFile.STATE_CONNECTED:
                // The connected and disconnected states only change the button; the handler
                // already logs them.
                updateConnectButton(true);
                break;
            case BtPrintFile.STATE_DISCONNECTED:
                updateConnectButton(false);
                break;
            default:
                addLog("unknown state var " + iState.toString());
                break;
        }
    }

    /**
     * Update the connect button based on the state
     *
     * @param bConnected
     *            What state to update based on.
     */
    private void updateConnectButton(boolean bConnected) {
        if (bConnected) {
            mConnectButton.setText(R.string.button_disconnect_text);
            mConnectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.disconnectme, 0, 0, 0);
        } else {
            mConnectButton.setText(R.string.button_connect);
            mConnectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connectme, 0, 0, 0);
        }
    }

    // Connects to the saved printer and prints after a short delay
    private void printByDefaultSetting() {
        SharedPreferences printerSettings = this.getSharedPreferences("printer_setting", Context.MODE_PRIVATE);
        String device_address = printerSettings.getString("device_address", "");

        BluetoothDevice device = null;
        try {
            // A malformed saved address throws. The toast shows, and nothing connects or prints.
            device = mBluetoothAdapter.getRemoteDevice(device_address);
        } catch (java.lang.RuntimeException e) {
            Toast.makeText(getBaseContext(), "Please Connect to a valid printer", Toast.LENGTH_SHORT).show();
        }
        if (device != null) {
            // The print is scheduled only when connect returns true. It runs 3000 ms later on the
            // UI thread, unlike the button path. If the link is not up by then, printFile returns
            // "" and the activity stays open.
            if (btPrintService.connect(device)) {

                Handler handler = new Handler();
                int delay = 3000;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        printFile();
                    }
                }, delay);
            }
        }
    }

    // init listView
    private void initListView() {
        listView = (ListView) findViewById(R.id.listview_print_size);
        final FontListViewAdapter listViewAdapter = new FontListViewAdapter(this,
                R.layout.btprint_row_listviewprintsize, R.id.lv_printsize_textView);

        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long index) {
                listViewAdapter.setButtonChecked(parent, position);

            }

        });

    }

    private void print_image(Bitmap bmp) {
        // Fills dots with one bit per pixel in row-major order, which the loop below reads.
        convertBitmap(bmp);

        btPrintService.write(PrinterCommands.SET_LINE_SPACING_24);

        // Each pass prints a band of 24 rows, so a height of 48 gives bands at 0 and 24.
        for (int i = 0; i < bmp.getHeight(); i += 24) {

            btPrintService.write(PrinterCommands.SET_IMAGE_300_WIDTH);

            // Each column sends 3 bytes of 8 vertical dots, top dot in the high bit. A 300 px wide
            // image sends 900 bytes per band.
            for (int x = 0; x < bmp.getWidth(); ++x) {
                // Remember the 24 bits are splitted into 3 slices of 8 bits
                // each
                for (int k = 0; k < 3; ++k) {
                    byte slice = 0;
                    for (int b = 0; b < 8; ++b) {
                        // i is a multiple of 24, so this equals i + 8k + b. For example, i = 24, k
                        // = 1, b = 3 gives row 35.
                        int y = (((i / 8) + k) * 8) + b;

                        // Calculate the location of the pixel we want in the
                        // bit array.
                        // It'll be at (y * WIDTH) + x.
                        int pixelIndex = (y * bmp.getWidth()) + x;

                        // if it's black, set the bit to 1
                        boolean dotsGet = false;

                        // BitSet.length() is the highest set bit plus one, so any index past it
                        // reads as unset.
                        if (pixelIndex < dots.length()) {
                            dotsGet = dots.get(pixelIndex);
                        }

                        if (dotsGet) {
                            slice |= (byte) (1 << (7 - b));
                        }
                    }
                    btPrintService.writeByte(slice);
                    Log.e("slice", String.valueOf(slice));
                }
            }

        }
        // Restores the line spacing that was changed for the image before the text is sent.
        btPrintService.write(PrinterCommands.SET_LINE_SPACING_30);
    }

    /**
     * Always returns "ok"; the caller ignores the result.
     */
    public String convertBitmap(Bitmap inputBitmap) {

        int mWidth = inputBitmap.getWidth();
        int mHeight = inputBitmap.getHeight();

        convertArgbToGrayscale(inputBitmap, mWidth, mHeight);

        return "ok";
    }

    // Marks dark pixels in the dots bit set, row by row
    private void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {
        int pixel;
        // k equals i * width + j, the same index print_image computes as y * width + x.
        int k = 0;
        dots = new BitSet();
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {

                try {
                    // get one pixel color
                    pixel = bmpOriginal.getPixel(j, i);
                    // retrieve color of all channels
                    int R = Color.red(pixel);
                    int G = Color.green(pixel);
                    int B = Color.blue(pixel);
                    // take conversion up to one single value
                    int gray = (int) (0.299 * R + 0.587 * G + 0.114 * B);
                    R = gray;
                    // Only dark pixels print. (50, 50, 50) gives 50 and prints; pure red gives 76
                    // and does not.
                    if (R < 55) dots.set(k);
                    k++;
                } catch (Exception e) {
                    Log.e(TAG,
                            e.toString());
                    // A pixel read failure stops the conversion, and the rest of the image prints
                    // white.
                    return;
                }
            }

        }
    }

}
