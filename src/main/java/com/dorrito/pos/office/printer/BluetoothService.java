/*
 * State moves from NONE to CONNECTING to CONNECTED and back to NONE, and every change happens
 * under this object's lock. The two threads report back only through connected and failed, which
 * first check that the reporting thread is still the current one, so a replaced or stopped
 * thread's late result is dropped. Callers must call connect and wait for STATE_CONNECTED before
 * write has any effect.
 */
package com.dorrito.pos.office.printer;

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
 * Bluetooth (RFCOMM, serial port profile) connection to an ESC/POS printer. A connect thread opens
 * the socket and a connected thread holds it, watching its input for a lost connection. Progress
 * goes to the Handler: MESSAGE_STATE_CHANGE with the state in arg1, MESSAGE_DEVICE_NAME with
 * "device_name", MESSAGE_CONNECTION_LOST and MESSAGE_UNABLE_CONNECT.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    /**
     * The well-known Serial Port Profile service UUID; the printer must offer this service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    public static final String DEVICE_NAME = "device_name";

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler objHandler;
    private ConnectThread objConnectThread;
    private ConnectedThread objConnectedThread;
    /**
     * Guarded by this object's lock; getState and write read it under that lock.
     */
    private int intState = STATE_NONE;

    public BluetoothService(Context objContext, Handler objHandler) {
        this.objHandler = objHandler;
    }

    /**
     * Each change also posts MESSAGE_STATE_CHANGE; every caller already holds the lock.
     */
    private synchronized void setState(int intNewState) {
        intState = intNewState;
        objHandler.obtainMessage(MESSAGE_STATE_CHANGE, intNewState, -1).sendToTarget();
    }

    public synchronized int getState() {
        return intState;
    }

    /** Drops any current connection and starts connecting to the device. */
    public synchronized void connect(BluetoothDevice objDevice) {
        // Closes any earlier socket first; that thread's later failed call then finds it is no
        // longer current and stays silent.
        cancelThreads();
        objConnectThread = new ConnectThread(objDevice);
        objConnectThread.start();
        // connect holds the lock, so the new thread cannot reach connected or failed until this
        // returns; CONNECTING is therefore always posted before CONNECTED or a failure.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(ConnectedThread objThread, BluetoothDevice objDevice) {
        objConnectThread = null;
        objConnectedThread = objThread;
        objConnectedThread.start();
        Message objMessage = objHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle objBundle = new Bundle();
        objBundle.putString(DEVICE_NAME, objDevice.getName());
        objMessage.setData(objBundle);
        // Posted before the state message, so a Handler on one looper sees the device name before
        // STATE_CONNECTED.
        objHandler.sendMessage(objMessage);
        setState(STATE_CONNECTED);
    }

    /** Closes the connection. */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Not synchronized itself; it is called only from connect and stop, which hold the lock.
     */
    private void cancelThreads() {
        if (objConnectThread != null) {
            objConnectThread.cancel();
            objConnectThread = null;
        }
        if (objConnectedThread != null) {
            objConnectedThread.cancel();
            objConnectedThread = null;
        }
    }

    /** Sends the bytes to the printer; does nothing unless connected. */
    public void write(byte[] arrbytData) {
        ConnectedThread objThread;
        // The lock is held only to take the current thread; the write runs outside it so a slow
        // write does not block connect or stop. If stop runs in between, the taken thread's socket
        // is closed and the write only logs an IOException.
        synchronized (this) {
            if (intState != STATE_CONNECTED) {
                return;
            }
            objThread = objConnectedThread;
        }
        objThread.write(arrbytData);
    }

    private synchronized void failed(int intWhat, Thread objThread) {
        // A thread that was cancelled (replaced or stopped) reports nothing.
        if (objThread != objConnectThread && objThread != objConnectedThread) {
            return;
        }
        // Both are cleared because a failure in either thread ends the whole connection.
        objConnectThread = null;
        objConnectedThread = null;
        setState(STATE_NONE);
        objHandler.obtainMessage(intWhat).sendToTarget();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice objDevice;
        private BluetoothSocket objSocket;

        ConnectThread(BluetoothDevice objDevice) {
            this.objDevice = objDevice;
        }

        @Override
        public void run() {
            ConnectedThread objConnected;
            try {
                // Kept in a field so cancel, called from another thread, can close a connect that
                // is still blocking.
                objSocket = objDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                objSocket.connect();
                objConnected = new ConnectedThread(objSocket, objSocket.getInputStream(), objSocket.getOutputStream());
            } catch (IOException e) {
                Log.e(TAG, "unable to connect", e);
                // Closes the half-open socket before the failure is reported.
                cancel();
                failed(MESSAGE_UNABLE_CONNECT, this);
                return;
            }
            // A connect or stop may have run while connect blocked. If this thread is no longer
            // current, its socket is closed and not published.
            synchronized (BluetoothService.this) {
                if (objConnectThread != this) {
                    cancel();
                    return;
                }
                connected(objConnected, objDevice);
            }
        }

        void cancel() {
            try {
                if (objSocket != null) {
                    objSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close of connect socket failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket objSocket;
        private final InputStream objInputStream;
        private final OutputStream objOutputStream;

        ConnectedThread(BluetoothSocket objSocket, InputStream objInputStream, OutputStream objOutputStream) {
            this.objSocket = objSocket;
            this.objInputStream = objInputStream;
            this.objOutputStream = objOutputStream;
        }

        @Override
        public void run() {
            // Whatever is read is thrown away.
            byte[] arrbytBuffer = new byte[256];
            try {
                // The printer sends nothing the app uses; a failed or ended read means the
                // connection is gone.
                while (objInputStream.read(arrbytBuffer) >= 0) {
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
            }
            // After stop or a new connect has cancelled this thread, the fields no longer hold it,
            // so failed posts nothing.
            failed(MESSAGE_CONNECTION_LOST, this);
        }

        void write(byte[] arrbytData) {
            try {
                // A failed write is only logged; the state stays CONNECTED until the read loop
                // sees the connection end.
                objOutputStream.write(arrbytData);
                objOutputStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "exception during write", e);
            }
        }

        void cancel() {
            try {
                // Closing the socket also ends the blocking read in run, which then reaches
                // failed.
                objSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close of connected socket failed", e);
            }
        }
    }
}
