/*
 * Base activity that connects a Bluetooth printer and opens a built-in printer driver for its
 * subclasses. On the first onResume of an instance, if the shared PrinterActivity.mService is
 * missing or not connected, it creates a BluetoothService. It then either asks the user to enable
 * Bluetooth, continuing in onActivityResult, or connects right away to the bonded device whose
 * address is saved in preferences. mHandler receives the service's messages and publishes the
 * service through PrinterActivity.setmService once connected. onStart opens and initialises
 * smitPrinter once per instance and refreshes the static mobiWirePrinter on every start.
 */
package com.dorrito.pos.office.agent.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.vellatro.printer.SmitPrinter;

import com.nbbse.mobiprint3.Printer;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.printer.BluetoothService;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class AgentBaseActivity extends AppCompatActivity{

    private BluetoothService mService;
    /**
     * Used only to match the enable-Bluetooth result in onActivityResult.
     */
    private int REQUEST_ENABLE_BT = 4567;
    private BluetoothAdapter objBluetoothAdapter;
    /**
     * Lets only the first onResume of each instance try to connect; later resumes skip the printer
     * check.
     */
    private int intDenyCount = 0;
    private SharedPreferences objSharedPreferences;

    private static final String TAG = AgentBaseActivity.class.getSimpleName();
    public SmitPrinter smitPrinter;
    public static Printer mobiWirePrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void connectToPrinter() {
        // Each attempt creates a new service bound to mHandler. It is handed to PrinterActivity
        // only when the handler reports the connected state.
        mService = new BluetoothService(this, mHandler);
        // Loaded here because connectBluetooth reads the saved address, and connectBluetooth is
        // reached only after this method has run.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // Get the local Bluetooth adapter
        objBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (objBluetoothAdapter == null) {
            return;
        }
        if (!objBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The answer arrives in onActivityResult, and the connection continues only if the
            // user accepted.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            connectBluetooth();
        }
    }

    private void connectBluetooth() {
        List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> pairedDevices = objBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null) {
            deviceList.addAll(pairedDevices);
        }
        // Connect to the paired device whose address was saved
        for (int i = 0; i < deviceList.size(); i++) {
            // Each bonded device whose address equals the saved bluetooth_address gets a connect
            // call.
            if (objSharedPreferences.getString("bluetooth_address", "").equals(deviceList.get(i).getAddress())) {
                mService.connect(deviceList.get(i));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the request to enable Bluetooth returns
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                connectBluetooth();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("Final App in Pause Mode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("Final App in Stop Mode");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("Final App in Restart Mode");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (intDenyCount == 0) {
            // A connection is attempted when no shared service exists yet, or when the existing
            // one is in any state other than connected.
            if (PrinterActivity.mService == null) {
                System.out.println("Final App in Resume For Null");
                connectToPrinter();
            } else if (PrinterActivity.mService.getState() != BluetoothService.STATE_CONNECTED) {
                System.out.println("Final App in Resume");
                connectToPrinter();
            }
            // Incremented whether or not a connection was attempted, so the check runs once per
            // instance.
            intDenyCount++;
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // state change
                case 1:
                    Log.i("BaseClass", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // connected
                        case 3:
                            // Publishes this instance's service for the rest of the app only after
                            // the connected state is reported.
                            PrinterActivity.setmService(mService);
                            break;
                    }
                    break;
                // connection lost
                case 6:
                    Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT).show();
                    break;
                // device name
                case 4:
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT)
                            .show();
                    break;

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("Final App in Start Mode");
        // smitPrinter is null only on the first start of an instance, so the driver is opened and
        // initialised once; open() also guards against a second open.
        if (smitPrinter == null) {
            open();// open printer driver
            initPrinter(); // init printer
        }
        // Static, so every instance shares it, and each onStart reassigns it from getInstance().
        mobiWirePrinter = Printer.getInstance();
    }

    private void open() {
        if (smitPrinter != null) {
            Toast.makeText(this, "already open", Toast.LENGTH_SHORT).show();
            return;
        }
        smitPrinter = new SmitPrinter(this);
        smitPrinter.setOnPrinterListener(new SmitPrinter.OnPrinterListener() {
            @Override
            public void onServiceDeath() {
            }

            @Override
            public void onPrintStart() {
            }

            @Override
            public void onPrintFinish() {
            }

            @Override
            public void onResponse(int iCode, String msg, String detail) {
                // Of the printer callbacks, only this one acts, by logging the code, status and
                // detail.
                String response = "type: " + iCode + ", status: " + msg + ", " + detail;
                Log.d(TAG, response);
            }

            @Override
            public void onLogInfo(String msg) {
            }
        });
    }

    private void initPrinter() {
        if (smitPrinter != null) {
            smitPrinter.init();
        }
    }

    /**
     * Does nothing when the driver is not open.
     */
    public void initPreviewListener() throws Exception {
        System.out.println("Init preview");
        if (smitPrinter != null) {
            smitPrinter.preview(new SmitPrinter.OnPreviewListener() {
                @Override
                public void onPreview(Bitmap bitmap) {
                    System.out.println("Initialized preview called======");
                    // Without the storage permission the preview bitmap is dropped without any
                    // message.
                    boolean isGranted = Constant.
                            selfPermissionGranted(AgentBaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (isGranted) {
                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // The name is the current time in epoch milliseconds, so previews saved in
                        // different milliseconds get different files.
                        String fileName = new Date().getTime() + ".jpg";
                        Constant.saveBitmap(bitmap, dir, fileName);
                    }
                }
            });
        }
    }
}
