/*
 * Connects to a receipt printer for this activity and its subclasses, over Bluetooth and through
 * several vendor printer SDKs. On the first resume, a BluetoothService is built and connected to
 * the paired device whose address is saved in the "pos_office_preferences" store. Connection
 * events come back through mHandler, which publishes the service to PrinterActivity, where later
 * resumes read it. onStart creates and initialises a SmitPrinter once per instance and refreshes
 * the shared mobiWire printer. It also provides the binder callback and the explicit intent for a
 * separate AIDL printer service.
 */
package com.dorrito.pos.office.main;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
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
import com.dorrito.pos.office.printer.BluetoothService;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class BaseActivity extends AppCompatActivity{

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Assigned only in connectToPrinter, so connectBluetooth must run after that method has set
     * it.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Replaced by a new instance on every connectToPrinter call; only the instance current when
     * mHandler reports state 3 is handed to PrinterActivity.
     */
    private BluetoothService mService = null;
    private BluetoothAdapter objBluetoothAdapter;
    /**
     * Must match the check in onActivityResult so the Bluetooth-enable result is recognised.
     */
    private int REQUEST_ENABLE_BT = 4567;

    /**
     * Incremented only inside the zero check in onResume, so the reconnect check runs on the first
     * resume of each instance and never again.
     */
    private int intDenyCount = 0;
    /**
     * Static, so all activity instances share it; it is reassigned on every onStart.
     */
    public static Printer mobiWirePrinter;
    public SmitPrinter smitPrinter;
    public PrinterInterface printInterfaceService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Either asks the user to turn Bluetooth on and resumes in onActivityResult, or connects
     * straight away when the adapter is already enabled.
     */
    private void connectToPrinter(){

        // Initialize the BluetoothService to perform bluetooth connections
        mService = new BluetoothService(BaseActivity.this, mHandler);

        objSharedPreferences =  getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        //Check Bluetooth Initial
        objBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(!objBluetoothAdapter.isEnabled()){

            Intent intEnableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            BaseActivity.this.startActivityForResult(intEnableBluetooth, REQUEST_ENABLE_BT);

        }else{

            connectBluetooth();
        }

    }

    /**
     * Receives the messages posted by BluetoothService; any code not listed in the switch is
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Connection state changed
                    Log.i("BaseClass", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        case 3:
                            // Connected: share the service with PrinterActivity
                            PrinterActivity.setmService(mService);
                            break;
                    }
                    break;
                case 4:
                    // Connected device name
                    String strNameDevice = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + strNameDevice, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 6:
                    // Connection lost
                    Toast.makeText(getApplicationContext(),
                            "Device connection was lost", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * Copies the bonded devices into a list and calls connect on every device whose address equals
     * the saved "bluetooth_address" preference.
     */
    private void connectBluetooth() {

        ArrayList<BluetoothDevice> objArrayListDevices = new ArrayList<>();

        Set<BluetoothDevice> pairedDevices = objBluetoothAdapter.getBondedDevices();

        // If there are paired devices
        if (pairedDevices != null) {
            // Loop through paired devices
            objArrayListDevices.addAll(pairedDevices);
        }

        for(int j=0; j<objArrayListDevices.size(); j++){

            // Read on each iteration, though the value does not change within the loop.
            String strBluetoothAddress = objSharedPreferences.getString("bluetooth_address", "");

            if(strBluetoothAddress.equals(objArrayListDevices.get(j).getAddress())){

                BluetoothDevice objBluetoothDevice = objArrayListDevices.get(j);

                //Connect to printer
                mService.connect(objBluetoothDevice);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // If the user declines (result not RESULT_OK), nothing is retried: onResume has already
        // used its single attempt for this instance.
        if(requestCode == REQUEST_ENABLE_BT){
            // When the request to enable Bluetooth returns
            if (resultCode == RESULT_OK) {
                // Bluetooth is now enabled, so connect to the saved printer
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
        // A missing service, or one not in STATE_CONNECTED, triggers a reconnect; an already
        // connected service is left alone. The counter increments in either case.
        if(intDenyCount == 0){

            if(PrinterActivity.mService == null){

                System.out.println("Final App in Resume For Null");
                connectToPrinter();

            }else if (PrinterActivity.mService.getState() != BluetoothService.STATE_CONNECTED) {
                // We want to connect to the last used device
                System.out.println("Final App in Resume");
                connectToPrinter();

            }

            intDenyCount++;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        System.out.println("Final App in Start Mode");
        // The null guard runs open and initPrinter once per instance, because smitPrinter survives
        // stop/start cycles.
        if (smitPrinter == null) {
            open();
            initPrinter();
        }

        //This line of code use for the mobiWire
        mobiWirePrinter = Printer.getInstance();
    }

    /**
     * The listener only logs onResponse; the other callbacks are empty, so start, finish and
     * service death go unhandled here.
     */
    private void open() {
        if (smitPrinter != null) {
            Toast.makeText(this, "already open", Toast.LENGTH_SHORT).show();
        } else {
            smitPrinter = new SmitPrinter(this);
            smitPrinter.setOnPrinterListener(new SmitPrinter.OnPrinterListener() {
                @Override
                public void onResponse(int type, String status, String message) {
                    String logstring = "type: " + type + ", status: " + status + ", " + message;
                    Log.d(TAG, logstring);
                }

                @Override
                public void onPrintStart() { }

                @Override
                public void onPrintFinish() { }

                @Override
                public void onServiceDeath () { }

                @Override
                public void onLogInfo (String info) { }
            });
        }
    }

    private void initPrinter() {
        if (smitPrinter != null) {
            smitPrinter.init();
        }
    }

    /**
     * Does nothing when smitPrinter is null. Each preview bitmap is written as a JPEG to the
     * external storage root, named by current epoch milliseconds (for example 1234.jpg). The file
     * is written only when WRITE_EXTERNAL_STORAGE is granted; otherwise the bitmap is dropped.
     */
    public void initPreviewListener() throws Exception {
        System.out.println("Init preview");
        if (smitPrinter != null) {
            smitPrinter.preview(new SmitPrinter.OnPreviewListener() {
                public void onPreview(Bitmap bitmap ) {
                    System.out.println("Initialized preview called======");
                    if (Constant.selfPermissionGranted(BaseActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        Constant.saveBitmap(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), new Date().getTime() + ".jpg");
                    }
                }
            });
        }
    }

    /**
     * call aidl service
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("printerdev", "aidl connect fail");
            // Cleared here, so code using printInterfaceService has to handle null after a
            // disconnect.
            printInterfaceService = null;
            Toast.makeText(BaseActivity.this, "Disconnected", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("printerdev", "aidl connect success");
            Toast.makeText(BaseActivity.this, "Connected", Toast.LENGTH_LONG).show();
            // asInterface wraps the raw binder in the generated AIDL proxy used for printing
            // calls.
            printInterfaceService = com.sagereal.printer.PrinterInterface.Stub.asInterface(service);
        }

    };

    /**
     * Setting both the action and the package makes the intent explicit, which Android requires
     * for binding to a service in another app.
     */
    public Intent getPrintIntent() {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("sagereal.intent.action.START_PRINTER_SERVICE_AIDL");
        serviceIntent.setPackage("com.sagereal.printer");
        return serviceIntent;
   }
}
