/*
 * Shows dispatch trips in a RecyclerView list and, when a row is tapped, opens a dialog that puts
 * a regular or hired vehicle in that trip's queue or takes it out. Each row's color and status
 * text come from the trip's completed flag, its edit flag and whether it has a bus register
 * number. The constructor starts a background load of the regular bus, hired bus and hired driver
 * lists, which the dialog offers as autocomplete suggestions. The dialog keeps its current choice
 * in adapter fields that every dialog shares. It sends add or remove requests through the API and,
 * on success, updates the trip in place, redraws its row and reloads the lists.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.DispatchTrip;
import com.dorrito.pos.office.model.HiredDriver;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class VehicleQueueAdapter extends RecyclerView.Adapter<VehicleQueueAdapter.ViewHolder> {

    /**
     * Context used to inflate the dialog, build alert dialogs and toasts, and produce the API
     * header for each request.
     */
    private Context objContext;
    /**
     * The list of trips that backs the rows. It is held by reference, so the success callbacks
     * change entries in it directly and then redraw only the affected row.
     */
    private List<DispatchTrip> arrobjDispatchTrips;
    /**
     * Suggestion lists for the regular and hired bus fields. FetchRawInformation replaces them as
     * whole new lists, and a successful add removes the chosen bus from them.
     */
    private ArrayList<Common> arrobjBus, arrobjHiredBus;
    private ArrayList<HiredDriver> arrobjHiredDriver;
    /**
     * Built again each time a dialog opens for a trip that is not in transit. The item click
     * handlers read the tapped entry through them, so they must wrap the list that the field is
     * currently filtering.
     */
    private ArrayAdapter<Common> objBusArrayAdapter, objHiredBusAdapter;
    private ArrayAdapter<HiredDriver> objHiredDriverAdapter;
    /**
     * The hired bus number, driver name and driver phone chosen in the open dialog. An empty
     * string means nothing is chosen; Close, the clear icons and a successful add or remove reset
     * them.
     */
    private String strHiredBus = "", strHiredDriverName = "", strHiredDriverPhone = "",
            strBusNumber = "";
    /**
     * intBusId is the regular bus chosen in the dialog, with 0 meaning none. Done refuses to send
     * a regular request unless it is above 0.
     */
    private int intBusId, intPage = 1;
    /**
     * Which mode the open dialog is in. It is set from the trip's hire flag when the dialog opens
     * and by the radio buttons, and it decides the payload fields and which branch each callback
     * takes.
     */
    private boolean boolRegular = true;

    public VehicleQueueAdapter (Context objContext, List<DispatchTrip> arrobjDispatchTrips) {
        this.arrobjDispatchTrips = arrobjDispatchTrips;
        this.objContext = objContext;
        arrobjBus = new ArrayList<>();
        arrobjHiredBus = new ArrayList<>();
        arrobjHiredDriver = new ArrayList<>();
        // Starts the first load of the suggestion lists. Until its onPostExecute runs, the fields
        // still point at the empty lists created just above, so a dialog opened early offers no
        // suggestions.
        new FetchRawInformation(objContext).execute();
    }

    @Override
    public VehicleQueueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater objLayoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row view itself; attaching
        // it here as well would add the view to the parent twice.
        View listItem= objLayoutInflater.inflate(R.layout.vehicle_queue_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The row number shown is one more than the position, so the trip at position 0 appears as
        // "1. " followed by its trip code.
        final DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
        holder.txtTripCode.setText((position + 1) + ". " + objDispatchTrip.getStrTripCode());
        // Holders are reused for other trips while scrolling, so every bind sets these colors
        // again instead of trusting what the last trip left behind.
        holder.txtTripCode.setTextColor(Color.WHITE);
        holder.txtDateTime.setTextColor(Color.WHITE);
        holder.txtBusNumber.setTextColor(Color.WHITE);
        holder.txtBooked.setTextColor(Color.WHITE);
        // A row falls into one of four states, checked in this order: completed, in transit when
        // the edit flag is set, yet to dispatch when a bus register number exists, and yet to
        // queue when that number is empty.
        if(objDispatchTrip.isBoolCompleted()) {
            holder.txtBusNumber.setText("");
            holder.txtStatus.setText("Completed");
            holder.txtStatus.setTextColor(Color.WHITE);
            holder.txtDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));
            holder.relativeLayoutDispatch.setBackgroundColor(Color.parseColor("#ea806e"));
        }
        else {
            if(objDispatchTrip.isBoolEdit()) {
                holder.relativeLayoutDispatch.setBackgroundColor(Color.parseColor("#0290ed"));
                holder.txtStatus.setTextColor(Color.WHITE);
                holder.txtStatus.setText("In Transit");

                // Bus number may be regular or hired
                holder.txtBusNumber.setText(objDispatchTrip.getStrBusRegisterNumber() + " " + "(" + (objDispatchTrip.getStrIsHire().equalsIgnoreCase("0") ? "Regular" : "Hired") + ")");
            }
            else {
                // A non-empty register number on a trip that is neither completed nor in transit
                // means a vehicle was already queued for it.
                if(objDispatchTrip.getStrBusRegisterNumber().length() > 0) {
                    holder.relativeLayoutDispatch.setBackgroundColor(Color.parseColor("#499849"));
                    holder.txtStatus.setTextColor(Color.WHITE);
                    holder.txtStatus.setText("Yet To Dispatch");
                    // Bus number may be regular or hired
                    holder.txtBusNumber.setText(objDispatchTrip.getStrBusRegisterNumber() + " " + "(" + (objDispatchTrip.getStrIsHire().equalsIgnoreCase("0") ? "Regular" : "Hired") + ")");
                }
                else {
                    holder.relativeLayoutDispatch.setBackgroundColor(Color.parseColor("#81ce81"));
                    holder.txtStatus.setTextColor(Color.parseColor("#0072D2"));
                    holder.txtStatus.setText("Yet To Queue");
                    // With no vehicle queued the bus text is blanked, so a reused row does not
                    // keep the previous trip's bus number.
                    holder.txtBusNumber.setText("");
                }
            }
            holder.txtDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));
            // The booked seats text is hidden for every trip that is not completed.
            holder.txtBooked.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind and captures this bind's position, which
        // openDispatchDialog then uses to read and update the trip.
        holder.relativeLayoutDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Completion is checked again at tap time, so completed trips never open the
                // dialog.
                if(!arrobjDispatchTrips.get(position).isBoolCompleted()) {
                    openDispatchDialog(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count always follows the backing list, so a change to that list must be followed by
        // a matching notify call.
        return arrobjDispatchTrips.size();
    }

    /**
     * Caches the row's views once per holder so binding does not search the layout on every
     * scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTripCode, txtStatus, txtDateTime, txtBusNumber, txtBooked;
        private RelativeLayout relativeLayoutDispatch;

        public ViewHolder(View view) {
            super(view);
            txtTripCode = (TextView)view.findViewById(R.id.txt_trip_code);
            txtStatus = (TextView)view.findViewById(R.id.txt_status);
            txtDateTime = (TextView)view.findViewById(R.id.txt_datetime_trip);
            txtBusNumber = (TextView)view.findViewById(R.id.txt_bus_number_trip);
            txtBooked = (TextView)view.findViewById(R.id.txt_booked_seat);
            relativeLayoutDispatch = (RelativeLayout)view.findViewById(R.id.relative_layout_dispatch_list_item);

        }
    }


    /**
     * An empty list does nothing. Otherwise the new trips go after the existing ones and only that
     * range is announced; for example, with 10 trips shown and 5 added,
     * notifyItemRangeInserted(10, 5) adds rows 10 to 14.
     */
    public void addDispatchTripList(List<DispatchTrip> arrobjList){
        if(arrobjList.size() > 0) {
            int intStart = arrobjDispatchTrips.size();
            arrobjDispatchTrips.addAll(arrobjList);
            notifyItemRangeInserted(intStart, arrobjList.size());
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller that changes it must also
     * notify the adapter.
     */
    public List<DispatchTrip> getDispatchTripList(){
        return arrobjDispatchTrips;
    }

    // This method is used to open the dispatch dialog for the selected trip
    public void openDispatchDialog(final int position) {
        System.out.println("Final Position=>"+position + "=>"+arrobjDispatchTrips.size());
        final DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
        // A suggestion entry built from the trip's saved bus id and register number. The pre-fill
        // adds this exact object to arrobjBus and Close removes the same object again.
        final Common objTripBus = new Common(objDispatchTrip.getIntBusId(), objDispatchTrip.getStrBusRegisterNumber());

        final AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        // Back presses and taps outside do not dismiss the dialog, so it closes only through Close
        // or a successful request, which are the paths that reset the shared fields.
        builder.setCancelable(false);
        final LayoutInflater inflater = (LayoutInflater) objContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The view is inflated without a parent because the dialog supplies its own container once
        // the view is set on the builder.
        final View objView = inflater.inflate(R.layout.vehicle_queue_information_dialog, null);

        final TextView txtTripCodeDialog = (TextView) objView.findViewById(R.id.txt_trip_code_dialog);
        final TextView txtStatusDispatch = (TextView) objView.findViewById(R.id.txt_status_dispatch);
        final TextView txtTripDateTimeDialog = (TextView) objView.findViewById(R.id.txt_trip_date_time_dialog);
        final TextView txtBookedCapacity = (TextView) objView.findViewById(R.id.txt_booked_capacity);
        final TextView txtBusNumber = (TextView) objView.findViewById(R.id.txt_bus_number);

        final AutoCompleteTextView autoCompleteTextviewBus = (AutoCompleteTextView) objView.findViewById(R.id.autocomplete_textview_bus);
        final ImageView imgClearBus = (ImageView) objView.findViewById(R.id.img_clear_bus);

        final LinearLayout linearLayoutRequired = (LinearLayout) objView.findViewById(R.id.linear_layout_required_details);
        final LinearLayout linearLayoutFilled = (LinearLayout) objView.findViewById(R.id.linear_layout_filled_details);


        final RelativeLayout progressBar = (RelativeLayout) objView.findViewById(R.id.progress_bar_center);

        final RadioGroup radioGroupBusType = (RadioGroup) objView.findViewById(R.id.radio_group_bus_type);
        final RadioButton radioRegular = (RadioButton) objView.findViewById(R.id.radio_button_regular);
        final RadioButton radioHired = (RadioButton) objView.findViewById(R.id.radio_button_hired);


        // For hired bus
        final AutoCompleteTextView autoCompleteTextviewHiredBus = (AutoCompleteTextView) objView.findViewById(R.id.autocomplete_textview_hired_bus);
        final ImageView imgCancelHiredBus = (ImageView) objView.findViewById(R.id.img_clear_hired_bus);

        final AutoCompleteTextView autoCompleteTextviewHiredDriver = (AutoCompleteTextView) objView.findViewById(R.id.autocomplete_textview_hired_driver);
        final ImageView imgCancelHiredDriver = (ImageView) objView.findViewById(R.id.img_clear_hired_driver);

        final LinearLayout linearLayoutHiredRequired = (LinearLayout) objView.findViewById(R.id.linear_layout_hired_required_details);
        final LinearLayout linearLayoutHiredFilled = (LinearLayout) objView.findViewById(R.id.linear_layout_hired_filled_details);

        final TextView txtHiredBusNumber = (TextView) objView.findViewById(R.id.txt_hired_bus_number);
        final TextView txtHiredDriverPhoneNumber = (TextView) objView.findViewById(R.id.txt_hired_driver_phone_number);
        final TextView txtHiredDriverName = (TextView) objView.findViewById(R.id.txt_hired_driver_name);
        final EditText edtHiredDriverPhone = (EditText) objView.findViewById(R.id.edt_hired_driver_phone_number);

        final Button btnClose = (Button) objView.findViewById(R.id.btn_close);
        final Button btnDone = (Button) objView.findViewById(R.id.btn_done);
        final Button btnClearQueue = (Button) objView.findViewById(R.id.btn_clear_queue);

        builder.setView(objView);

        // Check bus is regular or hired
        if(objDispatchTrip.getStrIsHire().toString().trim().length() > 0) {
            if(objDispatchTrip.getStrIsHire().toString().trim().equalsIgnoreCase("0")) {
                boolRegular = true;
                radioRegular.setChecked(true);
                radioHired.setChecked(false);

            }
            else {
                boolRegular = false;
                radioHired.setChecked(true);
                radioRegular.setChecked(false);
            }
        }
        else {
            boolRegular = true;
            radioRegular.setChecked(true);
            radioHired.setChecked(false);
        }


        txtTripCodeDialog.setText(objDispatchTrip.getStrTripCode());
        // When the trip has a non-empty status none of the setup below runs, so the texts, panels
        // and buttons stay as the layout defines them.
        if(objDispatchTrip.getStrStatus().trim().length() > 0) {
        }
        else {
            // For a trip in transit the dialog is read-only: Done and Clear Queue are hidden and
            // only the filled panel for the current mode is shown.
            if(objDispatchTrip.isBoolEdit()) {
                btnClearQueue.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                txtTripDateTimeDialog.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));

                txtStatusDispatch.setText("In Transit");
                txtStatusDispatch.setBackgroundColor(Color.parseColor("#0290ed"));

                // Exactly one of the four panels is made visible: filled for regular here, filled
                // for hired in the other branch.
                if(boolRegular) {
                    linearLayoutFilled.setVisibility(View.VISIBLE);
                    linearLayoutRequired.setVisibility(View.GONE);
                    linearLayoutHiredRequired.setVisibility(View.GONE);
                    linearLayoutHiredFilled.setVisibility(View.GONE);
                    txtBusNumber.setText(objDispatchTrip.getStrBusRegisterNumber());
                }
                else {
                    // The hired filled panel shows the bus, driver name and driver phone saved on
                    // the trip.
                    txtHiredBusNumber.setText(objDispatchTrip.getStrBusRegisterNumber());
                    txtHiredDriverName.setText(objDispatchTrip.getStrDriverName());
                    txtHiredDriverPhoneNumber.setText(objDispatchTrip.getStrDriverPhone());

                    linearLayoutHiredFilled.setVisibility(View.VISIBLE);
                    linearLayoutFilled.setVisibility(View.GONE);
                    linearLayoutRequired.setVisibility(View.GONE);
                    linearLayoutHiredRequired.setVisibility(View.GONE);
                }
            }
            else {
                // A trip that is not in transit gets the editable panel for its mode, filled from
                // what the trip already holds.
                txtTripDateTimeDialog.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));
                txtStatusDispatch.setText("Yet to Dispatch");
                txtStatusDispatch.setBackgroundColor(Color.parseColor("#8ebd8e"));

                if(boolRegular) {
                    linearLayoutRequired.setVisibility(View.VISIBLE);
                    linearLayoutFilled.setVisibility(View.GONE);
                    linearLayoutHiredFilled.setVisibility(View.GONE);
                    linearLayoutHiredRequired.setVisibility(View.GONE);
                    // A saved bus id above 0 means a regular bus is already queued, so the shared
                    // selection is filled from it. Done can then be pressed again without picking,
                    // and Clear Queue is offered.
                    if (objDispatchTrip.getIntBusId() > 0) {
                        intBusId = objDispatchTrip.getIntBusId();
                        strBusNumber = objDispatchTrip.getStrBusRegisterNumber();
                        autoCompleteTextviewBus.setText(objDispatchTrip.getStrBusRegisterNumber());
                        imgClearBus.setVisibility(View.VISIBLE);
                        // The trip's current bus is appended to the suggestions so it can be
                        // picked again. This has to happen before the adapter below wraps
                        // arrobjBus. Close drops that same entry again.
                        arrobjBus.add(objTripBus);
                        btnClearQueue.setVisibility(View.VISIBLE);
                    }
                    else {
                        // With no bus queued there is nothing to remove, so Clear Queue is hidden.
                        btnClearQueue.setVisibility(View.GONE);
                    }
                }
                else {
                    linearLayoutHiredRequired.setVisibility(View.VISIBLE);
                    linearLayoutFilled.setVisibility(View.GONE);
                    linearLayoutHiredFilled.setVisibility(View.GONE);
                    linearLayoutRequired.setVisibility(View.GONE);

                    // The shared hired fields start from the trip's saved values, so a later clear
                    // icon or Close works on what the dialog is showing.
                    strHiredBus = objDispatchTrip.getStrBusRegisterNumber();
                    strHiredDriverName = objDispatchTrip.getStrDriverName();
                    strHiredDriverPhone = objDispatchTrip.getStrDriverPhone();

                    // Clear Queue is offered only when the trip already has a hired bus number; a
                    // driver name alone does not show it.
                    if(strHiredBus.toString().length() > 0) {
                        autoCompleteTextviewHiredBus.setText(strHiredBus);
                        imgCancelHiredBus.setVisibility(View.VISIBLE);
                        btnClearQueue.setVisibility(View.VISIBLE);
                    }
                    else {
                        btnClearQueue.setVisibility(View.GONE);
                    }

                    if(strHiredDriverName.toString().length() > 0) {
                        autoCompleteTextviewHiredDriver.setText(strHiredDriverName);
                        imgCancelHiredDriver.setVisibility(View.VISIBLE);
                    }


                    if(strHiredDriverPhone.toString().length() > 0) {
                        edtHiredDriverPhone.setText(strHiredDriverPhone);
                    }

                }

                // The adapters wrap whatever lists the fields point to at this moment, so a reload
                // that finishes later swaps the fields without changing what this dialog suggests.
                objBusArrayAdapter = new ArrayAdapter<>(objContext, android.R.layout.simple_list_item_1, arrobjBus);
                autoCompleteTextviewBus.setAdapter(objBusArrayAdapter);

                objHiredBusAdapter = new ArrayAdapter<>(objContext, android.R.layout.simple_list_item_1, arrobjHiredBus);
                objHiredDriverAdapter = new ArrayAdapter<>(objContext, android.R.layout.simple_list_item_1, arrobjHiredDriver);
                autoCompleteTextviewHiredBus.setAdapter(objHiredBusAdapter);
                autoCompleteTextviewHiredDriver.setAdapter(objHiredDriverAdapter);

                // Done becomes an add action only for trips that are not in transit; in transit it
                // is hidden.
                btnDone.setText("Add To Queue");
            }
        }


        // Switching mode changes only boolRegular and which panel is visible. Values entered for
        // the other mode stay in the shared fields and views until cleared.
        radioGroupBusType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_button_regular) {
                    boolRegular = true;

                    // A non-empty status always shows the filled panel, the same as a trip in
                    // transit.
                    if(objDispatchTrip.getStrStatus().length() > 0) {
                        linearLayoutFilled.setVisibility(View.VISIBLE);
                        linearLayoutRequired.setVisibility(View.GONE);
                        linearLayoutHiredFilled.setVisibility(View.GONE);
                        linearLayoutHiredRequired.setVisibility(View.GONE);
                    } else {
                        if(objDispatchTrip.isBoolEdit()) {
                            linearLayoutFilled.setVisibility(View.VISIBLE);
                            linearLayoutRequired.setVisibility(View.GONE);
                            linearLayoutHiredRequired.setVisibility(View.GONE);
                            linearLayoutHiredFilled.setVisibility(View.GONE);
                        } else {
                            linearLayoutRequired.setVisibility(View.VISIBLE);
                            linearLayoutFilled.setVisibility(View.GONE);
                            linearLayoutHiredFilled.setVisibility(View.GONE);
                            linearLayoutHiredRequired.setVisibility(View.GONE);
                        }
                    }
                }
                else if (checkedId == R.id.radio_button_hired) {
                    // The hired branch picks panels by the same rules as the regular branch, using
                    // the hired panels.
                    boolRegular = false;
                    if(objDispatchTrip.getStrStatus().length() > 0) {
                        linearLayoutHiredFilled.setVisibility(View.VISIBLE);
                        linearLayoutRequired.setVisibility(View.GONE);
                        linearLayoutFilled.setVisibility(View.GONE);
                        linearLayoutHiredRequired.setVisibility(View.GONE);
                    }
                    else {
                        if(objDispatchTrip.isBoolEdit()) {
                            linearLayoutHiredFilled.setVisibility(View.VISIBLE);
                            linearLayoutFilled.setVisibility(View.GONE);
                            linearLayoutRequired.setVisibility(View.GONE);
                            linearLayoutHiredRequired.setVisibility(View.GONE);
                        } else {
                            linearLayoutHiredRequired.setVisibility(View.VISIBLE);
                            linearLayoutFilled.setVisibility(View.GONE);
                            linearLayoutHiredFilled.setVisibility(View.GONE);
                            linearLayoutRequired.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Selecting a hired bus fetches the driver assigned to it
        autoCompleteTextviewHiredBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts entries in the adapter's filtered list, so the bus is read
                // through the adapter to get the entry that was actually tapped.
                strHiredBus = objHiredBusAdapter.getItem(position).getStrName();
                imgCancelHiredBus.setVisibility(View.VISIBLE);

                fetchHiredDriverForBus(strHiredBus);
            }

            private void fetchHiredDriverForBus(String strBusNumber) {
                // On API levels above Gingerbread the thread policy is replaced with one that
                // permits every operation on the calling thread.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                // The spinner is shown before the request, and every outcome below hides it again.
                progressBar.setVisibility(View.VISIBLE);
                CallApi objCall = RetrofitClient.getClient().create(CallApi.class);
                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // these callbacks on the main thread, so they may touch the dialog's views
                // directly.
                objCall.getDriverForHiredBus(Constant.getApiHeader(objContext), strBusNumber).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> objCallResponse) {
                        try {
                            String strResponse = Constant.getParseResponse(objContext, objCallResponse);
                            System.out.println("Final Res=>" + strResponse);
                            JSONObject objResponse = new JSONObject(strResponse);
                            if (objResponse.getBoolean("isSuccess")) {
                                // The driver id in the response is matched against the loaded
                                // driver list, and the name and phone come from that list, not
                                // from the response. With no match the driver fields keep their
                                // values, and strHiredDriverName is left unchanged either way.
                                for(int i = 0; i < arrobjHiredDriver.size(); i++) {
                                    if(arrobjHiredDriver.get(i).getIntId() == objResponse.getJSONObject("driverInfo").getInt("id")) {
                                        autoCompleteTextviewHiredDriver.setText(arrobjHiredDriver.get(i).getStrDriverName());
                                        imgCancelHiredDriver.setVisibility(View.VISIBLE);
                                        edtHiredDriverPhone.setText(arrobjHiredDriver.get(i).getStrDriverPhone());
                                    }
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            // A body that cannot be parsed as the expected JSON hides the spinner
                            // and shows a generic message; the driver fields are left as they
                            // were.
                            Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        autoCompleteTextviewHiredDriver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a driver fills the phone box, which stays editable; the add request
                // reads the box, not this field.
                strHiredDriverName = objHiredDriverAdapter.getItem(position).getStrDriverName();
                strHiredDriverPhone = objHiredDriverAdapter.getItem(position).getStrDriverPhone();
                edtHiredDriverPhone.setText(strHiredDriverPhone);
            }
        });

        imgCancelHiredBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the hired bus leaves the chosen driver and phone in place.
                autoCompleteTextviewHiredBus.setText("");
                strHiredBus = "";
                imgCancelHiredBus.setVisibility(View.GONE);
            }
        });

        imgCancelHiredDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the driver empties both the visible name and phone and their shared
                // fields.
                autoCompleteTextviewHiredDriver.setText("");
                edtHiredDriverPhone.setText("");
                strHiredDriverName = "";
                strHiredDriverPhone = "";
                imgCancelHiredDriver.setVisibility(View.GONE);
            }
        });

        autoCompleteTextviewBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores both the id, which Done checks and sends, and the register number, which
                // is written to the row after a successful add.
                intBusId = objBusArrayAdapter.getItem(position).getIntId();
                strBusNumber = objBusArrayAdapter.getItem(position).getStrName();
                imgClearBus.setVisibility(View.VISIBLE);
            }
        });

        imgClearBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the id to 0 makes Done refuse a regular add until another bus is
                // picked.
                intBusId = 0;
                strBusNumber = "";
                autoCompleteTextviewBus.setText("");
                imgClearBus.setVisibility(View.GONE);
            }
        });

        final AlertDialog objDialog = builder.create();
        // The resize mode shrinks the dialog when the keyboard opens, keeping the input fields and
        // buttons reachable.
        objDialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Closing resets the selection and drops the entries added for this trip
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the fields of the current mode are reset; values for the other mode stay in
                // the shared fields.
                if(boolRegular) {
                    intBusId = 0;
                    strBusNumber = "";

                    // This mirrors the pre-fill, which appended the trip's own bus to arrobjBus
                    // when the trip was not in transit and had a bus id. That same entry is
                    // removed, and nothing is removed if it is no longer in the list.
                    if(!objDispatchTrip.isBoolEdit() && objDispatchTrip.getIntBusId() > 0) {
                        arrobjBus.remove(objTripBus);
                    }
                }
                else {
                    // Resetting the hired fields keeps the next dialog from starting with this
                    // dialog's choice.
                    strHiredBus = "";
                    strHiredDriverPhone = "";
                    strHiredDriverName = "";

                    // ArrayList.remove on an object that is not in the list leaves the list
                    // unchanged, so this call does nothing unless the pre-fill added that entry.
                    if(!objDispatchTrip.isBoolEdit()) {
                        arrobjBus.remove(objTripBus);
                    }
                }
                // cancel dismisses the dialog.
                objDialog.cancel();
            }
        });


        // Adds the selected vehicle to the queue
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a trip with a non-empty status, Done does nothing.
                if(objDispatchTrip.getStrStatus().length() > 0) {
                }
                else {
                    validateAssignCall();
                }
            }

            private void validateAssignCall() {
                // For regular 
                if(boolRegular) {
                    // A regular add needs a bus id above 0, either picked from the suggestions or
                    // pre-filled from the trip.
                    if(intBusId > 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
                        builder.setTitle("Warning");
                        builder.setMessage("Are you sure, want to add this vehicle in queue?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirmation closes before the request starts, so only the
                                // main dialog's spinner shows progress.
                                dialog.cancel();
                                makeAssignTripCall();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    else {
                        Toast.makeText(objContext, "Please select bus", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // The hired checks run in order on the trimmed texts: bus, then driver name,
                    // then phone. The first empty one shows its message; for example, a bus field
                    // of only spaces trims to empty and gives "Please select bus" without checking
                    // the rest.
                    if(autoCompleteTextviewHiredBus.getText().toString().trim().length() > 0) {
                        if(autoCompleteTextviewHiredDriver.getText().toString().trim().length() > 0) {
                            if(edtHiredDriverPhone.getText().toString().trim().length() > 0) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
                                builder.setTitle("Warning");
                                builder.setMessage("Are you sure, want to add this vehicle in queue?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        makeAssignTripCall();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                Toast.makeText(objContext, "Please enter driver phone", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(objContext, "Please enter driver name", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(objContext, "Please select bus", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            private void makeAssignTripCall() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    JSONObject objMainJson = new JSONObject();
                    // Both modes send the same six keys. The values for the other mode are empty
                    // strings, and isHireBus is 1 for hired and 0 for regular; for example,
                    // regular bus 12 on trip 40 sends busId 12, tripId 40, empty regNo, phone and
                    // name, and isHireBus 0.
                    objMainJson.put("busId", boolRegular ? intBusId : "");
                    objMainJson.put("tripId", objDispatchTrip.getIntTripId());
                    // For a hired add, the request takes the text in the fields, so a bus number
                    // typed by hand is sent even if it was never picked from the suggestions.
                    objMainJson.put("regNo", boolRegular ? "" : autoCompleteTextviewHiredBus.getText().toString());
                    objMainJson.put("phone", boolRegular ? "" : edtHiredDriverPhone.getText().toString());
                    objMainJson.put("name", boolRegular ? "" : autoCompleteTextviewHiredDriver.getText().toString());
                    objMainJson.put("isHireBus", !boolRegular ? 1 : 0);

                    System.out.println("Final Param=>" + objMainJson.toString());
                    // The JSON text is sent as the raw request body with a JSON media type.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), objMainJson.toString());

                    CallApi objCall = RetrofitClient.getClient().create(CallApi.class);
                    objCall.addVehicleInQueue(Constant.getApiHeader(objContext), body).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String strResponse = Constant.getParseResponse(objContext, response);
                                JSONObject objResponse = new JSONObject(strResponse);
                                // A parsed response whose isSuccess flag is false goes to the else
                                // branch below.
                                if (objResponse.getBoolean("isSuccess")) {
                                    if(boolRegular) {
                                        // The first suggestion with the chosen id is removed, so
                                        // the bus no longer shows up while this list stays in use;
                                        // the reload started below replaces the list anyway.
                                        for(int i = 0; i < arrobjBus.size(); i++) {
                                            if(arrobjBus.get(i).getIntId() == intBusId) {
                                                arrobjBus.remove(i);
                                                break;
                                            }
                                        }

                                        // This local copy refers to the same list entry as the
                                        // outer trip. It is given the chosen bus, today's date in
                                        // yyyy-MM-dd, a blank time and a cleared edit flag, so its
                                        // redrawn row reads "Yet To Dispatch".
                                        DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
                                        objDispatchTrip.setIntBusId(intBusId);
                                        objDispatchTrip.setStrBusRegisterNumber(strBusNumber);
                                        objDispatchTrip.setStrStatus("");
                                        objDispatchTrip.setStrTripDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                        objDispatchTrip.setStrTripTime("");
                                        objDispatchTrip.setBoolEdit(false);
                                        // set writes back the object that is already at this
                                        // position; notifyItemChanged is the step that makes the
                                        // row redraw.
                                        arrobjDispatchTrips.set(position, objDispatchTrip);
                                        notifyItemChanged(position);
                                    }
                                    else {
                                        for(int i = 0; i < arrobjHiredBus.size(); i++) {
                                            // The hired bus is matched by name, ignoring case,
                                            // against strHiredBus. That field holds only a picked
                                            // or pre-filled value, so a number typed by hand
                                            // removes no suggestion.
                                            if(arrobjHiredBus.get(i).getStrName().equalsIgnoreCase(strHiredBus)) {
                                                arrobjHiredBus.remove(i);
                                                break;
                                            }
                                        }

                                        for(int i = 0; i < arrobjHiredDriver.size(); i++) {
                                            // The driver is matched the same way against
                                            // strHiredDriverName, which is set only by picking a
                                            // driver or by the pre-fill.
                                            if(arrobjHiredDriver.get(i).getStrDriverName().equalsIgnoreCase(strHiredDriverName)) {
                                                arrobjHiredDriver.remove(i);
                                                break;
                                            }
                                        }

                                        // The trip takes the texts that were sent, so the row
                                        // shows exactly what the request carried.
                                        DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
                                        objDispatchTrip.setStrBusRegisterNumber(autoCompleteTextviewHiredBus.getText().toString());
                                        objDispatchTrip.setStrDriverName(autoCompleteTextviewHiredDriver.getText().toString());
                                        objDispatchTrip.setStrDriverPhone(edtHiredDriverPhone.getText().toString());
                                        objDispatchTrip.setStrStatus("");
                                        objDispatchTrip.setStrTripDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                        objDispatchTrip.setStrTripTime("");
                                        objDispatchTrip.setBoolEdit(false);
                                        arrobjDispatchTrips.set(position, objDispatchTrip);
                                        notifyItemChanged(position);

                                        // The hired fields are reset after the trip is updated,
                                        // because the removal loops above still needed them.
                                        strHiredBus = "";
                                        strHiredDriverName = "";
                                        strHiredDriverPhone = "";
                                    }

                                    Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                    // The regular selection is reset after any successful add,
                                    // whatever the mode, so the next dialog starts with no bus
                                    // chosen.
                                    intBusId = 0;
                                    strBusNumber = "";
                                    progressBar.setVisibility(View.GONE);
                                    // The lists are reloaded before the dialog closes, and a
                                    // dialog opened after the reload finishes sees the new lists.
                                    new FetchRawInformation(objContext).execute();
                                    objDialog.cancel();
                                }
                                else {
                                    // A refused add keeps the dialog open with its values, so the
                                    // user can change them and try again.
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    // JSONObject.put declares JSONException, so this handler covers building the
                    // payload; request failures are handled by onFailure.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });


        // Removes the vehicle from the queue
        btnClearQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A regular removal checks the trip's saved bus id, not the current selection. A
                // hired removal checks the bus text without trimming, so a field holding only
                // spaces passes.
                if(boolRegular) {
                    if(objDispatchTrip.getIntBusId() > 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
                        builder.setTitle("Warning");
                        builder.setMessage("Are you sure, want to remove this vehicle from queue?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The confirmation closes before the request starts.
                                makeRemoveQueueApiCall();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Toast.makeText(objContext, "Invalid data", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if(autoCompleteTextviewHiredBus.getText().toString().length() > 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
                        builder.setTitle("Warning");
                        builder.setMessage("Are you sure, want to remove this vehicle from queue?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                makeRemoveQueueApiCall();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Toast.makeText(objContext, "Invalid data", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            private void makeRemoveQueueApiCall() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    JSONObject objMainJson = new JSONObject();
                    // Removal sends the same payload shape as adding to the queue. For a regular
                    // bus, busId is the trip's saved bus id, not the current selection.
                    objMainJson.put("busId", boolRegular ? objDispatchTrip.getIntBusId() : "");
                    objMainJson.put("tripId", objDispatchTrip.getIntTripId());
                    objMainJson.put("regNo", boolRegular ? "" : autoCompleteTextviewHiredBus.getText().toString());
                    objMainJson.put("phone", boolRegular ? "" : edtHiredDriverPhone.getText().toString());
                    objMainJson.put("name", boolRegular ? "" : autoCompleteTextviewHiredDriver.getText().toString());
                    objMainJson.put("isHireBus", !boolRegular ? 1 : 0);

                    System.out.println("Final Param=>" + objMainJson.toString());
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), objMainJson.toString());

                    CallApi objCall = RetrofitClient.getClient().create(CallApi.class);
                    objCall.removeVehicleInQueue(Constant.getApiHeader(objContext), body).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String strResponse = Constant.getParseResponse(objContext, response);
                                JSONObject objResponse = new JSONObject(strResponse);
                                if (objResponse.getBoolean("isSuccess")) {

                                    // The reload is started as soon as the server confirms, before
                                    // the row is updated.
                                    new FetchRawInformation(objContext).execute();
                                    if(boolRegular) {
                                        intBusId = 0;
                                        strBusNumber = "";
                                        // With the bus id 0 and the register number empty, the
                                        // redrawn row falls into the "Yet To Queue" state.
                                        DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
                                        objDispatchTrip.setIntBusId(intBusId);
                                        objDispatchTrip.setStrBusRegisterNumber(strBusNumber);
                                        objDispatchTrip.setBoolEdit(false);
                                        arrobjDispatchTrips.set(position, objDispatchTrip);
                                        notifyItemChanged(position);
                                        // The dialog's field and clear icon are reset too,
                                        // although the dialog closes a few steps later.
                                        autoCompleteTextviewBus.setText("");
                                        imgClearBus.setVisibility(View.GONE);
                                    }
                                    else {
                                        strHiredBus = "";
                                        strHiredDriverName = "";
                                        strHiredDriverPhone = "";
                                        // A hired removal also empties the driver id, name and
                                        // phone on the trip, along with the bus id and register
                                        // number.
                                        DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
                                        objDispatchTrip.setIntBusId(0);
                                        objDispatchTrip.setStrDriverId("");
                                        objDispatchTrip.setStrBusRegisterNumber(strHiredBus);
                                        objDispatchTrip.setStrDriverName(strHiredDriverName);
                                        objDispatchTrip.setStrDriverPhone(strHiredDriverPhone);
                                        objDispatchTrip.setBoolEdit(false);
                                        arrobjDispatchTrips.set(position, objDispatchTrip);
                                        notifyItemChanged(position);

                                    }
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                    // On success the dialog closes; on a refusal it stays open
                                    // with its values.
                                    objDialog.cancel();
                                }
                                else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(objContext, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        objDialog.show();
    }

    // Method for fetching bus number and hired bus information
    private class FetchRawInformation extends AsyncTask<Void, Void, Void> {
        /**
         * The task's own lists shadow the adapter fields with the same names. They are filled off
         * the main thread and handed to the adapter only in onPostExecute.
         */
        private Context objContext;
        private ArrayList<Common> arrobjBus, arrobjHiredBus;
        private ArrayList<HiredDriver> arrobjHiredDriver;
        /**
         * Only the context is stored; the lists are created fresh when the background work starts.
         */
        public FetchRawInformation(Context objContext) {
            this.objContext = objContext;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The three lists are built here as new objects and handed over in onPostExecute, so
            // an adapter built earlier keeps pointing at the old list and sees none of these
            // entries. Only a dialog opened after that hand-over gets the fresh lists.
            arrobjBus = new ArrayList<>();
            arrobjHiredBus = new ArrayList<>();
            arrobjHiredDriver = new ArrayList<>();

            CallApi objCall = RetrofitClient.getClient().create(CallApi.class);
            try {
                // execute runs the request synchronously, which is why this runs in
                // doInBackground. An I/O or JSON error here is only printed, leaving the regular
                // list empty or holding the entries parsed before the error; for example, if the
                // third of five entries has no "id", the list keeps two.
                Response<ResponseBody> objCallResponse = objCall.getShuttleBusList(Constant.getApiHeader(objContext)).execute();
                String strResponse = Constant.getParseResponse(objContext, objCallResponse);
                JSONObject objResponse = new JSONObject(strResponse);

                JSONArray objJsonArray = objResponse.getJSONArray("availableBus");
                for(int i = 0; i < objJsonArray.length(); i++) {
                    Common objCommon = new Common();
                    objCommon.setIntId(objJsonArray.getJSONObject(i).getInt("id"));
                    objCommon.setStrName(objJsonArray.getJSONObject(i).getString("name"));
                    arrobjBus.add(objCommon);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException f) {
                f.printStackTrace();
            }

            try {
                // The second request is independent of the first, so a failure above does not stop
                // it. Both arrays are read before either loop, so a response without
                // "availableDriver" leaves the hired bus list empty as well.
                Response<ResponseBody> objCallResponse = objCall.getHiredBusDriverList(Constant.getApiHeader(objContext)).execute();
                String strResponse = Constant.getParseResponse(objContext, objCallResponse);
                JSONObject objResponse = new JSONObject(strResponse);

                JSONArray objJsonArray = objResponse.getJSONArray("availableBus");
                JSONArray objJsonDriverArray = objResponse.getJSONArray("availableDriver");

                for(int i = 0; i < objJsonArray.length(); i++) {
                    Common objCommon = new Common();
                    objCommon.setIntId(objJsonArray.getJSONObject(i).getInt("id"));
                    objCommon.setStrName(objJsonArray.getJSONObject(i).getString("name"));
                    arrobjHiredBus.add(objCommon);
                }

                // Each driver needs an id, a name and a phone; a missing key stops the loop and
                // keeps the drivers added so far.
                for(int i = 0; i < objJsonDriverArray.length(); i++) {
                    HiredDriver objHiredDriver = new HiredDriver();
                    objHiredDriver.setIntId(objJsonDriverArray.getJSONObject(i).getInt("id"));
                    objHiredDriver.setStrDriverName(objJsonDriverArray.getJSONObject(i).getString("name"));
                    objHiredDriver.setStrDriverPhone(objJsonDriverArray.getJSONObject(i).getString("phone"));
                    arrobjHiredDriver.add(objHiredDriver);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException f) {
                f.printStackTrace();
            }

            // A failed load still finishes normally, and onPostExecute hands over whatever lists
            // were built, possibly empty.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the background work, so the swap happens on the same
            // thread that reads these fields in the dialog handlers.
            VehicleQueueAdapter.this.arrobjBus = arrobjBus;
            VehicleQueueAdapter.this.arrobjHiredBus = arrobjHiredBus;
            VehicleQueueAdapter.this.arrobjHiredDriver = arrobjHiredDriver;
        }
    }

    // Reloads the bus and hired driver lists
    public void updateBusData() {
        // Runs the same load the constructor starts, so the next dialog offers the current lists.
        new FetchRawInformation(objContext).execute();
    }
}
