/*
 * Collects the items, currency, clearance choice, discount and description for one parcel
 * consignment, books it with the server and prints a receipt. Sender, receiver and location values
 * arrive as fragment arguments. Printer handles, route ids, date, receipt texts and coordinates
 * are copied from the hosting PosParcelBookingActivity, which also sends totals, item types and
 * tax back through the ParcelItemInformationRefreshListener registered in setListener. Item rows
 * live in a PosBookConsignmentRecyclerAdapter, and the float total fields are shared by the
 * discount watcher, the request body and both receipt builders. validateAnBookConsignment checks
 * the input and posts the booking; when a booking id comes back it prints through the first
 * printer that responds, reports the print with UpdatePrintCount and closes the activity through
 * goBack.
 */
package com.dorrito.pos.office.pos.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.vellatro.printer.SmitPrinter;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.WriterException;
import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.ParcelBookingActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.pos.adapter.PosBookConsignmentRecyclerAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosDashboardActivity;
import com.dorrito.pos.office.pos.main.PosParcelBookingActivity;
import com.dorrito.pos.office.pos.model.PosConsignment;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.QrcodeOrBarcode;
import com.dorrito.pos.office.util.RetrofitClient;
import com.dorrito.pos.office.util.SwipeHelper;

import java.io.UnsupportedEncodingException;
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

/**
 * This class used as Fragment of Book Consignment Screen.
 * It's Parent Activity is {@link PosParcelBookingActivity}.
 */
public class PosParcelInformationFragment extends Fragment {

