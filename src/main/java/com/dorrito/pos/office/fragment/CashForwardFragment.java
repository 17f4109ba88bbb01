/*
 * Shows the cash-forward history for one currency inside CashTransferActivity. On creation it
 * reads the currency id and name from its arguments. When a network is available it fetches the
 * history over Retrofit and parses the JSON into CashTransfer items for a ListView; it falls back
 * to a no-data view when the list is empty or the call fails. It registers a refresh listener with
 * the host activity, and each refresh switches the selected currency and fetches again. Each
 * request remembers the currency it asked for, so a reply that arrives after the selection changed
 * is dropped.
 */
package com.dorrito.pos.office.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.CashTransferAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.CashTransferActivity;
import com.dorrito.pos.office.model.CashTransfer;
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

public class CashForwardFragment extends Fragment {

    private SharedPreferences objSharedPreferences;
    private TextView txtNoData;
    private ListView listView;
    private RelativeLayout progressBarCenter;

    /**
     * Currency being shown; onRefresh changes it, and callbacks compare it with the id they were
     * started for.
     */
    int intSelectedCurrencyId;
    private String strCurrencyTitle;
    /**
     * Replaced by a new list on every outcome, so by the time updateUI runs it is never null.
     */
    private List<CashTransfer> arrobjCashTransfers;
    private CashTransferAdapter objCashTransferAdapter;
    private LinearLayout linearLayoutHeader, linearLayoutStatus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_forward, container, false);

        // getArguments() must be non-null and carry currencyName and currencyId; a missing
        // currencyId reads as 0.
        strCurrencyTitle = getArguments().getString("currencyName");
        intSelectedCurrencyId = getArguments().getInt("currencyId");
        progressBarCenter = view.findViewById(R.id.progress_bar_center);
        listView = view.findViewById(R.id.listview_cash_transfer);
        txtNoData = view.findViewById(R.id.txt_no_data_cash_transfer);

        progressBarCenter = view.findViewById(R.id.progress_bar_center);
        linearLayoutHeader = view.findViewById(R.id.linear_layout_cash_transfer_header);
        linearLayoutStatus = view.findViewById(R.id.linear_layout_pending_status);


        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        init();

        return view;
    }

    private void init(){
        // When offline, the empty state is shown at once instead of calling the API.
        if (Constant.isNetworkAvailable(getActivity())){
            fetchCashTransfer();
        }else {
            arrobjCashTransfers = new ArrayList<>();
            updateUI();
        }

        // The listener is registered on both paths, so a later currency switch can still start a
        // fetch.
        setListener();
    }

    private void fetchCashTransfer(){

        ((CashTransferActivity)getActivity()).showProgressBar();

        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getCashForwardHistory(Constant.getApiHeader(getActivity()), intSelectedCurrencyId);
        // Copies the id at request time. If onRefresh switches currency before the reply, for
        // example from 2 to 5, the reply for 2 fails the check below and is ignored.
        final int intRequestedCurrencyId = intSelectedCurrencyId;
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String strResponse = Constant.getParseResponse(getActivity(), response);
                // Also returns when the fragment is detached, because getActivity() is then null
                // and the UI updates below would fail.
                if(getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId){
                    return;
                }
                try {
                    JSONObject objResponse = new JSONObject(strResponse);
                    // The list is replaced before the success check. When isSuccess is false,
                    // the empty state is shown.
                    arrobjCashTransfers = new ArrayList<>();
                    if(objResponse.getBoolean("isSuccess")){
                        JSONArray objCashTransferJsonArray = objResponse.getJSONArray("history");
                        for(int i = 0; i < objCashTransferJsonArray.length(); i++){
                            CashTransfer objCashTransfer = new CashTransfer();
                            // A missing key throws JSONException, which aborts the whole parse,
                            // and the empty state is shown.
                            objCashTransfer.setStrForwardTo(objCashTransferJsonArray.getJSONObject(i).getString("forwardedTo"));
                            objCashTransfer.setStrAmount(objCashTransferJsonArray.getJSONObject(i).getString("amount"));
                            objCashTransfer.setStrDate(objCashTransferJsonArray.getJSONObject(i).getString("date"));
                            objCashTransfer.setStrTransferStatus(objCashTransferJsonArray.getJSONObject(i).getString("status"));
                            // Every entry from this endpoint is flagged as not received.
                            objCashTransfer.setBoolReceived(false);

                            arrobjCashTransfers.add(objCashTransfer);
                        }
                    }
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    arrobjCashTransfers = new ArrayList<>();
                    updateUI();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Stale or detached failures are dropped before the activity's progress bar is
                // touched.
                if (getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId) return;
                ((CashTransferActivity)getActivity()).hideProgressBar();
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                arrobjCashTransfers = new ArrayList<>();
                updateUI();
            }
        });
    }

    private void updateUI(){
        // The header and status rows are shown only when there is data; the adapter gets the
        // currency title for its rows.
        if(arrobjCashTransfers.size() > 0){
            txtNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            linearLayoutStatus.setVisibility(View.VISIBLE);
            objCashTransferAdapter = new CashTransferAdapter(getActivity(), R.layout.cash_transfer_item, arrobjCashTransfers, strCurrencyTitle);
            listView.setAdapter(objCashTransferAdapter);
        }else {
            txtNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            linearLayoutStatus.setVisibility(View.GONE);
        }
    }

    private void setListener(){
        ((CashTransferActivity)getActivity()).setCashFragmentRefreshListener(new CashTransferActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int currencyId, String currencyName) {
                // Updating the id first makes any reply still pending for the old currency stale.
                // When offline, only a toast is shown and the list already displayed stays as it
                // is.
                intSelectedCurrencyId = currencyId;
                strCurrencyTitle = currencyName;
                if (Constant.isNetworkAvailable(getActivity())) {
                    fetchCashTransfer();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
