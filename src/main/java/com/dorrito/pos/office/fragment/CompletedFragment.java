/*
 * Shows completed trips for one route as a paged list that loads more as the user scrolls.
 * onCreateView reads the route from the arguments, registers a refresh listener with
 * VehicleQueueActivity and loads page 1; each page is posted as JSON with the page number, the
 * completed status and the route id. A page-1 result builds a new adapter and attaches a scroll
 * listener that, near the end of the list, increments intPage and fetches the next page, which is
 * appended to the adapter. boolLoadMore keeps scrolling from starting a load while one is pending,
 * and intPage also serves as the stamp that drops answers made stale by a refresh.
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

public class CompletedFragment extends Fragment {

    private VehicleQueueAdapter objDispatchTripAdapter;
    /**
     * Collects every parsed trip across pages; the adapter is built from the per-page list
     * instead.
     */
    private List<DispatchTrip> arrobjDispatchTrips;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter, progressBarBottom;
    private TextView txtNoData;
    private RecyclerView listViewDispatch;

    private LinearLayoutManager layoutManager;
    /**
     * True while a scroll-started or refresh load is pending; onLoadMore fetches only when it is
     * false, and each answer or failure for the current page clears it.
     */
    private boolean boolLoadMore;

    private String strTripName = "";
    private String strRouteId = "";
    /**
     * Page to request next, starting at 1; updateFilterUI also reads it to choose between building
     * a new adapter (page 1) and appending.
     */
    private int intPage = 1;

    public CompletedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completed, container, false);

        strTripName = getArguments().getString("tripName");
        strRouteId = getArguments().getString("routeId");

        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences",Context.MODE_PRIVATE);

        txtNoData = view.findViewById(R.id.txt_no_data_completed);
        listViewDispatch = view.findViewById(R.id.recycler_view_completed);
        progressBarCenter = view.findViewById(R.id.progress_bar_center);
        progressBarBottom = view.findViewById(R.id.progress_bar_bottom);

        layoutManager = new LinearLayoutManager(getActivity());
        arrobjDispatchTrips = new ArrayList<>();

        listViewDispatch.setLayoutManager(layoutManager);

        // Reset so a recreated view starts again from page 1 with scrolling loads allowed.
        intPage = 1;
        boolLoadMore = false;

        // Registered before the first fetch, so a refresh can arrive while page 1 is still
        // loading.
        setListener();

        // Offline, an empty page-1 result shows the no-data text and no scroll listener is
        // attached.
        if (Constant.isNetworkAvailable(getActivity())){
            fetchYetToDispatchList();
        }else{
            updateFilterUI(new ArrayList<DispatchTrip>());
        }

        return view;
    }

    /**
     * Page 1 uses the centered progress bar and later pages the bottom one; for example, page 3
     * shows the bottom bar.
     */
    private void decideShowProgress(int intPageSend){
        if (intPageSend > 1){
            showBottomProgressBar();
        }else{
            showProgressBar();
        }
    }

    private void decideHideProgress(int intPageSend){
        if (intPageSend > 1){
            hideBottomProgressBar();
        }else{
            hideProgressBar();
        }
    }

    /**
     * Sends the request for intPage; intPageSend keeps that page so the callbacks can tell whether
     * a refresh has reset intPage in the meantime.
     */
    private void fetchYetToDispatchList(){

        try {
            decideShowProgress(intPage);
            final int intPageSend = intPage;

            // Per-page list handed to updateFilterUI, so only this page's trips are shown or
            // appended.
            final List<DispatchTrip> arrobjTempTrip = new ArrayList<>();

            JSONObject objJsonObject = new JSONObject()
                    .put("page",intPage)
                    .put("tripStatus","completed")
                    .put("routeId",strRouteId);

            System.out.println("Final Param=>"+objJsonObject.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);

            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"),objJsonObject.toString());

            Call<ResponseBody> objCall = objCallApi.getYetToVehicleQueueList(Constant.getApiHeader(getActivity()),objRequestBody);

            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A response for a page that a refresh has since replaced is dropped, so
                    // intPage here is the page that was requested.
                    if (intPageSend != intPage) {
                        // Hides the bar chosen by the old page; for example, a page-3 answer that
                        // arrives after a refresh hides the bottom bar while page 1's center bar
                        // stays up.
                        decideHideProgress(intPageSend);
                        return;
                    }
                    decideHideProgress(intPage);
                    try {
                        String strResponse = Constant.getParseResponse(getActivity(), response);
                        System.out.println("Final Completed=>" + strResponse);
                        JSONObject objResponse = new JSONObject(strResponse);

                        // A missing array throws before any row is added, so the catch passes on
                        // an empty page.
                        JSONArray arrPayload = objResponse.getJSONArray("yetToAssignShuttle");
                        for (int intJ = 0; intJ < arrPayload.length(); intJ++) {
                            DispatchTrip objDispatchTrip = new DispatchTrip();

                            objDispatchTrip.setIntDispatchId(arrPayload.getJSONObject(intJ).getInt("id"));
                            objDispatchTrip.setIntTripId(arrPayload.getJSONObject(intJ).getInt("tripId"));
                            objDispatchTrip.setIntBusId(arrPayload.getJSONObject(intJ).getInt("busId"));
                            objDispatchTrip.setStrTripCode(arrPayload.getJSONObject(intJ).getString("trip"));
                            objDispatchTrip.setStrBusRegisterNumber(arrPayload.getJSONObject(intJ).getString("busReg"));
                            objDispatchTrip.setStrDriverName(arrPayload.getJSONObject(intJ).getString("driverName"));
                            objDispatchTrip.setStrDriverPhone(arrPayload.getJSONObject(intJ).getString("driverPhone"));
                            objDispatchTrip.setStrIsHire(arrPayload.getJSONObject(intJ).getString("isHireBus"));
                            objDispatchTrip.setStrStatus(arrPayload.getJSONObject(intJ).getString("tripStatus"));
                            objDispatchTrip.setStrTripDate(arrPayload.getJSONObject(intJ).getString("dateTime"));
                            // time, oneDayTrip and capacity are optional and get defaults when
                            // absent; every other key is required and throws when missing.
                            if (arrPayload.getJSONObject(intJ).has("time"))
                                objDispatchTrip.setStrTripTime(arrPayload.getJSONObject(intJ).getString("time"));
                            else
                                objDispatchTrip.setStrTripTime("");

                            if (arrPayload.getJSONObject(intJ).has("oneDayTrip"))
                                objDispatchTrip.setStrToday(arrPayload.getJSONObject(intJ).getString("oneDayTrip"));
                            else
                                objDispatchTrip.setStrToday("No");

                            if (arrPayload.getJSONObject(intJ).has("capacity"))
                                objDispatchTrip.setStrBookedCapacity(arrPayload.getJSONObject(intJ).getString("capacity"));
                            else
                                objDispatchTrip.setStrBookedCapacity("");

                            // Both status flags are read as JSON booleans, so a missing or
                            // non-boolean value throws like a missing key.
                            objDispatchTrip.setBoolEdit(arrPayload.getJSONObject(intJ).getBoolean("dispatchStatus"));
                            objDispatchTrip.setBoolCompleted(arrPayload.getJSONObject(intJ).getBoolean("completedStatus"));

                            arrobjTempTrip.add(objDispatchTrip);
                            arrobjDispatchTrips.add(objDispatchTrip);
                        }
                        // Clearing the flag lets the next scroll to the end load the following
                        // page, and it also ends the block set by a refresh.
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrip);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        decideHideProgress(intPage);
                        boolLoadMore = false;
                        // The rows parsed before the error still reach the UI; for example, if the
                        // fifth of ten rows fails, the first four are shown or appended.
                        updateFilterUI(arrobjTempTrip);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    if (intPageSend != intPage) {
                        decideHideProgress(intPageSend);
                        return;
                    }
                    decideHideProgress(intPage);
                    boolLoadMore = false;
                    // On page 1 the empty list shows the no-data text; on a later page, appending
                    // nothing leaves the list as it was.
                    updateFilterUI(new ArrayList<DispatchTrip>());
                }
            });
        } catch (JSONException e) {
            // Reached only when the request body cannot be built; no request is sent and the
            // result is treated like an empty page.
            e.printStackTrace();
            decideHideProgress(intPage);
            boolLoadMore = false;
            updateFilterUI(new ArrayList<DispatchTrip>());
        }
    }

    /**
     * Page 1 replaces the adapter and scroll listener, or shows the no-data text when empty; later
     * pages only append to the existing adapter.
     */
    private void updateFilterUI(List<DispatchTrip> arrobjFilterTrips){
        if (intPage == 1) {
            if (arrobjFilterTrips.size() > 0) {
                listViewDispatch.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);

                objDispatchTripAdapter = new VehicleQueueAdapter(getActivity(), arrobjFilterTrips);

                listViewDispatch.setAdapter(objDispatchTripAdapter);

                // Removes the listener from an earlier page-1 load, so after a refresh only one
                // listener advances intPage.
                listViewDispatch.clearOnScrollListeners();
                listViewDispatch.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        // The listener's own page counter is only logged; requests use intPage.
                        System.out.println("Final page=>" + current_page);
                        // A scroll while a load is pending does nothing; otherwise intPage is
                        // raised before fetching so the request asks for the new page.
                        if (!boolLoadMore) {
                            boolLoadMore = true;
                            intPage++;
                            fetchYetToDispatchList();
                        }
                    }
                });
            } else {
                listViewDispatch.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        }else{
            // Later pages come only from the scroll listener, which is attached only after a
            // non-empty page 1, so the adapter exists by this point.
            objDispatchTripAdapter.addDispatchTripList(arrobjFilterTrips);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible and an adapter exists, the adapter refreshes its bus data;
        // before the first non-empty page nothing happens.
        if (isVisibleToUser && objDispatchTripAdapter != null){
            System.out.println("Final Completed Update called");
            objDispatchTripAdapter.updateBusData();
        }
    }

    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    private void showBottomProgressBar(){
        progressBarBottom.setVisibility(View.VISIBLE);
    }

    private void hideBottomProgressBar(){
        progressBarBottom.setVisibility(View.GONE);
    }

    /**
     * The cast needs the host to be a VehicleQueueActivity, or it throws.
     */
    private void setListener(){
        ((VehicleQueueActivity) getActivity()).setCompletedFragmentRefreshListener(new VehicleQueueActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String strTripNameRec, String strRouteIdRec) {
                // Resetting intPage before fetching makes answers for later pages that are still
                // pending fail the page check and be dropped.
                intPage = 1;
                // Blocks page loads until page 1 has answered; its response clears the flag.
                boolLoadMore = true;
                strTripName = strTripNameRec;
                strRouteId = strRouteIdRec;
                fetchYetToDispatchList();
            }
        });
    }
}
