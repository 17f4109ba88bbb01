/*
 * Lets the user pick a source city and journey date, loads that day's trips leaving the city from
 * the server, and sends a chosen trip and destination on to BusDetailActivity. onCreate fills the
 * shared fields intSourceId, strSource and objDialogCalendar from optional intent extras, then
 * calls fetchCity. Only after the city list arrives does updateBasicUI wire the city box, clear
 * button and date picker, and it loads trips at once if a source is already set. fetchTripList
 * rebuilds arrobjTripLists and keeps the raw response, and updateUI switches between the list and
 * the empty message. Tapping a trip opens a destination dialog whose choice the Done button reads
 * to build the next screen's extras.
 */
package com.dorrito.pos.office.main;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.TripListAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.SearchCity;
import com.dorrito.pos.office.model.TripList;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripListActivity extends AppCompatActivity {

    private AutoCompleteTextView autoCompleteTextViewCity;
    private TextView txtJourneyDate, txtNoData;
    private ListView listViewTripList;
    private ImageView imgClear;
    private RelativeLayout progressBarCenter;

    /**
     * Rebuilt by updateUI whenever trips exist, and used by the destination dialog's Done button;
     * that dialog only opens from a list tap, so the adapter is set by then.
     */
    private TripListAdapter objTripListAdapter;
    /**
     * Holds the journey date; both strDate and the on-screen date text are formatted from it, and
     * the date picker opens on it.
     */
    private Calendar objDialogCalendar;
    /**
     * Filled only by fetchCity; it stays null until a city response has been parsed, so
     * updateBasicUI must not run before that.
     */
    private List<SearchCity> arrobjDialogCities;
    private SharedPreferences objSharedPreferences;
    /**
     * Replaced by a new list on each load or clear rather than emptied, and read by the list's
     * item-click listener to find the tapped trip.
     */
    private ArrayList<TripList> arrobjTripLists;

    /**
     * A source id of 0 means no city is chosen, so date changes don't fetch; a destination id of 0
     * means none is chosen, and Done refuses it.
     */
    private int intSourceId = 0, intDestinationId;
    /**
     * strDate is the yyyy-MM-dd form sent as booking_date and passed on; strTripResponse keeps the
     * last raw trip-list response, which is forwarded whole.
     */
    private String strSource="", strDate, strDestination, strTripResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);
        // Private preferences file that the Done button writes the "trip_code" route text into.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        init();
    }

    private void init() {
        autoCompleteTextViewCity = findViewById(R.id.autocomplete_textview_city);
        imgClear = findViewById(R.id.img_clear_city);
        txtJourneyDate = findViewById(R.id.txt_journey_date_value_dialog);
        listViewTripList = findViewById(R.id.listview_trip);
        txtNoData = findViewById(R.id.txt_no_data_trip);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        objDialogCalendar = Calendar.getInstance();
        // Quick booking (BusSearchActivity) passes its city and its yyyy-MM-dd date; Advance
        // Booking passes nothing and the screen opens on today with no city.
        if (getIntent().hasExtra("sourceId")) {
            intSourceId = getIntent().getIntExtra("sourceId", 0);
            strSource = getIntent().getStringExtra("source");
            // The extra must be three hyphen-separated numbers; a month part of "03" becomes 2
            // because Calendar months start at 0.
            String[] arrstrDate = getIntent().getStringExtra("date").split("-");
            objDialogCalendar.set(Integer.parseInt(arrstrDate[0]), Integer.parseInt(arrstrDate[1]) - 1, Integer.parseInt(arrstrDate[2]));
        }
        // Two formats of one date: yyyy-MM-dd for the API, and "dd-MMM, yyyy" for display.
        // Splitting the display form on "-" gives the two-digit day in [0] and the month-and-year
        // text in [1].
        strDate = new SimpleDateFormat("yyyy-MM-dd").format(objDialogCalendar.getTime());
        String date = new SimpleDateFormat("dd-MMM, yyyy").format(objDialogCalendar.getTime());
        txtJourneyDate.setText(getSpannableDateString(date.split("-")[0],date.split("-")[1]));

        // Starts empty so updateUI shows the no-data message until trips load.
        arrobjTripLists = new ArrayList<>();
        updateUI();

        // Nothing on the screen can be used until the city list arrives, so without a network the
        // screen closes.
        if (Constant.isNetworkAvailable(this)) {
            fetchCity();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Builds the date label as day plus ordinal suffix, two spaces, then the month and year. The
     * day part is twice normal size, bold italic and light blue; the month part is normal size,
     * bold and dark grey. With strDay "05", parseInt gives 5, the text becomes "05th", and the
     * spans from index 2 cover only "th".
     */
    private SpannableStringBuilder getSpannableDateString(String strDay, String strMonth) {

        SpannableString spannableStringDay, spannableStringMonth;
        spannableStringDay = new SpannableString(strDay + getDayOfMonthSuffix(Integer.parseInt(strDay)));
        spannableStringDay.setSpan(new RelativeSizeSpan(2f), 0, spannableStringDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringDay.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spannableStringDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringDay.setSpan(new ForegroundColorSpan(Color.parseColor("#ADDFFE")), 0, spannableStringDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The suffix after the two-digit day is shown smaller and raised
        spannableStringDay.setSpan(new RelativeSizeSpan(0.8f), 2, spannableStringDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringDay.setSpan(new SuperscriptSpan(), 2, spannableStringDay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringMonth = new SpannableString(strMonth);
        spannableStringMonth.setSpan(new RelativeSizeSpan(1f), 0, spannableStringMonth.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringMonth.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringMonth.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringMonth.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, spannableStringMonth.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(spannableStringDay).append("  ").append(spannableStringMonth);
        return ssb;
    }

    /**
     * Returns the English ordinal suffix. Days 10 to 20 all take "th", which covers 11, 12 and 13.
     * Otherwise the last digit decides: 1 gives "st", 22 gives "nd", 23 gives "rd", and 5 or 30
     * give "th".
     */
    private String getDayOfMonthSuffix(final int n) {
        if (n >= 10 && n <= 20)
            return "th";

        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private void updateBasicUI() {
        // ArrayAdapter shows and filters each SearchCity by its toString text.
        ArrayAdapter<SearchCity> objCityArrayAdapter = new ArrayAdapter<SearchCity>(this, android.R.layout.simple_list_item_1, arrobjDialogCities);
        autoCompleteTextViewCity.setAdapter(objCityArrayAdapter);
        autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoCompleteTextViewCity.clearFocus();
                Constant.hideSoftKeyboard(TripListActivity.this);
                // The city is read from the adapter, not from arrobjDialogCities, because after
                // typing, the position refers to the filtered dropdown list.
                intSourceId = objCityArrayAdapter.getItem(position).getIntCityId();
                strSource = objCityArrayAdapter.getItem(position).getStrCityName();
                imgClear.setVisibility(View.VISIBLE);
                // Each city pick reloads trips for the current strDate.
                fetchTripList();
                System.out.println("Final City==>" + intSourceId);
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextViewCity.setText("");
                // Resetting the id to 0 stops date changes from fetching, and the empty list makes
                // updateUI show the no-data message.
                intSourceId = 0;
                strSource = "";
                imgClear.setVisibility(View.GONE);
                arrobjTripLists = new ArrayList<>();
                updateUI();
            }
        });

        txtJourneyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the held date. Its month is already zero-based, so it goes
                // straight into Calendar.MONTH, and both date strings are rebuilt as in init.
                DatePickerDialog dialog = new DatePickerDialog(TripListActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        objDialogCalendar.set(Calendar.YEAR, year);
                        objDialogCalendar.set(Calendar.MONTH, month);
                        objDialogCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        strDate = new SimpleDateFormat("yyyy-MM-dd").format(objDialogCalendar.getTime());
                        String date = new SimpleDateFormat("dd-MMM, yyyy").format(objDialogCalendar.getTime());
                        txtJourneyDate.setText(getSpannableDateString(date.split("-")[0],date.split("-")[1]));
                        // A new date only reloads trips when a source city is chosen.
                        if(intSourceId > 0) {
                            fetchTripList();
                        }
                    }
                }, objDialogCalendar.get(Calendar.YEAR), objDialogCalendar.get(Calendar.MONTH), objDialogCalendar.get(Calendar.DAY_OF_MONTH));
                // Setting the minimum to a second before now disables earlier days while today
                // stays selectable.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                dialog.show();
            }
        });
        // A city passed in by quick booking is shown and its trips loaded, as a picked one is.
        if (intSourceId > 0) {
            // Passing false sets the text without starting the dropdown filter.
            autoCompleteTextViewCity.setText(strSource, false);
            imgClear.setVisibility(View.VISIBLE);
            fetchTripList();
        }
    }

    /**
     * Loads all cities using the shared API header. Each element's "id" arrives as a string and is
     * parsed to an int, with "name" as the label. The progress bar is hidden on success, parse
     * error or failure; if no list arrives, updateBasicUI never runs and the inputs get no
     * listeners.
     */
    private void fetchCity() {
        showProgressBar();
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getAllCity(Constant.getApiHeader(TripListActivity.this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String strCityResponse = Constant.getParseResponse(TripListActivity.this, response);
                    arrobjDialogCities = new ArrayList<>();
                    JSONArray objJsonArray = new JSONArray(strCityResponse);
                    for (int intIndex = 0; intIndex < objJsonArray.length(); intIndex++) {
                        SearchCity objCity = new SearchCity();
                        // A non-numeric "id" makes parseInt throw NumberFormatException, which the
                        // JSONException catch does not handle.
                        objCity.setIntCityId(Integer.parseInt(objJsonArray.getJSONObject(intIndex).getString("id")));
                        objCity.setStrCityName(objJsonArray.getJSONObject(intIndex).getString("name"));
                        arrobjDialogCities.add(objCity);
                    }
                    updateBasicUI();
                    hideProgressBar();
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

    /**
     * Posts a JSON body with cityId, delayBus as the string "true", and booking_date in yyyy-MM-dd
     * form, then replaces the trip list from the response.
     */
    private void fetchTripList() {
        showProgressBar();
        try {
            JSONObject objJsonObject = new JSONObject();
            objJsonObject.put("cityId", intSourceId);
            objJsonObject.put("delayBus","true");
            objJsonObject.put("booking_date", strDate);
            System.out.println("Final Params=>" + objJsonObject.toString());
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> objCall = objCallApi.getTripList(Constant.getApiHeader(TripListActivity.this), body);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        String strTripListResponse = Constant.getParseResponse(TripListActivity.this, response);
                        // The raw text is stored before parsing so the next screen receives the
                        // full response with the trip.
                        strTripResponse = strTripListResponse;
                        arrobjTripLists = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(strTripListResponse);
                        // Trips are read from the "tripList" array; ids and seat counts arrive as
                        // strings and are parsed to ints.
                        JSONArray objJsonArray = jsonObject.getJSONArray("tripList");
                        for (int intIndex = 0; intIndex < objJsonArray.length(); intIndex++) {
                            TripList objTrip = new TripList();
                            objTrip.setIntTripId(Integer.parseInt(objJsonArray.getJSONObject(intIndex).getString("id")));
                            objTrip.setStrTripCode(objJsonArray.getJSONObject(intIndex).getString("route"));
                            objTrip.setStrSource(objJsonArray.getJSONObject(intIndex).getString("from"));
                            objTrip.setStrFinalDestination(objJsonArray.getJSONObject(intIndex).getString("to"));
                            objTrip.setStrDepartureTime(objJsonArray.getJSONObject(intIndex).getString("departure"));
                            objTrip.setStrArrivalTime(objJsonArray.getJSONObject(intIndex).getString("arrival"));
                            objTrip.setStrReportTime(objJsonArray.getJSONObject(intIndex).getString("reporttime"));
                            objTrip.setStrBusRegisterNumber(objJsonArray.getJSONObject(intIndex).getString("bus_reg"));
                            objTrip.setIntTotalSeat(Integer.parseInt(objJsonArray.getJSONObject(intIndex).getString("no_of_seats")));
                            objTrip.setIntActiveSeat(Integer.parseInt(objJsonArray.getJSONObject(intIndex).getString("active_seats")));

                            // Trips without delay info are treated as not delayed
                            if(objJsonArray.getJSONObject(intIndex).has("delayedFlag")){
                                System.out.println("Final delay==>" + objJsonArray.getJSONObject(intIndex).getString("delayedFlag"));
                                objTrip.setStrDelayDate(objJsonArray.getJSONObject(intIndex).getString("delayedDate"));
                                objTrip.setStrDelayFlag(objJsonArray.getJSONObject(intIndex).getString("delayedFlag"));
                            } else {
                                objTrip.setStrDelayDate("");
                                objTrip.setStrDelayFlag("0");
                            }
                            // Only a "yes" value, in any letter case, marks the trip as scheduled;
                            // every other value gives false.
                            if(objJsonArray.getJSONObject(intIndex).getString("scheduleStatus").equalsIgnoreCase("yes")){
                                objTrip.setBoolSchedule(true);
                            } else {
                                objTrip.setBoolSchedule(false);
                            }
                            // Destinations keep the server's order, because the dialog preselects
                            // the last one.
                            JSONArray objJsonArrayDest = objJsonArray.getJSONObject(intIndex).getJSONArray("destinationCityList");
                            ArrayList<Common> objArrayListDest = new ArrayList<>();
                            for(int intIndexDest = 0; intIndexDest < objJsonArrayDest.length(); intIndexDest++) {
                                Common objDest = new Common();
                                objDest.setIntId(objJsonArrayDest.getJSONObject(intIndexDest).getInt("cityId"));
                                objDest.setStrName(objJsonArrayDest.getJSONObject(intIndexDest).getString("cityName"));
                                objArrayListDest.add(objDest);
                            }
                            objTrip.setArrobjDestinations(objArrayListDest);
                            arrobjTripLists.add(objTrip);
                        }
                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        arrobjTripLists = new ArrayList<>();
                        updateUI();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list when there is at least one trip, otherwise the no-data text. Each call
     * creates a fresh adapter and click listener over the current arrobjTripLists, so the click
     * index always matches the shown list.
     */
    private void updateUI() {
        if(arrobjTripLists.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            listViewTripList.setVisibility(View.VISIBLE);
            objTripListAdapter = new TripListAdapter(TripListActivity.this, R.layout.bus_list_item, arrobjTripLists, -1);
            listViewTripList.setAdapter(objTripListAdapter);
            listViewTripList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    openDestinationSearchDialog(i, arrobjTripLists.get(i));
                }
            });
        } else {
            listViewTripList.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Builds a new non-cancelable dialog for each tap, so only Close or Done leave it. The local
     * autoCompleteTextViewCity and imgClear hide the activity fields of the same name and refer to
     * the dialog's views. The dialog writes the shared intDestinationId and strDestination fields,
     * which Done reads.
     */
    public void openDestinationSearchDialog(final int intPosition, final TripList objTripList) {
        final ArrayList<Common> arrobjDestinations = objTripList.getArrobjDestinations();
        AlertDialog.Builder objDialogBuilder = new AlertDialog.Builder(this);
        objDialogBuilder.setTitle("Select Destination");
        objDialogBuilder.setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.destination_search_dialog, null);
        final AutoCompleteTextView autoCompleteTextViewCity = view.findViewById(R.id.autocomplete_textview_city);
        final ImageView imgClear = view.findViewById(R.id.img_clear_city);
        Button btnClose = view.findViewById(R.id.btn_close_dialog);
        Button btnDone = view.findViewById(R.id.btn_done_dialog);

        objDialogBuilder.setView(view);

        final ArrayAdapter<Common> objCityArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjDestinations);
        autoCompleteTextViewCity.setAdapter(objCityArrayAdapter);
        // Preselect the last destination of the trip
        Common common = arrobjDestinations.get(arrobjDestinations.size() - 1);
        intDestinationId = common.getIntId();
        strDestination = common.getStrName();
        autoCompleteTextViewCity.setText(strDestination);
        imgClear.setVisibility(View.VISIBLE);
        autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The destination is read from the adapter, so positions in a filtered dropdown
                // still give the right city.
                intDestinationId = objCityArrayAdapter.getItem(position).getIntId();
                strDestination = objCityArrayAdapter.getItem(position).getStrName();
                imgClear.setVisibility(View.VISIBLE);
                System.out.println("Final City==>" + intDestinationId);
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets the id to 0, so Done shows the "select destination" toast until a
                // city is picked again.
                intDestinationId = 0;
                strDestination = "";
                autoCompleteTextViewCity.setText("");
                imgClear.setVisibility(View.GONE);
            }
        });

        final AlertDialog objDialog = objDialogBuilder.create();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close resets the destination to none before dismissing, so no earlier choice is
                // kept in the fields.
                intDestinationId = 0;
                strDestination = "";
                objDialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done needs a chosen destination. It marks the tapped row through the adapter,
                // stores the "SOURCE TO DESTINATION" text, and starts BusDetailActivity with that
                // text as title and routeTitle.
                if(intDestinationId > 0){
                    objTripListAdapter.updatePosition(intPosition);
                    objDialog.dismiss();
                    // commit writes the preference synchronously, so it is saved before the next
                    // activity starts.
                    objSharedPreferences.edit().putString("trip_code", strSource+" TO "+strDestination).commit();
                    Intent objIntent = new Intent(TripListActivity.this, BusDetailActivity.class);
                    objIntent.putExtra("title", strSource+" TO "+strDestination);
                    objIntent.putExtra("routeTitle", strSource+" TO "+strDestination);
                    objIntent.putExtra("date", strDate);
                    objIntent.putExtra("sourceId", intSourceId);
                    objIntent.putExtra("source", strSource);
                    objIntent.putExtra("destinationId", intDestinationId);
                    objIntent.putExtra("destination", strDestination);
                    // The next screen also gets the trip's departure time, its list position, the
                    // full raw trip response, the trip id, the schedule flag and the delay values.
                    objIntent.putExtra("deptTime", objTripList.getStrDepartureTime());
                    objIntent.putExtra("position", intPosition);
                    objIntent.putExtra("response", strTripResponse);
                    objIntent.putExtra("busId", objTripList.getIntTripId());
                    objIntent.putExtra("scheduleStatus", objTripList.isBoolSchedule());
                    objIntent.putExtra("delayFlag", objTripList.getStrDelayFlag());
                    objIntent.putExtra("delayDate", objTripList.getStrDelayDate());
                    startActivity(objIntent);
                } else {
                    Toast.makeText(TripListActivity.this, "Please select destination city", Toast.LENGTH_SHORT).show();
                }
            }
        });
        objDialog.show();
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * The new-task and clear-task flags make the dashboard the only activity left, dropping this
     * screen and everything beneath it.
     */
    public void goToDashboard(View view) {
        Intent objIntent = new Intent(TripListActivity.this, DashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    @Override
    public void onBackPressed() {
        Constant.hideSoftKeyboard(this);
        finish();
    }
}
