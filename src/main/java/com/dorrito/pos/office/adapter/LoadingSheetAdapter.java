/*
 * Shows one row per loading sheet. Tapping a row opens a dialog where the user picks a city and
 * approves or rejects that item. A confirmation dialog follows, and then a JSON request is sent
 * and the list is updated from the reply. The chosen city lives in the adapter fields intCityId
 * and strCityName, so it carries over to every later dialog and to every request. The context is
 * cast to OffLoadingActivity throughout: the adapter reads its dblLat and dblLng, writes pending
 * values into its fields, and calls its progress-bar and location methods.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.dispatch.OffLoadingActivity;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.LoadingSheet;
import com.dorrito.pos.office.model.SearchCity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadingSheetAdapter extends ArrayAdapter<LoadingSheet> {
    private Context objContext;
    private List<LoadingSheet> arrobjLoadingSheets;
    /**
     * Holds the selected city id, where 0 means no city is selected. It is set by the constructor,
     * by a pick in the city field, and reset by the clear icon. Approve and reject are refused
     * while it is not above 0, and it is sent as city_id.
     */
    private int intCityId=0;
    private String strCityName="";
    private ArrayList<SearchCity> arrobjSearchCities;
    private ArrayAdapter<SearchCity> objCityArrayAdapter;

    public LoadingSheetAdapter(@NonNull Context context, int resource, @NonNull List<LoadingSheet> objects, int intCityId, String strCityName, ArrayList<SearchCity> arrobjSearchCities) {
        super(context, resource, objects);
        this.objContext=context;
        this.arrobjLoadingSheets=objects;
        this.intCityId=intCityId;
        this.strCityName=strCityName;
        this.arrobjSearchCities=arrobjSearchCities;
        objSharedPreferences=context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Counts the list that was passed in. ArrayAdapter keeps that same list reference, so the
        // set and remove calls in updateLoadingAction show up here after notifyDataSetChanged.
        return arrobjLoadingSheets.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is overwritten, so no row view is
        // reused. Each row therefore gets fresh text and a fresh click listener.
        ViewHolder objViewHolder=new ViewHolder();

        LayoutInflater objLayoutInflater=(LayoutInflater)objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView=objLayoutInflater.inflate(R.layout.loading_sheet_item,null);
        objViewHolder.txtDropLocation=(TextView)convertView.findViewById(R.id.txt_drop_location);
        objViewHolder.txtPickUpLocation=(TextView)convertView.findViewById(R.id.txt_pick_up_location);
        objViewHolder.txtLoadedBy=(TextView)convertView.findViewById(R.id.txt_loaded_by);
        objViewHolder.txtItemNumber=(TextView)convertView.findViewById(R.id.txt_item_number);
        convertView.setTag(objViewHolder);
        LoadingSheet objLoadingSheet=arrobjLoadingSheets.get(position);
        objViewHolder.txtDropLocation.setText(objLoadingSheet.getStrDestination());
        objViewHolder.txtPickUpLocation.setText(objLoadingSheet.getStrSource());
        // An empty loaded-by value is shown as "----" so the row never shows a blank field.
        if(objLoadingSheet.getStrLoadedBy().length()>0) {
            objViewHolder.txtLoadedBy.setText(objLoadingSheet.getStrLoadedBy());
        }
        else{
            objViewHolder.txtLoadedBy.setText("----");
        }
        objViewHolder.txtItemNumber.setText(String.valueOf(objLoadingSheet.getIntItemNumber()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter position, which the dialog uses to read the row and carries
                // through to the request.
                openAcceptOrRejectDialog(position);
            }
        });
        return convertView;
    }

    private static class ViewHolder{
        TextView txtDropLocation,txtPickUpLocation,txtLoadedBy,txtItemNumber;
    }

    /**
     * Builds the non-cancelable detail dialog for one row. When the item is already accepted
     * (status true), the approve button and the city row are hidden and Cancel becomes "OK".
     * Approve or Reject closes this dialog and opens openConfirmDialog with "accepted" or
     * "rejected".
     */
    private void openAcceptOrRejectDialog(final int intPosition){
        final LoadingSheet objLoadingSheet=arrobjLoadingSheets.get(intPosition);
        AlertDialog.Builder objBuilder=new AlertDialog.Builder(objContext);
        objBuilder.setCancelable(false);
        LayoutInflater objLayoutInflater=(LayoutInflater)objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View objView=objLayoutInflater.inflate(R.layout.loading_sheet_action_dialog,null);
        TextView txtParcelNumber=(TextView)objView.findViewById(R.id.txt_parcel_number);
        TextView txtItemNumber=(TextView)objView.findViewById(R.id.txt_item_number);
        TextView txtItemName=(TextView)objView.findViewById(R.id.txt_item_name);
        TextView txtItemCost=(TextView)objView.findViewById(R.id.txt_item_cost);
        TextView txtSenderName=(TextView)objView.findViewById(R.id.txt_sender_name);
        TextView txtSenderPhone=(TextView)objView.findViewById(R.id.txt_sender_phone);
        TextView txtLoadedBy=(TextView)objView.findViewById(R.id.txt_loaded_by);
        TextView txtDispatchDate=(TextView)objView.findViewById(R.id.txt_dispatch_date);
        TextView txtSource=(TextView)objView.findViewById(R.id.txt_source);
        TextView txtDestination=(TextView)objView.findViewById(R.id.txt_destination);
        LinearLayout linearLayoutCity=(LinearLayout)objView.findViewById(R.id.linear_layout_city);
        final AutoCompleteTextView autoCompleteTextViewCity=(AutoCompleteTextView)objView.findViewById(R.id.autocomplete_textview_city);
        final ImageView imgCityClear=(ImageView)objView.findViewById(R.id.img_clear_city);
        Button btnApprove=(Button)objView.findViewById(R.id.btn_approve);
        Button btnReject=(Button)objView.findViewById(R.id.btn_reject);
        Button btnCancel=(Button) objView.findViewById(R.id.btn_cancel);
        objBuilder.setView(objView);
        txtParcelNumber.setText(objLoadingSheet.getStrParcelId());
        txtItemNumber.setText(String.valueOf(objLoadingSheet.getIntItemNumber()));
        txtItemName.setText(objLoadingSheet.getStrItemName());
        txtItemCost.setText(objLoadingSheet.getStrItemCost()+" "+objLoadingSheet.getStrCurrencyName());
        txtSenderName.setText(objLoadingSheet.getStrSenderName());
        txtSenderPhone.setText(objLoadingSheet.getStrSenderPhone());
        if(objLoadingSheet.getStrLoadedBy().length()>0) {
            txtLoadedBy.setText(objLoadingSheet.getStrLoadedBy());
        }
        else{
            txtLoadedBy.setText("----");
        }
        txtSource.setText(objLoadingSheet.getStrPickUpLocation()+","+objLoadingSheet.getStrSource());
        txtDestination.setText(objLoadingSheet.getStrDropLocation()+","+objLoadingSheet.getStrDestination());
        txtDispatchDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", objLoadingSheet.getStrDispatchedDate()));
        // Status becomes true after a successful accept in updateLoadingAction, so a row that is
        // already accepted reopens in this read-only form with only Reject and OK.
        if(objLoadingSheet.isBoolStatus()){
            btnApprove.setVisibility(View.INVISIBLE);
            btnCancel.setText("OK");
            linearLayoutCity.setVisibility(View.GONE);
        }
        else{
            linearLayoutCity.setVisibility(View.VISIBLE);
            btnApprove.setVisibility(View.VISIBLE);
            btnCancel.setText("Cancel");
        }
        // Prefills the field when a city is already held, whether it came from the constructor or
        // from an earlier dialog.
        if (intCityId > 0) {
            autoCompleteTextViewCity.setText(strCityName);
            imgCityClear.setVisibility(View.VISIBLE);
        }
        // A new suggestion adapter is built on each dialog over the shared city list. The click
        // listener reads its picked item from this adapter.
        objCityArrayAdapter = new ArrayAdapter<SearchCity>(objContext, android.R.layout.simple_list_item_1, arrobjSearchCities);
        autoCompleteTextViewCity.setAdapter(objCityArrayAdapter);
        autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the pick into the adapter fields instead of a dialog local. That way the
                // value reaches updateLoadingAction and stays selected for the next row's dialog.
                intCityId = objCityArrayAdapter.getItem(position).getIntCityId();
                strCityName = objCityArrayAdapter.getItem(position).getStrCityName();
                System.out.println("Final City==>" + intCityId);
                imgCityClear.setVisibility(View.VISIBLE);
            }
        });
        imgCityClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets both fields to their "none" values, which makes approve and
                // reject refuse until another city is picked.
                autoCompleteTextViewCity.setText("");
                intCityId = 0;
                strCityName = "";
                imgCityClear.setVisibility(View.GONE);
            }
        });
        // Created before the button listeners so they can close it through the final reference.
        final AlertDialog objDialog=objBuilder.create();
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions need a city, because intCityId goes into the request as city_id.
                if(intCityId>0) {
                    objDialog.cancel();
                    openConfirmDialog(objLoadingSheet.getIntItemNumber(), "accepted", intPosition);
                }
                else{
                    Toast.makeText(objContext,"Please select city",Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(intCityId>0) {
                    objDialog.cancel();
                    openConfirmDialog(objLoadingSheet.getIntItemNumber(), "rejected", intPosition);
                }
                else{
                    Toast.makeText(objContext,"Please select city",Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objDialog.cancel();
            }
        });
        objDialog.show();
    }

    /**
     * Asks the user to confirm the chosen status. "Yes" sends at once for "rejected". For
     * "accepted" it first makes sure a location exists, because the request carries
     * latitude_longitude.
     */
    private void openConfirmDialog(final int intId, final String strStatus, final int intPosition){
        AlertDialog.Builder objBuilder=new AlertDialog.Builder(objContext);
        objBuilder.setTitle("Warning");
        if(strStatus.equals("accepted")) {
            objBuilder.setMessage("Are you sure,want to accept loading request?");
        }
        else{
            objBuilder.setMessage("Are you sure,want to reject loading request?");
        }
        objBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (strStatus.equals("accepted")) {
                    // A value of 0 in either coordinate counts as having no location fix. In that
                    // case the item number and position are stored on the activity, a location
                    // request starts, and the timeout runnable is scheduled.
                    if(((OffLoadingActivity)objContext).dblLat!=0 &&((OffLoadingActivity)objContext).dblLng!=0){
                        makeApiCall(intId, strStatus, intPosition);
                    }
                    else{
                        ((OffLoadingActivity)objContext).boolLocationTimeout=true;
                        ((OffLoadingActivity)objContext).boolBtnClicked=true;
                        ((OffLoadingActivity)objContext).intItemNumber=intId;
                        ((OffLoadingActivity)objContext).intPosition=intPosition;
                        ((OffLoadingActivity)objContext).showProgressBar();
                        Toast.makeText(objContext,"Fetching Location...",Toast.LENGTH_SHORT).show();
                        ((OffLoadingActivity)objContext).getCurrentLocation(true);
                        // After 3000 ms the timeout runnable sends the stored item as accepted,
                        // provided boolLocationTimeout is still true at that moment.
                        objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable,3000);
                    }
                } else {
                    makeApiCall(intId, strStatus, intPosition);
                }
            }
        });
        objBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog objAlertDialog=objBuilder.create();
        objAlertDialog.show();
    }

    /**
     * Uses the no-argument Handler constructor, so it posts to the looper of the thread that
     * builds the adapter.
     */
    Handler objLocationTimeoutHandler = new Handler();
    /**
     * Runs the delayed accept on the UI thread. It sends the request with whatever dblLat and
     * dblLng hold when it runs, which can still be 0.
     */
    Runnable objLocationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ((OffLoadingActivity) objContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Final handler called=>");
                    // The flag is cleared before sending, so one timeout sends at most one
                    // request. It sends none if the flag was already false.
                    if (((OffLoadingActivity) objContext).boolLocationTimeout) {
                        ((OffLoadingActivity) objContext).boolLocationTimeout = false;
                        makeApiCall(((OffLoadingActivity) objContext).intItemNumber, "accepted", ((OffLoadingActivity) objContext).intPosition);
                        removeCallBack();
                    }
                }
            });
        }
    };
    /**
     * Cancels the pending timeout runnable. It is public, so a caller holding the adapter can stop
     * the delayed send.
     */
    public void removeCallBack(){
        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
    }
    /**
     * Checks the network first. When there is no connection, only a toast is shown and nothing is
     * sent.
     */
    public void makeApiCall(int intItemNumber, String strStatus, int intPosition){
        if(Constant.isNetworkAvailable(objContext)){
            updateLoadingAction(intItemNumber, strStatus, intPosition);
        }
        else{
            Toast.makeText(objContext, "Please check your internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    private SharedPreferences objSharedPreferences;
    /**
     * Shows the progress bar and posts id, status, city_id and latitude_longitude. Coordinates are
     * joined with a comma, so lat 12.5 and lng 77.1 become "12.5,77.1". The reply's isSuccess
     * decides whether the list changes, and its message is shown as a toast either way.
     */
    public void updateLoadingAction(final int intItemNumber, final String strStatus, final int intPosition){
        ((OffLoadingActivity)objContext).showProgressBar();
        objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        try{
            JSONObject objJsonObject=new JSONObject()
                    .put("id",intItemNumber)
                    .put("status",strStatus)
                    .put("city_id",intCityId)
                    .put("latitude_longitude",((OffLoadingActivity)objContext).dblLat+","+((OffLoadingActivity)objContext).dblLng);
            System.out.println("Final Param=>"+objJsonObject.toString());

            // The request uses the shared Retrofit client, with the API header from Constant and a
            // JSON body.
            CallApi objCallApi= RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody=RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            Call<ResponseBody> objCall=objCallApi.acceptOrRejectConsignment(Constant.getApiHeader(objContext),objRequestBody);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        String strResponse= Constant.getParseResponse(objContext,response);
                        System.out.println("Final Response==>"+strResponse);
                        JSONObject objJsonObject=new JSONObject(strResponse);
                        // On success an accepted row stays in the list with status true, while a
                        // rejected row is removed. The row is looked up again by its item number.
                        if(objJsonObject.getBoolean("isSuccess")){
                            Toast.makeText(objContext,objJsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            // The saved position can be stale, because rows may have been removed
                            // since the dialog opened. If the item is gone, findPosition returns
                            // -1 and the list is left as it is.
                            int intIndex=findPosition(intItemNumber);
                            if(intIndex>=0 && strStatus.equals("accepted")){
                                LoadingSheet objLoadingSheet=arrobjLoadingSheets.get(intIndex);
                                objLoadingSheet.setBoolStatus(true);
                                arrobjLoadingSheets.set(intIndex,objLoadingSheet);
                            }
                            else if(intIndex>=0){
                                arrobjLoadingSheets.remove(intIndex);
                            }
                            // Redraws the list after a row is changed or removed, which getCount
                            // picks up from the shared list.
                            notifyDataSetChanged();
                        }
                        else{
                            Toast.makeText(objContext,objJsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        }
                        ((OffLoadingActivity)objContext).hideProgressBar();
                    }catch (JSONException objJsonException){
                        objJsonException.printStackTrace();
                        ((OffLoadingActivity)objContext).hideProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((OffLoadingActivity)objContext).hideProgressBar();
                    // A transport failure hides the progress bar and shows a generic retry
                    // message. The list is not changed.
                    Toast.makeText(objContext,"Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (JSONException objJsonException){
            objJsonException.printStackTrace();
        }
    }

    /**
     * Scans the list in order and returns the index of the first row with a matching item number,
     * or -1 if none matches. With duplicate item numbers, only the first match is updated or
     * removed.
     */
    private int findPosition(int intItemNumber){
        for(int i=0;i<arrobjLoadingSheets.size();i++){
            if(arrobjLoadingSheets.get(i).getIntItemNumber()==intItemNumber){
                return i;
            }
        }
        return -1;
    }
}
