/*
 * Asks ZXing's MultiFormatWriter for a module matrix and copies it pixel by pixel into an
 * ARGB_8888 bitmap; encoding errors surface as WriterException.
 */
package com.allator.huahui1.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode as a bitmap, one black or white pixel per module.
 */
public class BarcodeUtils {

    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix result = new MultiFormatWriter().encode(contents, format, width, height);
        // The matrix size, not the requested width and height, sets the bitmap size.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major: pixel (x, y) sits at y * w + x, which matches the stride w given to
                // setPixels.
                pixels[y * w + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
