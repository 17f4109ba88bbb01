// Stand-in for the SageReal printer service interface (a POS device's built-in printer): its Stub keeps what it was asked to print.
package com.sagereal.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** The printer service of SageReal devices, reached by binding to it. */
public interface PrinterInterface extends IInterface {

    int getPrinterStatus() throws RemoteException;

    /** Prints text; the four ints and two flags set its look (size, alignment, weight). */
    void printText_FullParm(String text, int intLook1, int intLook2, int intLook3, int intLook4,
                            boolean boolLook1, boolean boolLook2) throws RemoteException;

    void printBitmap_bDate(byte[] data) throws RemoteException;

    /**
     * The service itself: ready (status 1), it keeps printed texts (String) and bitmap bytes
     * (byte[]) in order in arrobjPrinted. A test binds one with the ShadowApplication.
     */
    class Stub extends Binder implements PrinterInterface {

        public static final List<Object> arrobjPrinted = new ArrayList<>();

        /** The bound service's interface, or null when nothing (or another service) was bound. */
        public static PrinterInterface asInterface(IBinder binder) {
            return binder instanceof PrinterInterface ? (PrinterInterface) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int getPrinterStatus() {
            return 1;
        }

        @Override
        public void printText_FullParm(String text, int intLook1, int intLook2, int intLook3, int intLook4,
                                       boolean boolLook1, boolean boolLook2) {
            arrobjPrinted.add(text);
        }

        @Override
        public void printBitmap_bDate(byte[] data) {
            arrobjPrinted.add(data);
        }
    }
}
