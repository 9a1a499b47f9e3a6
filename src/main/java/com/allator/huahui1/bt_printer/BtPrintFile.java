/*
 * Tracks one connecting thread and one reading thread, with every field guarded by the BtPrintFile
 * monitor. connect() cancels whatever runs, posts STATE_CONNECTING and starts ConnectThread. Once
 * that thread's socket connects, it calls connected() under the same monitor, which swaps in a
 * ConnectedThread, posts the device name and then STATE_CONNECTED. The reader loops until its
 * stream ends, then posts a lost-connection toast and STATE_DISCONNECTED. Each worker compares
 * itself with the current field before reporting, so one that stop() or a newer connect() has
 * replaced ends silently.
 */
package com.allator.huahui1.bt_printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth serial (SPP) link to the printer. Connecting runs on its own thread; once
 * connected, another thread reads what the printer sends back, and writes go out at once on the
 * caller's thread. Every change is reported to the handler with the codes of MsgTypes; the state
 * codes are those BtPrint4 reads from arg1.
 */
public class BtPrintFile {
    private static final String TAG = "BtPrintFile";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Sent as arg1 of MESSAGE_STATE_CHANGE; in this class STATE_NONE is only the starting value,
     * and STATE_LISTEN follows a failed connect.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTED = 4;

    private final Handler mHandler;
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BtPrintFile(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MsgTypes.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * The monitor is held throughout, so the new thread cannot report before CONNECTING is posted;
     * returns true in every case.
     */
    public synchronized boolean connect(BluetoothDevice device) {
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        setState(STATE_CONNECTING);
        mConnectThread.start();
        return true;
    }

    /**
     * Called by ConnectThread with the monitor held; the reader starts last, so no MESSAGE_READ
     * can come before the name or CONNECTED message.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);

        Message msg = mHandler.obtainMessage(MsgTypes.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(MsgTypes.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
        mConnectedThread.start();
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_DISCONNECTED);
    }

    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            // Under the monitor, CONNECTED implies a non-null reader, because connected() sets the
            // field before the state and every path that clears it posts another state. The write
            // itself runs outside the lock, and bytes given while not connected are dropped.
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    public void writeByte(byte out) {
        write(new byte[]{out});
    }

    /**
     * Callers hold the monitor. Closing the sockets unblocks those threads, which then fail their
     * identity checks and post nothing.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void sendToast(String text) {
        Message msg = mHandler.obtainMessage(MsgTypes.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(MsgTypes.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                if (adapter != null) adapter.cancelDiscovery();
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                synchronized (BtPrintFile.this) {
                    // A thread that was replaced or cancelled while connecting leaves without
                    // reporting.
                    if (mConnectThread != this) return;
                    connected(mSocket, mDevice);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "connect failed", e);
                cancel();
                synchronized (BtPrintFile.this) {
                    if (mConnectThread != this) return;
                    mConnectThread = null;
                    // Only the current attempt posts the toast and falls back to STATE_LISTEN.
                    sendToast("Unable to connect device");
                    setState(STATE_LISTEN);
                }
            }
        }

        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;
        private final OutputStream mOutStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mSocket = socket;
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
        }

        public void run() {
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                // The loop ends at end of stream (-1) or when cancel() closes the socket. The
                // buffer is reused, so each message carries a clone, and arg1 gives the count of
                // valid bytes: for example, 3 of the 1024 after a three-byte reply.
                while ((bytes = mInStream.read(buffer)) >= 0) {
                    mHandler.obtainMessage(MsgTypes.MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
                }
            } catch (IOException e) {
                Log.i(TAG, "read ended", e);
            }
            synchronized (BtPrintFile.this) {
                if (mConnectedThread != this) return;
                mConnectedThread = null;
                sendToast("Device connection was lost");
                setState(STATE_DISCONNECTED);
            }
        }

        void write(byte[] buffer) {
            try {
                // A failed write is only logged and leaves the state unchanged; MESSAGE_WRITE
                // carries the caller's own array.
                mOutStream.write(buffer);
                mOutStream.flush();
                mHandler.obtainMessage(MsgTypes.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
