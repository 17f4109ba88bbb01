/*
 * Lists the buses for one route and date. The source id, destination id, title and date arrive as
 * intent extras and are sent in a Retrofit request. Each entry in the reply's data array is parsed
 * into a BusList with its delay, schedule and price fields. updateUI shows the list or the no-data
 * text and hides the progress bar. Tapping a bus forwards its fields, together with the original
 * search extras, to the bus detail screen.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentBusListAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.BusList;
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

public class AgentBusListActivity extends AppCompatActivity {

    private SharedPreferences objSharedPreferences;
    private int intSourceId, intDestinationId;
    private String strTitle;
    private String strDate;
    private TextView txtTitle, txtNoData;
    private ListView listViewBusList;
    private RelativeLayout progressBarCenter;
    private List<BusList> arrobjBusLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_list_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // Both ids default to 0 when the extra is absent.
        intSourceId = getIntent().getIntExtra("source",0);
        intDestinationId = getIntent().getIntExtra("destination",0);
        strTitle = getIntent().getStringExtra("title");
        strDate = getIntent().getStringExtra("date");

        init();
    }

    private void init() {
        txtTitle = ((Toolbar) findViewById(R.id.toolbar_top)).findViewById(R.id.toolbar_title);
        listViewBusList = findViewById(R.id.listview_bus_list);
        txtNoData = findViewById(R.id.txt_no_data_bus_list);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        txtTitle.setText(strTitle);

        if (Constant.isNetworkAvailable(this)) {
            fetchBusList();
        } else {
            // Offline, the screen shows a message and closes at once without fetching.
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    private void fetchBusList() {
        showProgressBar();
        AgentCallApi agentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
        Call<ResponseBody> call = agentCallApi.getBusList(
                objSharedPreferences.getString("api_token", ""),
                intSourceId,
                intDestinationId,
                strDate,
                "true"
        );

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    String strResonse = Constant.getParseResponse(AgentBusListActivity.this, response);
                    // Each reply replaces the whole list, so no entries from an earlier reply are
                    // kept.
                    arrobjBusLists = new ArrayList<BusList>();
                    JSONObject jsonObject = new JSONObject(strResonse);
                    // A missing data key, or a missing required key in any entry, throws
                    // JSONException. The catch then only hides the progress bar, so the no-data
                    // text is not shown.
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        BusList busListObj = new BusList();
                        // busID is read as a string and parsed to an int, for example "42" becomes
                        // 42.
                        busListObj.setIntBusId(Integer.parseInt(array.getJSONObject(i).getString("busID")));

                        busListObj.setStrCompanyName(array.getJSONObject(i).getString("companyName"));
                        busListObj.setStrBusCode(array.getJSONObject(i).getString("busCode"));
                        busListObj.setStrDuration(array.getJSONObject(i).getString("duration"));
                        busListObj.setStrDepartureTime(array.getJSONObject(i).getString("departureTime"));
                        busListObj.setIntAvailableSeats(array.getJSONObject(i).getInt("availableSeats"));
                        busListObj.setStrCurrencyTitle(array.getJSONObject(i).getString("currencyType"));

                        // The presence of delayedFlag decides which branch runs; when it is
                        // present, delayedDate must be present too. Without it, the bus gets an
                        // empty delay date and flag "0".
                        if (array.getJSONObject(i).has("delayedFlag")) {
                            busListObj.setStrDelayDate(array.getJSONObject(i).getString("delayedDate"));
                            busListObj.setStrDelayFlag(array.getJSONObject(i).getString("delayedFlag"));
                        } else {
                            busListObj.setStrDelayDate("");
                            busListObj.setStrDelayFlag("0");
                        }

                        // A case-insensitive "yes" marks the bus as scheduled; any other value
                        // clears the mark.
                        if (array.getJSONObject(i).getString("schecduleStatus").equalsIgnoreCase("yes")) {
                            busListObj.setBoolSchedule(true);
                        } else {
                            busListObj.setBoolSchedule(false);
                        }

                        // Each price string is parsed to a float in the server's order, for
                        // example ["12.5","20"] becomes [12.5, 20.0].
                        JSONArray priceArray = array.getJSONObject(i).getJSONArray("ticketPrice");
                        ArrayList<Float> arrfltPrices = new ArrayList<Float>();
                        for (int j = 0; j < priceArray.length(); j++) {
                            arrfltPrices.add(Float.parseFloat(priceArray.getString(j)));
                        }
                        busListObj.setArrfltPrices(arrfltPrices);
                        arrobjBusLists.add(busListObj);
                    }

                    // updateUI also hides the progress bar, so this path does not hide it itself.
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure only the progress bar is hidden; the list and the no-data text keep
                // their current visibility.
                hideProgressBar();
            }
        });
    }

    private void updateUI() {
        if (arrobjBusLists.size() > 0) {
            listViewBusList.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);

            AgentBusListAdapter agentBusListAdapter = new AgentBusListAdapter(this, R.layout.bus_list_item, arrobjBusLists);
            listViewBusList.setAdapter(agentBusListAdapter);

            // The listener is set only when there are results. Position i indexes arrobjBusLists,
            // the same list the adapter shows.
            listViewBusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    BusList obj = arrobjBusLists.get(i);
                    Intent intent = new Intent(AgentBusListActivity.this, AgentBusDetailActivity.class);
                    intent.putExtra("title", obj.getStrCompanyName());
                    intent.putExtra("busId", obj.getIntBusId());
                    intent.putExtra("delayDate", obj.getStrDelayDate());
                    intent.putExtra("delayFlag", obj.getStrDelayFlag());
                    // The original search's source, destination, date and route title are passed
                    // on alongside the chosen bus's own fields.
                    intent.putExtra("source", intSourceId);
                    intent.putExtra("destination", intDestinationId);
                    intent.putExtra("date", strDate);
                    intent.putExtra("routeTitle", strTitle);
                    intent.putExtra("deptTime", obj.getStrDepartureTime());
                    intent.putExtra("scheduleStatus", obj.isBoolSchedule());
                    startActivity(intent);
                }
            });
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            listViewBusList.setVisibility(View.GONE);
        }
        // Runs in both branches, so a parsed reply always clears the progress bar.
        hideProgressBar();
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View v) {
        onBackPressed();
    }

    public void goToDashboard(View v) {
        Intent intent = new Intent(this, AgentDashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the task, leaving the dashboard as its only
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, so this screen is closed, including when
        // it is reached from init while offline.
        finish();
    }
}
