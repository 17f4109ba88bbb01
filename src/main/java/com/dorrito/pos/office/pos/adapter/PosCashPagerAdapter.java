/*
 * Supplies the two tabs of a pager, cash forward and cash received, each as a new fragment whose
 * arguments bundle carries the selected currency's name and id. The page count and titles both
 * come from the TITLES array, so positions 0 and 1 are the only ones the pager asks for.
 */
package com.dorrito.pos.office.pos.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.pos.office.pos.fragments.PosCashForwardFragment;
import com.dorrito.pos.office.pos.fragments.PosCashReceivedFragment;

public class PosCashPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] TITLES = {"CASH FORWARD", "CASH RECEIVED"};
    private int mNotifCount = 0;
    int intSelectedCurrency;
    String strCurrency;

    public PosCashPagerAdapter(FragmentManager fragmentManager, int notifCount) {
        super(fragmentManager);
        mNotifCount = notifCount;
    }

    /**
     * Chains to the other constructor with a count of 0. Only this constructor sets the currency
     * fields, so the first one leaves them at 0 and null, and those values then go into every
     * bundle.
     */
    public PosCashPagerAdapter(FragmentManager fragmentManager, int intSelectedCurrency, String strCurrency) {
        this(fragmentManager, 0);
        this.intSelectedCurrency = intSelectedCurrency;
        this.strCurrency = strCurrency;
    }

    //overriding getPageTitle()
    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        // The fragments must read these exact keys, "currecnyName" and "currencyId", to get the
        // currency.
        bundle.putString("currecnyName", strCurrency);
        bundle.putInt("currencyId", intSelectedCurrency);
        switch (position) {
            case 0:
                PosCashForwardFragment posCashForwardFragment = new PosCashForwardFragment();
                posCashForwardFragment.setArguments(bundle);
                return posCashForwardFragment;
            case 1:
                PosCashReceivedFragment posCashReceivedFragment = new PosCashReceivedFragment();
                posCashReceivedFragment.setArguments(bundle);
                return posCashReceivedFragment;
        }
        PosCashForwardFragment posCashForwardFragment = new PosCashForwardFragment();
        posCashForwardFragment.setArguments(bundle);
        return posCashForwardFragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
