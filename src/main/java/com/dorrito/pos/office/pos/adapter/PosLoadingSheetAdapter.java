/*
 * Lists loading-sheet rows and lets the user accept or reject one through two dialogs, then
 * applies the change either on the server or in the local database. A row tap opens the item
 * dialog, whose Accept or Reject button opens a Yes/No confirmation, and Yes calls makeApiCall.
 * makeApiCall checks connectivity: online it hands off to updateLoadingAction, which posts the
 * status and edits the list only on a success response; offline it writes the status through
 * DatabaseHelper and edits the list at once. Both paths mark an accepted row's status true and
 * remove a rejected row from arrobjLoadingSheets, then call notifyDataSetChanged. The Context must
 * be a PosLoadingSheetActivity, because both paths cast it to reach dblLat, dblLng and the
 * progress bar.
 */
package com.dorrito.pos.office.pos.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosLoadingSheetActivity;
import com.dorrito.pos.office.pos.model.PosLoadingSheet;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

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

public class PosLoadingSheetAdapter extends ArrayAdapter<PosLoadingSheet> {
    private Context objContext;
    private List<PosLoadingSheet> arrobjLoadingSheets;
    /**
     * Opened on the same "pos_office_preferences" file that updateLoadingAction reads the
     * api_token from.
     */
    private SharedPreferences objSharedPreferences;

