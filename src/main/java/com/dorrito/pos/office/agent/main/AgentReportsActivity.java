/*
 * Hosts the agent report tabs in a ViewPager and a filter dialog that picks a date range and
 * currency for all of them. init reads the currency list and the selected currency id from
 * preferences, starts both dates at today, and creates the pager adapter with those values. Page
 * fragments register themselves through the three listener setters; afterwards, confirming the
 * filter calls each listener with the new range and currency, and the print action calls only the
 * summary listener with boolPrint true. The listeners must be set before Ok or print is used,
 * because the getters return the fields unchecked. Selecting page index 2 reveals the summary
 * print button and icon.
 */
package com.dorrito.pos.office.agent.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cn.com.vellatro.printer.SmitPrinter;

import com.google.android.material.tabs.TabLayout;
import com.nbbse.mobiprint3.Printer;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentReportPagerAdapter;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.util.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class AgentReportsActivity extends AgentBaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPagerReports;
    private AgentReportPagerAdapter objReportPagerAdapter;
    private Button btnFilter;
    private ImageView imgFilter;
    private boolean boolToggleFilter;

    private Calendar objCalendar;
    /**
     * Both hold dates as year-month-day text; they start as today and change only through the
     * pickers in the filter dialog.
     */
    String strFromDate = "", strToDate = "";
    private Toolbar toolbar;

    /**
     * Id and code of the currency last applied; sent to every refresh together with the dates.
     */
    private int intSelectedCurrencyId;
    private ArrayList<Common> arrobjCurrency;
    private String strCurrencyTitle;
    private SharedPreferences objSharedPreferences;

    /**
     * Set by the fragments through the setters below and called when the filter is confirmed or
     * the summary is printed.
     */
    private FragmentRefreshListener saleFragmentRefreshListener;
    private FragmentRefreshListener summaryFragmentRefreshListener;
    private FragmentRefreshListener consignmentFragmentRefreshListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        init();
    }

    private void init() {
        try {
            // Defaults to 0 when no company currency is stored; if no entry has the stored id,
            // strCurrencyTitle stays null.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();

            // With nothing stored the empty string fails to parse, the catch below runs, and
            // arrobjCurrency stays empty, so the dialog spinner has no rows.
            JSONArray arrCurrency = new JSONArray(objSharedPreferences.getString("currency_detail", ""));

            for (int currency = 0; currency < arrCurrency.length(); currency++) {
                Common objCurrency = new Common();
                objCurrency.setIntId(arrCurrency.getJSONObject(currency).getInt("id"));
                objCurrency.setStrName(arrCurrency.getJSONObject(currency).getString("code"));

                // Remembers the code of the entry matching the stored id as the initial title.
                if (arrCurrency.getJSONObject(currency).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = arrCurrency.getJSONObject(currency).getString("code");
                }

                arrobjCurrency.add(objCurrency);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        objCalendar = Calendar.getInstance();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPagerReports = (ViewPager) findViewById(R.id.view_pager_reports);
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        btnFilter = (Button) toolbar.findViewById(R.id.btn_filter);
        imgFilter = (ImageView) toolbar.findViewById(R.id.img_filter);

        objCalendar = Calendar.getInstance();
        // Both dates start as today, so the first load covers a single day.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // Initial filter values reach the fragments through the adapter; later changes travel only
        // through the refresh listeners.
        objReportPagerAdapter = new AgentReportPagerAdapter(getSupportFragmentManager(), strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle);

        // Keeps up to three pages on each side of the current one alive, so fragments are not torn
        // down as the user swipes between tabs.
        viewPagerReports.setOffscreenPageLimit(3);
        viewPagerReports.setAdapter(objReportPagerAdapter);

        tabLayout.setupWithViewPager(viewPagerReports);

        // A single-colour state list makes selected and unselected tab titles both white.
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        viewPagerReports.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The summary tab shows the print action
                if (position == 2) {
                    findViewById(R.id.btn_print_summary).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_print_summary).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btn_print_summary).setVisibility(View.GONE);
                    findViewById(R.id.img_print_summary).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Mutates the passed calendar to now, steps it back seven days, and returns "from - to" as
     * year-month-day text; if today is the 15th, from is the 8th and to is the 15th.
     */
    public static String getCurrentWeek(Calendar cal) {
        cal.setTime(new Date());
        Date lastDayOfWeek = cal.getTime();
        cal.add(Calendar.DATE, -7);
        Date firstDayOfWeek = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String to = sdf.format(lastDayOfWeek);
        String from = sdf.format(firstDayOfWeek);

        return from + " - " + to;
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void openFilterDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Filter Options");
        // Back presses and outside touches do not close the dialog; only Cancel or an accepted Ok
        // does.
        builder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.select_date_range_dialog_agent, null);

        final Spinner spinnerCurrency = (Spinner) dialogView.findViewById(R.id.spinner_currency_dialog);
        final TextView from = (TextView) dialogView.findViewById(R.id.txt_from_date);
        final TextView to = (TextView) dialogView.findViewById(R.id.txt_to_date);
        final RelativeLayout relativeLayoutFromDate = (RelativeLayout) dialogView.findViewById(R.id.relative_layout_from_date);
        final RelativeLayout relativeLayoutToDate = (RelativeLayout) dialogView.findViewById(R.id.relative_layout_to_date);
        builder.setView(dialogView);

        // Shows the stored date in the app's display format, or a dashed placeholder when none is
        // set.
        if (strFromDate.length() > 0)
            from.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        else
            from.setText("--/--/----");

        if (strToDate.length() > 0)
            to.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        else
            to.setText("--/--/----");

        ArrayAdapter<Common> adapter = new ArrayAdapter<Common>(AgentReportsActivity.this, android.R.layout.simple_spinner_item, arrobjCurrency);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(adapter);

        // Preselects the row whose id matches the applied currency; with no match the spinner
        // keeps its default first row.
        for (int i = 0; i < arrobjCurrency.size(); i++) {
            if (arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId) {
                spinnerCurrency.setSelection(i);
            }
        }

        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh calendar seeded from the current from date, so the picker opens on it; a
                // parse failure leaves it on today.
                objCalendar = Calendar.getInstance();

                if (strFromDate.length() > 0) {
                    try {
                        Date objDate = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(objDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(AgentReportsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so they are set
                        // without adjustment.
                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, month);
                        objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = simpleDateFormat.format(objCalendar.getTime());
                        from.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The to picker needs a from date to anchor it; otherwise only the toast appears.
                if (strFromDate.length() > 0) {
                    // Splits the year-month-day text on dashes; the month piece is reduced by one
                    // because Calendar counts months from zero, so "03" becomes 2 for March.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));

                    DatePickerDialog datePickerDialog = new DatePickerDialog(AgentReportsActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, month);
                            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = simpleDateFormat.format(objCalendar.getTime());
                            to.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                    // The to date cannot be earlier than the from date
                    datePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    datePickerDialog.show();
                } else {
                    Toast.makeText(AgentReportsActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null listener here, replaced in onShow, stops the button from dismissing the dialog
        // automatically, so it stays open when the range check fails.
        builder.setPositiveButton("Ok", null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog locationsDialog = builder.create();

        locationsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A false result from Constant.getDays keeps the dialog open with the
                        // four-day toast; otherwise the new filter is applied.
                        if (Constant.getDays(strFromDate, strToDate)) {
                            // An empty spinner reports position -1, leaving the previous currency
                            // in place.
                            if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                                intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                                strCurrencyTitle = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getStrName();
                            }

                            // All three fragments refresh with boolPrint false, so none of them
                            // prints.
                            getSaleFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, false);
                            getSummaryFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, false);
                            getConsignmentFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, false);

                            dialog.cancel();
                        } else {
                            Toast.makeText(AgentReportsActivity.this, "You can view maximum 4 days reports.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        locationsDialog.show();
    }

    /**
     * Both getters return printer fields inherited from AgentBaseActivity.
     */
    public SmitPrinter getSmitSdkObject() {
        return smitPrinter;
    }

    public Printer getMobiWirePrinterObject() {
        return mobiWirePrinter;
    }

    /**
     * Reuses the current filter values and asks only the summary fragment to refresh with printing
     * turned on.
     */
    public void printSummaryReport(View view) {
        getSummaryFragmentRefreshListener().onRefresh(strFromDate, strToDate, intSelectedCurrencyId, strCurrencyTitle, true);
    }

    /**
     * Single callback for every report page; boolPrint tells the summary page whether to print
     * after refreshing.
     */
    public interface FragmentRefreshListener {
        void onRefresh(String strFromDate, String strToDate, int intCurrencyCode, String strCurrencyTitle, boolean boolPrint);
    }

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

    /**
     * Shows or hides the toolbar filter button and its icon together.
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
}
