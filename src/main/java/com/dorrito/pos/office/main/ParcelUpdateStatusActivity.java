/*
 * Shows one parcel's sender, receiver, route and price details, lets office staff change the
 * status of its items, sends the changes to the server and, for a receiver handover, prints a
 * delivery receipt. onCreate reads the parcel from the intent and calls init. init binds the
 * views, fills the item list adapter and starts fetchCity, which then chains into fetchTripAndVan,
 * so the city box is filled before the trip or van box. Two flags, set only through
 * displayReceiverLayout and displayCitySearchLayout, decide which checks updateStatus runs before
 * it builds the request with getBasicParamObject and sends it through callApi. After a successful
 * response with the receiver section shown, callApi prints a receipt through one of several
 * printer paths.
 */
package com.dorrito.pos.office.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.ParcelItemStatusAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.model.SearchCity;
import com.dorrito.pos.office.model.Status;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.NonScrollListView;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * The screen works on a single Parcel taken from the launching intent. Retrofit's enqueue delivers
 * its callbacks on the Android main thread, so the fields below are read and written from one
 * thread.
 */
public class ParcelUpdateStatusActivity extends BaseActivity {
    private static final String TAG = ParcelUpdateStatusActivity.class.getSimpleName();

    private TextView txtTitle, txtSenderName, txtSenderPhone, txtReceiverName, txtReceiverPhone, txtPickUp, txtDrop, txtGrandTotal, txtPickUpDate;
    private TextView txtSecurityCode, txtTotal, txtDiscount;
    private RelativeLayout progressBarCenter;

    private SharedPreferences objSharedPreferences;
    private Parcel objParcel;

    private EditText edtReceiverName, edtComments, edtSecurityCode;
    private LinearLayout linearLayoutReceiver, linearLayoutCity;
    private ImageView imgDocuments, imgClearCity, imgClearTrip;
    private Button btnTakePhoto;
    /**
     * boolEnableLayout mirrors whether the receiver section is shown; it selects the handover path
     * in updateStatus and the printing in callApi. boolCityRequired mirrors whether the dispatch
     * section is shown and makes a chosen city and trip or van mandatory. Both start false, so the
     * plain status path is used until something turns them on.
     */
    private boolean boolEnableLayout = false, boolCityRequired = false;
    /**
     * strImageUrl holds the local path of the last saved receipt photo and stays empty until a
     * capture succeeds. When it is non-empty the request carries the image as Base64, and the file
     * is deleted after a successful update. strCityName tracks the chosen city's name alongside
     * intCityId.
     */
    private String strImageUrl = "", strCityName = "";
    private String strCopyLocationImagePath;

    /**
     * onActivityResult matches this request code to recognise the camera result; any other code is
     * ignored.
     */
    private int REQUEST_CAMERA = 1111;
    /**
     * True when the parcel has a non-empty security code. In that case the receiver handover in
     * updateStatus requires the typed code to equal the stored one exactly, after trimming.
     */
    private boolean boolSecurityCode;
    private NonScrollListView listViewParcelItemDetail;
    private ParcelItemStatusAdapter objParcelItemStatusAdapter;
    /**
     * Read from the allCollected extra, defaulting to false. When true, init hides the update
     * button and shows the all-collected notice instead.
     */
    private boolean boolAllCollected;

