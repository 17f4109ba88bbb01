/*
 * Shows a route's trips whose status is yet to dispatch, fetched page by page from the server and
 * shown in a RecyclerView. onCreateView reads the route from the arguments and loads page 1, and
 * the scroll listener set up by updateFilterUI asks for later pages. Each fetch posts the page
 * number and route as JSON, turns the returned array into DispatchTrip objects, then either
 * rebuilds the adapter (page 1) or appends to it. intPage, boolLoadMore and intRequestCount are
 * shared by fetches, callbacks and the host activity's refresh listener, so late answers to
 * replaced requests are dropped.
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

public class YetToDispatchFragment extends Fragment
{
	private RecyclerView listViewDispatch;
	private RelativeLayout progressBarCenter;
	private RelativeLayout progressBarBottom;
	private TextView txtNoData;
	
	/**
	 * Gathers every trip parsed across all pages. Each update passes only its own page's list to
	 * the UI.
	 */
	private List<DispatchTrip> arrobjDispatchTrips;
	
	private LinearLayoutManager layoutManager;
	
	private SharedPreferences objSharedPreferences;
	private VehicleQueueAdapter objDispatchTripAdapter;
	
	private String strTripName = "";
	private String strRouteId = "";
	private int intPage=1;
	/**
	 * Counts fetches. Each request keeps its own number, so a callback can tell whether a newer
	 * fetch has replaced it.
	 */
	private int intRequestCount;
	
	public YetToDispatchFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_yet_to_dispatch, container, false);
		
		// Arguments must be set with these keys. Otherwise getArguments() is null and this throws.
		strTripName = getArguments().getString("tripName");
		strRouteId = getArguments().getString("routeId");
		objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
		
		// UI code
		txtNoData = rootView.findViewById(R.id.txt_no_data_yet_to_dispatch);
		listViewDispatch = rootView.findViewById(R.id.recycler_view_yet_to_dispatch);
		progressBarCenter = rootView.findViewById(R.id.progress_bar_center);
		progressBarBottom = rootView.findViewById(R.id.progress_bar_bottom);
		
		layoutManager = new LinearLayoutManager(getActivity());
		arrobjDispatchTrips = new ArrayList<>();
		listViewDispatch.setLayoutManager(layoutManager);
		
		// Resets paging for each new view, so the first fetch is treated as page 1 and takes the
		// center progress bar and adapter-building path.
		intPage = 1;
		boolLoadMore = false;
		
		// Set Listeners
		setListener();
		
		if(Constant.isNetworkAvailable(getActivity()))
		{
			// Get values from Server and update UI
			fetchYetToDispatchList();
		}
		else
		{
			// With intPage at 1 and an empty list, this hides the list and shows the no-data text.
			updateFilterUI(new ArrayList<DispatchTrip>());
		}
		return rootView;
	}
	
	/**
	 * Page 1 uses the full-screen center bar. Later pages use the bottom bar under the list.
	 */
	private void decideShowProgress(int page)
	{
		if(page>1)
			showBottomProgressBar();
		else
			showProgressBar();
	}
	
	private void decideHideProgress(int page)
	{
		if(page>1)
			hideBottomProgressBar();
		else
			hideProgressBar();
	}
	
	private void fetchYetToDispatchList()
	{
	    try
        {
            decideShowProgress(intPage);
            // Page and request number are copied into finals so the callbacks still see this
            // request's values after intPage or intRequestCount change.
            final int intRequestPage = intPage;
            final int intRequestId = ++intRequestCount;
            final List<DispatchTrip> arrobjTempTrips = new ArrayList<>();
            JSONObject objJson = new JSONObject().put("page", intPage).put("tripStatus", "yetToDispatch").put("routeId", strRouteId);
            System.out.println("Final Param=>"+objJson.toString());

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJson.toString());
            Call<ResponseBody> api = RetrofitClient.getClient().create(CallApi.class).getYetToVehicleQueueList(Constant.getApiHeader(getActivity()), body);
            api.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    // A response to a request that a later one has replaced is dropped, so the
                    // current page number here is this request's and picks the bar to hide.
                    if(isStaleRequest(intRequestId, intRequestPage))
                        return;
                    decideHideProgress(intPage);
                    try
                    {
                        String strResponse = Constant.getParseResponse(getActivity(), response);
                        System.out.println("Final Yet=>"+strResponse);
                        JSONObject objJsonResponse = new JSONObject(strResponse);

                        // The trip array is read from the "yetToAssignShuttle" key. If the key is
                        // missing, JSONException leads to the catch below.
                        JSONArray arrJsonTrip = objJsonResponse.getJSONArray("yetToAssignShuttle");

                        for(int intI = 0; intI < arrJsonTrip.length(); intI++)
                        {
                            DispatchTrip objDispatchTrip = new DispatchTrip();
                            objDispatchTrip.setIntDispatchId(arrJsonTrip.getJSONObject(intI).getInt("id"));
                            objDispatchTrip.setIntTripId(arrJsonTrip.getJSONObject(intI).getInt("tripId"));
                            objDispatchTrip.setIntBusId(arrJsonTrip.getJSONObject(intI).getInt("busId"));
                            objDispatchTrip.setStrTripCode(arrJsonTrip.getJSONObject(intI).getString("trip"));
                            objDispatchTrip.setStrBusRegisterNumber(arrJsonTrip.getJSONObject(intI).getString("busReg"));
                            objDispatchTrip.setStrDriverName(arrJsonTrip.getJSONObject(intI).getString("driverName"));
                            objDispatchTrip.setStrDriverPhone(arrJsonTrip.getJSONObject(intI).getString("driverPhone"));
                            objDispatchTrip.setStrIsHire(arrJsonTrip.getJSONObject(intI).getString("isHireBus"));
                            objDispatchTrip.setStrStatus(arrJsonTrip.getJSONObject(intI).getString("tripStatus"));
                            objDispatchTrip.setStrTripDate(arrJsonTrip.getJSONObject(intI).getString("dateTime"));
                            // "time", "oneDayTrip" and "capacity" are optional and fall back to
                            // "", "No" and "". The other keys are required and throw when absent.
                            if(arrJsonTrip.getJSONObject(intI).has("time"))
                                objDispatchTrip.setStrTripTime(arrJsonTrip.getJSONObject(intI).getString("time"));
                            else
                                objDispatchTrip.setStrTripTime("");
                            if(arrJsonTrip.getJSONObject(intI).has("oneDayTrip"))
                                objDispatchTrip.setStrToday(arrJsonTrip.getJSONObject(intI).getString("oneDayTrip"));
                            else
                                objDispatchTrip.setStrToday("No");
                            if(arrJsonTrip.getJSONObject(intI).has("capacity"))
                                objDispatchTrip.setStrBookedCapacity(arrJsonTrip.getJSONObject(intI).getString("capacity"));
                            else
                                objDispatchTrip.setStrBookedCapacity("");
                            objDispatchTrip.setBoolEdit(arrJsonTrip.getJSONObject(intI).getBoolean("dispatchStatus"));
                            objDispatchTrip.setBoolCompleted(arrJsonTrip.getJSONObject(intI).getBoolean("completedStatus"));

                            arrobjTempTrips.add(objDispatchTrip);
                            // Trips go into both lists. Only arrobjTempTrips, holding this page
                            // alone, is handed to updateFilterUI.
                            arrobjDispatchTrips.add(objDispatchTrip);
                        }
                        // Clearing the flag lets the scroll listener ask for the next page. Every
                        // completion path below does the same.
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrips);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                        // Trips parsed before the bad entry are still shown, so a malformed fifth
                        // item still shows the first four.
                        decideHideProgress(intPage);
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrips);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // The error is printed before the staleness check, so it is printed even for
                    // dropped requests.
                    t.printStackTrace();
                    if(isStaleRequest(intRequestId, intRequestPage))
                        return;
                    decideHideProgress(intPage);
                    boolLoadMore = false;
                    updateFilterUI(new ArrayList<DispatchTrip>());
                }
            });
        } catch(JSONException e)
        {
            e.printStackTrace();
            decideHideProgress(intPage);
            boolLoadMore = false;
            updateFilterUI(new ArrayList<DispatchTrip>());
        }
	}
	
	/**
	 * The parameter hides the field of the same name, so this works only on the page just fetched.
	 */
	private void updateFilterUI(List<DispatchTrip> arrobjDispatchTrips)
	{
		// Page 1 replaces the adapter and scroll listener. Later pages only append to the existing
		// adapter.
		if(intPage == 1)
		{
			if(arrobjDispatchTrips.size()>0)
			{
				listViewDispatch.setVisibility(View.VISIBLE);
				txtNoData.setVisibility(View.GONE);
				
				objDispatchTripAdapter = new VehicleQueueAdapter(getActivity(), arrobjDispatchTrips);
				listViewDispatch.setAdapter(objDispatchTripAdapter);
				// Set next page load listener
				listViewDispatch.clearOnScrollListeners();
				listViewDispatch.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager)
				{
					@Override
					public void onLoadMore(int current_page)
					{
						System.out.println("Final page=>"+current_page);
						// The flag allows only one page request at a time. intPage drives paging
						// here, and current_page is only printed.
						if(!boolLoadMore)
						{
							boolLoadMore = true;
							intPage++;
							fetchYetToDispatchList();
						}
					}
				});
			}
			else
			{
				listViewDispatch.setVisibility(View.GONE);
				txtNoData.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			objDispatchTripAdapter.addDispatchTripList(arrobjDispatchTrips);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Runs when a pager shows or hides this fragment. The adapter is told only when it becomes
		// visible and after a page 1 result has built the adapter.
		if(isVisibleToUser && objDispatchTripAdapter!=null)
		{
			System.out.println("Final Yet Update called");
			objDispatchTripAdapter.updateBusData();
		}
	}
	
	private boolean boolLoadMore;
	
	/**
	 * Example: page 1 is request 1, scrolling sends page 2 as request 2, and a refresh sends page
	 * 1 as request 3. When request 2 answers, it is stale. Its bottom bar is hidden here because
	 * request 3, being page 1, hides only the center bar.
	 */
	private boolean isStaleRequest(int requestId, int requestPage)
	{
		if(requestId == intRequestCount)
			return false;
		if(requestPage > 1)
			hideBottomProgressBar();
		return true;
	}
	
	private void showProgressBar()
	{
		progressBarCenter.setVisibility(View.VISIBLE);
	}
	
	private void hideProgressBar()
	{
		progressBarCenter.setVisibility(View.GONE);
	}
	
	private void showBottomProgressBar()
	{
		progressBarBottom.setVisibility(View.VISIBLE);
	}
	
	private void hideBottomProgressBar()
	{
		progressBarBottom.setVisibility(View.GONE);
	}
	
	/**
	 * The listener is replaced each time the view is built. It lets the activity reload this list
	 * for a new route.
	 */
	private void setListener()
	{
		((VehicleQueueActivity) getActivity()).setYetToDispatchFragmentRefreshListener(new VehicleQueueActivity.FragmentRefreshListener()
		{
			@Override
			public void onRefresh(String tripName, String routeId)
			{
				// The refresh starts again from page 1, so its result rebuilds the adapter. The
				// new request number makes any page still loading stale.
				intPage = 1;
				strTripName = tripName;
				strRouteId = routeId;
				fetchYetToDispatchList();
			}
		});
	}
	
}
