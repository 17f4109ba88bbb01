/*
 * Shows the buses for one source-to-destination route, using the route ids, date and titles passed
 * in the launching intent. onCreate stores those extras and then calls init, which builds a single
 * entry from saved preferences and the local database and hands it to updateUI. fetchBusList is a
 * second way to fill the same list, from the server's bus-list response. updateUI binds whatever
 * arrobjBusLists holds at that moment, and a tap on a row opens PosBusDetailActivity with that
 * row's bus plus this screen's route extras.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.adapter.PosBusListAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosBusList;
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

public class PosBusListActivity extends AppCompatActivity {
    private ListView listViewBusList;
    private TextView txtTitle, txtNoData;
    private RelativeLayout progressBarCenter;
    /**
     * Route endpoint ids used for every database lookup and for the API request; they are 0 when
     * the intent lacks them.
     */
    private int intSourceId, intDestinationId;
    private SharedPreferences objSharedPreferences;
    private String strTitle;
    private String strDate;
    private String strSource;
    private String strDestination;
    private DatabaseHelper objDatabaseHelper;
    /**
     * The one list shared by init, fetchBusList, updateUI and the row-click listener, so whichever
     * method assigned it last decides what the rows show and what a tap opens.
     */
    private List<PosBusList> arrobjBusLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_list_pos);
        this.objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        this.intSourceId = getIntent().getIntExtra("source", 0);
        this.intDestinationId = getIntent().getIntExtra("destination", 0);
        this.strTitle = getIntent().getStringExtra("title");
        this.strDate = getIntent().getStringExtra("date");
        strSource = getIntent().getStringExtra("src");
        strDestination = getIntent().getStringExtra("dest");
        objDatabaseHelper = new DatabaseHelper(this);
        init();
    }

    private void init() {
        Toolbar objToolbarTop = findViewById(R.id.toolbar_top);
        this.txtTitle = objToolbarTop.findViewById(R.id.toolbar_title);
        this.listViewBusList = findViewById(R.id.listview_bus_list);
        this.txtNoData = findViewById(R.id.txt_no_data_bus_list);
        this.progressBarCenter = findViewById(R.id.progress_bar_center);
        this.txtTitle.setText(strTitle);
        // The local value holds departure time and duration separated by '$'. For example
        // "08:30$5h" gives departure "08:30" and duration "5h".
        String strLocalData=objDatabaseHelper.getBusDurationAndArrivalTimePos(intSourceId,intDestinationId);
        System.out.println("Final strDetials=>"+strLocalData);
        arrobjBusLists = new ArrayList<>();
        PosBusList objPosBusList = new PosBusList();
        // Bus id, company name and code come from preferences rather than the database, so the
        // offline entry describes the saved trip.
        objPosBusList.setIntBusId(objSharedPreferences.getInt("trip_id", 0));
        objPosBusList.setStrCompanyName(objSharedPreferences.getString("company_name", ""));
        objPosBusList.setStrBusCode(objSharedPreferences.getString("trip_code", ""));
        // An empty local value leaves both time fields as empty strings instead of splitting.
        if(strLocalData.length()>0) {
            objPosBusList.setStrDuration(strLocalData.split("\\$")[1]);
            objPosBusList.setStrDepartureTime(strLocalData.split("\\$")[0]);
        }
        else {
            objPosBusList.setStrDuration("");
            objPosBusList.setStrDepartureTime("");
        }
        // The currency falls back to "KES" when none is saved, and the same name is passed to the
        // price lookup below.
        objPosBusList.setStrCurrencyTitle(objSharedPreferences.getString("company_currency_name", "KES"));
        objPosBusList.setIntAvailableSeats(objDatabaseHelper.getAvailableSeatCountPos(intSourceId, intDestinationId));
        objPosBusList.setArrfltPrices(objDatabaseHelper.getPriceArrayPos(intSourceId, intDestinationId, objSharedPreferences.getString("company_currency_name", "KES")));
        arrobjBusLists.add(objPosBusList);
        updateUI();
    }

    /**
     * The request sends the saved api_token with the route ids and travel date. The progress bar
     * is shown first and is hidden on every path: by updateUI on success, by the catch block, or
     * by onFailure.
     */
    private void fetchBusList() {
        showProgressBar();
        RetrofitClient.getClient().create(PosCallApi.class).getBusListPos(
                objSharedPreferences.getString("api_token", ""), intSourceId, intDestinationId, strDate
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // Constant.getParseResponse turns the Retrofit response into the JSON text
                    // whose "data" array holds one object per bus.
                    String strResponseData = Constant.getParseResponse(PosBusListActivity.this, response);
                    // A fresh list is created before parsing, so a response that parses replaces
                    // the earlier entries instead of appending to them.
                    arrobjBusLists = new ArrayList<>();
                    JSONObject objJsonObject = new JSONObject(strResponseData);
                    JSONArray arrJsonArray = objJsonObject.getJSONArray("data");
                    for (int i = 0; i < arrJsonArray.length(); i++) {
                        PosBusList objPosBusList = new PosBusList();
                        // busID arrives as a string and is converted to an int here, while
                        // availableSeats is read directly as an int.
                        objPosBusList.setIntBusId(Integer.parseInt(arrJsonArray.getJSONObject(i).getString("busID")));
                        objPosBusList.setStrCompanyName(arrJsonArray.getJSONObject(i).getString("companyName"));
                        objPosBusList.setStrBusCode(arrJsonArray.getJSONObject(i).getString("busCode"));
                        objPosBusList.setStrDuration(arrJsonArray.getJSONObject(i).getString("duration"));
                        objPosBusList.setStrDepartureTime(arrJsonArray.getJSONObject(i).getString("departureTime"));
                        objPosBusList.setStrCurrencyTitle(arrJsonArray.getJSONObject(i).getString("currencyType"));
                        objPosBusList.setIntAvailableSeats(arrJsonArray.getJSONObject(i).getInt("availableSeats"));
                        // priceDetails holds prices as strings, and each one becomes a Float in
                        // the same order, for example "1200" becomes 1200.0f.
                        JSONArray strPrices = arrJsonArray.getJSONObject(i).getJSONArray("priceDetails");
                        // convert the price strings to floats
                        ArrayList<Float> arrPrices = new ArrayList<>();
                        for (int j = 0; j < strPrices.length(); j++) {
                            arrPrices.add(Float.parseFloat(strPrices.getString(j)));
                        }
                        objPosBusList.setArrfltPrices(arrPrices);
                        //add to objbuslist;
                        arrobjBusLists.add(objPosBusList);
                    }
                    // updateUI is reached only when the whole array parsed, and it also hides the
                    // progress bar.
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSON error the list has already been replaced, but updateUI is not
                    // called, so the screen keeps showing the previous adapter.
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only hides the bar, so the list and arrobjBusLists stay as
                // they were.
                hideProgressBar();
            }
        });
    }

    private void updateUI() {
        if (arrobjBusLists.size() > 0) {
            listViewBusList.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            // A new adapter is made on every call, so rows always mirror the current
            // arrobjBusLists.
            PosBusListAdapter objPosBusListAdapter = new PosBusListAdapter(this, R.layout.bus_list_item, arrobjBusLists);
            listViewBusList.setAdapter(objPosBusListAdapter);
            listViewBusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter was built from, because both are
                    // set in this call.
                    PosBusList objPosBusList = arrobjBusLists.get(position);
                    Intent objIntent = new Intent(PosBusListActivity.this, PosBusDetailActivity.class);
                    // The detail screen gets the company name as its title and the route title as
                    // "routeTitle", along with the ids, date, departure time and place names.
                    objIntent.putExtra("title" , objPosBusList.getStrCompanyName());
                    objIntent.putExtra("busId" , objPosBusList.getIntBusId());
                    objIntent.putExtra("source" , intSourceId);
                    objIntent.putExtra("destination" , intDestinationId);
                    objIntent.putExtra("date" , strDate);
                    objIntent.putExtra("routeTitle" , strTitle);
                    objIntent.putExtra("deptTime", objPosBusList.getStrDepartureTime());
                    objIntent.putExtra("src", strSource);
                    objIntent.putExtra("dest", strDestination);
                    startActivity(objIntent);
                }
            });
        } else {
            // An empty list swaps the list view for the no-data text.
            this.txtNoData.setVisibility(View.VISIBLE);
            this.listViewBusList.setVisibility(View.GONE);
        }
        hideProgressBar();
    }

    private void showProgressBar() {
        this.progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        this.progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * The signature taking a View matches an android:onClick handler declared in a layout.
     */
    public void backToPreviousPage(View objView) {
        this.onBackPressed();
    }

    public void goToDashboard(View objView) {
        Intent objIntent = new Intent(this, PosDashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so the
        // dashboard starts as the only screen and back does not return here.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this activity after the default back handling.
        finish();
    }
}
