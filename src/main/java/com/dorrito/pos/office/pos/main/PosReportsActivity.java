/*
 * Shows report pages in a tabbed ViewPager for one currency over the current calendar month, and
 * lets the user switch currency or print a summary. onCreate zeroes the static totals and reads
 * the company currency id from preferences. init then looks up that currency's code in the stored
 * "currency_detail" JSON, works out the first-to-last-day date range, and hands the id and code to
 * the pager adapter. Fragments register FragmentRefreshListener callbacks through the setters. The
 * currency dialog and the print button later call onRefresh on those listeners.
 */
package com.dorrito.pos.office.pos.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.pos.adapter.PosReportPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This activity is used to show the all reports.
 */
public class PosReportsActivity extends AppCompatActivity {

    private SharedPreferences objSharedPreferences;
    private TabLayout tabLayout;
    private ViewPager viewPagerReports;
    private Calendar objCalendar;
    private PosReportPagerAdapter objReportPagerAdapter;

    private boolean boolFrom;
    /**
     * Both dates are in dd-MM-yyyy form, and init sets them to the first and last day of the
     * current month; in a 30-day month they start with 01 and 30.
     */
    String strFromDate = "", strToDate = "";
    /**
     * Starts from the "company_currency_id" preference (0 if absent) and is replaced whenever a
     * currency is picked in openFilterDialog.
     */
    private int intSelectedCurrencyId;
    /**
     * The code of the currency whose id equals intSelectedCurrencyId; it stays null if no entry in
     * currency_detail has that id.
     */
    private String strCurrencyTitle;
    /**
     * These are static, so the values outlive any single activity instance and are visible to
     * every class that reads them through this class.
     */
    public static int intTotalSale, intTotalConsignment,
            intTotalApproveExpense, intTotalOutStanding;
    public static double dblTotalExpense;

