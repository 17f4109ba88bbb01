/*
 * Lets the user return items of one parcel. onCreate reads the Parcel from the "data" extra, shows
 * its summary, hides the return button when "allCollected" is set, and gives
 * ReturnParcelItemStatusAdapter the items and the status choices. The adapter calls
 * displayReceiverLayout as returned items appear or vanish, which also sets boolEnableLayout.
 * returnParcel sends only the items whose status changed, adds the receiver name and comment when
 * the receiver fields are showing, and closes the screen once the server confirms.
 */
package com.dorrito.pos.office.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.ReturnParcelItemStatusAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.model.Status;
import com.dorrito.pos.office.util.Constant;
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
 * Return screen for a searched parcel ("data" extra, with "allCollected"): the user sets item
 * statuses in the list, names who takes back the returned items, and the change is sent to the
 * return endpoint.
 */
public class ParcelReturnActivity extends AppCompatActivity {

    /**
     * Must be present in the "data" extra, because onCreate reads its fields straight away.
     */
    private Parcel objParcel;
    private ReturnParcelItemStatusAdapter objReturnParcelItemStatusAdapter;
    private View linearLayoutReceiver, progressBarCenter;
    private EditText edtReceiverName, edtComments;
    /**
     * Mirrors the receiver layout's visibility. returnParcel reads it to decide whether a receiver
     * name is required and sent.
     */
    private boolean boolEnableLayout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_return);
        objParcel = (Parcel) getIntent().getSerializableExtra("data");

        progressBarCenter = findViewById(R.id.progress_bar_center);
        linearLayoutReceiver = findViewById(R.id.linear_layout_receiver);
        edtReceiverName = findViewById(R.id.edt_receiver_name);
        edtComments = findViewById(R.id.edt_comment);

        ((TextView) findViewById(R.id.txt_title)).setText("#" + objParcel.getStrBookingId());
        ((TextView) findViewById(R.id.txt_parcel_details)).setText("Sender: " + objParcel.getStrSenderName() + " (" + objParcel.getStrSenderPhone() + ")"
                + "\nReceiver: " + objParcel.getStrReceiverName() + " (" + objParcel.getStrReceiverPhone() + ")"
                + "\nPick Up: " + objParcel.getStrPickUpLocation() + ", " + objParcel.getStrSourceCity()
                + "\nDrop: " + objParcel.getStrDropLocation() + ", " + objParcel.getStrDestinationCity()
                + "\nTotal: " + Constant.getFormattedAmount(objParcel.getStrGrandTotal()) + " " + objParcel.getStrCurrencyType());

        // Every item already collected: nothing is left to return.
        boolean boolAllCollected = getIntent().getBooleanExtra("allCollected", false);
        findViewById(R.id.btn_return_parcel).setVisibility(boolAllCollected ? View.GONE : View.VISIBLE);
        findViewById(R.id.txt_all_collected).setVisibility(boolAllCollected ? View.VISIBLE : View.GONE);

        // Labels and values pair by index, so status_value needs at least as many entries as
        // status.
        String[] arrStatus = getResources().getStringArray(R.array.status);
        String[] arrStatusValues = getResources().getStringArray(R.array.status_value);
        ArrayList<Status> arrobjStatuses = new ArrayList<>();
        for (int intIndex = 0; intIndex < arrStatus.length; intIndex++) {
            arrobjStatuses.add(new Status(arrStatus[intIndex], arrStatusValues[intIndex]));
        }
        objReturnParcelItemStatusAdapter = new ReturnParcelItemStatusAdapter(this, R.layout.parcel_item_status_layout,
                objParcel.getArrobjParcelItems(), objParcel.getStrCurrencyType(), arrStatus, arrobjStatuses);
        ((ListView) findViewById(R.id.listview_parcel_item_detail)).setAdapter(objReturnParcelItemStatusAdapter);
        // The receiver fields start hidden; only the adapter turns them on.
        displayReceiverLayout(false);

        findViewById(R.id.btn_return_parcel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnParcel();
            }
        });
    }

    /**
     * Called by the adapter: the receiver fields are shown while some item is newly marked
     * returned.
     */
    public void displayReceiverLayout(boolean boolHasReturned) {
        // Kept in a field because returnParcel checks this flag later, not the view's visibility.
        boolEnableLayout = boolHasReturned;
        linearLayoutReceiver.setVisibility(boolHasReturned ? View.VISIBLE : View.GONE);
    }

    private void returnParcel() {
        try {
            JSONArray arrobjItems = new JSONArray();
            // The adapter's list carries the statuses the user chose, and unchanged items are left
            // out. With three items and one changed, the array holds one entry.
            List<ParcelItem> arrobjParcelItems = objReturnParcelItemStatusAdapter.getUpdatedArray();
            for (int intIndex = 0; intIndex < arrobjParcelItems.size(); intIndex++) {
                ParcelItem objParcelItem = arrobjParcelItems.get(intIndex);
                if (objParcelItem.isBoolStatusChanged()) {
                    arrobjItems.put(new JSONObject().put("id", objParcelItem.getIntId())
                            .put("qr_code_id", objParcelItem.getStrQrCodeId()).put("status", objParcelItem.getStrStatus()));
                }
            }
            // Checks run in order: at least one change, a receiver name when one is required, then
            // connectivity.
            if (arrobjItems.length() == 0) {
                Toast.makeText(this, "Please change status of at least one parcel item", Toast.LENGTH_LONG).show();
            } else if (boolEnableLayout && edtReceiverName.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "Please fill receiver details", Toast.LENGTH_SHORT).show();
            } else if (!Constant.isNetworkAvailable(this)) {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else {
                // The waybill is the booking id shown in the title. Receiver name and comment are
                // sent empty while the receiver layout is hidden, even if text was typed there
                // earlier.
                JSONObject objParamObject = new JSONObject().put("waybill", objParcel.getStrBookingId()).put("parcelItems", arrobjItems)
                        .put("receiverName", boolEnableLayout ? edtReceiverName.getText().toString() : "")
                        .put("comment", boolEnableLayout ? edtComments.getText().toString() : "");
                System.out.println("Final Params==>" + objParamObject.toString());
                progressBarCenter.setVisibility(View.VISIBLE);
                RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParamObject.toString());
                RetrofitClient.getClient().create(CallApi.class).returnParcel(Constant.getApiHeader(this), objBody).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBarCenter.setVisibility(View.GONE);
                        try {
                            String strResponse = Constant.getParseResponse(ParcelReturnActivity.this, response);
                            System.out.println("Final Response=>" + strResponse);
                            JSONObject objJsonObject = new JSONObject(strResponse);
                            // On success finish() returns to the previous screen. On a refusal the
                            // screen stays open so statuses can be changed and sent again.
                            if (objJsonObject.getBoolean("isSuccess")) {
                                Toast.makeText(ParcelReturnActivity.this, "Status updated successfully", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // The server's text comes from "msg", with a fallback when that
                                // key is absent.
                                Toast.makeText(ParcelReturnActivity.this, objJsonObject.optString("msg", "Please try again"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBarCenter.setVisibility(View.GONE);
                        Toast.makeText(ParcelReturnActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can be bound as a click handler, and behaves like the back key.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
