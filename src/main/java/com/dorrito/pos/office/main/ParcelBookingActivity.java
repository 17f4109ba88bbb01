/*
 * Runs the parcel booking screen. onCreate reads the permission flags and the shuttle flag from
 * shared preferences, adds the basic-information fragment and starts a location fix, and when
 * online it runs FetchScreenData to load parcel settings, boarding and dropping points, buses and
 * consignment types. Loaded data is pushed through two listener interfaces registered with the
 * setters, and the activity keeps the lists, totals, coordinates and receipt details in public
 * fields. Static fields such as intFragment and intBoardingPosition outlive any one instance, so
 * onCreate resets them. Back navigation asks for confirmation when intFragment is 1 and is ignored
 * while boolParcelBooking is true.
 */
package com.dorrito.pos.office.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.vellatro.printer.SmitPrinter;

import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.fragment.BasicParcelInformationFragment;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.KeyValue;
import com.dorrito.pos.office.model.LocationPoint;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.util.ArrayList;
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

public class ParcelBookingActivity extends BaseActivity {
    /**
     * Set through setBasicFragmentRefreshListener. It may be null, so onCreate's offline path and
     * onPostExecute check it before use.
     */
    public BasicFragmentRefreshListener basicFragmentRefreshListener;
    /**
     * Receives totals, loaded payment data and GPS fixes. getCurrentLocation checks it for null
     * before use.
     */
    public ParcelItemInformationRefreshListener parcelItemInformationRefreshListener;
    /**
     * Both paths that build this list add the "Type" placeholder at index 0, so server type names
     * start at index 1.
     */
    public List<String> arrstrConsignmentTypes;
    public int intSourceId;
    public int intDestinationId;
    public String strTitle;
    public String strDate;
    /**
     * Payment modes from the settings response as key/value pairs, in response order. The list
     * stays empty when the settings fail to parse.
     */
    public ArrayList<KeyValue> arrobjKeyValues;
    public ArrayList<Common> arrobjCurrency;
    public ArrayList<Common> arrobjCorporates;
    public ArrayList<Common> arrobjBus;
    /**
     * After a response or offline, index 0 of both point lists holds the same "Select Location"
     * placeholder, so server points start at index 1.
     */
    public List<LocationPoint> arrobjBoardingPoints;
    public List<LocationPoint> arrobjDroppingPoints;
    /**
     * Latest totals, cached by updateBottomUI.
     */
    public float fltTotal = 0f;
    public float fltSubTotal = 0f;
    public float fltTax = 0f;
    public float fltGrandTotal = 0f;
    public RelativeLayout progressBarCenter;
    public SharedPreferences objSharedPreferences;
    /**
     * Last GPS fix. It stays 0 until gotLocation delivers a non-null location.
     */
    public double dblLat = 0d;
    public double dblLng = 0d;
    /**
     * Index into arrobjBoardingPoints, counting the placeholder, of the point whose id equals the
     * saved boarding_point_id. It is -1 when nothing matched.
     */
    public static int intBoardingPosition = -1;
    public static int intDroppingPosition = -1;
    public int intBoardingPointPosition = 0;
    public int intSelectedCurrencyId;
    public String strCurrencyTitle;
    /**
     * Passed again to getCurrentLocation when onResume sees a return from location settings, and
     * then cleared.
     */
    public static boolean boolBtnClicked = false;
    public static boolean boolLocationTimeout = false;
    public float fltCompanyTax = 0f;
    /**
     * A value of 1 makes onBackPressed ask before popping the back stack. Any other value lets
     * back close the screen.
     */
    public static int intFragment = 0;
    public boolean boolShuttle;
    public static boolean boolBackFromStack = false;

