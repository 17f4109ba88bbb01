/*
 * Lets dispatch staff pick either a bus or a van and then open the parcel check-in or check-out
 * screen for it. On start, one network call loads both the bus list and the van list into parallel
 * object and label lists, and builds a searchable dialog for each. A radio group decides which
 * dialog the selector opens. Picking a bus starts a second call that looks up its assigned trip
 * and stores trip and bus details in shared preferences, which checkIn and checkOut read before a
 * bus may proceed; vans skip the lookup and go straight on.
 */
package com.dorrito.pos.office.dispatch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Conductor;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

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

public class ParcelOperationActivity extends AppCompatActivity {

    /**
     * txtConductorSelector is the tappable selector whose text shows either the mode prompt or the
     * chosen name, while txtConductor shows the status line for the current selection.
     */
    private TextView txtTitle,txtConductorSelector,txtConductor;
    private RadioGroup radioGroupOption;
    private RelativeLayout progressBarCenter;
    private LinearLayout linearLayoutLoading,linearLayoutOffLoading;

    private SharedPreferences objSharedPreferences;
    /**
     * True selects bus mode and false selects van mode; it decides which dialog opens and which id
     * and name checkIn and checkOut send.
     */
    private boolean boolConductor;

    /**
     * Each object list runs parallel to the label list below it: both are filled in the same loop,
     * so index i in either describes the same entry, and a dialog position can index the object
     * list.
     */
    private List<Conductor> arrobjConductors;
    private List<Conductor> arrobjVan;

    private ArrayList<String> arrstrConductors;
    private ArrayList<String> arrstrVan;

    private SpinnerDialog objSpinnerDialog;
    private SpinnerDialog objVanSpinnerDialog;

