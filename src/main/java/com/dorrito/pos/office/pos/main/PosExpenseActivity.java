/*
 * Records a trip expense: date, details, quantity, unit price, currency, type, trip, bus and an
 * optional receipt photo. onCreate prepares a storage folder and init fills the spinners, from
 * shared preferences when a trip is assigned or disables the form when none is. The two text
 * watchers keep fltPrice, intQty and fltTotal in step, and validateScreen reads those fields
 * before saveExpenseReportPos runs. That method sends the expense as JSON, with the photo as
 * Base64, when the network is up, or stores the JSON through DatabaseHelper when it is not. The
 * camera flow writes temp.jpg, and onActivityResult rotates, shrinks and saves it, leaving its
 * path in strImageUrl for the save.
 */
package com.dorrito.pos.office.pos.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Trip;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosExpenseDBResponse;
import com.dorrito.pos.office.pos.model.PosExpenseType;
import com.dorrito.pos.office.pos.model.PosTripBus;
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
import retrofit2.Response;

public class PosExpenseActivity extends AppCompatActivity {

    /**
     * Read for the API token, the assigned trip and bus, the currency list and the user id;
     * nothing in this activity writes to it.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Local store for expense types and for expenses saved while offline.
     */
    private DatabaseHelper objDatabaseHelper;

    /**
     * Overlay shown while a network call or save is running; showProgressBar and hideProgressBar
     * are its only switches.
     */
    private RelativeLayout progressBarCenter;
    private ScrollView scrollView;

    private ImageView imgExpense;
    private TextView txtImageHint;

    private EditText edtSelectDate,edtDetail,edtQuantity,edtItemPrice,edtTotal;
    private Spinner spinnerExpenseType,spinnerTrip,spinnerVehicle,spinnerCurrency;

    private Button btnAddExpense,btnSave;

    /**
     * Each adapter wraps the list field declared below it, so a spinner position indexes straight
     * into that list in validateScreen and saveExpenseReportPos.
     */
    private ArrayAdapter<PosExpenseType> objTypeArrayAdapter;
    private ArrayAdapter<PosTripBus> objTripBusArrayAdapter;
    private ArrayAdapter<Trip> objTripArrayAdapter;

    /**
     * Holds the picked date, and is also reset to today each time the picker opens so that it can
     * supply the maximum date.
     */
    private Calendar objCalendar;

    /**
     * Filled only by getCurrentLocation; until then "0.0,0.0" is what goes into
     * latitude_longitude.
     */
    private double dblLat = 0.0,dblLng = 0.0;
    /**
     * Parsed values of the price and quantity fields, updated on every keystroke; validateScreen
     * requires all three to be above zero.
     */
    private float fltTotal = 0.0f,fltPrice = 0.0f;
    private int intQty = 0;

    /**
     * Set to true while a save is being attempted and back to false when validation fails.
     */
    boolean boolBtnClicked = false;

    private List<PosExpenseType> arrobjExpenseTypes;
    private List<PosTripBus> arrobjTripBuses;
    private List<Trip> arrobjTrips;
    /**
     * Currency id and code pairs parsed in init; the spinner shows the code through Common.
     */
    private ArrayList<Common> arrobjCurrency;

    /**
     * strCurrencyTitle and intIdPosition come from the currency entry whose id matches
     * company_currency_id.
     */
    private String strCopyLocationImagePath,strCurrencyTitle;
    /**
     * REQUEST_CAMERA ties startActivityForResult in callCameraIntent to the check in
     * onActivityResult.
     */
    private int REQUEST_CAMERA = 1111,intSelectedCurrencyId,intIdPosition;