    /**
     * While true, onBackPressed does nothing.
     */
    public boolean boolParcelBooking = false;
    public String strParcelCompanyName = "";
    public String strParcelReceiptContactDetail = "";
    public String strParcelPhone = "";
    public Bitmap bitmapLogo = null;
    public boolean boolConsignmentDispatchPermission;
    public boolean boolMultipleConsignmentItems;
    public boolean boolDiscountAllow;
    /**
     * The parcel_minimum_amount object from the settings response, kept as raw JSON.
     */
    public JSONObject objParcelMinAmt;
    /** Set once the parcel settings have been read in full. */
    private boolean boolParcelSettingLoaded = false;
    /**
     * Loses focus on every touch through dispatchTouchEvent.
     */
    private FrameLayout fragment_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_booking);
        fragment_container = findViewById(R.id.fragment_container);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // These statics keep values from earlier instances, so each new screen resets them here.
        intBoardingPosition = -1;
        intDroppingPosition = -1;
        boolBtnClicked = false;
        boolLocationTimeout = false;
        intFragment = 0;
        // Both ids default to 0 when the extra is missing, and they are sent as they are to the
        // location-points call.
        intSourceId = getIntent().getIntExtra("sourceId", 0);
        intDestinationId = getIntent().getIntExtra("destinationId", 0);
        strTitle = getIntent().getStringExtra("title");
        strDate = getIntent().getStringExtra("date");

        progressBarCenter = findViewById(R.id.progress_bar_center);
        boolConsignmentDispatchPermission = false;
        boolMultipleConsignmentItems = false;
        boolDiscountAllow = false;
        //Check whether this is a shuttle or not
        if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
            boolShuttle = false;
        } else {
            boolShuttle = true;
        }
        BasicParcelInformationFragment basicParcelInformationFragment = new BasicParcelInformationFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // commit() is asynchronous, so the fragment may not have set its listener yet when the
        // code below runs.
        ft.add(R.id.fragment_container, basicParcelInformationFragment).commit();
        try {
            // A missing permission_list yields the empty string, which new JSONArray rejects, so
            // the catch leaves all three flags false.
            JSONArray arrPermissionList = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < arrPermissionList.length(); i++) {
                //Permission to assign consignment
                if (arrPermissionList.getJSONObject(i).getString("permissionName").contains("consignmentDispatched")) {
                    if (arrPermissionList.getJSONObject(i).getInt("value") > 0) {
                        boolConsignmentDispatchPermission = true;
                    }
                }
                //Permission to add multiple consignment items
                if (arrPermissionList.getJSONObject(i).getString("permissionName").contains("consignmentItemQuantity")) {
                    if (arrPermissionList.getJSONObject(i).getInt("value") > 0) {
                        boolMultipleConsignmentItems = true;
                    }
                }
                //Permission to provide discount
                if (arrPermissionList.getJSONObject(i).getString("package").equalsIgnoreCase("Consignments")) {
                    if (arrPermissionList.getJSONObject(i).getString("permissionName").contains("discount")) {
                        if (arrPermissionList.getJSONObject(i).getInt("value") > 0) {
                            boolDiscountAllow = true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            boolMultipleConsignmentItems = false;
            boolConsignmentDispatchPermission = false;
            boolDiscountAllow = false;
        }
        if (Constant.isGPSSupported(this)) {
            // false because this fix is not for address autocomplete.
            getCurrentLocation(false);
        }
        if (Constant.isNetworkAvailable(this)) {
            // The network calls run on the task's worker thread, and the basic fragment is
            // refreshed when the task finishes.
            new FetchScreenData().execute();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            //Default data
            arrobjBoardingPoints = new ArrayList<>();
            arrobjDroppingPoints = new ArrayList<>();
            arrobjBus = new ArrayList<>();
            LocationPoint objLocationPoint = new LocationPoint();
            objLocationPoint.setStrLocationName("Select Location");
            arrobjBoardingPoints.add(objLocationPoint);
            arrobjDroppingPoints.add(objLocationPoint);
            arrstrConsignmentTypes = new ArrayList<>();
            arrstrConsignmentTypes.add("Type");
            // The 400 ms delay lets the pending fragment commit run first. If no listener is set
            // by then, the push is skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getBasicFragmentRefreshListener() != null) {
                                getBasicFragmentRefreshListener().updateLocationDetails(arrobjBoardingPoints, arrobjDroppingPoints);
                            }
                        }
                    });
                }
            }, 400);
        }
    }

    /**
     * Return the printer handles inherited from BaseActivity.
     */
    public SmitPrinter getPrinterObject() {
        return smitPrinter;
    }

    public Printer getMobiWirePrinterObject() {
        return mobiWirePrinter;
    }

    public PrinterInterface getPrinterInterfaceObject() {
        return printInterfaceService;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere hides the keyboard and clears focus from the fragment container
        // before normal dispatch, so tapping outside a field closes the keyboard.
        Constant.hideSoftKeyboard(this);
        fragment_container.clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Resets the bottom totals to zero, then sends the loaded types, payment modes, corporates,
     * buses, coordinates and company tax to the item listener. That listener must be set before
     * this call.
     */
    public void updateParcelItemInformation() {
        getParcelItemInformationRefreshListener().updateBottomUI(0f, 0f, 0f, 0f);
        getParcelItemInformationRefreshListener().updateBasicDetails(arrstrConsignmentTypes, arrobjKeyValues, arrobjCorporates, arrobjBus, dblLat, dblLng, fltCompanyTax);
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void updateBasicFragment() {
        // Requires the basic listener to be registered.
        getBasicFragmentRefreshListener().updateLocationDetails(arrobjBoardingPoints, arrobjDroppingPoints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constant.isGPSSupported(this)) {
            // When GetCurrentLocation.isFromSetting is true, retry the fix with the earlier
            // autocomplete flag, then clear both flags so the next resume does not retry.
            if (GetCurrentLocation.isFromSetting) {
                getCurrentLocation(boolBtnClicked);
                GetCurrentLocation.isFromSetting = false;
                boolBtnClicked = false;
            }
        }
        // Binds the print service on every resume. onStop unbinds it, so each bind pairs with one
        // unbind across the visible lifetime.
        Intent intent = getPrintIntent();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * Asks GetCurrentLocation for a fix. The callback stores lat/lng and forwards them, together
     * with the flag, to the item listener when one is set. A null location is ignored and the old
     * coordinates stay. When getLocation returns false, the settings alert is shown instead.
     */
    public void getCurrentLocation(final boolean boolForAddressAutoComplete) {
        GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();
                    if (getParcelItemInformationRefreshListener() != null) {
                        getParcelItemInformationRefreshListener().gpsEnabled(dblLat, dblLng, boolForAddressAutoComplete);
                    }
                }
            }
        };
        GetCurrentLocation getCurrentLocation = new GetCurrentLocation();
        if (!getCurrentLocation.getLocation(this, locationResult)) {
            getCurrentLocation.showSettingsAlert();
        }
    }

    /** Constant.round: round(2.675f, 2) sees 2.675 and returns 2.68. */
    public static float round(float d, int decimalPlace) {
        return Constant.round(d, decimalPlace);
    }

    public BasicFragmentRefreshListener getBasicFragmentRefreshListener() {
        return basicFragmentRefreshListener;
    }

    public void setBasicFragmentRefreshListener(BasicFragmentRefreshListener basicFragmentRefreshListener) {
        this.basicFragmentRefreshListener = basicFragmentRefreshListener;
    }

    public interface BasicFragmentRefreshListener {
        void updateLocationDetails(List<LocationPoint> objLocationPoints, List<LocationPoint> objDropLocationPoints);
    }

    public ParcelItemInformationRefreshListener getParcelItemInformationRefreshListener() {
        return parcelItemInformationRefreshListener;
    }

    public void setParcelItemInformationRefreshListener(ParcelItemInformationRefreshListener parcelItemInformationRefreshListener) {
        this.parcelItemInformationRefreshListener = parcelItemInformationRefreshListener;
    }

    public interface ParcelItemInformationRefreshListener {
        void updateBottomUI(float grand_total, float total, float subTotal, float tax);

        void updateBasicDetails(List<String> objConsignmentTypes, ArrayList<KeyValue> objKeyValues, ArrayList<Common> objCorporates, ArrayList<Common> objBus, double dblLat, double dblLng, float fltCompanyTax);

        void gpsEnabled(double dblLat, double dblLng, boolean boolForAddressAutoComplete);
    }

    public void updateBottomUI(float grand_total, float total, float subTotal, float tax) {
        // Caches the four totals in the activity fields, then forwards them to the item listener,
        // which must be set.
        fltGrandTotal = grand_total;
        fltTotal = total;
        fltSubTotal = subTotal;
        fltTax = tax;
        getParcelItemInformationRefreshListener().updateBottomUI(grand_total, total, subTotal, tax);
    }

    public void goToDashboard(View view) {
        redirectToDashboard();
    }

    public void redirectToDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // CLEAR_TOP brings an existing DashboardActivity in the task to the front and finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!boolParcelBooking) {
            // On the item step, ask first: Yes resets intFragment to 0, sets boolBackFromStack and
            // pops back to the basic step. Otherwise hide the keyboard and finish.
            if (intFragment == 1) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Warning");
                alertDialogBuilder.setMessage("Are you sure, you want to go back?\n\nGoing back will discard your parcel items information.");
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        intFragment = 0;
                        boolBackFromStack = true;
                        getSupportFragmentManager().popBackStack();
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                Constant.hideSoftKeyboard(this);
                finish();
            }
        }
    }

    /**
     * Three blocking calls run in sequence on one worker thread: parcel settings,
     * boarding/dropping points, then consignment types. onPostExecute closes the screen when the
     * settings could not be read, and otherwise only refreshes the basic fragment. Item details
     * are pushed separately through updateParcelItemInformation.
     */
    private class FetchScreenData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fresh empty lists replace any earlier ones before the calls run.
            arrobjBoardingPoints = new ArrayList<>();
            arrobjDroppingPoints = new ArrayList<>();
            arrobjBus = new ArrayList<>();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> call = callApi.getParcelSetting(
                    Constant.getApiHeader(ParcelBookingActivity.this)
            );
            try {
                // execute blocks this worker thread until the settings response arrives.
                Response<ResponseBody> response = call.execute();
                String strResponse = Constant.getParseResponse(ParcelBookingActivity.this, response);
                arrobjKeyValues = new ArrayList<>();
                JSONObject objJsonObject = new JSONObject(strResponse);
                // A missing parcel_tax or kra_pin key throws JSONException. That skips the
                // preferences write, the payment modes and the logo, and leaves arrobjKeyValues
                // empty. The later location and consignment calls still run because each has its
                // own try block, and onPostExecute then closes the screen.
                fltCompanyTax = Float.parseFloat(objJsonObject.getString("parcel_tax"));
                //Get parcel company name
                if (objJsonObject.has("parcel_company")) {
                    // Optional text keys fall back to the empty string, so after a successful
                    // parse the receipt fields hold text or "".
                    strParcelCompanyName = objJsonObject.getString("parcel_company");
                } else {
                    strParcelCompanyName = "";
                }

                //Get parcel receipt contact details
                if (objJsonObject.has("parcelReceiptContactDetail")) {
                    strParcelReceiptContactDetail = objJsonObject.getString("parcelReceiptContactDetail");
                } else {
                    strParcelReceiptContactDetail = "";
                }

                if (objJsonObject.has("phoneNo")) {
                    strParcelPhone = objJsonObject.getString("phoneNo");
                } else {
                    strParcelPhone = "";
                }

                // payment_method and parcel_minimum_amount are required. If either is missing,
                // JSONException ends this block before the preferences write.
                JSONArray arrPaymentMode = objJsonObject.getJSONArray("payment_method");
                objParcelMinAmt = objJsonObject.getJSONObject("parcel_minimum_amount");
                // commit() writes synchronously on this worker thread. These values are stored
                // only when every read above succeeded.
                objSharedPreferences.edit()
                        .putString("esd_pin", objJsonObject.getString("kra_pin"))
                        .putString("parcel_receipt_details", strParcelReceiptContactDetail)
                        .putString("parcel_phone", strParcelPhone)
                        .putString("parcel_company_name", strParcelCompanyName)
                        .commit();
                // Example: modes [{key:"1",value:"Cash"},{key:"3",value:"corporate"}] give two
                // KeyValue entries, and the second one, matching Corporate when case is ignored,
                // starts one FetchCorporateList.
                for (int i = 0; i < arrPaymentMode.length(); i++) {
                    KeyValue objKeyValue = new KeyValue();
                    objKeyValue.setStrKey(arrPaymentMode.getJSONObject(i).getString("key"));
                    objKeyValue.setStrValue(arrPaymentMode.getJSONObject(i).getString("value"));
                    arrobjKeyValues.add(objKeyValue);

                    //If corporate payment is allowed, then call API to get corporate list.
                    if (arrPaymentMode.getJSONObject(i).getString("value").equalsIgnoreCase("Corporate")) {
                        //API to get corporate list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // AsyncTask.execute is called on the main thread through
                                // runOnUiThread. Each matching mode starts its own task, and each
                                // task replaces arrobjCorporates.
                                new FetchCorporateList().execute();
                            }
                        });
                    }
                }
                if (objJsonObject.has("logoPath")) {
                    // The logo is downloaded here on the worker thread. Without logoPath,
                    // bitmapLogo keeps its previous value.
                    bitmapLogo = Constant.getBitmapFromURL(objJsonObject.getString("logoPath"));
                }
                // Reached only when every required read above succeeded. onPostExecute checks this
                // flag.
                boolParcelSettingLoaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

            //API to get boarding/dropping points.
            Map<String, Integer> postParam = new HashMap<>();
            // Sent as a map of city ids. A value of 0 comes from a missing intent extra.
            postParam.put("sourceCityId", intSourceId);
            postParam.put("destinationCityId", intDestinationId);
            Call<ResponseBody> callGetScreenDetails = callApi.getLocationPoints(
                    Constant.getApiHeader(ParcelBookingActivity.this),
                    postParam
            );
            try {
                Response<ResponseBody> response = callGetScreenDetails.execute();
                LocationPoint objLocationPoint;
                // The lists are rebuilt only after execute returns. An IOException therefore keeps
                // the empty lists, without the placeholder, from the start of doInBackground.
                arrobjBoardingPoints = new ArrayList<>();
                arrobjDroppingPoints = new ArrayList<>();
                objLocationPoint = new LocationPoint();
                objLocationPoint.setStrLocationName("Select Location");
                arrobjBoardingPoints.add(objLocationPoint);
                arrobjDroppingPoints.add(objLocationPoint);
                // A non-200 response leaves only the placeholder in each list and no buses.
                if (response.code() == 200) {
                    String strResponse = Constant.getParseResponse(ParcelBookingActivity.this, response);
                    JSONObject objJsonResponse = new JSONObject(strResponse);

                    JSONArray jsonArraySourceBoardingPoints = objJsonResponse.getJSONObject("data").getJSONArray("sourceBoardingPoints");
                    JSONArray jsonArrayDestinationBoardingPoints = objJsonResponse.getJSONObject("data").getJSONArray("destinationBoardingPoints");
                    JSONArray jsonArrayBusList = objJsonResponse.getJSONObject("data").getJSONArray("busDropdownList");

                    for (int i = 0; i < jsonArraySourceBoardingPoints.length(); i++) {
                        objLocationPoint = new LocationPoint();
                        objLocationPoint.setIntId(Integer.parseInt(jsonArraySourceBoardingPoints.getJSONObject(i).getString("id")));
                        objLocationPoint.setStrLocationName(jsonArraySourceBoardingPoints.getJSONObject(i).getString("name"));
                        arrobjBoardingPoints.add(objLocationPoint);
                        if (Integer.parseInt(jsonArraySourceBoardingPoints.getJSONObject(i).getString("id")) == objSharedPreferences.getInt("boarding_point_id", 0)) {
                            // The +1 skips the placeholder. A match at i = 2 gives position 3, the
                            // fourth spinner row.
                            intBoardingPosition = i + 1;
                        }
                    }
                    for (int i = 0; i < jsonArrayDestinationBoardingPoints.length(); i++) {
                        objLocationPoint = new LocationPoint();
                        objLocationPoint.setIntId(Integer.parseInt(jsonArrayDestinationBoardingPoints.getJSONObject(i).getString("id")));
                        objLocationPoint.setStrLocationName(jsonArrayDestinationBoardingPoints.getJSONObject(i).getString("name"));
                        arrobjDroppingPoints.add(objLocationPoint);
                    }

                    Common objBusList;
                    for (int i = 0; i < jsonArrayBusList.length(); i++) {
                        objBusList = new Common();
                        objBusList.setIntId(jsonArrayBusList.getJSONObject(i).getInt("id"));
                        // Each bus is named by its reg_no.
                        objBusList.setStrName(jsonArrayBusList.getJSONObject(i).getString("reg_no"));
                        arrobjBus.add(objBusList);
                    }
                    System.out.println("Final Bus Array Size=>" + arrobjBus.size());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            //API to get Consignment types.
            Call<ResponseBody> callConsignmentTypes = callApi.getConsignmentTypes(
                    Constant.getApiHeader(ParcelBookingActivity.this)
            );
            try {
                // The list is reset before the call, so a failure or a non-200 response leaves
                // only the "Type" placeholder.
                arrstrConsignmentTypes = new ArrayList<>();
                arrstrConsignmentTypes.add("Type");
                Response<ResponseBody> response = callConsignmentTypes.execute();
                if (response.code() == 200) {
                    String strResponse = Constant.getParseResponse(ParcelBookingActivity.this, response);
                    // The body is a bare JSON array of type names.
                    JSONArray arrjsonTypes = new JSONArray(strResponse);
                    for (int i = 0; i < arrjsonTypes.length(); i++) {
                        arrstrConsignmentTypes.add(arrjsonTypes.getString(i));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressBar();
            // Without the tax, minimum amounts and payment modes no parcel can be charged right.
            if (!boolParcelSettingLoaded) {
                Toast.makeText(ParcelBookingActivity.this, "Unable to load parcel settings. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Only the basic fragment is refreshed here. The null check skips the push when no
            // listener is registered yet.
            if (getBasicFragmentRefreshListener() != null) {
                getBasicFragmentRefreshListener().updateLocationDetails(arrobjBoardingPoints, arrobjDroppingPoints);
            }
        }
    }

    /**
     * Loads the corporate customers offered with the Corporate payment mode.
     */
    private class FetchCorporateList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            //API to get corporate list.
            try {
                // Created before the request, so the list exists, empty, until the asynchronous
                // response fills it.
                arrobjCorporates = new ArrayList<>();
                CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
                JSONObject objJsonParam = new JSONObject();
                objJsonParam.put("corporate_service", "parcel");
                System.out.println("Final Params=>" + objJsonParam.toString());
                // The body is {"corporate_service":"parcel"}.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJsonParam.toString());
                Call<ResponseBody> call = callApi.getCorporateList(
                        Constant.getApiHeader(ParcelBookingActivity.this),
                        body
                );
                // enqueue returns at once, so doInBackground ends before the response arrives.
                // onResponse adds the entries later through Retrofit's callback.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String strResponse = Constant.getParseResponse(ParcelBookingActivity.this, response);
                            JSONObject objJsonResponse = new JSONObject(strResponse);
                            // Entries are added only when isSuccess is true. Otherwise the list
                            // stays empty.
                            if (objJsonResponse.getBoolean("isSuccess")) {
                                JSONArray jsonArray = objJsonResponse.getJSONArray("corporateList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Common objCorporates = new Common();
                                    objCorporates.setIntId(jsonArray.getJSONObject(i).getInt("corporateId"));
                                    objCorporates.setStrName(jsonArray.getJSONObject(i).getString("corporateName"));
                                    arrobjCorporates.add(objCorporates);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves the list empty.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
