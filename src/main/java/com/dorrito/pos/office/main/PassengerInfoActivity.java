/*
 * Collects passenger details for the seats chosen on the previous screen, books or reserves them
 * through the booking API, and prints one receipt for each passenger the server returns. onCreate
 * reads trip, price and payment-method extras and a voucher permission, and init builds the
 * passenger list and the payment spinner. The spinner listener sets the corporate, PDQ, FOC and
 * gateway flags that validateTicket and decideNextCall later read. A booking runs through field
 * validation, then an optional wait for a GPS fix capped by a three-second timeout, then a
 * reservation, FOC or voucher dialog, and finally makeBookTicketApiCall. On a plain successful
 * sale, each ticket gets its share of luggage, discount and voucher. It is printed on the SDK
 * printer when that answers, otherwise on the byte-command printer, and the whole batch is then
 * stored in the local database.
 */
package com.dorrito.pos.office.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.WriterException;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.PassengerInfoAdapter;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.KeyValue;
import com.dorrito.pos.office.model.PassengerInfo;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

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

public class PassengerInfoActivity extends BaseActivity {
  private PassengerInfoAdapter objPassengerInfoAdapter;
  private ArrayList<Common> arrobjCorporates;
  private ListView listViewPassengerInfo;
  private RelativeLayout progressBarCenter;
  private Button btnBookTicket, btnReserveTicket;
  private Spinner spinnerPaymentMethod;
  /**
   * intCheck lets the spinner listener ignore its first selection callback. The remaining ints are
   * trip ids, seat and luggage counts copied from the intent extras in onCreate.
   */
  private int intCheck = 0, intPassengerCount, intSourceId, intDestinationId, intTotalSeat, intBusId, intSelectedCurrencyId, intBoardingPointId, intLuggageQty;
  /**
   * boolBtnClicked stays true while a booking attempt is under way and is passed by onResume to
   * getCurrentLocation. boolPrinterFlag turns false after a failed send to the byte printer and
   * stays false for the rest of the batch. boolLocationTimeout is true only while a booking waits
   * for a fix, and whichever of the location callback or the timeout runnable clears it first
   * moves the booking on.
   */
  private boolean boolStand, boolBtnClicked = false, boolPrinterFlag = true, boolMPesa = false, boolReserveTicket, boolSchedule,
      boolCorporate = false, boolPDQ = false, boolFOC = false, boolShuttle, boolLuggage, boolCashMpesa, boolApplyVoucher, boolLocationTimeout = false;
  /**
   * strPaymentMethod and strStatus start as cash and confirmed. The spinner, the reservation
   * dialog and the payment-mode dialog rewrite them, and both go into the booking request as they
   * stand.
   */
  private String strPaymentMethod = "cash", strStatus = "confirmed", strSource, strDestination, strDate, strBusRegNo, strTitle,
      strDepartureTime, strDiscount, strCurrencyName, strVoucherCode = "", strCorporateName = "", strPaymentRawData, strBoardingPoint;
  private List<PassengerInfo> arrobjPassengerInfos;
  private ArrayList<KeyValue> arrobjKeyValues;
  private LinearLayout linearLayoutCorporate;
  private AutoCompleteTextView autoCompleteTextViewCorporate;
  private EditText edtToken,edtFOCComment;
  /**
   * Value of the last validated voucher, or 0. It is sent whole in the request and then used up
   * ticket by ticket while the response is processed.
   */
  private float fltVoucherAmount = 0;
  /**
   * fltTotal is the seat fare total and fltLuggageTotal the luggage total. Both are boxed and are
   * unboxed wherever they enter arithmetic.
   */
  private Float fltTotal, fltLuggageTotal, fltPerUnitPrice;
  /**
   * 0 means no corporate has been picked, and validateTicket refuses a corporate booking until
   * this is above 0.
   */
  private int intCorporateId = 0;
  private ArrayAdapter<Common> objCorporateArrayAdapter;
  private ImageView imgClearCorporate;
  private SharedPreferences objSharedPreferences;
  /**
   * Both stay 0.0 until a fix arrives, and a 0.0 in either one is treated as no location yet.
   */
  private double dblLat = 0.0, dblLng = 0.0;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_passenger_info);
    // Missing extras fall back to the defaults given, so absent ids become 0 and absent strings
    // stay null.
    boolStand = getIntent().getBooleanExtra("stand", false);
    intBusId = getIntent().getIntExtra("busId", 0);
    intSourceId = getIntent().getIntExtra("sourceId", 0);
    strSource = getIntent().getStringExtra("source");
    intDestinationId = getIntent().getIntExtra("destinationId", 0);
    strDestination = getIntent().getStringExtra("destination");
    intBoardingPointId = getIntent().getIntExtra("boardingPoint", 0);
    strBoardingPoint = getIntent().getStringExtra("boardingPointName");
    intSelectedCurrencyId = getIntent().getIntExtra("currencyId", 0);
    intTotalSeat = getIntent().getIntExtra("totalSeat", 0);
    fltTotal = getIntent().getFloatExtra("total", 0);
    strDate = getIntent().getStringExtra("date");
    strBusRegNo = getIntent().getStringExtra("busRegNo");
    strTitle = getIntent().getStringExtra("routeTitle");
    strDepartureTime = getIntent().getStringExtra("deptTime");
    strDiscount = getIntent().getStringExtra("discount");
    strCurrencyName = getIntent().getStringExtra("currencyName");
    strPaymentRawData = getIntent().getStringExtra("payment_methods");
    boolLuggage = getIntent().getBooleanExtra("isLuggage", false);
    fltLuggageTotal = getIntent().getFloatExtra("luggagePrice", 0);
    fltPerUnitPrice = getIntent().getFloatExtra("luggagePerUnitPrice", 0);
    intLuggageQty = getIntent().getIntExtra("luggageQty", 0);
    // Defaults to true, so report and departure times are printed unless the caller sends false.
    boolSchedule = getIntent().getBooleanExtra("scheduleStatus", true);
    objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    // A non-zero is_shuttle preference turns on shuttle mode. In that mode seated passengers get
    // placeholder details and receipts leave out the travel date.
    if (objSharedPreferences.getInt("is_shuttle", 0) == 0)
      boolShuttle = false;
    else
      boolShuttle = true;
    // The voucher dialog is offered only if some permission entry has package Booking, a
    // permissionName containing applyVoucher, and a value above 0. A matching entry sets the flag,
    // and later entries never clear it.
    boolApplyVoucher = false;
    try {
      JSONArray arrobjPermissions = new JSONArray(objSharedPreferences.getString("permission_list", ""));
      for (int intIdx = 0; intIdx < arrobjPermissions.length(); intIdx++) {
        if (arrobjPermissions.getJSONObject(intIdx).getString("package").equalsIgnoreCase("Booking") &&
            arrobjPermissions.getJSONObject(intIdx).getString("permissionName").contains("applyVoucher") &&
            arrobjPermissions.getJSONObject(intIdx).getInt("value") > 0)
          boolApplyVoucher = true;
      }
    } catch (JSONException e) {
      // If the stored permission list can't be parsed, the voucher feature stays off.
      e.printStackTrace();
      boolApplyVoucher = false;
    }
    // Starts a location request without moving on to booking (false), so a fix may already be
    // stored by the time the user taps a button.
    if (Constant.isGPSSupported(PassengerInfoActivity.this))
      getCurrentLocation(false);
    init();
  }

  private void init() {
    listViewPassengerInfo = findViewById(R.id.listview_passenger_info);
    progressBarCenter = findViewById(R.id.progress_bar_center);
    btnBookTicket = findViewById(R.id.btn_book_ticket);
    btnReserveTicket = findViewById(R.id.btn_reserve_ticket);
    spinnerPaymentMethod = findViewById(R.id.spinner_payment_method);
    linearLayoutCorporate = findViewById(R.id.linear_layout_corporate);
    autoCompleteTextViewCorporate = findViewById(R.id.autocomplete_textview_corporate);
    edtToken = findViewById(R.id.edt_payment_token);
    edtFOCComment = findViewById(R.id.edt_foc_comment);
    imgClearCorporate = findViewById(R.id.img_clear_corporate);
    arrobjPassengerInfos = new ArrayList<>();
    arrobjKeyValues = new ArrayList<>();
    arrobjCorporates = new ArrayList<>();
    // Payment methods arrive as a JSON array of key/value objects, and each becomes a spinner
    // entry in the same order. The corporate list is fetched only when some value equals
    // Corporate, ignoring case. A parse error keeps the entries read before it.
    try {
      JSONArray arrobjPaymentMethods = new JSONArray(strPaymentRawData);
      for (int intIdx = 0; intIdx < arrobjPaymentMethods.length(); intIdx++) {
        KeyValue objKeyValue = new KeyValue();
        objKeyValue.setStrKey(arrobjPaymentMethods.getJSONObject(intIdx).getString("key"));
        objKeyValue.setStrValue(arrobjPaymentMethods.getJSONObject(intIdx).getString("value"));
        arrobjKeyValues.add(objKeyValue);
        if (arrobjPaymentMethods.getJSONObject(intIdx).getString("value").equalsIgnoreCase("Corporate"))
          new FetchCorporateList().execute();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ArrayAdapter<KeyValue> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjKeyValues);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerPaymentMethod.setAdapter(adapter);
    // Standing tickets have no real seats, so intTotalSeat entries are made with ids 1..n, names
    // ST_1..ST_n and an even share of the total. For example, a total of 900 over 3 seats gives
    // 300 each. With 0 seats nothing is added.
    if (boolStand) {
      for (int intIdx = 1; intIdx <= intTotalSeat; intIdx++) {
        PassengerInfo objInfo = new PassengerInfo();
        objInfo.setIntSeatId(intIdx);
        objInfo.setStrSeatName("ST_" + (intIdx));
        objInfo.setFltTicketPrice(fltTotal / intTotalSeat);
        arrobjPassengerInfos.add(objInfo);
      }
    } else {
      // Three parallel lists are read at the same index, and seatids sets the count, so the prices
      // and seatnames lists must be at least as long. Prices arrive as strings and are parsed as
      // floats.
      ArrayList<Integer> arrobjSeatIds = getIntent().getIntegerArrayListExtra("seatids");
      ArrayList<String> arrobjPrices = getIntent().getStringArrayListExtra("prices");
      ArrayList<String> arrobjSeatNames = getIntent().getStringArrayListExtra("seatnames");
      for (int intIdx = 0; intIdx < arrobjSeatIds.size(); intIdx++) {
        PassengerInfo objInfo = new PassengerInfo();
        objInfo.setIntSeatId(arrobjSeatIds.get(intIdx));
        objInfo.setStrSeatName(arrobjSeatNames.get(intIdx));
        objInfo.setFltTicketPrice(Float.parseFloat(arrobjPrices.get(intIdx)));
        // Placeholder name, ID and mobile let shuttle bookings pass the required-field check in
        // validateTicket without typing.
        if (boolShuttle) {
          objInfo.setStrName("Passenger");
          objInfo.setStrIdNumber("NA");
          objInfo.setStrMobile("0000");
        }
        arrobjPassengerInfos.add(objInfo);
      }
    }
    setListener();
    // The adapter receives the same list object, and validateTicket and makeBookTicketApiCall
    // later read the edited entries back through getPassengerList.
    objPassengerInfoAdapter = new PassengerInfoAdapter(PassengerInfoActivity.this, R.layout.passenger_info_item, arrobjPassengerInfos);
    listViewPassengerInfo.setAdapter(objPassengerInfoAdapter);
  }

  private void setListener() {
    spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the first callback comes from the spinner's initial selection and is skipped
        if (intCheck > 0) {
          // intCheck is never reset, so only the first callback is skipped. Until the user changes
          // the selection, the payment fields keep their defaults whatever entry 0 is.
          KeyValue objKeyValue = arrobjKeyValues.get(position);
          // Payment-gateway and PDQ bookings go out as pending, and only the gateway sets
          // boolMPesa, which stops the response handler from printing. Every other method is sent
          // as confirmed.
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
          strPaymentMethod = objKeyValue.getStrValue();
          // Each branch sets at most one of the corporate, PDQ and FOC flags and clears the other
          // methods' inputs. This keeps a stale corporate id, token or FOC comment out of the
          // request.
          if (objKeyValue.getStrValue().equalsIgnoreCase("corporate")) {
            linearLayoutCorporate.setVisibility(View.VISIBLE);
            // The same verification_code preference makes validateTicket require a non-empty token
            // for corporate bookings.
            if (objSharedPreferences.getBoolean("verification_code",false)) {
              edtToken.setVisibility(View.VISIBLE);
              edtToken.setHint("Corporate Verification Code");
            } else
              edtToken.setVisibility(View.GONE);
            boolCorporate = true;
            boolPDQ = false;
            boolFOC = false;
            edtFOCComment.setVisibility(View.GONE);
            edtFOCComment.setText("");
            // The corporate adapter and listeners are rebuilt each time Corporate is chosen.
            setCorporateUI();
          } else if (objKeyValue.getStrValue().equalsIgnoreCase("pdq")) {
            boolCorporate = false;
            boolPDQ = true;
            boolFOC = false;
            edtToken.setVisibility(View.GONE);
            edtToken.setText("");
            strCorporateName = "";
            intCorporateId = 0;
            autoCompleteTextViewCorporate.setText("");
            imgClearCorporate.setVisibility(View.GONE);
            edtFOCComment.setVisibility(View.GONE);
            edtFOCComment.setText("");
            linearLayoutCorporate.setVisibility(View.GONE);
          } else if (objKeyValue.getStrValue().equalsIgnoreCase("foc")) {
            boolCorporate = false;
            boolPDQ = false;
            boolFOC = true;
            edtFOCComment.setVisibility(View.VISIBLE);
            edtToken.setVisibility(View.GONE);
            edtToken.setText("");
            strCorporateName = "";
            intCorporateId = 0;
            autoCompleteTextViewCorporate.setText("");
            imgClearCorporate.setVisibility(View.GONE);
            linearLayoutCorporate.setVisibility(View.GONE);
          } else {
            boolCorporate = false;
            boolPDQ = false;
            boolFOC = false;
            strCorporateName = "";
            intCorporateId = 0;
            edtToken.setText("");
            autoCompleteTextViewCorporate.setText("");
            imgClearCorporate.setVisibility(View.GONE);
            linearLayoutCorporate.setVisibility(View.GONE);
            edtFOCComment.setVisibility(View.GONE);
            edtFOCComment.setText("");
            edtToken.setVisibility(View.GONE);
          }
        } else
          intCheck++;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  private void setCorporateUI() {
    // The adapter wraps the list object held in arrobjCorporates at this moment, including entries
    // the fetch callback adds to it later.
    objCorporateArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjCorporates);
    autoCompleteTextViewCorporate.setAdapter(objCorporateArrayAdapter);
    autoCompleteTextViewCorporate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // The item is read from the adapter at the clicked position because typing filters the
        // adapter, so positions refer to the filtered list, not the full one.
        intCorporateId = objCorporateArrayAdapter.getItem(pos).getIntId();
        strCorporateName = objCorporateArrayAdapter.getItem(pos).getStrName();
        imgClearCorporate.setVisibility(View.VISIBLE);
        autoCompleteTextViewCorporate.clearFocus();
        Constant.hideSoftKeyboard(PassengerInfoActivity.this);
      }
    });
    imgClearCorporate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing resets the id to 0, so validateTicket asks for a corporate again, and it also
        // drops any typed verification code.
        autoCompleteTextViewCorporate.setText("");
        intCorporateId = 0;
        edtToken.setText("");
        strCorporateName = "";
        imgClearCorporate.setVisibility(View.GONE);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // When GetCurrentLocation.isFromSetting is true on return, location is requested again and the
    // flag is cleared so this runs once. Passing boolBtnClicked lets a fix resume a booking that
    // is still waiting.
    if (Constant.isGPSSupported(PassengerInfoActivity.this) && GetCurrentLocation.isFromSetting) {
      getCurrentLocation(boolBtnClicked);
      GetCurrentLocation.isFromSetting = false;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Every touch anywhere hides the keyboard and clears focus inside the root layout before the
    // event reaches its target.
    Constant.hideSoftKeyboard(PassengerInfoActivity.this);
    findViewById(R.id.relative_layout_passenger_info).clearFocus();
    return super.dispatchTouchEvent(event);
  }

  public void bookTicket(View view) {
    // Clearing the flag makes decideNextCall take the sale path and not the reservation dialog.
    boolReserveTicket = false;
    if (Constant.isNetworkAvailable(PassengerInfoActivity.this))
      validateTicket();
    else
      Toast.makeText(PassengerInfoActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
  }

  public void reserveTicket(View view) {
    if (Constant.isNetworkAvailable(PassengerInfoActivity.this)) {
      // The reservation flag is set only when the network is available, then the same validation
      // as a sale runs.
      boolReserveTicket = true;
      validateTicket();
    } else
      Toast.makeText(PassengerInfoActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
  }

  public void validateTicket() {
    Constant.hideSoftKeyboard(PassengerInfoActivity.this);
    findViewById(R.id.relative_layout_passenger_info).clearFocus();
    // Every failure branch below resets this flag, so it stays true only when the booking goes on.
    boolBtnClicked = true;
    List<PassengerInfo> arrobjInfos = objPassengerInfoAdapter.getPassengerList();
    boolean boolFilled = true;
    // Stops at the first passenger missing a required field. An empty list passes this check.
    for (int intIdx = 0; intIdx < arrobjInfos.size(); intIdx++) {
      PassengerInfo objInfo = arrobjInfos.get(intIdx);
      // A name, mobile or ID number that is null or blank counts as missing.
      if (objInfo.getStrName() == null || objInfo.getStrMobile() == null || objInfo.getStrIdNumber() == null
          || objInfo.getStrName().trim().isEmpty() || objInfo.getStrMobile().trim().isEmpty() || objInfo.getStrIdNumber().trim().isEmpty()) {
        boolFilled = false;
        break;
      }
    }
    // Corporate needs a chosen id and, with the verification preference on, a token. FOC needs a
    // comment. PDQ and all other methods go straight on. Every passing branch then goes through
    // the location check.
    if (boolFilled) {
      if (boolCorporate) {
        if (intCorporateId > 0) {
          if (objSharedPreferences.getBoolean("verification_code", false)) {
            if (edtToken.getText().toString().trim().length() > 0)
              validateGPSSupport();
            else {
              boolBtnClicked = false;
              Toast.makeText(PassengerInfoActivity.this, "Please enter verification code", Toast.LENGTH_SHORT).show();
            }
          } else
            validateGPSSupport();
        } else {
          boolBtnClicked = false;
          Toast.makeText(PassengerInfoActivity.this, "Please select corporate details", Toast.LENGTH_SHORT).show();
        }
      } else if (boolPDQ)
        validateGPSSupport();
      else if(boolFOC){
        if(edtFOCComment.getText().toString().trim().length() > 0) {
          if(Constant.isGPSSupported(PassengerInfoActivity.this)){
            // A stored fix lets the booking continue at once. Otherwise it waits for one, as
            // described in validateGPSSupport.
            if (dblLat != 0.0 && dblLng != 0.0){
              disableButtons();
              decideNextCall();
            } else {
              showProgressBar();
              boolLocationTimeout = true;
              // The timeout and the location callback both check boolLocationTimeout, so
              // decideNextCall runs only once. If 3000 ms pass first, the booking goes on with
              // whatever coordinates are stored.
              objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);
              Toast.makeText(PassengerInfoActivity.this, "Fetching Location....", Toast.LENGTH_SHORT).show();
              getCurrentLocation(true);
              // Buttons are disabled while waiting, so a second tap can't start another attempt.
              disableButtons();
            }
          } else{
            disableButtons();
            decideNextCall();
          }
        } else {
          boolBtnClicked = false;
          Toast.makeText(PassengerInfoActivity.this, "Please enter FOC booking reason", Toast.LENGTH_SHORT).show();
        }
      }else
        validateGPSSupport();
    } else {
      boolBtnClicked = false;
      Toast.makeText(PassengerInfoActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Shared location gate for every method except FOC. On devices without GPS support the booking
   * goes on at once, and the request then carries 0,0.
   */
  private void validateGPSSupport(){
    if (Constant.isGPSSupported(PassengerInfoActivity.this)) {
      if (dblLat != 0.0 && dblLng != 0.0){
        disableButtons();
        decideNextCall();
      }
      else{
        showProgressBar();
        boolLocationTimeout = true;
        // The timeout and the location callback both test and clear boolLocationTimeout, so
        // exactly one of them calls decideNextCall. After 3000 ms without a fix, the booking
        // continues with the coordinates still at 0.0.
        objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);
        Toast.makeText(PassengerInfoActivity.this, "Fetching Location....", Toast.LENGTH_SHORT).show();
        getCurrentLocation(true);
        disableButtons();
      }
    } else {
      disableButtons();
      decideNextCall();
    }
  }

  /**
   * Checked in this order: reservation, FOC, voucher permission, then a direct booking. A
   * reservation therefore never sees the FOC or voucher dialogs.
   */
  private void decideNextCall() {
    if (boolReserveTicket) {
      AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(PassengerInfoActivity.this);
      objAlertDialog.setTitle("Reserve Ticket");
      objAlertDialog.setCancelable(false);
      objAlertDialog.setMessage("Are you sure, you want to reserve seats?");
      objAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // A confirmed reservation forces cash, pending, no gateway and no voucher whatever the
          // spinner shows. The response handler then ends on its reservation branch without
          // printing.
          boolReserveTicket = true;
          boolMPesa = false;
          strPaymentMethod = "cash";
          strStatus = "pending";
          fltVoucherAmount = 0;
          makeBookTicketApiCall();
        }
      });
      objAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Declining only re-enables the buttons. Passenger details and payment state stay as
          // entered.
          enableButtons();
          dialog.dismiss();
        }
      });
      AlertDialog objDialog = objAlertDialog.create();
      objDialog.show();
    } else if(boolFOC){
      showFOCInformationDialog();
    } else if (boolApplyVoucher)
      openVoucherCodeDialog();
    else
      makeBookTicketApiCall();
  }

  private void showFOCInformationDialog(){
    AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(PassengerInfoActivity.this);
    // Two bold red spans cover the whole label and the zero amount, and they are put inside the
    // plain message text with a SpannableStringBuilder.
    SpannableString objSpannableString = new SpannableString("FOC (Free Of Charge)");
    objSpannableString.setSpan(new StyleSpan(Typeface.BOLD),0,objSpannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    objSpannableString.setSpan(new ForegroundColorSpan(Color.RED),0,objSpannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannableString objCurrencySpannable = new SpannableString("0 "+strCurrencyName);
    objCurrencySpannable.setSpan(new StyleSpan(Typeface.BOLD),0,objCurrencySpannable.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    objCurrencySpannable.setSpan(new ForegroundColorSpan(Color.RED),0,objCurrencySpannable.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannableStringBuilder objFinalText = new SpannableStringBuilder();
    objFinalText.append("You have selected payment method ").append(objSpannableString).append(". So value of ticket would be ").append(objCurrencySpannable);
    objAlertDialog.setMessage(objFinalText);
    objAlertDialog.setCancelable(false);
    objAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();

        // The request still carries the listed seat prices and payment method foc. Only the
        // printed fare is forced to 0.
        makeBookTicketApiCall();
      }
    });
    objAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        enableButtons();
      }
    });
    AlertDialog objAlert = objAlertDialog.create();
    objAlert.show();
  }

  private float getDiscountForCurrentTicket(float fltCurrentTicketPrice, float fltDiscount) {
    // The ticket's share of the batch discount matches its share of fares plus luggage. For
    // example, with a total of 900 and luggage of 100, a 400 ticket is 40% of 1000, so a discount
    // of 50 gives it 20.
    float fltCurrentTicketPercent = (fltCurrentTicketPrice * 100) / (fltTotal + fltLuggageTotal);
    float fltCurrentTicketDiscount = (fltCurrentTicketPercent * fltDiscount) / 100;
    System.out.println("Final Discount for this item==>" + fltCurrentTicketDiscount);
    return fltCurrentTicketDiscount;
  }

  /**
   * Returns false when smitPrinter is null or when querying the status throws.
   */
  private boolean getSmitPrinterStatus() {
    try {
      if (smitPrinter != null) {
        System.out.println("Final print=>" + smitPrinter.toString());
        // The value returned by getStatus is not read. Only an exception counts as the printer
        // being unavailable.
        smitPrinter.getStatus();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return smitPrinter != null;
  }

  public void printSmackSdkTicket(String strTicketNo, JSONObject objPassengerObject, boolean boolLast, String strResponseMessage, String strSeatName,
                                  float fltServiceCharge, float fltCurrentTicketPrice, float fltCurrentLuggagePrice, float fltCurrentVoucherAmount) throws JSONException {
    // Without the SDK printer nothing is built, and the response handler falls back to
    // printTicket.
    if (smitPrinter == null) {
      return;
    }
    try {
      // The ticket number is turned into a 200 by 200 image by Constant.textToImage and registered
      // as barcode.jpg, which getImageRow refers to further down.
      smitPrinter.addImage("barcode.jpg", Constant.textToImage(objPassengerObject.getString("userTicketNo"),200,200));
    } catch (WriterException e) {
      e.printStackTrace();
    }
    JSONArray arrobjTickets = new JSONArray();
    // Title rows take text, a pixel size and a 1 or 0 flag, and table rows take a label and a
    // value. Their order here is the printed order.
    arrobjTickets.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
    if (objSharedPreferences.getString("company_phone", "").length() > 0)
      arrobjTickets.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
    arrobjTickets.put(Constant.getTitleRow("Bus Ticket Receipt", "20px", 1));
    arrobjTickets.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
    arrobjTickets.put(Constant.getTableRow("BOOKING REF :", strTicketNo));
    arrobjTickets.put(Constant.getTableRow("Booking Date :", DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy")));
    arrobjTickets.put(Constant.getTableRow("Booking Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
    arrobjTickets.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
    arrobjTickets.put(Constant.getTableRow("TICKET NUMBER :", objPassengerObject.getString("userTicketNo")));
    arrobjTickets.put(Constant.getTableRow("PASSENGER :", objPassengerObject.getString("name")));
    arrobjTickets.put(Constant.getTableRow("Tell No :", objPassengerObject.getString("mobile")));
    // Shuttle receipts leave out the travel date, the same as printTicket.
    if (!boolShuttle)
      arrobjTickets.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", strDate)));
    arrobjTickets.put(Constant.getTableRow("Seat No :", strSeatName));
    arrobjTickets.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
    arrobjTickets.put(Constant.getTableRow("Bus Number :", strBusRegNo));
    arrobjTickets.put(Constant.getTitleRow(strTitle, "18px", 1));
    if (boolSchedule) {
      // Report time is Constant.getThirtyMinuteBeforeTime applied to the departure time, and is
      // printed only for scheduled trips.
      arrobjTickets.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strDepartureTime.trim(), "hh:mm a")));
      arrobjTickets.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strDepartureTime.trim(), "hh:mm a")));
    }
    if (fltCurrentLuggagePrice > 0.0f)
      arrobjTickets.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(fltCurrentLuggagePrice))));
    if (fltCurrentVoucherAmount > 0.0f)
      arrobjTickets.put(Constant.getTableRow("Voucher Amount :", Constant.getFormattedAmount(String.valueOf(fltCurrentVoucherAmount))));
    // FOC receipts always show a zero fare, whatever price was worked out for the ticket.
    if (boolFOC)
      arrobjTickets.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(String.valueOf(0)) + " " + strCurrencyName));
    else
      arrobjTickets.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(String.valueOf(fltCurrentTicketPrice)) + " " + strCurrencyName));
    arrobjTickets.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
    arrobjTickets.put(Constant.getTableRow("Booked By :", objSharedPreferences.getString("user_name", "")));
    arrobjTickets.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
    arrobjTickets.put(Constant.getImageRow("barcode.jpg"));
    arrobjTickets.put(Constant.getTitleRow("Terms & Conditions Apply", "18px", 1));
    arrobjTickets.put(Constant.getTitleRow(objSharedPreferences.getString("terms", ""), "15px", 0));
    arrobjTickets.put(Constant.getTitleRow("--------Powered By Tixora--------", "16px", 1));
    // The rows are wrapped with border 0 and handed over as a JSON string. Printing starts only
    // when the response handler calls beginPrint.
    JSONObject objTableObject = new JSONObject();
    objTableObject.put("border", 0);
    objTableObject.put("table", arrobjTickets);
    System.out.println("Final Table=>" + objTableObject.toString());
    smitPrinter.printTable(objTableObject.toString());
  }

  public void printTicket(String strTicketNo, JSONObject objPassengerObject, boolean boolLast, String strResponseMessage, String strSeatName,
                          float fltServiceCharge, float fltCurrentTicketPrice, float fltCurrentLuggagePrice, float fltCurrentVoucherAmount) throws JSONException {
    // The body uses padded labels so the values line up as plain text. The header, company phone,
    // title and terms are kept in separate strings so that alignment and size commands can be sent
    // between them.
    StringBuilder objBuilder = new StringBuilder();
    objBuilder.append("BOOKING REF     : " + strTicketNo + "\n");
    objBuilder.append("Booking Date    : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy") + "\n");
    objBuilder.append("Booking Time    : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
    objBuilder.append("--------------------------------" + "\n");
    objBuilder.append("TICKET NUMBER  : " + objPassengerObject.getString("userTicketNo") + "\n");
    objBuilder.append("PASSENGER      : " + objPassengerObject.getString("name") + "\n");
    objBuilder.append("Tell No        : " + objPassengerObject.getString("mobile") + "\n");
    if (!boolShuttle)
      objBuilder.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", strDate) + "\n");
    objBuilder.append("Seat No        : " + strSeatName + "\n");
    objBuilder.append("--------------------------------" + "\n");
    objBuilder.append("Bus Number      : " + strBusRegNo + "\n");


    objBuilder.append(strTitle + "\n");
    if (boolSchedule) {
      objBuilder.append("Report Time     : " + Constant.getThirtyMinuteBeforeTime(strDepartureTime.trim(), "hh:mm a") + "\n");
      objBuilder.append("Departure Time  : " + Constant.getAppFormattedTime(strDepartureTime.trim(), "hh:mm a") + "\n");
    }

    if (fltCurrentLuggagePrice > 0.0f)
      objBuilder.append("Luggage Amount  : " + Constant.getFormattedAmount(String.valueOf(fltCurrentLuggagePrice)) + "\n");
    if (fltCurrentVoucherAmount > 0.0f)
      objBuilder.append("Voucher Amount  : " + Constant.getFormattedAmount(String.valueOf(fltCurrentVoucherAmount)) + "\n");
    if(boolFOC)
      objBuilder.append("Fare Price      : " + Constant.getFormattedAmount(String.valueOf(0)) + " " + strCurrencyName + "\n");
    else
      objBuilder.append("Fare Price      : " + Constant.getFormattedAmount(String.valueOf(fltCurrentTicketPrice)) + " " + strCurrencyName + "\n");
    objBuilder.append("--------------------------------" + "\n");
    objBuilder.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
    objBuilder.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");

    String strFinalString = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
    StringBuilder objCompanyBuilder = new StringBuilder();
    if (objSharedPreferences.getString("company_phone", "").length() > 0)
      objCompanyBuilder.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
    String strTicketTitle = "Bus Ticket Receipt\n--------------------------------\n";
    String strTermsTitle = "Terms & Conditions Apply\n--------------------------------";
    String strPoweredBy = "--------Powered By Tixora--------\n\n";
    String strTermCondition = objSharedPreferences.getString("terms", "");
    System.out.println("=============Final Ticket===========");
    System.out.println(strFinalString);
    System.out.println(objCompanyBuilder.toString());
    System.out.println(strTicketTitle);
    System.out.println(objBuilder.toString());
    System.out.println(strTermsTitle);
    System.out.println(strTermCondition);
    System.out.println(strPoweredBy);
    // After one failed send, later tickets in the same batch skip printing, but the boolLast steps
    // at the end still run.
    if (boolPrinterFlag) {
      try {
        // Byte 2 of the shared static Command.ESC_Align array is overwritten before each send.
        // Only its value at send time counts, and it stays changed for the next user.
        Command.ESC_Align[2] = 0x01;
        // The first send also tests the link: the rest of the receipt goes out only if it returns
        // true.
        boolean boolData = PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.ESC_Align);
        if (boolData) {
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.FS_NV);
          Command.ESC_Align[2] = 0x01;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.ESC_Align);
          // Byte 2 of GS_ExclamationMark is set only around the company name and put back to 0x00
          // straight after, so the text that follows isn't affected.
          Command.GS_ExclamationMark[2] = 0x11;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.GS_ExclamationMark);
          // All text is encoded as GBK. If that charset is unavailable, the exception skips the
          // rest of this receipt but boolLast handling still runs.
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, strFinalString.getBytes("GBK"));
          Command.ESC_Align[2] = 0x00;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.ESC_Align);
          Command.GS_ExclamationMark[2] = 0x00;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.GS_ExclamationMark);
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, objCompanyBuilder.toString().getBytes("GBK"));
          Command.ESC_Align[2] = 0x01;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.ESC_Align);
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, strTicketTitle.getBytes("GBK"));
          Command.ESC_Align[2] = 0x00;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.ESC_Align);
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, objBuilder.toString().getBytes("GBK"));
          // PrinterCommand.getBarCommand builds the barcode bytes for the ticket number, and they
          // are sent with byte 2 of the alignment array set to 0x01.
          byte[] bytBarCode = PrinterCommand.getBarCommand(objPassengerObject.getString("userTicketNo"), 0, 3, 6);
          Command.ESC_Align[2] = 0x01;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.ESC_Align);
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, bytBarCode);
          Command.ESC_Align[2] = 0x01;
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, Command.ESC_Align);
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, strTermsTitle.getBytes("GBK"));
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, strTermCondition.getBytes("GBK"));
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, strPoweredBy.getBytes("GBK"));
          // After the terms, paper is fed, cut and the printer reset, so each passenger gets a
          // separate slip.
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, PrinterCommand.POS_Set_Cut(1));
          PrinterActivity.SendDataByte(PassengerInfoActivity.this, PrinterCommand.POS_Set_PrtInit());
          // A second after sending, the print is reported both to the server through
          // UpdatePrintCount and to the local database with a count of 1.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                new UpdatePrintCount(PassengerInfoActivity.this, objPassengerObject.getString("userTicketNo")).execute();
                DatabaseHelper objDatabaseHelper = new DatabaseHelper(PassengerInfoActivity.this);
                objDatabaseHelper.updatePrintCount(objPassengerObject.getString("userTicketNo"), 1);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }, 1000);
        } else
          boolPrinterFlag = false;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    // After the last passenger the progress bar is hidden, the server message is shown and the
    // screen closes, whether or not printing happened.
    if (boolLast) {
      hideProgressBar();
      Toast.makeText(PassengerInfoActivity.this, strResponseMessage, Toast.LENGTH_SHORT).show();
      enableButtons();
      onBackPressed();
    }
  }

  private void showProgressBar() {
    progressBarCenter.setVisibility(View.VISIBLE);
  }

  private void hideProgressBar() {
    progressBarCenter.setVisibility(View.GONE);
  }

  private void getCurrentLocation(final boolean boolCheckNextFlag) {
    // A null location is ignored. Otherwise the coordinates are always stored, but a booking
    // resumes only when boolCheckNextFlag is set and the timeout hasn't fired yet, so a late fix
    // just updates the coordinates.
    final GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
      @Override
      public void gotLocation(final Location location) {
        if (location != null) {
          System.out.println("Final LatLng=>"+location.getLatitude()+"==>"+location.getLongitude());
          dblLat = location.getLatitude();
          dblLng = location.getLongitude();
          if(boolCheckNextFlag && boolLocationTimeout){
            boolLocationTimeout= false;
            objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
            hideProgressBar();
            decideNextCall();
          }
        }
      }
    };
    GetCurrentLocation objCurrentLoction = new GetCurrentLocation();
    // When getLocation returns false, a settings alert is shown. onResume then retries after the
    // user returns, if GetCurrentLocation.isFromSetting is true.
    boolean boolLocationFlag = objCurrentLoction.getLocation(PassengerInfoActivity.this, objLocationResult);
    if (!boolLocationFlag) {
      objCurrentLoction.showSettingsAlert();
    }
  }

  /**
   * Built when the activity is constructed, so it posts to the main thread's looper.
   */
  Handler objLocationTimeoutHandler = new Handler();

  Runnable objLocationTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          System.out.println("Final handler called=>");
          // Running only while the flag is still set stops a duplicate decideNextCall when the
          // location callback has already moved the booking on.
          if(boolLocationTimeout){
            boolLocationTimeout = false;
            hideProgressBar();
            decideNextCall();
            objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
          }
        }
      });
    }
  };

  private void openPaymentModeDialog() {
    // The mobile_money preference decides whether a Cash or M-Pesa choice is offered. Otherwise
    // cash is forced and booking goes ahead at once.
    if (objSharedPreferences.getBoolean("mobile_money", false)) {
      AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(PassengerInfoActivity.this);
      objAlertDialog.setTitle("Payment Mode");
      objAlertDialog.setCancelable(false);
      final CharSequence[] PAYMENT_MODES = {"Cash", "M-Pesa"};
      // Cash is preselected, but the fields change only when an item is tapped. Pressing OK
      // without tapping keeps the current payment state.
      objAlertDialog.setSingleChoiceItems(PAYMENT_MODES, 0, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (PAYMENT_MODES[which].equals("Cash")) {
            strPaymentMethod = "cash";
            strStatus = "confirmed";
            boolMPesa = false;
          } else {
            strPaymentMethod = "payment gateway";
            strStatus = "pending";
            boolMPesa = true;
          }
        }
      });
      objAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          makeBookTicketApiCall();
        }
      });
      objAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          enableButtons();
          dialog.dismiss();
        }
      });
      AlertDialog objDialog = objAlertDialog.create();
      objDialog.show();
    } else {
      strPaymentMethod = "cash";
      strStatus = "confirmed";
      boolMPesa = false;
      makeBookTicketApiCall();
    }
  }

  private void disableButtons() {
    btnReserveTicket.setEnabled(false);
    btnBookTicket.setEnabled(false);
  }

  private void enableButtons() {
    btnReserveTicket.setEnabled(true);
    btnBookTicket.setEnabled(true);
  }

  private void makeBookTicketApiCall() {
    // Disabled again here because the voucher and dialog buttons call this method directly.
    disableButtons();
    List<PassengerInfo> arrobjInfos = objPassengerInfoAdapter.getPassengerList();
    try {
      showProgressBar();
      JSONObject objPassengerName = new JSONObject(), objPassengerMobile = new JSONObject(), objPassengerAge = new JSONObject(),
          objPassengerIdNo = new JSONObject(), objPassengerGender = new JSONObject(), objTicketPrice = new JSONObject();
      String strSelectedSeats = "";

      // Per-passenger maps are keyed by seat name for standing tickets (ST_1, ST_2, ...) and by
      // seat id otherwise. selected_seats joins the same keys with a pipe, so seats 12 and 15 give
      // 12|15. Gender is always NA.
      for (int intIdx = 0; intIdx < arrobjInfos.size(); intIdx++) {
        PassengerInfo objInfo = arrobjInfos.get(intIdx);
        if (boolStand) {
          if (intIdx == arrobjInfos.size() - 1)
            strSelectedSeats += objInfo.getStrSeatName();
          else
            strSelectedSeats += objInfo.getStrSeatName() + "|";
          objPassengerName.put(objInfo.getStrSeatName(), objInfo.getStrName());
          objPassengerMobile.put(objInfo.getStrSeatName(), objInfo.getStrMobile());
          objPassengerAge.put(objInfo.getStrSeatName(), String.valueOf(objInfo.getIntAge()));
          objPassengerIdNo.put(objInfo.getStrSeatName(), objInfo.getStrIdNumber());
          objPassengerGender.put(objInfo.getStrSeatName(), "NA");
          objTicketPrice.put(objInfo.getStrSeatName(), objInfo.getFltTicketPrice());
        } else {
          if (intIdx == arrobjInfos.size() - 1)
            strSelectedSeats += objInfo.getIntSeatId();
          else
            strSelectedSeats += objInfo.getIntSeatId() + "|";
          objPassengerName.put(String.valueOf(objInfo.getIntSeatId()), objInfo.getStrName());
          objPassengerMobile.put(String.valueOf(objInfo.getIntSeatId()), objInfo.getStrMobile());
          objPassengerAge.put(String.valueOf(objInfo.getIntSeatId()), String.valueOf(objInfo.getIntAge()));
          objPassengerIdNo.put(String.valueOf(objInfo.getIntSeatId()), objInfo.getStrIdNumber());
          objPassengerGender.put(String.valueOf(objInfo.getIntSeatId()), "NA");
          objTicketPrice.put(String.valueOf(objInfo.getIntSeatId()), objInfo.getFltTicketPrice());
        }
      }
      JSONObject objParam = new JSONObject();
      objParam.put("booking_date", strDate);
      objParam.put("pickup_id", intSourceId);
      objParam.put("return_id", intDestinationId);
      objParam.put("boardingPointId", intBoardingPointId);
      objParam.put("bus_id", intBusId);
      // A corporate id is sent only for a corporate booking with a chosen id. Otherwise the value
      // is an empty string.
      objParam.put("corporate_id", (boolCorporate && intCorporateId > 0) ? String.valueOf(intCorporateId) : "");
      objParam.put("ticket_cnt", arrobjInfos.size());
      objParam.put("bs_number_of_seats", intTotalSeat);
      objParam.put("selected_seats", strSelectedSeats);
      objParam.put("standing_ticket", boolStand);
      objParam.put("available_Seats", "f");
      objParam.put("passenger", new JSONObject().put("name", objPassengerName).put("mobile", objPassengerMobile).put("age", objPassengerAge)
          .put("gender", objPassengerGender).put("id_no", objPassengerIdNo).put("ticket_price", objTicketPrice));
      objParam.put("c_email", "");
      objParam.put("c_address", "");
      objParam.put("c_city", "");
      objParam.put("c_state", "");
      objParam.put("c_zip", "");
      objParam.put("c_country", "");
      // sub_total holds seat fares only, while total adds luggage. For example, 900 plus 100 is
      // sent as 1000.0.
      objParam.put("sub_total", String.valueOf(fltTotal));
      objParam.put("tax", "0.0");
      objParam.put("luggage_amount", fltPerUnitPrice);
      objParam.put("luggage_quantity", intLuggageQty);
      objParam.put("is_luggage", boolLuggage ? 1 : 0);
      objParam.put("luggage_subtotal", fltLuggageTotal);
      objParam.put("currencyId", intSelectedCurrencyId);
      objParam.put("discount", strDiscount);
      objParam.put("total", String.valueOf(fltTotal+fltLuggageTotal));
      objParam.put("status", strStatus);
      objParam.put("payment_method", strPaymentMethod);
      // The token field is sent as transactionId. The spinner listener empties it for every method
      // except corporate.
      objParam.put("transactionId", edtToken.getText().toString().trim());
      objParam.put("foc_comment", edtFOCComment.getText().toString().trim());
      objParam.put("voucher_code", strVoucherCode);
      // This sends the voucher amount as it is before the allocation loop in the response handler
      // reduces fltVoucherAmount.
      objParam.put("voucher_amount", fltVoucherAmount);

      // Sends lat,lng when GPS is supported, which is 0.0,0.0 if the timeout passed without a fix,
      // and 0,0 otherwise.
      objParam.put("latitude_longitude", Constant.isGPSSupported(PassengerInfoActivity.this) ? dblLat+","+dblLng : "0,0");
      System.out.println("Final PARAM==>" + objParam.toString());
      CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
      RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
      objApi.bookTicket(Constant.getApiHeader(PassengerInfoActivity.this), objRequest).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          // Retrofit delivers this callback on the main thread, so views and fields can be touched
          // directly.
          hideProgressBar();
          try {
            String strResponse = Constant.getParseResponse(PassengerInfoActivity.this, response);
            System.out.println("Final Response==>" + strResponse);
            JSONObject objResult = new JSONObject(strResponse);
            // Success is judged only by the message text containing successfully.
            if (objResult.getString("message").contains("successfully")) {
              // Gateway, reservation and PDQ bookings end here without printing, checked in that
              // order. They show the server message, plus a hint for the two pending cases, and
              // close the screen.
              if (boolMPesa) {
                hideProgressBar();
                enableButtons();
                Toast.makeText(PassengerInfoActivity.this, objResult.getString("message"), Toast.LENGTH_LONG).show();
                Toast.makeText(PassengerInfoActivity.this, "Ticket is not confirmed yet.\nSo, you can print ticket from history after 5 to 15 minutes.", Toast.LENGTH_LONG).show();
                onBackPressed();
              } else if (boolReserveTicket) {
                hideProgressBar();
                enableButtons();
                Toast.makeText(PassengerInfoActivity.this, objResult.getString("message"), Toast.LENGTH_LONG).show();
                onBackPressed();
              } else if (boolPDQ) {
                hideProgressBar();
                enableButtons();
                Toast.makeText(PassengerInfoActivity.this, objResult.getString("message"), Toast.LENGTH_LONG).show();
                Toast.makeText(PassengerInfoActivity.this, "Ticket is not confirmed yet.\nSo, you can confirm it from history", Toast.LENGTH_LONG).show();
                onBackPressed();
              } else {
                // A plain sale returns one booking reference and one passangerDetails entry per
                // passenger. The key is spelled as the API sends it.
                String strTicketNo = objResult.getString("ticket_no");
                JSONArray arrobjPassengerDetails = objResult.getJSONArray("passangerDetails");
                JSONArray arrobjFinalTicket = new JSONArray();
                float fltServiceCharge = 0.0f;
                JSONObject objTrip=new JSONObject();
                // objTrip is built once for the local insert. Its arrival_time is the same
                // thirty-minutes-before value that is printed as Report Time.
                objTrip.put("tripcode",objSharedPreferences.getString("trip_code",""));
                objTrip.put("departure_time", Constant.getAppFormattedTime(strDepartureTime, "hh:mm a"));
                objTrip.put("arrival_time",Constant.getThirtyMinuteBeforeTime(strDepartureTime,"hh:mm a"));
                for (int intIdx = 0; intIdx < arrobjPassengerDetails.length(); intIdx++) {
                  fltServiceCharge = Float.parseFloat(strDiscount);
                  String strSeatName = "";
                  Float fltCurrentTicketPrice = 0.0f;
                  // Links the response passenger to the local entry by seatId to get its seat name
                  // and price. For standing tickets there is no match and no break, so the last
                  // entry's price is used, which equals the others because init split the total
                  // evenly.
                  for (int intPrice = 0; intPrice < arrobjInfos.size(); intPrice++) {
                    if (boolStand) {
                      strSeatName = "Standing Passenger";
                      fltCurrentTicketPrice = arrobjInfos.get(intPrice).getFltTicketPrice();
                    } else {
                      if (arrobjInfos.get(intPrice).getIntSeatId() == Integer.parseInt(arrobjPassengerDetails.getJSONObject(intIdx).getString("seatId"))) {
                        strSeatName = arrobjInfos.get(intPrice).getStrSeatName();
                        fltCurrentTicketPrice = arrobjInfos.get(intPrice).getFltTicketPrice();
                        break;
                      }
                    }
                  }
                  float fltCurrentLuggagePrice = 0;
                  // All the luggage is charged to the first ticket in response order. For example,
                  // luggage of 100 turns a first fare of 300 into 400 before the discount is
                  // applied.
                  if (intIdx == 0) {
                    fltCurrentLuggagePrice = fltLuggageTotal;
                    fltCurrentTicketPrice += fltLuggageTotal;
                  }
                  float fltCurrentVoucherAmount = 0, fltCurrentTicketDiscount = 0;
                  // The discount share is taken on the fare after luggage has been added, and only
                  // when the parsed discount is positive.
                  if (fltServiceCharge > 0) {
                    fltCurrentTicketDiscount = getDiscountForCurrentTicket(fltCurrentTicketPrice, fltServiceCharge);
                    fltCurrentTicketPrice -= fltCurrentTicketDiscount;
                  }
                  // The voucher is used up passenger by passenger in response order, and
                  // fltVoucherAmount itself is reduced as it goes. With a voucher of 500, a first
                  // ticket of 300 becomes 0 and leaves 200. A second ticket of 400 then becomes
                  // 200 and the voucher reaches 0, so later tickets get nothing.
                  if (fltVoucherAmount > 0) {
                    if (fltCurrentTicketPrice >= fltVoucherAmount) {
                      fltCurrentTicketPrice -= fltVoucherAmount;
                      fltCurrentVoucherAmount = fltVoucherAmount;
                      fltVoucherAmount = 0;
                    } else {
                      fltVoucherAmount -= fltCurrentTicketPrice;
                      fltCurrentVoucherAmount = fltCurrentTicketPrice;
                      fltCurrentTicketPrice = 0.0f;
                    }
                  }

                  // This record goes to local history. Both sub_total and total hold the ticket's
                  // final price after luggage, discount and voucher, and the seat is stored as ST
                  // for standing passengers.
                  JSONObject objFinalTicket = new JSONObject();
                  objFinalTicket.put("booking_reference", strTicketNo);
                  objFinalTicket.put("booking_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                  objFinalTicket.put("travel_date", strDate);
                  objFinalTicket.put("booking_time", strDepartureTime + " - 00:00 AM");
                  objFinalTicket.put("busRegNo", strBusRegNo);
                  objFinalTicket.put("luggage_subtotal", String.valueOf(fltCurrentLuggagePrice));
                  objFinalTicket.put("ticketId", arrobjPassengerDetails.getJSONObject(intIdx).getString("userTicketNo"));
                  objFinalTicket.put("name", arrobjPassengerDetails.getJSONObject(intIdx).getString("name"));
                  objFinalTicket.put("mobile", arrobjPassengerDetails.getJSONObject(intIdx).getString("mobile"));
                  objFinalTicket.put("boardingPoint", strBoardingPoint);
                  objFinalTicket.put("seat", strSeatName.contains("Standing") ? "ST" : strSeatName);
                  objFinalTicket.put("seat_id", arrobjPassengerDetails.getJSONObject(intIdx).getString("seatId"));
                  objFinalTicket.put("from_location", strSource);
                  objFinalTicket.put("to_location", strDestination);
                  objFinalTicket.put("sub_total", fltCurrentTicketPrice);
                  objFinalTicket.put("total", fltCurrentTicketPrice);
                  objFinalTicket.put("discount_amount", fltCurrentTicketDiscount);
                  objFinalTicket.put("voucher_amount", fltCurrentVoucherAmount);
                  objFinalTicket.put("payment_method", strPaymentMethod);
                  objFinalTicket.put("currencyId", intSelectedCurrencyId);
                  objFinalTicket.put("code", strCurrencyName);
                  objFinalTicket.put("scheduleStatus",String.valueOf(boolSchedule));
                  objFinalTicket.put("country", "");
                  objFinalTicket.put("print_count", 0);
                  objFinalTicket.put("checkIn", 0);
                  objFinalTicket.put("checkOut", 0);
                  arrobjFinalTicket.put(objFinalTicket);
                  JSONObject objPassengerObject = arrobjPassengerDetails.getJSONObject(intIdx);
                  // True only for the final response entry. It drives closing the screen and the
                  // single history insert.
                  boolean boolLast = (arrobjPassengerDetails.length() == intIdx + 1) ? true : false;
                  // When the SDK printer is present, its table is built and handed over first. The
                  // check below only decides whether to start that print or fall back to the serial
                  // printer.
                  printSmackSdkTicket(strTicketNo, objPassengerObject, boolLast, objResult.getString("message"), strSeatName, fltCurrentTicketDiscount, fltCurrentTicketPrice, fltCurrentLuggagePrice, fltCurrentVoucherAmount);
                  if (getSmitPrinterStatus()) {
                    // Gray level 15 is set before the queued table is printed.
                    smitPrinter.setGray((byte) 15);
                    smitPrinter.beginPrint();
                    // Same delayed server and local print-count update as in printTicket.
                    new Handler().postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        try {
                          new UpdatePrintCount(PassengerInfoActivity.this, objPassengerObject.getString("userTicketNo")).execute();
                          DatabaseHelper objDatabaseHelper = new DatabaseHelper(PassengerInfoActivity.this);
                          objDatabaseHelper.updatePrintCount(objPassengerObject.getString("userTicketNo"), 1);
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                      }
                    }, 1000);
                    // finish does not stop this loop, so the history insert below still runs for
                    // the last passenger.
                    if (boolLast) {
                      hideProgressBar();
                      Toast.makeText(PassengerInfoActivity.this, objResult.getString("message"), Toast.LENGTH_SHORT).show();
                      enableButtons();
                      onBackPressed();
                    }
                  } else
                    printTicket(strTicketNo, objPassengerObject, boolLast, objResult.getString("message"), strSeatName, fltCurrentTicketDiscount, fltCurrentTicketPrice, fltCurrentLuggagePrice, fltCurrentVoucherAmount);
                  // The whole batch, with its trip details, is written to the local database in
                  // one call once every ticket has been built.
                  if (boolLast) {
                    DatabaseHelper objDatabaseHelper = new DatabaseHelper(PassengerInfoActivity.this);
                    objDatabaseHelper.insertPassengerManifestOrBookingHistory(arrobjFinalTicket,objTrip);
                  }
                }
              }
            } else {
              // Any other message counts as a failure: it is shown and the screen closes, so the
              // user starts the booking again.
              Toast.makeText(PassengerInfoActivity.this, objResult.getString("message"), Toast.LENGTH_LONG).show();
              enableButtons();
              hideProgressBar();
              onBackPressed();
            }
          } catch (JSONException e) {
            // The progress bar was already hidden at the top, so only the buttons and the
            // in-progress flag need resetting to allow a retry.
            e.printStackTrace();
            enableButtons();
            boolBtnClicked = false;
            Toast.makeText(PassengerInfoActivity.this, "Unable to read the booking response, please try again", Toast.LENGTH_LONG).show();
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          // Every network failure re-enables booking. Only a No route to host message also shows a
          // toast and restarts the app at the dashboard; other failures pass without a message.
          hideProgressBar();
          enableButtons();
          boolBtnClicked = false;
          if (t.getMessage() != null && t.getMessage().contains("No route to host")) {
            Toast.makeText(PassengerInfoActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
            redirectToDashboard();
          }
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void openVoucherCodeDialog() {
    // The dialog uses a custom layout and can't be dismissed by tapping outside, so leaving it
    // means Cancel, which re-enables the buttons, or Continue, which books.
    AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(PassengerInfoActivity.this);
    objAlertDialog.setTitle("Do You Want To Apply Voucher?");
    View objParneView = getLayoutInflater().inflate(R.layout.apply_voucher_code, null);
    EditText edtVoucherCode = objParneView.findViewById(R.id.edt_voucher_code);
    ImageView imgClear = objParneView.findViewById(R.id.img_clear_voucher_code);
    TextView txtVoucherCode = objParneView.findViewById(R.id.txt_voucher_code_details);
    Button btnCancel = objParneView.findViewById(R.id.btn_cancel_voucher_code);
    Button btnApplyVoucherCode = objParneView.findViewById(R.id.btn_apply_voucher_code);
    Button btnContinue = objParneView.findViewById(R.id.btn_continue_voucher_code);
    objAlertDialog.setView(objParneView);
    objAlertDialog.setCancelable(false);
    final AlertDialog objDialog = objAlertDialog.create();
    imgClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing drops both the stored code and amount, so Continue then books with no voucher.
        txtVoucherCode.setVisibility(View.GONE);
        edtVoucherCode.setText("");
        btnApplyVoucherCode.setVisibility(View.VISIBLE);
        imgClear.setVisibility(View.GONE);
        edtVoucherCode.setEnabled(true);
        strVoucherCode = "";
        fltVoucherAmount = 0;
      }
    });
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        enableButtons();
        objDialog.cancel();
      }
    });
    btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Continue books with whatever voucher state is stored at this point, whether a validated
        // voucher or none.
        makeBookTicketApiCall();
        objDialog.cancel();
      }
    });

    btnApplyVoucherCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A blank code shows a field error and makes no network call.
        if (edtVoucherCode.getText().toString().trim().length() > 0) {
          validateVoucherCode(edtVoucherCode.getText().toString().trim());
        } else {
          edtVoucherCode.setError("Enter valid voucher code");
        }
      }

      // The parameter shadows the field of the same name, so the success branch writes the field
      // through PassengerInfoActivity.this.
      private void validateVoucherCode(String strVoucherCode) {
        ProgressDialog objProgressDialog = new ProgressDialog(PassengerInfoActivity.this);
        objProgressDialog.setMessage("Please wait");
        objProgressDialog.setCancelable(false);
        objProgressDialog.show();
        try {
          JSONObject objParam = new JSONObject().put("voucherCode", strVoucherCode).put("currencyId", intSelectedCurrencyId);
          System.out.println("Final Param=>" + objParam.toString());
          CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
          RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
          objApi.validateVoucherCode(Constant.getApiHeader(PassengerInfoActivity.this), objRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
              objProgressDialog.dismiss();
              String strResponse = Constant.getParseResponse(PassengerInfoActivity.this, response);
              try {
                JSONObject objResult = new JSONObject(strResponse);
                // On success the input is locked and the code and amount are stored, and a summary
                // of the amount still to pay is shown. On failure any earlier voucher is dropped
                // and the server message is shown in dark red.
                if (objResult.getBoolean("isSuccess")) {
                  edtVoucherCode.setEnabled(false);
                  edtVoucherCode.clearFocus();
                  imgClear.setVisibility(View.VISIBLE);
                  txtVoucherCode.setVisibility(View.VISIBLE);
                  btnCancel.setVisibility(View.VISIBLE);
                  PassengerInfoActivity.this.strVoucherCode = strVoucherCode;
                  // The amount arrives as a string and is parsed as a float. It later feeds
                  // voucher_amount and the per-ticket allocation.
                  fltVoucherAmount = Float.parseFloat(objResult.getString("voucher_amount"));
                  SpannableStringBuilder objBuilder = getSpannableText(objResult.getString("voucher_amount"), objResult.getString("currencyCode"));
                  txtVoucherCode.setText(objBuilder);
                  btnApplyVoucherCode.setVisibility(View.GONE);
                  btnCancel.setVisibility(View.VISIBLE);
                } else {
                  PassengerInfoActivity.this.strVoucherCode = "";
                  fltVoucherAmount = 0;
                  imgClear.setVisibility(View.VISIBLE);
                  txtVoucherCode.setVisibility(View.VISIBLE);
                  txtVoucherCode.setText(objResult.getString("message"));
                  txtVoucherCode.setTextColor(Color.parseColor("#990000"));
                }
              } catch (JSONException e) {
                Toast.makeText(PassengerInfoActivity.this, "Something went wrong.Please try again", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
              }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
              objProgressDialog.dismiss();
              if (t.getMessage() != null && t.getMessage().contains("No route to host")) {
                Toast.makeText(PassengerInfoActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                redirectToDashboard();
              }
            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    objDialog.show();
  }

  private SpannableStringBuilder getSpannableText(String strAmount, String strCurrencyCode) {
    // Amount left to pay is fares plus luggage minus the discount, minus the voucher, floored at
    // 0. For example, 900 + 100 - 50 = 950, so a 200 voucher leaves 750, and a 1000 voucher leaves
    // 0. This figure is only shown on screen.
    float fltRemainingAmount = (Float.parseFloat(strAmount) < fltTotal + fltLuggageTotal - Float.parseFloat(strDiscount)) ?
        (fltTotal + fltLuggageTotal - Float.parseFloat(strDiscount)) - Float.parseFloat(strAmount) : 0;
    SpannableStringBuilder objBuilder = new SpannableStringBuilder();
    SpannableString objVoucherAppliedSpannable = new SpannableString("Voucher applied successfully of amount ");
    objVoucherAppliedSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#009900")), 0, objVoucherAppliedSpannable.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannableString objAmountSpannable = new SpannableString(Constant.getFormattedAmount(strAmount) + " " + strCurrencyCode);
    objAmountSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, objAmountSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    objAmountSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#009900")), 0, objAmountSpannable.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannableString objYouHaveToPaySpannable = new SpannableString(" and you have to pay ");
    objYouHaveToPaySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#009900")), 0, objYouHaveToPaySpannable.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannableString objRemainingAmount = new SpannableString(Constant.getFormattedAmount(String.valueOf(fltRemainingAmount)) + " " + strCurrencyCode);
    objRemainingAmount.setSpan(new StyleSpan(Typeface.BOLD), 0, objRemainingAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    objRemainingAmount.setSpan(new ForegroundColorSpan(Color.parseColor("#009900")), 0, objRemainingAmount.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    objBuilder.append(objVoucherAppliedSpannable).append(objAmountSpannable).append(objYouHaveToPaySpannable).append(objRemainingAmount);
    return objBuilder;
  }

  public void backToPreviousPage(View view) {
    onBackPressed();
  }

  public void goToDashboard(View view) {
    redirectToDashboard();
  }

  public void redirectToDashboard() {
    Intent intent = new Intent(PassengerInfoActivity.this, DashboardActivity.class);
    // NEW_TASK together with CLEAR_TASK empties the task, so the dashboard becomes its only
    // activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // Every completion path goes through here. It hides the keyboard and finishes this screen
    // instead of using the default back handling.
    Constant.hideSoftKeyboard(PassengerInfoActivity.this);
    finish();
  }

  /**
   * The background step only enqueues the request. Retrofit then runs the callback, which fills
   * arrobjCorporates later.
   */
  private class FetchCorporateList extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        // The field is pointed at a new empty list, which the callback fills. An adapter built by
        // setCorporateUI after this point shows those entries.
        arrobjCorporates = new ArrayList<>();
        JSONObject objParams = new JSONObject().put("corporate_service", "ticket");
        System.out.println("Final Params=>" + objParams.toString());
        RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
        CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
        objApi.getCorporateList(Constant.getApiHeader(PassengerInfoActivity.this), objRequestBody).enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
              String strResponseBody = Constant.getParseResponse(PassengerInfoActivity.this, response);
              JSONObject objResponse = new JSONObject(strResponseBody);
              // Corporates are added only when isSuccess is true, each as a Common with its id and
              // name. A failed call leaves the list empty.
              if (objResponse.getBoolean("isSuccess")) {
                JSONArray arrobjCorporate = objResponse.getJSONArray("corporateList");
                for (int intIdx = 0; intIdx < arrobjCorporate.length(); intIdx++) {
                  Common objCommon = new Common();
                  objCommon.setIntId(arrobjCorporate.getJSONObject(intIdx).getInt("corporateId"));
                  objCommon.setStrName(arrobjCorporate.getJSONObject(intIdx).getString("corporateName"));
                  arrobjCorporates.add(objCommon);
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {

          }
        });
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return null;
    }
  }

  /**
   * Reports one printed ticket, strTicketNumber, to the server.
   */
  private class UpdatePrintCount extends AsyncTask<Void, Void, Void> {
    private Context objContext;
    private String strTicketNumber;

    public UpdatePrintCount(Context objContext, String strTicketNumber) {
      this.objContext = objContext;
      this.strTicketNumber = strTicketNumber;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        // The body is a JSON array with one record holding the ticket id, type ticket and the
        // current time. The reply is only logged.
        JSONArray objArray = new JSONArray();
        objArray.put(new JSONObject()
            .put("ticketId", strTicketNumber)
            .put("type", "ticket")
            .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        System.out.println("Final Print Params==>" + objArray.toString());
        CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
        RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objArray.toString());
        objApi.getPrintCount(Constant.getApiHeader(PassengerInfoActivity.this), objRequest).enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // The context passed to the constructor is used to parse the reply.
            String strResponse = Constant.getParseResponse(objContext, response);
            System.out.println("Final Print Response=>" + strResponse);
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {

          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
  }
}
