/*
 * Runs a screen where an operator picks parcel items moving between two cities and groups them
 * into a loading sheet. At startup it loads the city list and opens a filter dialog. Confirming a
 * source, a destination and a span of at most seven days fetches trip, van, conductor and driver
 * choices, and the van request's callback then loads the parcel items and redraws the list.
 * Checking items and pressing dispatch opens a second dialog where a trip or a van is chosen; the
 * checked item ids are then posted and, on success, the lists are reloaded. All steps share the
 * activity's fields: selected ids and names (0 and the empty string mean no choice), the fetched
 * dropdown lists, and date strings kept as yyyy-MM-dd.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.ItemParcelAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.ItemParcel;
import com.dorrito.pos.office.model.LocationPoint;
import com.dorrito.pos.office.model.SearchCity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
 * Retrofit's enqueue delivers its callbacks on the Android main thread, so every callback below
 * touches views and these fields directly.
 */
public class GenerateLoadingSheetActivity extends AppCompatActivity {
    private SharedPreferences objSharedPreferences;
    private Button btnDispatch;
    private ListView listViewParcelItems;
    private ItemParcelAdapter objItemParcelAdapter;
    private ArrayList<ItemParcel> arrobjItemParcels;
    private RelativeLayout progressBarCenter;
    private TextView txtNoData, txtLoadingSheetNumber;
    /**
     * Dates are stored as yyyy-MM-dd strings, and an empty one makes the filter dialog show a
     * placeholder. strMessage is the empty-state text. Only a successful parcel query that returns
     * no items replaces it, with the server's message.
     */
    private String strFromDate = "", strToDate = "", strMessage = "No items found";
    private Calendar objCalendar;
    private ArrayList<SearchCity> arrobjCities;
    /**
     * Display names of the current selections, used to refill the dialogs when they reopen.
     * strLoadingSheetNumber is the serial that comes back with a non-empty parcel list; it is sent
     * back as srno when the sheet is created.
     */
    private String strSource = "", strPickUp = "", strDestination = "", strDropLocation = "",
            strVanName = "", strConductorName = "", strTripName = "", strDriverName = "",
            strLoadingSheetNumber = "";
    /**
     * Selected ids, where 0 means nothing is chosen. The dispatch request sends any id that is not
     * above 0 as an empty string. The dispatch dialog keeps the trip and van ids from both being
     * set.
     */
    private int intSourceId = 0, intDestinationId = 0, intPickUpId = 0, intDropLocationId = 0,
            intVanId = 0, intConductorId = 0, intTripId = 0, intDriverId = 0;
    /**
     * These adapters are fields because the pick-up and drop click listeners read the chosen entry
     * from whichever adapter was last attached by a fetch or a clear.
     */
    private ArrayAdapter<LocationPoint> objPickUpArrayAdapter, objDropLocationArrayAdapter;
    private ArrayList<LocationPoint> arrobjPickUp, arrobjDropLcoations;
    /**
     * Dropdown sources for the dispatch dialog. fetchCommonData rebuilds them before each parcel
     * query.
     */
    private ArrayList<Common> arrobjTrips, arrobjVan, arrobjConductor, arrobjDriver;
    private LinearLayout linearLayoutHeader, linearLayoutLoadingSheetNumber;

