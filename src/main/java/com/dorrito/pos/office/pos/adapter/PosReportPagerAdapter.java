/*
 * Supplies a pager of four report pages: sale, consignment, expense and summary. Every page gets
 * the same currency arguments. The TITLES array sets both the page count and the tab labels, and
 * its order must match the cases in getItem.
 */
package com.dorrito.pos.office.pos.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.pos.office.pos.fragments.PosConsignmentReportFragment;
import com.dorrito.pos.office.pos.fragments.PosExpenseReportFragment;
import com.dorrito.pos.office.pos.fragments.PosSaleReportFragment;
import com.dorrito.pos.office.pos.fragments.PosSummaryReportFragment;

public class PosReportPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] TITLES = {"SALE REPORT", "CONSIGNMENT REPORT", "EXPENSE REPORT", "SUMMARY REPORT"};

    /**
     * Holds the iAdCount constructor value and is passed to every page as the "currencyId"
     * argument.
     */
    private int mNotifCount = 0;
    private String strFromDate;
    private String strToDate;
    private String strCurrencyTitle;

    /**
     * Delegates with currency ID 0 and an empty currency name, then stores the two dates.
     */
    public PosReportPagerAdapter(FragmentManager fm, String strFromDate, String strToDate) {
        this(fm, 0, "");
        this.strFromDate = strFromDate;
        this.strToDate = strToDate;
    }

    public PosReportPagerAdapter(FragmentManager fm, int iAdCount, String strCurrencyTitle) {
        super(fm);
        this.mNotifCount = iAdCount;
        this.strCurrencyTitle = strCurrencyTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // A new Bundle is built on each call, so pages never share one arguments instance.
        // Positions outside 0 to 3 fall back to a sale report page.
        Bundle b = new Bundle();
        b.putInt("currencyId", mNotifCount);
        b.putString("currencyName", strCurrencyTitle);
        switch (position) {
            case 0:
                PosSaleReportFragment objSaleReportFragment = new PosSaleReportFragment();
                objSaleReportFragment.setArguments(b);
                return objSaleReportFragment;
            case 1:
                PosConsignmentReportFragment consignmentReportFragment = new PosConsignmentReportFragment();
                consignmentReportFragment.setArguments(b);
                return consignmentReportFragment;
            case 2:
                PosExpenseReportFragment objExpenseReportFragment = new PosExpenseReportFragment();
                objExpenseReportFragment.setArguments(b);
                return objExpenseReportFragment;
            case 3:
                PosSummaryReportFragment objSummaryReportFragment = new PosSummaryReportFragment();
                objSummaryReportFragment.setArguments(b);
                return objSummaryReportFragment;
            default:
                PosSaleReportFragment saleReportFragment = new PosSaleReportFragment();
                saleReportFragment.setArguments(b);
                return saleReportFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here, unlike getItem,
        // which falls back to a sale report page.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