    /**
     * btnAdd and btnManual each append one item row to the adapter. btnBook starts the same
     * validation and booking as the keyboard Done action on the discount field.
     */
    private Button btnAdd, btnManual, btnBook;
    /**
     * Static, so the value is shared by every instance of this fragment. onCreateView resets it to
     * 0, and the discount watcher sets it to the last whole-number discount it accepted.
     */
    public static int intDiscount;
    private RecyclerView listViewItem;
    private SharedPreferences objSharedPreferences;
    private TextView txtAddDescription;
    /**
     * fltGrandTotal is the total before discount and fltTotal the amount after it. fltSubTotal and
     * fltTax split fltTotal at the company tax rate. updateFragmentBottomUI and the discount
     * watcher write these fields; the request body and both receipts read them.
     */
    private float fltTotal = 0, fltSubTotal = 0, fltTax = 0, fltGrandTotal = 0;
    /**
     * Sent as latitude_longitude. They are copied from the activity at start and replaced whenever
     * the activity calls gpsEnabled.
     */
    private double dblLat = 0.0, dblLng = 0.0;
    private EditText edtDiscount;
    private Printer mobiWirePrinter;
    private TextInputLayout inputLayoutDiscount;
    /**
     * boolClearance mirrors the clearance spinner, where position 0 means true, and is passed to
     * every new row. boolBtnClicked blocks a second booking until the current attempt is rejected
     * or fails.
     */
    private boolean boolClearance, boolBtnClicked = false, boolExpand;
    /**
     * Item type list handed to each new adapter. It starts empty and is replaced by the activity's
     * list in updateBasicDetails.
     */
    private List<String> arrstrConsignmentTypes;
    /**
     * strESDSign holds the esd_sign returned for the current booking and is cleared before each
     * request. strParcelDescription stays empty until a description is saved in the dialog, and it
     * is sent as parcel_description.
     */
    private String strSenderName, strSenderPhone, strBoardingPointName, strDroppingPointName,
            strReceiverName, strReceiverPhone, strTitle, strESDSign, strParcelDescription = "", strDate, strCurrencyTitle;
    private List<PosConsignment> arrobjConsignments;
    private PosBookConsignmentRecyclerAdapter objBookConsignmentRecyclerAdapter;
    private Spinner spinnerCurrency, spinnerClearance;
    /**
     * intSelectedCurrencyId is the currencyId sent with the booking. It starts from the
     * company_currency_id preference and then follows the currency spinner.
     */
    private int intSourceId, intDestinationId, intSelectedCurrencyId, intBoardingPointPosition = 0;
    /**
     * Tax percentage received in updateBasicDetails. It splits a tax-inclusive total, so while it
     * is 0 the whole total counts as fltSubTotal and the tax is 0.
     */
    private float fltCompanyTax = 0;
    /**
     * boolPrinterFlag starts true and becomes false when the first command send in printTicket's
     * last printer path fails, which turns that path off for the life of this fragment. boolFOC
     * decides whether the Smit receipt shows the total as 0.
     */
    private boolean boolPrinterFlag = true, boolCorporate = false, boolMPesa = false, boolPDQ = false, boolFOC = false;
    private TextView txtSubTotal, txtTotal, txtTax;
    private int intCheck = 0, intCorporateId = 0;
    /**
     * Currencies parsed from the currency_detail preference, in the same order as the spinner
     * shows them.
     */
    private ArrayList<Common> arrobjCurrency;
    private int intSelectedCurrencyPosition = 0, intBoardingPointId = 0, intDroppingPointId = 0;
    /**
     * Printer handles copied from the activity. smitPrinter and printInterfaceService are checked
     * for null before use, and a booking tries the printers in a fixed order.
     */
    private PrinterInterface printInterfaceService;
    private SmitPrinter smitPrinter;
    /**
     * validateItemList writes strToastMessage and validateAnBookConsignment shows it when a check
     * fails. When the three receipt texts are non-empty, they replace or extend the company
     * details taken from preferences.
     */
    private String strToastMessage = "", strParcelCompanyName = "", strParcelReceiptContactDetail = "", strParcelPhone = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parcel_information_pos, container, false);
        // All eight values are read from the arguments Bundle, so the fragment must be created
        // with arguments. The two location ids are sent as pickupLocationId and dropLocationId in
        // the booking request.
        strSenderName = getArguments().getString("senderName");
        strSenderPhone = getArguments().getString("senderPhone");
        strReceiverName = getArguments().getString("receiverName");
        strReceiverPhone = getArguments().getString("receiverPhone");
        strBoardingPointName = getArguments().getString("senderLocationName");
        strDroppingPointName = getArguments().getString("receiverLocationName");
        intBoardingPointId = getArguments().getInt("senderLocation");
        intDroppingPointId = getArguments().getInt("receiverLocation");

        // This preferences file supplies the currencies, the user, trip and bus ids, the company
        // details for the receipts, and the api_token used by both server calls.
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        listViewItem = (RecyclerView) rootView.findViewById(R.id.listview_item);
        edtDiscount = (EditText) rootView.findViewById(R.id.edt_discount);
        inputLayoutDiscount = (TextInputLayout) rootView.findViewById(R.id.input_layout_discount);
        btnAdd = (Button) rootView.findViewById(R.id.btn_add_item);
        btnManual = (Button) rootView.findViewById(R.id.btn_add_item_manual);
        btnBook = (Button) rootView.findViewById(R.id.btn_book_consignment);
        Button btnPrevious = (Button) rootView.findViewById(R.id.btn_previous);
        txtAddDescription = (TextView) rootView.findViewById(R.id.txt_description);
        txtSubTotal = (TextView) rootView.findViewById(R.id.txt_sub_total);
        txtTax = (TextView) rootView.findViewById(R.id.txt_tax);
        txtTotal = (TextView) rootView.findViewById(R.id.txt_total);
        spinnerCurrency = (Spinner) rootView.findViewById(R.id.spinner_currency);
        spinnerClearance = (Spinner) rootView.findViewById(R.id.spinner_clearance);
        // Reset here because the field is static and can still hold a discount from an earlier
        // booking screen.
        intDiscount = 0;
        // copyGlobalVariables runs before init so that route ids, date and coordinates are already
        // set when init registers the listeners that book the consignment.
        copyGlobalVariables();
        init();
        return rootView;
    }

    private void copyGlobalVariables() {
        // Each cast expects the host to be PosParcelBookingActivity; any other host throws
        // ClassCastException. Date, title and receipt texts are read only once here, while the
        // coordinates are later refreshed by gpsEnabled.
        smitPrinter = ((PosParcelBookingActivity) getActivity()).getPrinterObject();
        mobiWirePrinter = ((PosParcelBookingActivity) getActivity()).getMobiwirePrinterObject();
        printInterfaceService = ((PosParcelBookingActivity) getActivity()).getPrinterInterfaceObject();
        intSourceId = ((PosParcelBookingActivity) getActivity()).intSourceId;
        intDestinationId = ((PosParcelBookingActivity) getActivity()).intDestinationId;
        strDate = ((PosParcelBookingActivity) getActivity()).strDate;
        strParcelCompanyName = ((PosParcelBookingActivity) getActivity()).strParcelCompanyName;
        strParcelReceiptContactDetail = ((PosParcelBookingActivity) getActivity()).strParcelReceiptContactDetail;
        strParcelPhone = ((PosParcelBookingActivity) getActivity()).strParcelPhone;
        strTitle = ((PosParcelBookingActivity) getActivity()).strTitle;
        dblLat = ((PosParcelBookingActivity) getActivity()).dblLat;
        dblLng = ((PosParcelBookingActivity) getActivity()).dblLng;
    }

    /**
     * Method used to initialize the UI components and Objects.
     */
    private void init() {
        // The list starts with one row, built the same way as the rows that btnManual adds.
        arrobjConsignments = new ArrayList<>();
        arrobjConsignments.add(new PosConsignment(1, false, boolClearance));
        // Stays empty until updateBasicDetails supplies the activity's types.
        arrstrConsignmentTypes = new ArrayList<>();
        try {
            // The preferred currency is matched by id during parsing. If no entry matches, the
            // position stays 0 and strCurrencyTitle stays null for the first adapter.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            // The list is created before parsing so the spinner still gets a list when parsing
            // fails. A missing preference yields "", and the JSONArray constructor rejects that
            // with a JSONException, which is only logged.
            arrobjCurrency = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int currentUnit = 0; currentUnit < jsonArray.length(); currentUnit++) {
                Common objCommon = new Common();
                objCommon.setIntId(jsonArray.getJSONObject(currentUnit).getInt("id"));
                objCommon.setStrName(jsonArray.getJSONObject(currentUnit).getString("code"));
                if (jsonArray.getJSONObject(currentUnit).getInt("id") == intSelectedCurrencyId) {
                    intSelectedCurrencyPosition = currentUnit;
                    strCurrencyTitle = jsonArray.getJSONObject(currentUnit).getString("code");
                }
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Position 1 is the no-clearance choice in the clearance listener, so a booking starts
        // without clearance.
        spinnerClearance.setSelection(1);

        // Draws the recycler_divider drawable between item rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listViewItem.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.recycler_divider));
        listViewItem.addItemDecoration(dividerItemDecoration);
        listViewItem.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the current type list, currency code and tax rate. fltCompanyTax is
        // still 0 here; the adapter is rebuilt in updateBasicDetails and on each currency change.
        objBookConsignmentRecyclerAdapter = new PosBookConsignmentRecyclerAdapter(getActivity(), arrobjConsignments, arrstrConsignmentTypes, strCurrencyTitle, fltCompanyTax);
        listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);

        // ArrayAdapter shows each Common entry through its toString.
        ArrayAdapter<Common> adapter = new ArrayAdapter<Common>(getActivity(), android.R.layout.simple_spinner_item, arrobjCurrency);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(adapter);
        // The preferred currency is selected before setCurrencyChangeListener attaches the
        // listener that resets rows and totals.
        spinnerCurrency.setSelection(intSelectedCurrencyPosition);
        // setListener registers the activity listener and the row, discount, clearance and booking
        // handlers. setCurrencyChangeListener comes after it.
        setListener();
        setCurrencyChangeListener();
    }

    /**
     * Method used to perform action for Currency changes.
     */
    private void setCurrencyChangeListener() {
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A currency change starts the entry over: the discount goes back to "0", the list
                // gets one fresh row, a new adapter shows the new currency code, and the totals
                // are set to 0.
                intSelectedCurrencyId = arrobjCurrency.get(i).getIntId();
                strCurrencyTitle = arrobjCurrency.get(i).getStrName();
                // Setting this text fires the discount watcher first, which recomputes totals from
                // the old fltGrandTotal. The explicit updateBottomUI(0, 0, 0, 0) below then zeroes
                // them.
                edtDiscount.setText("0");
                // The field gets a new list, so the old rows are dropped. updateBasicDetails later
                // builds its adapter from this new list.
                arrobjConsignments = new ArrayList<>();
                arrobjConsignments.add(new PosConsignment(1, false, boolClearance));
                listViewItem.setLayoutManager(new LinearLayoutManager(getActivity()));
                objBookConsignmentRecyclerAdapter = new PosBookConsignmentRecyclerAdapter(getActivity(), arrobjConsignments, arrstrConsignmentTypes, strCurrencyTitle, fltCompanyTax);
                listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);
                ((PosParcelBookingActivity) getActivity()).updateBottomUI(0, 0, 0, 0);
                // Hides the keyboard and clears focus from the booking layout, so the discount
                // field does not keep the cursor after the reset.
                Constant.hideSoftKeyboard(getActivity());
                getActivity().findViewById(R.id.relative_layout_book_parcel).clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Method used to open Description Dialog Box
     */
    private void openDescriptionDialog() {
        // setCancelable(false) blocks back and outside taps, so only the three buttons close or
        // change the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Parcel Description");
        builder.setCancelable(false);
        final RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setPadding(10, 15, 10, 15);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final EditText input = new EditText(getActivity());
        RelativeLayout.LayoutParams edittextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        input.setHint(getResources().getString(R.string.enter_description));
        // Descriptions are limited to 30 characters of single-line text.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        edittextParams.setMargins(15, 10, 15, 10);
        layout.setLayoutParams(relativeParams);
        layout.addView(input, edittextParams);
        builder.setView(layout);
        // When the dialog is reopened, the field shows the last saved description.
        if (strParcelDescription.length() > 0)
            input.setText(strParcelDescription);
        // Save and Clear get null handlers here and their real handlers in onShow. Handlers set
        // through the builder always dismiss the dialog, so this lets Clear empty the field while
        // the dialog stays open.
        builder.setPositiveButton("Save", null);
        builder.setNeutralButton("Clear", null);
        // Cancel closes the dialog and keeps the previously saved description.
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Constant.hideSoftKeyboard(getActivity());
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text is stored trimmed and sent as parcel_description with the next
                        // booking.
                        strParcelDescription = input.getText().toString().trim();
                        dialog.dismiss();
                        Constant.hideSoftKeyboard(getActivity());
                    }
                });
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clear also empties the saved description at once, so pressing Cancel
                        // afterwards does not bring back the old text.
                        input.setText("");
                        strParcelDescription = "";
                    }
                });
            }
        });
        alertDialog.show();
    }


    /**
     * Method used to set Listener for different kind of View Click
     */
    private void setListener() {
        ((PosParcelBookingActivity) getActivity()).setParcelItemInformationRefreshListener(new PosParcelBookingActivity.ParcelItemInformationRefreshListener() {
            @Override
            public void updateBottomUI(float fltGrandTotal, float fltTotal, float fltSubTotal, float fltTax) {
                // Totals pushed through the listener are stored and shown by
                // updateFragmentBottomUI, which is also where the discount watcher and the booking
                // get fltGrandTotal.
                updateFragmentBottomUI(fltGrandTotal, fltTotal, fltSubTotal, fltTax);
            }

            @Override
            public void updateBasicDetails(List<String> arrstrConsignmentTypes, double dblLatitude, double dblLongitude, float fltParcelTax) {
                // The new type list and tax rate replace the adapter but keep the current rows in
                // arrobjConsignments. The latitude and longitude arguments are not used in this
                // callback.
                PosParcelInformationFragment.this.arrstrConsignmentTypes = arrstrConsignmentTypes;
                PosParcelInformationFragment.this.fltCompanyTax = fltParcelTax;
                objBookConsignmentRecyclerAdapter = new PosBookConsignmentRecyclerAdapter(getActivity(), arrobjConsignments, arrstrConsignmentTypes, strCurrencyTitle, fltCompanyTax);
                listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);
            }

            @Override
            public void gpsEnabled(double mLatitude, double mLongitude, boolean isValidateParcel) {
                // Stores the reported location. When isValidateParcel is set, the booking
                // validation runs with these coordinates.
                dblLat = mLatitude;
                dblLng = mLongitude;
                if (isValidateParcel)
                    validateAnBookConsignment();
            }
        });
        ((PosParcelBookingActivity) getActivity()).updateParcelItemInformation();

        // btnAdd rows pass true as the second constructor argument and btnManual rows pass false.
        // validateAnBookConsignment sends rows whose isBoolFixedViewType is true as "fixed" and
        // all others as "manual".
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objBookConsignmentRecyclerAdapter.add(new PosConsignment(1, true, boolClearance));
            }
        });


        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objBookConsignmentRecyclerAdapter.add(new PosConsignment(1, false, boolClearance));
            }
        });

        // Done on the keyboard books the consignment, like btnBook. Returning false leaves the
        // event unconsumed, so the default Done handling still runs.
        edtDiscount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAnBookConsignment();
                }
                return false;
            }
        });

        // Tapping the description text opens the dialog that edits strParcelDescription.
        txtAddDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDescriptionDialog();
            }
        });


        edtDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // An empty field, or a value that Integer.parseInt rejects such as "10.5",
                    // shows an error and leaves the stored totals unchanged.
                    if (editable.toString().length() > 0) {
                        inputLayoutDiscount.setErrorEnabled(false);
                        // The discount must parse as a whole number no greater than fltGrandTotal.
                        // fltTotal is then rebuilt from fltGrandTotal, so fltGrandTotal 1000 with
                        // discount 100 gives a total of 900.
                        if (Integer.parseInt(editable.toString()) <= fltGrandTotal) {
                            intDiscount = Integer.parseInt(editable.toString());
                            fltTotal = (fltGrandTotal - intDiscount);
                            // fltTotal already includes tax at fltCompanyTax percent. With
                            // fltTotal 900 and a rate of 16, the subtotal is 90000 / 116, about
                            // 775.86, and the tax is the remainder, about 124.14.
                            fltSubTotal = PosParcelBookingActivity.round(((fltTotal * 100) / (100 + fltCompanyTax)), 2);
                            fltTax = PosParcelBookingActivity.round((fltTotal - fltSubTotal), 2);
                            ((PosParcelBookingActivity) getActivity()).updateBottomUI(fltGrandTotal, fltTotal, fltSubTotal, fltTax);
                        } else {
                            // A discount above fltGrandTotal only shows this error; intDiscount
                            // and the totals keep their last accepted values.
                            inputLayoutDiscount.setError("Discount amount should be less than Total");
                        }
                    } else {
                        inputLayoutDiscount.setError("Enter valid discount");
                    }
                } catch (Exception e) {
                    inputLayoutDiscount.setError("Enter valid discount");
                }
            }
        });

        spinnerClearance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 turns clearance on and any other position turns it off; the new value
                // applies to the existing rows below and to every row added later.
                if (i == 0) {
                    boolClearance = true;
                } else {
                    boolClearance = false;
                }
                // The adapter can still be null when the spinner reports a selection. Otherwise
                // every row is reset: clearance amount 0 and total price back to price times
                // quantity, so price 250 with quantity 2 gives 500.
                if (objBookConsignmentRecyclerAdapter != null) {
                    System.out.println("Final In Clearance change");
                    int count = 0;
                    List<PosConsignment> arrobjConsignments = objBookConsignmentRecyclerAdapter.getArrobjConsignments();
                    if (arrobjConsignments.size() > 0) {
                        for (int intCount = 0; intCount < arrobjConsignments.size(); intCount++) {
                            PosConsignment objPosConsignment = arrobjConsignments.get(intCount);
                            objPosConsignment.setBoolClearance(boolClearance);
                            objPosConsignment.setIntClearance(0);
                            objPosConsignment.setIntTotalPrice(objPosConsignment.getIntItemPrice() * objPosConsignment.getIntItemQuantity());
                            arrobjConsignments.set(intCount, objPosConsignment);
                            if (objPosConsignment.isBoolFixedViewType()) {
                                // Each row that reports a fixed view type adds 2 to the count
                                // passed to updateConsignmentItem. Two fixed rows and one manual
                                // row give 4.
                                count = count + 2;
                            }
                        }
                        objBookConsignmentRecyclerAdapter.updateConsignmentItem(arrobjConsignments, count);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same entry point as the keyboard Done action and the gpsEnabled callback.
                validateAnBookConsignment();
            }
        });

        // Swiping a row shows a Delete button that removes that row from the adapter. The helper
        // attaches itself to listViewItem, so the instance is not stored.
        new SwipeHelper(getActivity(), listViewItem) {

            @Override
            public void instantiateUnderlayButton(final RecyclerView.ViewHolder viewHolder, List<SwipeHelper.UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton("Delete", android.R.drawable.ic_menu_delete, Color.parseColor("#990000"), new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        objBookConsignmentRecyclerAdapter.removeItem(pos);
                    }
                }));
            }
        };


    }

    /*
    Method used to validate and Book consignments
     */
    private void validateAnBookConsignment() {
        // A booking already in flight is not sent again.
        if (boolBtnClicked)
            return;
        // The flag is set before any check, and every rejecting branch clears it again, so the
        // user can correct the input and retry.
        boolBtnClicked = true;
        Constant.hideSoftKeyboard(getActivity());
        edtDiscount.clearFocus();
        try {
            // Rows are read from the adapter, so the rows shown on screen are the ones checked and
            // sent.
            List<PosConsignment> arrobjConsignments = objBookConsignmentRecyclerAdapter.getArrobjConsignments();
            // Checks run in this order: network, non-empty discount, row contents, discount
            // against total, at least one row. The first failure shows its toast and stops the
            // booking.
            if (Constant.isNetworkAvailable(getActivity())) {
                if (validateDiscount()) {
                    if (validateItemList(arrobjConsignments)) {
                        // This check is strict, so a discount equal to the total before discount is
                        // rejected here even though the text watcher accepts it. The text must also
                        // parse as a number; validateDiscount only checks that it is not empty.
                        if (Float.parseFloat(edtDiscount.getText().toString()) < fltGrandTotal) {
                            // validateItemList accepts an empty list, so this size check is what
                            // rejects a booking with no rows.
                            if (arrobjConsignments.size() > 0) {
                                ((PosParcelBookingActivity) getActivity()).showProgressBar();
                                // The button stays disabled until the server rejects the booking
                                // or the call fails.
                                btnBook.setEnabled(false);
                                JSONArray jsonItemArray = new JSONArray();
                                for (int i = 0; i < arrobjConsignments.size(); i++) {
                                    PosConsignment objConsignment = arrobjConsignments.get(i);
                                    if (objConsignment != null) {
                                        // An empty weight is sent as "0".
                                        String strActualWeight = objConsignment.getStrWeight().equals("") ? "0" : objConsignment.getStrWeight();
                                        String strType = "";
                                        String strTypeId = "";
                                        // Fixed rows send their numeric item id as itemId, and
                                        // manual rows send their typed item type text in the same
                                        // field.
                                        if (objConsignment.isBoolFixedViewType()) {
                                            strType = "fixed";
                                            strTypeId = String.valueOf(objConsignment.getIntConsignmentItemId());
                                        } else {
                                            strType = "manual";
                                            strTypeId = objConsignment.getStrConsignmentItemType();
                                        }
                                        // itemWeight carries the quantity and itemActualWeight the
                                        // entered weight. itemCost is the row total less
                                        // clearance, so a row total of 500 with clearance 50 sends
                                        // itemCost 450 and clearance_amount 50.
                                        JSONObject objJsonObject = new JSONObject()
                                                .put("itemType", objConsignment.getStrConsignmentType())
                                                .put("type", strType)
                                                .put("itemId", strTypeId)
                                                .put("itemWeight", objConsignment.getIntItemQuantity())
                                                .put("itemActualWeight", strActualWeight)
                                                .put("itemCost", objConsignment.getIntTotalPrice() - objConsignment.getIntClearance())
                                                .put("clearance_amount", objConsignment.getIntClearance())
                                                .put("itemClass", objConsignment.getStrClassType());
                                        int appDiscountAmt = objConsignment.getIntTotalPrice();
                                        jsonItemArray.put(objJsonObject);
                                    }
                                }

                                JSONObject jsonParams = new JSONObject();
                                // The user, trip and bus ids come from preferences, with 0 when a
                                // value is missing. travelDistance is always sent as "0".
                                jsonParams.put("tcId", objSharedPreferences.getInt("user_id", 0));
                                jsonParams.put("travelDistance", "0");
                                jsonParams.put("tripId", objSharedPreferences.getInt("trip_id", 0));
                                jsonParams.put("busId", objSharedPreferences.getInt("bus_id", 0));
                                jsonParams.put("senderName", strSenderName);
                                jsonParams.put("senderPhone", strSenderPhone);
                                jsonParams.put("pickupLocationId", intBoardingPointId);
                                jsonParams.put("receiverName", strReceiverName);
                                jsonParams.put("receiverPhone", strReceiverPhone);
                                jsonParams.put("dropLocationId", intDroppingPointId);
                                jsonParams.put("is_clearance", boolClearance ? 1 : 0);
                                // The totals sent are the values last stored by
                                // updateFragmentBottomUI or the discount watcher. The discount is
                                // sent as the raw field text.
                                jsonParams.put("subTotal", fltSubTotal);
                                jsonParams.put("currencyId", intSelectedCurrencyId);
                                jsonParams.put("tax", fltTax);
                                jsonParams.put("discount", edtDiscount.getText().toString());
                                jsonParams.put("grandTotalcost", fltTotal);
                                jsonParams.put("bookingDate", strDate);
                                jsonParams.put("sourceId", intSourceId);
                                jsonParams.put("destinationId", intDestinationId);
                                jsonParams.put("parcel_description", strParcelDescription);
                                jsonParams.put("item", jsonItemArray);
                                // The coordinates are joined as "lat,lng"; before any location
                                // arrives this is "0.0,0.0".
                                jsonParams.put("latitude_longitude", "" + dblLat + "," + dblLng);
                                System.out.println("Final Params==>" + jsonParams.toString());
                                // Cleared so that a signature from an earlier response never
                                // appears on this receipt.
                                strESDSign = "";

                                PosCallApi apiService =
                                        RetrofitClient.getClient().create(PosCallApi.class);

                                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonParams.toString());
                                // bookConsignmentPos receives the stored api_token and the JSON
                                // body. The call runs asynchronously, and the callbacks below
                                // handle the result.
                                Call<ResponseBody> call = apiService.bookConsignmentPos(objSharedPreferences.getString("api_token", ""), body);
                                call.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            ((PosParcelBookingActivity) getActivity()).hideProgressBar();
                                            // The reply counts as a booking only when it has
                                            // bookingId. It then must also carry itemIds, message
                                            // and bookingDate, or the JSONException branch below
                                            // re-enables the button.
                                            String strResponse = Constant.getParseResponse(getActivity(), response);
                                            JSONObject objJsonResponse = new JSONObject(strResponse);
                                            if (objJsonResponse.has("bookingId")) {
                                                if (objJsonResponse.has("esd_sign")) {
                                                    strESDSign = objJsonResponse.getString("esd_sign");
                                                }
                                                String strBookingId = objJsonResponse.getString("bookingId");
                                                JSONArray arrJsonItemId = objJsonResponse.getJSONArray("itemIds");
                                                // The discount text is parsed again as a float for
                                                // the discount line on the receipt.
                                                float fltCost = Float.parseFloat(edtDiscount.getText().toString());

                                                // The item number line holds the first id alone, or
                                                // the first and last ids joined with " - ". Ids 11,
                                                // 12 and 13 give "11 - 13", and a single id 11 gives
                                                // "11".
                                                String strConsignmentID = "";
                                                int intCount = 0;
                                                for (int i = 0; i < arrJsonItemId.length(); i++) {
                                                    if (i == 0) {
                                                        strConsignmentID = arrJsonItemId.getString(i);
                                                    } else if (i == arrJsonItemId.length() - 1) {
                                                        strConsignmentID = strConsignmentID + " - " + arrJsonItemId.getString(i);
                                                    }
                                                    // Clearance amounts of the rows are summed by the
                                                    // same index as the returned ids; the sum becomes
                                                    // the receipt's clearance line.
                                                    intCount = intCount + arrobjConsignments.get(i).getIntClearance();
                                                    if (i == (arrJsonItemId.length() - 1)) {
                                                    }
                                                }

                                                // Quantities are summed over all rows, so quantities
                                                // 1 and 3 print as 4.
                                                int intQuant = 0;
                                                float fltWeight = 0;
                                                for (int intQuantr = 0; intQuantr < arrobjConsignments.size(); intQuantr++) {
                                                    PosConsignment objPosConsignmentr = arrobjConsignments.get(intQuantr);
                                                    intQuant = intQuant + objPosConsignmentr.getIntItemQuantity();
                                                    // Weights are parsed as decimals, so "2.5" and "3"
                                                    // give 5.5, and the sum is rounded to a whole
                                                    // number for the receipt. Rows reaching this point
                                                    // have passed validateItemList, which only rejects
                                                    // empty weights.
                                                    fltWeight = fltWeight + Float.parseFloat(objPosConsignmentr.getStrWeight());
                                                }
                                                int intWeight = Math.round(fltWeight);


                                                // printSmackSdkTicket is called first in every case
                                                // and returns at once when smitPrinter is null.
                                                // beginPrint is called only in the branch below.
                                                printSmackSdkTicket(strBookingId, strConsignmentID, true, objJsonResponse.getString("message"), fltCost, objJsonResponse.getString("bookingDate"), arrJsonItemId.length(), intCount, intQuant, intWeight);
                                                // When the Smit printer answers, it prints here and
                                                // the screen closes. Otherwise printTicket tries the
                                                // other printers and closes the screen itself,
                                                // because boolFinishAfterPrint is true.
                                                if (getSmitPrinterStatus()) {
                                                    smitPrinter.setGray((byte) 15);
                                                    smitPrinter.beginPrint();
                                                    // The print is reported to the server in the
                                                    // background; its result does not affect closing the
                                                    // screen.
                                                    new UpdatePrintCount(getActivity(), strBookingId).execute();
                                                    ((PosParcelBookingActivity) getActivity()).hideProgressBar();
                                                    Toast.makeText(getActivity(), objJsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                                    goBack();
                                                } else {
                                                    printTicket(strBookingId, strConsignmentID, true, objJsonResponse.getString("message"), fltCost, objJsonResponse.getString("bookingDate"), arrJsonItemId.length(), intCount, intQuant, intWeight);
                                                }


                                            } else {
                                                // A reply without bookingId re-enables the button
                                                // but still closes the screen. It first shows the
                                                // server's message, or a generic one when the reply
                                                // has none.
                                                boolBtnClicked = false;
                                                btnBook.setEnabled(true);
                                                String strMessage = "Please try again later";
                                                if (objJsonResponse.has("message")) {
                                                    strMessage = objJsonResponse.getString("message");
                                                }
                                                Toast.makeText(getActivity(), strMessage, Toast.LENGTH_LONG).show();
                                                goBack();
                                            }
                                        } catch (JSONException e) {
                                            // The reply was not valid JSON or lacked a required
                                            // key. The button and flag are restored so the user
                                            // can book again.
                                            boolBtnClicked = false;
                                            btnBook.setEnabled(true);
                                            ((PosParcelBookingActivity) getActivity()).hideProgressBar();
                                            e.printStackTrace();
                                        } catch (WriterException e) {
                                            e.printStackTrace();
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // After a network failure the task stack is cleared and
                                        // the dashboard opens, so the entered items are discarded.
                                        btnBook.setEnabled(true);
                                        boolBtnClicked = false;
                                        ((PosParcelBookingActivity) getActivity()).hideProgressBar();
                                        Toast.makeText(getActivity(), "Unable to connect to server", Toast.LENGTH_SHORT).show();
                                        Intent objIntent = new Intent(getActivity(), PosDashboardActivity.class);
                                        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(objIntent);
                                    }
                                });
                            } else {
                                boolBtnClicked = false;
                                Toast.makeText(getActivity(), "Please add at least one item", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            boolBtnClicked = false;
                            // Reached when the discount equals or exceeds fltGrandTotal. With a
                            // total of 1000, a discount of 1000 ends here.
                            Toast.makeText(getActivity(), "Discount should be less than total amount", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(getActivity(), strToastMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolBtnClicked = false;
                    Toast.makeText(getActivity(), strToastMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                boolBtnClicked = false;
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            boolBtnClicked = false;
            e.printStackTrace();
        }
    }

    /**
     * Method used to validate discount
     *
     * @return
     */
    private boolean validateDiscount() {
        // Checks only that the field is non-empty. On failure it shows an error on the field's
        // layout and moves focus to the field.
        if ((edtDiscount.getText().toString().length() > 0)) {
            inputLayoutDiscount.setErrorEnabled(false);
            return true;
        }
        inputLayoutDiscount.setError("Enter Discount");
        requestFocus(edtDiscount);
        return false;
    }

    /**
     * Method used to validate each Item in the List Item.
     *
     * @param arrobjConsignments
     * @return
     */
    private boolean validateItemList(List<PosConsignment> arrobjConsignments) {
        // The default message is set on every call and is replaced only by the more specific
        // checks below. The caller therefore shows the message for the first row that fails.
        strToastMessage = "Please fill all the details";
        boolean boolFlag = true;
        // Rows are checked in order and the first failure ends the loop. Null rows are skipped,
        // and an empty list returns true.
        for (int i = 0; i < arrobjConsignments.size(); i++) {
            PosConsignment objConsignment = arrobjConsignments.get(i);
            if (objConsignment != null) {
                if (objConsignment.getStrConsignmentType() == null || objConsignment.getStrConsignmentType().length() == 0) {
                    boolFlag = false;
                    break;
                } else if (objConsignment.getStrConsignmentItemType() == null || objConsignment.getStrConsignmentItemType().length() == 0) {
                    boolFlag = false;
                    break;
                } else if (objConsignment.getStrWeight() == null || objConsignment.getStrWeight().length() == 0) {
                    strToastMessage = "Please enter item weight";
                    boolFlag = false;
                    break;
                } else if (objConsignment.getStrClassType() == null) {
                    boolFlag = false;
                    break;
                } else if (!objConsignment.isBoolFixedViewType() && objConsignment.getIntItemPrice() == 0) {
                    strToastMessage = "Item cost should be greater than 0.";
                    boolFlag = false;
                    break;
                } else if (objConsignment.isBoolClearance() && objConsignment.getIntClearance() == 0) {
                    strToastMessage = "Clearance amount should be greater than 0.";
                    boolFlag = false;
                    break;

                }
            }
        }
        return boolFlag;
    }

    private float getDiscountForCurrentItem(int currentItemAmt, float checkDiscount) {
        // Splits a discount in proportion to an item's share of fltGrandTotal: an item of 250 in a
        // total of 1000 with a discount of 100 gets (25000 / 1000) * 100 / 100 = 25. When
        // fltGrandTotal is 0, the float division gives infinity or NaN.
        float amount = (((currentItemAmt * 100) / fltGrandTotal) * checkDiscount) / 100;
        System.out.println("Final Discount for this item==>" + amount);
        return amount;
    }

    /**
     * Method used to check Smit Printer status
     *
     * @return
     */
    private boolean getSmitPrinterStatus() {
        // Returns true whenever getStatus does not throw, unless smitPrinter is null. A null
        // printer or an exception selects the other printers.
        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
            }
            return smitPrinter != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Method used to Start Printing
     *
     * @param strTicketId
     * @param strConsignmentID
     * @param boolFinishAfterPrint
     * @param strMessage
     * @param fltCost
     * @param strBookingDate
     * @param intItems
     * @param intCount
     * @param intQuant
     * @param intWeight
     * @throws JSONException
     */
    public void printSmackSdkTicket(String strTicketId, String strConsignmentID, boolean boolFinishAfterPrint, String strMessage, float fltCost, String strBookingDate, int intItems, int intCount, int intQuant, int intWeight) throws JSONException {
        // Without a Smit printer no table is built.
        if (smitPrinter == null) {
            return;
        }
        try {
            // The code image is registered under "barcode.jpg", and getImageRow below places it by
            // the same name, so both names must match. A failure here is logged and the table is
            // still built.
            smitPrinter.addImage("barcode.jpg", Constant.textToImage(strTicketId, 200, 200));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject objJsonObject = new JSONObject();
        JSONArray objJsonArray = new JSONArray();
        // Company name, contact detail and phone come from the activity's receipt texts when they
        // are set, otherwise from company preferences. The phone line is omitted when both phone
        // sources are empty.
        if (strParcelCompanyName.length() > 0)
            objJsonArray.put(Constant.getTitleRow(strParcelCompanyName, "28px", 1));
        else
            objJsonArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        objJsonArray.put(Constant.getParcelTableRow("Email :", objSharedPreferences.getString("company_email", "")));
        if (strParcelReceiptContactDetail.length() > 0)
            objJsonArray.put(Constant.getTitleRow(strParcelReceiptContactDetail, "20px", 0));

        if (strParcelPhone.length() > 0)
            objJsonArray.put(Constant.getTitleRow(strParcelPhone, "20px", 0));
        else if (objSharedPreferences.getString("company_phone", "").length() > 0)
            objJsonArray.put(Constant.getTitleRow("Phone No. :" + objSharedPreferences.getString("company_phone", ""), "22px", 0));

        // The TAX INVOICE and PIN rows appear only when an esd_pin preference is set.
        if (objSharedPreferences.getString("esd_pin", "").length() > 0) {
            objJsonArray.put(Constant.getTitleRow("TAX INVOICE", "20px", 1));
            objJsonArray.put(Constant.getTitleRow("PIN: " + objSharedPreferences.getString("esd_pin", ""), "20px", 1));
        }
        objJsonArray.put(Constant.getTitleRow("Parcel Receipt", "24px", 1));
        objJsonArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objJsonArray.put(Constant.getParcelTableRow("PARCEL NUMBER :", strTicketId));
        objJsonArray.put(Constant.getParcelTableRow("PARCEL Item Number :", strConsignmentID));
        // Booking date and pick-up date both show the server's bookingDate passed to
        // getAppFormatDate with "yyyy-MM-dd". The times come from the device clock when the
        // receipt is built.
        objJsonArray.put(Constant.getParcelTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", strBookingDate)));
        objJsonArray.put(Constant.getParcelTableRow("Booking Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
        objJsonArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objJsonArray.put(Constant.getParcelTableRow("Journey :", strTitle));
        objJsonArray.put(Constant.getParcelTableRow("Pick up Date :", Constant.getAppFormatDate("yyyy-MM-dd", strBookingDate)));
        objJsonArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objJsonArray.put(Constant.getTitleRow("SENDER DETAILS", "22px", 1));
        objJsonArray.put(Constant.getParcelTableRow("NAME :", strSenderName));
        objJsonArray.put(Constant.getParcelTableRow("PHONE :", strSenderPhone));
        objJsonArray.put(Constant.getParcelTableRow("TOWN :", strBoardingPointName));
        objJsonArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objJsonArray.put(Constant.getTitleRow("RECEIVER DETAILS", "22px", 1));
        objJsonArray.put(Constant.getParcelTableRow("NAME :", strReceiverName));
        objJsonArray.put(Constant.getParcelTableRow("PHONE :", strReceiverPhone));
        objJsonArray.put(Constant.getParcelTableRow("TOWN :", strDroppingPointName));
        objJsonArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objJsonArray.put(Constant.getParcelTableRow("TOTAL ITEMS:", "" + intItems));
        objJsonArray.put(Constant.getParcelTableRow("Item Quantity :", "" + intQuant));
        objJsonArray.put(Constant.getParcelTableRow("Weight :", "" + intWeight + " KG"));
        // The class type comes from the first row of the field list only.
        objJsonArray.put(Constant.getParcelTableRow("Parcel Class Type :", arrobjConsignments.get(0).getStrClassType()));
        // Discount and clearance lines appear only when their amounts are above 0.
        if (fltCost > 0) {
            objJsonArray.put(Constant.getParcelTableRow("Parcel Discount :", Constant.getFormattedAmount(String.valueOf(PosParcelBookingActivity.round(fltCost, 2)))));
        }
        if (intCount > 0) {
            objJsonArray.put(Constant.getParcelTableRow("Parcel Clearance :", Constant.getFormattedAmount(String.valueOf(intCount))));
        }
        // TAXABLE and TAX go through ParcelBookingActivity.round, while the discount and total
        // lines go through PosParcelBookingActivity.round.
        objJsonArray.put(Constant.getParcelTableRow("TAXABLE :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltSubTotal, 2)))));
        objJsonArray.put(Constant.getParcelTableRow("TAX :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTax, 2)))));
        // When boolFOC is set, the total prints as 0 in the selected currency; otherwise it prints
        // fltTotal.
        if (boolFOC) {
            objJsonArray.put(Constant.getParcelTableRow("Parcel Total Amt. :", Constant.getFormattedAmount(String.valueOf(0)) + " " + strCurrencyTitle));
        } else {
            objJsonArray.put(Constant.getParcelTableRow("Parcel Total Amt. :", Constant.getFormattedAmount(String.valueOf(PosParcelBookingActivity.round(fltTotal, 2))) + " " + strCurrencyTitle));

        }
        // Every receipt shows the status PAID.
        objJsonArray.put(Constant.getParcelTableRow("PAYMENT STATUS :", "PAID"));
        objJsonArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objJsonArray.put(Constant.getParcelTableRow("Booked By :", objSharedPreferences.getString("user_name", "")));
        objJsonArray.put(Constant.getParcelTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
        objJsonArray.put(Constant.getParcelTableRow("Printed Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
        objJsonArray.put(Constant.getImageRow("barcode.jpg"));
        objJsonArray.put(Constant.getTitleRow("INSTRUCTIONS", "18px", 1));
        objJsonArray.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.", "15px", 0));
        objJsonArray.put(Constant.getTitleRow("--------Powered By Northwind--------", "18px", 1));
        // The server's signature line appears only when the booking reply carried esd_sign.
        if (strESDSign.length() > 0)
            objJsonArray.put(Constant.getTitleRow(strESDSign, "14px", 0));
        // Four blank rows end the table.
        objJsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        objJsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        objJsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        objJsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        // The whole receipt goes to printTable as one JSON object holding a border value of 0 and
        // the row array.
        objJsonObject.put("border", 0);
        objJsonObject.put("table", objJsonArray);
        System.out.println("Final Table=>" + objJsonObject.toString());

        smitPrinter.printTable(objJsonObject.toString());
    }



    /**
     * Method used to prepare the ticket data and
     * start printing
     * @param strTicketId
     * @param strConsignmentID
     * @param boolFinishAfterPrint
     * @param strMessage
     * @param fltUserDiscountCost
     * @param strBookingDate
     * @param intTotalItem
     * @param intTotalClearance
     * @param intTotalQty
     * @param intTotalWeight
     * @throws WriterException
     * @throws RemoteException
     */
    public void printTicket(String strTicketId, String strConsignmentID, boolean boolFinishAfterPrint, String strMessage, float fltUserDiscountCost, String strBookingDate, int intTotalItem, int intTotalClearance, int intTotalQty, int intTotalWeight) throws WriterException, RemoteException {
        // The receipt is built once as text blocks that end with newlines. The same blocks feed
        // all three printer paths below.
        StringBuilder companyDetail = new StringBuilder();
        // Defaults to the company_name preference and is replaced by the activity's parcel company
        // name when that is non-empty.
        String strParcelReceiptCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
        if (strParcelCompanyName.length() > 0)
            strParcelReceiptCompanyName = "\n" + strParcelCompanyName + "\n";
        companyDetail.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
        if (strParcelReceiptContactDetail.length() > 0)
            companyDetail.append(strParcelReceiptContactDetail + "\n");
        if (strParcelPhone.length() > 0)
            companyDetail.append(strParcelPhone + "\n");
        else if (objSharedPreferences.getString("company_phone", "").length() > 0)
            companyDetail.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");

        // Stays empty unless an esd_pin preference is set; each path prints it only when it is
        // non-empty.
        String strPin = "";
        if (objSharedPreferences.getString("esd_pin", "").length() > 0)
            strPin = "TAX INVOICE\nPIN : " + objSharedPreferences.getString("esd_pin", "") + "\n";
        StringBuilder bookingDetail = new StringBuilder();
        bookingDetail.append("PARCEL NUMBER      : " + strTicketId + "\n");
        bookingDetail.append("PARCEL Item Number : " + strConsignmentID + "\n");
        bookingDetail.append("Booking Date       : " + Constant.getAppFormatDate("yyyy-MM-dd", strBookingDate) + "\n");
        bookingDetail.append("Booking Time       : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
        bookingDetail.append("--------------------------------\n");
        bookingDetail.append("Journey    : " + strTitle + "\n");
        StringBuilder senderDetail = new StringBuilder();
        senderDetail.append("NAME   : " + strSenderName + "\n");
        senderDetail.append("PHONE  : " + strSenderPhone + "\n");
        senderDetail.append("TOWN   : " + strBoardingPointName + "\n");
        senderDetail.append("--------------------------------\n");
        StringBuilder receiverDetail = new StringBuilder();
        receiverDetail.append("NAME   : " + strReceiverName + "\n");
        receiverDetail.append("PHONE  : " + strReceiverPhone + "\n");
        receiverDetail.append("TOWN   : " + strDroppingPointName + "\n");
        receiverDetail.append("--------------------------------\n");

        StringBuilder paymentDetail = new StringBuilder();
        // The bus number line appears only in this receipt and not in the Smit table.
        paymentDetail.append("Bus Number        : " + objSharedPreferences.getString("bus_register_number", "") + "\n");
        paymentDetail.append("TOTAL ITEMS       : " + intTotalItem + "\n");
        paymentDetail.append("Item Quantity     : " + intTotalQty + "\n");
        paymentDetail.append("Weight            : " + intTotalWeight + " KG\n");
        paymentDetail.append("Parcel Class Type : " + arrobjConsignments.get(0).getStrClassType() + "\n");
        if (fltUserDiscountCost > 0) {
            paymentDetail.append("Parcel Discount   : " + Constant.getFormattedAmount(String.valueOf(PosParcelBookingActivity.round(fltUserDiscountCost, 2))) + "\n");
        }
        if (intTotalClearance > 0) {
            paymentDetail.append("Parcel Clearance  : " + Constant.getFormattedAmount(String.valueOf(intTotalClearance)) + "\n");
        }
        paymentDetail.append("TAXABLE           : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltSubTotal, 2))) + "\n");
        paymentDetail.append("TAX               : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTax, 2))) + "\n");
        paymentDetail.append("Parcel Total Amt. : " + Constant.getFormattedAmount(String.valueOf(PosParcelBookingActivity.round(fltTotal, 2))) + " " + strCurrencyTitle + "\n");
        paymentDetail.append("PAYMENT STATUS    : PAID\n");
        paymentDetail.append("--------------------------------\n");
        paymentDetail.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
        paymentDetail.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
        paymentDetail.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
        // The signature gets a trailing newline before printing; this changes the field itself.
        if (strESDSign.length() > 0)
            strESDSign = strESDSign + "\n";


        // The whole receipt is also written to standard output before any printer is tried.
        System.out.println("=============Final Ticket===========");
        System.out.println(strParcelReceiptCompanyName);
        System.out.println(companyDetail.toString());
        System.out.println(strPin);
        System.out.println("Parcel Receipt\n" + "--------------------------------\n");
        System.out.println(bookingDetail.toString());
        System.out.println("SENDER DETAILS\n");
        System.out.println(senderDetail.toString());
        System.out.println("RECEIVER DETAILS\n");
        System.out.println(receiverDetail.toString());
        System.out.println(paymentDetail.toString());
        System.out.println("INSTRUCTIONS\n--------------------------------");
        System.out.println("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
        System.out.println("--------Powered By Northwind--------\n\n");
        System.out.println(strESDSign);
        System.out.println("Final Printer Status=>" + mobiWirePrinter.getPrinterStatus());

        // Printer and paper status 1 means the printer is ready
        boolean isPrinterAlive = mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1;
        // Only one path prints. The mobiwire printer is used when ready; otherwise
        // printInterfaceService when it is present; otherwise the command stream while
        // boolPrinterFlag is true.
        if (isPrinterAlive) {
            PosParcelInformationFragment.this.mobiWirePrinter.printText(strParcelReceiptCompanyName, 2);
            PosParcelInformationFragment.this.mobiWirePrinter.printText(companyDetail.toString());
            if (strPin.length() > 0)
            PosParcelInformationFragment.this.mobiWirePrinter.printText(strPin);
            PosParcelInformationFragment.this.mobiWirePrinter.printText("Parcel Receipt\n" + "--------------------------------\n");
            PosParcelInformationFragment.this.mobiWirePrinter.printText(bookingDetail.toString());
            PosParcelInformationFragment.this.mobiWirePrinter.printText("SENDER DETAILS\n");
            PosParcelInformationFragment.this.mobiWirePrinter.printText(senderDetail.toString());
            PosParcelInformationFragment.this.mobiWirePrinter.printText("RECEIVER DETAILS\n");
            PosParcelInformationFragment.this.mobiWirePrinter.printText(receiverDetail.toString());
            PosParcelInformationFragment.this.mobiWirePrinter.printText(paymentDetail.toString());
            // The code printed here is built from the ticket id by Constant.CreateTwoDCode.
            Bitmap bp = Constant.CreateTwoDCode(strTicketId);
            PosParcelInformationFragment.this.mobiWirePrinter.printBitmap(bp);
            PosParcelInformationFragment.this.mobiWirePrinter.printText("INSTRUCTIONS\n--------------------------------");
            PosParcelInformationFragment.this.mobiWirePrinter.printText("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
            PosParcelInformationFragment.this.mobiWirePrinter.printText("--------Powered By Northwind--------\n\n");
            if (strESDSign.length() > 0)
                PosParcelInformationFragment.this.mobiWirePrinter.printText(strESDSign);
            PosParcelInformationFragment.this.mobiWirePrinter.printEndLine();
            // The print count is reported only by a path that actually sent the receipt.
            new UpdatePrintCount(getActivity(), strTicketId).execute();
        } else if (printInterfaceService != null) {
            // A status other than 1 prints nothing. Because the branches form an else-if chain,
            // the command path is not tried in that case.
            int intPrinterStatus = printInterfaceService.getPrinterStatus();
            if (intPrinterStatus == 1) {
                printInterfaceService.printText_FullParm(strParcelReceiptCompanyName, 1, 0, 1, 1, true, false);
                printInterfaceService.printText_FullParm(companyDetail.toString(), 0, 0, 0, 0, false, false);
                if (strPin.length() > 0)
                printInterfaceService.printText_FullParm(strPin, 0, 0, 0, 0, true, false);
                printInterfaceService.printText_FullParm("Parcel Receipt\n" + "--------------------------------\n", 0, 0, 0, 2, true, false);
                printInterfaceService.printText_FullParm(bookingDetail.toString(), 0, 0, 0, 0, false, false);
                printInterfaceService.printText_FullParm("SENDER DETAILS\n", 0, 0, 0, 1, true, false);
                printInterfaceService.printText_FullParm(senderDetail.toString(), 0, 0, 0, 0, false, false);
                printInterfaceService.printText_FullParm("RECEIVER DETAILS\n", 0, 0, 0, 1, true, false);
                printInterfaceService.printText_FullParm(receiverDetail.toString(), 0, 0, 0, 0, false, false);
                printInterfaceService.printText_FullParm(paymentDetail.toString(), 0, 0, 0, 0, false, false);
                // Combines a QR code of the ticket id with the info image from createInfo, then
                // converts the result to the byte array the service prints.
                Bitmap qrCodeBitmap = QrcodeOrBarcode.toConformBitmap(QrcodeOrBarcode.createQRCode(strTicketId), QrcodeOrBarcode.createInfo(strTicketId));
                printInterfaceService.printBitmap_bDate(QrcodeOrBarcode.getPrintQRcodeByteArray(qrCodeBitmap));

                printInterfaceService.printText_FullParm("INSTRUCTIONS\n--------------------------------", 0, 0, 0, 0, false, false);
                printInterfaceService.printText_FullParm("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n", 0, 0, 0, 0, false, false);
                printInterfaceService.printText_FullParm("--------Powered By Northwind--------\n\n", 0, 0, 0, 1, false, false);
                if (strESDSign.length() > 0)
                printInterfaceService.printText_FullParm(strESDSign, 0, 0, 0, 0, false, false);
                new UpdatePrintCount(getActivity(), strTicketId).execute();
            }
        } else if (boolPrinterFlag) {
            String strHeader = strParcelReceiptCompanyName;
            String strBody = companyDetail.toString();
            String strFooter = PosParcelInformationFragment.this.strESDSign;
            String strTaxHeader = strPin;

            String strMiddleHeader = "Parcel Receipt\n" + "--------------------------------\n";
            String strBookingDetail = bookingDetail.toString();
            String strSenderHeader = "SENDER DETAILS\n";
            String strSenderDetail = senderDetail.toString();
            String strReceiverHeader = "RECEIVER DETAILS\n";
            String strReceiverDetail = receiverDetail.toString();
            String strPaymentDetail = paymentDetail.toString();
            String strMiddleFooterHeader = "INSTRUCTIONS\n--------------------------------";
            String strMiddleFooterData = "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n";
            String strMiddleFooter2 = "--------Powered By Northwind--------\n\n";


            byte[] bTemp;

            try {
                // Command.ESC_Align and Command.GS_ExclamationMark are shared arrays whose third
                // byte is overwritten before each send. Each block therefore sets that byte itself
                // instead of relying on the previous block.
                Command.ESC_Align[2] = 1;
                // The first send also serves as a connection test. If it fails, boolPrinterFlag
                // becomes false, nothing is printed, and this path is skipped on later calls.
                if (PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align)) {

                    PrinterActivity.SendDataByte(getActivity(), Command.FS_NV);
                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                    // Texts are encoded as GBK. If getBytes throws UnsupportedEncodingException,
                    // the catch below stops the remaining blocks.
                    PrinterActivity.SendDataByte(getActivity(), strHeader.getBytes("GBK"));

                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                    PrinterActivity.SendDataByte(getActivity(), strBody.getBytes("GBK"));

                    if (strPin.length() > 0) {
                        Command.ESC_Align[2] = 1;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), strTaxHeader.getBytes("GBK"));
                    }

                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strMiddleHeader.getBytes("GBK"));

                    Command.ESC_Align[2] = 0;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strBookingDetail.getBytes("GBK"));

                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strSenderHeader.getBytes("GBK"));

                    Command.ESC_Align[2] = 0;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strSenderDetail.getBytes("GBK"));

                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strReceiverHeader.getBytes("GBK"));

                    Command.ESC_Align[2] = 0;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strReceiverDetail.getBytes("GBK"));

                    Command.ESC_Align[2] = 0;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strPaymentDetail.getBytes("GBK"));

                    // This path prints a barcode of strConsignmentID, while the other two paths
                    // print a code built from the ticket id.
                    bTemp = PrinterCommand.getBarCommand(strConsignmentID, 0, 3, 6);
                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), bTemp);

                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), strMiddleFooterHeader.getBytes("GBK"));

                    PrinterActivity.SendDataByte(getActivity(), strMiddleFooterData.getBytes("GBK"));
                    PrinterActivity.SendDataByte(getActivity(), strMiddleFooter2.getBytes("GBK"));
                    if (strESDSign.length() > 0)
                        PrinterActivity.SendDataByte(getActivity(), strFooter.getBytes("GBK"));
                    // A paper feed, a cut and a printer reset close the receipt.
                    PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_PrtAndFeedPaper(0x1E));
                    PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_Cut(1));
                    PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_PrtInit());

                    new UpdatePrintCount(getActivity(), strTicketId).execute();
                } else {
                    boolPrinterFlag = false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Runs after the printer paths even when none of them printed, so a confirmed booking
        // still shows its message and closes the screen.
        if (boolFinishAfterPrint) {
            ((PosParcelBookingActivity) PosParcelInformationFragment.this.getActivity()).hideProgressBar();
            Toast.makeText(getActivity(), strMessage, Toast.LENGTH_SHORT).show();
            goBack();
        }
    }

    /**
     * Method used to reset the selected positions and close the booking screen
     */
    private void goBack() {
        ((PosParcelBookingActivity) getActivity()).intBoardingPosition = -1;
        ((PosParcelBookingActivity) getActivity()).intDroppingPosition = -1;
        // Both positions in the activity have just been reset to -1; finishing the host activity
        // then closes the booking screen.
        getActivity().finish();
    }

    //Requesting focus for the given view.
    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //Method used to update bottom UI
    public void updateFragmentBottomUI(float fltGrandTotal, float fltTotal, float fltSubTotal, float fltTax) {
        // All four totals are stored for the discount watcher, the request body and the receipts,
        // then three are shown. fltGrandTotal is kept but not displayed.
        this.fltGrandTotal = fltGrandTotal;
        this.fltTotal = fltTotal;
        this.fltSubTotal = fltSubTotal;
        this.fltTax = fltTax;
        txtSubTotal.setText("Sub-Total" + "\n" + Constant.getFormattedAmount(String.valueOf(this.fltSubTotal)));
        txtTotal.setText("Total" + "\n" + Constant.getFormattedAmount(String.valueOf(this.fltTotal)));
        txtTax.setText("Tax" + "\n" + Constant.getFormattedAmount(String.valueOf(this.fltTax)));
    }


    /*
    Call webservice to update print count after printing the ticket
     */
    private class UpdatePrintCount extends AsyncTask<Void, Void, Void> {

        /**
         * Id of the booking whose print is reported.
         */
        private String strBookingId;
        /**
         * Kept so the response can be parsed after the call returns.
         */
        private Context objContext;

        public UpdatePrintCount(Context objContext, String strBookingId) {
            this.objContext = objContext;
            this.strBookingId = strBookingId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground only builds the body and enqueues the call. Retrofit's enqueue runs
            // the request asynchronously, so the task finishes before the server answers.
            try {
                JSONArray jsonArray = new JSONArray();
                // A single entry holding the booking id, the type "parcel" and the device's
                // current local time formatted as yyyy-MM-dd HH:mm:ss.
                jsonArray.put(new JSONObject().put("ticketId", strBookingId)
                        .put("type", "parcel")
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                System.out.println("Final Params==>" + jsonArray.toString());

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
                PosCallApi apiService = RetrofitClient.getClient().create(PosCallApi.class);
                Call<ResponseBody> call = apiService.getPrintCountPos(objSharedPreferences.getString("api_token", ""), body);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The response is parsed and logged; nothing on screen depends on it.
                        String strParseResponse = Constant.getParseResponse(objContext, response);
                        System.out.println("Final Response=>" + strParseResponse);
                    }

                    // Failures are ignored, so a print that was not reported is not retried.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            } catch (Exception e) {
            }
            // The task produces no result; any exception while building the request is swallowed
            // above.
            return null;
        }
    }
}
