/*
 * Shows office expense history for a date range, with optional filters by user type, user and
 * supplier, and shows the add and approve actions according to stored permissions. Startup reads
 * the permission list from shared preferences, then requests web and POS users and suppliers. When
 * the supplier request ends, whether it succeeds or not, the history is requested. Each resume
 * also requests the history when a network is available. The filter dialog writes its choices
 * straight into activity fields, fetchOfficeExpenseHistory sends those fields as the request body,
 * and updateUI rebuilds the list from the parsed rows.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.ExpenseHistoryAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Expense;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * Retrofit's enqueue delivers callbacks on the Android main thread, so every field here is read
 * and written from that one thread.
 */
public class OfficeExpenseActivity extends AppCompatActivity {

    private TextView txtNoData;
    private ListView listViewHistory;
    /**
     * The header and pending-status sections appear only when there is at least one expense; see
     * updateUI.
     */
    private LinearLayout linearLayoutHeader, linearLayoutPending;
    /**
     * Centered overlay shown while requests run. Only the history callbacks hide it; the user
     * request alone does not.
     */
    private RelativeLayout progressBarCenter;

    private SharedPreferences objSharedPreferences;
    private ExpenseHistoryAdapter objExpenseHistoryAdapter;
    /**
     * Current history rows. Each history response replaces this with a new list, which updateUI
     * passes to a fresh adapter.
     */
    private ArrayList<Expense> arrobjExpenses;
    /**
     * Both are set in init from the stored permissions. The approval flag is passed to the list
     * adapter, and the create flag shows the add controls.
     */
    private boolean boolApprovePermission, boolCreateExpense;

