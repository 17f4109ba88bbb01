/*
 * Hosts a tabbed report screen whose pages are built by ReportPagerAdapter and refreshed through
 * four FragmentRefreshListener callbacks that other components register with the public setters.
 * On creation it loads the stored currency list, shows today's date as both ends of the range,
 * and, depending on the stored user designation, fetches cities and user lists over Retrofit in
 * the background. openFilterDialog lets the user change date range, currency, city and user. On Ok
 * it pushes the filter to every registered listener, provided Constant.getDays accepts the range.
 * printSummaryReport sends the same filter to the summary listener with the print flag set, and
 * the print service is bound in onResume and released in onStop.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cn.com.vellatro.printer.SmitPrinter;

import com.google.android.material.tabs.TabLayout;
import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.ReportPagerAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.SearchCity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on BaseActivity for getPrintIntent, serviceConnection and the three printer handles
 * returned at the end of this class.
 */
public class ReportsActivity extends BaseActivity {

    private TabLayout tabLayout;
    private RelativeLayout progressBarCenter;
    private ViewPager viewPagerReports;
    private Toolbar toolbar;

    private ReportPagerAdapter objReportPagerAdapter;
    private Calendar objCalendar;

    /**
     * Currency choices parsed from preferences, each holding an id and a code; filled once in init
     * and used as the dialog spinner's data.
     */
    private ArrayList<Common> arrobjCurrency;
    /**
     * Id of the currency currently applied to the reports; it starts from the stored company
     * currency and changes only when the dialog's Ok passes validation.
     */
    private int intSelectedCurrencyId;
    /**
     * Code of the applied currency; it stays null if no stored currency id matches
     * intSelectedCurrencyId.
     */
    private String strCurrencyTitle;
    private Button btnFilter;
    private ImageView imgFilter;
    /**
     * Last value passed to setBoolToggleFilter; no method shown reads it back.
     */
    private boolean boolToggleFilter;
    private SharedPreferences objSharedPreferences;
    /**
     * Current range ends in yyyy-MM-dd form; the to-date picker splits strFromDate on "-" and
     * relies on this format.
     */
    String strFromDate = "", strToDate = "";

    /**
     * Cities for the dialog's autocomplete; fetchCity swaps in a new list object, so only dialogs
     * opened after the response see it.
     */
    private ArrayList<SearchCity> arrobjSearchCities;
    /**
     * City filter sent to the fragments; the empty string means no city is selected.
     */
    private String strCityId = "", strCityName = "";
    /**
     * intCitySelectedPosition is -1 when no city is chosen and is only tested for >= 0. intCount
     * counts spinner selection callbacks still to be ignored.
     */
    private int intCitySelectedPosition = -1, intCount = 0;

    /**
     * strUserType holds the user type spinner's text, or the empty string when none applies;
     * strUserId is empty when no user is chosen.
     */
    private String strUserType = "", strUserId = "", strUserName = "";
    /**
     * Web and POS user lists; fetchUsers rebuilds both with a "Select User" entry at index 0.
     */
    private ArrayList<Common> arrobjWebUsers;
    private ArrayList<Common> arrobjPosUsers;

    /**
     * Adapter behind the user autocomplete; it is replaced whenever the user type changes, and the
     * item click handler reads from it.
     */
    private ArrayAdapter<Common> objUserAdapter;

    /**
     * Contract for pages that reload with a new filter; boolPrint is false for a plain refresh and
     * true when printSummaryReport calls it.
     */
    public interface FragmentRefreshListener {
        void onRefresh(String strFromDate, String strToDate, int intCurrencyId, String strCurrencyTitle,
                       boolean boolPrint, String strCityId, String strUserType, String strUserId);
    }

