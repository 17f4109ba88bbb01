/*
 * Lists loading-sheet items, colours each row by its check-in and check-out flags, and lets the
 * user check an item in or out from a dialog. A tap in getView opens openDialog for that position.
 * The dialog's first button either calls makeApiCall at once or, when the host activity has no
 * coordinates yet, asks it for a location and posts objLocationTimeoutRunnable 3 seconds later.
 * The context must be a ParcelLoadingSheetActivity, because the adapter reads and writes that
 * activity's coordinates, position, conductor id and timeout flag and calls its progress bar
 * methods. The server's reply message then sets the item's flags in the list and redraws the rows.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.dispatch.ParcelLoadingSheetActivity;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.LoadingSheetItem;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchedLoadingSheetAdapter extends ArrayAdapter<LoadingSheetItem> {

    private Context objContext;

    private ArrayList<LoadingSheetItem> arrobjLoadingSheetItems;

    /**
     * Set each time a dialog opens. It is one field for all rows, so the most recently opened
     * dialog decides its value.
     */
    private boolean boolCheckIn = false;

    private SharedPreferences objSharedPreferences;

    public SearchedLoadingSheetAdapter(@NonNull Context objContext, int resource, @NonNull ArrayList<LoadingSheetItem> arrobjLoadingSheetItems)
    {
        // ArrayAdapter gets the same list object as the field, so its count and this adapter's
        // updates both refer to one list.
        super(objContext, resource, arrobjLoadingSheetItems);

        this.objContext = objContext;
        this.arrobjLoadingSheetItems = arrobjLoadingSheetItems;

        objSharedPreferences = this.objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }



    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ViewHolder objViewHolder;
        View mView;

        // A new row is inflated only when no recycled view is offered. Its views are cached in a
        // ViewHolder stored as the tag, and a recycled row reads them back from that tag.
        if (convertView == null) {
            objViewHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mView = mInflater.inflate(R.layout.searched_loading_sheet_item, null);

            objViewHolder.linearLayout = mView.findViewById(R.id.linear_layout_loading_sheet_item_info);
            objViewHolder.txtParcelNumber = mView.findViewById(R.id.txt_parcel_number_loading_sheet);
            objViewHolder.txtItemNumber = mView.findViewById(R.id.txt_item_number_loading_sheet);
            objViewHolder.txtItemName = mView.findViewById(R.id.txt_item_name_loading_sheet);

            mView.setTag(objViewHolder);
        } else {
            objViewHolder = (ViewHolder) convertView.getTag();
            mView = convertView;
        }

        final LoadingSheetItem objLoadingSheetItem = arrobjLoadingSheetItems.get(position);

        objViewHolder.txtParcelNumber.setText(objLoadingSheetItem.getStrBookingId());
        objViewHolder.txtItemNumber.setText(objLoadingSheetItem.getStrItemId());
        objViewHolder.txtItemName.setText(objLoadingSheetItem.getStrItemName());

        // There are three colour states: 0/0 is a light background with dark text, 1/0 is green
        // with white text, and 1/1 is red with white text. Any other flag pair sets no colour, so
        // a recycled row keeps the colours of the item it showed before.
        if(objLoadingSheetItem.getIntCheckIn() == 0 && objLoadingSheetItem.getIntCheckOut() == 0)
        {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            objViewHolder.txtParcelNumber.setTextColor(Color.parseColor("#111111"));
            objViewHolder.txtItemNumber.setTextColor(Color.parseColor("#111111"));
            objViewHolder.txtItemName.setTextColor(Color.parseColor("#111111"));
        }
        else if(objLoadingSheetItem.getIntCheckIn() == 1 && objLoadingSheetItem.getIntCheckOut() == 0)
        {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#1ab21a"));
            objViewHolder.txtParcelNumber.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtItemNumber.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtItemName.setTextColor(Color.parseColor("#ffffff"));
        }
        else if(objLoadingSheetItem.getIntCheckIn() == 1 && objLoadingSheetItem.getIntCheckOut() == 1)
        {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            objViewHolder.txtParcelNumber.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtItemName.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtItemNumber.setTextColor(Color.parseColor("#ffffff"));
        }

        // The listener is set again on every bind so a recycled row opens the dialog for the
        // position it now shows, not the one it was inflated for.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openDialog(position);
            }
        });
        return mView;
    }

    private void openDialog(final int intPosition)
    {
        // The item is read by position when the dialog opens, so the dialog shows the list's
        // contents at that moment.
        final LoadingSheetItem objLoadingSheetItem = arrobjLoadingSheetItems.get(intPosition);

        AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(objContext);

        LayoutInflater mInflater = LayoutInflater.from(objContext);
        View mView = mInflater.inflate(R.layout.dispatch_parcel_loading_sheet_item_info_dialog, null);

        TextView txtParcelNumber = mView.findViewById(R.id.txt_parcel_number_dialog);
        TextView txtItemNumber = mView.findViewById(R.id.txt_item_number_dialog);
        TextView txtItemName = mView.findViewById(R.id.txt_item_name_dialog);
        TextView txtBookingDate = mView.findViewById(R.id.txt_booking_date_dialog);
        TextView txtParcelRoute = mView.findViewById(R.id.txt_parcel_route_dialog);

        Button btnCall = mView.findViewById(R.id.btn_call);
        Button btnMessage = mView.findViewById(R.id.btn_message);

        objAlertDialog.setView(mView);
        // Back and outside taps do not close the dialog. Only the two buttons dismiss it.
        objAlertDialog.setCancelable(false);

        txtParcelNumber.setText(objLoadingSheetItem.getStrBookingId());
        txtItemNumber.setText(objLoadingSheetItem.getStrItemId());
        txtItemName.setText(objLoadingSheetItem.getStrItemName());
        txtBookingDate.setText(objLoadingSheetItem.getStrBookingDate());
        txtParcelRoute.setText(objLoadingSheetItem.getStrCity());

        // The flags choose the button: 0/0 shows "Check In", 1/0 shows "Check Out", and 1/1 hides
        // it. makeApiCall picks the endpoint again from the item's check-in flag when it runs, not
        // from boolCheckIn.
        if(objLoadingSheetItem.getIntCheckIn() == 0 && objLoadingSheetItem.getIntCheckOut() == 0)
        {
            boolCheckIn = true;
            btnCall.setTextColor(Color.parseColor("#009900"));
            btnCall.setText("Check In");
        }
        else if(objLoadingSheetItem.getIntCheckIn() == 1 && objLoadingSheetItem.getIntCheckOut() == 0)
        {
            boolCheckIn = false;
            btnCall.setTextColor(Color.parseColor("#990000"));
            btnCall.setText("Check Out");
        }
        else if(objLoadingSheetItem.getIntCheckIn() == 1 && objLoadingSheetItem.getIntCheckOut() == 1)
            btnCall.setVisibility(View.GONE);

        final AlertDialog objDialog = objAlertDialog.create();

        btnCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The dialog is cancelled first, so it is gone whether the request goes out, waits
                // for a location, or is refused for lack of network.
                objDialog.cancel();

                if(Constant.isNetworkAvailable(objContext))
                {
                    // A coordinate of exactly 0.0 counts as no fix, and either one being 0.0 sends
                    // the request down the location path. The flag and the position are stored on
                    // the activity so the timeout runnable can later send for this item.
                    if(((ParcelLoadingSheetActivity)objContext).dblLat == 0.0 || ((ParcelLoadingSheetActivity)objContext).dblLng == 0.0)
                    {
                        ((ParcelLoadingSheetActivity)objContext).boolLocationTimeout = true;
                        ((ParcelLoadingSheetActivity)objContext).intPosition = intPosition;
                        ((ParcelLoadingSheetActivity)objContext).showProgressBar();
                        Toast.makeText(objContext, "Fetching Location...", Toast.LENGTH_SHORT).show();
                        ((ParcelLoadingSheetActivity)objContext).getCurrentLocation(true);
                        // After 3000 ms the runnable sends the request with whatever coordinates
                        // the activity holds then, but only if boolLocationTimeout is still true
                        // at that time.
                        objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable,3000L);
                    }
                    else
                        makeApiCall(intPosition);
                }
                else
                {
                    // With no network nothing is sent and the item's flags stay unchanged.
                    Toast.makeText(objContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The second button only closes the dialog.
        btnMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                objDialog.cancel();
            }
        });

        objDialog.show();
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter has to be created on a thread that has one, such as the main thread.
     */
    Handler objLocationTimeoutHandler = new Handler();

    /**
     * The flag is checked and cleared before sending, so each scheduled timeout sends at most
     * once. The position comes from the activity, so a later tap that overwrote intPosition
     * changes which item is sent.
     */
    Runnable objLocationTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            ((ParcelLoadingSheetActivity)objContext).runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    System.out.println("Final handler called=>");
                    if(((ParcelLoadingSheetActivity)objContext).boolLocationTimeout)
                    {
                        ((ParcelLoadingSheetActivity)objContext).boolLocationTimeout = false;
                        makeApiCall(((ParcelLoadingSheetActivity)objContext).intPosition);
                        removeCallBack();
                    }
                }
            });
        }
    };


    /**
     * Cancels any queued runs of the timeout runnable on this adapter's handler. A run that has
     * already started is not affected.
     */
    public void removeCallBack()
    {
        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
    }


    /**
     * Sends a check-in or check-out for the item at intPosition. The endpoint follows that item's
     * check-in state at the moment of the call.
     */
    public void makeApiCall(final int intPosition)
    {
        ((ParcelLoadingSheetActivity)objContext).showProgressBar();

        // The coordinates are joined with a comma using Double's default text form. For example, a
        // latitude of 1.5 and a longitude of 2.25 give "1.5,2.25".
        String strLatLng = ((ParcelLoadingSheetActivity)objContext).dblLat +","+((ParcelLoadingSheetActivity)objContext).dblLng;
        String strItemId = arrobjLoadingSheetItems.get(intPosition).getStrItemId();

        try
        {
            // The request body carries the conductor id, the fixed type "conductor", the item id
            // and the coordinate string. Any JSONException from building it is caught at the end
            // of this method and only printed.
            JSONObject jsonParams= new JSONObject()
                    .put("id", ((ParcelLoadingSheetActivity)objContext).intConductorId)
                    .put("type", "conductor")
                    .put("parcelItemId", strItemId)
                    .put("latitude_longitude", strLatLng);

            System.out.println("Final Param=>"+jsonParams.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody body_param = RequestBody.create(MediaType.parse("application/json"), jsonParams.toString());
            Call<ResponseBody> mCall;

            // A check-in flag of 0 goes to the check-in endpoint. Any other value, including 1,
            // goes to the check-out endpoint.
            if(arrobjLoadingSheetItems.get(intPosition).getIntCheckIn() == 0)
                mCall = objCallApi.checkInConsignment(Constant.getApiHeader(objContext), body_param);
            else
                mCall = objCallApi.checkOutConsignment(Constant.getApiHeader(objContext), body_param);

            // The call runs asynchronously. On Android, Retrofit delivers these callbacks on the
            // main thread, which is why they can update views and show toasts directly.
            mCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    String strApiResponse = Constant.getParseResponse(objContext, response);

                    System.out.println("Final Response==>" + strApiResponse);

                    try
                    {
                        ((ParcelLoadingSheetActivity)objContext).hideProgressBar();

                        // A 403 response shows "Invalid parcel number" and leaves the item's flags
                        // as they were.
                        if(response.code() == 403)
                            Toast.makeText(objContext, "Invalid parcel number", Toast.LENGTH_LONG).show();
                        else
                        {
                            JSONObject jsonObject = new JSONObject(strApiResponse);

                            // The local state follows the server's message text. Containing
                            // "checked in" sets check-in to 1 and containing "checked out" sets
                            // check-out to 1, then the list is redrawn. A body that isn't JSON or
                            // lacks "message" throws JSONException, which is caught and shown as
                            // a generic toast. The progress bar is already hidden by then.
                            if(jsonObject.getString("message").contains("checked in"))
                            {
                                // intPosition is the index captured when the request was made, so
                                // the update goes to whatever item sits at that index when the
                                // reply arrives.
                                LoadingSheetItem objLoadingSheetItem = arrobjLoadingSheetItems.get(intPosition);
                                objLoadingSheetItem.setIntCheckIn(1);
                                arrobjLoadingSheetItems.set(intPosition, objLoadingSheetItem);
                                notifyDataSetChanged();
                            }
                            else if(jsonObject.getString("message").contains("checked out"))
                            {
                                LoadingSheetItem objLoadingSheetItem = arrobjLoadingSheetItems.get(intPosition);
                                objLoadingSheetItem.setIntCheckOut(1);
                                arrobjLoadingSheetItems.set(intPosition, objLoadingSheetItem);
                                notifyDataSetChanged();
                            }

                            // The server's message is shown for every parsed non-403 reply,
                            // including messages that match neither phrase and so change no flag.
                            Toast.makeText(objContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }

                // On a network or conversion failure the flags stay as they were and a generic
                // error toast is shown.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    ((ParcelLoadingSheetActivity)objContext).hideProgressBar();

                    Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Holds one row's views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView txtParcelNumber, txtItemNumber, txtItemName;
        LinearLayout linearLayout;
    }
}
