/*
 * Lets a point-of-sale user pick a source city, a destination city and a journey date, then opens
 * either the bus list or the parcel booking screen with those choices as intent extras. Cities
 * come from the local database through DatabaseHelper; fetchCity can refill those tables from the
 * server and then rebuild the lists. Choosing a From city looks up its related location ids and
 * builds the To suggestions from them. Selections are held in fields that the From and To text
 * watchers clear, and searchBus checks those fields before it navigates. In passenger mode the
 * source city's departure date is checked first, and a warning dialog can replace the chosen date.
 */
package com.dorrito.pos.office.pos.main;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosSearchCity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosBusSearchActivity extends PosBaseActivity implements View.OnClickListener {

    /**
     * Id of the chosen From city, set only when an item is picked from the From suggestions; 0
     * until then.
     */
    private int intSourceId = 0;
    /**
     * Id of the chosen To city; the To watcher sets it back to 0 whenever the typed text stops
     * matching strDestination.
     */
    private int intDestinationId = 0;
    /**
     * Name of the picked From city; searchBus treats an empty value as no source chosen.
     */
    private String strSource = "";
    /**
     * Name of the picked To city, used both as the "chosen" check in searchBus and as the text the
     * To watcher compares against.
     */
    private String strDestination = "";
    /**
     * Journey date in yyyy-MM-dd with Locale.US, sent as the "date" extra; it starts as today, so
     * it is never empty.
     */
    private String strDate;
    private String strDisplayDate;
    /**
     * Departure date stored with the picked From city; passenger searches compare it against the
     * current date and the warning dialog books on it.
     */
    private String strSourceDate;
    /**
     * True for passenger booking, false for parcel booking; it comes from the "flag" extra and
     * defaults to true when that extra is absent.
     */
    private boolean boolPassenger;

    private SharedPreferences objSharedPreferences;

    private AutoCompleteTextView autoCompleteTextViewFrom;
    private AutoCompleteTextView autoCompleteTextViewTo;
    private TextView txtDate;

    private Button btnSearch;

    private RelativeLayout progressBarCenter;

    private DatabaseHelper objDatabaseHelper;

    private List<PosSearchCity> arrobjFromSearchCities;

    private List<PosSearchCity> arrobjToSearchCities;

    private ArrayAdapter<PosSearchCity> objFromCityArrayAdapter;

    private ArrayAdapter<PosSearchCity> objToCityArrayAdapter;

    /**
     * Holds the selected journey date; the date picker opens on it and writes back into it.
     */
    private Calendar objCalendar;

    /**
     * Copies the picked year, month and day into objCalendar, then updateDate reformats both date
     * strings and the label.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_search_pos);
        // The mode is read before init so that searchBus later takes the passenger or the parcel
        // path.
        boolPassenger = getIntent().getBooleanExtra("flag",true);

        // The helper must exist before init, because updateUI queries the city tables straight
        // away.
        objDatabaseHelper = new DatabaseHelper(this);

        init();
    }

    private void init() {


        objSharedPreferences = getSharedPreferences("pos_office_preferences",MODE_PRIVATE);
        autoCompleteTextViewFrom = findViewById(R.id.autocomplete_textview_from);
        autoCompleteTextViewTo = findViewById(R.id.autocomplete_textview_to);
        btnSearch = findViewById(R.id.btn_search_bus);
        txtDate = findViewById(R.id.txt_journey_date_value);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        // Only the search button is registered here; the date label case in onClick runs only if
        // that view is also given this activity as its listener.
        btnSearch.setOnClickListener(this);

        objCalendar = Calendar.getInstance();
        strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objCalendar.getTime());
        // This display format puts the two-digit day before the first hyphen and the month, comma
        // and year after it, which is what the split on the next line depends on.
        strDisplayDate = new SimpleDateFormat("dd-MMM, yyyy").format(objCalendar.getTime());
        txtDate.setText(getSpannableDateString(strDisplayDate.split("-")[0], strDisplayDate.split("-")[1]));
        // Fills the suggestion lists from whatever cities are already in the database; nothing is
        // fetched from the server at this point.
        updateUI();

    }

    /**
     * The suffix spans start at index 2, so this assumes a two-character day, which the dd pattern
     * provides. For day 21 the day text becomes "21st": the whole text is doubled in size, bold
     * italic and light blue, and "st" is also shrunk to 0.8 and raised as a superscript.
     */
    private SpannableStringBuilder getSpannableDateString(String strDay, String strMonth){
        SpannableString ssDay = new SpannableString(strDay+getDayOfMonthSuffix(Integer.parseInt(strDay)));
        ssDay.setSpan(new RelativeSizeSpan(2f), 0, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssDay.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssDay.setSpan(new ForegroundColorSpan(Color.parseColor("#ADDFFE")), 0, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssDay.setSpan(new RelativeSizeSpan(.8f), 2, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssDay.setSpan(new SuperscriptSpan(), 2, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The month part also carries the comma and year, and is shown bold in dark grey at normal
        // size.
        SpannableString ssMonth = new SpannableString(strMonth);
        ssMonth.setSpan(new RelativeSizeSpan(1f), 0, ssMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssMonth.setSpan(new StyleSpan(Typeface.BOLD), 0, ssMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssMonth.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, ssMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder date = new SpannableStringBuilder();
        date.append(ssDay).append("  ").append(ssMonth);
        return date;
    }

    /**
     * Every touch anywhere hides the keyboard and takes focus off the form before normal dispatch,
     * so no field keeps the keyboard open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Constant.hideSoftKeyboard(PosBusSearchActivity.this);
        findViewById(R.id.relative_layout_bus_search).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns "th" for 11, 12 and 13 before the last digit is checked, because those would
     * otherwise get "st", "nd" or "rd". For example, 22 gives "nd", 12 gives "th" and 3 gives
     * "rd".
     */
    private String getDayOfMonthSuffix(final int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    /**
     * The spinner stays visible until updateUI hides it on success, or until the JSONException or
     * failure paths hide it.
     */
    private void fetchCity() {
        showProgressBar();
        PosCallApi objPosApis = RetrofitClient.getClient().create(PosCallApi.class);
        // The stored API token is sent with the request; if none is saved, an empty string is
        // passed.
        objPosApis.getAllCityPos(objSharedPreferences.getString("api_token", "")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String strResponse = Constant.getParseResponse(PosBusSearchActivity.this, response);
                    JSONObject objResponse = new JSONObject(strResponse);
                    JSONArray objCityJSonArray = objResponse.getJSONArray("city");
                    // The relation object's keys are city ids written as strings, and each value
                    // is kept as a string, later read back as a JSON array of ids.
                    JSONObject objLocationRelationJSonObject = objResponse.getJSONObject("locationCityRelation");
                    Iterator<String> iterator = objLocationRelationJSonObject.keys();
                    // A LinkedHashMap keeps the relations in the order the server listed their
                    // keys.
                    LinkedHashMap<Integer, String> linkedHashMapLocation = new LinkedHashMap<>();
                    while (iterator.hasNext()) {
                        String strKey = iterator.next();
                        linkedHashMapLocation.put(Integer.parseInt(strKey), objLocationRelationJSonObject.getString(strKey));
                    }
                    // Cities and relations are written to the database before updateUI, so the
                    // rebuilt lists read the new rows.
                    objDatabaseHelper.insertLocationPos(objCityJSonArray);
                    objDatabaseHelper.insertLocationRelationPos(linkedHashMapLocation);
                    System.out.println("Final Count=>" + linkedHashMapLocation.size());
                    System.out.println("Final map=>" + linkedHashMapLocation.toString());
                    updateUI();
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

    private void updateUI() {

        // Loading all cities from the local database
        arrobjFromSearchCities = objDatabaseHelper.getAllCitiesPos();

        // The adapter filters PosSearchCity items as the user types, showing each item's string
        // form in the dropdown.
        objFromCityArrayAdapter = new ArrayAdapter<PosSearchCity>(this, android.R.layout.simple_list_item_1, arrobjFromSearchCities);
        autoCompleteTextViewFrom.setAdapter(objFromCityArrayAdapter);


        autoCompleteTextViewFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                autoCompleteTextViewTo.setText("");
                strDestination = "";
                objToCityArrayAdapter = null;
                autoCompleteTextViewTo.setAdapter(null);
            }
        });

        // Picking a suggestion rewrites the From text first, which runs the watcher above and
        // empties the To side, so the destination list is rebuilt here from the new source.
        autoCompleteTextViewFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intSourceId = objFromCityArrayAdapter.getItem(position).getIntCityId();
                strSource = objFromCityArrayAdapter.getItem(position).getStrCityName();
                strSourceDate = objFromCityArrayAdapter.getItem(position).getStrDepartureDate();

                System.out.println("Final Source Date=>"+strSourceDate);

                // An empty relation string means no routes leave this city, which leads to the
                // toast below.
                String strLocations = objDatabaseHelper.getLocationRelationByIdPos(intSourceId);

                if (strLocations.length()>0){
                    ArrayList<Integer> arrintLocationsIds = new ArrayList<>();
                    try {
                        // If the relation text is not valid JSON the error is only logged, so the
                        // ids read up to that point are still used.
                        JSONArray objArrayLocations = new JSONArray(strLocations);
                        for (int i=0; i < objArrayLocations.length(); i++){
                            arrintLocationsIds.add(objArrayLocations.getInt(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrobjToSearchCities = new ArrayList<>();
                    arrobjToSearchCities = objDatabaseHelper.getCityByIdPos(arrintLocationsIds);
                    // The To adapter is set only when the database returned one city for every
                    // related id; otherwise the To field stays without suggestions.
                    if (arrobjToSearchCities.size() == arrintLocationsIds.size()) {
                        objToCityArrayAdapter = new ArrayAdapter<PosSearchCity>(PosBusSearchActivity.this, android.R.layout.simple_list_item_1, arrobjToSearchCities);
                        autoCompleteTextViewTo.setAdapter(objToCityArrayAdapter);
                    }
                } else {
                    Toast.makeText(PosBusSearchActivity.this, "No bus available from this Source city.", Toast.LENGTH_LONG).show();
                }
                System.out.println("Final City==>" + intSourceId);
            }
        });

        autoCompleteTextViewTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(strDestination)) {
                    intDestinationId = 0;
                    strDestination = "";
                }
            }
        });

        autoCompleteTextViewTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from objToCityArrayAdapter, which the From item listener built for the
                // current source.
                intDestinationId = objToCityArrayAdapter.getItem(position).getIntCityId();
                strDestination = objToCityArrayAdapter.getItem(position).getStrCityName();
                System.out.println("Final City==>" + intDestinationId);
            }
        });

        autoCompleteTextViewTo.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard runs the same search as the button; returning
                // false lets the default Done handling still happen.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchBus();
                }
                return false;
            }
        });

        hideProgressBar();
    }

    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Recomputes the API date and the display label from objCalendar after the picker changes it.
     */
    private void updateDate() {
        strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objCalendar.getTime());
        strDisplayDate = new SimpleDateFormat("dd-MMM, yyyy").format(objCalendar.getTime());
        txtDate.setText(getSpannableDateString(strDisplayDate.split("-")[0], strDisplayDate.split("-")[1]));
    }


    /**
     * Clearing the task makes the dashboard the only screen left, so Back from it does not return
     * here.
     */
    public void goToDashboard(View view) {
        Intent i = new Intent(this, PosDashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_bus:
                searchBus();
                break;
            case R.id.txt_journey_date_value:
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(PosBusSearchActivity.this, date, objCalendar.get(Calendar.YEAR),
                        objCalendar.get(Calendar.MONTH),objCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum date is set one second before now, so today can still be picked but
                // earlier days cannot.
                objDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                objDatePickerDialog.show();
                break;
        }
    }

    private void searchBus() {
        Constant.hideSoftKeyboard(PosBusSearchActivity.this);
        findViewById(R.id.relative_layout_bus_search).clearFocus();
        // All three values must be set; strSource and strDestination are non-empty only after
        // picks from the suggestion lists.
        if ((strDate.length() > 0) && (strSource.length() > 0) && (strDestination.length() > 0)) {
            if (boolPassenger){
                // A result of 0 means the source city's departure date needs no warning and the
                // search goes ahead with the chosen date; any other value opens the warning
                // dialog.
                int intFlag = Constant.compareDate(strSourceDate);
                if (intFlag == 0) {
                    Intent intent = new Intent(PosBusSearchActivity.this, PosBusListActivity.class);
                    intent.putExtra("title", "" + strSource + " TO " + strDestination);
                    intent.putExtra("date", strDate);
                    intent.putExtra("source", intSourceId);
                    intent.putExtra("destination", intDestinationId);
                    intent.putExtra("src", strSource);
                    intent.putExtra("dest", strDestination);
                    startActivity(intent);
                } else {
                    openWarningDialog(intFlag);
                }
            } else {
                // Parcel bookings skip the departure-date check and always use the chosen journey
                // date.
                Intent intent = new Intent(PosBusSearchActivity.this, PosParcelBookingActivity.class);
                intent.putExtra("title", "" + strSource + " TO " + strDestination);
                intent.putExtra("date", strDate);
                intent.putExtra("source", intSourceId);
                intent.putExtra("destination", intDestinationId);
                intent.putExtra("src", strSource);
                intent.putExtra("dest", strDestination);
                startActivity(intent);
            }

        } else Toast.makeText(this, "Please search source and destination city.", Toast.LENGTH_SHORT).show();
    }

    private void openWarningDialog(int intFlag) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Warning");

        // set dialog message
        SpannableStringBuilder strMessage = new SpannableStringBuilder();
        // A positive flag gives the "not reached" wording and a negative one gives the "already
        // left" wording; both then ask about the source city's own departure date.
        if (intFlag>0) {
            strMessage.append("You are not reached to ");
            strMessage.append(getBoldSpannableString(strSource));
        } else {
            strMessage.append("You have already left from ");
            strMessage.append(getBoldSpannableString(strSource));
        }
        strMessage.append(".\nAre you sure want to book ticket for the date ");
        // Converts the yyyy-MM-dd source date into the app's display form for the question; the
        // local name hides the field of the same name.
        String strDisplayDate = Constant.getAppFormatDate("yyyy-MM-dd",strSourceDate);
        strMessage.append(getBoldSpannableString(strDisplayDate));
        strMessage.append("?");
        alertDialogBuilder
                .setMessage(strMessage)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        Intent intent = new Intent(PosBusSearchActivity.this, PosBusListActivity.class);
                        intent.putExtra("title", "" + strSource + " TO " + strDestination);
                        // Confirming books for strSourceDate rather than the date picked in the
                        // form.
                        intent.putExtra("date", strSourceDate);
                        intent.putExtra("source", intSourceId);
                        intent.putExtra("destination", intDestinationId);
                        intent.putExtra("src", strSource);
                        intent.putExtra("dest", strDestination);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Makes the whole text bold, so the city name and the date stand out inside the warning
     * message.
     */
    private SpannableString getBoldSpannableString(String str) {
        SpannableString s1 = new SpannableString(str);
        s1.setSpan(new StyleSpan(Typeface.BOLD),0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s1;
    }

    public void backToPreviousPage(View view) {
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden and the activity finished after the normal back handling, so the
        // screen does not stay in the stack with the keyboard open.
        super.onBackPressed();
        Constant.hideSoftKeyboard(PosBusSearchActivity.this);
        finish();
    }
}
