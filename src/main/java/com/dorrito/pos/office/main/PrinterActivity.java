/*
 * Fills a list with the bonded Bluetooth devices and connects to the one tapped, replacing any
 * earlier connection. A tap saves the device's address to preferences, stops the old
 * BluetoothService and starts a new one bound to mHandler. mHandler turns the service's state
 * messages into status text and toasts. The static mService outlives this screen, so other screens
 * print through SendDataByte on the same link. When Bluetooth is off, the list is built only after
 * the user accepts the system enable request.
 */
package com.dorrito.pos.office.main;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.printer.BluetoothService;

import java.util.ArrayList;
import java.util.Set;

/**
 * Printer setting: lists the paired Bluetooth printers and connects to the one picked. Its address
 * is saved as "bluetooth_address" so the base activities reconnect it later, and the connection is
 * kept in the static mService that SendDataByte prints through.
 */
public class PrinterActivity extends AppCompatActivity {

    /**
     * Static so every screen reaches the same connection; null until a device is connected here or
     * setmService installs one.
     */
    public static BluetoothService mService = null;
    /**
     * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
     * request.
     */
    private int REQUEST_ENABLE_BT = 4567;
    private BluetoothAdapter objBluetoothAdapter;
    private SharedPreferences objSharedPreferences;
    private TextView txtPrinterStatus;
    private ListView listviewPrinterDevices;
    /**
     * Index-aligned with the names shown in the list, so a row's position is also its device's
     * index here.
     */
    private ArrayList<BluetoothDevice> arrobjDevices = new ArrayList<>();

    /**
     * Lets other code install a service it created as the shared printer connection.
     */
    public static void setmService(BluetoothService objService) {
        mService = objService;
    }

    /**
     * Sends bytes to the connected printer. Returns false, with a Toast, when no printer is
     * connected.
     */
    public static boolean SendDataByte(Context objContext, byte[] arrbytData) {
        // Both checks are needed: the service is null before any connection, and an existing
        // service that is still connecting or has lost the link reports another state. In either
        // case the bytes are refused, not queued.
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(objContext, "Printer is not connected", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Returning true only means the bytes were handed to the service; nothing here confirms
        // the printer received them.
        mService.write(arrbytData);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        txtPrinterStatus = (TextView) findViewById(R.id.txt_printer_status);
        listviewPrinterDevices = (ListView) findViewById(R.id.listview_printer_devices);
        listviewPrinterDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in arrobjDevices because the adapter's names were added in
                // the same loop order.
                connectDevice(arrobjDevices.get(position));
            }
        });
        // Reopening the screen while an earlier connection is live shows it as connected without
        // reconnecting.
        if (mService != null && mService.getState() == BluetoothService.STATE_CONNECTED) {
            txtPrinterStatus.setText("Printer connected");
        }
        // getDefaultAdapter returns null on hardware without Bluetooth.
        objBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (objBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_SHORT).show();
        } else if (!objBluetoothAdapter.isEnabled()) {
            // Listing waits for onActivityResult; if the user declines, the list stays empty.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            showPairedDevices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            showPairedDevices();
        }
    }

    private void showPairedDevices() {
        // Cleared first so the device list and the names list stay index-aligned if this runs
        // again.
        arrobjDevices.clear();
        ArrayList<String> arrobjNames = new ArrayList<>();
        // Only already-paired devices are listed; no discovery is started, which is why the
        // empty-list hint points to the system Bluetooth settings.
        Set<BluetoothDevice> objPairedDevices = objBluetoothAdapter.getBondedDevices();
        if (objPairedDevices != null) {
            for (BluetoothDevice objDevice : objPairedDevices) {
                arrobjDevices.add(objDevice);
                // Row text is the device name, then its address on a second line.
                arrobjNames.add(objDevice.getName() + "\n" + objDevice.getAddress());
            }
        }
        if (arrobjDevices.isEmpty()) {
            txtPrinterStatus.setText("No paired printer. Pair the printer in the Bluetooth settings first.");
        }
        listviewPrinterDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjNames));
    }

    private void connectDevice(BluetoothDevice objDevice) {
        System.out.println("Final Printer Address " + objDevice.getAddress());
        // Saved before connecting, so the address is kept even if this attempt fails; apply writes
        // in the background.
        objSharedPreferences.edit().putString("bluetooth_address", objDevice.getAddress()).apply();
        // The old service is stopped so its connection ends before a new one takes over mService.
        if (mService != null) {
            mService.stop();
        }
        // The new service reports to mHandler, so its state changes update this screen's status
        // text.
        mService = new BluetoothService(this, mHandler);
        mService.connect(objDevice);
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    // arg1 carries the new state; any state besides connecting or connected, such
                    // as the one after a failure, shows "Printer not connected".
                    if (msg.arg1 == BluetoothService.STATE_CONNECTING) {
                        txtPrinterStatus.setText("Connecting...");
                    } else if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
                        txtPrinterStatus.setText("Printer connected");
                    } else {
                        txtPrinterStatus.setText("Printer not connected");
                    }
                    break;
                case BluetoothService.MESSAGE_DEVICE_NAME:
                    // The device name is read from the message's Bundle under the DEVICE_NAME key.
                    Toast.makeText(getApplicationContext(), "Connected to "
                            + msg.getData().getString(BluetoothService.DEVICE_NAME), Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(), "Unable to connect device", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
