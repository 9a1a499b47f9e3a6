/*
 * Starts with a cancelled result, fills the list with bonded devices and lets the scan button
 * start discovery. A receiver registered in onCreate and removed in onDestroy appends unbonded
 * devices as they are found, and re-enables the button when the scan ends. Rows are plain strings,
 * so picking one splits its text back into name and address for the result.
 */
package com.allator.huahui1.bt_printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.allator.huahui1.R;

import java.util.Set;

/**
 * Lists the paired Bluetooth devices and those a scan finds, each as its name and address.
 * Choosing one finishes with RESULT_OK and the device's address and name as extras.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevicesArrayAdapter;
    private Button mScanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Leaving by Back without choosing returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        mDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView devicesListView = (ListView) findViewById(R.id.device_list);
        devicesListView.setAdapter(mDevicesArrayAdapter);
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseDevice(mDevicesArrayAdapter.getItem(position));
            }
        });

        mScanButton = (Button) findViewById(R.id.button_scan_devices);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or no bonded set, the list starts empty and scanning does nothing.
        Set<BluetoothDevice> pairedDevices = mBtAdapter == null ? null : mBtAdapter.getBondedDevices();
        if (pairedDevices != null) {
            for (BluetoothDevice device : pairedDevices) {
                // The same row format that the receiver builds and chooseDevice splits.
                mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            // Stops a scan started here, so it does not go on after the screen closes.
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        if (mBtAdapter == null) return;
        setTitle(R.string.scanning);
        // The button stays disabled until ACTION_DISCOVERY_FINISHED arrives; a scan already
        // running is cancelled and started again.
        mScanButton.setEnabled(false);
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    // A row holds the name, a line break and the 17-character address
    private void chooseDevice(String row) {
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        // For a row of "Printer", a line break and an address, split is 7, so the name is
        // "Printer" and the address starts at index 8. lastIndexOf keeps a name that itself holds
        // a break whole.
        int split = row.lastIndexOf('\n');
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_NAME, row.substring(0, split));
        intent.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(split + 1));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on the main thread, so it can touch the adapter and the button directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String row = device.getName() + "\n" + device.getAddress();
                // Bonded devices are already listed from onCreate, and one device can be found
                // more than once in a scan; getPosition compares whole row strings.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && mDevicesArrayAdapter.getPosition(row) < 0) {
                    mDevicesArrayAdapter.add(row);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                setTitle(R.string.select_device);
                mScanButton.setEnabled(true);
            }
        }
    };
}
