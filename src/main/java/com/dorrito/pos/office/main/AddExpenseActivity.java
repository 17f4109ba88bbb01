/*
 * Collects one expense entry (date, type, trip, bus, currency, price, quantity, optional supplier
 * and receipt photo) and posts it to the server as JSON. onCreate reads the supplier permission
 * from shared preferences. init then loads the stored currencies, binds the views and wires the
 * listeners, and when online getScreenData loads expense types, trips, buses and suppliers in
 * parallel through Retrofit. The save button, or the Done key on quantity, runs validateScreen and
 * then saveExpenseReport, sometimes after waiting up to three seconds for a location fix. Price,
 * quantity and total live in fields kept in step by text watchers. The photo path in strImageUrl
 * is filled by onActivityResult and read by saveExpenseReport.
 */
package com.dorrito.pos.office.main;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.ExpenseType;
import com.dorrito.pos.office.model.Trip;
import com.dorrito.pos.office.model.TripBus;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddExpenseActivity extends AppCompatActivity {
    private EditText edtSelectDate, edtDetail, edtItemPrice, edtQuantity, edtTotal, edtInvoiceNumber;
    private Calendar objCalendar;
    private Spinner spinnerExpenseType, spinnerTrip, spinnerVehicle, spinnerCurrency;
    private Button btnAddExpense, btnSave;
    /**
     * Latitude and longitude of the last fix. When both are zero, the save paths treat it as no
     * fix yet and wait for getCurrentLocation.
     */
    private double dblLat = 0, dblLng = 0;
    /**
     * The two text watchers recompute fltTotal as fltPrice times intQty whenever both are
     * positive. It is never read back from edtTotal.
     */
    private float fltTotal = 0, fltPrice = 0;
    /**
     * intSupplierId stays 0 when no supplier is picked, and saveExpenseReport adds the supplier
     * fields only when it is above 0.
     */
    private int intQty = 0, intSupplierId = 0;
    /**
     * boolBtnClicked marks a save attempt so onResume can resume it after a settings round trip.
     * boolLocationTimeout is true only while a save waits for location, and whichever of the fix
     * or the timeout clears it first performs the save.
     */
    private boolean boolBtnClicked = false, boolSupplierPermission = false, boolLocationTimeout = false;
    private List<Trip> arrobjTrips;
    private List<ExpenseType> arrobjExpenseTypes;
    private List<Common> arrobjSupplier;
    private ArrayList<Common> arrobjCurrency;
    private List<TripBus> arrobjTripBuses;
    private ArrayAdapter<ExpenseType> objTypeArrayAdapter;
    private ArrayAdapter<Trip> objTripArrayAdapter;
    private ArrayAdapter<TripBus> objTripBusArrayAdapter;
    private ArrayAdapter<Common> objSupplierAdapter;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter;
    private ImageView imgExpense, imgClearSupplier;
    private LinearLayout linearLayoutSupplier;
    /**
     * strImageUrl is "" until a photo is saved. strCopyLocationImagePath is the folder that holds
     * both the camera output and the scaled copies.
     */
    private String strCurrencyTitle, strImageUrl = "", strCopyLocationImagePath;
    private TextView txtImageHint;
    private ScrollView scrollView;
    private AutoCompleteTextView autoCompleteTextViewSupplier;
    /**
     * intIdPosition is the index of the company currency in arrobjCurrency, left at 0 when no
     * entry matches.
     */
    private int intSelectedCurrencyId, intIdPosition;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private int REQUEST_CAMERA = 1111;

    /**
     * Schedules objLocationTimeoutRunnable, and the same handler cancels it when a fix arrives
     * first.
     */
    Handler objLocationTimeoutHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        // Starts an early location fetch with no save pending, so a fix may already be stored by
        // the time the user saves.
        if (Constant.isGPSSupported(this)) {
            getCurrentLocation(false);
        }

        // The folder is created up front because the camera intent writes temp.jpg into it.
        strCopyLocationImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OfficeApp/Documents";
        File f = new File(strCopyLocationImagePath);
        if (!f.exists()) {
            System.out.println("In IF folder");
            f.mkdirs();
        }

        try {
            // The supplier section is shown only when some stored permission has a package
            // containing "Expenses", a name containing "supplierExpense" and a value above 0. A
            // missing or unparsable list lands in the catch and leaves the flag false.
            boolSupplierPermission = false;
            JSONArray permission_array = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < permission_array.length(); i++) {
                if (permission_array.getJSONObject(i).getString("package").contains("Expenses") &&
                        permission_array.getJSONObject(i).getString("permissionName").contains("supplierExpense") &&
                        permission_array.getJSONObject(i).getInt("value") > 0) {
                    boolSupplierPermission = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        init();
    }

    private void init() {
        try {
            // Builds the currency list from the stored currency_detail array, keeping each entry's
            // id and code. The entry whose id equals company_currency_id supplies the title and
            // the initial spinner position.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            JSONArray currency_array = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < currency_array.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(currency_array.getJSONObject(i).getInt("id"));
                objCommon.setStrName(currency_array.getJSONObject(i).getString("code"));
                if (currency_array.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = currency_array.getJSONObject(i).getString("code");
                    intIdPosition = i;
                }
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        objCalendar = Calendar.getInstance();
        scrollView = findViewById(R.id.scroll_view_expense);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        edtSelectDate = findViewById(R.id.edt_expense_date);
        edtDetail = findViewById(R.id.edt_expense_details);
        edtQuantity = findViewById(R.id.edt_item_quantity);
        edtItemPrice = findViewById(R.id.edt_item_per_unit_price);
        edtTotal = findViewById(R.id.edt_item_total_price);
        edtInvoiceNumber = findViewById(R.id.edt_invoice_number);

        spinnerExpenseType = findViewById(R.id.spinner_expense_type);
        spinnerTrip = findViewById(R.id.spinner_expense_trip);
        spinnerVehicle = findViewById(R.id.spinner_expense_vehicle);
        spinnerCurrency = findViewById(R.id.spinner_expense_currency);

        btnAddExpense = findViewById(R.id.btn_add_expense_type);
        btnSave = findViewById(R.id.btn_save_expenses);
        imgExpense = findViewById(R.id.img_expense);
        txtImageHint = findViewById(R.id.txt_image_hint);
        linearLayoutSupplier = findViewById(R.id.linear_layout_supplier);
        autoCompleteTextViewSupplier = findViewById(R.id.autocomplete_textview_supplier);
        imgClearSupplier = findViewById(R.id.img_clear_supplier);

        if (boolSupplierPermission) {
            linearLayoutSupplier.setVisibility(View.VISIBLE);
        } else {
            linearLayoutSupplier.setVisibility(View.GONE);
        }

        // The adapter is built over arrobjCurrency, so spinner position i maps to list index i,
        // which validateScreen and saveExpenseReport rely on.
        ArrayAdapter<Common> arrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(arrayAdapter);
        spinnerCurrency.setSelection(intIdPosition);

        // The lists start empty so the adapters and validateScreen have objects before the network
        // replies fill them.
        arrobjExpenseTypes = new ArrayList<>();
        arrobjTrips = new ArrayList<>();
        arrobjTripBuses = new ArrayList<>();
        arrobjSupplier = new ArrayList<>();
        setListener();
        // Without a network the type, trip and bus spinners stay empty; nothing in this class
        // retries the load later.
        if (!Constant.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        } else {
            getScreenData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("========================>" + requestCode + "===>" + resultCode);
        // Handles only a successful capture. The camera app wrote the full-size picture to
        // temp.jpg through the EXTRA_OUTPUT set in callCameraIntent.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                File f = new File(Environment.getExternalStorageDirectory().toString() + "/OfficeApp/Documents/");
                // Looks for temp.jpg inside the documents folder; f stays the folder itself if no
                // such file is found.
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    // The file name is built from the current time down to milliseconds, so
                    // successive photos get distinct names.
                    String strImageName = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
                    Log.d("Expense", "Camera Image with date : " + strImageName);

                    // First pass reads only the image bounds
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
                    // The second decode loads the full pixels, while bitmapOptions keeps the width
                    // and height from the bounds pass for the crop below.
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), new BitmapFactory.Options());
                    ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                    String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    // Reads the EXIF orientation tag; an absent tag counts as normal, which gives
                    // a rotation of 0.
                    int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
                    int rotationAngle = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationAngle = 90;
                        System.out.println("Angle is 90   values is:" + rotationAngle);
                    }
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationAngle = 180;
                        System.out.println("Angle is 180   values is:" + rotationAngle);
                    }
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationAngle = 270;
                        System.out.println("Angle is 270   values is:" + rotationAngle);
                    }
                    Matrix matrix = new Matrix();
                    // Rotates about the image centre. createBitmap with filtering applies it over
                    // the full image, so a 90 or 270 degree turn swaps the width and height of
                    // rotatedBitmap.
                    matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapOptions.outWidth,
                            bitmapOptions.outHeight, matrix, true);

                    // Scale so that the longer side is 500 px
                    int maxScaleImage = 500, resImageWidth, resImageHeight;
                    int iBW = rotatedBitmap.getWidth();
                    int iBH = rotatedBitmap.getHeight();
                    // Worked example: a 4000 x 3000 landscape image becomes 500 x 375
                    // (3000*500/4000), and a 3000 x 4000 portrait becomes 375 x 500. A square
                    // image takes the else branch and becomes 500 x 500. Integer division
                    // truncates any fraction.
                    if (iBW > iBH) {
                        resImageHeight = iBH * maxScaleImage / iBW;
                        resImageWidth = maxScaleImage;
                    } else {
                        resImageWidth = iBW * maxScaleImage / iBH;
                        resImageHeight = maxScaleImage;
                    }
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, resImageWidth, resImageHeight,
                            false);
                    // strImageUrl receives the saved path, or "" when the write fails.
                    // saveExpenseReport later encodes this file.
                    strImageUrl = saveBitmap(scaledBitmap, strCopyLocationImagePath, strImageName);
                    System.out.println("Final Image=>" + strImageUrl);

                    // The preview shows the scaled bitmap and hides the tap hint; clearScreen
                    // restores both after a successful save.
                    imgExpense.setPadding(10, 10, 10, 10);
                    txtImageHint.setVisibility(View.GONE);
                    imgExpense.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgExpense.setImageBitmap(scaledBitmap);
                    // Removes the full-size camera file, so only the scaled copy remains.
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns the folder joined to the name with
     * "/", or "" (no photo) when the write fails.
     */
    public String saveBitmap(Bitmap bm, String mBaseFolderPath, String sampleImageName) {
        try {
            File f = new File(mBaseFolderPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(f, sampleImageName);
            // try-with-resources closes the stream even if compress throws; the exception then
            // reaches the outer catch, which returns "".
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        try {
            Log.d("CHAT mBaseFolderPath ", mBaseFolderPath + "/" + sampleImageName);
            return mBaseFolderPath + "/" + sampleImageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen closes the keyboard and drops focus, then dispatch
        // continues as normal so the touched view still receives the event.
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_expense).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    private void getScreenData() {
        // The progress bar is hidden by the bus reply or the supplier reply, whichever runs
        // hideProgressBar first. Neither the trip reply nor this first expense-type load hides it.
        showProgressBar();
        CallApi objApiInterface = RetrofitClient.getClient().create(CallApi.class);
        // Passing false keeps the expense-type reply from touching the progress bar.
        updateExpenseType(false);
        objApiInterface.getTripList(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddExpenseActivity.this, response);
                try {
                    JSONArray trip_array = new JSONArray(strResponse);
                    Trip objTrip;
                    // Holds the index in trip_array of the trip whose code matches the stored
                    // trip_code, or -1 when none does.
                    int intPosition = -1;
                    objTrip = new Trip();
                    // The placeholder at index 0 has no id, so validateScreen rejects a save while
                    // it is selected.
                    objTrip.setStrTripCode("Select Trip");
                    arrobjTrips.add(objTrip);
                    String strTripCode = objSharedPreferences.getString("trip_code", "");
                    for (int i = 0; i < trip_array.length(); i++) {
                        objTrip = new Trip();
                        objTrip.setStrId(trip_array.getJSONObject(i).getString("id"));
                        objTrip.setStrTripCode(trip_array.getJSONObject(i).getString("tripCode"));
                        objTrip.setStrBusMasterId(trip_array.getJSONObject(i).getString("busMasterId"));
                        if (strTripCode.equals(trip_array.getJSONObject(i).getString("tripCode"))) {
                            intPosition = i;
                        }
                        arrobjTrips.add(objTrip);
                    }
                    objTripArrayAdapter = new ArrayAdapter<Trip>(AddExpenseActivity.this,
                            android.R.layout.simple_spinner_item, arrobjTrips);
                    objTripArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerTrip.setAdapter(objTripArrayAdapter);

                    System.out.println("Final Position=" + intPosition);
                    System.out.println("Final Trip Code=" + strTripCode);
                    if (intPosition >= 0) {
                        // The +1 skips the placeholder; for example, a match at trip_array index 2
                        // sits at spinner position 3. A matched trip is disabled and dimmed so the
                        // user cannot change it.
                        spinnerTrip.setSelection(intPosition + 1);
                        spinnerTrip.setEnabled(false);
                        spinnerTrip.setAlpha((float) 0.75);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });

        objApiInterface.getBusList(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddExpenseActivity.this, response);
                try {
                    // The bus list follows the same layout as trips: index 0 is "Select Bus" with
                    // a null id.
                    TripBus objTripBus = new TripBus();
                    objTripBus.setStrRegisterNumber("Select Bus");
                    arrobjTripBuses.add(objTripBus);
                    int intPosition = -1;
                    JSONArray bus_array = new JSONArray(strResponse);
                    for (int i = 0; i < bus_array.length(); i++) {
                        objTripBus = new TripBus();
                        objTripBus.setStrId(bus_array.getJSONObject(i).getString("id"));
                        objTripBus.setStrRegisterNumber(bus_array.getJSONObject(i).getString("registerNo"));
                        // A bus whose registerNo equals "" becomes the locked selection, at
                        // position i + 1 as for trips.
                        if ("".equals(bus_array.getJSONObject(i).getString("registerNo"))) {
                            intPosition = i;
                        }
                        arrobjTripBuses.add(objTripBus);
                    }
                    objTripBusArrayAdapter = new ArrayAdapter<TripBus>(AddExpenseActivity.this,
                            android.R.layout.simple_spinner_item, arrobjTripBuses);
                    objTripBusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerVehicle.setAdapter(objTripBusArrayAdapter);
                    if (intPosition >= 0) {
                        spinnerVehicle.setSelection(intPosition + 1);
                        spinnerVehicle.setEnabled(false);
                        spinnerVehicle.setAlpha((float) 0.75);
                    }
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideProgressBar();
            }
        });

        objApiInterface.getSupplierList(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddExpenseActivity.this, response);
                try {
                    // The list is rebuilt from scratch on each reply. Supplier ids arrive as
                    // strings and are parsed to int.
                    arrobjSupplier = new ArrayList<>();
                    Common objCommon;
                    JSONArray supplier_list = new JSONArray(strResponse);
                    for (int i = 0; i < supplier_list.length(); i++) {
                        objCommon = new Common();
                        objCommon.setIntId(Integer.parseInt(supplier_list.getJSONObject(i).getString("id")));
                        objCommon.setStrName(supplier_list.getJSONObject(i).getString("name"));

                        arrobjSupplier.add(objCommon);
                    }
                    objSupplierAdapter = new ArrayAdapter<Common>(AddExpenseActivity.this,
                            android.R.layout.simple_list_item_1, arrobjSupplier);
                    autoCompleteTextViewSupplier.setAdapter(objSupplierAdapter);
                    imgClearSupplier.setVisibility(View.GONE);

                    // The listeners are attached only after suppliers load, so their handlers read
                    // an objSupplierAdapter that already exists.
                    setAutoCompleteListener();
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideProgressBar();
            }
        });
    }

    private void setAutoCompleteListener() {
        autoCompleteTextViewSupplier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the adapter item at the clicked position, which is the
                // filtered drop-down list. Picking a supplier also reveals the invoice number
                // field and the clear button.
                intSupplierId = objSupplierAdapter.getItem(position).getIntId();
                edtInvoiceNumber.setVisibility(View.VISIBLE);
                imgClearSupplier.setVisibility(View.VISIBLE);
            }
        });
        imgClearSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the no-supplier state, matching the supplier part of clearScreen.
                intSupplierId = 0;
                autoCompleteTextViewSupplier.setText("");
                edtInvoiceNumber.setText("");
                edtInvoiceNumber.setVisibility(View.GONE);
                imgClearSupplier.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the chosen date as dd-MM-yyyy, and saveExpenseReport sends this same text as "date".
     */
    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        edtSelectDate.setText(sdf.format(objCalendar.getTime()));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The month arrives zero-based, as Calendar.MONTH expects, so it is stored as given.
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // isFromSetting is a static flag on GetCurrentLocation. When it is set, location is
        // fetched again, and passing boolBtnClicked lets a save that was waiting go ahead once a
        // fix arrives. Clearing the flag means this runs once per return.
        if (Constant.isGPSSupported(this) && GetCurrentLocation.isFromSetting) {
            getCurrentLocation(boolBtnClicked);
            GetCurrentLocation.isFromSetting = false;
        }
    }

    private void setListener() {
        edtSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog takes the calendar's values at this point, so it opens on the last
                // chosen date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddExpenseActivity.this,
                        date, objCalendar
                        .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));

                // Today is the latest selectable date
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String strToday = sdf.format(new Date());
                // Splits the "yyyy-MM-dd" text into year, month and day and moves objCalendar to
                // today, subtracting 1 from the month for Calendar. objCalendar then holds today
                // until onDateSet overwrites it.
                objCalendar.set(Calendar.YEAR, Integer.parseInt(strToday.split("-")[0]));
                objCalendar.set(Calendar.MONTH, Integer.parseInt(strToday.split("-")[1]) - 1);
                objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strToday.split("-")[2]));
                datePickerDialog.getDatePicker().setMaxDate(objCalendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        btnAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpenseDialog();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a save attempt before the checks run; each failure branch resets the flag.
                boolBtnClicked = true;
                Constant.hideSoftKeyboard(AddExpenseActivity.this);
                edtQuantity.clearFocus();
                if (Constant.isNetworkAvailable(AddExpenseActivity.this)) {
                    if (validateScreen()) {
                        if (Constant.isGPSSupported(AddExpenseActivity.this)) {
                            // A zero coordinate counts as no fix. The save then waits for
                            // getCurrentLocation(true) or for the timeout runnable after 3000 ms,
                            // whichever clears boolLocationTimeout first.
                            if (dblLat != 0 && dblLng != 0) {
                                saveExpenseReport();
                            } else {
                                showProgressBar();
                                boolLocationTimeout = true;
                                objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);
                                getCurrentLocation(true);
                            }
                        } else {
                            // On devices without GPS support the save goes ahead at once, and
                            // "0,0" is sent as the location.
                            saveExpenseReport();
                        }
                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(AddExpenseActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolBtnClicked = false;
                    Toast.makeText(AddExpenseActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        edtItemPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Final Price==>" + s.toString());
                // Example: typing "12.5" with quantity 4 sets fltPrice to 12.5 and writes 50.0 to
                // the total. Text that does not parse sets fltPrice to 0 and leaves the total
                // unchanged.
                if (s.toString().trim().length() > 0) {
                    try {
                        fltPrice = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        fltPrice = 0;
                        return;
                    }
                    if (intQty > 0) {
                        fltTotal = fltPrice * intQty;
                        edtTotal.setText(String.valueOf(fltTotal));
                    }
                } else {
                    // Emptying the field zeroes the price but keeps the last total, both on screen
                    // and in fltTotal.
                    fltPrice = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Final QTY==>" + s.toString());
                if (s.toString().trim().length() > 0) {
                    // Mirrors the price watcher: the total is updated only when a positive price
                    // is already set.
                    intQty = Integer.parseInt(s.toString());
                    if (fltPrice > 0) {
                        fltTotal = fltPrice * intQty;
                        edtTotal.setText(String.valueOf(fltTotal));
                    }
                } else {
                    intQty = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        edtQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs the same checks and save flow as the save button, but only for the
                // keyboard's Done action. boolBtnClicked is set before the action id is checked.
                boolBtnClicked = true;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Constant.hideSoftKeyboard(AddExpenseActivity.this);
                    edtQuantity.clearFocus();
                    if (Constant.isNetworkAvailable(AddExpenseActivity.this)) {
                        if (validateScreen()) {
                            if (Constant.isGPSSupported(AddExpenseActivity.this)) {
                                if (dblLat != 0 && dblLng != 0) {
                                    saveExpenseReport();
                                } else {
                                    showProgressBar();
                                    boolLocationTimeout = true;
                                    objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);
                                    Toast.makeText(AddExpenseActivity.this, "Fetching Location....", Toast.LENGTH_SHORT).show();
                                    getCurrentLocation(true);
                                }
                            } else {
                                saveExpenseReport();
                            }

                        } else {
                            boolBtnClicked = false;
                            Toast.makeText(AddExpenseActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(AddExpenseActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        // Tapping either the preview image or its hint opens the camera.
        imgExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCameraIntent();
            }
        });

        txtImageHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCameraIntent();
            }
        });
    }

    private void callCameraIntent() {
        // Both camera and storage permissions must be granted. If either is missing, the same
        // explanatory dialog is shown.
        if (Constant.selfPermissionGranted(this, Manifest.permission.CAMERA)) {
            if (Constant.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File f = new File(Environment.getExternalStorageDirectory()
                        + "/OfficeApp/Documents", "temp.jpg");
                // The camera app writes the full photo to temp.jpg in the documents folder, where
                // onActivityResult looks for it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(f));
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Constant.permissionRequestDialog(this, "To capture receipt Camera & Storage permission's are required. Please turn on at [Setting] > [Permission]");
            }
        } else {
            Constant.permissionRequestDialog(this, "To capture receipt Camera & Storage permission's are required. Please turn on at [Setting] > [Permission]");
        }
    }

    // Saves without location once the location lookup has timed out
    Runnable objLocationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Final handler called=>");
                    // The flag check turns the timeout into a no-op when a fix has already cleared
                    // the flag and saved. Resetting the flag first stops the location callback
                    // from saving a second time.
                    if (boolLocationTimeout) {
                        boolLocationTimeout = false;
                        hideProgressBar();
                        saveExpenseReport();
                        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                    }
                }
            });
        }
    };

    private boolean validateScreen() {
        // Returns true only when all of these hold: date and detail are non-blank; price, total
        // and quantity are above 0; the selected currency has a positive id; a bus position is
        // selected; and the selected expense type, bus and trip are not the placeholder rows with
        // null ids. Example: quantity 2 with price 0 fails.
        return edtSelectDate.getText().toString().trim().length() > 0 && edtDetail.getText().toString().trim().length() > 0 &&
                fltPrice > 0 && fltTotal > 0 && intQty > 0 &&
                arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId() > 0 &&
                arrobjExpenseTypes.get(spinnerExpenseType.getSelectedItemPosition()).getStrId() != null &&
                spinnerVehicle.getSelectedItemPosition() >= 0 &&
                arrobjTripBuses.get(spinnerVehicle.getSelectedItemPosition()).getStrId() != null &&
                arrobjTrips.get(spinnerTrip.getSelectedItemPosition()).getStrId() != null;
    }

    private void saveExpenseReport() {
        try {
            showProgressBar();
            // Empty strings fill fields the payload carries but this screen does not collect.
            // image_url starts as the local path.
            JSONObject jsonObject = new JSONObject()
                    .put("title", arrobjExpenseTypes.get(spinnerExpenseType.getSelectedItemPosition()).getStrId())
                    .put("date", edtSelectDate.getText().toString().trim())
                    .put("odemeter_reading", "")
                    .put("sr_number", "")
                    .put("tread_level", "")
                    .put("tyre_condition", "")
                    .put("trip_id", arrobjTrips.get(spinnerTrip.getSelectedItemPosition()).getStrId())
                    .put("busId", arrobjTripBuses.get(spinnerVehicle.getSelectedItemPosition()).getStrId())
                    .put("vanId", "")
                    .put("currencyId", arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId())
                    .put("description", edtDetail.getText().toString())
                    .put("item_cost", String.valueOf(fltPrice))
                    .put("quantity", String.valueOf(intQty))
                    .put("amount", String.valueOf(fltTotal))
                    .put("latitude_longitude", Constant.isGPSSupported(this) ? (dblLat + "," + dblLng) : "0,0")
                    .put("image_url", strImageUrl);
            // When a photo exists, the path is replaced by the Base64 text of the file's bytes, so
            // the server receives the image content. With no photo the field stays "".
            if (strImageUrl.length() > 0) {
                jsonObject.put("image_url", Base64.encodeToString(Constant.getByteArray(strImageUrl), Base64.DEFAULT));
            }

            // The supplier id and invoice number are sent only when a supplier has been picked.
            if (intSupplierId > 0) {
                jsonObject.put("supplier_id", intSupplierId);
                jsonObject.put("invoice_no", edtInvoiceNumber.getText().toString().trim());
            }
            System.out.println("Final Params==>" + jsonObject.toString());

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

            RetrofitClient.getClient().create(CallApi.class).saveExpenseReport(Constant.getApiHeader(this), body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        // A 500 reply keeps the form and the saved photo, so the same entry can be
                        // submitted again.
                        if (response.code() == 500) {
                            Toast.makeText(AddExpenseActivity.this, "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject expense_object = new JSONObject(Constant.getParseResponse(AddExpenseActivity.this, response));
                            // A message containing "successfully" counts as saved: the local photo
                            // is deleted and the form is cleared. Any other message is shown for
                            // longer and the form is kept.
                            if (expense_object.getString("message").contains("successfully")) {
                                if (strImageUrl.length() > 0) {
                                    Constant.deleteFileByPath(strImageUrl);
                                }
                                clearScreen();
                                Toast.makeText(AddExpenseActivity.this, expense_object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AddExpenseActivity.this, expense_object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    Toast.makeText(AddExpenseActivity.this, "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
                    hideProgressBar();

                    // Server unreachable: leave the screen
                    if (t.getMessage() != null && t.getMessage().contains("No route to host")) {
                        Toast.makeText(AddExpenseActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearScreen() {
        // Clears only the per-item fields; date, trip, bus and currency keep their selections for
        // the next entry. Emptying quantity and price fires their watchers, which zero intQty and
        // fltPrice, while fltTotal keeps its old value until it is recomputed.
        edtQuantity.setText("");
        edtTotal.setText("");
        edtItemPrice.setText("");
        edtDetail.setText("");
        spinnerExpenseType.setSelection(0);
        strImageUrl = "";
        imgExpense.setPadding(10, 10, 10, 25);
        txtImageHint.setVisibility(View.VISIBLE);
        // Restores the camera icon, the tap hint and the original padding that onActivityResult
        // changed.
        imgExpense.setImageResource(R.drawable.ic_photo_camera_black_24dp);

        intSupplierId = 0;
        autoCompleteTextViewSupplier.setText("");
        edtInvoiceNumber.setText("");
        edtInvoiceNumber.setVisibility(View.GONE);
        imgClearSupplier.setVisibility(View.GONE);
    }

    private void openExpenseDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Add New Expense Type");
        alert.setCancelable(false);

        // Builds the dialog body in code: one text field with margins inside a padded
        // RelativeLayout.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setPadding(10, 15, 10, 15);
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        final EditText input = new EditText(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        input.setHint(getResources().getString(R.string.enter_new_expense));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        lp.setMargins(15, 10, 15, 10);
        relativeLayout.setLayoutParams(relativeParam);
        relativeLayout.addView(input, lp);
        alert.setView(relativeLayout);

        // A null listener still makes the Create button appear; its click handler is attached in
        // onShow.
        alert.setPositiveButton("Create", null);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = alert.create();
        // Positive button is wired here so that invalid input keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog is showing, which is why this
                // lookup runs inside onShow.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final String strExpenseName = input.getText().toString().trim();
                        // Blank input sets an error on the field and leaves the dialog open.
                        // Otherwise the dialog closes before the network check runs.
                        if (strExpenseName.length() > 0) {
                            dialog.dismiss();
                            if (Constant.isNetworkAvailable(AddExpenseActivity.this)) {
                                callNewExpenseDialog(strExpenseName);
                            } else {
                                Toast.makeText(AddExpenseActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            input.setError("Please enter valid expense type");
                        }
                    }
                });

            }
        });
        dialog.show();
    }

    private void callNewExpenseDialog(String strExpenseName) {
        showProgressBar();
        // Sends the new type name together with the stored user_id, which defaults to 0 when none
        // is stored.
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("type", strExpenseName);
        mapParams.put("userId", String.valueOf(objSharedPreferences.getInt("user_id", 0)));

        RetrofitClient.getClient().create(CallApi.class).addNewExpenseType(Constant.getApiHeader(this), mapParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    JSONObject message_object = new JSONObject(Constant.getParseResponse(AddExpenseActivity.this, response));
                    // A message containing "Fail" ends the wait here. Otherwise
                    // updateExpenseType(true) reloads the list and hides the progress bar itself.
                    // The server's message is shown in both cases.
                    if (message_object.getString("message").contains("Fail")) {
                        hideProgressBar();
                    } else {
                        updateExpenseType(true);
                    }
                    Toast.makeText(AddExpenseActivity.this, message_object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideProgressBar();
                Toast.makeText(AddExpenseActivity.this, "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateExpenseType(final boolean isHideProgress) {
        // Rebuilds arrobjExpenseTypes with a "Select Type" placeholder at index 0 and the server's
        // types after it, then sets a new adapter, which moves the spinner back to the first row.
        // isHideProgress decides whether this reply, success or failure, closes the progress bar
        // and reports a failure.
        RetrofitClient.getClient().create(CallApi.class).getExternalExpenses(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddExpenseActivity.this, response);
                try {
                    arrobjExpenseTypes = new ArrayList<>();
                    ExpenseType objExpenseType = new ExpenseType();
                    objExpenseType.setStrExpenseTitle("Select Type");
                    arrobjExpenseTypes.add(objExpenseType);
                    JSONArray expense_array = new JSONArray(strResponse);
                    for (int i = 0; i < expense_array.length(); i++) {
                        objExpenseType = new ExpenseType();
                        // The titleId string becomes the id that saveExpenseReport sends as
                        // "title".
                        objExpenseType.setStrId(expense_array.getJSONObject(i).getString("titleId"));
                        objExpenseType.setStrExpenseTitle(expense_array.getJSONObject(i).getString("value"));
                        arrobjExpenseTypes.add(objExpenseType);
                    }

                    objTypeArrayAdapter = new ArrayAdapter<>(AddExpenseActivity.this,
                            android.R.layout.simple_spinner_item, arrobjExpenseTypes);
                    objTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerExpenseType.setAdapter(objTypeArrayAdapter);
                    if (isHideProgress) {
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (isHideProgress) {
                    hideProgressBar();
                    Toast.makeText(AddExpenseActivity.this, "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getCurrentLocation(final boolean hasAutoEvent) {
        GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // A null location is ignored, which leaves the timeout to save without
                // coordinates.
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();
                    // Only a fetch started for a save continues to save. The flag check and
                    // removeCallbacks stop the timeout runnable from saving again.
                    if (hasAutoEvent) {
                        if (boolLocationTimeout) {
                            boolLocationTimeout = false;
                            objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                            hideProgressBar();
                            saveExpenseReport();
                        }
                    }
                }
            }
        };
        GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
        // When getLocation returns false, showSettingsAlert is called; onResume checks
        // isFromSetting to fetch again later.
        boolean boolCheckLocation = objGetCurrentLocation.getLocation(this, locationResult);
        if (!boolCheckLocation) {
            objGetCurrentLocation.showSettingsAlert();
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * The View parameter matches the signature a layout onClick attribute requires; it runs the
     * same path as the back key.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard and finishes without a prompt, so any unsaved entry is discarded.
        Constant.hideSoftKeyboard(this);
        finish();
    }
}