    /**
     * An id of 0 together with an empty name means nothing is selected in that mode, which is the
     * pair checkIn and checkOut test.
     */
    private int intConductorId = 0;
    private int intVanId = 0;
    private String strConductorName = "",strVanName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_operation);

        objSharedPreferences = getSharedPreferences("pos_office_preferences",MODE_PRIVATE);

        txtTitle = (TextView)((Toolbar)findViewById(R.id.toolbar_top)).findViewById(R.id.toolbar_title);
        txtConductor = findViewById(R.id.txt_conductor);
        txtConductorSelector = findViewById(R.id.txt_conductor_selector);
        radioGroupOption = findViewById(R.id.radio_group_option);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        linearLayoutLoading = findViewById(R.id.linear_layout_ticketing);
        linearLayoutOffLoading = findViewById(R.id.linear_layout_consignment);

        radioGroupOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode clears the other mode's selection, so the launch methods cannot
                // send an id chosen in the mode the user just left.
                switch (checkedId){

                    case R.id.radio_button_conductor:
                        boolConductor = true;
                        // Rebinding the same listeners is harmless, and it does nothing while the
                        // dialogs are still unbuilt.
                        setSpinnerListener();
                        intVanId = 0;
                        strVanName = "";
                        txtConductorSelector.setText("Select Bus");
                        txtConductor.setText("Please select bus");
                        break;
                    case R.id.radio_button_van:
                        intConductorId = 0;
                        strConductorName = "";
                        boolConductor = false;
                        setSpinnerListener();
                        txtConductorSelector.setText("Select Van");
                        txtConductor.setText("Please select van");
                        break;
                }
            }
        });

        txtConductor.setText("Please select bus");

        // Without a network the dialogs are built over empty lists, so the selector opens but
        // offers nothing, and no later retry is made here.
        if(Constant.isNetworkAvailable(this)){
            fetchConductorList();
        }else {
            boolConductor = true;
            arrobjConductors = new ArrayList<>();
            arrobjVan = new ArrayList<>();

            arrstrConductors = new ArrayList<>();
            arrstrVan = new ArrayList<>();

            objSpinnerDialog = new SpinnerDialog(this,arrstrConductors,"Select or Search Conductor",R.style.DialogAnimations_SmileWindow,"Close");
            objVanSpinnerDialog = new SpinnerDialog(this,arrstrVan,"Select or Search Van",R.style.DialogAnimations_SmileWindow,"Close");
        }

        txtConductorSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the online path the dialogs are assigned only after a successful parse, so
                // taps do nothing until then, and keep doing nothing if the request fails or its
                // JSON cannot be parsed.
                if(objSpinnerDialog == null || objVanSpinnerDialog == null){
                    return;
                }
                if(boolConductor){
                    objSpinnerDialog.showSpinerDialog();
                }else {
                    objVanSpinnerDialog.showSpinerDialog();
                }
            }
        });
    }

    /**
     * Attaches the item handlers to both dialogs; it returns early until both exist, which is why
     * fetchConductorList calls it again once they are built.
     */
    private void setSpinnerListener(){
        if(objSpinnerDialog == null || objVanSpinnerDialog == null){
            return;
        }
        objSpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                Constant.hideSoftKeyboard(ParcelOperationActivity.this);
                // The dialog reports the clicked position, which indexes the object list because
                // it runs parallel to the label list shown in the dialog.
                Conductor objConductor = arrobjConductors.get(position);
                strConductorName = objConductor.getStrConductorName();
                intConductorId = objConductor.getIntId();

                txtConductorSelector.setText(strConductorName);
                // Only bus selections start a trip lookup; the status text is set when that lookup
                // answers.
                fetchAssignedTripDetail();
            }
        });

        objVanSpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                Constant.hideSoftKeyboard(ParcelOperationActivity.this);
                Conductor objConductor = arrobjVan.get(position);
                strVanName = objConductor.getStrConductorName();
                intVanId = objConductor.getIntId();

                txtConductorSelector.setText(strVanName);
                // A van needs no trip, so choosing one only updates the status text.
                txtConductor.setText(Constant.getTextForVan(strVanName));
            }
        });
    }

    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    private void fetchConductorList(){
        showProgressBar();

        // Fresh lists are created before the request so a reload never appends to entries from an
        // earlier load; the response callback fills them.
        arrobjConductors = new ArrayList<>();
        arrobjVan = new ArrayList<>();

        arrstrConductors = new ArrayList<>();
        arrstrVan = new ArrayList<>();

        RetrofitClient.getClient().create(CallApi.class).getConductorList(Constant.getApiHeader(this)).enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                String strResponse = Constant.getParseResponse(ParcelOperationActivity.this,response);
                
                try {
                    JSONObject objJsonOject = new JSONObject(strResponse);
                    JSONArray objArrJsonConductorList = objJsonOject.getJSONArray("conductorList");
                    JSONArray objArrJsonVanList = objJsonOject.getJSONArray("vanList");

                    for(int intIterator = 0;intIterator < objArrJsonConductorList.length();++intIterator){
                        Conductor objConductor = new Conductor();

                        // Each entry's "value" arrives as a string and is parsed to the int id, so
                        // "value":"15" stores id 15, and its "label" becomes both the object's
                        // name and the dialog text.
                        objConductor.setIntId(Integer.parseInt(objArrJsonConductorList.getJSONObject(intIterator).getString("value")));
                        objConductor.setStrConductorName(objArrJsonConductorList.getJSONObject(intIterator).getString("label"));

                        arrobjConductors.add(objConductor);
                        arrstrConductors.add(objArrJsonConductorList.getJSONObject(intIterator).getString("label"));
                    }

                    for(int intIterator = 0;intIterator < objArrJsonVanList.length();++intIterator){
                        Conductor objConductor = new Conductor();

                        objConductor.setIntId(Integer.parseInt(objArrJsonVanList.getJSONObject(intIterator).getString("value")));
                        objConductor.setStrConductorName(objArrJsonVanList.getJSONObject(intIterator).getString("label"));

                        arrobjVan.add(objConductor);
                        arrstrVan.add(objArrJsonVanList.getJSONObject(intIterator).getString("label"));
                    }

                    // The spinner is hidden only after both loops finish, so it stays up while
                    // entries are still being read.
                    hideProgressBar();

                    boolConductor = true;
                    // Both dialogs are built after both arrays are read, so a missing
                    // "conductorList" or "vanList" key throws before either is created, and the
                    // selector stays inactive.
                    objSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this,arrstrConductors,"Select or Search Conductor",R.style.DialogAnimations_SmileWindow,"Close");
                    objVanSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this,arrstrVan,"Select or Search Van",R.style.DialogAnimations_SmileWindow,"Close");

                    // Listeners must be bound here because any earlier call from the radio group
                    // returned early while the dialogs were still null.
                    setSpinnerListener();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });

    }

    private void fetchAssignedTripDetail(){
        // The id captured at request time lets each callback tell whether its answer still belongs
        // to the current selection.
        final int intRequestedConductorId = intConductorId;
        // Zeroing the trip id with a synchronous commit before the request means the previous
        // bus's trip can never be used for the newly chosen bus, even if this lookup never
        // answers.
        objSharedPreferences.edit().putInt("dispatch_trip_id",0).commit();
        try {
            showProgressBar();

            JSONObject objParams = new JSONObject();
            objParams.put("busMasterId", intConductorId);
            System.out.println("Final Params=>" + objParams.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

            RetrofitClient.getClient().create(CallApi.class).getAssignedTrip(Constant.getApiHeader(this),objRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A stale answer is dropped: if bus 7 was requested and the user then picked
                    // bus 9, intConductorId is 9, 9 differs from 7, and the reply for 7 writes
                    // nothing, leaving bus 9's own request to set the state.
                    if(intRequestedConductorId != intConductorId){
                        hideProgressBar();
                        return;
                    }
                    String strResponse = Constant.getParseResponse(ParcelOperationActivity.this,response);

                    try {
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        hideProgressBar();

                        if(objJsonObject.getBoolean("isSuccess")){
                            SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                            // "tripid" and the bus "id" arrive as strings and are parsed to ints;
                            // "tripcode" and "reg_no" are stored as text under matching preference
                            // keys.
                            objEditor.putInt("dispatch_trip_id",Integer.parseInt(objJsonObject.getJSONObject("tripinfo").getString("tripid")));
                            objEditor.putString("dispatch_trip_code",objJsonObject.getJSONObject("tripinfo").getString("tripcode"));

                            objEditor.putInt("dispatch_bus_id",Integer.parseInt(objJsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("id")));
                            objEditor.putString("dispatch_bus_register_number",objJsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));

                            objEditor.commit();

                            // The status line changes only after the trip details are committed,
                            // so what the screen shows matches what the launch methods will read.
                            txtConductor.setText(Constant.getAssignedTripText(ParcelOperationActivity.this,strConductorName));
                        }else {
                            // A reply with isSuccess false means the bus has no assigned trip, so
                            // the stored trip details are cleared.
                            resetPreference();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        resetPreference();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    // The spinner is hidden before the staleness test, but a stale failure leaves
                    // the preferences alone so it cannot wipe a newer request's result.
                    if(intRequestedConductorId != intConductorId){
                        return;
                    }
                    resetPreference();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 0 or an empty string for all four dispatch keys and shows the no-trip text for the
     * current bus; it is used whenever the lookup reports no trip, fails, or returns JSON that
     * cannot be parsed.
     */
    private void resetPreference(){
        SharedPreferences.Editor objEditor = objSharedPreferences.edit();
        objEditor.putInt("dispatch_trip_id",0);
        objEditor.putString("dispatch_trip_code","");

        objEditor.putInt("dispatch_bus_id",0);
        objEditor.putString("dispatch_bus_register_number","");

        objEditor.commit();

        txtConductor.setText(Constant.getNoAssignedTripString(this,strConductorName));
    }

    /**
     * Opens the parcel screen with "flag" true for check-in, "isVan" set to "conductor" or "van",
     * and the selected id and name; checkOut is the same apart from sending false.
     */
    public void checkIn(View view){
        if(boolConductor){
            // The selection counts as missing only when the id is 0 and the name is empty
            // together.
            if(intConductorId == 0 && strConductorName.length() <= 0){
                Toast.makeText(ParcelOperationActivity.this,"Please select bus", Toast.LENGTH_SHORT).show();
            }else {
                // The stored trip id is 0 while a trip lookup is in flight, and otherwise
                // belongs to the selected bus.
                if(objSharedPreferences.getInt("dispatch_trip_id",0) > 0) {
                    // A bus reaches this branch only when a trip id above 0 has been stored for
                    // it.
                    Intent objIntent = new Intent(this, ParcelCheckInOutActivity.class);
                    objIntent.putExtra("flag", true);
                    objIntent.putExtra("isVan", "conductor");
                    objIntent.putExtra("id", intConductorId);
                    objIntent.putExtra("name", strConductorName);
                    startActivity(objIntent);
                }else {
                    Toast.makeText(this,strConductorName+" has not assigned any trip.", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            if(intVanId == 0 && strVanName.length() <= 0){
                Toast.makeText(ParcelOperationActivity.this,"Please select van", Toast.LENGTH_SHORT).show();
            }else {
                // Vans are launched without checking any stored trip.
                Intent objIntent = new Intent(this, ParcelCheckInOutActivity.class);
                objIntent.putExtra("flag", true);
                objIntent.putExtra("isVan", "van");
                objIntent.putExtra("id", intVanId);
                objIntent.putExtra("name", strVanName);
                startActivity(objIntent);
            }
        }
    }

    /**
     * Mirrors checkIn exactly, except that "flag" is false so the next screen treats the operation
     * as a check-out.
     */
    public void checkOut(View view){
        if(boolConductor){
            if(intConductorId == 0 && strConductorName.length() <= 0){
                Toast.makeText(ParcelOperationActivity.this,"Please select bus", Toast.LENGTH_SHORT).show();
            }else {

                if(objSharedPreferences.getInt("dispatch_trip_id",0) > 0) {
                    Intent objIntent = new Intent(this, ParcelCheckInOutActivity.class);
                    objIntent.putExtra("flag", false);
                    objIntent.putExtra("isVan", "conductor");
                    objIntent.putExtra("id", intConductorId);
                    objIntent.putExtra("name", strConductorName);
                    startActivity(objIntent);
                }else {
                    Toast.makeText(this,strConductorName+" has not assigned any trip.", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            if(intVanId == 0 && strVanName.length() <= 0){
                Toast.makeText(ParcelOperationActivity.this,"Please select van", Toast.LENGTH_SHORT).show();
            }else {
                Intent objIntent = new Intent(this, ParcelCheckInOutActivity.class);
                objIntent.putExtra("flag", false);
                objIntent.putExtra("isVan", "van");
                objIntent.putExtra("id", intVanId);
                objIntent.putExtra("name", strVanName);
                startActivity(objIntent);
            }
        }
    }

    /**
     * Opens the off-loading screen directly, with no selection or trip check.
     */
    public void openSheet(View view){
        startActivity(new Intent(this,OffLoadingActivity.class));
    }

    public void backToPreviousPage(View view){
        onBackPressed();
    }

    /**
     * Back simply finishes this screen, so the selection and the fetched lists are not kept for a
     * later visit.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
