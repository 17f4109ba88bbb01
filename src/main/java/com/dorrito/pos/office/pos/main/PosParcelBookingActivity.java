/*
 * Runs the parcel booking screen. It shows the basic parcel fragment first, then loads the parcel
 * settings, the boarding and dropping points, and the consignment types off the UI thread. It
 * passes these to its fragments through two listener interfaces, which the fragments register with
 * the setters. Static fields hold the step number, the selected positions and the button flags;
 * onCreate resets most of them. Printer handles and the print service connection come from
 * PosBaseActivity; the service is bound in onResume and unbound in onStop.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.com.vellatro.printer.SmitPrinter;

import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.pos.fragments.PosBasicParcelInformationFragment;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosLocationPoint;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the single owner of the booking data that both fragments read and update through the
 * public fields and methods below.
 */
public class PosParcelBookingActivity extends PosBaseActivity {
    public RelativeLayout progressBarCenter;
    /**
     * Current step: onBackPressed treats 1 as the parcel items step and every other value as the
     * basic step. Being static, it outlives this instance, which is why onCreate sets it back to
     * 0.
     */
    public static int intFragment;
    /**
     * -1 means nothing is selected yet. Both positions are static, so onCreate resets them for
     * each new booking.
     */
    public static int intBoardingPosition = -1;
    public static int intDroppingPosition = -1;
    public static boolean boolBtnClicked;
    /**
     * Set to true when the user confirms leaving the items step; onCreate does not reset it.
     */
    public static boolean boolBackFromStack;
    public String strTitle, strDate;
    private FrameLayout fragment_container;
    public List<String> arrstrConsignmentTypes;
    public List<PosLocationPoint> arrobjBoardingPoints;
    public List<PosLocationPoint> arrobjDroppingPoints;
    public ArrayList<Common> arrobjBus;
    /**
     * Hold the last totals pushed through updateBottomUI, kept here so they survive after the
     * items fragment redraws.
     */
    public float fltTotal = 0, fltSubTotal = 0, fltTax = 0, fltGrandTotal = 0;
    /**
     * Stay 0.0 until getCurrentLocation receives a non-null fix; updateParcelItemInformation
     * passes whatever values are current at the time.
     */
    public double dblLat = 0.0, dblLng = 0.0;
    public int intBoardingPointPosition = 0;
    public SharedPreferences objSharedPreferences;
    /**
     * Source and destination default to 0 when the intent lacks the extras; the points request
     * then sends 0 as the city ids.
     */
    public int intSourceId, intDestinationId, intSelectedCurrencyId;
    public ArrayList<Common> arrobjCurrency;
    public String strCurrencyTitle;
    /**
     * Parsed from the parcel_tax setting and handed to the items fragment as its tax value.
     */
    public float fltCompanyTax = 0;
    public BasicFragmentRefreshListener basicFragmentRefreshListener;
    public ParcelItemInformationRefreshListener parcelItemInformationRefreshListener;
    /**
     * Filled from the optional settings keys; an absent key leaves "", which is also what gets
     * written to preferences.
     */
    public String strParcelCompanyName = "", strParcelReceiptContactDetail = "",strParcelPhone = "";
    /** Set once the parcel settings have been read in full. */
    private boolean boolParcelSettingLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_booking_pos);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        // Every API call in this screen reads its api_token from this preference file; an absent
        // token is sent as "".
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        // These statics persist across activity instances, so a fresh booking must not inherit a
        // previous selection or step.
        intBoardingPosition = -1;
        intDroppingPosition = -1;
        boolBtnClicked = false;
        intFragment = 0;

        intSourceId = getIntent().getIntExtra("source", 0);
        intDestinationId = getIntent().getIntExtra("destination", 0);

        strTitle = getIntent().getStringExtra("title");
        strDate = getIntent().getStringExtra("date");

        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        // The basic fragment is added before any data arrives, so it has a chance to register its
        // listener before the results are delivered.
        PosBasicParcelInformationFragment basicFragment = new PosBasicParcelInformationFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, basicFragment).commit();

        // With no network, the placeholder data below is the only data the screen will get.
        if (Constant.isNetworkAvailable(PosParcelBookingActivity.this)) {
            new FetchScreenData().execute();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            arrobjBoardingPoints = new ArrayList<>();
            arrobjDroppingPoints = new ArrayList<>();
            arrobjBus = new ArrayList<>();

            // A single prompt object sits at index 0 of both lists, so real points start at index
            // 1 in the spinners.
            PosLocationPoint objLocation = new PosLocationPoint();
            objLocation.setStrLocationName("Select Location");
            arrobjBoardingPoints.add(objLocation);
            arrobjDroppingPoints.add(objLocation);

            arrstrConsignmentTypes = new ArrayList<>();
            arrstrConsignmentTypes.add("Type");

            // commit() is asynchronous, so the fragment may not have registered its listener yet;
            // waiting 400 ms gives it time. If the listener is still null, the update is simply
            // skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Constant.hideSoftKeyboard(this);
        fragment_container.clearFocus();

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs three blocking calls one after another on a worker thread: parcel settings, then
     * boarding and dropping points, then consignment types. Each call has its own try, so a
     * failure in one still lets the later ones run; without the settings the screen then closes.
     */
    private class FetchScreenData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PosCallApi apiService = RetrofitClient.getClient().create(PosCallApi.class);

            // Turns off StrictMode thread checks for this worker thread on any API level above
            // Gingerbread.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            //For fetching parcel settings
            Call call = apiService.getParcelSettingPos(objSharedPreferences.getString("api_token", ""));
            try {
                // A synchronous Retrofit call; this is acceptable only because it runs inside
                // doInBackground.
                Response<ResponseBody> response = call.execute();
                String strResponse = Constant.getParseResponse(PosParcelBookingActivity.this, response);
                JSONObject objJsonObject = new JSONObject(strResponse);
                // parcel_tax is required: a missing key throws JSONException and a non-numeric
                // value throws NumberFormatException. Both are caught below and leave
                // boolParcelSettingLoaded false. For example, "16" becomes 16.0f.
                fltCompanyTax = Float.parseFloat(objJsonObject.getString("parcel_tax"));

                if(objJsonObject.has ("parcel_company")) {
                    strParcelCompanyName = objJsonObject.getString("parcel_company");
                }else{
                    strParcelCompanyName = "";
                }

                if(objJsonObject.has ("parcelReceiptContactDetail")) {
                    strParcelReceiptContactDetail = objJsonObject.getString("parcelReceiptContactDetail");
                }else{
                    strParcelReceiptContactDetail = "";
                }

                if(objJsonObject.has ("phoneNo")) {
                    strParcelPhone = objJsonObject.getString("phoneNo");
                }else{
                    strParcelPhone = "";
                }
                // kra_pin is also required; if it is missing, the exception occurs after the
                // fields above are set but before the flag is set. commit() writes synchronously,
                // which is acceptable on this thread.
                objSharedPreferences.edit().putString("esd_pin", objJsonObject.getString("kra_pin"))
                        .putString("parcel_receipt_details", strParcelReceiptContactDetail)
                        .putString("parcel_phone", strParcelPhone)
                        .putString("parcel_company_name", strParcelCompanyName)
                        .commit();
                // Reached only when every required key parsed and the preferences were written.
                boolParcelSettingLoaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

            // Both ids go to the server under these key names as the route for the points lookup.
            Map<String, Integer> map = new HashMap<>();
            map.put("sourceCityId", intSourceId);
            map.put("destinationCityId", intDestinationId);

            //For fetching boarding/destination points
            call = apiService.getLocationPointsPos(objSharedPreferences.getString("api_token", ""), map);
            try {
                // The lists are rebuilt before the call, so a failed call or a non-200 response
                // leaves each list holding only the prompt entry.
                arrobjBoardingPoints = new ArrayList<>();
                arrobjDroppingPoints = new ArrayList<>();

                PosLocationPoint objLocation = new PosLocationPoint();
                objLocation.setStrLocationName("Select Location");

                arrobjBoardingPoints.add(objLocation);
                arrobjDroppingPoints.add(objLocation);

                Response<ResponseBody> response = call.execute();

                JSONObject jsonObject;
                if (response.code() == 200) {
                    String strResponse = Constant.getParseResponse(PosParcelBookingActivity.this, response);
                    jsonObject = new JSONObject(strResponse);
                    // Source city points fill the boarding list and destination city points fill
                    // the dropping list. A missing data object throws JSONException, which keeps
                    // whatever points were already added.
                    JSONArray jsonArray1 = jsonObject.getJSONObject("data").getJSONArray("sourceBoardingPoints");
                    JSONArray jsonArray2 = jsonObject.getJSONObject("data").getJSONArray("destinationBoardingPoints");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        PosLocationPoint objBoardingPoint = new PosLocationPoint();
                        // The ids arrive as strings and are parsed to int, so "12" becomes 12.
                        objBoardingPoint.setIntId(Integer.parseInt(jsonArray1.getJSONObject(i).getString("id")));
                        objBoardingPoint.setStrLocationName(jsonArray1.getJSONObject(i).getString("name"));
                        arrobjBoardingPoints.add(objBoardingPoint);
                    }

                    for (int i = 0; i < jsonArray2.length(); i++) {
                        PosLocationPoint objDroppingPoint = new PosLocationPoint();
                        objDroppingPoint.setIntId(Integer.parseInt(jsonArray2.getJSONObject(i).getString("id")));
                        objDroppingPoint.setStrLocationName(jsonArray2.getJSONObject(i).getString("name"));
                        arrobjDroppingPoints.add(objDroppingPoint);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            call = apiService.getConsignmentTypesPos(objSharedPreferences.getString("api_token", ""));
            //For fetching consignment types
            try {
                JSONArray jsonArray;
                // "Type" is the prompt entry at index 0. The server returns a bare JSON array of
                // strings, which are appended after it.
                arrstrConsignmentTypes = new ArrayList<>();
                arrstrConsignmentTypes.add("Type");
                Response<ResponseBody> response = call.execute();
                if (response.code() == 200) {
                    String strResponse = Constant.getParseResponse(PosParcelBookingActivity.this, response);
                    jsonArray = new JSONArray(strResponse);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrstrConsignmentTypes.add(jsonArray.getString(i));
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
            // The progress bar is hidden before the settings check, so it does not stay visible if
            // the screen closes.
            hideProgressBar();
            // Without the parcel tax no parcel can be charged right.
            if (!boolParcelSettingLoaded) {
                Toast.makeText(PosParcelBookingActivity.this, "Unable to load parcel settings. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Only the location lists are sent here; the consignment types and tax reach the items
            // fragment later through updateParcelItemInformation.
            if (getBasicFragmentRefreshListener() != null) {
                getBasicFragmentRefreshListener().updateLocationDetails(arrobjBoardingPoints, arrobjDroppingPoints);
            }
        }
    }

    /**
     * Zeroes the items fragment's totals and then hands it the consignment types, the current
     * coordinates and the company tax. The items fragment must have registered its listener before
     * this is called.
     */
    public void updateParcelItemInformation() {
        getParcelItemInformationRefreshListener().updateBottomUI(0, 0, 0,0);
        getParcelItemInformationRefreshListener().updateBasicDetails(arrstrConsignmentTypes, dblLat, dblLng, fltCompanyTax);
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Re-sends the current point lists; the basic fragment must have registered its listener
     * first.
     */
    public void updateBasicFragment() {
        getBasicFragmentRefreshListener().updateLocationDetails(arrobjBoardingPoints, arrobjDroppingPoints);
    }

    /**
     * These three accessors return printer handles held by PosBaseActivity so that fragments can
     * print through this activity.
     */
    public SmitPrinter getPrinterObject() {
        return smitPrinter;
    }

    public Printer getMobiwirePrinterObject() {
        return mobiWirePrinter;
    }

    public PrinterInterface getPrinterInterfaceObject() {
        return printInterfaceService;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The print service is bound on every resume; getPrintIntent and serviceConnection come
        // from PosBaseActivity.
        bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // The service is unbound before super.onStop, matching the bind made in onResume.
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * gpsEnabled is passed through unchanged to the items fragment. A null location leaves dblLat
     * and dblLng as they were and notifies no one.
     */
    public void getCurrentLocation(final boolean gpsEnabled) {
        GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();

                    if (getParcelItemInformationRefreshListener() != null) {
                        getParcelItemInformationRefreshListener().gpsEnabled(dblLat, dblLng, gpsEnabled);
                    }
                }
            }
        };

        GetCurrentLocation myLocation = new GetCurrentLocation();
        // When getLocation returns false, no listener callback is expected, and the location
        // settings prompt is shown instead.
        if (!myLocation.getLocation(PosParcelBookingActivity.this, locationResult)) {
            myLocation.showSettingsAlert();
        }
    }

    /** Rounds half up (Constant.round), so round(12.5f, 0) gives 13.0 and 1.005f at two places 1.01. */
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
        void updateLocationDetails(List<PosLocationPoint> arrobjBoardingPoints, List<PosLocationPoint> arrobjDroppingPoints);
    }

    public ParcelItemInformationRefreshListener getParcelItemInformationRefreshListener() {
        return parcelItemInformationRefreshListener;
    }

    public void setParcelItemInformationRefreshListener(ParcelItemInformationRefreshListener parcelItemInformationRefreshListener) {
        this.parcelItemInformationRefreshListener = parcelItemInformationRefreshListener;
    }

    public interface ParcelItemInformationRefreshListener {
        void updateBottomUI(float grandTotal, float total, float subTotal, float tax);
        void updateBasicDetails(List<String> arrstrConsignmentTypes, double dblLat, double dblLng, float fltTax);
        void gpsEnabled(double dblLat, double dblLng, boolean gpsEnabled);
    }

    /**
     * The arguments arrive grand total first, then total, subtotal and tax. They are stored and
     * then forwarded in the same order, and the items listener must be set.
     */
    public void updateBottomUI(float fltGrandTotal, float fltTotal, float fltSubTotal, float fltTax) {
        this.fltGrandTotal = fltGrandTotal;
        this.fltTotal = fltTotal;
        this.fltSubTotal = fltSubTotal;
        this.fltTax = fltTax;
        getParcelItemInformationRefreshListener().updateBottomUI(fltGrandTotal, fltTotal, fltSubTotal, fltTax);
    }

    public void goToDashboard(View view) {
        redirectToDashboard();
    }

    public void redirectToDashboard() {
        Intent objIntent = new Intent(PosParcelBookingActivity.this, PosDashboardActivity.class);
        // CLEAR_TOP brings an existing dashboard forward and closes every activity above it, this
        // one included, instead of stacking a second copy.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(objIntent);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // On the items step, a confirmation is required because popping the back stack discards
        // the entered parcel items.
        if (intFragment == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning");
            builder.setMessage("Are you sure, you want to go back?\n\nGoing back will discard your parcel items information.");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Confirming sets the step back to 0 before the pop, so a later back press
                    // from the basic step finishes the activity instead of prompting again.
                    intFragment = 0;
                    boolBackFromStack = true;
                    getSupportFragmentManager().popBackStack();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // On the basic step, the keyboard is hidden before the activity closes.
            Constant.hideSoftKeyboard(this);
            finish();
        }
    }
}
