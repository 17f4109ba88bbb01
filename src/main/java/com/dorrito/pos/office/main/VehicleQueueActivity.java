/*
 * Shows the vehicle queue as tabbed pages in a ViewPager and lets the user filter every page by
 * one route chosen in a dialog. At start the route list is loaded off the main thread into a
 * shared list that backs the dialog's autocomplete. The chosen route's name and id are kept in two
 * fields, and Search or Clear Filter pushes them to three refresh listeners that the page
 * fragments register through the setters. The filter icon carries a red badge while a route filter
 * is applied and loses it when the filter is cleared.
 */
package com.dorrito.pos.office.main;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.google.android.material.tabs.TabLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.VehicleQueuePagerAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class VehicleQueueActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPagerVehicle;
    private VehicleQueuePagerAdapter objVehicleQueuePagerAdapter;

    /**
     * Each listener is set by its fragment through the matching setter; the dialog calls all three
     * without a null check, so each must be registered before Search or Clear Filter is pressed.
     */
    private FragmentRefreshListener yetToDispatchFragmentRefreshListener;

    private FragmentRefreshListener inTransitFragmentRefreshListener;

    private FragmentRefreshListener completedFragmentRefreshListener;

    private ImageView imgFilter;

    /**
     * The current route filter, where an empty route id means no filter; both stay empty until the
     * user picks a route in the dialog.
     */
    private String strTripName = "", strRouteId = "";
    /**
     * Replaced as a whole by the list that FetchRawInformation builds once loading ends.
     */
    private ArrayList<Common> arrobjTrips = new ArrayList<>();
    /**
     * Stays null until the dialog is first opened, and a new adapter is made on each open.
     */
    private ArrayAdapter<Common> objTripArrayAdapter;

    private BadgeView objBadgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_queue);
        tabLayout = findViewById(R.id.tabs);
        viewPagerVehicle = findViewById(R.id.view_pager_vehicle_queue);
        imgFilter = findViewById(R.id.img_filter);

        // call to fetch raw information
        new FetchRawInformation().execute();

        // The filter fields are still empty at this point, so the pages start unfiltered; later
        // filter changes reach the fragments only through the refresh listeners.
        objVehicleQueuePagerAdapter = new VehicleQueuePagerAdapter(getSupportFragmentManager(), strTripName, strRouteId);
        // Keeps up to three pages on each side of the current one alive, so fragments on other
        // tabs are not destroyed when the user switches tabs.
        viewPagerVehicle.setOffscreenPageLimit(3);
        viewPagerVehicle.setAdapter(objVehicleQueuePagerAdapter);
        tabLayout.setupWithViewPager(viewPagerVehicle);
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));

        // Built once and reused; it is bound to the filter icon only when a route search is
        // applied.
        objBadgeView = BadgeFactory.create(this).setTextColor(Color.WHITE).setWidthAndHeight(15, 15)
                .setBadgeBackground(Color.RED).setTextSize(10).setBadgeGravity(Gravity.TOP | Gravity.RIGHT)
                .setShape(1).setSpace(2, 0);
    }

    public void openVehicleQueueFilterDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Select Route");
        View dialogView = getLayoutInflater().inflate(R.layout.vehicle_filter_dialog, null);
        AutoCompleteTextView autoCompleteTextView = dialogView.findViewById(R.id.autocomplete_textview_trips);
        final ImageView imgCancel = dialogView.findViewById(R.id.img_clear_trips);
        builder.setView(dialogView);
        // Wraps the current trip list; if routes have not loaded yet, the list is empty and
        // onPostExecute fills this adapter later.
        objTripArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjTrips);
        autoCompleteTextView.setAdapter(objTripArrayAdapter);

        // Pre-fills the field with the route already in force so the user can see or clear it.
        if (strRouteId.trim().length() > 0) {
            autoCompleteTextView.setText(strTripName);
            imgCancel.setVisibility(View.VISIBLE);
        }

        // Picking a suggestion writes the shared fields at once; Search only reads them.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Constant.hideSoftKeyboard(VehicleQueueActivity.this);
                // getItem uses the adapter's filtered list, so the position matches the suggestion
                // the user tapped even after typing narrows the list.
                strTripName = objTripArrayAdapter.getItem(position).getStrName();
                // The numeric id is kept as text, for example 7 becomes "7", which is what the
                // listeners receive.
                strRouteId = String.valueOf(objTripArrayAdapter.getItem(position)
                        .getIntId());
                imgCancel.setVisibility(View.VISIBLE);
            }
        });

        // Clears only the selection in the dialog; the fragments are not refreshed until Search or
        // Clear Filter is pressed.
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCancel.setVisibility(View.GONE);
                strRouteId = "";
                strTripName = "";
                autoCompleteTextView.setText("");
            }
        });

        // A null listener here, with the real handler attached after show, stops the button from
        // closing the dialog on its own, so the dialog can stay open with a toast when no route is
        // chosen.
        builder.setPositiveButton("Search", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // Resets the filter, tells all three pages to reload unfiltered, and removes the badge
        // from the filter icon.
        builder.setNeutralButton("Clear Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                strTripName = "";
                strRouteId = "";

                getYetToDispatchFragmentRefreshListener()
                        .onRefresh(strTripName, strRouteId);
                getInTransitFragmentRefreshListener()
                        .onRefresh(strTripName, strRouteId);
                getCompletedFragmentRefreshListener()
                        .onRefresh(strTripName, strRouteId);

                if (objBadgeView != null)
                    objBadgeView.unbind();

                dialogInterface.cancel();
                Constant.hideSoftKeyboard(VehicleQueueActivity.this);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns a button only after show, which is why this comes after the dialog is
        // displayed.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strRouteId.trim().length() > 0) {
                    // An empty count leaves the badge as a plain red marker showing that a filter
                    // is active.
                    objBadgeView.setBadgeCount("");
                    objBadgeView.bind(imgFilter);

                    getYetToDispatchFragmentRefreshListener()
                            .onRefresh(strTripName, strRouteId);
                    getInTransitFragmentRefreshListener()
                            .onRefresh(strTripName, strRouteId);
                    getCompletedFragmentRefreshListener()
                            .onRefresh(strTripName, strRouteId);

                    dialog.cancel();
                    Constant.hideSoftKeyboard(VehicleQueueActivity.this);
                } else {
                    Toast.makeText(VehicleQueueActivity.this, "Please select trip", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public FragmentRefreshListener getYetToDispatchFragmentRefreshListener() {
        return yetToDispatchFragmentRefreshListener;
    }

    public void setYetToDispatchFragmentRefreshListener(FragmentRefreshListener yetToDispatchFragmentRefreshListener) {
        this.yetToDispatchFragmentRefreshListener = yetToDispatchFragmentRefreshListener;
    }

    public FragmentRefreshListener getInTransitFragmentRefreshListener() {
        return inTransitFragmentRefreshListener;
    }

    public void setInTransitFragmentRefreshListener(FragmentRefreshListener inTransitFragmentRefreshListener) {
        this.inTransitFragmentRefreshListener = inTransitFragmentRefreshListener;
    }

    public FragmentRefreshListener getCompletedFragmentRefreshListener() {
        return completedFragmentRefreshListener;
    }

    public void setCompletedFragmentRefreshListener(FragmentRefreshListener completedFragmentRefreshListener) {
        this.completedFragmentRefreshListener = completedFragmentRefreshListener;
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Calls finish after the default handling so the activity is closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * doInBackground runs on a worker thread and makes a blocking network call, then onPostExecute
     * runs on the main thread to publish the result.
     */
    private class FetchRawInformation extends AsyncTask<Void, Void, ArrayList<Common>> {
        /**
         * Set on the worker thread and read in onPostExecute, which runs after doInBackground has
         * returned.
         */
        private boolean blnFailed = false;

        @Override
        protected ArrayList<Common> doInBackground(Void... voids) {
            // A new list is built on every run and replaces the old one when loading ends.
            ArrayList<Common> arrobjLoaded = new ArrayList<>();
            try {
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                // execute blocks until the response arrives, which is allowed here because this
                // runs off the main thread.
                Response<ResponseBody> response = objCallApi.getRouteList(Constant.getApiHeader(VehicleQueueActivity.this))
                        .execute();

                String jsonResponse = Constant.getParseResponse(VehicleQueueActivity.this, response);
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // The response must hold a "routes" array whose entries each have an integer "id"
                // and a string "name".
                JSONArray objRouteArray = jsonObject.getJSONArray("routes");
                // If entry three lacks "name", entries one and two are already added, so the list
                // returned is partial and the failure toast is also shown.
                for (int i = 0; i < objRouteArray.length(); i++) {
                    Common objCommonBean = new Common();
                    objCommonBean.setIntId(objRouteArray.getJSONObject(i).getInt("id"));
                    objCommonBean.setStrName(objRouteArray.getJSONObject(i).getString("name"));
                    arrobjLoaded.add(objCommonBean);
                }
            } catch (IOException e) {
                e.printStackTrace();
                blnFailed = true;
            } catch (JSONException e) {
                e.printStackTrace();
                blnFailed = true;
            }
            return arrobjLoaded;
        }

        @Override
        protected void onPostExecute(ArrayList<Common> arrobjLoaded) {
            // Later dialogs wrap this new list directly.
            arrobjTrips = arrobjLoaded;
            // The adapter is null if the dialog was never opened; otherwise its contents are
            // replaced so an open dialog shows the loaded routes.
            if (objTripArrayAdapter != null) {
                objTripArrayAdapter.clear();
                objTripArrayAdapter.addAll(arrobjLoaded);
            }
            if (blnFailed)
                Toast.makeText(VehicleQueueActivity.this, "Unable to load routes", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each page fragment implements this; empty strings for both values mean the filter was
     * cleared.
     */
    public interface FragmentRefreshListener {
        void onRefresh(String strTripName, String strRouteId);
    }
}
