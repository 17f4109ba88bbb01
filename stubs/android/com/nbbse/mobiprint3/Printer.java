// Stand-in for the MobiWire printer SDK (a POS device's built-in printer): keeps what it was asked to print.
package com.nbbse.mobiprint3;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's built-in printer. Printed texts (String), bitmaps (Bitmap) and paper feeds ("\n")
 * are kept in order in arrobjPrinted. Status 1 means ready; both start at 0 (this machine has no
 * such printer): set both to 1 to stand for a MobiWire device.
 */
public class Printer {

    public static final List<Object> arrobjPrinted = new ArrayList<>();
    public static int intPrinterStatus = 0;
    public static int intPaperStatus = 0;
    private static final Printer objInstance = new Printer();

    public static Printer getInstance() {
        return objInstance;
    }

    public int getPrinterStatus() {
        return intPrinterStatus;
    }

    public int getPaperStatus() {
        return intPaperStatus;
    }

    public void printText(String text) {
        arrobjPrinted.add(text);
    }

    /** Prints text at a font size (1 normal, 2 large); only the text is kept. */
    public void printText(String text, int size) {
        arrobjPrinted.add(text);
    }

    public void printBitmap(Bitmap bitmap) {
        arrobjPrinted.add(bitmap);
    }

    /** Feeds the paper past the tear bar at the end of a receipt. */
    public void printEndLine() {
        arrobjPrinted.add("\n");
    }
}
