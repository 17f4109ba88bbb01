/*
 * Supplies three report tabs for a pager: sale, consignment and summary. Each tab is a new
 * fragment carrying the same bundle of date range and currency. Fragments are built on demand in
 * getItem. As a FragmentStatePagerAdapter, it may destroy off-screen pages and save their state,
 * so the filters travel in the fragment arguments.
 */
package com.dorrito.pos.office.agent.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.pos.office.agent.fragment.AgentConsignmentReportFragment;
import com.dorrito.pos.office.agent.fragment.AgentSaleReportFragment;
import com.dorrito.pos.office.agent.fragment.AgentSummaryReportFragment;

public class AgentReportPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] TITLES = { "SALE REPORT", "CONSIGNMENT REPORT", "SUMMARY REPORT" };
    private int mNotifCount = 0;
    private String strFromDate;
    private String strToDate;
    private int intCurrencyId;
    private String CurrencyTitle;

    /**
     * With this constructor, the dates and currency title stay null and the currency id stays 0,
     * and those are the values every tab receives.
     */
    public AgentReportPagerAdapter(FragmentManager fm,int notifCount) {
        super(fm);
        this.mNotifCount = notifCount;
    }

    /**
     * Chains to the other constructor with a count of 0, then stores the report filters.
     */
    public AgentReportPagerAdapter(FragmentManager fm, String strFromDate, String strToDate, int intCurrencyId, String currencyTitle) {
        this(fm,0);
        this.strFromDate=strFromDate;
        this.strToDate=strToDate;
        this.intCurrencyId=intCurrencyId;
        this.CurrencyTitle=currencyTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh bundle is built per call, with the keys fromDate, toDate, currencyName and
        // currencyId under which the filters are passed.
        Bundle bundle=new Bundle();
        bundle.putString("fromDate",strFromDate);
        bundle.putString("toDate",strToDate);
        bundle.putString("currencyName",CurrencyTitle);
        bundle.putInt("currencyId",intCurrencyId);
        switch (position) {
            case 0:
                AgentSaleReportFragment fragmentTab1 = new AgentSaleReportFragment();
                fragmentTab1.setArguments(bundle);
                return fragmentTab1;
            case 1:
                AgentConsignmentReportFragment fragmentTab2 = new AgentConsignmentReportFragment();
                fragmentTab2.setArguments(bundle);
                return fragmentTab2;

            case 2:
                AgentSummaryReportFragment fragmentTab3 = new AgentSummaryReportFragment();
                fragmentTab3.setArguments(bundle);
                return fragmentTab3;

            // Any position outside 0 to 2 falls back to the sale report.
            default:
                fragmentTab1 = new AgentSaleReportFragment();
                fragmentTab1.setArguments(bundle);
                return fragmentTab1;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TITLES directly, so it relies on getCount staying at 3 to match the array
        // length.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