    /**
     * One callback per report page; each is null until its setter is called, and the Ok handler
     * calls all four.
     */
    private FragmentRefreshListener saleFragmentRefreshListener;
    private FragmentRefreshListener summaryFragmentRefreshListener;
    private FragmentRefreshListener consignmentFragmentRefreshListener;
    private FragmentRefreshListener expenseFragmentRefreshListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        // Preferences are opened before init because init reads the currency data, designation and
        // company currency from them.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        init();
    }

    /**
     * Order matters here: currencies are parsed before the adapter is built, because the adapter
     * takes strCurrencyTitle. The view pager is set up before fetches start.
     */
    private void init() {
        try {
            // 0 is the fallback when no company currency was stored.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            // Expects a JSON array of objects with "id" and "code". A missing key yields "", which
            // makes the JSONArray constructor throw, so the list stays empty and the dialog's
            // spinner shows nothing.
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int index = 0; index < jsonArray.length(); index++) {
                Common objCommonPojo = new Common();
                objCommonPojo.setIntId(jsonArray.getJSONObject(index).getInt("id"));
                objCommonPojo.setStrName(jsonArray.getJSONObject(index).getString("code"));
                // Picks the display code for the applied currency; if ids repeat, the last match
                // wins.
                if (jsonArray.getJSONObject(index).getInt("id") == intSelectedCurrencyId)
                    strCurrencyTitle = jsonArray.getJSONObject(index).getString("code");
                arrobjCurrency.add(objCommonPojo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        objCalendar = Calendar.getInstance();

        tabLayout = findViewById(R.id.tabs);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        viewPagerReports = findViewById(R.id.view_pager_reports);
        toolbar = findViewById(R.id.toolbar_top);
        btnFilter = toolbar.findViewById(R.id.btn_filter);
        imgFilter = toolbar.findViewById(R.id.img_filter);

        objCalendar = Calendar.getInstance();

        // Both range ends start as today's date, so the first load covers a single day.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The pager receives the starting filter: empty city, user type and user id mean no filter
        // on those fields.
        objReportPagerAdapter = new ReportPagerAdapter(getSupportFragmentManager(), strFromDate, strToDate,
                intSelectedCurrencyId, strCurrencyTitle, strCityId, strUserType, strUserId);
        // Keeps pages up to four positions from the current one alive, so swiping between report
        // tabs does not destroy their fragments.
        viewPagerReports.setOffscreenPageLimit(4);
        viewPagerReports.setAdapter(objReportPagerAdapter);
        tabLayout.setupWithViewPager(viewPagerReports);
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        viewPagerReports.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Print controls are shown only on the summary tab
                if (i == 3) {
                    findViewById(R.id.btn_print_summary).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_print_summary).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btn_print_summary).setVisibility(View.GONE);
                    findViewById(R.id.img_print_summary).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        arrobjWebUsers = new ArrayList<>();
        arrobjPosUsers = new ArrayList<>();
        arrobjSearchCities = new ArrayList<>();


        // Directors get both the city and user lists, branch managers only the user lists, and
        // every other designation fetches nothing, matching what the dialog later shows.
        if (objSharedPreferences.getString("user_designation", "").equalsIgnoreCase("director")) {
            fetchCity();
            fetchUsers();
        } else if (objSharedPreferences.getString("user_designation", "").equalsIgnoreCase("branchManager")) {
            fetchUsers();
        }

    }

    /**
     * Runs in the background. Until it succeeds the user lists are the empty ones created in init,
     * so the dialog offers no users.
     */
    private void fetchUsers() {
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getUserList(Constant.getApiHeader(this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Constant.getParseResponse turns the Retrofit response into the JSON text that is
                // parsed below.
                String strJsonResponse = Constant.getParseResponse(ReportsActivity.this, response);
                try {
                    JSONObject jsonObject = new JSONObject(strJsonResponse);
                    // New lists are built instead of clearing the old ones. An adapter made
                    // earlier keeps showing the old list until decideUserAdapter is called again.
                    arrobjWebUsers = new ArrayList<>();
                    arrobjPosUsers = new ArrayList<>();
                    JSONArray jsonArray_web = jsonObject.getJSONArray("web");
                    JSONArray jsonArray_pos = jsonObject.getJSONArray("pos");
                    JSONArray jsonArray_cities = jsonObject.getJSONArray("cities");

                    // The placeholder sits at index 0 so that positions in the dropdown line up
                    // with the order of the arrays plus one.
                    arrobjWebUsers.add(new Common("Select User"));
                    arrobjPosUsers.add(new Common("Select User"));

                    for (int index = 0; index < jsonArray_web.length(); index++) {
                        Common objCommonPojo = new Common();
                        objCommonPojo.setIntId(jsonArray_web.getJSONObject(index).getInt("id"));
                        objCommonPojo.setStrName(jsonArray_web.getJSONObject(index).getString("name"));
                        arrobjWebUsers.add(objCommonPojo);
                    }

                    for (int index = 0; index < jsonArray_pos.length(); index++) {
                        Common objCommonPojo = new Common();
                        objCommonPojo.setIntId(jsonArray_pos.getJSONObject(index).getInt("id"));
                        objCommonPojo.setStrName(jsonArray_pos.getJSONObject(index).getString("name"));
                        arrobjPosUsers.add(objCommonPojo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the lists unchanged and shows nothing to the user.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * The print service is bound each time the activity comes to the foreground, so the printer is
     * usable after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // getPrintIntent and serviceConnection are inherited; BIND_AUTO_CREATE starts the service
        // if it is not running.
        Intent intent = getPrintIntent();
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Releases the binding made in onResume; each onStop follows an onResume, so the
        // connection passed here has already been bound.
        super.onStop();
        unbindService(serviceConnection);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish ends the activity explicitly.
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a fresh dialog on each call, seeded from the activity's fields. Date, city and user
     * picks are written to those fields as soon as they are made, while currency is read from the
     * spinner only when Ok is pressed.
     */
    public void openFilterDialog(View view) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        dialog_builder.setTitle("Filter Options");
        dialog_builder.setCancelable(false);

        // Inflated with no parent because AlertDialog supplies the container through setView.
        View dialogView = getLayoutInflater().inflate(R.layout.select_date_range_dialog, null);

        Spinner spinnerCurrency = dialogView.findViewById(R.id.spinner_currency_dialog);

        TextView txtFromDate = dialogView.findViewById(R.id.txt_from_date);
        TextView txtToDate = dialogView.findViewById(R.id.txt_to_date);

        LinearLayout linear_layout_city = dialogView.findViewById(R.id.linear_layout_city);
        LinearLayout linear_layout_user_selection = dialogView.findViewById(R.id.linear_layout_user_selection);

        Spinner spinner_user_type_dialog = dialogView.findViewById(R.id.spinner_user_type_dialog);
        AutoCompleteTextView autocomplete_textview_user = dialogView.findViewById(R.id.autocomplete_textview_user);
        ImageView img_clear_user = dialogView.findViewById(R.id.img_clear_user);

        AutoCompleteTextView autocomplete_textview_city = dialogView.findViewById(R.id.autocomplete_textview_city);
        ImageView img_clear = dialogView.findViewById(R.id.img_clear);

        RelativeLayout relative_layout_from_date = dialogView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout relative_layout_to_date = dialogView.findViewById(R.id.relative_layout_to_date);
        dialog_builder.setView(dialogView);

        // Both dates are shown through Constant.getAppFormatDate; an empty value shows the
        // --/--/---- placeholder.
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
        if (arrobjSearchCities.size() == 0) {
            arrobjSearchCities = new ArrayList<>();
        }

        // The city adapter wraps the current list object, so cities that arrive after the dialog
        // opens are not shown in it.
        ArrayAdapter<SearchCity> objCityAdapter = new
                ArrayAdapter<SearchCity>(this, android.R.layout.simple_list_item_1, arrobjSearchCities);

        // User selection is offered to directors and branch managers, while the city field stays
        // visible only for directors.
        if (objSharedPreferences.getString("user_designation", "").equalsIgnoreCase("director") ||
                objSharedPreferences.getString("user_designation", "").equalsIgnoreCase("branchManager")) {
            linear_layout_city.setVisibility(View.VISIBLE);
            autocomplete_textview_city.setAdapter(objCityAdapter);

            // A position of 0 or more means a city was chosen earlier, so its name and the clear
            // icon are restored.
            if (intCitySelectedPosition >= 0) {
                img_clear.setVisibility(View.VISIBLE);
                autocomplete_textview_city.setText(strCityName);
            }
            linear_layout_user_selection.setVisibility(View.VISIBLE);

            if (objSharedPreferences.getString("user_designation", "").equalsIgnoreCase("branchManager")) {
                linear_layout_city.setVisibility(View.GONE);
            }

        } else {
            linear_layout_city.setVisibility(View.GONE);
            linear_layout_user_selection.setVisibility(View.GONE);
        }

        // The currency spinner shows each Common through its toString.
        ArrayAdapter<Common> objArrayAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objArrayAdapter);

        // Preselects the applied currency. If no id matches, the spinner keeps its default first
        // item, which Ok will then apply.
        for (int index = 0; index < arrobjCurrency.size(); index++) {
            if (arrobjCurrency.get(index).getIntId() == intSelectedCurrencyId) {
                spinnerCurrency.setSelection(index);
            }
        }

        // Skips the first selection callback fired while the dialog is being set up
        intCount = 1;
        // Restores the earlier user type. "web" maps to position 1 and any other non-empty type to
        // position 2, and the selection callback this triggers is one that intCount skips.
        if (strUserType.length() > 0) {
            if (strUserType.equalsIgnoreCase("web")) {
                spinner_user_type_dialog.setSelection(1);
            } else {
                spinner_user_type_dialog.setSelection(2);
            }
        }
        // Builds the user adapter for the restored type. An empty type gives the placeholder-only
        // list, and strUserType is set again as a side effect.
        objUserAdapter = decideUserAdapter(strUserType);
        autocomplete_textview_user.setAdapter(objUserAdapter);
        // A chosen user is shown by name only; strUserId itself is kept unchanged.
        if (strUserId.length() > 0) {
            autocomplete_textview_user.setText(strUserName);
            img_clear_user.setVisibility(View.VISIBLE);
        }

        // The from-date picker opens on the current from date, or on today's date when none is set
        // or the text fails to parse.
        relative_layout_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Calendar is taken so earlier picker changes to the shared objCalendar do
                // not leak into the starting date.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    Date objFromDate = null;
                    try {
                        objFromDate = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(objFromDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Calendar months start at 0 and DatePicker uses the same convention, so the
                // picked month can be stored with no offset.
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(ReportsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                        objCalendar.set(Calendar.YEAR, i);
                        objCalendar.set(Calendar.MONTH, i1);
                        objCalendar.set(Calendar.DAY_OF_MONTH, i2);

                        SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = objSimpleDateFormat.format(objCalendar.getTime());
                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DATE));
                // Subtracting one second keeps today selectable while blocking any future day.
                objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                objDatePickerDialog.show();
            }
        });

        relative_layout_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A to date can only be picked once a from date exists, because the from date
                // becomes the picker's lower bound.
                if (strFromDate.length() > 0) {

                    // The calendar is set from the string parts. For a from date whose month part
                    // is "03", MONTH becomes 2, because Calendar months start at 0.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));

                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(ReportsActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                            objCalendar.set(Calendar.YEAR, i);
                            objCalendar.set(Calendar.MONTH, i1);
                            objCalendar.set(Calendar.DAY_OF_MONTH, i2);

                            SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = objSimpleDateFormat.format(objCalendar.getTime());
                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DATE));

                    // The minimum is the from date, so the to date can never come before it. The
                    // maximum blocks future days just as the from-date picker does.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    objDatePickerDialog.show();
                } else {
                    Toast.makeText(ReportsActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The position i refers to the adapter's current filtered list, which is why the item is
        // read through objCityAdapter and not from arrobjSearchCities.
        autocomplete_textview_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id is stored as text because the refresh callbacks take strCityId as a
                // String.
                strCityId = "" + objCityAdapter.getItem(i).getIntCityId();
                strCityName = objCityAdapter.getItem(i).getStrCityName();
                // Only the sign of this position matters: the dialog later checks it for >= 0 to
                // restore the city name.
                intCitySelectedPosition = i;
                img_clear.setVisibility(View.VISIBLE);
                System.out.println("Final City==>" + i);
            }
        });

        // Clearing returns all three city fields to their "no city" values: empty id, empty name
        // and -1.
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strCityId = "";
                strCityName = "";
                intCitySelectedPosition = -1;
                autocomplete_textview_city.setText("");
                img_clear.setVisibility(View.GONE);
            }
        });

        // A real type change resets the chosen user and rebuilds the autocomplete for the new
        // type. The callbacks counted by intCount are ignored so the restored selection survives.
        spinner_user_type_dialog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With intCount set to 1 before listeners are attached, the first callback only
                // decrements it to 0, and callbacks from then on are handled.
                if (intCount <= 0) {
                    String strUserSelectedText = adapterView.getItemAtPosition(i).toString();

                    strUserId = "";
                    strUserName = "";
                    autocomplete_textview_user.setText("");
                    img_clear_user.setVisibility(View.GONE);

                    // The selected item's text becomes strUserType through decideUserAdapter; text
                    // other than "web" or "pos" clears it.
                    objUserAdapter = decideUserAdapter(strUserSelectedText);
                    autocomplete_textview_user.setAdapter(objUserAdapter);
                } else {
                    intCount--;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The id and name come from objUserAdapter, the adapter for the current type, so they
        // match the list the user picked from.
        autocomplete_textview_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking the "Select User" placeholder also stores its id and name, because no
                // position is excluded here.
                strUserId = "" + objUserAdapter.getItem(i).getIntId();
                strUserName = objUserAdapter.getItem(i).getStrName();
                img_clear_user.setVisibility(View.VISIBLE);
            }
        });

        img_clear_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strUserId = "";
                strUserName = "";
                autocomplete_textview_user.setText("");
                img_clear_user.setVisibility(View.GONE);
            }
        });

        // A null listener still creates the button; its real handler is attached in onShow.
        dialog_builder.setPositiveButton("Ok", null);
        dialog_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        // The dialog is created, not shown, so the show listener can be attached before the first
        // display.
        AlertDialog objDialog = dialog_builder.create();

        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // Overrides the positive button so the dialog stays open when the date range is invalid
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Constant.getDays judges the stored range. When it returns false, the
                        // toast appears and the dialog stays open so the range can be corrected.
                        if (Constant.getDays(strFromDate, strToDate)) {

                            // A position of -1 means the spinner is empty, for example after the
                            // currency JSON failed to parse, so the applied currency is left as it
                            // was.
                            if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                                intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                                strCurrencyTitle = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getStrName();
                            }
                            // All four pages receive the same filter with printing off. Each
                            // listener must have been registered first, since the getter returns
                            // the field as it stands.
                            getSaleFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, false, strCityId, strUserType, strUserId);
                            getSummaryFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, false, strCityId, strUserType, strUserId);
                            getConsignmentFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, false, strCityId, strUserType, strUserId);
                            getExpenseFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, false, strCityId, strUserType, strUserId);
                            // The dialog is closed only on this path, after the refresh has been
                            // sent.
                            dialog.cancel();
                        } else {
                            Toast.makeText(ReportsActivity.this, "You can view maximum 4 days reports.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });

        objDialog.show();
    }

    /**
     * Chooses the list for a user type, matching "web" or "pos" in any letter case. As a side
     * effect it stores that type in strUserType, or the empty string for any other text, together
     * with a single "Select User" entry.
     */
    private ArrayAdapter<Common> decideUserAdapter(String strUserSelectedText) {
        ArrayAdapter<Common> objUserAdapter;
        // Assigning first and clearing only in the else branch means that known types keep the
        // text exactly as it was passed in.
        strUserType = strUserSelectedText;
        if (strUserSelectedText.equalsIgnoreCase("web")) {
            objUserAdapter = new
                    ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjWebUsers);
        } else if (strUserSelectedText.equalsIgnoreCase("pos")) {
            objUserAdapter = new
                    ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjPosUsers);
        } else {
            // Any other text, such as the placeholder entry, means no type filter.
            strUserType = "";
            ArrayList<Common> arrobjCommon = new ArrayList<>();
            Common objCommon = new Common();
            objCommon.setStrName("Select User");
            arrobjCommon.add(objCommon);

            objUserAdapter = new
                    ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjCommon);
        }
        return objUserAdapter;
    }

    /**
     * Called with a View so it can serve as a layout click handler. It resends the current filter
     * to the summary page with boolPrint true.
     */
    public void printSummaryReport(View view) {
        getSummaryFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, true, strCityId, strUserType, strUserId);
    }

    /**
     * The four getters return the registered callbacks as they are, or null if their setter was
     * never called.
     */
    public FragmentRefreshListener getSaleFragmentRefreshListener() {
        return saleFragmentRefreshListener;
    }

    public void setSaleFragmentRefreshListener(FragmentRefreshListener saleFragmentRefreshListener) {
        this.saleFragmentRefreshListener = saleFragmentRefreshListener;
    }

    public FragmentRefreshListener getSummaryFragmentRefreshListener() {
        return summaryFragmentRefreshListener;
    }

    public void setSummaryFragmentRefreshListener(FragmentRefreshListener summaryFragmentRefreshListener) {
        this.summaryFragmentRefreshListener = summaryFragmentRefreshListener;
    }

    public FragmentRefreshListener getConsignmentFragmentRefreshListener() {
        return consignmentFragmentRefreshListener;
    }

    public void setConsignmentFragmentRefreshListener(FragmentRefreshListener consignmentFragmentRefreshListener) {
        this.consignmentFragmentRefreshListener = consignmentFragmentRefreshListener;
    }

    public FragmentRefreshListener getExpenseFragmentRefreshListener() {
        return expenseFragmentRefreshListener;
    }

    public void setExpenseFragmentRefreshListener(FragmentRefreshListener expenseFragmentRefreshListener) {
        this.expenseFragmentRefreshListener = expenseFragmentRefreshListener;
    }

    /**
     * Shows or hides the toolbar's filter button and icon together, so they always share the same
     * visibility.
     */
    public void setBoolToggleFilter(boolean boolToggleFilter) {
        this.boolToggleFilter = boolToggleFilter;
        if (boolToggleFilter) {
            btnFilter.setVisibility(View.VISIBLE);
            imgFilter.setVisibility(View.VISIBLE);
        } else {
            btnFilter.setVisibility(View.GONE);
            imgFilter.setVisibility(View.GONE);
        }
    }

    /**
     * These three getters return printer handles held by the base activity, for pages that print.
     */
    public SmitPrinter getSmitSdkObject() {
        return smitPrinter;
    }

    public Printer getMobiWirePrinterObject() {
        return mobiWirePrinter;
    }

    public PrinterInterface getPrinterInterfaceObject() {
        return printInterfaceService;
    }

    /**
     * Runs in the background. Until it succeeds the dialog's city list stays empty, and a failure
     * only hides the progress bar.
     */
    private void fetchCity() {

        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getAllCity(Constant.getApiHeader(this));

        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // The body is expected to be a JSON array of objects with "id" and "name".
                    String strJsonResponse = Constant.getParseResponse(ReportsActivity.this, response);
                    // A new list replaces the old one, so the city adapter of a dialog that is
                    // already open keeps the previous data.
                    arrobjSearchCities = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(strJsonResponse);

                    for (int index = 0; index < jsonArray.length(); index++) {
                        SearchCity objSearchCity = new SearchCity();
                        // The id arrives as a string and is converted to an int here.
                        objSearchCity.setIntCityId(Integer.parseInt(jsonArray.getJSONObject(index).getString("id")));
                        objSearchCity.setStrCityName(jsonArray.getJSONObject(index).getString("name"));
                        arrobjSearchCities.add(objSearchCity);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Hiding the progress bar on a parse failure keeps the screen usable.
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
     * Shows and hides the centered progress overlay; hideProgressBar is called on both fetchCity
     * error paths.
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }
}
