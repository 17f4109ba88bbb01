/*
 * Collects the items, currency, clearance, discount and payment method of a parcel booking, posts
 * the booking to the server and prints a receipt with optional per-item stickers. Sender and
 * receiver data come from the fragment arguments. Printers, ids and settings are copied from the
 * hosting ParcelBookingActivity, which later pushes lookup lists and running totals back through a
 * ParcelItemInformationRefreshListener. Items are held by a BookConsignmentRecyclerAdapter, which
 * is rebuilt when the currency or the lookup lists change. A booking runs from
 * validateAnBookConsignment through payment-specific checks and validateGPSSupport, which may wait
 * up to three seconds for a location, into makeParcelApiCall; that method's response decides
 * whether to print and on which printer before the activity is finished.
 */
package com.dorrito.pos.office.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrito.pos.office.adapter.BookConsignmentRecyclerAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.ParcelBookingActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Consignment;
import com.dorrito.pos.office.model.KeyValue;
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
import java.util.HashSet;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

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
 * The fragment must be hosted by ParcelBookingActivity, because nearly every method casts
 * getActivity() to it. The totals live in fltGrandTotal, fltTotal, fltSubTotal and fltTax.
 * updateFragmentBottomUI and the discount watcher write them, and validation, the request body and
 * both receipt builders read them.
 */
public class ParcelInformationFragment extends Fragment {

    /**
     * Created in init and replaced on each currency change, then handed to the adapter.
     * makeParcelApiCall and the response handler iterate this field directly, while validation and
     * the clearance listener work on the list returned by the adapter's getArrobjConsignments.
     */
    private List<Consignment> arrobjConsignments;
    /**
     * Currencies parsed from the currency_detail preference, in the same order as the currency
     * spinner, so a spinner position indexes this list directly.
     */
    private ArrayList<Common> arrobjCurrency;
    private ArrayList<Common> arrobjCorporates;
    /**
     * Payment-method entries supplied by updateBasicDetails. spinnerPaymentMethod positions index
     * into this list, and each entry's value string drives the status and flags chosen in
     * setPaymentListener.
     */
    private ArrayList<KeyValue> arrobjKeyValues;
    /**
     * Starts empty in init and is replaced by updateBasicDetails, so the first adapter is built
     * without consignment types until the activity pushes them.
     */
    private List<String> arrstrConsignmentTypes;
    /**
     * Starts empty and is replaced in updateBasicDetails. It is passed to every adapter instance
     * this fragment creates.
     */
    private ArrayList<Common> arrobjBus;

    private RecyclerView listViewItem;
    private EditText edtDiscount, edtToken, edtFOCComment;
    private Spinner spinnerCurrency, spinnerClearance, spinnerPaymentMethod;
    private AutoCompleteTextView autoCompleteTextViewCorporate;
    private ImageView imgClearCorporate;
    private TextInputLayout inputLayoutDiscount;

