/*
 * Binds passenger manifest entries to list rows, colours each row by its staff-seat flag and its
 * check-in and check-out state, and opens a detail dialog when a row is tapped. The dialog's
 * action button checks the passenger in or out. That action needs coordinates from the hosting
 * DispatchPassengerManifestActivity. When they are zero, the adapter asks the activity for a
 * location and posts a three-second runnable that retries. makeApiCall picks check-in or check-out
 * and may ask for a temperature first. callApi then posts trip, ticket and coordinates through
 * Retrofit and updates the row from the server's message. The click, timeout and API paths cast
 * the context to that activity, so the adapter must be created with it.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.snackbar.Snackbar;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.dispatch.DispatchPassengerManifestActivity;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DispatchManifestAdapter extends ArrayAdapter<PassengerManifest> {

    /**
     * Besides inflating views, this context is cast to DispatchPassengerManifestActivity to read
     * dblLat and dblLng, set its flags and show or hide its progress bar.
     */
    private Context objContext;
    /**
     * The same list handed to the ArrayAdapter superclass; callApi changes entries in it and then
     * calls notifyDataSetChanged so getView redraws the row colours.
     */
    private List<PassengerManifest> arrobjPassngerManifest;
    /**
     * Anchor view for the Snackbar shown when a staff seat is tapped.
     */
    private RelativeLayout objRelativeLayout;
    /**
     * Supplies dispatch_trip_id for the request body and temperature_permission, which decides
     * whether check-in asks for a temperature.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Set by openDialog from the state of the row last opened, and again by makeApiCall from the
     * row it is called for. makeApiCall and callApi read it to pick the check-in or check-out
     * endpoint and to decide whether a temperature is sent. A direct callApi call uses the value
     * last set.
     */
    private boolean boolCheckIn = true;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter; it only
     * schedules the location timeout runnable.
     */
    Handler objLocationTimeoutHandler = new Handler();
    /**
     * Posted three seconds after the action button is pressed without a location. It acts only if
     * the activity's boolLocationTimeout is still true, clearing that flag first so this path
     * calls makeApiCall at most once per press, for the position stored in the activity.
     */
    Runnable objLocationTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            ((DispatchPassengerManifestActivity) objContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    System.out.println("Final handler called=>");
                    if (((DispatchPassengerManifestActivity) objContext).boolLocationTimeout) {
                        ((DispatchPassengerManifestActivity) objContext).boolLocationTimeout = false;
                        makeApiCall(((DispatchPassengerManifestActivity) objContext).intPosition);
                        removeCallBack();
                    }
                }
            });
        }
    };


    /**
     * Keeps references to the context, the list and the snackbar anchor, and opens the private
     * preferences file "pos_office_preferences".
     */
    public DispatchManifestAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PassengerManifest> objects, RelativeLayout objRelativeLayout) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjPassngerManifest = objects;
        this.objRelativeLayout = objRelativeLayout;
        objSharedPreferences = context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Reuses a recycled row when one is given, re-binds the five text fields from the entry at
     * position, recolours the row and replaces its click listener, so no state from a previous
     * entry is carried over by those steps.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;

        // Only a fresh inflation looks up the child views; the ViewHolder kept in the row's tag
        // saves those lookups when the row is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = ((LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(R.layout.dispatch_passenger_manifest_list_item, null);
            holder.linearLayout = (LinearLayout) row.findViewById(R.id.linear_layout_passenger_info);
            holder.txtName = (TextView) row.findViewById(R.id.txt_name_passenger_manifest);
            holder.txtContact = (TextView) row.findViewById(R.id.txt_contact_passenger_manifest);
            holder.txtSeatNumber = (TextView) row.findViewById(R.id.txt_seat_number_passenger_manifest);
            holder.txtSource = (TextView) row.findViewById(R.id.txt_source_passenger_manifest);
            holder.txtDestination = (TextView) row.findViewById(R.id.txt_destination_passenger_manifest);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }


        final PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(position);
        holder.txtName.setText(objPassengerManifest.getStrPassengerName());
        // The contact field of the row shows the ticket id; the contact number appears only in the
        // dialog.
        holder.txtContact.setText(objPassengerManifest.getStrTicketId());
        holder.txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        holder.txtSource.setText(objPassengerManifest.getStrSource());
        holder.txtDestination.setText(objPassengerManifest.getStrDestination());

        // Staff seats are drawn blue with white text whatever their check-in state, and their
        // click shows a Snackbar instead of the dialog.
        if (objPassengerManifest.isBoolStaffSeat()) {
            holder.linearLayout.setBackgroundColor(Color.parseColor("#0071B2"));
            holder.txtName.setTextColor(Color.parseColor("#ffffff"));
            holder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            holder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        } else {
            // Neither checked in nor out gives a light background with dark text, checked in only
            // gives green, and checked in and out gives red, all with the same text colour across
            // the five fields.
            if (objPassengerManifest.getIntCheckIn() == 0 && objPassengerManifest.getIntCheckOut() == 0) {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));
                holder.txtName.setTextColor(Color.parseColor("#111111"));
                holder.txtContact.setTextColor(Color.parseColor("#111111"));
                holder.txtSeatNumber.setTextColor(Color.parseColor("#111111"));
                holder.txtSource.setTextColor(Color.parseColor("#111111"));
                holder.txtDestination.setTextColor(Color.parseColor("#111111"));


            } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 0) {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#1ab21a"));
                holder.txtName.setTextColor(Color.parseColor("#ffffff"));
                holder.txtContact.setTextColor(Color.parseColor("#ffffff"));
                holder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
                holder.txtSource.setTextColor(Color.parseColor("#ffffff"));
                holder.txtDestination.setTextColor(Color.parseColor("#ffffff"));

            } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 1) {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
                holder.txtName.setTextColor(Color.parseColor("#ffffff"));
                holder.txtContact.setTextColor(Color.parseColor("#ffffff"));
                holder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
                holder.txtSource.setTextColor(Color.parseColor("#ffffff"));
                holder.txtDestination.setTextColor(Color.parseColor("#ffffff"));

            }
        }

        // The listener reads the entry again at click time, so it sees any change made to the list
        // after binding.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrobjPassngerManifest.get(position).isBoolStaffSeat()) {
                    Snackbar.make(objRelativeLayout, "This is staff seat.", Snackbar.LENGTH_SHORT).show();
                } else {
                    openDialog(position);
                }
            }
        });

        return row;

    }

    /**
     * Fills the dialog from the tapped entry and sets boolCheckIn so that a later callApi call
     * matches the label on the action button.
     */
    private void openDialog(final int intPosition) {
        final PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(intPosition);

        AlertDialog.Builder objDialogBuilder = new AlertDialog.Builder(objContext);
        LayoutInflater objLayoutInflater = LayoutInflater.from(objContext);
        View objView = objLayoutInflater.inflate(R.layout.dispatch_passenger_information_dialog, null);
        TextView txtTripCode = (TextView) objView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = (TextView) objView.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtPassengerName = (TextView) objView.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContactNumber = (TextView) objView.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = (TextView) objView.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = (TextView) objView.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = (TextView) objView.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = (TextView) objView.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = (TextView) objView.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = (TextView) objView.findViewById(R.id.txt_ticket_price_dialog);
        final Button btnCall = (Button) objView.findViewById(R.id.btn_call);
        Button btnMessage = (Button) objView.findViewById(R.id.btn_message);

        objDialogBuilder.setView(objView);
        // With cancel disabled, the dialog closes only through its own buttons.
        objDialogBuilder.setCancelable(false);

        txtTripCode.setText(objPassengerManifest.getStrTripCode());
        txtTicketId.setText(objPassengerManifest.getStrTicketId());
        txtContactNumber.setText(objPassengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(objPassengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(objPassengerManifest.getStrPassengerName());
        txtPickUpTime.setText(objPassengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(objPassengerManifest.getStrDroppingPoint());
        txtDropTime.setText(objPassengerManifest.getStrDropTime());

        System.out.println("Final Check In => Out : "+objPassengerManifest.getIntCheckIn()+"=>"+objPassengerManifest.getIntCheckOut());
        // A 0/0 state offers Check In and sets boolCheckIn true, while 1/0 offers Check Out and
        // sets it false. A 1/1 state hides the button, and any other combination leaves
        // boolCheckIn at its previous value.
        if (objPassengerManifest.getIntCheckIn() == 0 && objPassengerManifest.getIntCheckOut() == 0) {
            boolCheckIn = true;

            btnCall.getBackground().setColorFilter(Color.parseColor("#009900"), PorterDuff.Mode.MULTIPLY);
            btnCall.setText("Check In");

        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 0) {
            boolCheckIn = false;

            btnCall.getBackground().setColorFilter(Color.parseColor("#990000"), PorterDuff.Mode.MULTIPLY);
            btnCall.setText("Check Out");

        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 1) {

            btnCall.setVisibility(View.GONE);
        }

        // The seat code "ST" is shown as a standing passenger; the seat number must not be null
        // for this equals call.
        if (objPassengerManifest.getStrSeatNumber().equals("ST")) {
            txtSeatNumber.setText("Standing Passenger");
        } else {
            txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        }

        // The formatted total is followed by a space and the currency title.
        txtTicketPrice.setText(Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " + objPassengerManifest.getStrCurrencyTitle());


        // The dialog is created before the listeners so that they can cancel it.
        final AlertDialog objDialog = objDialogBuilder.create();
        txtContactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call itself.
                Intent objIntent = new Intent(Intent.ACTION_DIAL);
                objIntent.setData(Uri.parse("tel:" + objPassengerManifest.getStrContactNumber()));
                objContext.startActivity(objIntent);

            }
        });
        // When connected and either coordinate is non-zero-free (both non-zero), the request goes
        // out at once. Otherwise the activity is told a button was pressed, stores the row
        // position, shows progress and fetches a location, while the timeout is scheduled as a
        // fallback.
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objDialog.cancel();

                if (Constant.isNetworkAvailable(objContext)) {
                    // A latitude or longitude of exactly zero is treated as no location yet.
                    if (((DispatchPassengerManifestActivity) objContext).dblLat != 0 && ((DispatchPassengerManifestActivity) objContext).dblLng != 0) {
                        makeApiCall(intPosition);
                    } else {
                        ((DispatchPassengerManifestActivity) objContext).boolBtnClicked = true;
                        ((DispatchPassengerManifestActivity) objContext).boolLocationTimeout = true;
                        ((DispatchPassengerManifestActivity) objContext).intPosition = intPosition;
                        ((DispatchPassengerManifestActivity) objContext).showProgressBar();
                        Toast.makeText(objContext, "Fetching Location...", Toast.LENGTH_SHORT).show();
                        ((DispatchPassengerManifestActivity) objContext).getCurrentLocation(true);
                        // 3 * 1000 = 3000 milliseconds before the timeout runnable runs.
                        objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3 * 1000);
                    }
                } else {
                    Toast.makeText(objContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The second button only closes the dialog.
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                objDialog.cancel();
            }
        });
        objDialog.show();
    }

    /**
     * Drops any pending post of the timeout runnable; the runnable calls this itself after it has
     * fired.
     */
    public void removeCallBack() {
        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
    }

    /**
     * Builds a centred Warning message with a bold ticket line. Yes only starts a location fetch,
     * and only when either coordinate is zero; it sends no request itself.
     */
    private void openConfirmDialog(final int intPosition) {
        AlertDialog.Builder objDialogBuilder = new AlertDialog.Builder(objContext);
        objDialogBuilder.setTitle("Warning");
        TextView objMessageText = new TextView(objContext);
        objMessageText.setGravity(Gravity.CENTER);
        objMessageText.setPadding(20, 10, 20, 0);
        objMessageText.setTextSize(16);
        objMessageText.setTextColor(Color.BLACK);

        SpannableString objMessageTextNote = new SpannableString("Are you sure, you want to mark check in?");

        SpannableString objContactNumber = new SpannableString("Ticket : " + arrobjPassngerManifest.get(intPosition).getStrTicketId());
        // The bold span covers the whole "Ticket : " line including the id, from index 0 to its
        // length.
        objContactNumber.setSpan(new StyleSpan(Typeface.BOLD), 0, objContactNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder objSpannableString = new SpannableStringBuilder();
        objSpannableString.append(objMessageTextNote).append("\n").append(objContactNumber);

        objMessageText.setText(objSpannableString);
        objDialogBuilder.setView(objMessageText);
        objDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                if (((DispatchPassengerManifestActivity) objContext).dblLat == 0 || ((DispatchPassengerManifestActivity) objContext).dblLng == 0) {
                    ((DispatchPassengerManifestActivity) objContext).boolBtnClicked = true;
                    ((DispatchPassengerManifestActivity) objContext).intPosition = intPosition;
                    ((DispatchPassengerManifestActivity) objContext).showProgressBar();
                    Toast.makeText(objContext, "Fetching Location...", Toast.LENGTH_SHORT).show();
                    ((DispatchPassengerManifestActivity) objContext).getCurrentLocation(true);
                }
            }
        });
        objDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        objDialogBuilder.create().show();
    }

    /**
     * Asks for a temperature before a check-in request. The Done listener is attached after show()
     * because getButton returns null until then. A null builder listener plus this override keeps
     * the dialog open when the input is rejected.
     */
    private void displayTemperatureDialog(final int intPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        LayoutInflater inflater = ((LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialogView = inflater.inflate(R.layout.temprature_dialog, null);
        final MaskedEditText edtTemp = (MaskedEditText) dialogView.findViewById(R.id.edt_temperature);
        edtTemp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE; returning false lets the default editor action
                // run as well.
                if (actionId == 6) {
                    Constant.hideSoftKeyboard(((DispatchPassengerManifestActivity) objContext));
                }
                return false;
            }
        });

        builder.setView(dialogView);
        builder.setPositiveButton("Done", null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                dialog.dismiss();
            }
        });
        final AlertDialog objDialog = builder.create();
        objDialog.show();
        Button positiveButton = objDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("Final Text=>" + edtTemp.getText());
                System.out.println("Final Length=>" + edtTemp.getText().length());

                // Accepts text of four characters or more, so "98.6" passes and "98" shows the
                // toast and keeps the dialog open.
                if (edtTemp.getText().toString().length() >= 4) {
                    objDialog.dismiss();
                    callApi(intPosition, edtTemp.getText().toString());
                } else {
                    Toast.makeText(objContext, "Enter valid temperature", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Sends the check-in or check-out request for the row. The endpoint, and whether the
     * temperature is included, follow boolCheckIn as last set, not the row's current state.
     */
    public void callApi(final int intPosition, String strTemp) {
        ((DispatchPassengerManifestActivity) objContext).showProgressBar();
        // Coordinates are joined as "lat,lng", for example 12.5 and 77.25 give "12.5,77.25".
        String strLatLong = ((DispatchPassengerManifestActivity) objContext).dblLat + "," + ((DispatchPassengerManifestActivity) objContext).dblLng;
        String strTicketId = arrobjPassngerManifest.get(intPosition).getStrTicketId();

        try {
            // tripId falls back to 0 when the preference has never been saved.
            JSONObject objJsonObject = new JSONObject().put("tripId", objSharedPreferences.getInt("dispatch_trip_id", 0))
                    .put("ticketId", strTicketId)
                    .put("latitude_longitude", strLatLong);
            if (boolCheckIn) {
                objJsonObject.put("temperature", strTemp);
            }
            System.out.println("Final Param=>" + objJsonObject.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());

            Call<ResponseBody> objCall = null;

            if (boolCheckIn) {
                objCall = objCallApi.checkInPassengerDispatch(Constant.getApiHeader(objContext), objRequestBody);
            } else {
                objCall = objCallApi.checkOutPassengerDispatch(Constant.getApiHeader(objContext), objRequestBody);
            }


            // The call runs asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, where toasts and notifyDataSetChanged are allowed.
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String strResponse = Constant.getParseResponse(objContext, response);
                    System.out.println("Final Response==>" + strResponse);
                    try {
                        ((DispatchPassengerManifestActivity) objContext).hideProgressBar();
                        // A 403 response hides the progress bar but skips parsing, the row update
                        // and the toast.
                        if (response.code() != 403) {
                            JSONObject objJsonObject = new JSONObject(strResponse);

                            // The outcome is read from the message text. "Passenger checked in"
                            // sets checkIn to 1, turning the row green, and "Passenger checked
                            // out" sets checkOut to 1, turning it red. Any other message is only
                            // shown as a toast.
                            if (objJsonObject.getString("message").contains("Passenger checked in")) {
                                PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(intPosition);
                                objPassengerManifest.setIntCheckIn(1);
                                arrobjPassngerManifest.set(intPosition, objPassengerManifest);
                                notifyDataSetChanged();
                            } else if (objJsonObject.getString("message").contains("Passenger checked out")) {
                                PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(intPosition);
                                objPassengerManifest.setIntCheckOut(1);
                                arrobjPassngerManifest.set(intPosition, objPassengerManifest);
                                notifyDataSetChanged();
                            }
                            Toast.makeText(objContext, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // A parse failure shows a generic toast and leaves the row unchanged.
                        e.printStackTrace();
                        Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }

                // Network failures leave the row as it was and only report a generic error.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((DispatchPassengerManifestActivity) objContext).hideProgressBar();
                    Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for sending a request, used by the action button and the timeout runnable. A row
     * whose checkIn is 0 is checked in, with a temperature dialog only if temperature_permission
     * is set. Any other row, for example checkIn 1, is checked out with an empty temperature,
     * which callApi then leaves out.
     */
    public void makeApiCall(int intPosition) {
        boolCheckIn = arrobjPassngerManifest.get(intPosition).getIntCheckIn() == 0;
        if (boolCheckIn) {
            if (objSharedPreferences.getBoolean("temperature_permission", false)) {
                displayTemperatureDialog(intPosition);
            } else {
                callApi(intPosition, "");
            }
        } else {
            callApi(intPosition, "");
        }
    }

    /**
     * Caches the row's child views in the row tag so getView looks them up only once per inflated
     * row.
     */
    private static class ViewHolder {
        LinearLayout linearLayout;
        TextView txtName;
        TextView txtContact;
        TextView txtSeatNumber;
        TextView txtSource;
        TextView txtDestination;
    }
}
