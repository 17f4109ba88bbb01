/*
 * Supplies two ViewPager pages, CASH FORWARD and CASH RECEIVED, creating a new CashForwardFragment
 * or CashReceivedFragment each time a page is needed. Both fragments get the same currency name
 * and id through their arguments.
 */
package com.dorrito.pos.office.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.pos.office.fragment.CashForwardFragment;
import com.dorrito.pos.office.fragment.CashReceivedFragment;

/**
 * This an adapter class to handle Cash Forward and Cash Received Data.
 */

public class CashPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The length of this array sets the page count, and its entries give the tab titles.
     */
    private final String[] TITLES = {"CASH FORWARD", "CASH RECEIVED"};
    private int mNotifCount = 0;

    /*Description - These variables are contains Currency id and name*/
    int intSelectedCurrency;
    String strCurrency;

    ///////Constructor////////
    public CashPagerAdapter(FragmentManager fm, int intCount) {
        super(fm);
        mNotifCount = intCount;
    }

    /**
     * Delegates with a count of 0 and then stores the currency. The two-argument constructor
     * leaves the name null and the id 0.
     */
    public CashPagerAdapter(FragmentManager fm, int intCurrency, String strCurreny) {
        this(fm, 0);
        this.intSelectedCurrency = intCurrency;
        this.strCurrency = strCurreny;
    }

    @Override
    public Fragment getItem(int position) {
        // A new Bundle per call gives each fragment its own arguments; the fragments must read
        // these exact keys.
        Bundle args = new Bundle();
        args.putString("currecnyName", strCurrency);
        args.putInt("currencyId", intSelectedCurrency); // Pass currency name and currency id.
        switch (position) {
            case 0:
                CashForwardFragment objCashForward = new CashForwardFragment();
                objCashForward.setArguments(args);
                return objCashForward;

            case 1:
                CashReceivedFragment objCashReceived = new CashReceivedFragment();
                objCashReceived.setArguments(args);
                return objCashReceived;

            // getCount keeps positions at 0 or 1, so this case is reached only through a direct
            // call with another position.
            default:
                CashForwardFragment objCashForward1 = new CashForwardFragment();
                objCashForward1.setArguments(args);
                return objCashForward1;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position outside 0..1 throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
