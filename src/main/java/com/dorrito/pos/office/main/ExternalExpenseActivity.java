/*
 * Shows a filterable list of expense records fetched from a server, with the add and approve
 * controls gated by permissions stored in shared preferences. On creation, init reads those
 * permissions and requests the user and supplier lists. The supplier callback then calls
 * fetchOfficeExpenseHistory, which posts the current filter fields as JSON and passes the parsed
 * rows to updateUI. The filter fields (date range, user type, user id, supplier id) are shared
 * state: the filter dialog writes them as the user picks values, and every later fetch reads them,
 * including the one in onResume. Retrofit runs the calls asynchronously, so the list fields are
 * replaced from callbacks, not in the order the calls were made.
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
import android.widget.Button;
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
import retrofit2.Response;

public class ExternalExpenseActivity extends AppCompatActivity {
    /**
     * Rows of the latest history response. updateUI shows them, and each response callback
     * replaces the list.
     */
    private ArrayList<Expense> arrobjExpenses;
    /**
     * User choices for the filter dialog, one list per user type. Each list starts with a shared
     * "Select User" placeholder entry, followed by the users from the matching JSON array.
     */
    private ArrayList<Common> arrobjPosUsers,arrobjWebUsers;
    /**
     * Calendar shared by both date pickers in the filter dialog. It is created lazily, the
     * from-date picker resets it on every open, and the to-date picker seeds it from strFromDate.
     */
    private Calendar objCalendar;
    private List<Common> arrobjSupplier;
    private ExpenseHistoryAdapter objExpenseHistoryAdapter;
    private LinearLayout linearLayoutPending,linearLayoutHeader;
    private ListView listViewHistory;
    private TextView txtNoData;
    private RelativeLayout progressBarCenter;
    /**
     * Filter state sent with every history request. An empty string means the filter is unset.
     * Both dates use the yyyy-MM-dd pattern and start as today in init, so the first fetch covers
     * only the current day.
     */
    private String strUserType="",strFromDate="",strToDate="",strUserId="",strUserName="",strSupplierId="",strSupplierName="";
    private ArrayAdapter<Common> objUserAdapter,objSupplierAdapter;
    private SharedPreferences objSharedPreferences;
    /**
     * Set from the stored permission list in init. The approve flag is passed to the list adapter,
     * and the create flag decides whether the add controls are shown.
     */
    private boolean boolApprovePermission,boolCreateExpense;
    /**
     * intUserSelectedPosition holds the picked autocomplete row, or -1 after the user is cleared.
     * intCount is the number of spinner selection callbacks the filter dialog must still ignore.
     */
    private int intUserSelectedPosition=0,intCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_expense);
        // The preferences must be loaded before init, because init reads the "permission_list"
        // entry from them immediately.
        objSharedPreferences=getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches with whatever filters are set, so returning from the add screen or from
        // another app shows fresh data. When offline, updateUI redraws the rows already held, or
        // the no-data text if there are none.
        if(Constant.isNetworkAvailable(this))
            fetchOfficeExpenseHistory();
        else
        {
            updateUI();
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void init()
    {
        listViewHistory=(ListView)findViewById(R.id.listview_expense_history);
        linearLayoutPending=(LinearLayout)findViewById(R.id.linear_layout_pending_status);
        linearLayoutHeader=(LinearLayout)findViewById(R.id.linear_layout_expense_header);
        txtNoData=(TextView)findViewById(R.id.txt_no_data_expense_history);
        progressBarCenter=(RelativeLayout)findViewById(R.id.progress_bar_center);
        arrobjExpenses=new ArrayList<Expense>();
        // From and to both default to today, formatted as yyyy-MM-dd to match what the date
        // pickers write and the server request sends.
        strFromDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        arrobjPosUsers=new ArrayList<Common>();
        arrobjWebUsers=new ArrayList<Common>();
        arrobjSupplier=new ArrayList<Common>();
        boolApprovePermission=false;
        boolCreateExpense=false;
        // If "permission_list" is missing, the default empty string makes the JSONArray
        // constructor throw JSONException, so the catch leaves both permissions false.
        try{
            JSONArray arrCustomUserRoleInfo=new JSONArray(objSharedPreferences.getString("permission_list",""));
            for(int intCounter=0;intCounter<arrCustomUserRoleInfo.length();intCounter++)
            {
                // The permission checks use substring matching: any entry whose permissionName
                // contains "approveExpense" and whose value is above zero grants approval. One
                // matching entry is enough, and later entries never turn a flag back off.
                if(arrCustomUserRoleInfo.getJSONObject(intCounter).getString("permissionName").contains("approveExpense") && arrCustomUserRoleInfo.getJSONObject(intCounter).getInt("value")>0)
                {
                    boolApprovePermission=true;
                }
                // The create right needs all three conditions on the same entry: a package name
                // containing "Expenses", a permissionName containing "create", and a positive
                // value.
                if(arrCustomUserRoleInfo.getJSONObject(intCounter).getString("package").contains("Expenses") && arrCustomUserRoleInfo.getJSONObject(intCounter).getString("permissionName").contains("create") && arrCustomUserRoleInfo.getJSONObject(intCounter).getInt("value")>0)
                {
                    boolCreateExpense=true;
                }
            }
        }
        catch (JSONException objException){
            objException.printStackTrace();
            boolApprovePermission=false;
            boolCreateExpense=false;
        }
        Toolbar toolbarTop=findViewById(R.id.toolbar_top);
        // Both the image and the button add control follow the create permission, so a user
        // without it cannot open the add screen from this view.
        if(boolCreateExpense)
        {
            findViewById(R.id.img_add_expense).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.img_add_expense).setVisibility(View.GONE);
            findViewById(R.id.btn_add).setVisibility(View.GONE);
        }
        // Only the online path goes on to load the history, through the supplier callback in
        // fetchUsers. Offline, the empty list makes updateUI show the no-data text.
        if(Constant.isNetworkAvailable(this))
            fetchUsers();
        else
        {
            updateUI();
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateUI()
    {
        // Builds a fresh adapter on every call instead of notifying the old one, so the list
        // always reflects the current arrobjExpenses object and the current approve flag.
        if(arrobjExpenses.size()>0)
        {
            linearLayoutPending.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewHistory.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            objExpenseHistoryAdapter=new ExpenseHistoryAdapter(ExternalExpenseActivity.this, R.layout.expense_history_item,arrobjExpenses,boolApprovePermission);
            listViewHistory.setAdapter(objExpenseHistoryAdapter);
        }
        else
        {
            // With no rows, the pending-status bar, the column header and the list are hidden
            // together, and only the no-data text remains.
            linearLayoutPending.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewHistory.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends two requests in parallel: users, then suppliers. Only the supplier callback continues
     * to the history fetch, and it does so on success, on a parse error and on failure alike, so
     * the screen never waits on the user list.
     */
    private void fetchUsers()
    {
        showProgressBar();
        CallApi objCallApi= RetrofitClient.getClient().create(CallApi.class);
        // getApiHeader builds request headers from this activity. The same helper is used for
        // every call on this screen.
        Call<ResponseBody> objCall=objCallApi.getUserList(Constant.getApiHeader(ExternalExpenseActivity.this));
        objCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse=Constant.getParseResponse(ExternalExpenseActivity.this,response);
                try{
                    JSONObject objJsonObject=new JSONObject(strResponse);
                    // New list objects are created, not cleared, so an adapter built earlier keeps
                    // the list it was given.
                    arrobjWebUsers=new ArrayList<Common>();
                    arrobjPosUsers=new ArrayList<Common>();
                    JSONArray arrWebUsers=objJsonObject.getJSONArray("web");
                    JSONArray arrPosUsers=objJsonObject.getJSONArray("pos");
                    // One placeholder object is added at index 0 of both lists. Autocomplete rows
                    // from the server therefore start at index 1 of each list.
                    Common objCommon=new Common();
                    objCommon.setStrName("Select User");
                    arrobjWebUsers.add(objCommon);
                    arrobjPosUsers.add(objCommon);
                    for(int intCount=0;intCount<arrWebUsers.length();intCount++)
                    {
                        objCommon=new Common();
                        objCommon.setIntId(arrWebUsers.getJSONObject(intCount).getInt("id"));
                        objCommon.setStrName(arrWebUsers.getJSONObject(intCount).getString("name"));
                        arrobjWebUsers.add(objCommon);
                    }
                    for(int intCount=0;intCount<arrPosUsers.length();intCount++)
                    {
                        objCommon=new Common();
                        objCommon.setIntId(arrPosUsers.getJSONObject(intCount).getInt("id"));
                        objCommon.setStrName(arrPosUsers.getJSONObject(intCount).getString("name"));
                        arrobjPosUsers.add(objCommon);
                    }

                }
                catch (JSONException objException)
                {
                    objException.printStackTrace();
                    // A malformed user response keeps whatever was added before the failing entry,
                    // and the history still loads through the supplier callback.
                    Toast.makeText(ExternalExpenseActivity.this, "Unable to load users", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(ExternalExpenseActivity.this, "Unable to load users", Toast.LENGTH_SHORT).show();
            }
        });

        //SUPPLIER LIST API
        objCall=objCallApi.getSupplierList(Constant.getApiHeader(ExternalExpenseActivity.this));
        objCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse=Constant.getParseResponse(ExternalExpenseActivity.this,response);
                try{
                    // The supplier "id" is read as a string and parsed to int. A non-numeric id
                    // throws NumberFormatException, which the JSONException handler below does not
                    // catch.
                    arrobjSupplier=new ArrayList<Common>();
                    JSONArray arrSuppliers=new JSONArray(strResponse);
                    for(int intCount=0;intCount<arrSuppliers.length();intCount++)
                    {
                        Common objCommon=new Common();
                        objCommon.setIntId(Integer.parseInt(arrSuppliers.getJSONObject(intCount).getString("id")));
                        objCommon.setStrName(arrSuppliers.getJSONObject(intCount).getString("name"));
                        arrobjSupplier.add(objCommon);
                    }
                    // The history fetch is chained after the supplier list, so the first fetch
                    // starts with suppliers ready for the filter dialog.
                    fetchOfficeExpenseHistory();
                }
                catch (JSONException objException)
                {
                    objException.printStackTrace();
                    Toast.makeText(ExternalExpenseActivity.this, "Unable to load suppliers", Toast.LENGTH_SHORT).show();
                    // The history still loads without suppliers. The filter dialog then offers
                    // only the suppliers parsed before the error, or none.
                    fetchOfficeExpenseHistory();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                fetchOfficeExpenseHistory();
            }
        });
    }

    /**
     * Posts the filter fields as a JSON body and replaces arrobjExpenses with the parsed response.
     * It is called from onResume, from the supplier callbacks and from the filter dialog's Ok
     * button, so overlapping calls can run, and whichever response arrives last sets the list.
     */
    private void fetchOfficeExpenseHistory()
    {
        showProgressBar();
        try{
            //PREPARE API PARAMS
            JSONObject objJsonObject=new JSONObject().put("office",false).put("start", strFromDate).put("end", strToDate).put("user_type", strUserType).put("user_id", strUserId).put("supplier_id",strSupplierId);
            System.out.println("Final params=>"+objJsonObject.toString());
            CallApi objCallApi= RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody=RequestBody.create(MediaType.parse("application/json"),objJsonObject.toString());
            Call<ResponseBody> objCall=objCallApi.getExpenseHistory(Constant.getApiHeader(ExternalExpenseActivity.this),objRequestBody);
            objCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        hideProgressBar();
                        // The list is replaced before parsing. If an entry fails part way, the
                        // catch below shows the rows parsed so far rather than the previous
                        // result.
                        arrobjExpenses=new ArrayList<Expense>();
                        String strResponse=Constant.getParseResponse(ExternalExpenseActivity.this,response);
                        JSONObject objJsonObject=new JSONObject(strResponse);
                        // The response must be an object with an "expense" array. A missing key
                        // throws JSONException and shows an empty list.
                        JSONArray arrExpense=objJsonObject.getJSONArray("expense");
                        for(int intCount=0;intCount<arrExpense.length();intCount++)
                        {
                            Expense objExpense=new Expense();
                            objExpense.setIntId(arrExpense.getJSONObject(intCount).getInt("id"));
                            objExpense.setStrGeneratedBy(arrExpense.getJSONObject(intCount).getString("name"));
                            objExpense.setStrExpenseTitle(arrExpense.getJSONObject(intCount).getString("title"));
                            objExpense.setStrExpensePerUnitPrice(arrExpense.getJSONObject(intCount).getString("item_cost"));
                            objExpense.setStrExpenseAmount(arrExpense.getJSONObject(intCount).getString("amount"));
                            objExpense.setStrCurrencyCode(arrExpense.getJSONObject(intCount).getString("currency_code"));
                            objExpense.setIntQuantity(arrExpense.getJSONObject(intCount).getInt("quantity"));
                            objExpense.setStrExpenseDetails(arrExpense.getJSONObject(intCount).getString("description"));
                            objExpense.setStrRequestDate(arrExpense.getJSONObject(intCount).getString("date"));
                            objExpense.setStrStatus(arrExpense.getJSONObject(intCount).getString("approvalStatus"));
                            arrobjExpenses.add(objExpense);
                        }
                        updateUI();
                    }
                    catch (JSONException objException)
                    {
                        objException.printStackTrace();
                        hideProgressBar();
                        updateUI();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On network failure the previous rows stay, because arrobjExpenses is only
                    // replaced inside onResponse.
                    hideProgressBar();
                    updateUI();
                }
            });
        }
        catch (JSONException objException){
            objException.printStackTrace();
        }
    }

    private void showProgressBar()
    {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar()
    {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Builds the filter dialog from the current filter fields. Every picker and listener writes
     * straight into those fields, so a change takes effect as soon as it is made. Cancel does not
     * roll it back, and the next fetch still uses it.
     */
    public void filterHistory(View view)
    {
        AlertDialog.Builder objBuilder=new AlertDialog.Builder(this);
        objBuilder.setTitle("Filter Options");
        objBuilder.setCancelable(false);
        View objInflateView=getLayoutInflater().inflate(R.layout.expense_history_filter_dialog,null);
        final Spinner spinner_user_type=(Spinner)objInflateView.findViewById(R.id.spinner_user_type_dialog);
        final TextView from=(TextView)objInflateView.findViewById(R.id.txt_from_date);
        final TextView to=(TextView)objInflateView.findViewById(R.id.txt_to_date);
        final AutoCompleteTextView txtViewUser=(AutoCompleteTextView)objInflateView.findViewById(R.id.autocomplete_textview_user);
        final ImageView imgCancelUser=(ImageView)objInflateView.findViewById(R.id.img_clear_user);
        final AutoCompleteTextView txtViewSupplier=(AutoCompleteTextView)objInflateView.findViewById(R.id.autocomplete_textview_supplier);
        final ImageView imgCancelSupplier=(ImageView)objInflateView.findViewById(R.id.img_clear_supplier);
        RelativeLayout relative_layout_from_date=(RelativeLayout)objInflateView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout relative_layout_to_date=(RelativeLayout)objInflateView.findViewById(R.id.relative_layout_to_date);
        objBuilder.setView(objInflateView);
        //SET VALUES
        if(strFromDate.length()>0)
        {
            // getAppFormatDate turns the stored yyyy-MM-dd value into the display format. An empty
            // field shows the dashed placeholder instead.
            from.setText(Constant.getAppFormatDate("yyyy-MM-dd",strFromDate));
        }
        else
            from.setText("--/--/----");
        if(strToDate.length()>0)
        {
            to.setText(Constant.getAppFormatDate("yyyy-MM-dd",strToDate));
        }
        else
            to.setText("--/--/----");
        // Skip the spinner's initial selection callback
        intCount=1;
        // Spinner positions are fixed by the layout: a "web" type selects index 1, and any other
        // non-empty type selects index 2. With no type stored, the spinner keeps its first entry.
        if(strUserType.length()>0)
        {
            if(strUserType.equalsIgnoreCase("web"))
                spinner_user_type.setSelection(1);
            else
                spinner_user_type.setSelection(2);
        }
        // Building the adapter also writes strUserType back. An unrecognised type is reset to ""
        // here.
        objUserAdapter=decideUserAdapter(strUserType);
        txtViewUser.setAdapter(objUserAdapter);
        if(strUserId.length()>0)
        {
            // Restores the previously picked user name. The clear icon is shown only when a user
            // id is stored.
            txtViewUser.setText(strUserName);
            imgCancelUser.setVisibility(View.VISIBLE);
        }
        // The supplier adapter wraps whatever supplier list is loaded when the dialog opens. If
        // suppliers failed to load, the autocomplete has no suggestions.
        objSupplierAdapter=new ArrayAdapter<Common>(ExternalExpenseActivity.this, android.R.layout.simple_list_item_1,arrobjSupplier);
        txtViewSupplier.setAdapter(objSupplierAdapter);
        if(strSupplierId.length()>0)
        {
            txtViewSupplier.setText(strSupplierName);
            imgCancelSupplier.setVisibility(View.VISIBLE);
        }

        txtViewSupplier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position comes from the adapter's current filtered results, so getItem
                // returns the row actually tapped. Its id is stored as a string for the request
                // body.
                strSupplierId=String.valueOf(objSupplierAdapter.getItem(i).getIntId());
                strSupplierName=objSupplierAdapter.getItem(i).getStrName();
                imgCancelSupplier.setVisibility(View.VISIBLE);
            }
        });

        imgCancelSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets both the id and the name, so the next request sends an empty
                // supplier_id.
                strSupplierId="";
                strSupplierName="";
                txtViewSupplier.setText("");
                imgCancelSupplier.setVisibility(View.GONE);
            }
        });

        relative_layout_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on the stored from date, or on today if none is stored or parsing fails.
                // The calendar keeps the current time of day, which matters later for the to-date
                // minimum.
                objCalendar=Calendar.getInstance();
                if(strFromDate.length()>0)
                {
                    try{
                        Date objDate=new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(objDate);
                    }
                    catch (ParseException objException){
                        objException.printStackTrace();
                    }

                }
                DatePickerDialog objDatePickerDialog=new DatePickerDialog(ExternalExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int intYear, int intMonth, int intDay) {
                        objCalendar.set(Calendar.YEAR,intYear);
                        objCalendar.set(Calendar.MONTH,intMonth);
                        objCalendar.set(Calendar.DAY_OF_MONTH,intDay);
                        SimpleDateFormat objSimpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate=objSimpleDateFormat.format(objCalendar.getTime());
                        from.setText(Constant.getAppFormatDate("yyyy-MM-dd",strFromDate));
                    }
                },objCalendar.get(Calendar.YEAR),objCalendar.get(Calendar.MONTH),objCalendar.get(Calendar.DAY_OF_MONTH));
                // Setting the maximum one second before now keeps today selectable and rules out
                // future dates.
                objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()-1000);
                objDatePickerDialog.show();
            }
        });

        relative_layout_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A to date can be chosen only after a from date. The picker is seeded from
                // strFromDate so the range cannot start before it.
                if(strFromDate.length()>0)
                {
                    if(objCalendar==null)
                        objCalendar=Calendar.getInstance();
                    // strFromDate is split on "-" into year, month and day. The month part is
                    // reduced by one because Calendar months count from zero, so "07" becomes 6.
                    objCalendar.set(Calendar.YEAR,Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH,Integer.parseInt(strFromDate.split("-")[1])-1);
                    objCalendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(strFromDate.split("-")[2]));
                    DatePickerDialog objDatePickerDialog=new DatePickerDialog(ExternalExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int intYear, int intMonth, int intDay) {
                            objCalendar.set(Calendar.YEAR,intYear);
                            objCalendar.set(Calendar.MONTH,intMonth);
                            objCalendar.set(Calendar.DAY_OF_MONTH,intDay);
                            SimpleDateFormat objSimpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                            strToDate=objSimpleDateFormat.format(objCalendar.getTime());
                            to.setText(Constant.getAppFormatDate("yyyy-MM-dd",strToDate));
                        }
                    },objCalendar.get(Calendar.YEAR),objCalendar.get(Calendar.MONTH),objCalendar.get(Calendar.DAY_OF_MONTH));
                    // The minimum is the from date at the calendar's current time of day, so the
                    // from day itself stays selectable.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()-1000);
                    objDatePickerDialog.show();
                }
                else
                {
                    Toast.makeText(ExternalExpenseActivity.this, "Select From Date",Toast.LENGTH_SHORT).show();
                }
            }
        });

        spinner_user_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection callbacks arrive after the dialog is built, including the one for the
                // initial or restored position. With intCount at 1, that first callback only
                // decrements the counter, so a restored user is not wiped. Each later change
                // clears the user and swaps the adapter.
                if(intCount<=0)
                {
                    String strSelectedUserType=adapterView.getItemAtPosition(i).toString();
                    //CLEAR OLD DATA
                    strUserId="";
                    // Changing the user type invalidates any picked user, because ids come from a
                    // different list. All user fields are cleared before the new adapter is
                    // attached.
                    intUserSelectedPosition=-1;
                    strUserName="";
                    imgCancelUser.setVisibility(View.GONE);
                    txtViewUser.setText("");
                    // The spinner's item text is passed as the type. Only "web" and "pos",
                    // ignoring case, map to real user lists; anything else gives the
                    // placeholder-only adapter and an empty strUserType.
                    objUserAdapter=decideUserAdapter(strSelectedUserType);
                    txtViewUser.setAdapter(objUserAdapter);
                }
                else
                    intCount--;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txtViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                intUserSelectedPosition=i;
                // If the placeholder row is picked, strUserId takes whatever id the placeholder
                // object holds, since it is stored like any other row.
                strUserId=String.valueOf(objUserAdapter.getItem(i).getIntId());
                strUserName=objUserAdapter.getItem(i).getStrName();
                imgCancelUser.setVisibility(View.VISIBLE);
            }
        });

        imgCancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strUserId="";
                intUserSelectedPosition=-1;
                strUserName="";
                txtViewUser.setText("");
                imgCancelUser.setVisibility(View.GONE);
            }
        });

        // A null listener is set here so the real handler can be attached after show(). getButton
        // returns the button only once the dialog is shown, and a listener set directly on the
        // button keeps the dialog open when validation fails.
        objBuilder.setPositiveButton("Ok", null);
        objBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface objDialogInterface, int intId) {
                objDialogInterface.cancel();
            }
        });
        final AlertDialog objAlertDialog=objBuilder.create();
        objAlertDialog.show();
        Button btnOkFilter=objAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOkFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constant.getDays decides whether the chosen range is accepted. Only a true
                // result triggers the fetch and closes the dialog; otherwise the dialog stays open
                // with the toast.
                if(Constant.getDays(strFromDate,strToDate))
                {
                    fetchOfficeExpenseHistory();
                    objAlertDialog.cancel();
                }
                else
                {
                    Toast.makeText(ExternalExpenseActivity.this, "You can view maximum 4 days external expenses.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Picks the user list for a type and also stores that type in strUserType as a side effect.
     * The adapter wraps the existing list object, so it shows the users loaded before this call.
     */
    private ArrayAdapter<Common> decideUserAdapter(String strSelectedUserType)
    {
        strUserType=strSelectedUserType;
        if(strSelectedUserType.equalsIgnoreCase("web"))
        {
            return new ArrayAdapter<Common>(ExternalExpenseActivity.this, android.R.layout.simple_list_item_1,arrobjWebUsers);
        }
        else if(strSelectedUserType.equalsIgnoreCase("pos"))
        {
            return new ArrayAdapter<Common>(ExternalExpenseActivity.this, android.R.layout.simple_list_item_1,arrobjPosUsers);
        }
        else
        {
            // An unknown or empty type clears the user-type filter and offers a one-entry
            // placeholder list, so the autocomplete has nothing to pick.
            strUserType="";
            ArrayList<Common> arrobjCommons=new ArrayList<Common>();
            Common objCommon=new Common();
            objCommon.setStrName("Select User");
            arrobjCommons.add(objCommon);
            return new ArrayAdapter<Common>(ExternalExpenseActivity.this, android.R.layout.simple_list_item_1,arrobjCommons);
        }
    }

    public void addExternalExpense(View view)
    {
        // No result is returned. The new expense appears through the refetch in onResume when this
        // screen comes back.
        Intent objIntent=new Intent(ExternalExpenseActivity.this, AddExpenseActivity.class);
        startActivity(objIntent);
    }

    public void goToDashboard(View v)
    {
        Intent intent=new Intent(ExternalExpenseActivity.this,DashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, including this
        // one, so the dashboard becomes the only screen and Back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void backToPreviousPage(View v)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and finish repeats that explicitly, so
        // the screen is never kept in the back stack.
        super.onBackPressed();
        finish();
    }
}