    private AutoCompleteTextView autoCompleteTextViewCity, autoCompleteTextViewTrip;
    /**
     * Zero means nothing is chosen: updateStatus and validateAndExecuteCall reject a dispatch
     * while either value is not greater than zero. intCityId is also sent as destinationCityId
     * when trips and vans are fetched.
     */
    private int intCityId = 0, intDispatchId = 0;
    private ArrayList<SearchCity> arrobjSearchCities;
    /**
     * Label/value pairs built from string resources and handed to the item adapter;
     * arrobjArriveStatuses is a separate set built from the arrived-status resources.
     */
    private ArrayList<Status> arrobjStatuses;
    private ArrayList<Status> arrobjArriveStatuses;
    private ArrayAdapter<SearchCity> objCityArrayAdapter;
    private RadioGroup radioGroupDispatchType;
    private RadioButton radioButtonTrip, radioButtonVan;
    /**
     * Either trip or van. It chooses which adapter feeds the trip/van box and which list an item
     * click reads its id from, and it is sent as dispatchedType.
     */
    private String strDispatchType = "trip";
    private ArrayList<Common> arrobjTrip;
    private ArrayList<Common> arrobjVan;
    private ArrayAdapter<Common> objTripArrayAdapter;
    private ArrayAdapter<Common> objVanArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_update_status);
        // printSmackSdkTicket and printTicket read the company name, email and phone for the
        // receipt from this preference file.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // The parcel must be supplied as a Serializable extra named data, because init reads from
        // it at once.
        objParcel = (Parcel) getIntent().getSerializableExtra("data");
        boolAllCollected = getIntent().getBooleanExtra("allCollected", false);
        // The documents folder is created up front: the camera intent writes temp.jpg into it and
        // saveBitmap stores the scaled copies there. mkdirs also creates the parent folder when it
        // is missing.
        strCopyLocationImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OfficeApp/Documents";
        File folder = new File(strCopyLocationImagePath);
        if (!folder.exists()) {
            System.out.println("In IF folder");
            folder.mkdirs();
        }
        // init must run after objParcel and boolAllCollected are set, since it reads both.
        init();
    }

    /**
     * Binds every view, fills the read-only details from objParcel, builds both status lists and
     * the item adapter, wires the click handlers, and starts the city fetch last so the
     * autocomplete views the fetch writes to already exist.
     */
    private void init() {
        txtTitle = (TextView) ((Toolbar) findViewById(R.id.toolbar_top)).findViewById(R.id.toolbar_title);
        txtTitle.setText("#" + objParcel.getStrBookingId());

        if (boolAllCollected) {
            findViewById(R.id.btn_update_status).setVisibility(View.GONE);
            findViewById(R.id.txt_all_collected).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_update_status).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_all_collected).setVisibility(View.GONE);
        }

        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtSenderName = findViewById(R.id.txt_sender_name_details);
        txtSenderPhone = findViewById(R.id.txt_sender_phone_details);
        txtReceiverName = findViewById(R.id.txt_receiver_name_details);
        txtReceiverPhone = findViewById(R.id.txt_receiver_phone_details);
        txtPickUp = findViewById(R.id.txt_pick_up_details);
        txtPickUpDate = findViewById(R.id.txt_pick_up_date);
        txtDrop = findViewById(R.id.txt_drop_details);
        txtGrandTotal = findViewById(R.id.txt_grand_total);
        txtTotal = findViewById(R.id.txt_total_price);
        txtDiscount = findViewById(R.id.txt_discount_price);
        txtSecurityCode = findViewById(R.id.txt_security_code);

        linearLayoutReceiver = findViewById(R.id.linear_layout_receiver);
        edtReceiverName = findViewById(R.id.edt_receiver_name);
        edtComments = findViewById(R.id.edt_comment);
        edtSecurityCode = findViewById(R.id.edt_security_code);
        imgDocuments = findViewById(R.id.img_document);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
        listViewParcelItemDetail = findViewById(R.id.listview_parcel_item_detail);

        linearLayoutCity = findViewById(R.id.linear_layout_dispatch_status);
        autoCompleteTextViewCity = findViewById(R.id.autocomplete_textview_city);
        autoCompleteTextViewTrip = findViewById(R.id.autocomplete_textview_trip_van);
        imgClearCity = findViewById(R.id.img_clear_city);
        imgClearTrip = findViewById(R.id.img_clear_trip_van);

        radioGroupDispatchType = findViewById(R.id.radio_group_dispatch_type);
        radioButtonTrip = findViewById(R.id.radio_button_trip);
        radioButtonVan = findViewById(R.id.radio_button_van);

        // Each detail line is a bold label span followed by the plain value, built with
        // getBoldSpannableString so only the label is bold.
        txtSenderName.setText(new SpannableStringBuilder().append(getBoldSpannableString("Name: ")).append(objParcel.getStrSenderName()));
        txtSenderPhone.setText(new SpannableStringBuilder().append(getBoldSpannableString("Phone: ")).append(objParcel.getStrSenderPhone()));
        txtReceiverName.setText(new SpannableStringBuilder().append(getBoldSpannableString("Name: ")).append(objParcel.getStrReceiverName()));
        txtReceiverPhone.setText(new SpannableStringBuilder().append(getBoldSpannableString("Phone: ")).append(objParcel.getStrReceiverPhone()));
        // The pick-up date goes through Constant.getAppFormatDate with the yyyy-MM-dd pattern
        // before it is displayed.
        txtPickUpDate.setText(new SpannableStringBuilder().append(getBoldSpannableString("Pick Up Date: ")).append(Constant.getAppFormatDate("yyyy-MM-dd", objParcel.getStrPickUpDate())));
        txtPickUp.setText(new SpannableStringBuilder().append(getBoldSpannableString("Pick Up: ")).append(objParcel.getStrPickUpLocation() + ", " + objParcel.getStrSourceCity()));
        txtDrop.setText(new SpannableStringBuilder().append(getBoldSpannableString("Drop: ")).append(objParcel.getStrDropLocation() + ", " + objParcel.getStrDestinationCity()));

        // The shown Total adds the discount back onto the stored grand total, so the stored grand
        // total is the amount after discount. For example, a grand total of 90 and a discount of
        // 10 display Total 100, Sub-Total 90 and Discount 10, each followed by the currency.
        txtGrandTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(Float.parseFloat(objParcel.getStrGrandTotal()) + Float.parseFloat(objParcel.getStrDiscount()))) + " " + objParcel.getStrCurrencyType()));
        txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Sub-Total: ")).append(Constant.getFormattedAmount(objParcel.getStrGrandTotal()) + " " + objParcel.getStrCurrencyType()));
        txtDiscount.setText(new SpannableStringBuilder().append(getBoldSpannableString("Discount: ")).append(Constant.getFormattedAmount(objParcel.getStrDiscount()) + " " + objParcel.getStrCurrencyType()));

        txtSecurityCode.setText("Security Code : " + objParcel.getStrSecurityCode());

        // An empty security code hides the entry field and turns the check off; any non-empty code
        // makes the check mandatory at handover.
        if (objParcel.getStrSecurityCode().isEmpty()) {
            boolSecurityCode = false;
            edtSecurityCode.setVisibility(View.GONE);
        } else {
            boolSecurityCode = true;
            edtSecurityCode.setVisibility(View.VISIBLE);
        }

        // status and status_value are parallel arrays, so entry i of one pairs with entry i of the
        // other. status_value therefore needs at least as many entries as status, or the loop
        // throws.
        String[] statuses = getResources().getStringArray(R.array.status);
        String[] statusValues = getResources().getStringArray(R.array.status_value);

        arrobjStatuses = new ArrayList<Status>();
        for (int intIndex = 0; intIndex < statuses.length; intIndex++) {
            Status objStatus = new Status(statuses[intIndex], statusValues[intIndex]);
            arrobjStatuses.add(objStatus);
        }

        // The same pairing builds the statuses offered once an item has arrived, from a second
        // pair of parallel resource arrays.
        String[] arriveStatuses = getResources().getStringArray(R.array.arrived_status_change);
        String[] arriveStatusesValues = getResources().getStringArray(R.array.arrived_status_change_value);
        arrobjArriveStatuses = new ArrayList<Status>();
        for (int intIndex = 0; intIndex < arriveStatuses.length; intIndex++) {
            Status objStatus = new Status(arriveStatuses[intIndex], arriveStatusesValues[intIndex]);
            arrobjArriveStatuses.add(objStatus);
        }

        // The adapter receives the parcel's item list and both status sets with their raw labels.
        // updateStatus, getBasicParamObject, extractPrintItems and callApi later read the edited
        // items back through getUpdatedArray.
        objParcelItemStatusAdapter = new ParcelItemStatusAdapter(this, R.layout.parcel_item_layout, objParcel.getArrobjParcelItems(), objParcel.getStrCurrencyType(), statuses, arrobjStatuses, arrobjArriveStatuses, arriveStatuses);
        listViewParcelItemDetail.setAdapter(objParcelItemStatusAdapter);

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera starts only when both the camera and the external storage write
                // permissions are granted. If either one is missing, the same settings prompt is
                // shown.
                if (Constant.selfPermissionGranted(ParcelUpdateStatusActivity.this, Manifest.permission.CAMERA)) {
                    if (Constant.selfPermissionGranted(ParcelUpdateStatusActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo goes to a fixed temp.jpg in the documents folder, so each
                        // capture overwrites the previous one; onActivityResult looks for exactly
                        // this name.
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/OfficeApp/Documents", "temp.jpg"));
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                    } else {
                        Constant.permissionRequestDialog(ParcelUpdateStatusActivity.this, "To capture parcel receipt Camera & Storage permission's are required. Please turn on at [Setting] > [Permission]");
                    }
                } else {
                    Constant.permissionRequestDialog(ParcelUpdateStatusActivity.this, "To capture parcel receipt Camera & Storage permission's are required. Please turn on at [Setting] > [Permission]");
                }
            }
        });

        // Clearing the city also clears the trip or van choice, because those lists belong to the
        // previously chosen city. Both lists are replaced with empty ones, so nothing stale can be
        // picked until a new city is selected and fetchTripAndVan refills them.
        imgClearCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteTextViewCity.setText("");
                intCityId = 0;
                strCityName = "";
                imgClearCity.setVisibility(View.GONE);
                autoCompleteTextViewTrip.setText("");
                imgClearTrip.setVisibility(View.GONE);
                intDispatchId = 0;
                arrobjTrip = new ArrayList<>();
                arrobjVan = new ArrayList<>();
                objTripArrayAdapter = new ArrayAdapter<Common>(ParcelUpdateStatusActivity.this, android.R.layout.simple_list_item_1, arrobjTrip);
                objVanArrayAdapter = new ArrayAdapter<Common>(ParcelUpdateStatusActivity.this, android.R.layout.simple_list_item_1, arrobjVan);
                autoCompleteTextViewTrip.setAdapter(objTripArrayAdapter);
            }
        });
        // Resets only the trip or van choice. The city and its fetched lists stay, so another
        // entry can be picked at once.
        imgClearTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intDispatchId = 0;
                autoCompleteTextViewTrip.setText("");
                imgClearTrip.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btn_update_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(v);
            }
        });
        // Starts the chained load: fetchCity, then fetchTripAndVan from inside its response
        // handler.
        fetchCity();
    }

    /**
     * Loads every city and keeps all except the parcel's source city as choices for the next leg.
     * It preselects the parcel's destination city when that city appears in the response. After a
     * success or a JSON error it continues with fetchTripAndVan; after a network failure it only
     * hides the progress bar, so the trip and van lists stay unset.
     */
    private void fetchCity() {
        showProgressBar();
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        objCallApi.getAllCity(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    hideProgressBar();
                    String strResponse = Constant.getParseResponse(ParcelUpdateStatusActivity.this, response);
                    arrobjSearchCities = new ArrayList<SearchCity>();
                    JSONArray arrobjCity = new JSONArray(strResponse);
                    for (int intIndex = 0; intIndex < arrobjCity.length(); intIndex++) {
                        // The source city is left out of the choices because the parcel already
                        // starts there. For example, with source id 3 and cities 1, 3 and 5, the
                        // list offers 1 and 5.
                        if (objParcel.getIntSourceId() != Integer.parseInt(arrobjCity.getJSONObject(intIndex).getString("id"))) {
                            SearchCity objCity = new SearchCity();
                            objCity.setIntCityId(Integer.parseInt(arrobjCity.getJSONObject(intIndex).getString("id")));
                            objCity.setStrCityName(arrobjCity.getJSONObject(intIndex).getString("name"));
                            arrobjSearchCities.add(objCity);
                        }
                        // This check is separate from the filter, so the destination is
                        // preselected while also appearing in the list. If no id matches,
                        // intCityId keeps its previous value, which is 0 on the first load.
                        if (objParcel.getIntDestinationId() == Integer.parseInt(arrobjCity.getJSONObject(intIndex).getString("id"))) {
                            intCityId = Integer.parseInt(arrobjCity.getJSONObject(intIndex).getString("id"));
                            strCityName = arrobjCity.getJSONObject(intIndex).getString("name");
                            System.out.println("Final City=>" + strCityName);
                            autoCompleteTextViewCity.setText(strCityName);
                            imgClearCity.setVisibility(View.VISIBLE);
                        }
                    }
                    // The adapter is built only after the loop, so it wraps the complete list.
                    updateCitySearchAdapter();
                    fetchTripAndVan();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    // A malformed city response still moves on to the trip/van fetch, which then
                    // uses whatever intCityId was set before the error.
                    fetchTripAndVan();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    /**
     * Posts the parcel's source city and the currently chosen city as JSON. It fills arrobjTrip
     * and arrobjVan from data.tripDropdownList and data.vanList, parsing each entry's id from a
     * string. It runs after the city load and again whenever a different city is picked, and each
     * call replaces both lists.
     */
    private void fetchTripAndVan() {
        showProgressBar();
        try {
            JSONObject objJSONObject = new JSONObject();
            objJSONObject.put("sourceCityId", objParcel.getIntSourceId());
            // intCityId can still be 0 here when no destination was matched; the request is sent
            // with that value anyway.
            objJSONObject.put("destinationCityId", intCityId);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            objCallApi.getTripVanList(Constant.getApiHeader(this), body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        String strResponse = Constant.getParseResponse(ParcelUpdateStatusActivity.this, response);
                        JSONObject objJSONObject = new JSONObject(strResponse);

                        // Both arrays must be present under data. A missing key throws
                        // JSONException before the lists are reassigned, so the previous lists and
                        // adapters stay in place.
                        JSONArray arrobjTripDropdownList = objJSONObject.getJSONObject("data").getJSONArray("tripDropdownList");
                        JSONArray arrobjVanList = objJSONObject.getJSONObject("data").getJSONArray("vanList");

                        arrobjTrip = new ArrayList<Common>();
                        arrobjVan = new ArrayList<Common>();
                        for (int intIndex = 0; intIndex < arrobjTripDropdownList.length(); intIndex++) {
                            Common objCommon = new Common(Integer.parseInt(arrobjTripDropdownList.getJSONObject(intIndex).getString("id")), arrobjTripDropdownList.getJSONObject(intIndex).getString("name"));
                            arrobjTrip.add(objCommon);
                        }
                        for (int intIndex = 0; intIndex < arrobjVanList.length(); intIndex++) {
                            Common objCommon = new Common(Integer.parseInt(arrobjVanList.getJSONObject(intIndex).getString("id")), arrobjVanList.getJSONObject(intIndex).getString("name"));
                            arrobjVan.add(objCommon);
                        }
                        // The adapters are rebuilt only after both lists are complete.
                        updateTripAndVanUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a fresh adapter over arrobjSearchCities together with the selection handler; this
     * runs once per successful city load.
     */
    private void updateCitySearchAdapter() {
        objCityArrayAdapter = new ArrayAdapter<SearchCity>(this, android.R.layout.simple_list_item_1, arrobjSearchCities);
        autoCompleteTextViewCity.setAdapter(objCityArrayAdapter);
        autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ArrayAdapter.getItem reads the filtered list, so position maps to the suggestion
                // the user tapped rather than to an index in the full city list.
                intCityId = objCityArrayAdapter.getItem(position).getIntCityId();
                strCityName = objCityArrayAdapter.getItem(position).getStrCityName();
                System.out.println("Final City==>" + intCityId);
                imgClearCity.setVisibility(View.VISIBLE);
                // Picking a new city invalidates the old trip or van choice before the lists for
                // the new city are fetched.
                intDispatchId = 0;
                autoCompleteTextViewTrip.setText("");
                imgClearTrip.setVisibility(View.GONE);
                fetchTripAndVan();
            }
        });
    }

    /**
     * Wraps the latest trip and van lists in new adapters and shows the one that matches
     * strDispatchType. The item-click and radio listeners are set here rather than in init because
     * they read these adapters, so they exist only after a successful trip/van load.
     */
    private void updateTripAndVanUI() {
        objTripArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjTrip);
        objVanArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjVan);
        if (strDispatchType.equalsIgnoreCase("van")) {
            autoCompleteTextViewTrip.setAdapter(objVanArrayAdapter);
        } else {
            autoCompleteTextViewTrip.setAdapter(objTripArrayAdapter);
        }
        autoCompleteTextViewTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id is read from the adapter that matches the current type. Both are filtered
                // ArrayAdapters, so position refers to the visible suggestion.
                if (strDispatchType.equalsIgnoreCase("van")) {
                    intDispatchId = objVanArrayAdapter.getItem(position).getIntId();
                } else {
                    intDispatchId = objTripArrayAdapter.getItem(position).getIntId();
                }
                imgClearTrip.setVisibility(View.VISIBLE);
            }
        });

        // Switching the type swaps the suggestion source and clears the shown text, so the box
        // never displays a name taken from the other list.
        radioGroupDispatchType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButtonTrip.getId()) {
                    strDispatchType = "trip";
                    autoCompleteTextViewTrip.setAdapter(objTripArrayAdapter);
                } else {
                    strDispatchType = "van";
                    autoCompleteTextViewTrip.setAdapter(objVanArrayAdapter);
                }
                autoCompleteTextViewTrip.setText("");
                imgClearTrip.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The print service is bound on each resume, using the inherited print intent and
     * serviceConnection, so it can be reached while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding before super.onStop releases the connection made in onResume when the screen
     * leaves the foreground.
     */
    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * Handles only a successful camera result. It finds temp.jpg, decodes it, turns it upright
     * using its EXIF orientation, scales its longer side to 500 px, saves the result under a
     * timestamped name and shows it. Any exception in these steps is printed, and strImageUrl
     * keeps the previous photo's path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("========================>" + requestCode + "===>" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Scans the documents folder for the capture target instead of opening the path
                // directly; the loop stops at the first file named temp.jpg.
                File f = new File(Environment.getExternalStorageDirectory().toString() + "/OfficeApp/Documents/");
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }

                try {
                    String imagePath = null;

                    // Save the image with a timestamp to uniquely identify it
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                    // The yyyyMMdd_HHmmssSSS pattern, down to milliseconds, gives each saved copy
                    // its own name, while the camera keeps reusing temp.jpg.
                    Calendar cal = Calendar.getInstance();
                    String customeFileName = sdf.format(cal.getTime());
                    customeFileName += ".jpg";
                    Log.d(TAG, "Camera Image with date : " + customeFileName);

                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    btmapOptions.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions);

                    // A fresh Options object decodes the full bitmap. After decoding,
                    // BitmapFactory fills outWidth and outHeight with the decoded size, and
                    // createBitmap below uses them to copy the whole image.
                    btmapOptions = new BitmapFactory.Options();
                    Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions);

                    ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                    String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    // A missing orientation tag counts as normal, so no rotation is applied.
                    int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

                    // Only the three rotate values are mapped; any other orientation, mirrored
                    // ones included, leaves the angle at 0.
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
                    // The bitmap is rotated about its centre. createBitmap with filtering then
                    // computes the rotated bounds, so a 90 or 270 degree turn swaps width and
                    // height; for example, 4000x3000 becomes 3000x4000.
                    matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                    Bitmap adjustedBitmap = Bitmap.createBitmap(bm, 0, 0, btmapOptions.outWidth, btmapOptions.outHeight, matrix, true);

                    int width = adjustedBitmap.getWidth();
                    int height = adjustedBitmap.getHeight();
                    int newWidth = 500;
                    int newHeight = 500;
                    // Scale the longer side down to 500 px, keeping the aspect ratio
                    if (width > height) {
                        // Integer arithmetic keeps the aspect ratio with the longer side at 500
                        // px. 4000x3000 gives 500x375, 3000x4000 gives 375x500, and a square
                        // 3000x3000 takes the else branch and gives 500x500. Images smaller than
                        // 500 px are scaled up to the same bound.
                        newHeight = (newHeight * height) / width;
                    } else {
                        newWidth = (newWidth * width) / height;
                    }

                    // The bitmap is scaled without filtering. This bitmap is both saved and shown,
                    // so the uploaded document is at most 500 px on its longer side.
                    Bitmap finalBitmap = Bitmap.createScaledBitmap(adjustedBitmap, newWidth, newHeight, false);

                    // A null path means saving failed: the user is told, and strImageUrl keeps its
                    // previous value.
                    imagePath = saveBitmap(finalBitmap, strCopyLocationImagePath, customeFileName);
                    if (imagePath == null) {
                        Toast.makeText(this, "Unable to save the image, please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // From here on, validateAndExecuteCall and the confirmation dialog attach this
                    // file as receiverDoc.
                    strImageUrl = imagePath;
                    System.out.println("Final Image=>" + strImageUrl);
                    imgDocuments.setVisibility(View.VISIBLE);
                    imgDocuments.setImageBitmap(finalBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into mBaseFolderPath/filename, creating the
     * folder if needed, and returns that path string. It returns null if compress reports failure
     * or if any exception occurs while opening or writing. The finally block closes the stream
     * whenever it was opened.
     */
    public String saveBitmap(Bitmap bitmap, String mBaseFolderPath, String filename) {
        FileOutputStream fOut = null;
        try {
            File dir = new File(mBaseFolderPath);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(dir, filename);
            fOut = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                return null;
            }
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {

            Log.d("CHAT mBaseFolderPath ", mBaseFolderPath + "/" + filename);
            // The returned path is built by joining strings, so mBaseFolderPath is expected
            // without a trailing slash, as strCopyLocationImagePath is.
            return mBaseFolderPath + "/" + filename;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bold span covers the whole text and has exclusive bounds, so text appended after it in a
     * SpannableStringBuilder stays regular.
     */
    private SpannableString getBoldSpannableString(String strText) {
        SpannableString spannableString = new SpannableString(strText);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Stores the flag and shows or hides the receiver section. updateStatus and callApi read the
     * stored flag, not the view's visibility.
     */
    public void displayReceiverLayout(boolean boolEnableTextBox) {
        this.boolEnableLayout = boolEnableTextBox;
        if (boolEnableLayout) {
            linearLayoutReceiver.setVisibility(View.VISIBLE);
        } else {
            linearLayoutReceiver.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag and shows or hides the city and trip/van section. While it is true, every
     * submit path requires intCityId and intDispatchId above zero.
     */
    public void displayCitySearchLayout(boolean boolCityRequired) {
        this.boolCityRequired = boolCityRequired;
        if (boolCityRequired) {
            linearLayoutCity.setVisibility(View.VISIBLE);
        } else {
            linearLayoutCity.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
     * them, so the list can sit inside a scrolling parent at full length. Without an adapter the
     * view is left unchanged. For example, three rows of 60 px with a 2 px divider give 180 + 2 ×
     * 2 = 184 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        // The spec carries the list's width in UNSPECIFIED mode, so rows are measured without a
        // width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView so the adapter can reuse it;
            // only the first row gets explicit layout params.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so there is one fewer divider than rows; with zero rows the
        // sum subtracts one divider height.
        params.height = totalHeight + ((listView.getDividerHeight()) * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Shows the centred overlay; the network callbacks hide it again on both response and failure.
     */
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Entry point of the update button, and nothing is sent unless at least one item has its
     * changed flag set. With the receiver section shown, the security code must match, when the
     * parcel has one, before validateAndExecuteCall runs. Otherwise the request is sent directly
     * with empty receiver fields, and with the chosen trip or van when the dispatch section is
     * shown.
     */
    public void updateStatus(View objView) {
        boolean boolItemChanged = false;
        List<ParcelItem> arrobjParcelItems = objParcelItemStatusAdapter.getUpdatedArray();
        // The loop does not stop at the first changed item; the result depends only on whether any
        // item is changed.
        for (int intIndex = 0; intIndex < arrobjParcelItems.size(); intIndex++) {
            if (arrobjParcelItems.get(intIndex).isBoolStatusChanged()) {
                boolItemChanged = true;
            }
        }
        if (boolItemChanged) {
            try {
                if (boolEnableLayout) {
                    if (boolSecurityCode) {
                        if (edtSecurityCode.getText().toString().trim().length() > 0) {
                            // Only the typed value is trimmed, and the comparison is exact and
                            // case-sensitive. For example, a stored 4821 accepts " 4821 " but not
                            // 482.
                            if (edtSecurityCode.getText().toString().trim().equals(objParcel.getStrSecurityCode())) {
                                validateAndExecuteCall();
                            } else {
                                edtSecurityCode.requestFocus();
                                edtSecurityCode.setError("Invalid security code");
                            }
                        } else {
                            edtSecurityCode.requestFocus();
                            edtSecurityCode.setError("Enter valid security code");
                        }
                    } else {
                        validateAndExecuteCall();
                    }
                } else {
                    // Without a receiver handover no receipt is printed, so callApi gets an empty
                    // item list and the receiver fields are sent as empty strings.
                    if (boolCityRequired) {
                        if (intCityId > 0) {
                            if (intDispatchId > 0) {
                                showProgressBar();
                                JSONObject objParamObject = getBasicParamObject();
                                objParamObject.put("receiverName", "");
                                objParamObject.put("comment", "");
                                objParamObject.put("receiverDoc", "");
                                objParamObject.put("dispatchedId", intDispatchId);
                                objParamObject.put("dispatchedType", strDispatchType);
                                callApi(objParamObject, new ArrayList<ParcelItem>());
                            } else {
                                Toast.makeText(this, "Please select Van or Trip for dispatch", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "Please select city", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A plain status change sends the dispatch fields as empty strings instead
                        // of ids.
                        showProgressBar();
                        JSONObject objParamObject = getBasicParamObject();
                        objParamObject.put("receiverName", "");
                        objParamObject.put("comment", "");
                        objParamObject.put("receiverDoc", "");
                        objParamObject.put("dispatchedId", "");
                        objParamObject.put("dispatchedType", "");
                        callApi(objParamObject, new ArrayList<ParcelItem>());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Please change status of at least one parcel item", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs for the receiver handover once the security code has passed, and it requires a
     * non-empty receiver name. When cash on delivery is already paid it sends at once; otherwise
     * it asks through openConfirmationDialog that the payment was collected. On both paths the
     * dispatch section, when shown, still needs a city and a trip or van. It throws JSONException
     * only while building the parameter object.
     */
    private void validateAndExecuteCall() throws JSONException {
        if (edtReceiverName.getText().toString().length() > 0) {
            // The print list is computed before the payment branch, so the direct call and the
            // dialog print the same items: the changed items now marked collected.
            List<ParcelItem> arrobjParcelItems = extractPrintItems();

            if (objParcel.isCodPaid()) {
                JSONObject objParamObject = getBasicParamObject();
                objParamObject.put("receiverName", edtReceiverName.getText().toString());
                objParamObject.put("comment", edtComments.getText().toString());

                // The saved photo is read back from disk through Constant.getByteArray and sent
                // inline as Base64; without a photo, receiverDoc is an empty string.
                if (strImageUrl.length() > 0) {
                    objParamObject.put("receiverDoc", Base64.encodeToString(Constant.getByteArray(strImageUrl), Base64.DEFAULT));
                } else {
                    objParamObject.put("receiverDoc", "");
                }

                if (boolCityRequired) {
                    if (intCityId > 0) {
                        if (intDispatchId > 0) {
                            showProgressBar();
                            objParamObject.put("dispatchedId", intDispatchId);
                            objParamObject.put("dispatchedType", strDispatchType);
                            callApi(objParamObject, arrobjParcelItems);
                        } else {
                            Toast.makeText(this, "Please select Van or Trip for dispatch", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Please select city", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showProgressBar();
                    objParamObject.put("dispatchedId", "");
                    objParamObject.put("dispatchedType", "");
                    callApi(objParamObject, arrobjParcelItems);
                }
            } else {
                // For unpaid cash on delivery, the request is sent only after the staff member
                // confirms the payment in the dialog.
                if (boolCityRequired) {
                    if (intCityId > 0) {
                        if (intDispatchId > 0) {
                            openConfirmationDialog(arrobjParcelItems);
                        } else {
                            Toast.makeText(this, "Please select Van or Trip for dispatch", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Please select city", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openConfirmationDialog(arrobjParcelItems);
                }
            }
        } else {
            Toast.makeText(this, "Please fill receiver details", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a message stating the cash amount to collect, shows the amount in red, and sends the
     * update only when Confirm is pressed; Cancel or dismissing sends nothing. The city and
     * dispatch checks are not repeated here because both callers run them first.
     */
    private void openConfirmationDialog(List<ParcelItem> arrobjParcelItems) {
        SpannableString objFirstContent = new SpannableString("The Parcel has been booked on Cash on Delivery, " + "Please collect ");
        // The quoted amount is the grand total, meaning the amount after discount, preceded by the
        // currency and a space.
        SpannableString objSecondContent = new SpannableString("\"" + objParcel.getStrCurrencyType() + " " + Constant.getFormattedAmount(objParcel.getStrGrandTotal()) + "\"");
        objSecondContent.setSpan(new ForegroundColorSpan(Color.RED), 0, objSecondContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objThirdContent = new SpannableString(" before handover package to receiver !");
        SpannableStringBuilder objBuilder = new SpannableStringBuilder();
        objBuilder.append(objFirstContent);
        objBuilder.append(objSecondContent);
        objBuilder.append(objThirdContent);

        AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(ParcelUpdateStatusActivity.this);
        objAlertDialog.setTitle("Did you receive the payment?");

        // A TextView built in code is used as the dialog body so the coloured span can be
        // displayed.
        final TextView objContentTextView = new TextView(ParcelUpdateStatusActivity.this);
        objContentTextView.setGravity(Gravity.CENTER);
        objContentTextView.setPadding(0, 10, 0, 0);
        objContentTextView.setTextSize(16);
        objContentTextView.setTextColor(Color.BLACK);
        objContentTextView.setText(objBuilder);
        objAlertDialog.setView(objContentTextView);

        objAlertDialog.setCancelable(true);
        objAlertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            // Receiver name, comment and photo are read from the fields when Confirm is pressed,
            // not when the dialog was opened.
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    showProgressBar();
                    JSONObject objParamObject = getBasicParamObject();
                    objParamObject.put("receiverName", edtReceiverName.getText().toString());
                    objParamObject.put("comment", edtComments.getText().toString());

                    if (strImageUrl.length() > 0) {
                        objParamObject.put("receiverDoc", Base64.encodeToString(Constant.getByteArray(strImageUrl), Base64.DEFAULT));
                    } else {
                        objParamObject.put("receiverDoc", "");
                    }

                    if (boolCityRequired) {
                        objParamObject.put("dispatchedId", intDispatchId);
                        objParamObject.put("dispatchedType", strDispatchType);
                    } else {
                        objParamObject.put("dispatchedId", "");
                        objParamObject.put("dispatchedType", "");
                    }
                    callApi(objParamObject, arrobjParcelItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        objAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        objAlertDialog.create().show();
    }

    /**
     * The common part of every update request: the booking id as waybill, and parcelItems holding
     * the id, qr_code_id and status of each item whose changed flag is set. Unchanged items are
     * left out of the array.
     */
    private JSONObject getBasicParamObject() throws JSONException {
        JSONObject objParamObject = new JSONObject();
        objParamObject.put("waybill", objParcel.getStrBookingId());
        List<ParcelItem> arrobjParcelItems = objParcelItemStatusAdapter.getUpdatedArray();
        JSONArray arrobjItems = new JSONArray();
        for (int intIndex = 0; intIndex < arrobjParcelItems.size(); intIndex++) {
            ParcelItem objParcelItem = arrobjParcelItems.get(intIndex);
            if (objParcelItem.isBoolStatusChanged()) {
                JSONObject objJsonObject = new JSONObject();
                objJsonObject.put("id", objParcelItem.getIntId());
                objJsonObject.put("qr_code_id", objParcelItem.getStrQrCodeId());
                objJsonObject.put("status", objParcelItem.getStrStatus());
                arrobjItems.put(objJsonObject);
            }
        }
        objParamObject.put("parcelItems", arrobjItems);
        return objParamObject;
    }

    /**
     * Picks the items the receipt lists: changed items whose new status equals collected, ignoring
     * case. The result can be empty even when other items changed.
     */
    private List<ParcelItem> extractPrintItems() {
        List<ParcelItem> arrobjTempParcelItems = new ArrayList<>();
        List<ParcelItem> arrobjParcelItems = objParcelItemStatusAdapter.getUpdatedArray();
        for (int intIndex = 0; intIndex < arrobjParcelItems.size(); intIndex++) {
            ParcelItem objObject = arrobjParcelItems.get(intIndex);
            if (objObject.isBoolStatusChanged() && objObject.getStrStatus().equalsIgnoreCase("collected")) {
                System.out.println("Final Position of print item=>" + intIndex);
                arrobjTempParcelItems.add(objObject);
            }
        }
        return arrobjTempParcelItems;
    }

    /**
     * Takes a View so it can act as a click handler; it goes back through onBackPressed, which
     * also finishes this activity.
     */
    public void backToPreviousPage(View objView) {
        onBackPressed();
    }

    public void goToDashboard(View objView) {
        Intent objIntent = new Intent(this, DashboardActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the current task's activities, so the
        // dashboard starts as the only screen.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(objIntent);
    }

    /**
     * Sends objParamObject as a JSON body to updateParcelStatus. When the response has isSuccess,
     * it deletes the saved photo and then either prints a receipt for arrobjParcelItems on a
     * handover or goes back. Otherwise it shows the server's msg and resets the changed items the
     * server did not name in itemId. Without a network it only hides the progress bar and shows a
     * toast.
     */
    private void callApi(JSONObject objParamObject, final List<ParcelItem> arrobjParcelItems) {
        if (Constant.isNetworkAvailable(this)) {
            showProgressBar();
            try {
                System.out.println("Final Params==>" + objParamObject.toString());
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParamObject.toString());
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                objCallApi.updateParcelStatus(Constant.getApiHeader(this), body).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strResponse = Constant.getParseResponse(ParcelUpdateStatusActivity.this, response);
                        System.out.println("Final Response=>" + strResponse);
                        try {
                            JSONObject objJsonObject = new JSONObject(strResponse);
                            if (objJsonObject.getBoolean("isSuccess")) {
                                // The photo has been uploaded, so the local copy is deleted;
                                // strImageUrl itself is not cleared.
                                Constant.deleteFileByPath(strImageUrl);
                                Toast.makeText(ParcelUpdateStatusActivity.this, "Status updated successfully", Toast.LENGTH_SHORT).show();
                                if (boolEnableLayout) {
                                    // printSmackSdkTicket first sends the table layout when
                                    // smitPrinter exists. The status check then decides between
                                    // starting the print on that printer and falling back to
                                    // printTicket, which tries the other printers and then leaves
                                    // the screen.
                                    printSmackSdkTicket(arrobjParcelItems);
                                    if ((getSmitPrinterStatus())) {
                                        smitPrinter.setGray((byte) 15);
                                        smitPrinter.beginPrint();
                                    } else {
                                        printTicket(arrobjParcelItems);
                                    }
                                } else {
                                    onBackPressed();
                                }
                            } else {
                                if (objJsonObject.has("msg")) {
                                    Toast.makeText(ParcelUpdateStatusActivity.this, objJsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ParcelUpdateStatusActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                                }

                                // itemId lists ids named by the server. Every changed item not in
                                // that list is marked unchanged and its server status set to its
                                // chosen status, so only the named items stay pending for another
                                // try. Example: changed ids 11 at position 0 and 12 at position 2,
                                // with itemId [12], leave the map as {11=0}, so only item 11 is
                                // reset.
                                if (objJsonObject.has("itemId")) {
                                    JSONArray arrobjItemIds = objJsonObject.getJSONArray("itemId");
                                    if (arrobjItemIds.length() > 0) {
                                        // Maps each changed item's id to its list position, so
                                        // entries can be removed by the ids in the response.
                                        Map<Integer, Integer> map = new HashMap<>();
                                        List<ParcelItem> arrobjParcelItems = objParcelItemStatusAdapter.getUpdatedArray();
                                        for (int intIndex = 0; intIndex < arrobjParcelItems.size(); intIndex++) {
                                            if (arrobjParcelItems.get(intIndex).isBoolStatusChanged()) {
                                                map.put(arrobjParcelItems.get(intIndex).getIntId(), intIndex);
                                            }
                                        }
                                        System.out.println("Final Map=>" + map.toString());
                                        for (int intIndex = 0; intIndex < arrobjItemIds.length(); intIndex++) {
                                            map.remove(arrobjItemIds.getInt(intIndex));
                                        }
                                        System.out.println("Final Map1=>" + map);
                                        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                                            Integer integerValue = entry.getKey();
                                            int position = entry.getValue();
                                            System.out.println("Final Position=>" + position);
                                            ParcelItem objParcelItem = arrobjParcelItems.get(position);
                                            objParcelItem.setBoolStatusChanged(false);
                                            objParcelItem.setStrServerStatus(objParcelItem.getStrStatus());
                                            arrobjParcelItems.set(position, objParcelItem);
                                        }
                                        // Writes the edited list back to the adapter through
                                        // setUpdatedArray.
                                        objParcelItemStatusAdapter.setUpdatedArray(arrobjParcelItems);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after the success branch, the failure branch and a JSON error
                        // alike.
                        hideProgressBar();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideProgressBar();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressBar();
            }
        } else {
            // Callers have already shown the progress bar before calling callApi, so it is hidden
            // here when the call is skipped.
            hideProgressBar();
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether smitPrinter is usable. A null printer gives false, and a non-null printer
     * whose getStatus call throws also gives false; only whether the call completes decides the
     * result.
     */
    private boolean getSmitPrinterStatus() {
        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
            }
            return smitPrinter != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the receipt as a JSON table of title rows and label/value rows through
     * Constant.getTitleRow and getParcelTableRow, then passes it to smitPrinter.printTable.
     * Nothing happens when smitPrinter is null. The phone row is added only when a company phone
     * is stored, and each item adds a number row, a name row and a separator row.
     */
    public void printSmackSdkTicket(List<ParcelItem> arrobjParcelItems) throws JSONException {
        if (smitPrinter == null) {
            return;
        }
        JSONObject objJSONObject = new JSONObject();
        JSONArray arrBodyRow = new JSONArray();
        arrBodyRow.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        arrBodyRow.put(Constant.getParcelTableRow("Email :", objSharedPreferences.getString("company_email", "")));
        if (objSharedPreferences.getString("company_phone", "").length() > 0)
            arrBodyRow.put(Constant.getParcelTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
        arrBodyRow.put(Constant.getTitleRow("Delivery Receipt", "24px", 1));
        arrBodyRow.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        arrBodyRow.put(Constant.getTitleRow("RECEIVER DETAILS", "22px", 1));
        arrBodyRow.put(Constant.getParcelTableRow("NAME :", objParcel.getStrReceiverName()));
        arrBodyRow.put(Constant.getParcelTableRow("PHONE :", objParcel.getStrReceiverPhone()));
        arrBodyRow.put(Constant.getParcelTableRow("TOWN :", objParcel.getStrDropLocation() + "," + objParcel.getStrDestinationCity()));
        arrBodyRow.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        arrBodyRow.put(Constant.getParcelTableRow("PARCEL NUMBER :", objParcel.getStrBookingId()));
        arrBodyRow.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        arrBodyRow.put(Constant.getTitleRow("ITEM DETAILS", "22px", 1));
        for (int intIndex = 0; intIndex < arrobjParcelItems.size(); intIndex++) {
            ParcelItem objParcelItem = arrobjParcelItems.get(intIndex);
            arrBodyRow.put(Constant.getParcelTableRow("ITEM NUMBER :", "" + objParcelItem.getIntId()));
            arrBodyRow.put(Constant.getParcelTableRow("ITEM NAME :", objParcelItem.getStrItemName()));
            arrBodyRow.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        }
        arrBodyRow.put(Constant.getTitleRow("\"By signing this Acknowledgment Receipt you are confirming to have received this package/goods in good condition.\"", "15px", 1));
        arrBodyRow.put(Constant.getParcelTableRow("________________", "________________"));
        arrBodyRow.put(Constant.getParcelTableRow(" (Receiver Sign)", "      (Date)"));
        arrBodyRow.put(Constant.getTitleRow("--------Powered By Zendal--------", "18px", 1));
        // Two blank title rows after the footer add empty space at the end of the receipt.
        arrBodyRow.put(Constant.getTitleRow("                                 ", "18px", 1));
        arrBodyRow.put(Constant.getTitleRow("                                 ", "18px", 1));
        // The top-level object carries border 0 and holds the row array under table.
        objJSONObject.put("border", 0);
        objJSONObject.put("table", arrBodyRow);
        System.out.println("Final Table=>" + objJSONObject.toString());
        smitPrinter.printTable(objJSONObject.toString());
    }

    /**
     * Prints the same receipt as plain text on the first usable path. The first path is the
     * inherited mobiWirePrinter when its printer and paper statuses both equal 1. The second is
     * the bound print service when it is not null, which prints only if its status equals 1.
     * Otherwise byte commands go through PrinterActivity.SendDataByte. Normal completion and both
     * caught errors end in onBackPressed.
     */
    private void printTicket(List<ParcelItem> arrobjParcelItems) {
        // Labels are padded with spaces so that the colons line up within each block of the text
        // receipt.
        String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
        StringBuilder objCompanyDetailsBuilder = new StringBuilder();
        objCompanyDetailsBuilder.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
        if (objSharedPreferences.getString("company_phone", "").length() > 0)
            objCompanyDetailsBuilder.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");

        StringBuilder objReceiverDetails = new StringBuilder();
        objReceiverDetails.append("NAME   : " + objParcel.getStrReceiverName() + "\n");
        objReceiverDetails.append("PHONE  : " + objParcel.getStrReceiverPhone() + "\n");
        objReceiverDetails.append("TOWN   : " + objParcel.getStrDropLocation() + "," + objParcel.getStrDestinationCity() + "\n");
        objReceiverDetails.append("--------------------------------\n");
        String strParcelDetails = "PARCEL NUMBER      : " + objParcel.getStrBookingId() + "\n--------------------------------\n";

        StringBuilder objItemDetails = new StringBuilder();
        for (int intIndex = 0; intIndex < arrobjParcelItems.size(); intIndex++) {
            ParcelItem objParcelItem = arrobjParcelItems.get(intIndex);
            objItemDetails.append("ITEM NUMBER        : " + objParcelItem.getIntId() + "\n");
            objItemDetails.append("ITEM NAME          : " + objParcelItem.getStrItemName() + "\n");
            objItemDetails.append("--------------------------------\n\n");
        }

        StringBuilder objSignDetails = new StringBuilder();
        objSignDetails.append("_______________     ____________\n");
        objSignDetails.append("(Receiver Sign)        (Date)   \n\n");

        // The whole receipt is also written to standard output, in print order.
        System.out.println("=============Final Ticket===========");
        System.out.println(strCompanyName);
        System.out.println(objCompanyDetailsBuilder.toString());
        System.out.println("Delivery Receipt\n--------------------------------\n");
        System.out.println("RECEIVER DETAILS\n");
        System.out.println(objReceiverDetails.toString());
        System.out.println(strParcelDetails.toString());
        System.out.println("ITEM DETAILS\n--------------------------------\n".toString());
        System.out.println(objItemDetails.toString());
        System.out.println("\"By signing this Acknowledgment Receipt you are confirming to have received this package/goods in good condition.\"\n".toString());
        System.out.println(objSignDetails.toString());
        System.out.println("--------Powered By Zendal--------\n\n");

        try {
            System.out.println("Final Printer Status=>" + mobiWirePrinter.getPrinterStatus());
            // The printer is used only when both its printer status and its paper status equal 1.
            boolean boolIsPrinterConnected = (mobiWirePrinter.getPrinterStatus() == 1) && (mobiWirePrinter.getPaperStatus() == 1);
            if (boolIsPrinterConnected) { //If Mobi Printer is connected
                mobiWirePrinter.printText(strCompanyName, 2);
                mobiWirePrinter.printText(objCompanyDetailsBuilder.toString());


                mobiWirePrinter.printText("Delivery Receipt\n--------------------------------\n");
                mobiWirePrinter.printText("RECEIVER DETAILS\n");
                mobiWirePrinter.printText(objReceiverDetails.toString());
                mobiWirePrinter.printText(strParcelDetails.toString());
                mobiWirePrinter.printText("ITEM DETAILS\n--------------------------------\n".toString());
                mobiWirePrinter.printText(objItemDetails.toString());
                mobiWirePrinter.printText("\"By signing this Acknowledgment Receipt you are confirming to have received this package/goods in good condition.\"\n".toString());
                mobiWirePrinter.printText(objSignDetails.toString());
                mobiWirePrinter.printText("--------Powered By Zendal--------\n\n");
                mobiWirePrinter.printEndLine();
            } else if (printInterfaceService != null) { //If the print service is bound
                // A bound service whose status is not 1 prints nothing, and the method still goes
                // back afterwards.
                if (printInterfaceService.getPrinterStatus() == 1) {
                    printInterfaceService.printText_FullParm(strCompanyName, 1, 0, 1, 1, true, false);
                    printInterfaceService.printText_FullParm(objCompanyDetailsBuilder.toString(), 0, 0, 0, 0, false, false);

                    printInterfaceService.printText_FullParm("Delivery Receipt\n--------------------------------\n", 0, 0, 0, 1, true, false);
                    printInterfaceService.printText_FullParm("RECEIVER DETAILS\n", 0, 0, 0, 1, true, false);
                    printInterfaceService.printText_FullParm(objReceiverDetails.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm(strParcelDetails, 0, 0, 0, 1, false, false);
                    printInterfaceService.printText_FullParm("ITEM DETAILS\n--------------------------------\n", 0, 0, 0, 0, true, false);
                    printInterfaceService.printText_FullParm(objItemDetails.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("\"By signing this Acknowledgment Receipt you are confirming to have received this package/goods in good condition.\"\n", 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm(objSignDetails.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("--------Powered By Zendal--------\n\n", 0, 0, 0, 1, false, false);
                }
            } else { //Common Printer is connected
                // The ESC_Align array is shared static state. Its third byte is overwritten before
                // each send, so each block's alignment depends on the write just before it. This
                // first send also works as a connection test: when it returns false, nothing else
                // is sent.
                Command.ESC_Align[2] = 0x01;
                boolean isPrinterConnected = PrinterActivity.SendDataByte(this, Command.ESC_Align);
                if (isPrinterConnected) {
                    PrinterActivity.SendDataByte(this, Command.FS_NV);
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    // Byte 2 of GS_ExclamationMark is changed for the company name and reset to
                    // 0x00 right after, so only that line uses the changed setting.
                    Command.GS_ExclamationMark[2] = 0x11;
                    PrinterActivity.SendDataByte(this, Command.GS_ExclamationMark);
                    // Text is encoded as GBK bytes; an unsupported charset raises the
                    // UnsupportedEncodingException handled below.
                    PrinterActivity.SendDataByte(this, strCompanyName.getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    PrinterActivity.SendDataByte(this, Command.GS_ExclamationMark);
                    PrinterActivity.SendDataByte(this, objCompanyDetailsBuilder.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, "Delivery Receipt\n--------------------------------\n".getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, "RECEIVER DETAILS\n".getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, objReceiverDetails.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, strParcelDetails.toString().getBytes("GBK"));


                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, "ITEM DETAILS\n--------------------------------\n".getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, objItemDetails.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, "\"By signing this Acknowledgment Receipt you are confirming to have received this package/goods in good condition.\"\n".toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, objSignDetails.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(this, "--------Powered By Zendal--------\n\n".getBytes("GBK"));
                    // After the footer, the feed, cut and init commands built by PrinterCommand
                    // are sent in that order.
                    PrinterActivity.SendDataByte(this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                    PrinterActivity.SendDataByte(this, PrinterCommand.POS_Set_Cut(1));
                    PrinterActivity.SendDataByte(this, PrinterCommand.POS_Set_PrtInit());
                }
            }
            // The update has already succeeded at this point, so leaving returns to the previous
            // screen whether or not anything printed.
            onBackPressed();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            onBackPressed();
        } catch (RemoteException objRemoteException) {
            objRemoteException.printStackTrace();
            // A RemoteException from the print service shows a toast before leaving; the status
            // update itself has already been saved on the server.
            Toast.makeText(this, "Unable to print the receipt", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish after the default back handling closes this activity; printTicket and the
        // success path in callApi rely on this to leave the screen.
        super.onBackPressed();
        finish();
    }
}
