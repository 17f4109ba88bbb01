/*
 * Shows the cash forward history for one currency, fetched from the server with the stored api
 * token. The host PosCashForwardActivity owns the progress bar and lets the user switch currency.
 * This fragment registers a refresh listener there, so a switch updates the currency id and title
 * and fetches again. Each fetch remembers the currency it asked for and drops a reply for any
 * other, so a slow reply cannot overwrite a newer selection. Results, empty results and failures
 * all end in updateUI, which switches between the list and the no-data text.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import retrofit2.Retrofit;

public class PosCashForwardFragment extends Fragment {

    private List<PosCashTransfer> arrobjCashTransfers;
    private ListView listView;
    private TextView txtNoData;
    private PosCashTransferAdapter objCashTransferAdapter;
    private RelativeLayout progressBarCenter;
    private String strCurrencyTitle;
    /**
     * Set from the arguments and changed by the activity's refresh; the fetch callbacks compare
     * against it to detect stale replies.
     */
    int intSelectedCurrencyId;
    private LinearLayout linearLayoutHeader;
    private LinearLayout linearLayoutStatus;
    private SharedPreferences objSharedPreferences;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_forward_pos, container, false);
        // The arguments must carry currencyName and currencyId, since getArguments() is used
        // without a null check.
        strCurrencyTitle = getArguments().getString("currencyName");
        intSelectedCurrencyId = getArguments().getInt("currencyId");
        progressBarCenter = (RelativeLayout) view.findViewById(R.id.progress_bar_center);
        listView = (ListView) view.findViewById(R.id.listview_cash_transfer);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data_cash_transfer);
        progressBarCenter = (RelativeLayout) view.findViewById(R.id.progress_bar_center);
        linearLayoutHeader = (LinearLayout) view.findViewById(R.id.linear_layout_cash_transfer_header);
        linearLayoutStatus = (LinearLayout) view.findViewById(R.id.linear_layout_pending_status);
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);


        init();
        return view;
    }

    private void init() {

        // When offline, the empty state is shown with no message; the refresh listener is
        // registered either way.
        if (Constant.isNetworkAvailable(getActivity())) {
            fetchCashTransfer();
        } else {
            arrobjCashTransfers = new ArrayList<>();
            updateUI();
        }
        setListener();
    }

    private void fetchCashTransfer() {
        ((PosCashForwardActivity)getActivity()).showProgressBar();
        Retrofit objRetrofit = RetrofitClient.getClient();
        PosCallApi objPosCallApi = objRetrofit.create(PosCallApi.class);
        // Captured per request. If the user switches from currency 1 to 2 while the call for 1 is
        // in flight, its reply compares 1 against 2 and is ignored.
        final int intRequestedCurrencyId = intSelectedCurrencyId;
        objPosCallApi.getCashForwardHistoryPos(objSharedPreferences.getString("api_token", ""),intSelectedCurrencyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(getActivity(), response);
                // A detached fragment also returns here, before any view is touched; the progress
                // bar is not hidden on this path.
                if(getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // The list is rebuilt from scratch on each reply, so no entries from a
                    // previous currency carry over.
                    arrobjCashTransfers = new ArrayList<>();
                    // On isSuccess false or a JSON error, the empty state is shown.
                    if (jsonObject.getBoolean("isSuccess")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("history");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PosCashTransfer objPosCashTransfer = new PosCashTransfer();
                            objPosCashTransfer.setStrForwardTo(jsonArray.getJSONObject(i).getString("forwardedTo"));
                            objPosCashTransfer.setStrAmount(jsonArray.getJSONObject(i).getString("amount"));
                            objPosCashTransfer.setStrDate(jsonArray.getJSONObject(i).getString("date"));
                            objPosCashTransfer.setStrTransferStatus(jsonArray.getJSONObject(i).getString("status"));
                            // Every history entry is marked not received; the server's status
                            // string is kept separately.
                            objPosCashTransfer.setBoolReceived(false);
                            arrobjCashTransfers.add(objPosCashTransfer);
                        }
                    }
                    updateUI();
                    ((PosCashForwardActivity)getActivity()).hideProgressBar();

                } catch (JSONException e) {
                    e.printStackTrace();
                    arrobjCashTransfers = new ArrayList<>();
                    updateUI();
                    ((PosCashForwardActivity)getActivity()).hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Applies the same stale and detached checks as onResponse; otherwise a failure
                // hides the progress bar, shows a toast and falls back to the empty state.
                if (getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId) return;
                ((PosCashForwardActivity)getActivity()).hideProgressBar();
                Toast.makeText(getActivity(),"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                arrobjCashTransfers = new ArrayList<>();
                updateUI();
            }
        });
    }

    private void updateUI() {
        // The header and status rows show only when there is data; a new adapter is built each
        // time and given the currency title for its rows.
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
        ((PosCashForwardActivity) getActivity()).setCashFragmentRefreshListener(new PosCashForwardActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int intSelectedCurrencyId, String strTitle) {
               // The fields are updated before fetching, so the request captures the new currency
               // id; offline, only a toast is shown and the current list stays on screen.
               PosCashForwardFragment.this.intSelectedCurrencyId = intSelectedCurrencyId;
                PosCashForwardFragment.this.strCurrencyTitle = strTitle;
               if (Constant.isNetworkAvailable(getActivity())) {
                   fetchCashTransfer();
               }else {
                   Toast.makeText(getActivity(),"Please check your internet connection.",Toast.LENGTH_SHORT).show();
               }
            }
        });
    }
}
