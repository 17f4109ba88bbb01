/*
 * Lists a route's in-transit trips page by page in a RecyclerView. fetchYetToDispatchList posts
 * the current page number, the fixed tripStatus "inTransit" and the route id, then parses the
 * trips that come back. updateFilterUI either builds a new adapter for page 1 or appends later
 * pages to the existing one. Scrolling near the end raises intPage through an endless-scroll
 * listener, boolLoadMore keeps one page load in flight at a time, and objActiveCall lets only the
 * newest request change the screen. The host VehicleQueueActivity restarts the list from page 1
 * through the refresh listener set in setListener.
 */
package com.dorrito.pos.office.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.VehicleQueueAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.VehicleQueueActivity;
import com.dorrito.pos.office.model.DispatchTrip;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.EndlessRecyclerOnScrollListener;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by VehicleQueueActivity, because setListener casts getActivity() to it.
 */
public class InTransitFragment extends Fragment {

    private RecyclerView listViewDispatch;
    private TextView txtNoData;
    private String strTripName = "", strRouteId = "";

    /**
     * Created only in updateFilterUI for a first page that has rows; later pages append to it.
     */
    private VehicleQueueAdapter objDispatchTripAdapter;
    /**
     * Set when a scroll starts a further page load, and cleared when that response, failure or
     * parameter error is handled, or on refresh.
     */
    private boolean boolLoadMore;
    /**
     * Page sent with the next request: 1 means a fresh list, and higher values append to it.
     */
    private int intPage = 1;
    private RelativeLayout progressBarCenter, progressBarBottom;
    /**
     * Collects trips from every handled page, while the adapter is given each page's own list.
     */
    private List<DispatchTrip> arrobjDispatchTrips;
    private LinearLayoutManager layoutManager;
    private SharedPreferences objSharedPreferences;
    /**
     * Latest enqueued call. A callback whose call differs from it belongs to a request that has
     * been replaced.
     */
    private Call<ResponseBody> objActiveCall;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_in_transit, container, false);

        strTripName = getArguments().getString("tripName");
        strRouteId = getArguments().getString("routeId");

        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        txtNoData = (TextView) v.findViewById(R.id.txt_no_data_in_transit);
        listViewDispatch = (RecyclerView) v.findViewById(R.id.recycler_view_in_transit);
        progressBarCenter = (RelativeLayout) v.findViewById(R.id.progress_bar_center);
        progressBarBottom = (RelativeLayout) v.findViewById(R.id.progress_bar_bottom);
        layoutManager = new LinearLayoutManager(getActivity());
        arrobjDispatchTrips = new ArrayList<>();
        listViewDispatch.setLayoutManager(layoutManager);

        // Reset here as well, so a recreated view starts from page 1 with no load in progress.
        intPage = 1;
        boolLoadMore = false;

        setListener();

        if (Constant.isNetworkAvailable(getActivity())) {
            fetchYetToDispatchList();
        } else {
            // Offline at creation, the view goes straight to the empty state with intPage at 1,
            // and no message is shown.
            updateFilterUI(new ArrayList<DispatchTrip>());
        }

        return v;
    }

    /**
     * Page 1 uses the centred spinner and later pages the bottom one, so rows already shown stay
     * visible while more load.
     */
    private void decideShowProgress(int intPage) {
        if (intPage > 1) {
            showBottomProgressBar();
        } else {
            showProgressBar();
        }
    }

    private void decideHideProgress(int intPage) {
        if (intPage > 1) {
            hideBottomProgressBar();
        } else {
            hideProgressBar();
        }
    }

    private void fetchYetToDispatchList() {
        try {
            decideShowProgress(intPage);

            // Holds only this page's trips; updateFilterUI shows or appends exactly these.
            final List<DispatchTrip> arrobjTempTrips = new ArrayList<>();

            JSONObject objParams = new JSONObject();
            objParams.put("page", intPage);
            objParams.put("tripStatus", "inTransit");
            objParams.put("routeId", strRouteId);

            System.out.println("Final Param=>" + objParams.toString());

            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

            CallApi callApi = RetrofitClient.getClient().create(CallApi.class);

            Call<ResponseBody> call = callApi.getYetToVehicleQueueList(
                    Constant.getApiHeader(getActivity()),
                    objBody
            );
            // Stored before enqueue so both callbacks can compare against it; a refresh that
            // replaces it makes this request's callbacks return early.
            objActiveCall = call;
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Responses to requests replaced by a refresh are ignored.
                    if (call != objActiveCall) return;
                    // intPage is read when the response arrives, and matches this request's page.
                    decideHideProgress(intPage);
                    try {
                        String strJsonData = Constant.getParseResponse(getActivity(), response);
                        JSONObject objJsonObject = new JSONObject(strJsonData);
                        // Trips are read from the yetToAssignShuttle array; a missing array throws
                        // and goes to the catch with no rows.
                        JSONArray arrjDispatchTripData = objJsonObject.getJSONArray("yetToAssignShuttle");

                        for (int i = 0; i < arrjDispatchTripData.length(); i++) {
                            DispatchTrip objDispatchTrip = new DispatchTrip();
                            // id, tripId, busId, dispatchStatus and the unguarded string fields
                            // are required, and a missing one stops the loop. time, oneDayTrip and
                            // capacity are optional, defaulting to "", "No" and "".
                            objDispatchTrip.setIntDispatchId(arrjDispatchTripData.getJSONObject(i).getInt("id"));
                            objDispatchTrip.setIntTripId(arrjDispatchTripData.getJSONObject(i).getInt("tripId"));
                            objDispatchTrip.setIntBusId(arrjDispatchTripData.getJSONObject(i).getInt("busId"));
                            objDispatchTrip.setStrTripCode(arrjDispatchTripData.getJSONObject(i).getString("trip"));
                            objDispatchTrip.setStrBusRegisterNumber(arrjDispatchTripData.getJSONObject(i).getString("busReg"));
                            objDispatchTrip.setStrDriverName(arrjDispatchTripData.getJSONObject(i).getString("driverName"));
                            objDispatchTrip.setStrDriverPhone(arrjDispatchTripData.getJSONObject(i).getString("driverPhone"));
                            objDispatchTrip.setStrIsHire(arrjDispatchTripData.getJSONObject(i).getString("isHireBus"));
                            objDispatchTrip.setStrStatus(arrjDispatchTripData.getJSONObject(i).getString("tripStatus"));
                            objDispatchTrip.setStrTripDate(arrjDispatchTripData.getJSONObject(i).getString("dateTime"));
                            if (arrjDispatchTripData.getJSONObject(i).has("time"))
                                objDispatchTrip.setStrTripTime(arrjDispatchTripData.getJSONObject(i).getString("time"));
                            else
                                objDispatchTrip.setStrTripTime("");
                            if (arrjDispatchTripData.getJSONObject(i).has("oneDayTrip"))
                                objDispatchTrip.setStrToday(arrjDispatchTripData.getJSONObject(i).getString("oneDayTrip"));
                            else
                                objDispatchTrip.setStrToday("No");
                            if (arrjDispatchTripData.getJSONObject(i).has("capacity"))
                                objDispatchTrip.setStrBookedCapacity(arrjDispatchTripData.getJSONObject(i).getString("capacity"));
                            else
                                objDispatchTrip.setStrBookedCapacity("");
                            objDispatchTrip.setBoolEdit(arrjDispatchTripData.getJSONObject(i).getBoolean("dispatchStatus"));
                            objDispatchTrip.setBoolCompleted(false);

                            arrobjTempTrips.add(objDispatchTrip);
                            arrobjDispatchTrips.add(objDispatchTrip);
                        }
                        boolLoadMore = false;
                        // Clearing the flag first lets the next scroll near the end request
                        // another page.
                        updateFilterUI(arrobjTempTrips);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error partway through still shows the rows read before it. If a
                        // later page yields no rows, intPage steps back one so the next scroll
                        // asks for that page again: page 3 failing empty leaves intPage at 2, and
                        // onLoadMore raises it back to 3.
                        decideHideProgress(intPage);
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrips);
                        if (arrobjTempTrips.isEmpty() && intPage > 1) intPage = intPage - 1;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    // The stack trace is printed even for a replaced request, but only the newest
                    // request changes the screen.
                    if (call != objActiveCall) return;
                    decideHideProgress(intPage);
                    boolLoadMore = false;
                    // On page 1 this shows the no-data text. On later pages it appends nothing,
                    // and the step back below lets the next scroll retry the same page.
                    updateFilterUI(new ArrayList<DispatchTrip>());
                    if (intPage > 1) intPage = intPage - 1;
                }
            });

        } catch (JSONException e) {
            // Reached only when building the parameters fails, before any call is made, so
            // objActiveCall keeps its previous value.
            e.printStackTrace();
            decideHideProgress(intPage);
            boolLoadMore = false;
            updateFilterUI(new ArrayList<DispatchTrip>());
        }
    }

    /**
     * Page 1 replaces the whole list, and later pages are appended. A page above 1 is reached only
     * through the scroll listener added below, so the adapter already exists by then.
     */
    private void updateFilterUI(final List<DispatchTrip> arrListDispatchTrips) {
        if (intPage == 1) {
            if (arrListDispatchTrips.size() > 0) {
                listViewDispatch.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);

                objDispatchTripAdapter = new VehicleQueueAdapter(getActivity(), arrListDispatchTrips);
                listViewDispatch.setAdapter(objDispatchTripAdapter);
                // Old scroll listeners are cleared first, so repeated first pages do not leave
                // several listeners all loading pages.
                listViewDispatch.clearOnScrollListeners();
                listViewDispatch.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        System.out.println("Final page=>" + current_page);
                        // current_page is only printed; the request uses intPage, which rises by
                        // one per accepted load. Example: on page 1 a scroll sets the flag, moves
                        // to page 2 and fetches, and further scrolls are ignored until that reply
                        // clears the flag.
                        if (!boolLoadMore) {
                            boolLoadMore = true;
                            intPage = intPage + 1;
                            fetchYetToDispatchList();
                        }
                    }
                });
            } else {
                // An empty first page hides the list, and this branch adds no scroll listener.
                listViewDispatch.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        } else {
            objDispatchTripAdapter.addDispatchTripList(arrListDispatchTrips);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the page becomes visible after a first page with rows has been shown;
        // before that there is no adapter.
        if (isVisibleToUser) {
            if (objDispatchTripAdapter != null) {
                System.out.println("Final In Transit Update called");
                objDispatchTripAdapter.updateBusData();
            }
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    private void showBottomProgressBar() {
        progressBarBottom.setVisibility(View.VISIBLE);
    }

    private void hideBottomProgressBar() {
        progressBarBottom.setVisibility(View.GONE);
    }

    private void setListener() {
        ((VehicleQueueActivity) getActivity()).setInTransitFragmentRefreshListener(new VehicleQueueActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String strTripName, String strRouteId) {
                // A refresh restarts at page 1 with no load pending and the bottom spinner hidden.
                // The new call replaces objActiveCall, so replies to any earlier page are dropped.
                // Unlike creation, this fetches without checking the network.
                boolLoadMore = false;
                hideBottomProgressBar();
                intPage = 1;
                InTransitFragment.this.strTripName = strTripName;
                InTransitFragment.this.strRouteId = strRouteId;
                fetchYetToDispatchList();
            }
        });
    }
}