    // Filter purpose
    private Calendar objCalendar;
    /**
     * strUserType is "web", "pos" or empty. The dates are yyyy-MM-dd strings, and init sets both
     * to today.
     */
    private String strUserType = "", strFromDate = "", strToDate = "";
    /**
     * Ids are kept as strings and sent as they are. An empty id is what gets sent when nothing is
     * chosen.
     */
    private String strUserId = "", strUserName = "", strSupplierId = "", strSupplierName = "";
    private ArrayAdapter<Common> objUserAdapter;
    private ArrayAdapter<Common> objSupplierAdapter;
    /**
     * After fetchUsers parses, each list starts with the same "Select User" placeholder instance.
     * Until then both lists stay empty.
     */
    private ArrayList<Common> arrobjPosUsers, arrobjWebUsers;
    /**
     * Created here so the filter dialog can build its supplier adapter even before the supplier
     * request returns.
     */
    private List<Common> arrobjSupplier = new ArrayList<>();
    /**
     * intCount counts spinner selection callbacks to skip. The selected user position is reset to
     * -1 whenever the user is cleared.
     */
    private int intUserSelectedPosition = 0, intCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_expense);

        // This is the preferences file that init reads the permission list from, so it must be
        // assigned before init runs.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate and the return from the add
        // screen, so the list follows the current filters. On first launch, this request and the
        // one chained after the supplier load can both arrive.
        if (Constant.isNetworkAvailable(OfficeExpenseActivity.this)) {
            fetchOfficeExpenseHistory();
        } else {
            // Offline, the screen shows whatever arrobjExpenses already holds, which is empty on
            // first launch.
            updateUI();

            Toast.makeText(OfficeExpenseActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        listViewHistory = findViewById(R.id.listview_expense_history);
        linearLayoutPending = findViewById(R.id.linear_layout_pending_status);
        linearLayoutHeader = findViewById(R.id.linear_layout_expense_header);
        txtNoData = findViewById(R.id.txt_no_data_expense_history);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        // Created before any network call so that updateUI can run offline and see an empty list.
        arrobjExpenses = new ArrayList<>();

        // The default range is today only, formatted with the device's default locale and time
        // zone.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        arrobjPosUsers = new ArrayList<>();
        arrobjWebUsers = new ArrayList<>();

        boolApprovePermission = false;
        boolCreateExpense = false;

        try {
            // A missing or malformed permission string makes JSONArray throw, and the catch treats
            // that as no permissions.
            JSONArray arrobjPermission = new JSONArray(objSharedPreferences.getString("permission_list", ""));

            for (int i = 0; i < arrobjPermission.length(); i++) {
                // Matching is by substring, so any permission name containing approveExpense with
                // a value above zero grants approval. Once a flag is set, it stays true for the
                // rest of the loop.
                if (arrobjPermission.getJSONObject(i).getString("permissionName").contains("approveExpense")
                        && arrobjPermission.getJSONObject(i).getInt("value") > 0) {
                    boolApprovePermission = true;
                }

                // Creation needs all three conditions: a package containing Expenses, a name
                // containing create, and a positive value.
                if (arrobjPermission.getJSONObject(i).getString("package").contains("Expenses") && arrobjPermission.getJSONObject(i).getString("permissionName").contains("create")
                        && arrobjPermission.getJSONObject(i).getInt("value") > 0) {
                    boolCreateExpense = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Any parse error clears both flags, even if an earlier entry in the loop had already
            // matched.
            boolApprovePermission = false;
            boolCreateExpense = false;
        }

        Toolbar objToolbarTop = findViewById(R.id.toolbar_top);

        // The image and the button for adding are shown or hidden together.
        if (boolCreateExpense) {
            findViewById(R.id.img_add_expense).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_add_expense).setVisibility(View.GONE);
            findViewById(R.id.btn_add).setVisibility(View.GONE);
        }

        // The user and supplier lists, and through them the first history load, need a network.
        // Offline, the empty state is shown instead.
        if (Constant.isNetworkAvailable(OfficeExpenseActivity.this)) {
            fetchUsers();
        } else {
            updateUI();

            Toast.makeText(OfficeExpenseActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateUI() {
        // With rows, the list and its header are shown; otherwise only the no-data text is shown.
        // A new adapter is built on every call rather than updating the old one, so the list
        // always points at the latest arrobjExpenses instance.
        if (arrobjExpenses.size() > 0) {
            linearLayoutPending.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewHistory.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);

            // Create expense history adapter
            objExpenseHistoryAdapter = new ExpenseHistoryAdapter(OfficeExpenseActivity.this, R.layout.expense_history_item, arrobjExpenses, boolApprovePermission);

            listViewHistory.setAdapter(objExpenseHistoryAdapter);
        } else {
            linearLayoutPending.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewHistory.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts two independent requests on one API instance. The user response fills the two user
     * lists for the filter dialog. The supplier response fills arrobjSupplier and then triggers
     * the history load. The progress bar shown here is hidden only by the history callbacks.
     */
    private void fetchUsers() {
        showProgressBar();

        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objGetUsers = objCallApi.getUserList(Constant.getApiHeader(OfficeExpenseActivity.this));

        objGetUsers.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Constant.getParseResponse produces the response text, which is expected to be an
                // object holding web and pos arrays.
                String strResponseUser = Constant.getParseResponse(OfficeExpenseActivity.this, response);

                try {
                    JSONObject objJsonObject = new JSONObject(strResponseUser);

                    // New lists are assigned before parsing. On a parse error they keep whatever
                    // entries were added before the failure, while adapters built earlier still
                    // hold the old lists.
                    arrobjWebUsers = new ArrayList<>();
                    arrobjPosUsers = new ArrayList<>();

                    JSONArray arrobjJsonWebUsers = objJsonObject.getJSONArray("web");
                    JSONArray arrobjJsonPosUsers = objJsonObject.getJSONArray("pos");

                    // One placeholder object sits at index 0 of both lists. It gets a name but no
                    // id here, so picking it in the dialog stores whatever getIntId returns for
                    // it.
                    Common objCommon = new Common();
                    objCommon.setStrName("Select User");

                    arrobjWebUsers.add(objCommon);
                    arrobjPosUsers.add(objCommon);

                    // Each entry needs an integer id and a name, or parsing stops and jumps to the
                    // catch.
                    for (int i = 0; i < arrobjJsonWebUsers.length(); i++) {
                        Common objWebUser = new Common();
                        objWebUser.setIntId(arrobjJsonWebUsers.getJSONObject(i).getInt("id"));
                        objWebUser.setStrName(arrobjJsonWebUsers.getJSONObject(i).getString("name"));

                        arrobjWebUsers.add(objWebUser);
                    }

                    for (int i = 0; i < arrobjJsonPosUsers.length(); i++) {
                        Common objPOSUser = new Common();
                        objPOSUser.setIntId(arrobjJsonPosUsers.getJSONObject(i).getInt("id"));
                        objPOSUser.setStrName(arrobjJsonPosUsers.getJSONObject(i).getString("name"));

                        arrobjPosUsers.add(objPOSUser);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(OfficeExpenseActivity.this, "Unable to load users", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed user request does not block the history load, which depends only on the
                // supplier request.
                Toast.makeText(OfficeExpenseActivity.this, "Unable to load users", Toast.LENGTH_SHORT).show();
            }
        });

        // Supplier
        Call<ResponseBody> objGetSupplier = objCallApi.getSupplierList(Constant.getApiHeader(OfficeExpenseActivity.this));

        objGetSupplier.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Unlike the user response, this response is a top-level JSON array.
                String strResponseSupplier = Constant.getParseResponse(OfficeExpenseActivity.this, response);

                try {
                    arrobjSupplier = new ArrayList<>();

                    JSONArray arrobjJsonSupplier = new JSONArray(strResponseSupplier);

                    for (int i = 0; i < arrobjJsonSupplier.length(); i++) {
                        Common objSupplier = new Common();
                        // Supplier ids arrive as strings and are converted to int here.
                        objSupplier.setIntId(Integer.parseInt(arrobjJsonSupplier.getJSONObject(i).getString("id")));
                        objSupplier.setStrName(arrobjJsonSupplier.getJSONObject(i).getString("name"));

                        arrobjSupplier.add(objSupplier);
                    }

                    // History is requested only once the supplier list has been built. On a
                    // supplier request or parse failure it is still requested.
                    fetchOfficeExpenseHistory();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(OfficeExpenseActivity.this, "Unable to load suppliers", Toast.LENGTH_SHORT).show();
                    fetchOfficeExpenseHistory();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure still loads the history, leaving the supplier list as it was.
                fetchOfficeExpenseHistory();
            }
        });
    }

    /**
     * Sends the current filter fields as a JSON body and replaces arrobjExpenses with the parsed
     * expense array. Each callback path hides the progress bar and calls updateUI, so the screen
     * leaves its loading state whether or not the response parses.
     */
    private void fetchOfficeExpenseHistory() {
        showProgressBar();

        try {
            // Empty strings are sent for an unset user type, user and supplier, and office is
            // always true. With only dates set, the body is
            // {"office":true,"start":...,"end":...,"user_type":"","user_id":"","supplier_id":""}.
            JSONObject objJsonObjectParam = new JSONObject()
                    .put("office", true)
                    .put("start", strFromDate)
                    .put("end", strToDate)
                    .put("user_type", strUserType)
                    .put("user_id", strUserId)
                    .put("supplier_id", strSupplierId);

            System.out.println("Final params=>" + objJsonObjectParam.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            // The body is sent as raw JSON with an application/json media type, not as form
            // fields.
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObjectParam.toString());
            Call<ResponseBody> objGetExpenseHistory = objCallApi.getExpenseHistory(Constant.getApiHeader(OfficeExpenseActivity.this), objRequestBody);

            objGetExpenseHistory.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        // The old list is replaced before parsing. A parse error therefore leaves
                        // only the rows added before it, and the catch shows those rows.
                        arrobjExpenses = new ArrayList<>();

                        String strResponse = Constant.getParseResponse(OfficeExpenseActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strResponse);

                        // Each expense object must carry every key read below. A missing key, or a
                        // non-integer id or quantity, throws and stops the loop.
                        JSONArray arrobjExpense = objJsonObject.getJSONArray("expense");

                        for (int i = 0; i < arrobjExpense.length(); i++) {
                            Expense objExpense = new Expense();
                            objExpense.setIntId(arrobjExpense.getJSONObject(i).getInt("id"));

                            // The name field is shown as the person who generated the expense.
                            // Costs and amounts stay as the strings received.
                            objExpense.setStrGeneratedBy(arrobjExpense.getJSONObject(i).getString("name"));
                            objExpense.setStrExpenseTitle(arrobjExpense.getJSONObject(i).getString("title"));
                            objExpense.setStrExpensePerUnitPrice(arrobjExpense.getJSONObject(i).getString("item_cost"));
                            objExpense.setStrExpenseAmount(arrobjExpense.getJSONObject(i).getString("amount"));
                            objExpense.setStrCurrencyCode(arrobjExpense.getJSONObject(i).getString("currency_code"));
                            objExpense.setIntQuantity(arrobjExpense.getJSONObject(i).getInt("quantity"));
                            objExpense.setStrExpenseDetails(arrobjExpense.getJSONObject(i).getString("description"));
                            objExpense.setStrRequestDate(arrobjExpense.getJSONObject(i).getString("date"));
                            objExpense.setStrStatus(arrobjExpense.getJSONObject(i).getString("approvalStatus"));

                            arrobjExpenses.add(objExpense);
                        }

                        updateUI();
                    } catch (JSONException ex) {
                        ex.printStackTrace();

                        hideProgressBar();
                        updateUI();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On network failure the previous rows remain, because arrobjExpenses is not
                    // touched.
                    hideProgressBar();
                    updateUI();
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }


    /**
     * When the add screen closes, onResume reloads the history with the same filters.
     */
    public void addOfficeExpense(View view) {
        // Add office expense
        startActivity(new Intent(OfficeExpenseActivity.this, AddOfficeExpenseActivity.class));
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, this one included, so
     * the dashboard becomes the only activity in a new task.
     */
    public void goToDashboard(View view) {
        Intent intent = new Intent(OfficeExpenseActivity.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the filter dialog from the current field values. Each listener writes its choice
     * straight into those fields, so choices made before Cancel are kept and used by the next
     * history request, such as the one in onResume.
     */
    public void filterHistory(View view) {
        // Filter Office Expense History
        AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(OfficeExpenseActivity.this);
        objAlertDialogBuilder.setTitle("Filter Options");

        // Outside taps and the back key cannot close the dialog; only Cancel or an accepted OK
        // does.
        objAlertDialogBuilder.setCancelable(false);

        View objReportChooserView = getLayoutInflater().inflate(R.layout.expense_history_filter_dialog, null);

        final Spinner objSpinner = objReportChooserView.findViewById(R.id.spinner_user_type_dialog);

        final TextView txtFromDate = objReportChooserView.findViewById(R.id.txt_from_date);
        final TextView txtTodate = objReportChooserView.findViewById(R.id.txt_to_date);

        final AutoCompleteTextView autocompleteTextviewUser = objReportChooserView.findViewById(R.id.autocomplete_textview_user);
        final ImageView imgCancelUser = objReportChooserView.findViewById(R.id.img_clear_user);

        final AutoCompleteTextView autocompleteTextviewSupplier = objReportChooserView.findViewById(R.id.autocomplete_textview_supplier);
        final ImageView imgCancelSupplier = objReportChooserView.findViewById(R.id.img_clear_supplier);

        RelativeLayout relativeLayoutFromDate = objReportChooserView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout relativeLayoutToDate = objReportChooserView.findViewById(R.id.relative_layout_to_date);

        objAlertDialogBuilder.setView(objReportChooserView);

        // Dates are shown in the app's display format via Constant.getAppFormatDate. The dashed
        // placeholder appears only when a date string is empty.
        if (strFromDate.length() > 0) {
            txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            txtFromDate.setText("--/--/----");
        }

        if (strToDate.length() > 0) {
            txtTodate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        } else {
            txtTodate.setText("--/--/----");
        }

        // The spinner reports its initial selection once after being shown. Setting intCount to 1
        // makes the listener skip that first call, so the restored user and user type are not
        // cleared.
        intCount = 1;

        // Position 1 stands for web and position 2 for pos. An empty type leaves the spinner at
        // its default position.
        if (strUserType.length() > 0) {
            if (strUserType.equalsIgnoreCase("web")) {
                objSpinner.setSelection(1);
            } else {
                objSpinner.setSelection(2);
            }
        }

        // Rebuilds the user adapter for the stored type. For an empty type this also leaves
        // strUserType empty and offers only the placeholder.
        objUserAdapter = decideUserAdapter(strUserType);
        autocompleteTextviewUser.setAdapter(objUserAdapter);

        // The user name is restored only when a user id was chosen earlier.
        if (strUserId.length() > 0) {
            autocompleteTextviewUser.setText(strUserName);

            imgCancelUser.setVisibility(View.VISIBLE);
        }

        // Wraps the supplier list loaded at this moment. A later reload assigns a new list, which
        // this adapter does not see.
        objSupplierAdapter = new ArrayAdapter<>(OfficeExpenseActivity.this, android.R.layout.simple_list_item_1, arrobjSupplier);
        autocompleteTextviewSupplier.setAdapter(objSupplierAdapter);

        if (strSupplierId.length() > 0) {
            autocompleteTextviewSupplier.setText(strSupplierName);

            imgCancelSupplier.setVisibility(View.VISIBLE);
        }

        autocompleteTextviewSupplier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's filtered results, so the position matches the
                // dropdown row the user tapped.
                strSupplierId = String.valueOf(objSupplierAdapter.getItem(position).getIntId());
                strSupplierName = objSupplierAdapter.getItem(position).getStrName();

                imgCancelSupplier.setVisibility(View.VISIBLE);
            }
        });

        imgCancelSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets both the id and the name, so the next request sends an empty
                // supplier_id.
                strSupplierId = "";
                strSupplierName = "";

                autocompleteTextviewSupplier.setText("");

                imgCancelSupplier.setVisibility(View.GONE);
            }
        });

        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // objCalendar is shared with the to-date picker. A new instance here starts from
                // today, then moves to the stored from-date if that date parses.
                objCalendar = Calendar.getInstance();

                if (strFromDate.length() > 0) {
                    try {
                        Date objUtilDate = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);

                        objCalendar.setTime(objUtilDate);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }

                DatePickerDialog objDatePickerDialog = new DatePickerDialog(OfficeExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, month);
                        objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                        // Only the from-date changes here. The to-date keeps its value, even if it
                        // now falls before the from-date.
                        strFromDate = objSimpleDateFormat.format(objCalendar.getTime());

                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));

                // The cap is one second before now, which allows today but no later day.
                objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                objDatePickerDialog.show();
            }
        });

        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The to-date picker opens only when a from-date exists, because the from-date is
                // its minimum.
                if (strFromDate.length() > 0) {
                    // The from-date picker may not have been opened yet
                    if (objCalendar == null) {
                        objCalendar = Calendar.getInstance();
                    }

                    // The yyyy-MM-dd string is split on '-'. The month part is reduced by one
                    // because Calendar months start at 0, so a month part of 07 becomes 6.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));

                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(OfficeExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, month);
                            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                            strToDate = objSimpleDateFormat.format(objCalendar.getTime());

                            txtTodate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));

                    // The minimum is the from-date at whatever time of day objCalendar holds, and
                    // the maximum is one second before now. The to-date can therefore fall only
                    // from the from-date up to today.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

                    objDatePickerDialog.show();
                } else {
                    Toast.makeText(OfficeExpenseActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        objSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call after the dialog opens only counts intCount down. Later calls
                // clear the chosen user and switch the list to the newly selected type.
                if (!(intCount > 0)) {
                    // decideUserAdapter matches this entry text against web and pos, ignoring
                    // case.
                    String strSelectedReportType = parent.getItemAtPosition(position).toString();

                    strUserId = "";
                    intUserSelectedPosition = -1;
                    strUserName = "";

                    autocompleteTextviewUser.setText("");

                    objUserAdapter = decideUserAdapter(strSelectedReportType);
                    imgCancelUser.setVisibility(View.GONE);
                    autocompleteTextviewUser.setAdapter(objUserAdapter);
                } else {
                    intCount--;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        autocompleteTextviewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id and name come from the filtered adapter item at the tapped position.
                intUserSelectedPosition = position;

                strUserId = String.valueOf(objUserAdapter.getItem(position).getIntId());
                strUserName = objUserAdapter.getItem(position).getStrName();

                imgCancelUser.setVisibility(View.VISIBLE);
            }
        });

        imgCancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strUserId = "";
                intUserSelectedPosition = -1;
                strUserName = "";

                autocompleteTextviewUser.setText("");

                imgCancelUser.setVisibility(View.GONE);
            }
        });

        // The listener is null here and the real one is attached after show below, which keeps the
        // dialog open when the range check fails.
        objAlertDialogBuilder.setPositiveButton("Ok", null);
        objAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = objAlertDialogBuilder.create();
        dialog.show();
        // getButton returns the button only after show, so this listener is attached afterwards.
        // Replacing the listener also stops the button's automatic dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constant.getDays decides whether the range is allowed. If it returns true, the
                // history is reloaded and the dialog closed. Otherwise a toast reports the
                // four-day limit and the dialog stays open.
                if (Constant.getDays(strFromDate, strToDate)) {
                    fetchOfficeExpenseHistory();

                    dialog.cancel();
                } else {
                    Toast.makeText(OfficeExpenseActivity.this, "You can view maximum 4 days office expenses.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Maps user type text to a user adapter and stores the type. Web and pos, matched ignoring
     * case, use the loaded lists. Any other text clears strUserType and returns a one-row
     * placeholder list. For example, an entry reading POS sets strUserType to POS, which is then
     * sent as typed, and shows the POS users.
     */
    private ArrayAdapter<Common> decideUserAdapter(String strSelectedReportType) {
        strUserType = strSelectedReportType;

        if (strUserType.equalsIgnoreCase("web")) {
            return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjWebUsers);
        } else if (strUserType.equalsIgnoreCase("pos")) {
            return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjPosUsers);
        } else {
            strUserType = "";

            ArrayList<Common> arrobjSelectUser = new ArrayList<>();

            Common objCommon = new Common();
            objCommon.setStrName("Select User");

            arrobjSelectUser.add(objCommon);

            return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjSelectUser);
        }
    }

    /**
     * Called from the layout's back control and behaves the same as the system back key.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Calls finish after the default back handling, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