    /**
     * Local path of the saved, resized receipt photo; the empty string means no photo is attached,
     * and clearScreen resets it.
     */
    private String strImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_pos);

        objSharedPreferences = getSharedPreferences("pos_office_preferences",MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(this);

        // The same folder holds the camera's temp.jpg and the saved receipt images, so it is
        // created before any capture can happen.
        strCopyLocationImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/POSApp/Documents";
        File path = new File(strCopyLocationImagePath);

        if (!path.exists()){
            System.out.println("In IF folder");
            path.mkdirs();
        }
        init();
    }

    /**
     * init must run after setContentView, because it looks up views and then attaches listeners
     * through setListener before the spinners get their data.
     */
    private void init(){
        try {
            // Default 0 when no company currency is stored; in that case no entry matches and
            // intIdPosition stays 0, the first currency.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);

            arrobjCurrency = new ArrayList<>();
            // If the stored text is not a JSON array, the JSONException is caught below and the
            // currency list keeps whatever entries were added before the failure.
            JSONArray arrCurrency = new JSONArray(objSharedPreferences.getString("currency_detail",""));
            for (int i=0;i<arrCurrency.length();i++) {
                Common objCommon = new Common();
                objCommon.setIntId(arrCurrency.getJSONObject(i).getInt("id"));
                objCommon.setStrName(arrCurrency.getJSONObject(i).getString("code"));

                // When several entries share the id, the last match sets the title and the
                // position.
                if (arrCurrency.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = arrCurrency.getJSONObject(i).getString("code");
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

        spinnerExpenseType = findViewById(R.id.spinner_expense_type);
        spinnerTrip = findViewById(R.id.spinner_expense_trip);
        spinnerVehicle = findViewById(R.id.spinner_expense_vehicle);
        spinnerCurrency = findViewById(R.id.spinner_expense_currency);

        btnAddExpense = findViewById(R.id.btn_add_expense_type);
        btnSave = findViewById(R.id.btn_save_expenses);

        imgExpense = findViewById(R.id.img_expense);
        txtImageHint = findViewById(R.id.txt_image_hint);

        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,arrobjCurrency);
        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyAdapter);
        // Preselects the company currency found above, so the user usually needs no change here.
        spinnerCurrency.setSelection(intIdPosition);

        arrobjExpenseTypes = new ArrayList<>();
        arrobjTrips = new ArrayList<>();
        arrobjTripBuses = new ArrayList<>();

        setListener();

        // A trip id above 0 means a trip is assigned, and the trip and bus spinners each get a
        // single entry built from the stored values.
        if(objSharedPreferences.getInt("trip_id",0) > 0) {

            // Expense types come from the local table here, not from the server, so this works
            // without network.
            arrobjExpenseTypes = objDatabaseHelper.getAllExpenseTypesPos();
            objTypeArrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, arrobjExpenseTypes);
            objTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerExpenseType.setAdapter(objTypeArrayAdapter);

            arrobjTrips = new ArrayList<>();
            Trip objTrip = new Trip();
            // The stored int ids are turned into strings, so these entries have a non-null id and
            // pass the null checks in validateScreen.
            objTrip.setStrId(String.valueOf(objSharedPreferences.getInt("trip_id",0)));
            objTrip.setStrTripCode(objSharedPreferences.getString("trip_code",""));
            objTrip.setStrBusMasterId(String.valueOf(objSharedPreferences.getInt("bus_id",0)));
            arrobjTrips.add(objTrip);

            objTripArrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, arrobjTrips);
            objTripArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTrip.setAdapter(objTripArrayAdapter);

            arrobjTripBuses  = new ArrayList<>();
            PosTripBus objBuses = new PosTripBus();
            objBuses.setStrId(String.valueOf(objSharedPreferences.getInt("bus_id",0)));
            objBuses.setStrRegisterNumber(objSharedPreferences.getString("bus_register_number",""));
            arrobjTripBuses.add(objBuses);

            objTripBusArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item , arrobjTripBuses);
            objTripBusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerVehicle.setAdapter(objTripBusArrayAdapter);

            // Trip and bus are fixed to the assigned ones; the dimmed alpha shows that they are
            // locked.
            spinnerVehicle.setEnabled(false);
            spinnerVehicle.setAlpha(0.75f);

            spinnerTrip.setEnabled(false);
            spinnerTrip.setAlpha(0.75f);

        } else {

            // With no assigned trip, every input and both buttons are disabled and the form is
            // faded; only the dialog below explains why.
            spinnerTrip.setEnabled(false);
            spinnerExpenseType.setEnabled(false);
            spinnerVehicle.setEnabled(false);
            btnAddExpense.setEnabled(false);
            btnSave.setEnabled(false);
            edtSelectDate.setEnabled(false);
            edtDetail.setEnabled(false);
            edtItemPrice.setEnabled(false);
            edtTotal.setEnabled(false);
            edtQuantity.setEnabled(false);
            scrollView.setAlpha(0.5f);

            Constant.displayNoAssignedTripDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("========================>" + requestCode + "===>" + resultCode);

        // Any other request code, or a cancelled capture, is ignored, leaving the current photo in
        // place.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {

            File f = new File(Environment.getExternalStorageDirectory().toString()+"/POSApp/Documents/");
            // Searches the folder for the camera's temp.jpg; if it is not found, f stays the
            // folder itself and decoding it fails, so the catch below ends the handling.
            for (File temp : f.listFiles()) {

                if (temp.getName().equals("temp.jpg")) {
                    f = temp;
                    break;
                }
            }
            try {

                // A timestamp down to milliseconds gives each saved receipt its own file name.
                String strImageName = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";

                Log.d("Expense","Camera Image with date : " + strImageName);

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first decode reads only the size into outWidth and outHeight without loading
                // pixels; those values are the crop size for createBitmap below.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);

                BitmapFactory.Options bmOptionsDisplay = new BitmapFactory.Options();
                Bitmap bitmap_image = BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptionsDisplay);

                String orientString = new ExifInterface(f.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION);
                // A missing orientation tag counts as normal, which leaves the rotation at 0.
                int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

                // Rotate the photo upright according to its EXIF orientation
                int rotationAngle = 0;
                // Code 6 maps to 90 degrees, 3 to 180 and 8 to 270; any other value keeps 0.
                if (orientation == 6) {
                    rotationAngle = 90;
                    System.out.println("Angle is 90   values is:" + rotationAngle);
                }
                if (orientation == 3) {
                    rotationAngle = 180;
                    System.out.println("Angle is 180   values is:" + rotationAngle);
                }
                if (orientation == 8) {
                    rotationAngle = 270;
                    System.out.println("Angle is 270   values is:" + rotationAngle);
                }

                Matrix matrix = new Matrix();
                // Rotating about the centre, with filtering on in createBitmap, gives a bitmap
                // whose width and height are swapped for 90 and 270.
                matrix.setRotate(rotationAngle, (float) bitmap_image.getWidth() / 2,
                        (float) bitmap_image.getHeight() / 2);

                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap_image, 0, 0,
                        bmOptions.outWidth, bmOptions.outHeight, matrix, true);

                // Scale so that the longer side is 500 px
                int intImgWidth = 500;
                int width = rotateBitmap.getWidth();
                int height = rotateBitmap.getHeight();
                int bounding = 0;

                // Landscape case: 4000x3000 gives bounding = 3000*500/4000 = 375, so 500x375.
                // Integer division truncates: 1000x333 gives 166, not 166.5.
                if (width > height) {
                    bounding = (height * intImgWidth) / width;
                    width = intImgWidth;
                    height = bounding;
                } else {
                    // Portrait and square case: 3000x4000 gives 375x500, and 1000x1000 gives
                    // 500x500.
                    bounding = (width * intImgWidth) / height;
                    height = intImgWidth;
                    width = bounding;
                }

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(rotateBitmap,
                        width, height, false);

                // On a failed write, saveBitmap returns "", which saveExpenseReportPos reads as no
                // photo.
                strImageUrl = saveBitmap(resizedBitmap,strCopyLocationImagePath,strImageName);

                System.out.println("Final Image=>" + strImageUrl);

                // The preview is filled and the hint hidden; clearScreen undoes both, with a
                // larger bottom padding for the camera icon.
                imgExpense.setPadding(10,10,10,10);
                txtImageHint.setVisibility(View.GONE);
                imgExpense.setScaleType(ImageView.ScaleType.FIT_XY);

                imgExpense.setImageBitmap(resizedBitmap);

                // The full-size temp file is removed once the resized copy is saved; the next
                // capture writes it again.
                f.delete();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and creates the folder if needed. Returns the
     * folder joined to the name with "/", or "" (no photo) when the write fails.
     */
    public String saveBitmap(Bitmap bitmap, String folderPath, String fileName){

        File mBaseFolder = null;
        String mBaseFolderPath = null;

        try {

            mBaseFolder = new File(folderPath);

            if (!mBaseFolder.exists()) {
                mBaseFolder.mkdirs();
            }

            File imageFile = new File(mBaseFolder, fileName);

            // try-with-resources closes the stream even if compress throws, and that exception
            // then reaches the catch that returns "".
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {

            // This path is what later goes to Constant.getByteArray and Constant.deleteFileByPath.
            mBaseFolderPath = folderPath + "/" + fileName;
            Log.d("CHAT mBaseFolderPath ",mBaseFolderPath);
            return mBaseFolderPath;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every touch anywhere hides the keyboard and clears focus before normal dispatch, so
        // tapping outside a field dismisses typing.
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_expense).clearFocus();

        return super.dispatchTouchEvent(event);
    }

    /**
     * Loads the expense types, trips and buses from the server; the two list calls run in parallel
     * and only the bus callback hides the progress bar.
     */
    private void getScreenData() {

        showProgressBar();
        final PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);

        // boolNew false keeps updateExpenseType from hiding the bar, which stays up for the bus
        // call.
        updateExpenseType(false);

        Call<ResponseBody> objCallTrip = posCallApi.getTripListPos(objSharedPreferences.getString("api_token",""));
        objCallTrip.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String strResponse = Constant.getParseResponse(PosExpenseActivity.this,response);
                int intTripPosition = -1;
                try {

                    JSONArray arrTrips = new JSONArray(strResponse);
                    // A placeholder with no id is inserted at position 0, so choosing it fails the
                    // null id check in validateScreen.
                    Trip objTrip = new Trip();
                    objTrip.setStrTripCode("Select Trip");
                    arrobjTrips.add(objTrip);

                    String strTripCode = objSharedPreferences.getString("trip_code","");

                    for (int i = 0 ; i < arrTrips.length() ; i++) {

                        objTrip = new Trip();
                        objTrip.setStrId(arrTrips.getJSONObject(i).getString("id"));
                        objTrip.setStrTripCode(arrTrips.getJSONObject(i).getString("tripCode"));
                        objTrip.setStrBusMasterId(arrTrips.getJSONObject(i).getString("busMasterId"));

                        // Compares with the stored trip code to find the assigned trip's index in
                        // the server array.
                        if (strTripCode.equals(arrTrips.getJSONObject(i).getString("tripCode")))
                            intTripPosition = i;

                        arrobjTrips.add(objTrip);
                    }

                    objTripArrayAdapter = new ArrayAdapter<>(PosExpenseActivity.this, android.R.layout.simple_spinner_item , arrobjTrips);
                    objTripArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerTrip.setAdapter(objTripArrayAdapter);

                    System.out.println("Final Position=" + intTripPosition);
                    System.out.println("Final Trip Code=" + strTripCode);

                    System.out.println("Final Array Code=" + arrobjTrips.get(intTripPosition).getStrTripCode());

                    // Server index i is spinner position i+1 because of the placeholder; a match
                    // at i = 2 selects position 3. A matched trip is then locked.
                    if(intTripPosition >= 0) {

                        spinnerTrip.setSelection(++intTripPosition);
                        spinnerTrip.setEnabled(false);
                        spinnerTrip.setAlpha(0.75f);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

        Call<ResponseBody> objCallBus = posCallApi.getBusListPos(objSharedPreferences.getString("api_token",""));
        objCallBus.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String strResponse = Constant.getParseResponse(PosExpenseActivity.this,response);

                try {

                    // Same placeholder-at-zero pattern as the trips, so a matched bus at index i
                    // becomes spinner position i+1.
                    PosTripBus objTripBus = new PosTripBus();
                    objTripBus.setStrRegisterNumber("Select Bus");
                    arrobjTripBuses.add(objTripBus);

                    String strBusRegisterNumber = objSharedPreferences.getString("bus_register_number","");

                    JSONArray arrBuses = new JSONArray(strResponse);
                    int intBusPosition = -1;

                    for (int i = 0 ; i < arrBuses.length() ; i++) {

                        objTripBus = new PosTripBus();
                        objTripBus.setStrId(arrBuses.getJSONObject(i).getString("id"));
                        objTripBus.setStrRegisterNumber(arrBuses.getJSONObject(i).getString("registerNo"));

                        // Bus matching is by registration number, not by id.
                        if (strBusRegisterNumber.equals(arrBuses.getJSONObject(i).getString("registerNo")))
                            intBusPosition = i;

                        arrobjTripBuses.add(objTripBus);
                    }

                    objTripBusArrayAdapter = new ArrayAdapter<>(PosExpenseActivity.this, android.R.layout.simple_spinner_item , arrobjTripBuses);
                    objTripBusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerVehicle.setAdapter(objTripBusArrayAdapter);

                    if(intBusPosition >= 0 ) {

                        spinnerVehicle.setSelection(++intBusPosition);
                        spinnerVehicle.setEnabled(false);
                        spinnerVehicle.setAlpha(0.75f);
                    }

                    hideProgressBar();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // A failed bus call only hides the bar; the bus spinner keeps whatever entries it
                // already had.
                hideProgressBar();
            }
        });
    }

    /**
     * The dd-MM-yyyy text of this field is sent as is as the date parameter.
     */
    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edtSelectDate.setText(sdf.format(objCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * monthOfYear is 0-based, the same as Calendar.MONTH, so it is stored without adjustment
     * before the field is relabelled.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    private void setListener(){

        edtSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the date currently in objCalendar, which is the last picked
                // date or the start time.
                DatePickerDialog objDatePicker = new DatePickerDialog(PosExpenseActivity.this, date, objCalendar
                        .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));

                // Resets objCalendar to today's year, month and day after the picker has been
                // created; it then supplies the maximum date so that future dates can't be chosen.
                String strCurrentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                objCalendar.set(Calendar.YEAR,Integer.parseInt(strCurrentDate.split("-")[0]));
                // The string month is 1-based, so 1 is subtracted for Calendar.MONTH.
                objCalendar.set(Calendar.MONTH,Integer.parseInt(strCurrentDate.split("-")[1])-1);
                objCalendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(strCurrentDate.split("-")[2]));

                objDatePicker.getDatePicker().setMaxDate(objCalendar.getTimeInMillis());

                objDatePicker.show();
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

                // Hiding the keyboard and clearing focus before validation lets the watchers
                // finish updating fltPrice and intQty.
                boolBtnClicked = true;

                Constant.hideSoftKeyboard(PosExpenseActivity.this);
                edtQuantity.clearFocus();

                // The progress bar is shown here and again inside saveExpenseReportPos; hiding
                // happens only in its callbacks or in the offline branch.
                if (validateScreen()) {

                    showProgressBar();
                    saveExpenseReportPos();
                } else {

                    boolBtnClicked = false;
                    Toast.makeText(PosExpenseActivity.this,"Please fill all the details",Toast.LENGTH_SHORT).show();
                }
            }
        });

        edtItemPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                System.out.println("Final Price==>" + s.toString());

                // A value that starts with "." is wiped; setText fires this watcher again with
                // empty text, which resets fltPrice to 0.
                if (s.toString().startsWith("."))
                    edtItemPrice.setText("");
                else {

                    if (s.toString().trim().length() > 0) {

                        // Input such as "12." parses as 12.0; with a quantity of 4 the total
                        // becomes 48.0.
                        fltPrice = Float.parseFloat(s.toString());

                        // The total is recomputed only when both values are positive; clearing one
                        // of them leaves fltTotal and the total field as they were.
                        if(intQty > 0) {

                            fltTotal = fltPrice*intQty;
                            edtTotal.setText(String.valueOf(fltTotal));
                        }

                    } else {

                        fltPrice = 0.0f;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                System.out.println("Final QTY==>" + s.toString());

                if (s.toString().trim().length() > 0) {

                    // Parsed as an int; with price 12.5 and quantity 4 the total is 50.0.
                    intQty = Integer.parseInt(s.toString());

                    if(fltPrice > 0.0f) {

                        fltTotal = fltPrice*intQty;
                        edtTotal.setText(String.valueOf(fltTotal));
                    }

                } else {

                    intQty = 0;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard's Done action on the quantity field runs the same validate-and-save path as
        // the Save button.
        edtQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolBtnClicked = true;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Constant.hideSoftKeyboard(PosExpenseActivity.this);
                    edtQuantity.clearFocus();

                    if (validateScreen()) {

                        showProgressBar();
                        saveExpenseReportPos();
                    } else {

                        boolBtnClicked = false;
                        Toast.makeText(PosExpenseActivity.this,"Please fill all the details",Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning false lets the default handling of the editor action run as well.
                return false;
            }
        });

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

        // Both camera and storage permission must already be granted; otherwise only the settings
        // dialog is shown and no request is made here.
        if (Constant.selfPermissionGranted(this, Manifest.permission.CAMERA)) {
            if (Constant.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(android.os.Environment.getExternalStorageDirectory()+"/POSApp/Documents", "temp.jpg");
                // The camera app writes the photo to temp.jpg through a file Uri, and
                // onActivityResult then looks for that same file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } else
                Constant.permissionRequestDialog(this,"To capture receipt Camera & Storage permission's are required. Please turn on at [Setting] > [Permission]");
        } else
            Constant.permissionRequestDialog(this,"To capture receipt Camera & Storage permission's are required. Please turn on at [Setting] > [Permission]");

    }

    /**
     * Every placeholder entry has a null id, so leaving any spinner on its first entry fails. A
     * currency id of 0 fails as well.
     */
    private boolean validateScreen(){
        return edtSelectDate.getText().toString().trim().length() > 0 && edtDetail.getText().toString().trim().length() > 0
                && fltPrice > 0.0f && fltTotal > 0.0f && intQty > 0 && arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId() > 0 &&
                arrobjExpenseTypes.get(spinnerExpenseType.getSelectedItemPosition()).getStrId() != null &&
                arrobjTripBuses.get(spinnerVehicle.getSelectedItemPosition()).getStrId() != null &&
                arrobjTrips.get(spinnerTrip.getSelectedItemPosition()).getStrId() != null;
    }

    private void saveExpenseReportPos(){

        try {

            PosExpenseType objPosExpenseType = arrobjExpenseTypes.get(spinnerExpenseType.getSelectedItemPosition());
            String strExpenseId = objPosExpenseType.getStrId();
            String strExpenseTitle = objPosExpenseType.getStrExpenseTitle();

            // For an "exist" type the title sent is the type's id; a "new" type sends its own
            // title text.
            if (objPosExpenseType.getStrExpenseType().equals("new"))
                strExpenseTitle = objPosExpenseType.getStrExpenseTitle();
            else
                strExpenseTitle = strExpenseId;

            // The JSON is built before the network check, so the same object is used either for
            // the request or for offline storage.
            JSONObject objParams = new JSONObject()
                    .put("title",strExpenseTitle)
                    .put("expense_type",objPosExpenseType.getStrExpenseType())
                    .put("expense_title",objPosExpenseType.getStrExpenseTitle())
                    .put("date",edtSelectDate.getText().toString().trim())
                    .put("odemeter_reading","")
                    .put("sr_number","")
                    .put("tread_level","")
                    .put("tyre_condition","")
                    .put("trip_id",arrobjTrips.get(spinnerTrip.getSelectedItemPosition()).getStrId())
                    .put("busId",arrobjTripBuses.get(spinnerVehicle.getSelectedItemPosition()).getStrId())
                    .put("vanId","")
                    .put("currencyId",arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId())
                    .put("currencyType",arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getStrName())
                    .put("description",edtDetail.getText().toString())
                    .put("item_cost",String.valueOf(fltPrice))
                    .put("quantity",String.valueOf(intQty))
                    .put("amount",String.valueOf(fltTotal))
                    .put("latitude_longitude",dblLat + "," + dblLng)
                    .put("image_url",strImageUrl);

            System.out.println("Final Params==>" + objParams.toString());

            if (Constant.isNetworkAvailable(this)) {

                showProgressBar();
                // Online, image_url is replaced by the Base64 of the file bytes; offline, it keeps
                // the local path, because the file is deleted only after a successful online save.
                if(strImageUrl.length() > 0)
                    objParams.put("image_url",Base64.encodeToString(Constant.getByteArray(strImageUrl),Base64.DEFAULT));

                System.out.println("Final Params==>" + objParams.toString());

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

                PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
                Call<ResponseBody> objCallExpense = posCallApi.saveExpenseReportPos(objSharedPreferences.getString("api_token", ""), requestBody);
                objCallExpense.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {

                            hideProgressBar();

                            // A 500 response keeps the form and the image, so the same entry can be
                            // submitted again.
                            if (response.code() == 500) {

                                Toast.makeText(PosExpenseActivity.this,"Something went wrong.Please try again later",Toast.LENGTH_SHORT).show();

                            } else {

                                String strResponse = Constant.getParseResponse(PosExpenseActivity.this, response);
                                JSONObject objJson = new JSONObject(strResponse);

                                // Success is detected by the word "successfully" in the message;
                                // any other message is shown for longer and the form is kept.
                                if (objJson.getString("message").contains("successfully")) {

                                    // The receipt file is deleted only after the server accepted
                                    // it, and clearScreen then resets strImageUrl.
                                    if (strImageUrl.length() > 0)
                                        Constant.deleteFileByPath(strImageUrl);
                                    clearScreen();

                                    Toast.makeText(PosExpenseActivity.this, objJson.getString("message"), Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(PosExpenseActivity.this, objJson.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        hideProgressBar();

                        // Only a "No route to host" failure sends the user back to the dashboard
                        // as a new task; any other failure just hides the bar.
                        if (t.getMessage() != null && t.getMessage().contains("No route to host")) {

                            Toast.makeText(PosExpenseActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                            Intent objIntent = new Intent(PosExpenseActivity.this, PosDashboardActivity.class);
                            objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(objIntent);
                        }
                    }
                });
            } else {

                // clearScreen runs after objParams was built, so resetting strImageUrl doesn't
                // change the stored JSON, which still holds the path.
                clearScreen();
                hideProgressBar();

                objDatabaseHelper.insertExpenseBookingPos(objParams.toString());

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PosExpenseActivity.this);
                alertDialogBuilder.setTitle("Warning");
                alertDialogBuilder.setMessage("We have taken your request.\nOnce will get internet connection request would be pushed to server and will be saved based on available outstanding");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }
                });

                alertDialogBuilder.create().show();

                Toast.makeText(PosExpenseActivity.this,"Expense added successfully",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Date, currency, trip and bus stay as they are, so several expenses for one trip can be
     * entered in a row.
     */
    private void clearScreen(){

        edtQuantity.setText("");
        edtTotal.setText("");
        edtItemPrice.setText("");
        edtDetail.setText("");

        spinnerExpenseType.setSelection(0);

        strImageUrl = "";
        imgExpense.setPadding(10,10,10,25);
        txtImageHint.setVisibility(View.VISIBLE);
        imgExpense.setImageResource(R.drawable.ic_photo_camera_black_24dp);
    }

    /**
     * Builds a one-field dialog for a new expense type; Create is set with a null listener and
     * wired in onShow.
     */
    private void openExpenseDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(PosExpenseActivity.this);
        alert.setTitle("Add New Expense Type");
        alert.setCancelable(false);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setPadding(10,15,10,15);
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        final EditText input = new EditText(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        input.setHint(getResources().getString(R.string.enter_new_expense));

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        lp.setMargins(15, 10, 15, 10);
        layout.setLayoutParams(layout_params);
        layout.addView(input,lp);

        alert.setView(layout);

        alert.setPositiveButton("Create",null);

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Own click handler so the dialog stays open on invalid input
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String strExpenseType = input.getText().toString().trim();

                        // Blank or all-space input sets an error and leaves the dialog open.
                        if (strExpenseType.length() <= 0)
                            input.setError("Please enter valid expense type");
                        else {

                            dialog.dismiss();

                            // Online, the type is sent to the server; offline, it is added to the
                            // local table and the spinner is rebuilt from that table.
                            if (Constant.isNetworkAvailable(PosExpenseActivity.this)) {

                                callNewExpenseDialog(strExpenseType);

                            } else {

                                PosExpenseDBResponse objResponse = objDatabaseHelper.insertNewExpenseTypePos(strExpenseType);

                                if (objResponse != null) {

                                    Toast.makeText(PosExpenseActivity.this, objResponse.getStrMessage(), Toast.LENGTH_SHORT).show();

                                    arrobjExpenseTypes = objDatabaseHelper.getAllExpenseTypesPos();
                                    objTypeArrayAdapter = new ArrayAdapter<>(PosExpenseActivity.this,
                                            android.R.layout.simple_spinner_item, arrobjExpenseTypes);
                                    objTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinnerExpenseType.setAdapter(objTypeArrayAdapter);

                                } else
                                    Toast.makeText(PosExpenseActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Sends the new type with the stored user id (0 if none); the progress bar stays up until the
     * response is handled.
     */
    private void callNewExpenseDialog(String strExpenseType){

        showProgressBar();

        Map<String, String> objParams = new HashMap<>();
        objParams.put("type",strExpenseType);
        objParams.put("userId",String.valueOf(objSharedPreferences.getInt("user_id",0)));

        PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
        Call<ResponseBody> objExpenseCall = posCallApi.addNewExpenseTypePos(objSharedPreferences.getString("api_token",""),objParams);
        objExpenseCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    JSONObject objJson = new JSONObject(Constant.getParseResponse(PosExpenseActivity.this,response));

                    // A message containing "already been" only hides the bar; any other reply
                    // reloads the types, and updateExpenseType(true) hides the bar.
                    if (objJson.getString("message").contains("already been"))
                        hideProgressBar();
                    else
                        updateExpenseType(true);

                    Toast.makeText(PosExpenseActivity.this,objJson.getString("message"),Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(PosExpenseActivity.this,"Something went wrong.Please try again later",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces both the spinner list and the local expense type table with the server's list;
     * boolNew decides whether this call hides the progress bar and reports failure.
     */
    private void updateExpenseType(final boolean boolNew){

        PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
        Call<ResponseBody> objTypeCall = posCallApi.getExternalExpensesPos(objSharedPreferences.getString("api_token",""));
        objTypeCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String strResponse = Constant.getParseResponse(PosExpenseActivity.this,response);

                try {

                    arrobjExpenseTypes = new ArrayList<>();

                    // The placeholder with no id sits at position 0, matching the list built from
                    // the local database.
                    PosExpenseType objPosExpenses = new PosExpenseType();
                    objPosExpenses.setStrExpenseTitle("Select Type");
                    arrobjExpenseTypes.add(objPosExpenses);

                    JSONArray arrExpenseType = new JSONArray(strResponse);

                    for (int i = 0 ; i < arrExpenseType.length() ; i++){

                        objPosExpenses = new PosExpenseType();
                        objPosExpenses.setStrId(arrExpenseType.getJSONObject(i).getString("titleId"));
                        objPosExpenses.setStrExpenseTitle(arrExpenseType.getJSONObject(i).getString("value"));
                        // Server types are marked "exist", which makes saveExpenseReportPos send
                        // the id as the title.
                        objPosExpenses.setStrExpenseType("exist");

                        arrobjExpenseTypes.add(objPosExpenses);
                    }

                    objTypeArrayAdapter = new ArrayAdapter<>(PosExpenseActivity.this,
                            android.R.layout.simple_spinner_item, arrobjExpenseTypes);
                    objTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerExpenseType.setAdapter(objTypeArrayAdapter);

                    // The table is cleared first so that the insert leaves only the server's
                    // current types.
                    objDatabaseHelper.deleteAllRecords("expense_type_table_pos");
                    objDatabaseHelper.insertExpenseTypePos(arrExpenseType,"exist");

                    if (boolNew)
                        hideProgressBar();

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (boolNew) {
                    hideProgressBar();
                    Toast.makeText(PosExpenseActivity.this,"Something went wrong.Please try again later",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the fix in dblLat and dblLng; with flag true a non-null fix also triggers
     * saveExpenseReportPos.
     */
    private void getCurrentLocation(final boolean flag) {

        GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {

                if (location != null) {

                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());

                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();

                    if (flag)
                        saveExpenseReportPos();
                }
            }
        };

        GetCurrentLocation objLocation = new GetCurrentLocation();
        // When getLocation returns false, the settings alert is shown instead of waiting for a
        // fix.
        if (!objLocation.getLocation(PosExpenseActivity.this, objLocationResult))
            objLocation.showSettingsAlert();
    }

    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Takes a View so that a layout onClick attribute can call it; it behaves like the back key.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden and finish is called after the default back handling.
        super.onBackPressed();

        Constant.hideSoftKeyboard(this);
        finish();
    }
}
