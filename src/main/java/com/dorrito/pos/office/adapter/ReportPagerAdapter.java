/*
 * Supplies a four-page pager of report fragments: sale, consignment, expense and summary. Each
 * page receives the same filter values: date range, city, currency id and name, user type and user
 * id. getItem builds a new argument bundle and a new fragment on each call, and the TITLES order
 * fixes both the page order and the page count.
 */
package com.dorrito.pos.office.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.pos.office.fragment.ConsignmentReportFragment;
import com.dorrito.pos.office.fragment.ExpenseReportFragment;
import com.dorrito.pos.office.fragment.SaleReportFragment;
import com.dorrito.pos.office.fragment.SummaryReportFragment;

public class ReportPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The index order must match the cases in getItem; getCount and getPageTitle both read this
     * array.
     */
    private final String[] TITLES = { "SALE REPORT", "CONSIGNMENT REPORT","EXPENSE REPORT","SUMMARY REPORT"};

	private String strFromDate,strToDate,CurrencyTitle,strCityId,strUserType,strUserId;
	private int intCurrencyId;
    private int mNotifCount = 0;
    /**
     * Sets only the count. Every filter string stays null and the currency id stays 0.
     */
    public ReportPagerAdapter(FragmentManager fm, int mNotifCount) {
        super(fm);
        this.mNotifCount = mNotifCount;
    }

    /**
     * Chains to the first constructor with a count of 0, then stores the filters that getItem
     * copies into every page's arguments.
     */
    public ReportPagerAdapter(FragmentManager fm, String strFromDate, String strToDate, int intCurrencyId, String CurrencyTitle, String strCityId, String strUserType, String strUserId) {
    	this(fm,0);
    	this.strFromDate=strFromDate;
    	this.strToDate=strToDate;
    	this.intCurrencyId=intCurrencyId;
    	this.CurrencyTitle=CurrencyTitle;
    	this.strCityId=strCityId;
    	this.strUserType=strUserType;
    	this.strUserId=strUserId;
    }
  
    @Override
    public Fragment getItem(int position) {
        
    	// A new bundle is built on each call, so no two fragments share one arguments object.
    	// Keys: fromDate, toDate, cityId, currencyName, currencyId, userType, userId.
    	Bundle bundle=new Bundle();
		bundle.putString("fromDate",strFromDate);
		bundle.putString("toDate",strToDate);
		bundle.putString("cityId",strCityId);
		bundle.putString("currencyName",CurrencyTitle);
		bundle.putInt("currencyId",intCurrencyId);
		bundle.putString("userType",strUserType);
		bundle.putString("userId",strUserId);
    	switch (position) {
		case 0:
			SaleReportFragment objSaleReportFragment=new SaleReportFragment();
			objSaleReportFragment.setArguments(bundle);
			return objSaleReportFragment;
		case 1:
			ConsignmentReportFragment objConsignmentReportFragment=new ConsignmentReportFragment();
			objConsignmentReportFragment.setArguments(bundle);
			return objConsignmentReportFragment;
		case 2:
			ExpenseReportFragment objExpenseReportFragment=new ExpenseReportFragment();
			objExpenseReportFragment.setArguments(bundle);
			return objExpenseReportFragment;
		case 3:
			SummaryReportFragment objSummaryReportFragment=new SummaryReportFragment();
			objSummaryReportFragment.setArguments(bundle);
			return objSummaryReportFragment;
			
		// Any position outside 0–3 falls back to the sale report. getCount returns 4, so the pager
		// asks only for positions 0 to 3.
		default:
			SaleReportFragment objDefaultSaleReportFragment=new SaleReportFragment();
			objDefaultSaleReportFragment.setArguments(bundle);
			return objDefaultSaleReportFragment;
		}
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	
        // There is no bounds check here; valid positions come from getCount.
        return TITLES[position];
    }
}
