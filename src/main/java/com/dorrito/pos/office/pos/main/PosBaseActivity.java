/*
 * Base activity that connects the point-of-sale screens to their receipt printers and watches
 * connectivity for as long as the activity lives. onCreate registers the network receiver and
 * onDestroy removes it. onStart opens and initialises the SmitPrinter once per instance and picks
 * up the MobiWire printer singleton. The first onResume reconnects a Bluetooth printer whose
 * address is saved in preferences, asking the user to turn Bluetooth on if needed. mHandler hands
 * the connected BluetoothService to PrinterActivity. A subclass can bind the SageReal print
 * service with getPrintIntent and serviceConnection.
 */
package com.dorrito.pos.office.pos.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.vellatro.printer.SmitPrinter;

import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.pos.receiver.NetworkChangeReceiver;
import com.dorrito.pos.office.printer.BluetoothService;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class PosBaseActivity extends AppCompatActivity {
    private static final String TAG = "PosBaseActivity";
    private BluetoothService mService;
    private SharedPreferences objSharedPreferences;
    private BluetoothAdapter objBluetoothAdapter;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    private int REQUEST_ENABLE_BT = 4567;
    /**
     * onResume increases this after its first pass, so the Bluetooth reconnect check runs only on
     * the first resume of each activity instance.
     */
    private int intDenyCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkChangeReceiver = new NetworkChangeReceiver();
        // The receiver gets the system's connectivity changes. It is unregistered in onDestroy.
        registerReceiver(networkChangeReceiver,
                new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * Creates a new BluetoothService tied to mHandler on every call, so connection events for this
     * attempt reach this activity. It then sets objSharedPreferences and objBluetoothAdapter,
     * which connectBluetooth needs. On a device with no Bluetooth adapter nothing further happens.
     * If Bluetooth is off, the connection is left to onActivityResult.
     */
    private void connectToPrinter() {
        // Initialize the BluetoothService to perform bluetooth connections
        mService = new BluetoothService(PosBaseActivity.this, mHandler);
        //connect to already stored bluetooth
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        objBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (objBluetoothAdapter != null) {
            if (!objBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                connectBluetooth();
            }
        }
    }

    /**
     * Connects to each bonded device whose address equals the saved "bluetooth_address"
     * preference. It depends on connectToPrinter having set mService, objSharedPreferences and
     * objBluetoothAdapter first; both callers run only after that.
     */
    private void connectBluetooth() {
        ArrayList<BluetoothDevice> objBluetoothDevices = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> objPairedDevices = objBluetoothAdapter.getBondedDevices();
        if (objPairedDevices != null) {
            objBluetoothDevices.addAll(objPairedDevices);
        }
        for (int i = 0; i < objBluetoothDevices.size(); i++) {
            String STR_BLUETOOTH_ADDRESS = objSharedPreferences.getString("bluetooth_address", "");
            if (STR_BLUETOOTH_ADDRESS.equals(objBluetoothDevices.get(i).getAddress())) {
                mService.connect(objBluetoothDevices.get(i));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user refuses the enable-Bluetooth prompt, no connection is tried, and
        // intDenyCount keeps onResume from asking again for this instance.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            //connect to already stored bluetooth
            connectBluetooth();
        }
    }

    /**
     * Handler() with no looper binds to the thread that builds this field; here that is the thread
     * constructing the activity, normally the main thread, so the Toasts below run on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // state change
                    Log.i("BaseClass", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // Publishing mService to PrinterActivity only once it is connected is what
                        // lets onResume later see a non-null PrinterActivity.mService and skip
                        // reconnecting while its state stays STATE_CONNECTED.
                        case 3: // connected
                            PrinterActivity.setmService(mService);
                            break;

                        default:
                            break;
                    }
                    break;

                case 4: // device name
                    // The device name comes from the message's data Bundle under the "device_name"
                    // key.
                    String STR_CONNECTED_DEVICE_NAME = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), "Connected to "
                            + STR_CONNECTED_DEVICE_NAME, Toast.LENGTH_SHORT).show();
                    break;
                case 6: // connection lost
                    Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    //region CBL Printer


    private void open() {
        // Guards against creating a second SmitPrinter; onStart calls this only while smitPrinter
        // is null.
        if (smitPrinter != null) {
            Toast.makeText(PosBaseActivity.this, "already open", Toast.LENGTH_SHORT).show();
        } else {
            smitPrinter = new SmitPrinter(this);
            smitPrinter.setOnPrinterListener(new SmitPrinter.OnPrinterListener() {
                @Override
                public void onPrintFinish() {

                }

                @Override
                public void onResponse(int param, String state, String msg) {
                    // Only printer responses are logged; the finish, start, service-death and log
                    // callbacks do nothing.
                    String STR_RESPONSE_MSG= "type: " + param + ", status: " + state + ", " + msg;
                    Log.d(TAG, STR_RESPONSE_MSG);

                }

                @Override
                public void onServiceDeath() {

                }

                @Override
                public void onPrintStart() {

                }

                @Override
                public void onLogInfo(String paramString) {

                }
            });

        }
    }

    private void initPrinter() {
        if (smitPrinter != null) {
            smitPrinter.init();
        }
    }

    /**
     * The preview bitmap is saved only when WRITE_EXTERNAL_STORAGE is granted, as a JPEG in the
     * external storage root named after the current time in milliseconds, for example
     * 1700000000000.jpg. Without the permission the bitmap is dropped.
     */
    public void initPreviewListener() throws Exception {
        System.out.println("Init preview");
        if (smitPrinter != null) {
            smitPrinter.preview(new SmitPrinter.OnPreviewListener() {
                @Override
                public void onPreview(Bitmap bitmap) {

                    System.out.println("Initialized preview called======");
                    if(Constant.selfPermissionGranted(PosBaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        Constant.saveBitmap(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), new Date().getTime() + ".jpg");
                    }
                }
            });
        }
    }
    //endregion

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
        // Reconnects when no service has been published yet, or when the published one is not in
        // STATE_CONNECTED.
        if (intDenyCount == 0) {
            if (PrinterActivity.mService == null) {
                System.out.println("Final App in Resume For Null");
                connectToPrinter();
            } else {
                //check state if it is not connected, try again
                if (PrinterActivity.mService.getState() != BluetoothService.STATE_CONNECTED) {
                    System.out.println("Final App in Resume");
                    connectToPrinter();
                }
            }
            intDenyCount++;
        }

    }

    /**
     * CBL Printer
     **/
    public SmitPrinter smitPrinter;
    public static Printer mobiWirePrinter;

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("Final App in Start Mode");
        // Because smitPrinter stays set after the first start, open and init run once per activity
        // instance, not after every stop and start.
        if (smitPrinter == null) {
            open();
            initPrinter();
        }
        // mobiWirePrinter is static, so every start of any instance of this activity reassigns the
        // shared instance.
        mobiWirePrinter = Printer.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the catch keeps that from
        // crashing the app during destroy.
        try {
            unregisterReceiver(networkChangeReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * SAGE REAL Printer
     **/
    public Intent getPrintIntent() {
        // Builds an explicit service intent from the SageReal action and package, meant to be
        // passed to bindService together with serviceConnection.
        Intent mIntent = new Intent();
        mIntent.setAction("sagereal.intent.action.START_PRINTER_SERVICE_AIDL");
        mIntent.setPackage("com.sagereal.printer");
        return mIntent;
    }

    public PrinterInterface printInterfaceService;

    /**
     * printInterfaceService is non-null only between onServiceConnected and onServiceDisconnected,
     * so callers must check it before printing.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("jiangcunbin", "aidl connect fail");
            printInterfaceService = null;
            Toast.makeText(PosBaseActivity.this, "Disconnected", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("jiangcunbin", "aidl connect success");
            Toast.makeText(PosBaseActivity.this, "Connected", Toast.LENGTH_LONG).show();
            printInterfaceService = PrinterInterface.Stub.asInterface(service);
        }
    };

}
