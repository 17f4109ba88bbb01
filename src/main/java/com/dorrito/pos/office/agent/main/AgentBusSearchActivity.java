/*
 * Lets an agent choose a source city, a destination city and a journey date, then opens the bus
 * list or the parcel booking screen with those values. When the screen is created it formats
 * today's date, and if the network is up it requests the city list through Retrofit. The JSON
 * reply is parsed into SearchCity objects, and one adapter built from them feeds both autocomplete
 * fields. Picking a suggestion records that city's id and name, and any later edit that leaves the
 * text different from the recorded name clears them again. The date picker updates a shared
 * Calendar, from which both the outgoing date string and the styled label are rebuilt.
 */
package com.dorrito.pos.office.agent.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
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

public class AgentBusSearchActivity extends AgentBaseActivity implements View.OnClickListener {

    /**
     * Both fields share one adapter, which is attached only after the city list arrives.
     */
    private AutoCompleteTextView autoCompleteTextViewFrom, autoCompleteTextViewTo;
    private Button btnSearch;
    /**
     * Holds the selected journey date; the picker opens at it and writes back into it.
     */
    private Calendar objCalendar;
    /**
     * strDate is the yyyy-MM-dd value passed on to the next screen; strDisplayDate is only used to
     * build the label.
     */
    private String strDate, strDisplayDate;
    private RelativeLayout progressBarCenter;
    /**
     * Stays null until the first successful city response, and each response builds a new list.
     */
    private List<SearchCity> arrobjSearchCities;
    /**
     * Zero means no city has been picked from the suggestions yet.
     */
    private int intSourceId = 0, intDestinationId = 0;
    /**
     * Empty means no pick, and searchBus checks these names rather than the ids.
     */
    private String strSource = "", strDestination = "";
    private TextView txtDate;
    /**
     * True sends the search to the bus list; false sends it to parcel booking and caps the date
     * picker at today.
     */
    private boolean boolPassenger;
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_search_agent);

        // Defaults to passenger mode when the caller sets no "flag" extra.
        boolPassenger = getIntent().getBooleanExtra("flag", true);

        init();
    }

    private void init() {

        // The same preferences hold the api_token that fetchCity sends.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        autoCompleteTextViewFrom = findViewById(R.id.autocomplete_textview_from);
        autoCompleteTextViewTo = findViewById(R.id.autocomplete_textview_to);
        btnSearch = findViewById(R.id.btn_search_bus);
        txtDate = findViewById(R.id.txt_journey_date_value);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        btnSearch.setOnClickListener(this);
        txtDate.setOnClickListener(this);

        objCalendar = Calendar.getInstance();
        strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objCalendar.getTime());
        // No locale is given, so the month abbreviation follows the device default. A date on the
        // fifth of March formats as "05-Mar, " followed by the year.
        strDisplayDate = new SimpleDateFormat("dd-MMM, yyyy").format(objCalendar.getTime());

        // Splitting on "-" gives the two-digit day at index 0 and the month plus year at index 1.
        txtDate.setText(getSpannableDateString(strDisplayDate.split("-")[0], strDisplayDate.split("-")[1]));

        if (Constant.isNetworkAvailable(this))
            fetchCity();
        else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Every touch anywhere hides the keyboard and drops focus before the normal dispatch, so
     * tapping outside a field dismisses typing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Constant.hideSoftKeyboard(AgentBusSearchActivity.this);
        findViewById(R.id.relative_layout_bus_search).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * This method will return SpannableStringBuilder to set style of text view
     *
     * @param day   value of day
     * @param month value of month
     * @return SpannableStringBuilder object
     */
    private SpannableStringBuilder getSpannableDateString(String day, String month) {

        /*This portion is to style day text view*/
        SpannableString ssDay = new SpannableString(day + getDayOfMonthSuffix(Integer.parseInt(day)));
        // These three spans cover the whole day text, for example "05th": double size, bold italic
        // and light blue.
        ssDay.setSpan(new RelativeSizeSpan(2f), 0, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssDay.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssDay.setSpan(new ForegroundColorSpan(Color.parseColor("#ADDFFE")), 0, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Index 2 is where the suffix begins, because the "dd" pattern always gives two digits. In
        // "05th" the "th" (2 to 4) is shrunk and raised as a superscript.
        ssDay.setSpan(new RelativeSizeSpan(.8f), 2, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssDay.setSpan(new SuperscriptSpan(), 2, ssDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        /*This portion is to style month text view*/
        SpannableString ssMonth = new SpannableString(month);
        // The month part keeps its normal size, in bold dark grey.
        ssMonth.setSpan(new RelativeSizeSpan(1f), 0, ssMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssMonth.setSpan(new StyleSpan(Typeface.BOLD), 0, ssMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssMonth.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, ssMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        /*This portion is to give spacing between day and month*/
        SpannableStringBuilder ssbTotal = new SpannableStringBuilder();
        // Two plain spaces separate the styled day from the month text.
        ssbTotal.append(ssDay).append("  ").append(ssMonth);

        return ssbTotal;
    }

    /**
     * This method will return suffix
     *
     * @param day value of date
     * @return suffix that will be appended after day
     */
    private String getDayOfMonthSuffix(final int day) {
        // Checked before the switch because 11, 12 and 13 would otherwise get "st", "nd" and "rd"
        // from their last digit. For example 12 gives "th" here, while 22 falls through to 2 and
        // gives "nd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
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

    /**
     * This method will hit all City service to the server and get all City data
     */
    private void fetchCity() {

        // The progress view is hidden again by updateUI on success, by the JSONException handler,
        // or in onFailure.
        showProgressBar();

        AgentCallApi objCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
        // Sends an empty token if none has been stored.
        Call<ResponseBody> call = objCallApi.getAllCity(objSharedPreferences.getString("api_token", ""));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    String strResponse = Constant.getParseResponse(AgentBusSearchActivity.this, response);

                    // Starts a new list, so a repeat response replaces the cities rather than
                    // adding to them.
                    arrobjSearchCities = new ArrayList<SearchCity>();

                    JSONArray jsonArray = new JSONArray(strResponse);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchCity objCity = new SearchCity();
                        // The id arrives as a string field and is parsed to an int.
                        objCity.setIntCityId(Integer.parseInt(jsonArray.getJSONObject(i).getString("id")));
                        objCity.setStrCityName(jsonArray.getJSONObject(i).getString("name"));
                        arrobjSearchCities.add(objCity);
                    }

                    // Binding the adapters also hides the progress view.
                    updateUI();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AgentBusSearchActivity.this, "Unable to load cities. Please try again.", Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the progress, with no message, so the fields get no
                // suggestions.
                hideProgressBar();
            }
        });
    }

    /**
     * This method will bind all data to the UI component
     */
    private void updateUI() {

        // ArrayAdapter shows each item's toString() in the suggestion rows.
        final ArrayAdapter<SearchCity> objCityArrayAdapter = new ArrayAdapter<SearchCity>(this, android.R.layout.simple_list_item_1, arrobjSearchCities);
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
                // Typing anything other than the last picked name clears both id and name, so free
                // text can never reach the search.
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
                // Same rule for the destination field.
                if (!s.toString().equals(strDestination)) {
                    intDestinationId = 0;
                    strDestination = "";
                }
            }
        });

        autoCompleteTextViewFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItem works on the filtered suggestions, so position maps to the row the user
                // tapped.
                intSourceId = objCityArrayAdapter.getItem(position).getIntCityId();
                strSource = objCityArrayAdapter.getItem(position).getStrCityName();
                System.out.println("Final City==>" + intSourceId);
            }
        });

        autoCompleteTextViewTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                intDestinationId = objCityArrayAdapter.getItem(position).getIntCityId();
                strDestination = objCityArrayAdapter.getItem(position).getStrCityName();
                System.out.println("Final City==>" + intDestinationId);
            }
        });

        // Only the destination field starts a search from the keyboard's Done action.
        autoCompleteTextViewTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchBus();
                }
                // Returning false leaves the default Done handling, such as closing the keyboard,
                // in place.
                return false;
            }
        });

        hideProgressBar();
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Applies the date picked in the date picker dialog to the calendar
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without
            // adjustment.
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }

    };

    /**
     * This method will update the date according to the change that user make on Date picker
     */
    private void updateDate() {
        // Locale.US keeps the digits in the value passed to the next screen as ASCII.
        strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(objCalendar.getTime());
        strDisplayDate = new SimpleDateFormat("dd-MMM, yyyy").format(objCalendar.getTime());
        txtDate.setText(getSpannableDateString(strDisplayDate.split("-")[0], strDisplayDate.split("-")[1]));
    }

    public void goToDashboard(View view) {
        Intent objIntent = new Intent(this, AgentDashboardActivity.class);
        // Clearing the task leaves the dashboard as the only activity, so back does not return
        // here.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_bus:
                searchBus();
                break;

            case R.id.txt_journey_date_value:
                // The dialog opens on the currently selected date, not on today.
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(this, date, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is set one second before now so that today itself stays selectable.
                // In parcel mode the maximum is the same moment, which leaves today as the only
                // choice.
                objDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                if (!boolPassenger)
                    objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                objDatePickerDialog.show();
                break;
        }
    }

    private void searchBus() {

        Constant.hideSoftKeyboard(AgentBusSearchActivity.this);
        findViewById(R.id.relative_layout_bus_search).clearFocus();

        // strDate is filled in init, so in practice this gate depends on both cities having been
        // picked from the suggestions.
        if (strDate.length() > 0 && strSource.length() > 0 && strDestination.length() > 0) {
            Intent objIntent;
            if (boolPassenger)
                objIntent = new Intent(this, AgentBusListActivity.class);
            else
                objIntent = new Intent(this, AgentBookParcelActivity.class);
            // The title joins the two picked names, for example "A TO B".
            objIntent.putExtra("title", strSource + " TO " + strDestination);
            objIntent.putExtra("date", strDate);
            // The city ids travel as int extras named "source" and "destination".
            objIntent.putExtra("source", intSourceId);
            objIntent.putExtra("destination", intDestinationId);
            startActivity(objIntent);
        } else
            Toast.makeText(this, "Please search source and destination city.", Toast.LENGTH_SHORT).show();

    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling, and finish() closes this screen.
        super.onBackPressed();
        Constant.hideSoftKeyboard(AgentBusSearchActivity.this);
        finish();
    }
}