    /**
     * Ids of the parcel items that were checked when dispatch was pressed. The dispatch click
     * handler fills it and callLoadingSheetApi reads it, so it must be filled before the dispatch
     * dialog can submit.
     */
    private ArrayList<Integer> arrintItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_generate_loading_sheet);
        init();
    }


    /**
     * Creates empty lists so later size checks and adapters never meet null, and binds the views.
     * It also seeds a date range of seven days ending today, starts the city fetch that opens the
     * filter dialog, and wires the dispatch button.
     */
    private void init() {
        arrobjItemParcels = new ArrayList<>();
        arrobjCities = new ArrayList<>();
        arrobjPickUp = new ArrayList<>();
        arrobjDropLcoations = new ArrayList<>();
        arrobjTrips = new ArrayList<>();
        arrobjVan = new ArrayList<>();
        arrobjConductor = new ArrayList<>();
        arrobjDriver = new ArrayList<>();
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtNoData = findViewById(R.id.txt_no_data_loading_sheet);
        txtLoadingSheetNumber = findViewById(R.id.txt_loading_sheet_number);
        btnDispatch = findViewById(R.id.btn_disptch);
        listViewParcelItems = findViewById(R.id.listview_loading_sheet);
        linearLayoutHeader = findViewById(R.id.linear_layout_loading_sheet);
        linearLayoutLoadingSheetNumber = findViewById(R.id.linear_layout_loading_sheet_number);
        objCalendar = Calendar.getInstance();
        // Stepping back seven days makes the default span exactly seven days, the longest that
        // getDays accepts, so the first filter can be confirmed without touching the dates.
        objCalendar.add(Calendar.DATE, -7);
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(objCalendar.getTime());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        fetchCity();
        // The handler reads the selection flags from the list the adapter holds, not from the
        // field of the same name, which the local variable shadows. The adapter stays null until
        // some query has returned at least one item.
        btnDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objItemParcelAdapter != null) {
                    ArrayList<ItemParcel> arrobjItemParcels = objItemParcelAdapter.getArrobjItemParcels();
                    arrintItems = new ArrayList<>();
                    // Example: with three items and the first and third checked, arrintItems ends
                    // up holding those two item ids in list order.
                    for (int i = 0; i < arrobjItemParcels.size(); i++) {
                        if (arrobjItemParcels.get(i).isBoolSelected()) {
                            arrintItems.add(arrobjItemParcels.get(i).getIntItemId());
                        }
                    }
                    // The dispatch dialog opens only when at least one item is checked, so this
                    // path never posts an empty id list.
                    if (arrintItems.size() > 0) {
                        openDispatchDialog();
                    } else {
                        Toast.makeText(GenerateLoadingSheetActivity.this, "Please select parcel items", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GenerateLoadingSheetActivity.this, "Please select loading sheet required information", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads every city for the source and destination fields, then opens the filter dialog. A
     * parse error or network failure only hides the spinner, so no dialog opens until the filter
     * is opened by hand.
     */
    private void fetchCity() {
        showProgressBar();
        CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> call = callApi.getAllCity(Constant.getApiHeader(this));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String strResponse = Constant.getParseResponse(GenerateLoadingSheetActivity.this, response);
                    // The list is replaced rather than appended to, so a repeat fetch does not
                    // duplicate cities.
                    arrobjCities = new ArrayList<>();
                    hideProgressBar();
                    // The city reply is a bare JSON array. The other replies in this class are
                    // objects that carry isSuccess or data.
                    JSONArray jsonObject = new JSONArray(strResponse);
                    for (int i = 0; i < jsonObject.length(); i++) {
                        SearchCity objSearchCity = new SearchCity();
                        objSearchCity.setIntCityId(Integer.parseInt(jsonObject.getJSONObject(i).getString("id")));
                        objSearchCity.setStrCityName(jsonObject.getJSONObject(i).getString("name"));
                        arrobjCities.add(objSearchCity);
                    }
                    // The filter dialog is opened only after the cities arrive, so the shared city
                    // adapter it builds starts out filled.
                    openDialog();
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
    }

    /* Call Parcel Items */
    private void getParcelItems() {
        // Posts the filter as JSON and rebuilds the parcel list from the reply. The request relies
        // on intSourceId and intDestinationId set by the filter dialog; pick-up or drop ids that
        // were never chosen go out as 0.
        showProgressBar();
        try {
            // Both ends of the range are rewritten as dd/MM/yyyy and joined with " - ", so the
            // default range is sent as the from date, a spaced hyphen, then today.
            JSONObject jsonObject = new JSONObject().put("date", getFormattedDate(strFromDate, "yyyy-MM-dd") + " - " + getFormattedDate(strToDate, "yyyy-MM-dd"))
                    .put("pickup_id", intSourceId)
                    .put("return_id", intDestinationId)
                    .put("pickupLocationId", intPickUpId)
                    .put("dropLocationId", intDropLocationId);
            System.out.println("Final Params =>" + jsonObject.toString());
            // The filter goes out as a raw JSON body typed application/json, not as form fields.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> call = callApi.getParcelItems(Constant.getApiHeader(this), body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        String strResponse = Constant.getParseResponse(GenerateLoadingSheetActivity.this, response);
                        System.out.println("Final Response=>" + strResponse);
                        // The list is reset before parsing. An unsuccessful reply, or a parse
                        // error before the loop, therefore leaves it empty, and updateUI shows the
                        // no-data text.
                        arrobjItemParcels = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // When isSuccess is false nothing is parsed and strMessage keeps its
                        // earlier value, so the empty state shows the last server message or the
                        // default text.
                        if (jsonObject.getBoolean("isSuccess")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("itemList");
                            if (jsonArray.length() > 0) {
                                // The serial is read only when items exist. With an empty list it
                                // keeps its old value, but updateUI hides it.
                                strLoadingSheetNumber = jsonObject.getString("loadingSheetSrno");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ItemParcel objItemParcel = new ItemParcel();
                                    objItemParcel.setIntItemId(jsonArray.getJSONObject(i).getInt("item_id"));
                                    objItemParcel.setStrBookingDate(jsonArray.getJSONObject(i).getString("booking_date"));
                                    objItemParcel.setStrItemName(jsonArray.getJSONObject(i).getString("item_name"));
                                    objItemParcel.setStrParcelNumber(jsonArray.getJSONObject(i).getString("parcel_no"));
                                    objItemParcel.setStrSource(jsonArray.getJSONObject(i).getString("source"));
                                    objItemParcel.setStrDestination(jsonArray.getJSONObject(i).getString("destination"));
                                    objItemParcel.setStrStatus(jsonArray.getJSONObject(i).getString("item_status"));
                                    // Every item starts unchecked, so a reload throws away any
                                    // earlier selection.
                                    objItemParcel.setBoolSelected(false);
                                    arrobjItemParcels.add(objItemParcel);
                                }
                            } else {
                                // The server's message replaces the empty-state text only for a
                                // successful reply with no items.
                                strMessage = jsonObject.getString("message");
                            }
                        }
                        updateUI();
                    } catch (JSONException e) {
                        // On a parse error the list holds only the items added before the failure,
                        // and updateUI still runs so the screen shows exactly that list.
                        hideProgressBar();
                        e.printStackTrace();
                        updateUI();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure hides the spinner but skips updateUI, so the previous list
                    // and its visibility stay on screen.
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /* Call Trip */
    private void fetchCommonData() {
        // Fires two independent requests: trip choices between the selected cities, and the van,
        // conductor and driver lists. Only the second request's callbacks go on to getParcelItems,
        // whether it succeeds, fails to parse or fails outright. The parcel list therefore loads
        // whatever that request's outcome is, without waiting for the trip reply.
        Constant.hideSoftKeyboard(this);
        showProgressBar();
        // Both city ids are set here. The filter dialog's pick-up and drop fetches use the same
        // call with one of the two ids set to 0.
        Map<String, Integer> objParams = new HashMap<>();
        objParams.put("sourceCityId", intSourceId);
        objParams.put("destinationCityId", intDestinationId);
        System.out.println("Final Param=>" + objParams.toString());
        CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> callTrip = callApi.getLocationPoints(Constant.getApiHeader(this), objParams);
        callTrip.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(GenerateLoadingSheetActivity.this, response);
                try {
                    // Trips come from busDropdownList, with reg_no as the shown name. A network
                    // failure leaves the previous list in place, while a parse error leaves it
                    // empty or partly filled.
                    arrobjTrips = new ArrayList<>();
                    JSONObject responseObject = new JSONObject(strResponse);
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONArray arrobjTripDropdown = data.getJSONArray("busDropdownList");
                    for (int i = 0; i < arrobjTripDropdown.length(); i++) {
                        Common common = new Common();
                        common.setIntId(Integer.parseInt(arrobjTripDropdown.getJSONObject(i).getString("id")));
                        common.setStrName(arrobjTripDropdown.getJSONObject(i).getString("reg_no"));
                        arrobjTrips.add(common);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

        Call<ResponseBody> objVanCall = callApi.getAvailableVanConductorAndDriver(Constant.getApiHeader(this));
        objVanCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String strResponse = Constant.getParseResponse(GenerateLoadingSheetActivity.this, response);
                    System.out.println("Final Response=>" + strResponse);
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // When isSuccess is false, the three lists keep their earlier contents. A
                    // missing key falls back to an empty JSONArray, so that dropdown is emptied
                    // instead of the parse failing.
                    if (jsonObject.getBoolean("isSuccess")) {
                        JSONArray arrobjVan = new JSONArray();
                        if (jsonObject.has("vanList")) {
                            arrobjVan = jsonObject.getJSONArray("vanList");
                        }
                        JSONArray arrobjConductor = new JSONArray();
                        if (jsonObject.has("conductorList")) {
                            arrobjConductor = jsonObject.getJSONArray("conductorList");
                        }

                        JSONArray arrobjDriver = new JSONArray();
                        if (jsonObject.has("driverList")) {
                            arrobjDriver = jsonObject.getJSONArray("driverList");
                        }

                        /* Van List */
                        GenerateLoadingSheetActivity.this.arrobjVan = new ArrayList<>();
                        // The local JSONArray names shadow the fields, so the fields are reached
                        // through the outer-class reference. Each list is rebuilt from the id and
                        // name of every entry.
                        for (int i = 0; i < arrobjVan.length(); i++) {
                            Common common = new Common();
                            common.setIntId(arrobjVan.getJSONObject(i).getInt("id"));
                            common.setStrName(arrobjVan.getJSONObject(i).getString("name"));
                            GenerateLoadingSheetActivity.this.arrobjVan.add(common);
                        }

                        GenerateLoadingSheetActivity.this.arrobjConductor = new ArrayList<>();

                        for (int i = 0; i < arrobjConductor.length(); i++) {
                            Common common = new Common();
                            common.setIntId(arrobjConductor.getJSONObject(i).getInt("id"));
                            common.setStrName(arrobjConductor.getJSONObject(i).getString("name"));
                            GenerateLoadingSheetActivity.this.arrobjConductor.add(common);
                        }

                        GenerateLoadingSheetActivity.this.arrobjDriver = new ArrayList<>();

                        for (int i = 0; i < arrobjDriver.length(); i++) {
                            Common common = new Common();
                            common.setIntId(arrobjDriver.getJSONObject(i).getInt("id"));
                            common.setStrName(arrobjDriver.getJSONObject(i).getString("name"));
                            GenerateLoadingSheetActivity.this.arrobjDriver.add(common);
                        }
                    }
                    // Parcel items are requested only after the lists are stored, so a dispatch
                    // dialog opened later sees the new van, conductor and driver choices.
                    getParcelItems();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getParcelItems();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getParcelItems();
            }
        });


    }

    /* Update UI */
    private void updateUI() {
        // Shows either the list block (header, serial, list and dispatch button) or only the
        // no-data text, depending solely on whether arrobjItemParcels has entries.
        if (arrobjItemParcels.size() > 0) {
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewParcelItems.setVisibility(View.VISIBLE);
            linearLayoutLoadingSheetNumber.setVisibility(View.VISIBLE);
            btnDispatch.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            txtLoadingSheetNumber.setText(strLoadingSheetNumber);
            // A new adapter is built on every update and kept in objItemParcelAdapter, which the
            // dispatch click reads. After an empty result the old adapter stays set, but the
            // dispatch button is hidden.
            objItemParcelAdapter = new ItemParcelAdapter(GenerateLoadingSheetActivity.this, R.layout.create_loading_sheet_item, arrobjItemParcels);
            listViewParcelItems.setAdapter(objItemParcelAdapter);
        } else {
            linearLayoutHeader.setVisibility(View.GONE);
            linearLayoutLoadingSheetNumber.setVisibility(View.GONE);
            listViewParcelItems.setVisibility(View.GONE);
            btnDispatch.setVisibility(View.GONE);
            txtNoData.setText(strMessage);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the date with strFormat and rewrites it as dd/MM/yyyy. If parsing fails, the input
     * comes back unchanged, so a malformed value reaches the request as it is.
     */
    private String getFormattedDate(String strDateToConvert, String strFormat) {
        SimpleDateFormat forBookFormat = new SimpleDateFormat(strFormat);
        try {
            Date objDate = forBookFormat.parse(strDateToConvert);
            return new SimpleDateFormat("dd/MM/yyyy").format(objDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDateToConvert;
        }
    }

    /* Show Progress Bar*/
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /* Hide Progress Bar*/
    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside. In it the user chooses a trip
     * or a van; conductor and driver fields appear only once a van is picked. Choices are written
     * straight into the activity's id and name fields. Pressing Ok with neither a trip nor a van
     * shows a toast and keeps the dialog open.
     */
    public void openDispatchDialog() {
        AlertDialog.Builder objDispatchDialog = new AlertDialog.Builder(GenerateLoadingSheetActivity.this);
        objDispatchDialog.setTitle("Create Loading Sheet");
        objDispatchDialog.setCancelable(false);

        LayoutInflater objDialogLayoutInflater = getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View objView = objDialogLayoutInflater.inflate(R.layout.dispatch_loading_sheet, null);

        final AutoCompleteTextView autocompleteTextviewTrip = objView.findViewById(R.id.autocomplete_textview_trip);
        final AutoCompleteTextView autocompleteTextviewVan = objView.findViewById(R.id.autocomplete_textview_van);
        final AutoCompleteTextView autocompleteTextviewConductor = objView.findViewById(R.id.autocomplete_textview_conductor);
        final AutoCompleteTextView autocompleteTextviewDriver = objView.findViewById(R.id.autocomplete_textview_driver);
        final LinearLayout linearLayoutConductorDriver = objView.findViewById(R.id.linear_layout_conductor_driver);
        final ImageView imgCancelTrip = objView.findViewById(R.id.img_clear_trip);
        final ImageView imgCancelVan = objView.findViewById(R.id.img_clear_van);
        final ImageView imgCancelConductor = objView.findViewById(R.id.img_clear_conductor);
        final ImageView imgCancelDriver = objView.findViewById(R.id.img_clear_driver);
        objDispatchDialog.setCancelable(false);
        objDispatchDialog.setView(objView);

        // The dropdowns are backed directly by the lists that fetchCommonData filled. Each entry
        // shows its toString, and item clicks read the entry back from the same adapter by
        // position, so filtered results map to the right object.
        ArrayAdapter<Common> objTripDropdownArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjTrips);
        autocompleteTextviewTrip.setAdapter(objTripDropdownArrayAdapter);

        ArrayAdapter<Common> objVanArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjVan);
        autocompleteTextviewVan.setAdapter(objVanArrayAdapter);

        ArrayAdapter<Common> objConductorArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjConductor);
        autocompleteTextviewConductor.setAdapter(objConductorArrayAdapter);

        ArrayAdapter<Common> objDriverArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjDriver);
        autocompleteTextviewDriver.setAdapter(objDriverArrayAdapter);

        autocompleteTextviewTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a trip clears the van and the dependent conductor and driver, so at most
                // one of trip and van is set when Ok is pressed.
                intTripId = objTripDropdownArrayAdapter.getItem(position).getIntId();
                strTripName = objTripDropdownArrayAdapter.getItem(position).getStrName();
                imgCancelTrip.setVisibility(View.VISIBLE);

                intVanId = 0;
                strVanName = "";
                autocompleteTextviewVan.setText("");
                imgCancelVan.setVisibility(View.GONE);
                linearLayoutConductorDriver.setVisibility(View.GONE);
                autocompleteTextviewConductor.setText("");
                intConductorId = 0;
                strConductorName = "";
                imgCancelConductor.setVisibility(View.GONE);
                autocompleteTextviewDriver.setText("");
                intDriverId = 0;
                strDriverName = "";
                imgCancelDriver.setVisibility(View.GONE);
            }
        });

        imgCancelTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intTripId = 0;
                strTripName = "";
                autocompleteTextviewTrip.setText("");
                imgCancelTrip.setVisibility(View.GONE);
            }
        });

        autocompleteTextviewVan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a van reveals the conductor and driver fields and clears any trip, which
                // keeps trip and van from both being set.
                intVanId = objVanArrayAdapter.getItem(position).getIntId();
                strVanName = objVanArrayAdapter.getItem(position).getStrName();
                imgCancelVan.setVisibility(View.VISIBLE);
                linearLayoutConductorDriver.setVisibility(View.VISIBLE);

                intTripId = 0;
                strTripName = "";
                autocompleteTextviewTrip.setText("");
                imgCancelTrip.setVisibility(View.GONE);
            }
        });

        imgCancelVan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the van also clears and hides the conductor and driver, since those
                // fields are shown only once a van is chosen.
                intVanId = 0;
                strVanName = "";
                imgCancelVan.setVisibility(View.GONE);
                autocompleteTextviewVan.setText("");
                linearLayoutConductorDriver.setVisibility(View.GONE);
                intConductorId = 0;
                strConductorName = "";
                autocompleteTextviewConductor.setText("");
                imgCancelConductor.setVisibility(View.GONE);
                autocompleteTextviewDriver.setText("");
                intDriverId = 0;
                strDriverName = "";
                imgCancelDriver.setVisibility(View.GONE);
            }
        });

        AdapterView.OnItemClickListener objConductorAdapterClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Conductor and driver are optional. Ok does not check them, and an unset one is
                // sent as an empty string.
                intConductorId = objConductorArrayAdapter.getItem(position).getIntId();
                strConductorName = objConductorArrayAdapter.getItem(position).getStrName();
                imgCancelConductor.setVisibility(View.VISIBLE);
            }
        };
        autocompleteTextviewConductor.setOnItemClickListener(objConductorAdapterClick);

        imgCancelConductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intConductorId = 0;
                strConductorName = "";
                imgCancelConductor.setVisibility(View.GONE);
                autocompleteTextviewConductor.setText("");
            }
        });

        AdapterView.OnItemClickListener objDriverItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intDriverId = objDriverArrayAdapter.getItem(position).getIntId();
                strDriverName = objDriverArrayAdapter.getItem(position).getStrName();
                imgCancelDriver.setVisibility(View.VISIBLE);
            }
        };

        autocompleteTextviewDriver.setOnItemClickListener(objDriverItemClick);

        imgCancelDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intDriverId = 0;
                strDriverName = "";
                imgCancelDriver.setVisibility(View.GONE);
                autocompleteTextviewDriver.setText("");
            }
        });
        // Add action buttons
        objDispatchDialog.setPositiveButton("Ok", null).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    // Cancel wipes all four choices so the next dispatch starts clean. The
                    // collected arrintItems is left as it is.
                    public void onClick(DialogInterface dialog, int id) {
                        intTripId = 0;
                        strTripName = "";
                        intVanId = 0;
                        strVanName = "";
                        intConductorId = 0;
                        strConductorName = "";
                        intDriverId = 0;
                        strDriverName = "";
                        dialog.cancel();
                    }
                });

        // The Ok listener is attached to the button after show, which replaces the builder's
        // dismissing default. A failed check therefore leaves the dialog open.
        final AlertDialog dialog = objDispatchDialog.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trip is checked first, but both branches do the same thing: any trip or van
                // id above 0 is enough to submit.
                if (intTripId > 0) {
                    dialog.dismiss();
                    callLoadingSheetApi();
                } else if (intVanId > 0) {
                    dialog.dismiss();
                    callLoadingSheetApi();
                } else {
                    Toast.makeText(GenerateLoadingSheetActivity.this,
                            "Please select valid trip or van.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Posts the checked item ids together with the current serial, cities and dispatch choices. On
     * success it clears the choices and calls fetchCommonData, which reloads the dropdowns and
     * then the parcel list. On an unsuccessful reply it shows the message and keeps everything, so
     * the user can try again.
     */
    private void callLoadingSheetApi() {
        try {
            JSONArray jsonArrayItemIds = new JSONArray();
            for (int i = 0; i < arrintItems.size(); i++) {
                jsonArrayItemIds.put(arrintItems.get(i));
            }
            // Ids above 0 go out as numbers and unset ones as empty strings. Example: van 12 with
            // conductor 4 and no trip or driver sends tripId "", vanId 12, conductorId 4 and
            // driverId "". oldLoadingSheetSrno is always sent empty.
            JSONObject objParams = new JSONObject().put("itemsIds", jsonArrayItemIds)
                    .put("srno", strLoadingSheetNumber)
                    .put("oldLoadingSheetSrno", "")
                    .put("pickupId", intSourceId)
                    .put("returnId", intDestinationId)
                    .put("tripId", intTripId > 0 ? intTripId : "")
                    .put("vanId", intVanId > 0 ? intVanId : "")
                    .put("conductorId", intConductorId > 0 ? intConductorId : "")
                    .put("driverId", intDriverId > 0 ? intDriverId : "");

            System.out.println("Final Params=>" + objParams.toString());
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
            final CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> call = callApi.createLoadingSheet(Constant.getApiHeader(this), body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        String strResponse = Constant.getParseResponse(GenerateLoadingSheetActivity.this, response);
                        JSONObject jsonObject = new JSONObject(strResponse);
                        if (jsonObject.getBoolean("isSuccess")) {
                            if (jsonObject.has("message")) {
                                // The snackbar is attached to the activity's layout, because the
                                // dispatch dialog was already dismissed before this request
                                // started.
                                Snackbar.make(findViewById(R.id.relative_layout_generate_loading_sheet), jsonObject.getString("message"), 4000).show();
                            }
                            // The item ids are reset, so the next dispatch has to collect a fresh
                            // selection from the reloaded list.
                            arrintItems = new ArrayList<>();
                            intTripId = 0;
                            strTripName = "";
                            intVanId = 0;
                            strVanName = "";
                            intDriverId = 0;
                            strDriverName = "";
                            intConductorId = 0;
                            strConductorName = "";
                            fetchCommonData();
                        } else {
                            if (jsonObject.has("message")) {
                                Snackbar.make(findViewById(R.id.relative_layout_generate_loading_sheet), jsonObject.getString("message"), 4000).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(GenerateLoadingSheetActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                        // On a parse error the dropdowns and parcel list are reloaded anyway,
                        // while the item ids and dispatch choices are left as they were.
                        fetchCommonData();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only shows a toast. The item ids and dispatch choices stay
                    // in their fields untouched.
                    hideProgressBar();
                    Toast.makeText(GenerateLoadingSheetActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the filter dialog. The View parameter fits the click-handler signature and is not
     * read.
     */
    public void openFilterDialog(View view) {
        openDialog();
    }


    /* Open Dialog*/
    public void openDialog() {
        // Builds a filter dialog that cannot be dismissed by tapping outside, prefilled from the
        // stored selections. Picking a source or a destination starts a location fetch for that
        // city. Ok checks the date span, then the source, then the destination, and only when all
        // three pass does it dismiss the dialog and start fetchCommonData.
        AlertDialog.Builder objFilterDialog = new AlertDialog.Builder(this);
        objFilterDialog.setTitle("Filter Options");
        objFilterDialog.setCancelable(false);

        LayoutInflater objDialogLayoutInflater = GenerateLoadingSheetActivity.this.getLayoutInflater();
        View objView = objDialogLayoutInflater.inflate(R.layout.loading_sheet_filter_dialog, null);

        final AutoCompleteTextView autocompleteTextviewSource = objView.findViewById(R.id.autocomplete_textview_source_city);
        final AutoCompleteTextView autocompleteTextviewDestination = objView.findViewById(R.id.autocomplete_textview_destination_city);
        final AutoCompleteTextView autocompleteTextviewPickUp = objView.findViewById(R.id.autocomplete_textview_pick_up);
        final AutoCompleteTextView autocompleteTextviewDropLocation = objView.findViewById(R.id.autocomplete_textview_drop);
        final ImageView imgCancelSource = objView.findViewById(R.id.img_clear_source_city);
        final ImageView imgCancelDestination = objView.findViewById(R.id.img_clear_destination_city);
        final ImageView imgCancelPickUp = objView.findViewById(R.id.img_clear_pick_up);
        final ImageView imgCancelDrop = objView.findViewById(R.id.img_clear_drop);
        final TextView txtFromDate = objView.findViewById(R.id.txt_from_date);

        final TextView txtToDate = objView.findViewById(R.id.txt_to_date);

        final RelativeLayout relativeLayoutFromDate = objView.findViewById(R.id.relative_layout_from_date);
        final RelativeLayout relativeLayoutToDate = objView.findViewById(R.id.relative_layout_to_date);

        objFilterDialog.setView(objView);

        // Stored dates are in yyyy-MM-dd and are converted for display. An empty date shows a
        // placeholder instead.
        if (strFromDate.length() > 0) {
            txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            txtFromDate.setText("--/--/----");
        }

        if (strToDate.length() > 0) {
            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        } else {
            txtToDate.setText("--/--/----");
        }

        if (strSource.length() > 0) {
            autocompleteTextviewSource.setText(strSource);
            imgCancelSource.setVisibility(View.VISIBLE);
        }

        if (strDestination.length() > 0) {
            autocompleteTextviewDestination.setText(strDestination);
            imgCancelDestination.setVisibility(View.VISIBLE);
        }

        if (strPickUp.length() > 0) {
            autocompleteTextviewPickUp.setText(strPickUp);
            imgCancelPickUp.setVisibility(View.VISIBLE);
        }

        // Location adapters are attached only when earlier fetches left entries. Otherwise the
        // field offers no suggestions until a city is picked in this dialog.
        if (arrobjPickUp.size() > 0) {
            objPickUpArrayAdapter = new ArrayAdapter<LocationPoint>(GenerateLoadingSheetActivity.this, android.R.layout.simple_list_item_1, arrobjPickUp);
            autocompleteTextviewPickUp.setAdapter(objPickUpArrayAdapter);
        }

        if (arrobjDropLcoations.size() > 0) {
            objDropLocationArrayAdapter = new ArrayAdapter<LocationPoint>(GenerateLoadingSheetActivity.this, android.R.layout.simple_list_item_1, arrobjDropLcoations);
            autocompleteTextviewDropLocation.setAdapter(objDropLocationArrayAdapter);
        }

        if (strDropLocation.length() > 0) {
            autocompleteTextviewDropLocation.setText(strDropLocation);
            imgCancelDrop.setVisibility(View.VISIBLE);
        }

        // A single city adapter serves both fields and is never replaced, so source and
        // destination always offer the same list.
        final ArrayAdapter<SearchCity> objCityAdapter = new ArrayAdapter<SearchCity>(GenerateLoadingSheetActivity.this, android.R.layout.simple_list_item_1, arrobjCities);
        autocompleteTextviewSource.setAdapter(objCityAdapter);
        autocompleteTextviewDestination.setAdapter(objCityAdapter);

        autocompleteTextviewSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new source makes the old pick-up point stale, so the pick-up point is cleared
                // before the new city's points load.
                intSourceId = objCityAdapter.getItem(position).getIntCityId();
                strSource = objCityAdapter.getItem(position).getStrCityName();
                imgCancelSource.setVisibility(View.VISIBLE);
                intPickUpId = 0;
                strPickUp = "";
                autocompleteTextviewPickUp.setText("");
                imgCancelPickUp.setVisibility(View.GONE);
                fetchBoardingPoints(intSourceId);
            }

            // Loads pick-up points for this city alone by sending destinationCityId 0. A blocking
            // progress dialog covers the request and is dismissed on success, on a parse error and
            // on failure.
            private void fetchBoardingPoints(int intCity) {
                final ProgressDialog objProgressDialog = new ProgressDialog(GenerateLoadingSheetActivity.this);
                objProgressDialog.setMessage("Please wait...");
                objProgressDialog.setCancelable(false);
                objProgressDialog.show();

                Map<String, Integer> objParams = new HashMap<>();
                objParams.put("sourceCityId", intCity);
                objParams.put("destinationCityId", 0);
                System.out.println("Final Param=>" + objParams.toString());
                CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
                Call<ResponseBody> callTrip = callApi.getLocationPoints(Constant.getApiHeader(GenerateLoadingSheetActivity.this), objParams);
                callTrip.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strResponse = Constant.getParseResponse(GenerateLoadingSheetActivity.this, response);
                        try {
                            // On success the list is replaced and a fresh adapter is attached to
                            // the pick-up field. On failure the previous list and adapter stay.
                            arrobjPickUp = new ArrayList<>();
                            JSONObject responseObject = new JSONObject(strResponse);
                            JSONObject data = responseObject.getJSONObject("data");
                            JSONArray arrobjSourceBoardingPoints = data.getJSONArray("sourceBoardingPoints");
                            for (int i = 0; i < arrobjSourceBoardingPoints.length(); i++) {
                                LocationPoint locationPoint = new LocationPoint();
                                locationPoint.setIntId(Integer.parseInt(arrobjSourceBoardingPoints.getJSONObject(i).getString("id")));
                                locationPoint.setStrLocationName(arrobjSourceBoardingPoints.getJSONObject(i).getString("name"));
                                arrobjPickUp.add(locationPoint);
                            }
                            objPickUpArrayAdapter = new ArrayAdapter<LocationPoint>(GenerateLoadingSheetActivity.this, android.R.layout.simple_list_item_1, arrobjPickUp);
                            autocompleteTextviewPickUp.setAdapter(objPickUpArrayAdapter);
                            System.out.println("Final Array=>" + arrobjPickUp.toString());
                            objProgressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            objProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        objProgressDialog.dismiss();
                    }
                });
            }
        });

        imgCancelSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the source also empties the pick-up list and attaches an empty adapter,
                // so suggestions for the old city disappear.
                strSource = "";
                intSourceId = 0;
                autocompleteTextviewSource.setText("");
                imgCancelSource.setVisibility(View.GONE);
                intPickUpId = 0;
                strPickUp = "";
                autocompleteTextviewPickUp.setText("");
                imgCancelPickUp.setVisibility(View.GONE);

                arrobjPickUp = new ArrayList<>();
                objPickUpArrayAdapter = new ArrayAdapter<LocationPoint>(GenerateLoadingSheetActivity.this, android.R.layout.simple_list_item_1, arrobjPickUp);
                autocompleteTextviewPickUp.setAdapter(objPickUpArrayAdapter);
            }
        });

        autocompleteTextviewDestination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new destination clears the drop location, which belonged to the old city,
                // before the new city's points load.
                intDestinationId = objCityAdapter.getItem(position).getIntCityId();
                strDestination = objCityAdapter.getItem(position).getStrCityName();
                imgCancelDestination.setVisibility(View.VISIBLE);
                intDropLocationId = 0;
                strDropLocation = "";
                autocompleteTextviewDropLocation.setText("");
                imgCancelDrop.setVisibility(View.GONE);

                fetchDroppingPoints(intDestinationId);
            }

            // Mirrors fetchBoardingPoints with the roles swapped: sourceCityId is sent as 0 and
            // the points are read from destinationBoardingPoints.
            private void fetchDroppingPoints(int intCity) {
                final ProgressDialog objProgressDialog = new ProgressDialog(GenerateLoadingSheetActivity.this);
                objProgressDialog.setMessage("Please wait...");
                objProgressDialog.setCancelable(false);
                objProgressDialog.show();

                Map<String, Integer> objParams = new HashMap<>();
                objParams.put("sourceCityId", 0);
                objParams.put("destinationCityId", intCity);
                System.out.println("Final Param=>" + objParams.toString());
                CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
                Call<ResponseBody> callTrip = callApi.getLocationPoints(Constant.getApiHeader(GenerateLoadingSheetActivity.this), objParams);
                callTrip.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strResponse = Constant.getParseResponse(GenerateLoadingSheetActivity.this, response);
                        try {
                            arrobjDropLcoations = new ArrayList<>();
                            JSONObject responseObject = new JSONObject(strResponse);
                            JSONObject data = responseObject.getJSONObject("data");
                            JSONArray arrobjSourceBoardingPoints = data.getJSONArray("destinationBoardingPoints");
                            for (int i = 0; i < arrobjSourceBoardingPoints.length(); i++) {
                                LocationPoint locationPoint = new LocationPoint();
                                locationPoint.setIntId(Integer.parseInt(arrobjSourceBoardingPoints.getJSONObject(i).getString("id")));
                                locationPoint.setStrLocationName(arrobjSourceBoardingPoints.getJSONObject(i).getString("name"));
                                arrobjDropLcoations.add(locationPoint);
                            }
                            objDropLocationArrayAdapter = new ArrayAdapter<LocationPoint>(GenerateLoadingSheetActivity.this, android.R.layout.simple_list_item_1, arrobjDropLcoations);
                            autocompleteTextviewDropLocation.setAdapter(objDropLocationArrayAdapter);
                            System.out.println("Final Array=>" + arrobjDropLcoations.toString());
                            objProgressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            objProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        objProgressDialog.dismiss();
                    }
                });
            }

        });

        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the stored from date, or on today when none is stored or it
                // fails to parse. objCalendar is shared with the to-date picker and is overwritten
                // here.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                DatePickerDialog datePicker = new DatePickerDialog(GenerateLoadingSheetActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                        // The listener's year, zero-based month and day go straight into Calendar,
                        // whose months are also zero-based, so no adjustment is needed before
                        // formatting.
                        objCalendar.set(Calendar.YEAR, i);
                        objCalendar.set(Calendar.MONTH, j);
                        objCalendar.set(Calendar.DAY_OF_MONTH, k);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = sdf.format(objCalendar.getTime());
                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                // Capping the picker one second before now blocks future dates. The to date is not
                // changed here, so a from date later than the to date is caught only by getDays
                // when Ok is pressed.
                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                datePicker.show();
            }
        });

        imgCancelDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strDestination = "";
                intDestinationId = 0;
                autocompleteTextviewDestination.setText("");
                imgCancelDestination.setVisibility(View.GONE);

                intDropLocationId = 0;
                strDropLocation = "";
                autocompleteTextviewDropLocation.setText("");
                imgCancelDrop.setVisibility(View.GONE);

                arrobjDropLcoations = new ArrayList<>();
                objDropLocationArrayAdapter = new ArrayAdapter<LocationPoint>(GenerateLoadingSheetActivity.this, android.R.layout.simple_list_item_1, arrobjDropLcoations);
                autocompleteTextviewDropLocation.setAdapter(objDropLocationArrayAdapter);
            }
        });


        autocompleteTextviewPickUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intPickUpId = objPickUpArrayAdapter.getItem(position).getIntId();
                strPickUp = objPickUpArrayAdapter.getItem(position).getStrLocationName();
                imgCancelPickUp.setVisibility(View.VISIBLE);
            }
        });

        imgCancelPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intPickUpId = 0;
                strPickUp = "";
                autocompleteTextviewPickUp.setText("");
                imgCancelPickUp.setVisibility(View.GONE);
            }
        });

        autocompleteTextviewDropLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intDropLocationId = objDropLocationArrayAdapter.getItem(position).getIntId();
                strDropLocation = objDropLocationArrayAdapter.getItem(position).getStrLocationName();
                imgCancelDrop.setVisibility(View.VISIBLE);

            }
        });

        imgCancelDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intDropLocationId = 0;
                strDropLocation = "";
                autocompleteTextviewDropLocation.setText("");
                imgCancelDrop.setVisibility(View.GONE);
            }
        });

        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A to date can be picked only after a from date exists. The from date's parts are
                // split out of yyyy-MM-dd, and the month is lowered by one for Calendar, so a
                // month part of 03 becomes 2.
                if (strFromDate.length() > 0) {
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));

                    DatePickerDialog datePicker = new DatePickerDialog(GenerateLoadingSheetActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                            objCalendar.set(Calendar.YEAR, i);
                            objCalendar.set(Calendar.MONTH, j);
                            objCalendar.set(Calendar.DAY_OF_MONTH, k);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = sdf.format(objCalendar.getTime());
                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                    // The minimum is the from date held in objCalendar, so the to date cannot fall
                    // before it. The maximum stops just before now.
                    datePicker.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    datePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    datePicker.show();
                } else {
                    Toast.makeText(GenerateLoadingSheetActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        objFilterDialog.setPositiveButton("Ok", null).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = objFilterDialog.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is reported: span, then source, then destination.
                // Because this listener replaces the default dismiss, the dialog stays open until
                // all three pass.
                if (getDays(strFromDate, strToDate)) {
                    if (strSource.length() > 0) {
                        if (strDestination.length() > 0) {
                            Constant.hideSoftKeyboard(GenerateLoadingSheetActivity.this);
                            dialog.dismiss();
                            fetchCommonData();
                        } else {
                            Snackbar.make(objView, "Please select destination city", 4000).show();
                        }
                    } else {
                        Snackbar.make(objView, "Please select source city", 4000).show();
                    }
                } else {
                    Snackbar.make(objView, "You can view maximum 7 days parcel items.", 4000).show();
                }
            }
        });
    }

    /**
     * Returns true when strTo is not before strFrom and the span is at most 7 whole days. Both
     * values must be "yyyy-MM-dd"; if either fails to parse, the result is false and the filter is
     * rejected.
     */
    public boolean getDays(String strFrom, String strTo) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1, date2;
        try {
            date2 = myFormat.parse(strTo);
            date1 = myFormat.parse(strFrom);
            long diff = date2.getTime() - date1.getTime();
            System.out.println("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            // DAYS.convert truncates, so a gap of 7 days plus some hours counts as 7 and passes,
            // while 8 whole days fails. A negative gap means the to date comes before the from
            // date, and that is rejected.
            if (diff >= 0 && TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) <= 7) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The new-task and clear-task flags start the dashboard as the only activity in a fresh task,
     * so pressing back there does not return to this screen.
     */
    public void goToDashboard(View view) {
        Intent objDashboard = new Intent(GenerateLoadingSheetActivity.this, DashboardActivity.class);
        objDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objDashboard);
    }

    /**
     * Sends a view click through onBackPressed, so it behaves the same as the system back action.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * finish is called after the default back handling, so the activity ends either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