    /**
     * There is one listener per report page, each installed by its fragment through the matching
     * setter; each stays null until it is set.
     */
    private FragmentRefreshListener saleFragmentRefreshListener,
            consignmentFragmentRefreshListener, expenseFragmentRefreshListener,
            summaryFragmentRefreshListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_pos);

        // The shared totals are zeroed on each creation so that figures from an earlier visit do
        // not carry over into this one.
        intTotalSale = 0;
        intTotalConsignment = 0;
        dblTotalExpense = 0;
        intTotalApproveExpense = 0;


        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        intSelectedCurrencyId=objSharedPreferences.getInt("company_currency_id",0);
        init();
    }

    private void init() {
        try {
            intSelectedCurrencyId=objSharedPreferences.getInt("company_currency_id",0);
            // A linear search over the stored currency list; if several entries share the id, the
            // last match wins. If the stored text is not a JSON array, the constructor throws, the
            // exception is caught, and strCurrencyTitle stays unset.
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail",""));
            for (int i = 0; i <jsonArray.length() ; i++) {
                if(jsonArray.getJSONObject(i).getInt("id")==intSelectedCurrencyId){
                    strCurrencyTitle=jsonArray.getJSONObject(i).getString("code");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        objCalendar = Calendar.getInstance();

        tabLayout = findViewById(R.id.tabs);
        viewPagerReports = findViewById(R.id.view_pager_reports);

        Calendar objCalFirst = Calendar.getInstance();
        // getActualMinimum and getActualMaximum give the real first and last day of this month,
        // whether it has 28, 29, 30 or 31 days. Only the day field changes, so the month and year
        // stay current.
        objCalFirst.set(Calendar.DAY_OF_MONTH, objCalFirst.getActualMinimum(Calendar.DAY_OF_MONTH));
        strFromDate = new SimpleDateFormat("dd-MM-yyyy").format(objCalFirst.getTime());

        objCalFirst.set(Calendar.DAY_OF_MONTH, objCalFirst.getActualMaximum(Calendar.DAY_OF_MONTH));
        strToDate = new SimpleDateFormat("dd-MM-yyyy").format(objCalFirst.getTime());

        // The adapter receives the currency id and code only here; later currency changes reach
        // the pages only through the refresh listeners.
        objReportPagerAdapter = new PosReportPagerAdapter(getSupportFragmentManager(),intSelectedCurrencyId,strCurrencyTitle);

        // Keeps every page retained, so a tab tapped from any other page already has its view.
        viewPagerReports.setOffscreenPageLimit(3);
        viewPagerReports.setAdapter(objReportPagerAdapter);
        tabLayout.setupWithViewPager(viewPagerReports);
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        // The print-summary button and image are visible only while the page at index 3 is
        // selected, and are GONE (taking no space) on every other page. This callback does not
        // fire for the initial page, so the controls start in the state the layout gives them.
        viewPagerReports.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if(i==3){
                    findViewById(R.id.btn_print_summary).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_print_summary).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.btn_print_summary).setVisibility(View.GONE);
                    findViewById(R.id.img_print_summary).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Callback used by the report fragments to reload their data for a currency
     */
    public interface FragmentRefreshListener {

        /**
         * flag is false when a currency change asks for a reload, and true when printSummaryReport
         * asks the summary listener to print.
         */
        void onRefresh(int currencyId, String strCurrencyName, boolean flag);
    }

    /**
     * Method is for back to previous page
     *
     * @param view
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Method is to handle back press event
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a single-choice list of currency codes from "currency_detail", preselecting the
     * current currency, or index 0 if none matches. Called from the layout with the clicked view.
     * If the stored text is not a JSON array, the exception is caught and no dialog appears.
     */
    public void openFilterDialog(View view) {

        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(PosReportsActivity.this);
            builder.setTitle("Select Currency");
            // Back presses and outside taps do not close the dialog; only a choice or the Cancel
            // button does.
            builder.setCancelable(false);
            final JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail",""));
            // s and currencyList are filled in the same order, so the dialog's which index
            // addresses both.
            CharSequence[] s = new CharSequence[jsonArray.length()];
            final ArrayList<Common> currencyList = new ArrayList<>();
            int intSelected=0;
            for (int i = 0; i <jsonArray.length() ; i++) {
                s[i]=jsonArray.getJSONObject(i).getString("code");
                Common obj = new Common();
                obj.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                obj.setStrName(jsonArray.getJSONObject(i).getString("code"));
                if(intSelectedCurrencyId==jsonArray.getJSONObject(i).getInt("id")){
                    intSelected=i;
                }
                currencyList.add(obj);
            }

            builder.setSingleChoiceItems(s, intSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If the page at index 3 is showing, the pager first moves to page 0, because
                    // that page's listener is not among those refreshed below.
                    if(viewPagerReports.getCurrentItem() == 3 ){
                        viewPagerReports.setCurrentItem(0);
                    }
                    intSelectedCurrencyId=currencyList.get(which).getIntId();
                    strCurrencyTitle=currencyList.get(which).getStrName();


                    // The sale, consignment and expense listeners must all be registered before a
                    // choice is made, since each is called directly here with the new id and code.
                    getSaleFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle
                        ,false);
                    getConsignmentFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle
                        ,false);
                    getExpenseFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle
                        ,false);

                    dialog.dismiss();
                }
            });

            // Cancel sits in the positive-button slot and only dismisses the dialog, so the
            // current currency stays unchanged.
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public FragmentRefreshListener getSaleFragmentRefreshListener() {
        return saleFragmentRefreshListener;
    }

    public void setSaleFragmentRefreshListener(FragmentRefreshListener saleFragmentRefreshListener) {
        this.saleFragmentRefreshListener = saleFragmentRefreshListener;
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

    public FragmentRefreshListener getSummaryFragmentRefreshListener() {
        return summaryFragmentRefreshListener;
    }

    public void setSummaryFragmentRefreshListener(FragmentRefreshListener summaryFragmentRefreshListener) {
        this.summaryFragmentRefreshListener = summaryFragmentRefreshListener;
    }

    /**
     * Sends the current currency with flag true to the summary listener, which must already be
     * registered.
     */
    public void printSummaryReport(View view){
        getSummaryFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle, true);
    }
}
