/*
 * Shows the cash transfers received in one currency, loaded from the server for the currency id
 * passed in the fragment arguments. onCreateView reads the currency and binds the views, then init
 * either starts a fetch or, when offline, shows the empty state, and registers a refresh listener
 * with the hosting CashTransferActivity. Each load result replaces the whole list, and updateUI
 * switches between the list with its header rows and the no-data text. A refresh from the activity
 * changes the selected currency and fetches again, and answers for a currency that is no longer
 * selected are dropped.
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
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashReceivedFragment extends Fragment {

    private ListView listView;
    private RelativeLayout progressBarCenter;
    private TextView txtNoData;
    private LinearLayout linearLayoutStatus, linearLayoutHeader;

    /**
     * Replaced by a new list on every load result instead of being cleared, so each adapter built
     * in updateUI keeps the list it was given.
     */
    private List<CashTransfer> arrobjCashTransfers;
    private CashTransferAdapter objCashTransferAdapter;
    private SharedPreferences objSharedPreferences;
    private String strCurrencyTitle;
    /**
     * Currency the fragment currently shows; refreshes overwrite it, and the fetch callbacks
     * compare it with the currency they asked for.
     */
    int intSelectedCurrencyId;

    public CashReceivedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_received, container, false);

        // getArguments() must be non-null here; a missing currencyId reads as 0.
        strCurrencyTitle = getArguments().getString("currencyName");
        intSelectedCurrencyId = getArguments().getInt("currencyId");

        progressBarCenter = view.findViewById(R.id.progress_bar_center);
        listView = view.findViewById(R.id.listview_cash_received);
        txtNoData = view.findViewById(R.id.txt_no_data_cash_received);
        progressBarCenter = view.findViewById(R.id.progress_bar_center);
        linearLayoutHeader = view.findViewById(R.id.linear_layout_cash_received_header);
        linearLayoutStatus = view.findViewById(R.id.linear_layout_pending_status_cash_received);

        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        init();

        return view;
    }

    /**
     * Starting offline uses an empty list, so updateUI shows the no-data text without any request;
     * the refresh listener is registered in both cases.
     */
    private void init(){
        if (Constant.isNetworkAvailable(getActivity())){
            fetchCashTransfer();
        }else{
            arrobjCashTransfers = new ArrayList<>();
            updateUI();
        }

        setListener();
    }

    /**
     * Shows the activity's progress bar and asks for the history of the currently selected
     * currency; each callback path that still applies hides the bar again.
     */
    private void fetchCashTransfer(){
        ((CashTransferActivity) getActivity()).showProgressBar();

        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getCashReceivedHistory(Constant.getApiHeader(getActivity()),intSelectedCurrencyId);
        // Captures the currency at request time. If a refresh switches currency before the answer
        // arrives, the callbacks see a mismatch and return without touching the UI; for example, a
        // request for 3 followed by a switch to 5 makes the late answer for 3 be ignored.
        final int intRequestedCurrencyId = intSelectedCurrencyId;

        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(getActivity(), response);
                // Also returns when the fragment has no activity, since updateUI and the
                // CashTransferActivity cast both need one.
                if(getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId){
                    return;
                }
                try {
                    JSONObject objJsonObject = new JSONObject(strResponse);
                    // A fresh list for each answer, so rows from an earlier currency never mix
                    // with the new ones.
                    arrobjCashTransfers = new ArrayList<>();
                    // When isSuccess is false, the empty state is shown.
                    if (objJsonObject.getBoolean("isSuccess")) {

                        JSONArray arrHistory = objJsonObject.getJSONArray("history");
                        // Every history entry needs id, forwardedTo, amount, date and status; a
                        // missing key throws, and the catch then shows the empty state instead of
                        // a partial list.
                        for (int intJ = 0; intJ < arrHistory.length(); intJ++) {
                            CashTransfer objCashTransfer = new CashTransfer();

                            objCashTransfer.setIntId(arrHistory.getJSONObject(intJ).getInt("id"));
                            objCashTransfer.setStrForwardTo(arrHistory.getJSONObject(intJ).getString("forwardedTo"));
                            objCashTransfer.setStrAmount(arrHistory.getJSONObject(intJ).getString("amount"));
                            objCashTransfer.setStrDate(arrHistory.getJSONObject(intJ).getString("date"));
                            objCashTransfer.setStrTransferStatus(arrHistory.getJSONObject(intJ).getString("status"));
                            // Each row built here is flagged as received before it goes to the
                            // shared adapter.
                            objCashTransfer.setBoolReceived(true);

                            arrobjCashTransfers.add(objCashTransfer);
                        }
                    }
                    updateUI();
                    ((CashTransferActivity) getActivity()).hideProgressBar();

                }catch (Exception ex){
                    ex.printStackTrace();
                    // Any parse error discards the rows read so far and shows the no-data text.
                    arrobjCashTransfers = new ArrayList<>();
                    updateUI();
                    ((CashTransferActivity) getActivity()).hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Same stale-currency and detached checks as onResponse, so a failed request for
                // an old currency raises no toast.
                if (getActivity() == null || intRequestedCurrencyId != intSelectedCurrencyId) return;
                ((CashTransferActivity) getActivity()).hideProgressBar();
                Toast.makeText(getActivity(),"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                arrobjCashTransfers = new ArrayList<>();
                updateUI();
            }
        });
    }

    /**
     * Shows the list, header and status rows only when there is at least one transfer, and
     * otherwise hides them all and shows the no-data text. A new adapter is built each time so it
     * picks up both the current list and the current currency title.
     */
    private void updateUI(){
        if (arrobjCashTransfers.size() > 0){
            txtNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            linearLayoutStatus.setVisibility(View.VISIBLE);

            objCashTransferAdapter = new CashTransferAdapter(getActivity(), R.layout.cash_transfer_item,arrobjCashTransfers,
                    strCurrencyTitle);

            listView.setAdapter(objCashTransferAdapter);

        }else{
            txtNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            linearLayoutStatus.setVisibility(View.GONE);
        }
    }

    /**
     * The cast needs the host to be a CashTransferActivity, or it throws.
     */
    private void setListener() {
        ((CashTransferActivity) getActivity()).setCashReceivedFragmentRefreshListener(new CashTransferActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int intCurrencyId, String strCurrencyName) {
                // The selection is updated before fetching so the request and the stale-answer
                // check both use the new currency; when offline the selection still changes, but
                // the previous list stays on screen.
                intSelectedCurrencyId = intCurrencyId;
                strCurrencyTitle = strCurrencyName;
                if (Constant.isNetworkAvailable(getActivity())){
                    fetchCashTransfer();
                }else{
                    Toast.makeText(getActivity(),"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
