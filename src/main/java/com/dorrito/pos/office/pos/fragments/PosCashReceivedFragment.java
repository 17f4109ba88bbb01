/*
 * Shows the history of cash transfers received for one currency inside PosCashForwardActivity,
 * using the currency id and name from the fragment arguments. onCreateView binds the views and
 * calls init. init loads the history when the network is up, or shows the empty state when it is
 * not, then registers a refresh listener with the host activity. Each load sends the stored API
 * token and currency id, turns the response's "history" array into PosCashTransfer items, and
 * passes them to updateUI, which chooses between the list and the no-data text. Responses that
 * come back after the currency has changed are ignored.
 */
package com.dorrito.pos.office.pos.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.adapter.PosCashTransferAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosCashForwardActivity;
import com.dorrito.pos.office.pos.model.PosCashTransfer;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosCashReceivedFragment extends Fragment {
    private RelativeLayout progressBarCenter;
    private ListView listView;
    private TextView txtNoData;
    private LinearLayout linearLayoutHeader, linearLayoutStatus;
    private SharedPreferences objSharedPreferences;
    /**
     * Replaced with a new list on every load, failure or offline start, never appended to;
     * updateUI reads its size, and every path assigns it before calling updateUI.
     */
    private List<PosCashTransfer> arrobjCashTransfers;
    private PosCashTransferAdapter objCashTransferAdapter;
    private String strCurrencyTitle;
    /**
     * Currency whose history is shown; onRefresh overwrites it, and the request callbacks compare
     * it with the id they were sent with.
     */
    int intSelectedCurrencyId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_received_pos, container, false);
        // Both values are read straight from the bundle, so the fragment must be created with
        // arguments holding "currencyName" and "currencyId".
        strCurrencyTitle = getArguments().getString("currencyName");
        intSelectedCurrencyId = getArguments().getInt("currencyId");

        progressBarCenter = (RelativeLayout) view.findViewById(R.id.progress_bar_center);
        listView = view.findViewById(R.id.listview_cash_received);
        txtNoData = view.findViewById(R.id.txt_no_data_cash_received);

        progressBarCenter = (RelativeLayout) view.findViewById(R.id.progress_bar_center);
        linearLayoutHeader = view.findViewById(R.id.linear_layout_cash_received_header);
        linearLayoutStatus = view.findViewById(R.id.linear_layout_pending_status_cash_received);
        // The same preferences file the report fragments use; its "api_token" value is sent with
        // each request.
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        init();


        return view;
    }

    private void init() {
        if (Constant.isNetworkAvailable(getActivity())) {
            fetchCashTransfer();
        } else {
            arrobjCashTransfers = new ArrayList<>();
            updateUI();
        }
        // Registered after the first load starts, on both the online and offline paths, so the
        // activity can trigger later reloads.
        setListener();
    }

    private void fetchCashTransfer() {
        ((PosCashForwardActivity) getActivity()).showProgressBar();
        // Snapshot of the currency at send time. If onRefresh switches from currency 1 to 2 before
        // this response arrives, the callback sees 1 != 2 and drops the response. Two requests for
        // the same currency both pass, and the last one to arrive is shown.
        final int intRequestedCurrencyId = intSelectedCurrencyId;
        RetrofitClient.getClient().create(PosCallApi.class).getCashReceivedHistoryPos(objSharedPreferences.getString("api_token", ""), intSelectedCurrencyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(getActivity(), response);
                // Also stops once the fragment is detached, when getActivity returns null and the
                // calls on the activity below would throw.
                if (getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId) {
                    return;
                }
                try {
                    JSONObject responseObject = new JSONObject(strResponse);
                    // A fresh list per response means rows from an earlier currency never remain
                    // under the new one.
                    arrobjCashTransfers = new ArrayList<>();

                    // When "isSuccess" is false, the empty state is shown.
                    if (responseObject.getBoolean("isSuccess")) {
                        JSONArray jsonCashTransfer = responseObject.getJSONArray("history");
                        for (int u = 0; u < jsonCashTransfer.length(); u++) {
                            PosCashTransfer objCashTransfer = new PosCashTransfer();
                            objCashTransfer.setIntId(jsonCashTransfer.getJSONObject(u).getInt("id"));
                            objCashTransfer.setStrForwardTo(jsonCashTransfer.getJSONObject(u).getString("forwardedTo"));
                            objCashTransfer.setStrAmount(jsonCashTransfer.getJSONObject(u).getString("amount"));
                            objCashTransfer.setStrDate(jsonCashTransfer.getJSONObject(u).getString("date"));
                            objCashTransfer.setStrTransferStatus(jsonCashTransfer.getJSONObject(u).getString("status"));
                            // Every row from this endpoint is flagged as received before it
                            // reaches PosCashTransferAdapter.
                            objCashTransfer.setBoolReceived(true);
                            arrobjCashTransfers.add(objCashTransfer);
                        }
                    }
                    updateUI();
                    ((PosCashForwardActivity) getActivity()).hideProgressBar();

                } catch (JSONException e) {
                    // A malformed body, or a missing key in any one row, drops every row parsed so
                    // far, not only the bad one, and the empty state is shown.
                    e.printStackTrace();
                    arrobjCashTransfers = new ArrayList<>();
                    updateUI();
                    ((PosCashForwardActivity) getActivity()).hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The same staleness check as in onResponse, so a failure of an outdated request
                // neither shows a toast nor clears the list.
                if (getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId) return;
                ((PosCashForwardActivity) getActivity()).hideProgressBar();
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                arrobjCashTransfers = new ArrayList<>();
                updateUI();
            }
        });
    }

    /**
     * Builds a new adapter each time instead of updating the old one, so the list always reflects
     * the latest arrobjCashTransfers and the current currency title. The header and status rows
     * are hidden together with the list when there is nothing to show.
     */
    private void updateUI() {
        if (arrobjCashTransfers.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            linearLayoutStatus.setVisibility(View.VISIBLE);

            objCashTransferAdapter = new PosCashTransferAdapter(getActivity(), R.layout.cash_transfer_item, arrobjCashTransfers, strCurrencyTitle);
            listView.setAdapter(objCashTransferAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            linearLayoutStatus.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        ((PosCashForwardActivity) getActivity()).setCashReceivedFragmentRefreshListener(new PosCashForwardActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int intSelectedCurrencyId, String strSelectedCurrencyTitle) {
                PosCashReceivedFragment.this.intSelectedCurrencyId = intSelectedCurrencyId;
                PosCashReceivedFragment.this.strCurrencyTitle = strSelectedCurrencyTitle;
                if (Constant.isNetworkAvailable(getActivity())) {
                    fetchCashTransfer();
                } else {
                    // Offline, a refresh only shows a toast; the currency fields already hold the
                    // new choice while the list still shows the previous currency's rows.
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