    private SmitPrinter smitPrinter;
    private PrinterInterface printInterfaceService; // sagereal
    private Button btnAdd, btnBook, btnManual, btnPrevious;
    private TextView txtAddDescription, txtSubTotal, txtTotal, txtTax, txtExpandPaymentOptions;
    private ExpandableLayout expandableLayoutPayment;
    private LinearLayout linearLayoutCorporate;
    private BookConsignmentRecyclerAdapter objBookConsignmentRecyclerAdapter;
    private ArrayAdapter<Common> objCorporateArrayAdapter;
    /**
     * Party names and phones come from the arguments. The company name, contact detail, phone and
     * title are copied from the activity, and when the company name, contact detail or phone is
     * empty the printers fall back to preference values.
     */
    private String strSenderName, strSenderPhone, strDate, strTitle, strParcelCompanyName, strParcelReceiptContactDetail, strParcelPhone;
    /**
     * boolClearance follows spinnerClearance and is true only for position 0. The other three are
     * copied from the activity once, in copyGlobalVariables, and are not refreshed afterwards.
     */
    private boolean boolClearance, boolMultipleConsignmentItems, boolConsignmentDispatchPermission, boolDiscountAllow;
    private int intSelectedCurrencyId, intSourceId, intDestinationId, intSelectedCurrencyPosition;
    /**
     * fltGrandTotal is the total before discount. fltTotal is the total after discount and
     * includes tax, which fltSubTotal and fltTax split. fltMinAmount is the lowest manual item
     * price accepted for the current currency, and is 0 when none is configured.
     */
    private float fltTotal = 0, fltSubTotal = 0, fltTax = 0, fltGrandTotal = 0, fltMinAmount;
    private String strCurrencyTitle;
    /**
     * Static, so every instance of the fragment shares it. onCreateView resets it to 0, and the
     * discount watcher sets it to each accepted integer discount.
     */
    public static int intDiscount;
    private String strReceiverName, strReceiverPhone;
    private double dblLat = 0, dblLng = 0;
    private boolean boolBtnClicked = false;
    private int intBoardingPointId, intDroppingPointId;
    /**
     * Message shown when validation fails. validateItemList overwrites it with a more specific
     * text before returning false, and validateAnBookConsignment displays whatever it holds.
     */
    private String strBoardingPointName, strDroppingPointName, strToastMessage = "";
    private int intBoardingPointPosition = 0;
    /**
     * Set only by the description dialog's Save button and emptied by its Clear button. It is sent
     * as parcel_description.
     */
    private String strParcelDescription = "";
    /**
     * Tax rate in percent, used to split a tax-inclusive total into taxable amount and tax. It is
     * 0 until updateBasicDetails delivers the company value.
     */
    private float fltCompanyTax = 0;
    /**
     * Cleared the first time a PrinterActivity.SendDataByte alignment command fails. From then on
     * this instance skips that printing path for the receipt and for all remaining stickers.
     */
    private boolean boolPrinterFlag = true;
    private Printer mobiWirePrinter;
    private SharedPreferences objSharedPreferences;
    private String strCorporateName = "";
    /**
     * Defaults that stay in force until the payment spinner reports a selection that
     * setPaymentListener does not skip: payment method cash with status confirmed.
     */
    private String strPaymentMethod = "cash";
    private String strStatus = "confirmed";
    private int intCorporateId = 0;
    /**
     * Every payment branch in setPaymentListener assigns all three of boolCorporate, boolPDQ and
     * boolFOC, so at most one of them is true at a time. boolMPesa is set separately by the status
     * mapping and only changes what happens after a successful response.
     */
    private boolean boolCorporate = false, boolMPesa = false, boolPDQ = false, boolFOC = false;
    /**
     * Counts skipped payment callbacks. The first onItemSelected after setPaymentListener is
     * attached is ignored. The counter is never reset, so later re-attachments from
     * updateBasicDetails do not skip again.
     */
    private int intCheck = 0;
    private boolean boolExpand;
    /**
     * JSON object copied from the activity and keyed by currency code. setMinFloatAmount reads the
     * entry for the selected currency.
     */
    private JSONObject objParcelMinAmt;
    /**
     * Set to "" before each booking request and filled from the response's esd_sign, so a
     * signature from an earlier booking is not printed. printTicket may append a newline to it.
     */
    private String strESDSign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the booking parties and their location ids and names from the fragment arguments,
        // which must be set before the fragment is shown.
        View view = inflater.inflate(R.layout.fragment_parcel_information, container, false);
        strSenderName = getArguments().getString("senderName");
        strSenderPhone = getArguments().getString("senderPhone");
        strReceiverName = getArguments().getString("receiverName");
        strReceiverPhone = getArguments().getString("receiverPhone");
        strBoardingPointName = getArguments().getString("senderLocationName");
        strDroppingPointName = getArguments().getString("receiverLocationName");
        intBoardingPointId = getArguments().getInt("senderLocation");
        intDroppingPointId = getArguments().getInt("receiverLocation");
        // Currencies, user and company details, receipt terms and the verification_code switch are
        // all read from this private preferences file.
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        listViewItem = view.findViewById(R.id.listview_item);
        edtDiscount = view.findViewById(R.id.edt_discount);
        edtToken = view.findViewById(R.id.edt_payment_token);
        edtFOCComment = view.findViewById(R.id.edt_foc_comment);
        inputLayoutDiscount = view.findViewById(R.id.input_layout_discount);
        btnAdd = view.findViewById(R.id.btn_add_item);
        btnManual = view.findViewById(R.id.btn_add_item_manual);
        btnBook = view.findViewById(R.id.btn_book_consignment);
        btnPrevious = view.findViewById(R.id.btn_previous);
        txtAddDescription = view.findViewById(R.id.txt_description);
        txtSubTotal = view.findViewById(R.id.txt_sub_total);
        txtTax = view.findViewById(R.id.txt_tax);
        txtTotal = view.findViewById(R.id.txt_total);
        txtExpandPaymentOptions = view.findViewById(R.id.txt_expand_payment_options);
        expandableLayoutPayment = view.findViewById(R.id.expandable_layout);
        spinnerCurrency = view.findViewById(R.id.spinner_currency);
        spinnerClearance = view.findViewById(R.id.spinner_clearance);
        spinnerPaymentMethod = view.findViewById(R.id.spinner_payment_method);
        linearLayoutCorporate = view.findViewById(R.id.linear_layout_corporate);
        autoCompleteTextViewCorporate = view.findViewById(R.id.autocomplete_textview_corporate);
        imgClearCorporate = view.findViewById(R.id.img_clear_corporate);
        // Resets the static discount, which would otherwise still hold the value from an earlier
        // instance.
        intDiscount = 0;
        // copyGlobalVariables must run before init. init builds the adapter from
        // boolConsignmentDispatchPermission and boolMultipleConsignmentItems and looks up the
        // minimum amount in objParcelMinAmt, and all three are copied there.
        copyGlobalVariables();
        init();
        return view;
    }

    private void copyGlobalVariables() {

        // Takes a snapshot of the activity's state at view creation. Later changes to the activity
        // fields are not seen here, except latitude and longitude, which the gpsEnabled callback
        // refreshes.
        smitPrinter = ((ParcelBookingActivity) getActivity()).getPrinterObject();
        mobiWirePrinter = ((ParcelBookingActivity) getActivity()).getMobiWirePrinterObject();
        printInterfaceService = ((ParcelBookingActivity) getActivity()).getPrinterInterfaceObject();
        intSourceId = ((ParcelBookingActivity) getActivity()).intSourceId;
        intDestinationId = ((ParcelBookingActivity) getActivity()).intDestinationId;
        strDate = ((ParcelBookingActivity) getActivity()).strDate;
        strParcelCompanyName = ((ParcelBookingActivity) getActivity()).strParcelCompanyName;
        strParcelReceiptContactDetail = ((ParcelBookingActivity) getActivity()).strParcelReceiptContactDetail;
        strParcelPhone = ((ParcelBookingActivity) getActivity()).strParcelPhone;
        strTitle = ((ParcelBookingActivity) getActivity()).strTitle;
        boolMultipleConsignmentItems = ((ParcelBookingActivity) getActivity()).boolMultipleConsignmentItems;
        boolConsignmentDispatchPermission = ((ParcelBookingActivity) getActivity()).boolConsignmentDispatchPermission;
        boolDiscountAllow = ((ParcelBookingActivity) getActivity()).boolDiscountAllow;
        dblLat = ((ParcelBookingActivity) getActivity()).dblLat;
        dblLng = ((ParcelBookingActivity) getActivity()).dblLng;
        objParcelMinAmt = ((ParcelBookingActivity) getActivity()).objParcelMinAmt;

        // Only disables the field. Its text is still checked by validateDiscount and still sent as
        // the discount value.
        if (!boolDiscountAllow) {
            disableDiscount();
        }
    }

    private void init() {

        arrobjConsignments = new ArrayList<>();
        // Seeds the list with one item, using the same flag the manual button passes.
        // boolClearance is still false here, which matches the clearance spinner's position 1 set
        // a few lines below.
        arrobjConsignments.add(new Consignment(1, false, boolClearance, ((ParcelBookingActivity) getActivity()).boolShuttle));
        arrstrConsignmentTypes = new ArrayList<>();
        Common objCommon;

        arrobjBus = new ArrayList<>();

        try {

            // A positive user_currency_id wins. Otherwise company_currency_id is used, falling
            // back to 1 when that key is absent too.
            if (objSharedPreferences.getInt("user_currency_id", 0) > 0) {
                intSelectedCurrencyId = objSharedPreferences.getInt("user_currency_id", 1);
            } else {
                intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 1);
            }

            arrobjCurrency = new ArrayList<>();
            // A missing currency_detail key yields "", which the JSONArray constructor rejects.
            // The exception is only logged; arrobjCurrency stays empty and strCurrencyTitle stays
            // null.
            JSONArray objCurrencyArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < objCurrencyArray.length(); i++) {
                objCommon = new Common();
                objCommon.setIntId(objCurrencyArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(objCurrencyArray.getJSONObject(i).getString("code"));
                // When an entry matches the selected id, its index becomes the spinner position
                // and its code becomes the currency title and the minimum-amount key. With no
                // match, the position stays 0 and no title or minimum is set here.
                if (objCurrencyArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    intSelectedCurrencyPosition = i;
                    strCurrencyTitle = objCurrencyArray.getJSONObject(i).getString("code");
                    setMinFloatAmount(strCurrencyTitle);
                }
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set before setListener attaches the clearance listener. The initial position is 1, which
        // that listener treats as clearance off.
        spinnerClearance.setSelection(1);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(listViewItem.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.recycler_divider));
        listViewItem.addItemDecoration(itemDecorator);
        listViewItem.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This first adapter gets the tax rate and bus list as they are now, 0 and empty.
        // updateBasicDetails replaces it with an adapter built from the delivered values, over the
        // same item list.
        objBookConsignmentRecyclerAdapter = new BookConsignmentRecyclerAdapter(getActivity(), arrobjConsignments,
                arrstrConsignmentTypes, strCurrencyTitle, boolConsignmentDispatchPermission, arrobjBus, fltCompanyTax, boolMultipleConsignmentItems);
        listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);

        txtExpandPaymentOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // boolExpand mirrors the panel state, so each tap flips it: a collapsed panel
                // opens and an open panel closes, both animated.
                if (boolExpand) {
                    expandableLayoutPayment.setExpanded(false, true);
                    boolExpand = false;
                } else {
                    expandableLayoutPayment.setExpanded(true, true);
                    boolExpand = true;
                }
            }
        });

        ArrayAdapter<Common> objCommonArrayAdapterCurrency = new ArrayAdapter<Common>(getActivity(), android.R.layout.simple_spinner_item, arrobjCurrency);
        objCommonArrayAdapterCurrency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCommonArrayAdapterCurrency);
        // The saved currency position is selected before setCurrencyChangeListener attaches the
        // listener that rebuilds the item list on currency changes.
        spinnerCurrency.setSelection(intSelectedCurrencyPosition);
        setListener();
        setCurrencyChangeListener();
    }

    private void setMinFloatAmount(String strCurrencyTitle) {

        try {
            // Reset first so that a currency missing from objParcelMinAmt ends with no minimum.
            // getString throws JSONException for an absent key, and the catch below leaves this at
            // 0.
            fltMinAmount = 0;
            if (objParcelMinAmt.getString(strCurrencyTitle) != null &&
                    objParcelMinAmt.getString(strCurrencyTitle).length() > 0) {
                // getInt accepts numeric strings as well as numbers, so an entry of "50" gives a
                // minimum of 50. An empty string fails the length check and keeps 0.
                fltMinAmount = objParcelMinAmt.getInt(strCurrencyTitle);
            }
            System.out.println("Final Minimum amount for Parcel=>" + strCurrencyTitle + "=>" + fltMinAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void disableDiscount() {
        edtDiscount.clearFocus();
        edtDiscount.setEnabled(false);
    }

    private void setCurrencyChangeListener() {
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                intSelectedCurrencyId = arrobjCurrency.get(pos).getIntId();
                strCurrencyTitle = arrobjCurrency.get(pos).getStrName();
                // Setting the text fires the discount watcher, which recomputes totals against the
                // old grand total. The updateBottomUI(0, 0, 0, 0) call after the rebuild comes
                // later, so zeros are the last totals sent.
                edtDiscount.setText("0");

                // Looks up the minimum price for the new currency code. A code missing from
                // objParcelMinAmt leaves no minimum.
                setMinFloatAmount(strCurrencyTitle);
                // Items entered under the previous currency are discarded, not converted. The list
                // restarts with one manual item, and a new adapter is built around it with the new
                // currency title.
                arrobjConsignments = new ArrayList<>();
                arrobjConsignments.add(new Consignment(1, false, boolClearance, ((ParcelBookingActivity) getActivity()).boolShuttle));
                listViewItem.setLayoutManager(new LinearLayoutManager(getActivity()));
                objBookConsignmentRecyclerAdapter = new BookConsignmentRecyclerAdapter(getActivity(), arrobjConsignments,
                        arrstrConsignmentTypes, strCurrencyTitle, boolConsignmentDispatchPermission, arrobjBus, fltCompanyTax, boolMultipleConsignmentItems);
                listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);
                ((ParcelBookingActivity) getActivity()).updateBottomUI(0, 0, 0, 0);

                // Hides the keyboard and clears focus from the booking layout, so no item field
                // keeps editing state across the reset.
                Constant.hideSoftKeyboard(getActivity());
                getActivity().findViewById(R.id.relative_layout_book_parcel).clearFocus();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void openDescriptionDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Parcel Description");
        // Not cancelable by tapping outside. The dialog closes only through Save or Cancel.
        alert.setCancelable(false);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setPadding(10, 15, 10, 15);

        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final EditText input = new EditText(getActivity());
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        input.setHint(getResources().getString(R.string.enter_description));
        // Caps the description at 30 characters of plain text input.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        childParams.setMargins(15, 10, 15, 10);

        relativeLayout.setLayoutParams(parentParams);
        relativeLayout.addView(input, childParams);
        alert.setView(relativeLayout);

        // Prefills the field, so reopening the dialog shows the saved description.
        if (strParcelDescription.length() > 0) {
            input.setText(strParcelDescription);
        }

        // Save and Clear get null listeners here and real ones in onShow. Buttons given listeners
        // through getButton do not dismiss the dialog on their own, so Clear keeps it open while
        // Save dismisses it explicitly.
        alert.setPositiveButton("Save", null);
        alert.setNeutralButton("Clear", null);
        // Cancel leaves strParcelDescription untouched, so any edits typed in the field are
        // dropped.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Constant.hideSoftKeyboard(getActivity());
                dialog.cancel();
            }
        });

        final AlertDialog objDescriptionDialog = alert.create();
        objDescriptionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The saved description is trimmed, so a blank entry saves "".
                        strParcelDescription = input.getText().toString().trim();
                        objDescriptionDialog.dismiss();
                        Constant.hideSoftKeyboard(getActivity());
                    }
                });

                Button buttonNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                buttonNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the stored description at once, so it stays cleared even if the
                        // user then taps Cancel.
                        input.setText("");
                        strParcelDescription = "";
                    }
                });
            }
        });
        objDescriptionDialog.show();
    }

    /**
     * Registers the activity callbacks, then asks the activity through updateParcelItemInformation
     * to push its data. The request comes after registration because the listener is where that
     * data arrives. The method then wires the add, book, description, discount and clearance
     * controls and the swipe-to-delete helper.
     */
    private void setListener() {

        ((ParcelBookingActivity) getActivity()).setParcelItemInformationRefreshListener(new ParcelBookingActivity.ParcelItemInformationRefreshListener() {
            @Override
            public void updateBottomUI(float fltGrandTotal, float fltTotal, float fltSubTotal, float fltTax) {
                // Totals computed by the activity land in this fragment's fields and labels
                // through updateFragmentBottomUI.
                updateFragmentBottomUI(fltGrandTotal, fltTotal, fltSubTotal, fltTax);
            }

            @Override
            public void updateBasicDetails(List<String> arrobjConsignmentItems, ArrayList<KeyValue> arrobjKeyValue, ArrayList<Common> arrobjCorporates, ArrayList<Common> arrobjBus, double dblLat, double dblLng, float fltTax) {

                // Replaces all lookup lists and the tax rate, then rebuilds the adapter over the
                // current arrobjConsignments, so items already entered survive a refresh.
                ParcelInformationFragment.this.arrstrConsignmentTypes = arrobjConsignmentItems;
                ParcelInformationFragment.this.arrobjKeyValues = arrobjKeyValue;
                ParcelInformationFragment.this.arrobjCorporates = arrobjCorporates;
                ParcelInformationFragment.this.arrobjBus = arrobjBus;
                ParcelInformationFragment.this.fltCompanyTax = fltTax;
                objBookConsignmentRecyclerAdapter = new BookConsignmentRecyclerAdapter(getActivity(), arrobjConsignments,
                        arrstrConsignmentTypes, strCurrencyTitle, boolConsignmentDispatchPermission, ParcelInformationFragment.this.arrobjBus, fltCompanyTax, boolMultipleConsignmentItems);
                listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);

                // Fills the payment spinner from the delivered key/value list. setPaymentListener
                // is attached after the adapter, so its callbacks index into this list.
                ArrayAdapter<KeyValue> objKeyValueArrayAdapter = new ArrayAdapter<KeyValue>(getActivity(), android.R.layout.simple_spinner_item, arrobjKeyValues);
                objKeyValueArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPaymentMethod.setAdapter(objKeyValueArrayAdapter);
                setPaymentListener();
            }

            @Override
            public void gpsEnabled(double dblLatitude, double dblLongitude, boolean boolAttemptTimeout) {

                // Stores the new fix. validateAnBookConsignment is restarted only when the caller
                // reports a timed attempt and the static timeout flag is still set. With non-zero
                // coordinates, that run clears the flag and books. objLocationTimeoutRunnable also
                // clears the flag before booking, so the flag keeps the two paths from both
                // sending the booking.
                dblLat = dblLatitude;
                dblLng = dblLongitude;
                if (boolAttemptTimeout && ParcelBookingActivity.boolLocationTimeout) {
                    validateAnBookConsignment();
                }
            }
        });

        ((ParcelBookingActivity) getActivity()).updateParcelItemInformation();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button passes true as the second constructor argument and the manual
                // button passes false. Both pass 1 as the first argument along with the current
                // clearance and shuttle settings.
                objBookConsignmentRecyclerAdapter.add(new Consignment(1, true, boolClearance, ((ParcelBookingActivity) getActivity()).boolShuttle));
            }
        });

        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objBookConsignmentRecyclerAdapter.add(new Consignment(1, false, boolClearance, ((ParcelBookingActivity) getActivity()).boolShuttle));
            }
        });

        edtDiscount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Done on the discount keyboard runs the full booking validation, the
                // same as the book button. Returning false lets the editor's default action run as
                // well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAnBookConsignment();
                }
                return false;
            }
        });

        txtAddDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDescriptionDialog();
            }
        });

        edtDiscount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field shows an error and leaves intDiscount and the totals at their
                    // previous values.
                    if (s.toString().length() > 0) {
                        inputLayoutDiscount.setErrorEnabled(false);
                        // The limit compared here is fltGrandTotal, the total before discount. A
                        // value above it only shows an error and leaves the totals unchanged.
                        if (Integer.parseInt(s.toString()) <= fltGrandTotal) {
                            // Worked example with a 16 percent tax rate: a grand total of 1160 and
                            // a discount of 160 give fltTotal 1000. fltSubTotal is round(100000 /
                            // 116, 2) = 862.07 and fltTax is 1000 − 862.07 = 137.93, and all are
                            // pushed to the activity.
                            intDiscount = Integer.parseInt(s.toString());
                            fltTotal = fltGrandTotal - intDiscount;
                            fltSubTotal = ParcelBookingActivity.round((fltTotal * 100) / (fltCompanyTax + 100), 2);
                            fltTax = ParcelBookingActivity.round(fltTotal - fltSubTotal, 2);
                            ((ParcelBookingActivity) getActivity()).updateBottomUI(fltGrandTotal, fltTotal, fltSubTotal, fltTax);
                        } else {
                            inputLayoutDiscount.setError("Discount amount should be less than Total");
                        }
                    } else {
                        inputLayoutDiscount.setError("Enter valid discount");
                    }
                } catch (Exception e) {
                    inputLayoutDiscount.setError("Enter valid discount");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        spinnerClearance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 means clearance on, and any other position means off.
                if (position == 0) {
                    boolClearance = true;
                } else {
                    boolClearance = false;
                }

                if (objBookConsignmentRecyclerAdapter != null) {
                    System.out.println("Final In Clearance change");
                    // Applies the new clearance setting to every item. Each item's clearance
                    // amount is zeroed and its total price recomputed as price times quantity, so
                    // any clearance previously included is removed.
                    List<Consignment> arrobjConsignments = objBookConsignmentRecyclerAdapter.getArrobjConsignments();
                    if (arrobjConsignments.size() > 0) {
                        int intAutoCount = 0;
                        for (int i = 0; i < arrobjConsignments.size(); i++) {
                            Consignment objAdapterConsignment = arrobjConsignments.get(i);
                            objAdapterConsignment.setBoolClearance(boolClearance);
                            objAdapterConsignment.setIntClearance(0);
                            objAdapterConsignment.setIntTotalPrice(objAdapterConsignment.getIntItemPrice() * objAdapterConsignment.getIntItemQuantity());
                            arrobjConsignments.set(i, objAdapterConsignment);
                            // Each fixed-type item adds 2 to the count handed to
                            // updateConsignmentItem. For example, three items of which two are
                            // fixed give 4.
                            if (objAdapterConsignment.isBoolFixedViewType()) {
                                intAutoCount = intAutoCount + 2;
                            }
                        }
                        objBookConsignmentRecyclerAdapter.updateConsignmentItem(arrobjConsignments, intAutoCount);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAnBookConsignment();
            }
        });

        // The helper is not stored, because the SwipeHelper constructor receives the RecyclerView.
        // Each swiped row gets one red Delete button, which removes the item at the swiped
        // position through the adapter.
        new SwipeHelper(getActivity(), listViewItem) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        "Delete",
                        android.R.drawable.ic_menu_delete,
                        Color.parseColor("#990000"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                objBookConsignmentRecyclerAdapter.removeItem(pos);
                            }
                        }
                ));
            }
        };
    }

    private void setPaymentListener() {

        spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Skips the first selection callback after attachment, which the spinner delivers
                // for its initial item. Until a later selection, the defaults of cash and
                // confirmed stay in force.
                if (intCheck > 0) {
                    KeyValue objKeyValue;
                    objKeyValue = arrobjKeyValues.get(position);
                    // Maps the value, ignoring case, to the booking status. "payment gateway" and
                    // "pdq" become pending, with boolMPesa true only for the former; every other
                    // value is confirmed.
                    if (objKeyValue.getStrValue().equalsIgnoreCase("payment gateway")) {
                        strStatus = "pending";
                        boolMPesa = true;
                    } else if (objKeyValue.getStrValue().equalsIgnoreCase("pdq")) {
                        strStatus = "pending";
                        boolMPesa = false;
                    } else {
                        strStatus = "confirmed";
                        boolMPesa = false;
                    }

                    // makeParcelApiCall sends this raw value, not a normalized one, as
                    // payment_method.
                    strPaymentMethod = objKeyValue.getStrValue();
                    // Corporate shows the corporate picker and, when the verification_code
                    // preference is on, the token field relabelled as a verification code. It
                    // clears the token and the FOC comment but keeps any corporate already picked,
                    // then rebuilds the picker with setCorporateUI.
                    if (objKeyValue.getStrValue().equalsIgnoreCase("corporate")) {
                        linearLayoutCorporate.setVisibility(View.VISIBLE);
                        boolCorporate = true;
                        boolPDQ = false;
                        boolFOC = false;

                        if (objSharedPreferences.getBoolean("verification_code", false)) {
                            edtToken.setVisibility(View.VISIBLE);
                            edtToken.setHint("Corporate Verification Code");
                        } else {
                            edtToken.setVisibility(View.GONE);
                        }
                        edtToken.setText("");
                        edtFOCComment.setText("");
                        edtFOCComment.setVisibility(View.GONE);
                        setCorporateUI();
                    } else if (objKeyValue.getStrValue().equalsIgnoreCase("pdq")) {
                        boolCorporate = false;
                        boolPDQ = true;
                        boolFOC = false;
                        strCorporateName = "";
                        intCorporateId = 0;
                        autoCompleteTextViewCorporate.setText("");
                        edtToken.setText("");
                        edtFOCComment.setText("");
                        edtFOCComment.setVisibility(View.GONE);
                        edtToken.setVisibility(View.GONE);
                        imgClearCorporate.setVisibility(View.GONE);
                        linearLayoutCorporate.setVisibility(View.GONE);
                    } else if (objKeyValue.getStrValue().equalsIgnoreCase("foc")) {
                        boolCorporate = false;
                        boolPDQ = false;
                        boolFOC = true;
                        strCorporateName = "";
                        intCorporateId = 0;
                        edtFOCComment.setVisibility(View.VISIBLE);
                        autoCompleteTextViewCorporate.setText("");
                        edtToken.setText("");
                        edtToken.setVisibility(View.GONE);
                        imgClearCorporate.setVisibility(View.GONE);
                        linearLayoutCorporate.setVisibility(View.GONE);
                    } else {
                        boolCorporate = false;
                        boolPDQ = false;
                        boolFOC = false;
                        strCorporateName = "";
                        intCorporateId = 0;
                        autoCompleteTextViewCorporate.setText("");
                        edtToken.setText("");
                        edtToken.setVisibility(View.GONE);
                        edtFOCComment.setText("");
                        edtFOCComment.setVisibility(View.GONE);
                        imgClearCorporate.setVisibility(View.GONE);
                        linearLayoutCorporate.setVisibility(View.GONE);
                    }
                } else {
                    intCheck++;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setCorporateUI() {

        // A new adapter is built on every switch to corporate, from the list delivered by
        // updateBasicDetails.
        objCorporateArrayAdapter = new ArrayAdapter<Common>(getActivity(), android.R.layout.simple_list_item_1, arrobjCorporates);
        autoCompleteTextViewCorporate.setAdapter(objCorporateArrayAdapter);
        autoCompleteTextViewCorporate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the picked entry through the adapter, whose positions refer to the
                // filtered dropdown. Positions in arrobjCorporates would no longer match once
                // typing narrows the list.
                intCorporateId = objCorporateArrayAdapter.getItem(position).getIntId();
                strCorporateName = objCorporateArrayAdapter.getItem(position).getStrName();
                imgClearCorporate.setVisibility(View.VISIBLE);
                autoCompleteTextViewCorporate.clearFocus();
                Constant.hideSoftKeyboard(getActivity());
            }
        });

        // Clearing resets the picked id to 0, which makes validation ask for corporate details
        // again.
        imgClearCorporate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteTextViewCorporate.setText("");
                intCorporateId = 0;
                strCorporateName = "";
                edtToken.setText("");
                imgClearCorporate.setVisibility(View.GONE);
            }
        });
    }

    private void validateAnBookConsignment() {

        // Every failure branch below resets boolBtnClicked to false and shows a toast.
        boolBtnClicked = true;
        Constant.hideSoftKeyboard(getActivity());
        edtDiscount.clearFocus();

        try {

            List<Consignment> arrobjConsignments = objBookConsignmentRecyclerAdapter.getArrobjConsignments();
            //If network is available
            if (Constant.isNetworkAvailable(getActivity())) {

                // Default message for the discount and item checks. validateItemList may replace
                // it with a more specific one.
                strToastMessage = "Please fill all the details";
                // validateDiscount runs first and short-circuits. When the discount field is
                // empty, the items are not checked and the default message is shown.
                if (validateDiscount() && validateItemList(arrobjConsignments)) {
                    // validateItemList returns true for an empty list, so the empty case is caught
                    // here instead.
                    if (arrobjConsignments.size() > 0) {

                        // Corporate needs a picked corporate and, when the verification_code
                        // preference is on, a non-empty token. Corporate and FOC bookings skip
                        // validateDiscountAndTotal; PDQ and all other methods go through it.
                        if (boolCorporate) {
                            if (intCorporateId > 0) {
                                if (objSharedPreferences.getBoolean("verification_code", false)) {
                                    if (edtToken.getText().toString().trim().length() > 0) {
                                        validateGPSSupport();
                                    } else {
                                        boolBtnClicked = false;
                                        Toast.makeText(getActivity(), "Please enter verification code", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    validateGPSSupport();
                                }
                            } else {
                                boolBtnClicked = false;
                                Toast.makeText(getActivity(), "Please select corporate details", Toast.LENGTH_SHORT).show();
                            }
                        } else if (boolPDQ) {
                            validateDiscountAndTotal();
                        } else if (boolFOC) {
                            // FOC needs a non-empty reason, then a confirmation dialog whose OK
                            // button continues to validateGPSSupport.
                            if (edtFOCComment.getText().toString().trim().length() > 0) {
                                showFOCInformationDialog();
                            } else {
                                boolBtnClicked = false;
                                Toast.makeText(getActivity(), "Please enter FOC booking reason", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            validateDiscountAndTotal();
                        }
                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(getActivity(), "Please add at least one item", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolBtnClicked = false;
                    Toast.makeText(getActivity(), strToastMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                boolBtnClicked = false;
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException objException) {
            objException.printStackTrace();
        }
    }

    private boolean validateDiscount() {
        // Only checks that the field is non-empty. Its numeric value is compared with the total in
        // validateDiscountAndTotal and in the text watcher.
        if (edtDiscount.getText().toString().length() > 0) {
            inputLayoutDiscount.setErrorEnabled(false);
            return true;
        } else {
            inputLayoutDiscount.setError("Enter Discount");
            requestFocus(edtDiscount);
            return false;
        }
    }

    /**
     * Checks items in order and stops at the first failing one. Null entries are skipped and an
     * empty list passes. Only the weight, price and clearance failures set their own message; the
     * others keep the generic one.
     */
    private boolean validateItemList(List<Consignment> arrobjConsignments) {

        strToastMessage = "Please fill all the details";
        for (int i = 0; i < arrobjConsignments.size(); i++) {
            Consignment objAdapterConsignment = arrobjConsignments.get(i);
            if (objAdapterConsignment != null) {
                if (objAdapterConsignment.getStrConsignmentType() == null ||
                        objAdapterConsignment.getStrConsignmentType().length() == 0) {
                    return false;
                } else if (objAdapterConsignment.getStrConsignmentItemType() == null ||
                        objAdapterConsignment.getStrConsignmentItemType().length() == 0) {
                    return false;
                } else if (objAdapterConsignment.getStrWeight() == null ||
                        objAdapterConsignment.getStrWeight().length() == 0) {
                    // Because empty weights fail here, the response handler can parse each weight
                    // with Float.parseFloat.
                    strToastMessage = "Please enter item weight";
                    return false;
                } else if (objAdapterConsignment.getStrClassType() == null) {
                    return false;
                } else if (objAdapterConsignment.isBoolFixedViewType() == false && !boolFOC && !boolCorporate) {

                    if (objAdapterConsignment.getIntItemPrice() == 0) {
                        strToastMessage = "Item cost should be greater than 0.";
                        return false;
                    } else if (objAdapterConsignment.getIntItemPrice() < fltMinAmount) {
                        strToastMessage = "Item Minimum Cost Should be >=" + String.valueOf((int) fltMinAmount) + " " + strCurrencyTitle;
                        return false;
                    }
                }

                // An item with clearance on needs a non-zero clearance amount, except in FOC and
                // corporate bookings. This check runs for fixed items too.
                if (objAdapterConsignment.isBoolClearance() && !boolFOC &&
                        !boolCorporate && objAdapterConsignment.getIntClearance() == 0) {
                    strToastMessage = "Clearance amount should be greater than 0.";
                    return false;
                }
            }
        }
        return true;
    }

    private void showFOCInformationDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The FOC label and the "0" price with the currency title are both styled bold red inside
        // the message.
        SpannableString focString = new SpannableString("FOC (Free Of Charge)");
        focString.setSpan(new StyleSpan(Typeface.BOLD), 0, focString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        focString.setSpan(new ForegroundColorSpan(Color.RED), 0, focString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString priceString = new SpannableString("0 " + strCurrencyTitle);
        priceString.setSpan(new StyleSpan(Typeface.BOLD), 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceString.setSpan(new ForegroundColorSpan(Color.RED), 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builderFOC = new SpannableStringBuilder();
        builderFOC.append("You have selected payment method ").append(focString).append(". So value of parcel would be ").append(priceString);

        builder.setMessage(builderFOC);
        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        try {
                            // OK continues straight to validateGPSSupport, so the
                            // discount-against-total check is not applied to FOC bookings.
                            validateGPSSupport();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, and no booking is sent.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The discount must be strictly less than the grand total before discount. A discount of 1000
     * against a total of 1000 is refused here, even though the text watcher accepts it. A
     * non-numeric field throws NumberFormatException, which is not caught here.
     */
    private void validateDiscountAndTotal() throws JSONException {

        if (Float.parseFloat(edtDiscount.getText().toString()) < fltGrandTotal) {
            validateGPSSupport();
        } else {
            boolBtnClicked = false;
            Toast.makeText(getActivity(), "Discount should be less than total amount", Toast.LENGTH_SHORT).show();
        }
    }

    private void validateGPSSupport() throws JSONException {

        if (Constant.isGPSSupported(getActivity())) {
            // A latitude or longitude of exactly 0 is treated as no fix. The static timeout flag
            // is then set, objLocationTimeoutRunnable is scheduled for 3000 ms and a location
            // request is started. The booking is sent by whichever of the gpsEnabled callback or
            // the runnable finds the flag still set.
            if (dblLat == 0 || dblLng == 0) {
                ParcelBookingActivity.boolLocationTimeout = true;
                objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);

                ParcelBookingActivity.boolBtnClicked = true;
                Toast.makeText(getActivity(), "Fetching Location....", Toast.LENGTH_SHORT).show();
                ((ParcelBookingActivity) getActivity()).showProgressBar();
                ((ParcelBookingActivity) getActivity()).getCurrentLocation(true);
            } else {
                // With a fix already present, any pending timeout is cancelled before booking, so
                // the runnable cannot send the booking a second time.
                ParcelBookingActivity.boolLocationTimeout = false;
                objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                makeParcelApiCall();
            }
        } else {
            // Without GPS support the booking is sent at once, and the coordinates go out as
            // "0,0".
            makeParcelApiCall();
        }
    }

    /**
     * Builds the JSON request from the fragment's state, enqueues it with Retrofit and handles the
     * reply. The book button is disabled first and re-enabled only on some failure and
     * pending-payment paths, so a second tap cannot resend the request while it is in flight.
     */
    private void makeParcelApiCall() throws JSONException {

        String strItemType;
        String strBusNumber;
        String strBusMasterId;
        String strConsignmentType;

        ((ParcelBookingActivity) getActivity()).showProgressBar();
        ((ParcelBookingActivity) getActivity()).boolParcelBooking = true;
        btnBook.setEnabled(false);

        JSONArray objItemArray = new JSONArray();
        // Iterates the field list, not the adapter's getArrobjConsignments, and skips null
        // entries.
        for (int i = 0; i < arrobjConsignments.size(); i++) {

            Consignment objAdapterConsignment = arrobjConsignments.get(i);
            if (objAdapterConsignment != null) {

                // An empty weight string is sent as "0".
                String strWeight = objAdapterConsignment.getStrWeight().equals("")
                        ? "0" : objAdapterConsignment.getStrWeight();

                // Fixed items send their numeric item id as text, and manual items send the typed
                // item type.
                if (objAdapterConsignment.isBoolFixedViewType()) {
                    strConsignmentType = "fixed";
                    strItemType = String.valueOf(objAdapterConsignment.getIntConsignmentItemId());
                } else {
                    strConsignmentType = "manual";
                    strItemType = objAdapterConsignment.getStrConsignmentItemType();
                }

                // A bus is attached only when the item has a positive bus id. Otherwise both bus
                // fields are sent as "".
                if (objAdapterConsignment.getIntBusMasterId() > 0) {
                    strBusMasterId = String.valueOf(objAdapterConsignment.getIntBusMasterId());
                    strBusNumber = objAdapterConsignment.getStrBusNumber();
                } else {
                    strBusMasterId = strBusNumber = "";
                }

                // itemWeight carries the item quantity, while itemActualWeight carries the weight
                // string.
                JSONObject objItem = new JSONObject()
                        .put("itemType", objAdapterConsignment.getStrConsignmentType())
                        .put("type", strConsignmentType)
                        .put("itemId", strItemType)
                        .put("itemWeight", objAdapterConsignment.getIntItemQuantity())
                        .put("itemActualWeight", strWeight)
                        .put("item_value", objAdapterConsignment.getIntItemValue())
                        .put("busMasterId", strBusMasterId)
                        .put("busRegNo", strBusNumber)
                        .put("itemClass", objAdapterConsignment.getStrClassType());

                if (boolFOC) {
                    objItem.put("itemCost", 0);
                    objItem.put("clearance_amount", 0);
                } else {
                    // itemCost excludes clearance: a total price of 1200 with clearance 200 sends
                    // itemCost 1000 and clearance_amount 200. FOC bookings send 0 for both.
                    objItem.put("itemCost", objAdapterConsignment.getIntTotalPrice() - objAdapterConsignment.getIntClearance());
                    objItem.put("clearance_amount", objAdapterConsignment.getIntClearance());
                }

                objItemArray.put(objItem);
            }
        }

        JSONObject objSendParams = new JSONObject();
        objSendParams.put("tcId", objSharedPreferences.getInt("user_id", 0));
        objSendParams.put("travelDistance", "0");
        // corporate_id is the picked id only for corporate bookings with a picked id; otherwise it
        // is "".
        objSendParams.put("corporate_id", boolCorporate && intCorporateId > 0 ? String.valueOf(intCorporateId) : "");
        objSendParams.put("busId", 0);
        objSendParams.put("senderName", strSenderName);
        objSendParams.put("senderPhone", strSenderPhone);
        objSendParams.put("pickupLocationId", intBoardingPointId);
        objSendParams.put("receiverName", strReceiverName);
        objSendParams.put("receiverPhone", strReceiverPhone);
        objSendParams.put("dropLocationId", intDroppingPointId);
        objSendParams.put("is_clearance", boolClearance ? 1 : 0);
        objSendParams.put("currencyId", intSelectedCurrencyId);
        // The discount is sent as the raw field text, not as the parsed intDiscount.
        objSendParams.put("discount", edtDiscount.getText().toString());
        objSendParams.put("bookingDate", strDate);
        objSendParams.put("sourceId", intSourceId);
        objSendParams.put("destinationId", intDestinationId);
        objSendParams.put("status", strStatus);
        objSendParams.put("payment_method", strPaymentMethod);
        objSendParams.put("transaction_id", edtToken.getText().toString().trim());
        objSendParams.put("foc_comment", edtFOCComment.getText().toString().trim());
        objSendParams.put("parcel_description", strParcelDescription);
        objSendParams.put("item", objItemArray);

        // Doubles concatenate in their Java string form, so a booking sent by the timeout path
        // with no fix yields "0.0,0.0".
        objSendParams.put("latitude_longitude", Constant.isGPSSupported(getActivity()) ? dblLat + "," +
                dblLng : "0,0");

        // FOC sends zero totals. Other methods send the after-discount total with its taxable and
        // tax split.
        if (boolFOC) {
            objSendParams.put("subTotal", 0);
            objSendParams.put("tax", 0);
            objSendParams.put("grandTotalcost", 0);
        } else {
            objSendParams.put("subTotal", fltSubTotal);
            objSendParams.put("tax", fltTax);
            objSendParams.put("grandTotalcost", fltTotal);
        }

        // Cleared before sending, so a signature from an earlier response is never printed on this
        // receipt.
        strESDSign = "";
        System.out.println("Final Params==>" + objSendParams.toString());
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objSendParams.toString());
        // The request is asynchronous. On Android, Retrofit delivers onResponse and onFailure on
        // the main thread, so the callbacks can touch views.
        objCallApi.bookConsignment(Constant.getApiHeader(getActivity()), objRequestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    ((ParcelBookingActivity) getActivity()).hideProgressBar();
                    // A body that is not valid JSON throws JSONException. The handler below
                    // re-enables the button without leaving the screen.
                    String strResponse = Constant.getParseResponse(getActivity(), response);
                    JSONObject objResponse = new JSONObject(strResponse);
                    // A bookingId in the reply marks success. Any other reply shows the server
                    // message, or a fallback, and still finishes the activity.
                    if (objResponse.has("bookingId")) {

                        // Payment-gateway and PDQ bookings are pending, so no receipt is printed.
                        // The user is told to print or confirm from history, and the activity
                        // finishes.
                        if (boolMPesa) {
                            ((ParcelBookingActivity) getActivity()).hideProgressBar();
                            btnBook.setEnabled(true);
                            Toast.makeText(getActivity(), objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                            Toast.makeText(getActivity(), "Parcel is not confirmed yet.\nSo, you can print receipt from history after 5 to 15 minutes.", Toast.LENGTH_LONG).show();
                            goBack();
                        } else if (boolPDQ) {
                            ((ParcelBookingActivity) getActivity()).hideProgressBar();
                            btnBook.setEnabled(true);
                            Toast.makeText(getActivity(), objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                            Toast.makeText(getActivity(), "Parcel is not confirmed yet.\nSo, you can confirm it from parcel history.", Toast.LENGTH_LONG).show();
                            goBack();
                        } else {
                            String strBookingId = objResponse.getString("bookingId");
                            // driverList is required on the printing path; a missing key throws
                            // JSONException.
                            JSONArray objDriverArray = objResponse.getJSONArray("driverList");
                            boolean boolPrintSticker = true;
                            // Stickers are printed unless the reply explicitly sets print_sticker
                            // to false.
                            if (objResponse.has("print_sticker")) {
                                boolPrintSticker = objResponse.getBoolean("print_sticker");
                            }
                            if (objResponse.has("esd_sign")) {
                                strESDSign = objResponse.getString("esd_sign");
                            }

                            float fltDiscount = Float.parseFloat(edtDiscount.getText().toString());
                            String strItemNumbers = "";
                            int intTotalClearance = 0;
                            // Item numbers read "first - last" from driverList: entries A1, A2, A3
                            // give "A1 - A3", and a single entry gives just "A1".
                            for (int j = 0; j < objDriverArray.length(); j++) {
                                if (j == 0) {
                                    strItemNumbers = objDriverArray.getJSONObject(j).getString("item_id");
                                } else if (j == objDriverArray.length() - 1) {
                                    strItemNumbers = strItemNumbers + " - " + objDriverArray.getJSONObject(j).getString("item_id");
                                }

                                // Clearance is summed by reading the item at the same index, so
                                // driverList entries must line up with the item list position by
                                // position. An index past the end of the item list throws.
                                intTotalClearance = intTotalClearance + arrobjConsignments.get(j).getIntClearance();

                                // Each entry must still carry bus_reg_no and driverNames; a
                                // missing key throws JSONException.
                                String strBusNumber = objDriverArray.getJSONObject(j).getString("bus_reg_no");
                                String strDriverNames = objDriverArray.getJSONObject(j).getString("driverNames");

                                Consignment objAdapterConsignment = arrobjConsignments.get(j);

                            }

                            // Sums quantity, weight and value over all items for the receipt.
                            ArrayList<String> arrstrConsignmentItemsTripType = new ArrayList<>();
                            int intItemQuantity = 0, intItemValue = 0;
                            float fltWeight = 0;
                            for (int k = 0; k < arrobjConsignments.size(); k++) {

                                Consignment objAdapterConsignment = arrobjConsignments.get(k);
                                arrstrConsignmentItemsTripType.add(objAdapterConsignment.getStrConsignmentType().trim());
                                intItemQuantity = intItemQuantity + objAdapterConsignment.getIntItemQuantity();
                                // Weights may be decimals; the sum is rounded for the receipt.
                                // Validation has already rejected empty weights.
                                fltWeight = fltWeight + Float.parseFloat(objAdapterConsignment.getStrWeight());
                                intItemValue = intItemValue + objAdapterConsignment.getIntItemValue();
                            }
                            int intWeight = Math.round(fltWeight);

                            // Duplicate item types are removed through a HashSet, so their order
                            // on the receipt need not follow entry order. For example, Box,
                            // Envelope, Box prints the two distinct types joined by ", ".
                            ArrayList<String> arrstrConsignmentItemsTripTypeUnique = new ArrayList<>(new HashSet<>(arrstrConsignmentItemsTripType));
                            String strType = "";
                            for (int k = 0; k < arrstrConsignmentItemsTripTypeUnique.size(); k++) {
                                if (strType.length() > 0) {
                                    strType = strType + ", " + arrstrConsignmentItemsTripTypeUnique.get(k);
                                } else {
                                    strType = strType + arrstrConsignmentItemsTripTypeUnique.get(k);
                                }
                            }

                            // Builds the table and hands it to smitPrinter on every printing
                            // booking. The call does nothing when smitPrinter is null.
                            printSmackSdkTicket(strBookingId, strItemNumbers, true, objResponse.getString("message"),
                                    fltDiscount, objResponse.getString("bookingDate"), objDriverArray.length(),
                                    intTotalClearance, strType, intItemQuantity, intWeight, intItemValue, objDriverArray,
                                    boolPrintSticker);

                            // The gray level is set just before beginPrint, after the whole table,
                            // including any sticker sub-tables, has been handed to the printer.
                            if (getSmitPrinterStatus()) {
                                smitPrinter.setGray((byte) 15);
                                smitPrinter.beginPrint();
                                // On this path the print count is reported after beginPrint. Then
                                // the pending timeout is cancelled and the activity finished.
                                new UpdatePrintCount(getActivity(), strBookingId).execute();
                                ((ParcelBookingActivity) getActivity()).hideProgressBar();
                                objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                                Toast.makeText(getActivity(), objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                goBack();
                            } else {
                                // Otherwise prints through the other printers. printTicket is
                                // passed true as boolConfirmed, so it hides the progress bar,
                                // shows the message and finishes the activity itself.
                                printTicket(strBookingId, strItemNumbers, true, objResponse.getString("message"),
                                        fltDiscount, objResponse.getString("bookingDate"), objDriverArray.length(),
                                        intTotalClearance, strType, intItemQuantity, intWeight, intItemValue,
                                        objDriverArray, boolPrintSticker);
                            }
                        }
                    } else {
                        boolBtnClicked = false;
                        btnBook.setEnabled(true);
                        String strMessage = "Please try again later";
                        if (objResponse.has("message")) {
                            strMessage = objResponse.getString("message");
                        }
                        Toast.makeText(getActivity(), strMessage, Toast.LENGTH_LONG).show();
                        goBack();
                    }

                    ((ParcelBookingActivity) getActivity()).boolParcelBooking = false;
                } catch (JSONException objException) {
                    // Parsing failures re-enable the button and keep the user on the screen.
                    boolBtnClicked = false;
                    btnBook.setEnabled(true);
                    ((ParcelBookingActivity) getActivity()).hideProgressBar();
                    objException.printStackTrace();
                } catch (WriterException objWriterExecption) {
                    ((ParcelBookingActivity) getActivity()).hideProgressBar();
                    // WriterException comes from building item-number images in printTicket; only
                    // the progress bar is hidden.
                    objWriterExecption.printStackTrace();
                } catch (RemoteException e) {
                    // RemoteException comes from the printInterfaceService calls in printTicket,
                    // after the booking already exists. The user is sent to history to reprint,
                    // and the activity finishes.
                    e.printStackTrace();
                    ((ParcelBookingActivity) getActivity()).boolParcelBooking = false;
                    ((ParcelBookingActivity) getActivity()).hideProgressBar();
                    objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                    Toast.makeText(getActivity(), "Parcel is booked, but printing failed.\nSo, you can print receipt from history.", Toast.LENGTH_LONG).show();
                    goBack();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                btnBook.setEnabled(true);
                boolBtnClicked = false;
                ((ParcelBookingActivity) getActivity()).hideProgressBar();
                System.out.println("Final Response =>" + t.toString());
                // Only a "No route to host" failure shows a message and returns to the dashboard.
                // Other failures just restore the button.
                if (t.getMessage() != null && t.getMessage().contains("No route to host")) {
                    Toast.makeText(getActivity(), "Unable to connect to server", Toast.LENGTH_SHORT).show();
                    ((ParcelBookingActivity) getActivity()).redirectToDashboard();
                }
            }
        });
    }

    private float getDiscountForCurrentItem(int intPrice, float fltDiscount) {
        // Gives an item's share of the discount in proportion to its price. A price of 300, grand
        // total 1200 and discount 100 give (300 × 100 / 1200) × 100 / 100 = 25. A grand total of 0
        // yields infinity or NaN.
        float fltCurrentItemDiscount = (intPrice * 100 / fltGrandTotal) * fltDiscount / 100;
        System.out.println("Final Discount for this item==>" + fltCurrentItemDiscount);
        return fltCurrentItemDiscount;
    }

    /**
     * Returns true unless smitPrinter is null or getStatus throws.
     */
    private boolean getSmitPrinterStatus() {

        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds one JSON table for the Smit printer. The receipt rows come first, then, when stickers
     * are printed, one inner_table_i per item, all printed by a single printTable call.
     */
    public void printSmackSdkTicket(String strBookingId, String strItemNumbers, boolean boolConfirmed, String strMessage, float fltDiscount,
                                    String strDate, int intDriverSize, int intTotalClearance, String strType, int intItemQuantity,
                                    int intWeight, int intItemValue, JSONArray arrobjItems, boolean boolPrintSticker) throws JSONException {

        // Returns without building anything when smitPrinter is null. The caller's
        // getSmitPrinterStatus check is separate, and both must pass before beginPrint runs.
        if (smitPrinter == null) {
            return;
        }
        // The image is registered under the name "logo" before the row that refers to that name is
        // added.
        if (((ParcelBookingActivity) getActivity()).bitmapLogo != null) {
            smitPrinter.addImage("logo", ((ParcelBookingActivity) getActivity()).bitmapLogo);
        }

        JSONObject objTable = new JSONObject();
        JSONArray objColumn = new JSONArray();

        if (((ParcelBookingActivity) getActivity()).bitmapLogo != null) {
            objColumn.put(Constant.getImageRow("logo"));
        }

        // A parcel-specific company name overrides the company_name preference.
        if (strParcelCompanyName.length() > 0) {
            objColumn.put(Constant.getTitleRow(strParcelCompanyName, "28px", 1));
        } else {
            objColumn.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        }

        if (strParcelReceiptContactDetail.length() > 0) {
            // Replaces line breaks in the field itself, so the flattened text persists for the
            // stickers and for any later print.
            strParcelReceiptContactDetail = strParcelReceiptContactDetail.replace("\n", " ");
            System.out.println("Final Parcel Detail=>" + strParcelReceiptContactDetail);
            objColumn.put(Constant.getTitleRow(strParcelReceiptContactDetail, "20px", 0));
        }

        // A parcel-specific phone is printed as is. Otherwise the company phone is printed with a
        // label and at a larger size.
        if (strParcelPhone.length() > 0) {
            objColumn.put(Constant.getTitleRow(strParcelPhone, "20px", 0));
        } else if (objSharedPreferences.getString("company_phone", "").length() > 0) {
            objColumn.put(Constant.getTitleRow("Phone No. :" + objSharedPreferences.getString("company_phone", ""), "22px", 0));
        }
        // A configured esd_pin adds the tax-invoice header and PIN rows.
        if (objSharedPreferences.getString("esd_pin", "").length() > 0) {
            objColumn.put(Constant.getTitleRow("TAX INVOICE", "20px", 1));
            objColumn.put(Constant.getTitleRow("PIN: " + objSharedPreferences.getString("esd_pin", ""), "20px", 1));
        }

        objColumn.put(Constant.getTitleRow("Parcel Receipt", "24px", 1));
        objColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objColumn.put(Constant.getParcelTableRow("PARCEL NUMBER :", strBookingId));
        objColumn.put(Constant.getParcelTableRow("PARCEL Item Number :", strItemNumbers));
        objColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));

        objColumn.put(Constant.getTitleRow("SENDER DETAILS", "22px", 1));
        objColumn.put(Constant.getParcelTableRow("NAME :", strSenderName));
        objColumn.put(Constant.getParcelTableRow("PHONE :", strSenderPhone));
        objColumn.put(Constant.getParcelTableRow("TOWN :", strBoardingPointName));
        objColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objColumn.put(Constant.getTitleRow("RECEIVER DETAILS", "22px", 1));
        objColumn.put(Constant.getParcelTableRow("NAME :", strReceiverName));
        objColumn.put(Constant.getParcelTableRow("PHONE :", strReceiverPhone));
        objColumn.put(Constant.getParcelTableRow("TOWN :", strDroppingPointName));
        objColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objColumn.put(Constant.getTitleRow(strTitle, "20px", 0));
        objColumn.put(Constant.getParcelTableRow("Item Quantity :", intItemQuantity + ""));
        objColumn.put(Constant.getParcelTableRow("Weight :", intWeight + " KG"));
        objColumn.put(Constant.getParcelTableRow("Value :", Constant.getFormattedAmount(String.valueOf(intItemValue)) + " " + strCurrencyTitle));
        objColumn.put(Constant.getParcelTableRow("Parcel Types :", strType));
        // Discount and clearance rows appear only when positive.
        if (fltDiscount > 0) {
            objColumn.put(Constant.getParcelTableRow("Parcel Discount :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltDiscount, 2)))));
        }
        if (intTotalClearance > 0) {
            objColumn.put(Constant.getParcelTableRow("Parcel Clearance :", Constant.getFormattedAmount(String.valueOf(intTotalClearance))));
        }
        // The TAXABLE and TAX rows come from fltSubTotal and fltTax whatever the payment method.
        objColumn.put(Constant.getParcelTableRow("TAXABLE :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltSubTotal, 2)))));
        objColumn.put(Constant.getParcelTableRow("TAX :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTax, 2)))));

        // FOC bookings print a total of 0 in the receipt currency.
        if (boolFOC) {
            objColumn.put(Constant.getParcelTableRow("Parcel Total Amt. :", Constant.getFormattedAmount(String.valueOf(0)) + " " + strCurrencyTitle));
        } else {
            objColumn.put(Constant.getParcelTableRow("Parcel Total Amt. :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTotal, 2))) + " " + strCurrencyTitle));
        }

        objColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objColumn.put(Constant.getParcelTableRow("Booked By :", objSharedPreferences.getString("user_name", "")));
        objColumn.put(Constant.getParcelTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
        objColumn.put(Constant.getParcelTableRow("Printed Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));

        objColumn.put(Constant.getTitleRow("Terms & Conditions", "18px", 1));
        objColumn.put(Constant.getTitleRow(objSharedPreferences.getString("terms_parcel", ""), "16px", 0));
        objColumn.put(Constant.getTitleRow("--------Powered By Kovaro--------", "18px", 1));

        // The signature row is added only when the response carried one.
        if (strESDSign.length() > 0) {
            objColumn.put(Constant.getTitleRow(strESDSign, "14px", 0));
        }

        // Two blank rows end the receipt.
        objColumn.put(Constant.getTitleRow("                                 ", "20px", 1));
        objColumn.put(Constant.getTitleRow("                                 ", "20px", 1));

        objTable.put("border", 0);
        objTable.put("table", objColumn);

        System.out.println("Final Table=>" + objTable.toString());

        // Adds one sticker sub-table per driverList entry. Each is keyed inner_table_ plus its
        // index and carries an image registered under the item number plus ".jpg".
        for (int i = 0; boolPrintSticker && i < arrobjItems.length(); i++) {
            try {

                JSONObject objStickerTable = new JSONObject();
                JSONArray objStickerColumn = new JSONArray();

                String strItemNumber = arrobjItems.getJSONObject(i).getString("item_id");
                // The 200 by 200 image of the item number is registered before the row that
                // references it.
                smitPrinter.addImage(strItemNumber + ".jpg", Constant.textToImage(strItemNumber, 200, 200));

                if (strParcelCompanyName.length() > 0) {
                    objStickerColumn.put(Constant.getTitleRow(strParcelCompanyName, "28px", 1));
                } else {
                    objStickerColumn.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
                }

                if (strParcelReceiptContactDetail.length() > 0) {
                    objStickerColumn.put(Constant.getTitleRow(strParcelReceiptContactDetail, "20px", 0));
                }

                if (strParcelPhone.length() > 0) {
                    objStickerColumn.put(Constant.getTitleRow(strParcelPhone, "20px", 0));
                } else if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                    objStickerColumn.put(Constant.getTitleRow("Phone No. :" + objSharedPreferences.getString("company_phone", ""), "22px", 0));
                }

                objStickerColumn.put(Constant.getTitleRow("Parcel Sticker", "24px", 1));
                objStickerColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
                objStickerColumn.put(Constant.getParcelTableRow("PARCEL NUMBER :", strBookingId));
                objStickerColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));

                objStickerColumn.put(Constant.getTitleRow("SENDER DETAILS", "22px", 1));
                objStickerColumn.put(Constant.getParcelTableRow("NAME :", strSenderName));
                objStickerColumn.put(Constant.getParcelTableRow("PHONE :", strSenderPhone));
                objStickerColumn.put(Constant.getParcelTableRow("TOWN :", strBoardingPointName));
                objStickerColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));

                objStickerColumn.put(Constant.getTitleRow("RECEIVER DETAILS", "22px", 1));
                objStickerColumn.put(Constant.getParcelTableRow("NAME :", strReceiverName));
                objStickerColumn.put(Constant.getParcelTableRow("PHONE :", strReceiverPhone));
                objStickerColumn.put(Constant.getParcelTableRow("TOWN :", strDroppingPointName));
                objStickerColumn.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));

                objStickerColumn.put(Constant.getTitleRow(strItemNumber, "24px", 1));
                objStickerColumn.put(Constant.getImageRow(strItemNumber + ".jpg"));

                objStickerColumn.put(Constant.getTitleRow("--------Powered By Kovaro--------", "18px", 1));
                objStickerColumn.put(Constant.getTitleRow("                                 ", "20px", 1));
                objStickerColumn.put(Constant.getTitleRow("                                 ", "20px", 1));

                objTable.put("border", 0);
                objTable.put("inner_table_" + i, objStickerColumn);
            } catch (WriterException objWriterException) {
                // A failed image drops only that sticker, and the loop continues with the next
                // item.
                objWriterException.printStackTrace();
            }
        }

        // Hands the whole table to the printer. The caller then sets the gray level and calls
        // beginPrint.
        smitPrinter.printTable(objTable.toString());
    }

    /**
     * Prints the receipt on the first available of mobiWirePrinter, printInterfaceService or the
     * PrinterActivity byte channel, then prints the stickers the same way. When boolConfirmed is
     * true it finishes the activity. Each text block is built once and is also written to standard
     * output.
     */
    public void printTicket(String strBookingId, String strItemNumbers, boolean boolConfirmed, String strMessage, float fltDiscount,
                            String strDate, int intDriverSize, int intTotalClearance, String strType, int intItemQuantity,
                            int intWeight, int intItemValue, JSONArray arrobjItems, boolean boolPrintSticker) throws WriterException, RemoteException {

        // Declared here and reused as the sticker loop index.
        int i = 0;
        // This local strTitle shadows the field. The field is read further down, as this.strTitle,
        // for the line above the item details.
        String strTitle = "\n" + objSharedPreferences.getString("company_name", "");
        if (strParcelCompanyName.length() > 0) {
            strTitle = "\n" + strParcelCompanyName;
        }

        String strParcelDetail = "";
        if (strParcelReceiptContactDetail.length() > 0) {
            // Flattens the field in place, as printSmackSdkTicket does.
            strParcelReceiptContactDetail = strParcelReceiptContactDetail.replace("\n", " ");
            System.out.println("Final Parcel Detail=>" + strParcelReceiptContactDetail);
            strParcelDetail = strParcelReceiptContactDetail + "\n";
        }

        if (strParcelPhone.length() > 0) {
            strParcelDetail = strParcelDetail + strParcelPhone;
        } else if (objSharedPreferences.getString("company_phone", "").length() > 0) {
            strParcelDetail = strParcelDetail + "Phone No.:" + objSharedPreferences.getString("company_phone", "");
        }

        String strPinDetail = "";
        if (objSharedPreferences.getString("esd_pin", "").length() > 0) {
            strPinDetail = "TAX INVOICE\nPIN : " + objSharedPreferences.getString("esd_pin", "");
        }

        StringBuilder objParcelNumber = new StringBuilder();
        objParcelNumber.append("PARCEL NUMBER      : " + strBookingId + "\n");
        objParcelNumber.append("PARCEL Item Number : " + strItemNumbers + "\n");
        // strDate here is the parameter, the bookingDate from the response, which shadows the
        // field of the same name.
        objParcelNumber.append("Booking Date       : " + Constant.getAppFormatDate("yyyy-MM-dd", strDate) + "\n");

        StringBuilder objSenderDetails = new StringBuilder();
        objSenderDetails.append("NAME   : " + strSenderName + "\n");
        objSenderDetails.append("PHONE  : " + strSenderPhone + "\n");
        objSenderDetails.append("TOWN   : " + strBoardingPointName + "\n");
        objSenderDetails.append("--------------------------------");

        StringBuilder objReceiverDetails = new StringBuilder();
        objReceiverDetails.append("NAME   : " + strReceiverName + "\n");
        objReceiverDetails.append("PHONE  : " + strReceiverPhone + "\n");
        objReceiverDetails.append("TOWN   : " + strDroppingPointName + "\n");
        objReceiverDetails.append("--------------------------------");

        StringBuilder objOtherDetails = new StringBuilder();
        objOtherDetails.append(this.strTitle + "\n");
        objOtherDetails.append("Item Quantity     : " + intItemQuantity + "\n");
        objOtherDetails.append("Weight            : " + intWeight + " KG\n");
        objOtherDetails.append("Value             : " + Constant.getFormattedAmount(String.valueOf(intItemValue)) + " " + strCurrencyTitle + "\n");
        objOtherDetails.append("Parcel Types      : " + strType + "\n");
        if (fltDiscount > 0) {
            objOtherDetails.append("Parcel Discount   : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltDiscount, 2))) + "\n");
        }
        if (intTotalClearance > 0) {
            objOtherDetails.append("Parcel Clearance  : " + Constant.getFormattedAmount(String.valueOf(intTotalClearance)) + "\n");
        }
        objOtherDetails.append("TAXABLE           : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltSubTotal, 2))) + "\n");
        objOtherDetails.append("TAX               : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTax, 2))) + "\n");
        if (boolFOC) {
            objOtherDetails.append("Parcel Total Amt. : " + Constant.getFormattedAmount(String.valueOf(0)) + " " + strCurrencyTitle + "\n");
        } else {
            objOtherDetails.append("Parcel Total Amt. : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTotal, 2))) + " " + strCurrencyTitle + "\n");
        }
        objOtherDetails.append("--------------------------------\n");
        objOtherDetails.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
        objOtherDetails.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
        objOtherDetails.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss"));

        String strTermsCondition = objSharedPreferences.getString("terms_parcel", "");
        // Appends the newline to the field itself.
        if (strESDSign.length() > 0) {
            strESDSign = strESDSign + "\n";
        }

        // Writes the receipt to standard output before any printer is tried.
        System.out.println("=============Final Ticket===========");
        System.out.println(strTitle);
        System.out.println(strParcelDetail);
        System.out.println(strPinDetail);
        System.out.println("Parcel Receipt\n--------------------------------");
        System.out.println(objParcelNumber.toString());
        System.out.println("SENDER DETAILS");
        System.out.println(objSenderDetails.toString());
        System.out.println("RECEIVER DETAILS");
        System.out.println(objReceiverDetails.toString());
        System.out.println(objOtherDetails.toString());
        System.out.println("Terms & Conditions\n--------------------------------");
        System.out.println(strTermsCondition);
        System.out.println("--------Powered By Kovaro--------");
        System.out.println(strESDSign);

        System.out.println("Final Printer Status=>" + mobiWirePrinter.getPrinterStatus());
        // The mobiWire path needs both printer status and paper status equal to 1. The result is
        // reused for every sticker rather than read again.
        boolean isPrinterReady = mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1;
        if (isPrinterReady) {
            if (((ParcelBookingActivity) getActivity()).bitmapLogo != null) {
                mobiWirePrinter.printBitmap(((ParcelBookingActivity) getActivity()).bitmapLogo);
            }
            // The raw resource bitmap is printed after the logo, on the receipt and on each
            // sticker.
            Bitmap bitmap_01 = BitmapFactory.decodeResource(getResources(), R.raw.voltic);
            mobiWirePrinter.printBitmap(bitmap_01);

            mobiWirePrinter.printText(strTitle, 2);
            mobiWirePrinter.printText(strParcelDetail);
            if (strPinDetail.length() > 0) {
                mobiWirePrinter.printText(strPinDetail);
            }
            mobiWirePrinter.printText("Parcel Receipt\n--------------------------------");
            mobiWirePrinter.printText(objParcelNumber.toString());
            mobiWirePrinter.printText("SENDER DETAILS");
            mobiWirePrinter.printText(objSenderDetails.toString());
            mobiWirePrinter.printText("RECEIVER DETAILS");
            mobiWirePrinter.printText(objReceiverDetails.toString());
            mobiWirePrinter.printText(objOtherDetails.toString());
            mobiWirePrinter.printText("Terms & Conditions\n--------------------------------");
            mobiWirePrinter.printText(strTermsCondition);
            mobiWirePrinter.printText("--------Powered By Kovaro--------");
            if (strESDSign.length() > 0) {
                mobiWirePrinter.printText(strESDSign);
            }
            mobiWirePrinter.printEndLine();
            // A print-count update follows the mobiWire receipt, as it does the byte-channel
            // receipt.
            new UpdatePrintCount(getActivity(), strBookingId).execute();

        } else { // code for sagereal printer
            // printInterfaceService is tried only when the mobiWire printer is not ready. It
            // prints only when its own status is 1.
            if (printInterfaceService != null) {
                if (printInterfaceService.getPrinterStatus() == 1) {

                    if (((ParcelBookingActivity) getActivity()).bitmapLogo != null) {
                        Bitmap defaultBmp = ((ParcelBookingActivity) getActivity()).bitmapLogo;
                        // The logo is combined with a generated info bitmap into one image before
                        // the conversion to bytes.
                        Bitmap bmpBarcode = QrcodeOrBarcode.createInfo("       ");
                        Bitmap bmp = QrcodeOrBarcode.toConformBitmap(defaultBmp, bmpBarcode);
                        byte[] byteArrayBit = QrcodeOrBarcode.getPrintQRcodeByteArray(bmp);
                        printInterfaceService.printBitmap_bDate(byteArrayBit);
                    }

                    printInterfaceService.printText_FullParm(strTitle, 1, 0, 1, 1, true, false);
                    printInterfaceService.printText_FullParm(strParcelDetail, 0, 0, 0, 0, false, false);
                    if (strPinDetail.length() > 0) {
                        printInterfaceService.printText_FullParm(strPinDetail, 0, 0, 0, 0, true, false);
                    }
                    printInterfaceService.printText_FullParm("Parcel Receipt\n--------------------------------", 0, 0, 0, 2, true, false);
                    printInterfaceService.printText_FullParm(objParcelNumber.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("SENDER DETAILS", 0, 0, 0, 1, true, false);
                    printInterfaceService.printText_FullParm(objSenderDetails.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("RECEIVER DETAILS", 0, 0, 0, 1, true, false);
                    printInterfaceService.printText_FullParm(objReceiverDetails.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm(objOtherDetails.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("Terms & Conditions\n--------------------------------", 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm(strTermsCondition, 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("--------Powered By Kovaro--------", 0, 0, 0, 1, false, false);
                    if (strESDSign.length() > 0) {
                        printInterfaceService.printText_FullParm(strESDSign, 0, 0, 0, 0, false, false);
                    }
                }
            } else if (boolPrinterFlag) {

                // Byte-channel path, used only while boolPrinterFlag is set and neither of the
                // other printers was chosen.
                try {

                    // Command.ESC_Align and Command.GS_ExclamationMark are shared arrays whose
                    // third byte is overwritten before each send. Every block therefore sets the
                    // value it needs instead of relying on the previous one.
                    Command.ESC_Align[2] = 0x01;
                    // The first send doubles as a connection test. If it fails, the flag is
                    // cleared and nothing else is sent, including the print-count update.
                    if (!PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align)) {
                        boolPrinterFlag = false;
                    } else {
                        PrinterActivity.SendDataByte(getActivity(), Command.FS_NV);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x11;
                        PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                        PrinterActivity.SendDataByte(getActivity(), (strTitle).getBytes("GBK"));
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x00;
                        PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                        PrinterActivity.SendDataByte(getActivity(), (strParcelDetail).getBytes("GBK"));
                        if (strPinDetail.length() > 0) {
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), (strPinDetail).getBytes("GBK"));
                        }
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), ("Parcel Receipt\n--------------------------------").getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), (objParcelNumber.toString()).getBytes("GBK"));
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), ("SENDER DETAILS").getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), (objSenderDetails.toString()).getBytes("GBK"));
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), ("RECEIVER DETAILS").getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), (objReceiverDetails.toString()).getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), (objOtherDetails.toString()).getBytes("GBK"));
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), ("Terms & Conditions\n--------------------------------").getBytes("GBK"));
                        PrinterActivity.SendDataByte(getActivity(), (strTermsCondition).getBytes("GBK"));
                        PrinterActivity.SendDataByte(getActivity(), ("--------Powered By Kovaro--------").getBytes("GBK"));
                        if (strESDSign.length() > 0) {
                            PrinterActivity.SendDataByte(getActivity(), (strESDSign).getBytes("GBK"));
                        }

                        // Ends the receipt with a paper feed, a cut and a printer reset, in that
                        // order.
                        PrinterActivity.SendDataByte(getActivity(), (PrinterCommand.POS_Set_PrtAndFeedPaper((byte) 30)));
                        PrinterActivity.SendDataByte(getActivity(), (PrinterCommand.POS_Set_Cut(1)));
                        PrinterActivity.SendDataByte(getActivity(), (PrinterCommand.POS_Set_PrtInit()));
                        new UpdatePrintCount(getActivity(), strBookingId).execute();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // When stickers are printed, one is printed per driverList entry, not per consignment row.
        for (i = 0; boolPrintSticker && i < arrobjItems.length(); i++) {
            try {
                // Stickers carry only the booking number, names and towns, without phones.
                StringBuilder objStickerNumber = new StringBuilder();
                String strItemNumber = arrobjItems.getJSONObject(i).getString("item_id");
                objStickerNumber.append("PARCEL NUMBER      : " + strBookingId + "\n");
                objStickerNumber.append("--------------------------------");

                // The sender and receiver blocks are rebuilt per sticker in the shorter sticker
                // form.
                objSenderDetails = new StringBuilder();
                objSenderDetails.append("NAME   : " + strSenderName + "\n");
                objSenderDetails.append("TOWN   : " + strBoardingPointName + "\n");
                objSenderDetails.append("--------------------------------");

                objReceiverDetails = new StringBuilder();
                objReceiverDetails.append("NAME   : " + strReceiverName + "\n");
                objReceiverDetails.append("TOWN   : " + strDroppingPointName + "\n");
                objReceiverDetails.append("--------------------------------");

                System.out.println("=============Final Sticker" + strItemNumber + "+===========");
                System.out.println(strTitle);
                System.out.println(strParcelDetail);
                System.out.println("Parcel Sticker\n--------------------------------");
                System.out.println(objStickerNumber.toString());
                System.out.println("SENDER DETAILS");
                System.out.println(objSenderDetails.toString());
                System.out.println("RECEIVER DETAILS");
                System.out.println(objReceiverDetails.toString());
                System.out.println("--------Powered By Kovaro--------");

                // Makes the same printer choice as for the receipt, using the readiness computed
                // before the receipt was printed.
                if (isPrinterReady) {
                    if (((ParcelBookingActivity) getActivity()).bitmapLogo != null) {
                        mobiWirePrinter.printBitmap(((ParcelBookingActivity) getActivity()).bitmapLogo);
                    }
                    Bitmap bitmap_01 = BitmapFactory.decodeResource(getResources(), R.raw.voltic);
                    mobiWirePrinter.printBitmap(bitmap_01);

                    mobiWirePrinter.printText(strTitle, 2);
                    mobiWirePrinter.printText(strParcelDetail);
                    mobiWirePrinter.printText("Parcel Sticker\n--------------------------------");
                    mobiWirePrinter.printText(objStickerNumber.toString());
                    mobiWirePrinter.printText("SENDER DETAILS");
                    mobiWirePrinter.printText(objSenderDetails.toString());
                    mobiWirePrinter.printText("RECEIVER DETAILS");
                    mobiWirePrinter.printText(objReceiverDetails.toString());
                    // The mobiWire sticker prints a two-dimensional code of the item number,
                    // followed by the number in text.
                    mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(strItemNumber));
                    mobiWirePrinter.printText(strItemNumber, 1);
                    mobiWirePrinter.printText("--------Powered By Kovaro--------");
                    mobiWirePrinter.printEndLine();

                } else {
                    // The printInterfaceService sticker is printed only while its status is 1.
                    if (printInterfaceService != null) {
                        if (printInterfaceService.getPrinterStatus() == 1) {
                            if (((ParcelBookingActivity) getActivity()).bitmapLogo != null) {
                                Bitmap defaultBmp = ((ParcelBookingActivity) getActivity()).bitmapLogo;
                                Bitmap bmpBarcode = QrcodeOrBarcode.createInfo("       ");
                                Bitmap bmp = QrcodeOrBarcode.toConformBitmap(defaultBmp, bmpBarcode);
                                byte[] byteArrayBit = QrcodeOrBarcode.getPrintQRcodeByteArray(bmp);
                                printInterfaceService.printBitmap_bDate(byteArrayBit);
                            }

                            printInterfaceService.printText_FullParm(strTitle, 1, 0, 1, 1, true, false);
                            printInterfaceService.printText_FullParm(strParcelDetail, 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm("Parcel Sticker\n--------------------------------", 0, 0, 0, 2, true, false);
                            printInterfaceService.printText_FullParm(objStickerNumber.toString(), 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm("SENDER DETAILS", 0, 0, 0, 1, true, false);
                            printInterfaceService.printText_FullParm(objSenderDetails.toString(), 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm("RECEIVER DETAILS", 0, 0, 0, 1, true, false);
                            printInterfaceService.printText_FullParm(objReceiverDetails.toString(), 0, 0, 0, 0, false, false);

                            // The sticker image pairs a QR code of the item number with an info
                            // bitmap of the same text.
                            Bitmap defaultBmp = QrcodeOrBarcode.createQRCode(strItemNumber);
                            Bitmap bmpBarcode = QrcodeOrBarcode.createInfo(strItemNumber);
                            Bitmap bmp = QrcodeOrBarcode.toConformBitmap(defaultBmp, bmpBarcode);
                            byte[] byteArrayBit = QrcodeOrBarcode.getPrintQRcodeByteArray(bmp);
                            printInterfaceService.printBitmap_bDate(byteArrayBit);
                            printInterfaceService.printText_FullParm(strItemNumber, 1, 0, 1, 1, true, false);

                            printInterfaceService.printText_FullParm("--------Powered By Kovaro--------", 0, 0, 0, 1, false, false);
                        }
                    } else if (boolPrinterFlag) {

                        try {
                            Command.ESC_Align[2] = 0x01;
                            if (!PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align)) {
                                boolPrinterFlag = false;
                                // A failed first send clears the flag and skips this sticker, and
                                // later stickers then skip this path too.
                                continue;
                            }
                            PrinterActivity.SendDataByte(getActivity(), Command.FS_NV);
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            Command.GS_ExclamationMark[2] = 0x11;
                            PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                            PrinterActivity.SendDataByte(getActivity(), (strTitle).getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            Command.GS_ExclamationMark[2] = 0x00;
                            PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                            PrinterActivity.SendDataByte(getActivity(), (strParcelDetail).getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), ("Parcel Sticker\n--------------------------------").getBytes("GBK"));
                            Command.ESC_Align[2] = 0x00;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), (objStickerNumber.toString()).getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), ("SENDER DETAILS").getBytes("GBK"));
                            Command.ESC_Align[2] = 0x00;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), (objSenderDetails.toString()).getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), ("RECEIVER DETAILS").getBytes("GBK"));
                            Command.ESC_Align[2] = 0x00;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), (objReceiverDetails.toString()).getBytes("GBK"));

                            int nWidth = 3;
                            int nHeight = 6;
                            int nMode = 0;

                            // The byte-channel sticker sends a barcode command for the item
                            // number, built from the mode, width and height set just above,
                            // followed by the number in text.
                            byte[] bCodeCmd = PrinterCommand.getBarCommand(strItemNumber, nMode, nWidth, nHeight);
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), bCodeCmd);
                            PrinterActivity.SendDataByte(getActivity(), (strItemNumber).getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                            PrinterActivity.SendDataByte(getActivity(), ("--------Powered By Kovaro--------").getBytes("GBK"));
                            PrinterActivity.SendDataByte(getActivity(), (PrinterCommand.POS_Set_PrtAndFeedPaper((byte) 30)));
                            PrinterActivity.SendDataByte(getActivity(), (PrinterCommand.POS_Set_Cut(1)));
                            PrinterActivity.SendDataByte(getActivity(), (PrinterCommand.POS_Set_PrtInit()));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A driverList entry without item_id stops the loop, so the remaining stickers are
                // not printed.
                break;
            }
        }

        // The only caller in this file passes true. After printing, the progress bar is hidden,
        // the pending location timeout cancelled and the activity finished.
        if (boolConfirmed) {
            ((ParcelBookingActivity) getActivity()).hideProgressBar();
            objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
            Toast.makeText(getActivity(), strMessage, Toast.LENGTH_SHORT).show();
            goBack();
        }
    }

    /**
     * Reports a printed receipt to the server. The background step only enqueues an asynchronous
     * Retrofit call, so the request runs on Retrofit's own executor and its result is only logged.
     */
    private class UpdatePrintCount extends AsyncTask<Void, Void, Void> {

        private String strBookingId;
        private Context objContext;

        public UpdatePrintCount(Context objContext, String strBookingId) {
            this.objContext = objContext;
            this.strBookingId = strBookingId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONArray objSendParams = new JSONArray();
                // The body is an array with one object: the booking id, type "parcel" and the
                // current local time in "yyyy-MM-dd HH:mm:ss".
                objSendParams.put(new JSONObject().put("ticketId", strBookingId).put("type", "parcel").put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                System.out.println("Final Params==>" + objSendParams.toString());
                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objSendParams.toString());
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                // The header is built from the fragment's getActivity(). objContext is used only
                // to parse the reply.
                objCallApi.getPrintCount(Constant.getApiHeader(getActivity()), objRequestBody).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        System.out.println("Final Response=>" + Constant.getParseResponse(objContext, response));
                    }

                    // Failures are ignored, as are exceptions while building the request, which
                    // the empty catch below swallows.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });

            } catch (Exception objException) {

            }
            return null;
        }
    }

    private void goBack() {

        // Resets the activity's static boarding and dropping positions to -1 before finishing, so
        // the next booking starts without them.
        ParcelBookingActivity.intBoardingPosition = -1;
        ParcelBookingActivity.intDroppingPosition = -1;
        getActivity().finish();

    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void updateFragmentBottomUI(float fltGrandTotal, float fltTotal, float fltSubTotal, float fltTax) {

        // Stores the totals that the discount watcher, validateDiscountAndTotal, the request body
        // and both receipt builders read later.
        this.fltGrandTotal = fltGrandTotal;
        this.fltTotal = fltTotal;
        this.fltSubTotal = fltSubTotal;
        this.fltTax = fltTax;

        // Each label shows its caption, a line break and the amount as formatted by
        // Constant.getFormattedAmount.
        txtSubTotal.setText("Sub-Total" + "\n" + Constant.getFormattedAmount(String.valueOf(fltSubTotal)));
        txtTotal.setText("Total" + "\n" + Constant.getFormattedAmount(String.valueOf(fltTotal)));
        txtTax.setText("Tax" + "\n" + Constant.getFormattedAmount(String.valueOf(fltTax)));
    }

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     * validateGPSSupport schedules the timeout runnable on it, and the booking paths remove it.
     */
    Handler objLocationTimeoutHandler = new Handler();
    Runnable objLocationTimeoutRunnable = new Runnable() {
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    System.out.println("Final handler called=>");
                    // Books only if no fix arrived first. The flag is cleared before
                    // makeParcelApiCall, so a late gpsEnabled callback cannot book again; the
                    // coordinates sent may still be 0.
                    if (ParcelBookingActivity.boolLocationTimeout) {
                        ParcelBookingActivity.boolLocationTimeout = false;
                        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                        try {
                            makeParcelApiCall();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };
}