    public PosLoadingSheetAdapter(@NonNull Context objContext, int intResource, @NonNull List<PosLoadingSheet> arrobjLoadingSheets) {
        super(objContext, intResource, arrobjLoadingSheets);
        this.objContext = objContext;
        this.arrobjLoadingSheets = arrobjLoadingSheets;
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }
    @Override
    public int getCount() {
        // Counts the list this adapter holds, so set and remove calls made directly on
        // arrobjLoadingSheets show up after notifyDataSetChanged.
        return arrobjLoadingSheets.size();
    }
    @NonNull
    @Override
    public View getView(final int intPosition, @Nullable View objConvertView, @NonNull ViewGroup parent) {
        // A fresh row view is inflated every time; recycled views are not reused
        final ViewHolder objHolder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) objContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        objConvertView = inflater.inflate(R.layout.loading_sheet_item_pos, null);
        objHolder.txtDropLocation = objConvertView.findViewById(R.id.txt_drop_location);
        objHolder.txtPickUpLocation = objConvertView.findViewById(R.id.txt_pick_up_location);
        objHolder.txtLoadedBy = objConvertView.findViewById(R.id.txt_loaded_by);
        objHolder.txtItemNumber = objConvertView.findViewById(R.id.txt_item_number);
        objConvertView.setTag(objHolder);
        final PosLoadingSheet objLoadingSheet = arrobjLoadingSheets.get(intPosition);
        objHolder.txtDropLocation.setText( objLoadingSheet.getStrDestination());
        objHolder.txtPickUpLocation.setText(objLoadingSheet.getStrSource());
        // An empty loaded-by value shows "----"; a null value would throw here, so the model must
        // supply an empty string rather than null.
        if(objLoadingSheet.getStrLoadedBy().length() > 0){
            objHolder.txtLoadedBy.setText(objLoadingSheet.getStrLoadedBy());
        }else{
            objHolder.txtLoadedBy.setText("----");
        }
        objHolder.txtItemNumber.setText(String.valueOf(objLoadingSheet.getIntItemNumber()));
        // The position is captured per row, so the dialog always opens on the item that was drawn
        // at this index.
        objConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAcceptOrRejectDialog(intPosition);
            }
        });
        return objConvertView;
    }

    private static class ViewHolder {
        TextView txtDropLocation;
        TextView txtPickUpLocation;
        TextView txtLoadedBy;
        TextView txtItemNumber;
    }

    private void openAcceptOrRejectDialog(final int intPosition) {
        final PosLoadingSheet objLoadingSheet = arrobjLoadingSheets.get(intPosition);
        AlertDialog.Builder objDialogBuilder = new AlertDialog.Builder(objContext);
        // Back presses and taps outside do not dismiss the dialog; only the three buttons below
        // close it.
        objDialogBuilder.setCancelable(false);
        LayoutInflater objInflater = (LayoutInflater) objContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View objDialogView = objInflater.inflate(R.layout.loading_sheet_action_dialog_pos, null);
        TextView txtParcelNumber = objDialogView.findViewById(R.id.txt_parcel_number);
        TextView txtItemNumber = objDialogView.findViewById(R.id.txt_item_number);
        TextView txtItemName = objDialogView.findViewById(R.id.txt_item_name);
        TextView txtItemCost = objDialogView.findViewById(R.id.txt_item_cost);
        TextView txtSenderName = objDialogView.findViewById(R.id.txt_sender_name);
        TextView txtSenderPhone = objDialogView.findViewById(R.id.txt_sender_phone);
        TextView txtLoadedBy = objDialogView.findViewById(R.id.txt_loaded_by);
        TextView txtDate = objDialogView.findViewById(R.id.txt_dispatch_date);
        TextView txtSource = objDialogView.findViewById(R.id.txt_source);
        TextView txtDestination = objDialogView.findViewById(R.id.txt_destination);
        Button objBtnAccept = objDialogView.findViewById(R.id.btn_approve);
        Button objBtnReject = objDialogView.findViewById(R.id.btn_reject);
        Button objBtnCancel = objDialogView.findViewById(R.id.btn_cancel);
        objDialogBuilder.setView(objDialogView);
        txtParcelNumber.setText(objLoadingSheet.getStrParcelId());
        txtItemNumber.setText(String.valueOf(objLoadingSheet.getIntItemNumber()));
        txtItemName.setText(objLoadingSheet.getStrItemName());
        // Shown as cost, one space, then currency name, in the form "<cost> <currency>".
        txtItemCost.setText(objLoadingSheet.getStrItemCost() + " " + objLoadingSheet.getStrCurrencyName());
        txtSenderName.setText(objLoadingSheet.getStrSenderName());
        txtSenderPhone.setText(objLoadingSheet.getStrSenderPhone());
        if(objLoadingSheet.getStrLoadedBy().length() > 0){
            txtLoadedBy.setText(objLoadingSheet.getStrLoadedBy());
        }else{
            txtLoadedBy.setText("----");
        }
        // Joins the pickup location and source with a bare comma, in the form "<pickup>,<source>";
        // the destination line below follows the same pattern.
        txtSource.setText(objLoadingSheet.getStrPickUpLocation() + "," + objLoadingSheet.getStrSource());
        txtDestination.setText(objLoadingSheet.getStrDropLocation() + "," + objLoadingSheet.getStrDestination());
        txtDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", objLoadingSheet.getStrDispatchedDate()));
        // A row whose status is already true is read-only: Accept and Reject are hidden, with
        // INVISIBLE keeping their layout space, and the remaining button is relabelled OK.
        if (objLoadingSheet.isBoolStatus()) {
            objBtnAccept.setVisibility(View.INVISIBLE);
            objBtnReject.setVisibility(View.INVISIBLE);
            objBtnCancel.setText("OK");
        } else {
            objBtnAccept.setVisibility(View.VISIBLE);
            objBtnReject.setVisibility(View.VISIBLE);
            objBtnCancel.setText("Cancel");
        }
        // The dialog is built before the listeners are attached so that each button can close this
        // same instance.
        final AlertDialog objDialog = objDialogBuilder.create();
        objBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item dialog is closed before the confirmation opens, so only one dialog is
                // on screen at a time.
                objDialog.cancel();
                // The item number is what gets passed on as the id; it becomes the "id" field of
                // the request and the key used later by findPosition.
                openConfirmDialog(objLoadingSheet.getIntItemNumber(), "accepted", intPosition);
            }
        });
        objBtnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objDialog.cancel();
                openConfirmDialog(objLoadingSheet.getIntItemNumber(), "rejected", intPosition);
            }
        });
        objBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objDialog.cancel();
            }
        });
        objDialog.show();
    }

    /**
     * strStatus must be exactly "accepted" or "rejected"; any other value gets the reject message
     * here and takes the reject path in makeApiCall.
     */
    private void openConfirmDialog(final int intId, final String strStatus,final int intPosition) {

        AlertDialog.Builder objBuilder = new AlertDialog.Builder(objContext);
        objBuilder.setTitle("Warning");
        if (strStatus.equals("accepted")) {
            objBuilder.setMessage("Are you sure,want to accept loading request?");
        } else {
            objBuilder.setMessage("Are you sure,want to reject loading request?");
        }
        objBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface objDialog, int i) {
                // The confirmation is closed before the request starts, so the progress bar shown
                // by updateLoadingAction is not hidden behind it.
                objDialog.cancel();
                if (strStatus.equals("accepted")) {
                    makeApiCall(intId, strStatus, intPosition);
                } else {
                    makeApiCall(intId, strStatus, intPosition);
                }

            }
        });
        objBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface objDialog, int i) {
                // Saying No changes nothing and does not reopen the item dialog.
                objDialog.cancel();
            }
        });
        AlertDialog objDialog = objBuilder.create();
        objDialog.show();
    }


    /**
     * Connectivity is checked once per action, and there is no retry. If the device is online but
     * the request fails, nothing is written locally.
     */
    public void makeApiCall(int intId, String strStatus, int intPosition) {

        if (Constant.isNetworkAvailable(objContext)) {
            updateLoadingAction(intId, strStatus, intPosition);
        } else {
            // Offline: store the status locally and update the list right away
            DatabaseHelper objDatabaseHelper = new DatabaseHelper(objContext);
            // The position is stored as "lat,lng" from the activity's fields; for example, 1.5 and
            // 2.25 give "1.5,2.25", the same format the online request sends.
            objDatabaseHelper.insertLoadingSheetItemStatusPos(intId, strStatus,((PosLoadingSheetActivity)objContext).dblLat+","+((PosLoadingSheetActivity)objContext).dblLng);
            if (strStatus.equals("accepted")) {
                objDatabaseHelper.updateLoadingSheetItemStatusPos(intId);
                // Here the position captured at click time is used directly, because this branch
                // runs synchronously and the list cannot have shifted in between.
                PosLoadingSheet objLoadingSheet = arrobjLoadingSheets.get(intPosition);
                objLoadingSheet.setBoolStatus(true);
                arrobjLoadingSheets.set(intPosition, objLoadingSheet);
            } else {
                objDatabaseHelper.deleteLoadingSheetItemByIdPos(intId);
                // remove(int) removes by index, so every later row moves up by one.
                arrobjLoadingSheets.remove(intPosition);
            }
            ((PosLoadingSheetActivity) objContext).hideProgressBar();
            notifyDataSetChanged();
            Toast.makeText(objContext, "Status updated successfully", Toast.LENGTH_SHORT).show();
        }
    }


    public void updateLoadingAction(final int intId, final String strStatus, final int intPosition) {
        ((PosLoadingSheetActivity) objContext).showProgressBar();
        // A missing token is sent as an empty string rather than failing locally.
        SharedPreferences sharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        try {
            JSONArray objParEntry = new JSONArray();
            JSONObject objData = new JSONObject();
            // JSONObject.put returns the same object, which lets the three fields be chained.
            objData = objData.put("id", intId)
                    .put("status", strStatus)
                    .put("latitude_longitude",((PosLoadingSheetActivity)objContext).dblLat+","+((PosLoadingSheetActivity)objContext).dblLng);
            // The body is a one-element array, for example
            // [{"id":12,"status":"accepted","latitude_longitude":"1.5,2.25"}].
            objParEntry.put(objData);
            System.out.println("Final Param=>" + objParEntry.toString());
            PosCallApi objApi = RetrofitClient.getClient().create(PosCallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParEntry.toString());
            Call<ResponseBody> objCall = objApi.acceptOrRejectConsignmentPos(sharedPreferences.getString("api_token", ""), objRequestBody);
            // enqueue returns immediately; Retrofit on Android delivers onResponse and onFailure
            // on the main thread, which is what lets them touch views, show Toasts and call
            // notifyDataSetChanged.
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResponse = Constant.getParseResponse(objContext,response);
                        System.out.println("Final Response==>" + strResponse);
                        JSONObject objResponse = new JSONObject(strResponse);
                        // A missing or non-boolean isSuccess field throws JSONException and lands
                        // in the catch below, which hides the progress bar without any message.
                        boolean isSuccess = objResponse.getBoolean("isSuccess");
                        if (isSuccess) {
                            Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                            // Same list change as the offline path, applied only after the server
                            // confirms. The row is looked up again by its item number.
                            int intIndex = findPosition(intId);
                            // If the item number is no longer in the list, both branches are
                            // skipped and only a refresh happens.
                            if (intIndex >= 0 && strStatus.equals("accepted")) {
                                PosLoadingSheet objLoadingSheet = arrobjLoadingSheets.get(intIndex);
                                objLoadingSheet.setBoolStatus(true);
                                arrobjLoadingSheets.set(intIndex, objLoadingSheet);
                            } else if (intIndex >= 0) {
                                arrobjLoadingSheets.remove(intIndex);
                            }
                            notifyDataSetChanged();
                        } else {
                            // A server-side refusal leaves the list unchanged and shows the
                            // server's message for longer.
                            Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        ((PosLoadingSheetActivity) objContext).hideProgressBar();
                    } catch (JSONException objException) {
                        objException.printStackTrace();
                        ((PosLoadingSheetActivity) objContext).hideProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((PosLoadingSheetActivity) objContext).hideProgressBar();
                    // On a network failure the list and the local database stay as they were, so
                    // the user has to repeat the action.
                    Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException objException) {
            objException.printStackTrace();
        }
    }

    /**
     * A linear scan that returns the index of the first row with this item number, or -1 if there
     * is none. For rows numbered [7, 9, 12], 9 gives 1 and 5 gives -1. Looking up by number
     * instead of keeping intPosition is needed because a row removed while a request is pending
     * moves every later row up by one.
     */
    private int findPosition(int intItemNumber) {
        for (int i = 0; i < arrobjLoadingSheets.size(); i++) {
            if (arrobjLoadingSheets.get(i).getIntItemNumber() == intItemNumber) {
                return i;
            }
        }
        return -1;
    }
}
