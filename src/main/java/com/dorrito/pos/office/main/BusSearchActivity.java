/*
 * Drives the search screen where a journey is chosen by origin city, destination city and date,
 * and the separate quick-booking dialog that needs only one city and a date. On start it reads the
 * shuttle setting from shared preferences and loads the city list over the network; only after
 * that load succeeds does updateUI attach the adapters and listeners to both city fields. Choosing
 * a dropdown item stores the city id and name in fields, and any later edit to a field clears
 * them, so a search goes through only after picking from the list. searchBus forwards the chosen
 * ids, names and date to BusListActivity or ParcelBookingActivity, depending on the passenger flag
 * from the launching intent.
 */
package com.dorrito.pos.office.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.SearchCity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusSearchActivity extends BaseActivity implements View.OnClickListener{

    private AutoCompleteTextView autoCompleteTextViewFrom,autoCompleteTextViewTo;
    private Button btnSearch;
    private TextView txtDate;
    private RelativeLayout progressBarCenter;
    private SharedPreferences objSharedPreferences;

    /**
     * Backs the From and To dropdowns; it stays null until the first city response has been
     * parsed.
     */
    private List<SearchCity> arrobjSearchCities;
    /**
     * Starts as an empty list so the quick-booking dialog can still build its adapter before any
     * cities have loaded.
     */
    private List<SearchCity> arrobjDialogCities = new ArrayList<>();

    /**
     * A value of 0 means no city is currently chosen; the dialog id is separate so the
     * quick-booking dialog never touches the main form's selection.
     */
    private int intSourceId = 0,intDestinationId = 0, intDialogSourceId = 0;
    /**
     * These hold the exact text of the chosen city, and searchBus tests them for emptiness to
     * decide whether a search may start.
     */
    private String strSource = "",strDestination = "", strDialogSource = "";
    /**
     * strDate uses the yyyy-MM-dd form sent to the next screen, strDisplayDate is only used to
     * build the label, and strDialogDate belongs to the quick-booking dialog.
     */
    private String strDate,strDisplayDate,strDialogDate;
    /**
     * True when the stored is_shuttle preference is non-zero; in passenger mode it locks the date
     * to today.
     */
    private boolean boolShuttle = false;
    /**
     * Taken from the launching intent's flag extra; it chooses the next screen and the allowed
     * date range.
     */
    private boolean boolPassenger;

    /**
     * objCalendar holds the main form's date and objDialogCalendar the dialog's; both start at the
     * current time.
     */
    private Calendar objCalendar, objDialogCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_search);

        // A missing extra counts as passenger mode.
        boolPassenger = getIntent().getBooleanExtra("flag",true);

        init();
    }

    private void init(){
        // The same preference file is read later for user_city_id, which pre-fills the From field.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        if (objSharedPreferences.getInt("is_shuttle",0) == 0){
            boolShuttle = false;

        }
        else {
            boolShuttle = true;

        }

        autoCompleteTextViewFrom = (AutoCompleteTextView)findViewById(R.id.autocomplete_textview_from);
        autoCompleteTextViewTo = (AutoCompleteTextView)findViewById(R.id.autocomplete_textview_to);
        btnSearch = (Button)findViewById(R.id.btn_search_bus);
        txtDate = (TextView)findViewById(R.id.txt_journey_date_value);
        progressBarCenter = (RelativeLayout)findViewById(R.id.progress_bar_center);

        btnSearch.setOnClickListener(this);

        txtDate.setOnClickListener(this);

        objCalendar = Calendar.getInstance();

        // Locale.US keeps the request date in ASCII digits whatever the device locale is.
        strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objCalendar.getTime());
        // The display string splits on its single dash into the day ("dd") and the rest ("MMM,
        // yyyy"), which getSpannableDateString styles separately.
        strDisplayDate = new SimpleDateFormat("dd-MMM, yyyy").format(objCalendar.getTime());
        txtDate.setText(getSpannableDateString(strDisplayDate.split("-")[0],strDisplayDate.split("-")[1]));

        // Without a network no request is made, so the city dropdowns never receive adapters and a
        // search cannot get past validation.
        if (Constant.isNetworkAvailable(this))
            fetchCity();
        else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();


    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen hides the keyboard and clears field focus before the
        // event is passed on as usual.
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_bus_search).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * s1 must be a two-digit day, because the suffix spans begin at index 2; for example "21"
     * becomes "21st", the whole string is shown twice as large, and "st" is then shrunk and raised
     * as a superscript.
     */
    private SpannableStringBuilder getSpannableDateString(String s1, String s2){
        SpannableString s1_spanString = new SpannableString(s1+getDayOfMonthSuffix(Integer.parseInt(s1)));
        s1_spanString.setSpan(new RelativeSizeSpan(2f),0, s1_spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1_spanString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, s1_spanString.length(), 33);
        s1_spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ADDFFE")), 0, s1_spanString.length(), 33);
        s1_spanString.setSpan(new RelativeSizeSpan(0.8f), 2, s1_spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1_spanString.setSpan(new SuperscriptSpan(), 2, s1_spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString s2_spanString = new SpannableString(s2);
        s2_spanString.setSpan(new RelativeSizeSpan(1f),0, s2_spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2_spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, s2_spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2_spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, s2_spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        ssBuilder.append(s1_spanString).append("  ").append(s2_spanString);

        return ssBuilder;
    }

    /**
     * Builds the English ordinal suffix: 11, 12 and 13 always give "th", and otherwise the last
     * digit decides, so 22 gives "nd", 23 gives "rd" and 30 gives "th".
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
     * Shows the progress overlay, which stays up until updateUI succeeds, the JSON cannot be
     * parsed, or the call fails.
     */
    private void fetchCity(){
        showProgressBar();
        RetrofitClient.getClient().create(CallApi.class).getAllCity(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is expected to be a JSON array of objects whose id is a numeric
                    // string and whose name is the city's label.
                    String result = Constant.getParseResponse(BusSearchActivity.this, response);
                    // Both lists are rebuilt on each response and share the same SearchCity
                    // objects.
                    arrobjSearchCities = new ArrayList<>();
                    arrobjDialogCities = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i< jsonArray.length(); i++){
                        SearchCity objCity = new SearchCity();
                        objCity.setIntCityId(Integer.parseInt(jsonArray.getJSONObject(i).getString("id")));
                        objCity.setStrCityName(jsonArray.getJSONObject(i).getString("name"));
                        // The city that matches the user's saved city id becomes the default
                        // origin, so From is pre-filled and already counts as selected.
                        if (objSharedPreferences.getInt("user_city_id",0) == Integer.parseInt(jsonArray.getJSONObject(i).getString("id"))){
                            intSourceId = Integer.parseInt(jsonArray.getJSONObject(i).getString("id"));
                            strSource = jsonArray.getJSONObject(i).getString("name");
                            autoCompleteTextViewFrom.setText(strSource);
                        }

                        arrobjSearchCities.add(objCity);
                        arrobjDialogCities.add(objCity);
                    }
                    // Adapters and listeners are attached only after the list exists, which is why
                    // a parse failure leaves the dropdowns inactive.
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BusSearchActivity.this, "Unable to load cities. Please try again.", Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    private void updateUI(){
        // A single adapter serves both fields, so From and To offer the same cities.
        final ArrayAdapter<SearchCity> objCityArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjSearchCities);
        autoCompleteTextViewFrom.setAdapter(objCityArrayAdapter);
        autoCompleteTextViewTo.setAdapter(objCityArrayAdapter);
        autoCompleteTextViewFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that differs from the last picked name, including a single typed
                // character, drops the selection, so typing a city name by hand never counts as
                // choosing it.
                if (!s.toString().equals(strSource)) {
                    intSourceId = 0;
                    strSource = "";
                }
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
        autoCompleteTextViewFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's getItem resolves the position against the currently filtered list,
                // so it returns the item that was actually tapped.
                intSourceId = objCityArrayAdapter.getItem(i).getIntCityId();
                strSource = objCityArrayAdapter.getItem(i).getStrCityName();
                System.out.println("Final City==>"+intSourceId);
            }
        });
        autoCompleteTextViewTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                intDestinationId = objCityArrayAdapter.getItem(i).getIntCityId();
                strDestination = objCityArrayAdapter.getItem(i).getStrCityName();
                System.out.println("Final City==>"+intDestinationId);
            }
        });

        autoCompleteTextViewTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key on the destination field starts the same search as the
                // button; returning false leaves the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE){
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
     * Keeps the request string and the label in step after the date picker changes objCalendar.
     */
    private void updateDate(){
        strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objCalendar.getTime());
        strDisplayDate = new SimpleDateFormat("dd-MMM, yyyy").format(objCalendar.getTime());
        txtDate.setText(getSpannableDateString(strDisplayDate.split("-")[0],strDisplayDate.split("-")[1]));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            // monthOfYear arrives zero-based, which matches Calendar.MONTH, so it is stored
            // without adjustment.
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateDate();
        }

    };

    public void goToDashboard(View v){
        Intent objHomeIntent = new Intent(this,DashboardActivity.class);
        // Clearing the task makes the dashboard the only activity left, so Back from it does not
        // return here.
        objHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objHomeIntent);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_search_bus:
                searchBus();
                break;
            case R.id.txt_journey_date_value:
                // In passenger mode with shuttle enabled the date picker does not open and the
                // journey date stays today; all other combinations open it.
                if (boolPassenger){
                    if (!boolShuttle)
                        openDatePicker();
                }
                else {
                    openDatePicker();
                }
                break;
        }
    }

    private void openDatePicker(){
        DatePickerDialog dateDialog = new DatePickerDialog(BusSearchActivity.this, date,
                objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                objCalendar.get(Calendar.DAY_OF_MONTH));
        // Subtracting one second keeps today selectable as the earliest day; in parcel mode the
        // same bound is also used as the maximum, so today is the only date allowed.
        dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        if (!boolPassenger)
            dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        dateDialog.show();

    }

    private void searchBus(){
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_bus_search).clearFocus();
        // strDate is set in init and is never empty, so in practice this test checks that both
        // cities were picked from the dropdowns.
        if (strDate.length() > 0 && strSource.length() > 0 && strDestination.length() > 0){
            Intent intent;
            if (boolPassenger){
                intent = new Intent(this, BusListActivity.class);
            }
            else {
                intent = new Intent(this, ParcelBookingActivity.class);
            }
            // The title is built from the chosen names, for example a From of "A" and a To of "B"
            // gives "A TO B".
            intent.putExtra("title",strSource+" TO "+strDestination);
            intent.putExtra("date", strDate);
            intent.putExtra("sourceId", intSourceId);
            intent.putExtra("source", strSource);
            intent.putExtra("destinationId", intDestinationId);
            intent.putExtra("destination", strDestination);
            startActivity(intent);
        }
        else
            Toast.makeText(this, "Please search source and destination city.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each time the dialog opens it starts a fresh calendar at today, while the chosen city id and
     * name persist in fields between openings until the clear icon resets them.
     */
    public void openQuickBookingDialog(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Quick Booking");
        // Since the dialog cannot be cancelled, only the Close and Search buttons dismiss it.
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.quick_search_dialog, null);
        final AutoCompleteTextView autoCompleteTextViewCity = (AutoCompleteTextView) layout.findViewById(R.id.autocomplete_textview_city);
        final ImageView imgClear = (ImageView) layout.findViewById(R.id.img_clear_city);
        final TextView txtJourneyDate = (TextView) layout.findViewById(R.id.txt_journey_date_value_dialog);
        Button btnClose = (Button) layout.findViewById(R.id.btn_close_dialog);
        Button btnSearch = (Button) layout.findViewById(R.id.btn_search_dialog);
        builder.setView(layout);

        objDialogCalendar = Calendar.getInstance();
        strDialogDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objDialogCalendar.getTime());
        // This local variable hides the strDate field, so formatting the dialog's label leaves the
        // main form's request date unchanged.
        String strDate = new SimpleDateFormat("dd-MMM, yyyy").format(objDialogCalendar.getTime());
        txtJourneyDate.setText(getSpannableDateString(strDate.split("-")[0],strDate.split("-")[1]));

        final ArrayAdapter<SearchCity> objCityArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjDialogCities);
        autoCompleteTextViewCity.setAdapter(objCityArrayAdapter);
        autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               intDialogSourceId = objCityArrayAdapter.getItem(i).getIntCityId();
               strDialogSource = objCityArrayAdapter.getItem(i).getStrCityName();
               // The clear icon shows only once a city has been picked, and hides again when it
               // resets the choice.
               imgClear.setVisibility(View.VISIBLE);
                System.out.println("Final City==>"+intDialogSourceId);
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextViewCity.setText("");
                intDialogSourceId = 0;
                strDialogSource = "";
                imgClear.setVisibility(View.GONE);
            }
        });
        txtJourneyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dateDialog = new DatePickerDialog(BusSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        objDialogCalendar.set(Calendar.YEAR, i);
                        objDialogCalendar.set(Calendar.MONTH, i1);
                        objDialogCalendar.set(Calendar.DAY_OF_MONTH, i2);
                        strDialogDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objDialogCalendar.getTime());
                        String date = new SimpleDateFormat("dd-MMM, yyyy").format(objDialogCalendar.getTime());
                        txtJourneyDate.setText(getSpannableDateString(date.split("-")[0],date.split("-")[1]));
                    }
                }, objDialogCalendar.get(Calendar.YEAR), objDialogCalendar.get(Calendar.MONTH),
                        objDialogCalendar.get(Calendar.DAY_OF_MONTH));
                // Only the earliest date is limited here, so the dialog allows any day from today
                // onward whatever the passenger flag is.
                dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dateDialog.show();
            }
        });
        // The dialog is created before the button listeners so that they can dismiss it.
        final AlertDialog objDialog = builder.create();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objDialog.dismiss();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A city counts as chosen only when its id is positive, so text typed without
                // picking an item is rejected.
                if (intDialogSourceId>0){
                    objDialog.dismiss();
                    Intent objIntent = new Intent(BusSearchActivity.this, TripListActivity.class);
                    objIntent.putExtra("date", strDialogDate);
                    objIntent.putExtra("sourceId", intDialogSourceId);
                    objIntent.putExtra("source", strDialogSource);
                    startActivity(objIntent);
                }
                else {
                    Toast.makeText(BusSearchActivity.this, "Please select city", Toast.LENGTH_SHORT).show();
                }
            }
        });
        objDialog.show();
    }

    public void backToPreviousPage(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling, then finish closes this screen.
        super.onBackPressed();
        Constant.hideSoftKeyboard(this);
        finish();
    }
}
