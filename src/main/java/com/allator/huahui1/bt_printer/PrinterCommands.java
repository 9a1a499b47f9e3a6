package com.allator.huahui1.bt_printer;

/**
 * ESC/POS command sequences that BtPrint4 sends before and after a bit image.
 */
public class PrinterCommands {
    // ESC 3 n: line spacing of n dots
    public static final byte[] SET_LINE_SPACING_24 = {0x1B, 0x33, 24};
    public static final byte[] SET_LINE_SPACING_30 = {0x1B, 0x33, 30};
    // ESC * m nL nH: bit image, m = 33 (24-dot double density), nL + 256 * nH = 300 columns
    public static final byte[] SET_IMAGE_300_WIDTH = {0x1B, 0x2A, 33, (byte) (300 % 256), (byte) (300 / 256)};
}
