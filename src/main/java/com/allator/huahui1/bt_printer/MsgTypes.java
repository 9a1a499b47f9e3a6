package com.allator.huahui1.bt_printer;

/**
 * What codes and Bundle keys the print service sends to BtPrint4's handler; the values must match
 * on both sides.
 */
public class MsgTypes {
    // Message types sent from the print service Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_INFO = 6;
    // Key names received from the print service Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final String INFO = "info";
    /**
     * The handler reads the state from arg1, not from this key.
     */
    public static final String STATE = "state";
    public static final String READ = "read";
    public static final String WRITE = "write";
}
