/*
 * Supplies three fixed pager pages, each a fragment for one dispatch state. getItem creates a new
 * fragment whenever the pager asks, and passes it the trip name and route id in a Bundle under
 * "tripName" and "routeId". TITLES gives both the page count and the tab titles, so its entries
 * must stay in step with the switch cases.
 */
package com.dorrito.pos.office.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.pos.office.fragment.CompletedFragment;
import com.dorrito.pos.office.fragment.InTransitFragment;
import com.dorrito.pos.office.fragment.YetToDispatchFragment;

public class VehicleQueuePagerAdapter extends FragmentStatePagerAdapter {
    // bus queue adapter, initialize the variable
    private final String[] TITLES = {"Yet To Dispatch", "In Transit", "Completed"};
    /**
     * The strings stay empty when the count-only constructor is used, so fragments then get empty
     * names and ids.
     */
    private String strTripName = "", strRouteId = "";
    private int mNotifCount = 0, intCurrencyId;

    public VehicleQueuePagerAdapter(FragmentManager fm, int notifCount) {
        super(fm);
        mNotifCount = notifCount;
    }

    /**
     * Chains to the other constructor with a count of 0, then stores the trip and route values
     * used by getItem.
     */
    public VehicleQueuePagerAdapter(FragmentManager fm, String strTripName, String strRouteId) {
        this(fm, 0);
        // bus queue adapter parameter
        this.strTripName = strTripName;
        this.strRouteId = strRouteId;
    }

    @Override
    public Fragment getItem(int position) {
        // bus queue adapter get the visiting fragment
        Bundle objBundle = new Bundle();
        objBundle.putString("tripName", strTripName);
        objBundle.putString("routeId", strRouteId);

        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new YetToDispatchFragment();
                fragment.setArguments(objBundle);
                return fragment;
            case 1:
                fragment = new InTransitFragment();
                fragment.setArguments(objBundle);
                return fragment;
            case 2:
                fragment = new CompletedFragment();
                fragment.setArguments(objBundle);
                return fragment;

            // Any position outside 0 to 2 falls back to the first page. Because getCount returns
            // 3, the pager does not normally ask for one.
            default:
                fragment = new YetToDispatchFragment();
                fragment.setArguments(objBundle);
                return fragment;
        }
    }

    @Override
    public int getCount() {
        // to get the visiting fragment count
        return TITLES.length;
    }

    /**
     * A position past the end of TITLES throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // to get title according to fragment
        return TITLES[position];
    }

}
