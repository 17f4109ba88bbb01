/*
 * Collects name, last name, mobile and ID number for each seat of a bus booking, then books and
 * prints one ticket per passenger. onCreate copies the trip, fare and luggage extras into fields,
 * and init builds one PosPassengerInfo row per seat for PosPassengerInfoAdapter.
 * validateAndBookTicket reads the rows back and builds per-seat JSON maps. With a network it posts
 * the booking and prints from the server reply; without one it prints from locally generated
 * ticket numbers and stores the booking JSON in the database. Each ticket is queued on smitPrinter
 * first, falls back to the plain-text printer paths, and gets a print count recorded remotely or
 * locally.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.pos.adapter.PosPassengerInfoAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosPassengerInfo;
import com.dorrito.pos.office.pos.util.PassengerSync;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.QrcodeOrBarcode;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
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
 * The printer handles smitPrinter, mobiWirePrinter and printInterfaceService, along with
 * serviceConnection and getPrintIntent, are not declared here and so are inherited through
 * PosBaseActivity. This class only binds the service and calls into those handles; it never
 * assigns them.
 */
public class PosPassengerInfoActivity extends PosBaseActivity {
   private Button btnBookTicket;
   private SharedPreferences objSharedPreferences;
   /**
    * intTotalSeat is the number of standing places to create when boolStand is set, and it is also
    * sent as bs_number_of_seats in both paths. The id fields go into the booking JSON, and
    * intSourceId with intDestinationId also key the local seat rows and the departure time lookup.
    */
   private int intBusId, intSourceId, intDestinationId, intBoardingPointId, intSelectedCurrencyId, intTotalSeat;
   private String strTitle, strDate, strDepartureTime, strDiscount, strCurrencyName, strBoardingPoint, strSource, strDestination;
   /**
    * fltTotal is the fare for all seats without luggage. The booking total sent is fltTotal +
    * fltLuggageTotal, and fltPerUnitPrice is only forwarded as luggage_amount. getFloatExtra falls
    * back to 0f, so these boxed fields are never null after onCreate.
    */
   private Float fltTotal, fltLuggageTotal, fltPerUnitPrice;
   private DatabaseHelper objDatabaseHelper;
   /**
    * boolStand switches standing mode on. Rows are then named ST_1 to ST_n with equal prices, the
    * per-field JSON maps are keyed by seat name instead of seat id, and no local seat rows are
    * written offline.
    */
   private boolean boolStand, boolLuggage;
   private ListView listViewPassengerInfo;
   private PosPassengerInfoAdapter objPassengerInfoAdapter;
   /**
    * This list is handed to the adapter. validateAndBookTicket reads passengers back through the
    * adapter's getPassengerList rather than from this field.
    */
   private List<PosPassengerInfo> arrobjPassengerInfos;
   private RelativeLayout progressBarCenter;
   private int intPassengerCount, intLuggageQty;
   /**
    * Sent as the latitude_longitude text, for example "0.0,0.0" until getCurrentLocation stores a
    * non-null fix.
    */
   private double dblLat = 0.0, dblLng = 0.0;
   /**
    * Set true when a booking attempt starts. It is reset to false on a validation failure, a
    * server rejection, a connection failure and in onBookingError. Both success paths leave it
    * true because the screen finishes right after.
    */
   private boolean boolBtnClicked = false;
   /**
    * Becomes true the first time mobiWirePrinter reports printer status 1 and paper status 1.
    * Nothing in this class sets it back to false, so once set it keeps selecting that printer for
    * every later ticket printed by this activity.
    */
   private boolean boolMobiWirePrinter = false;
   /**
    * Cleared when the first raw send through PrinterActivity.SendDataByte returns false. From then
    * on, printTicket and printOfflineTicket skip the raw printer path for the rest of this
    * activity's life.
    */
   private boolean boolPrinterFlag = true;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_passenger_info_pos);
      // Each extra falls back to 0, 0f, false or null when missing. The booking and printing code
      // later reads the date, discount, deptTime and name strings directly, so callers are
      // expected to supply them all.
      boolStand = getIntent().getBooleanExtra("stand", false);
      intBusId = getIntent().getIntExtra("busId", 0);
      intSourceId = getIntent().getIntExtra("source", 0);
      intDestinationId = getIntent().getIntExtra("destination", 0);
      intBoardingPointId = getIntent().getIntExtra("boardingPoint", 0);
      intSelectedCurrencyId = getIntent().getIntExtra("currencyId", 0);
      intTotalSeat = getIntent().getIntExtra("totalSeat", 0);
      // total is the fare sum for every seat before luggage. In standing mode init divides it
      // evenly across intTotalSeat rows.
      fltTotal = getIntent().getFloatExtra("total", 0f);
      strDate = getIntent().getStringExtra("date");
      strDiscount = getIntent().getStringExtra("discount");
      strTitle = getIntent().getStringExtra("routeTitle");
      strDepartureTime = getIntent().getStringExtra("deptTime");
      strCurrencyName = getIntent().getStringExtra("currencyName");
      strBoardingPoint = getIntent().getStringExtra("point");
      strSource = getIntent().getStringExtra("src");
      strDestination = getIntent().getStringExtra("dest");
      // luggagePrice is the whole luggage charge, which the offline path adds once to the first
      // passenger's ticket. luggagePerUnitPrice and luggageQty are only forwarded in the booking
      // JSON.
      boolLuggage = getIntent().getBooleanExtra("isLuggage", false);
      fltLuggageTotal = getIntent().getFloatExtra("luggagePrice", 0f);
      fltPerUnitPrice = getIntent().getFloatExtra("luggagePerUnitPrice", 0f);
      intLuggageQty = getIntent().getIntExtra("luggageQty", 0);
      // These preferences supply the api_token sent with every request, trip_code, and the company
      // and user details printed on receipts. They also hold the duplicate-print flags that
      // UpdatePrintPermission writes.
      objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
      // One DatabaseHelper serves all local writes here: seat rows, manifest and booking history,
      // the offline booking JSON and print counts.
      objDatabaseHelper = new DatabaseHelper(this);
      // init needs both the views inflated by setContentView and the extras read above, so it must
      // stay after both.
      init();
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // Runs on every touch anywhere in the window, before the touched view gets the event. The
      // keyboard closes and the list drops focus on each tap, and a tapped input can then take
      // focus again through the normal dispatch that follows.
      Constant.hideSoftKeyboard(PosPassengerInfoActivity.this);
      listViewPassengerInfo.clearFocus();
      return super.dispatchTouchEvent(ev);
   }

   private void init() {
      btnBookTicket = (Button) findViewById(R.id.btn_book_ticket);
      listViewPassengerInfo = (ListView) findViewById(R.id.listview_passenger_info);
      progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);
      arrobjPassengerInfos = new ArrayList<>();
      // Standing mode makes its own rows, with seat ids 1 to intTotalSeat that stand for no real
      // seat. For example, total 1500 with 3 places gives ST_1, ST_2 and ST_3 at 500 each. With
      // intTotalSeat 0 the loop makes no rows, so the division never runs.
      if (boolStand) {
         for (int i = 1; i <= intTotalSeat; i++) {
            PosPassengerInfo objPosPassengerInfo = new PosPassengerInfo();
            objPosPassengerInfo.setIntSeatId(i);
            objPosPassengerInfo.setStrSeatName("ST_" + i);
            objPosPassengerInfo.setFltTicketPrice(fltTotal / intTotalSeat);
            arrobjPassengerInfos.add(objPosPassengerInfo);
         }
      } else {
         // seatids, prices and seatnames are read as parallel lists indexed together. All three
         // must be present and as long as seatids, and each price must be text that
         // Float.parseFloat accepts, or init throws before the list is shown.
         ArrayList<Integer> arrSeatIds = getIntent().getIntegerArrayListExtra("seatids");
         ArrayList<String> arrstrPrices = getIntent().getStringArrayListExtra("prices");
         ArrayList<String> arrstrSeatNames = getIntent().getStringArrayListExtra("seatnames");
         for (int i = 0; i < arrSeatIds.size(); i++) {
            PosPassengerInfo objPosPassengerInfo = new PosPassengerInfo();
            objPosPassengerInfo.setIntSeatId(arrSeatIds.get(i));
            objPosPassengerInfo.setStrSeatName(arrstrSeatNames.get(i));
            objPosPassengerInfo.setFltTicketPrice(Float.parseFloat(arrstrPrices.get(i)));
            arrobjPassengerInfos.add(objPosPassengerInfo);
         }
      }
      // The adapter holds this same list, and edits typed into the rows are read back later
      // through getPassengerList.
      objPassengerInfoAdapter = new PosPassengerInfoAdapter(this, R.layout.passenger_info_item, arrobjPassengerInfos);
      listViewPassengerInfo.setAdapter(objPassengerInfoAdapter);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The bind here and the unbind in onStop form a pair around the visible period of the
      // screen, using the inherited serviceConnection.
      bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
   }

   @Override
   protected void onStop() {
      // Unbinding happens before super.onStop, mirroring the bind done in onResume.
      unbindService(serviceConnection);
      super.onStop();
   }

   /**
    * Has the View-argument signature Android uses for layout onClick handlers, and only forwards
    * to validateAndBookTicket.
    */
   public void bookTicket(View v) {
      validateAndBookTicket();
   }

   /**
    * Runs on the main thread. It does validation and JSON assembly, and in the offline branch also
    * all printing and database writes; the online branch hands off at enqueue. Any JSONException,
    * RemoteException or WriterException thrown in this method ends in onBookingError.
    */
   public void validateAndBookTicket() {
      boolBtnClicked = true;
      Constant.hideSoftKeyboard(PosPassengerInfoActivity.this);
      listViewPassengerInfo.clearFocus();
      // The rows are taken as the adapter holds them, so the values typed into the list are what
      // gets validated and sent.
      List<PosPassengerInfo> arrAllPassengers = objPassengerInfoAdapter.getPassengerList();
      try {
         JSONObject objJsonName = new JSONObject();
         JSONObject objJsonLastName = new JSONObject();
         JSONObject objJsonMobile = new JSONObject();
         JSONObject objJsonAge = new JSONObject();
         JSONObject objJsonIdNo = new JSONObject();
         JSONObject objJsonGender = new JSONObject();
         JSONObject objJsonTicketPrice = new JSONObject();
         JSONObject objJsonStanding = new JSONObject();
         JSONObject objJsonTicketNumbers = new JSONObject();
         // One generated ticket number is used per passenger, by position i, so this list must
         // hold at least as many entries as arrAllPassengers. The online branch sends them to the
         // server in ticket_number. The offline branch prints them and stores them as ticket ids.
         ArrayList<String> arrstrTicketNumbers = Constant.getTicketNumbers(objSharedPreferences.getString("company_name", ""), arrAllPassengers.size(), 33);
         boolean boolDataFound = true;
         // Collects the seat keys joined by a pipe, with no trailing pipe. Seat ids 4, 7 and 9
         // give "4|7|9", and standing places give "ST_1|ST_2".
         String strSelectedSeat = "";
         // Validation stops at the first passenger lacking name, last name, mobile or ID number;
         // a field that is null or blank counts as missing. Age is not checked, and gender is
         // always sent as NA.
         for (int i = 0; i < arrAllPassengers.size(); i++) {
            PosPassengerInfo objPassenger = arrAllPassengers.get(i);
            if (objPassenger.getStrName() != null && !objPassenger.getStrName().trim().isEmpty() &&
                    objPassenger.getStrLastName() != null && !objPassenger.getStrLastName().trim().isEmpty() &&
                    objPassenger.getStrMobile() != null && !objPassenger.getStrMobile().trim().isEmpty() &&
                    objPassenger.getStrIdNumber() != null && !objPassenger.getStrIdNumber().trim().isEmpty()) {
               // Standing rows are keyed by seat name (ST_n) in every per-field map, and seated
               // rows by the seat id as text. Apart from that key, the two branches fill identical
               // entries, so all maps share one key per passenger.
               if (boolStand) {
                  if (i == arrAllPassengers.size() - 1) {
                     strSelectedSeat += objPassenger.getStrSeatName();
                  } else {
                     strSelectedSeat += objPassenger.getStrSeatName() + "|";
                  }
                  objJsonName.put(objPassenger.getStrSeatName(), objPassenger.getStrName());
                  objJsonLastName.put(objPassenger.getStrSeatName(), objPassenger.getStrLastName());
                  objJsonMobile.put(objPassenger.getStrSeatName(), objPassenger.getStrMobile());
                  objJsonAge.put(objPassenger.getStrSeatName(), String.valueOf(objPassenger.getIntAge()));
                  objJsonIdNo.put(objPassenger.getStrSeatName(), objPassenger.getStrIdNumber());
                  objJsonGender.put(objPassenger.getStrSeatName(), "NA");
                  objJsonTicketPrice.put(objPassenger.getStrSeatName(), objPassenger.getFltTicketPrice());
                  // is_Standing repeats boolStand for each passenger, so every passenger in one
                  // booking carries the same value.
                  objJsonStanding.put(objPassenger.getStrSeatName(), boolStand);
                  // ticket_number pairs each seat key with the generated number at the same index
                  // i.
                  objJsonTicketNumbers.put(objPassenger.getStrSeatName(), arrstrTicketNumbers.get(i));
               } else {
                  if (i == arrAllPassengers.size() - 1) {
                     strSelectedSeat += objPassenger.getIntSeatId();
                  } else {
                     strSelectedSeat += objPassenger.getIntSeatId() + "|";
                  }
                  objJsonName.put(String.valueOf(objPassenger.getIntSeatId()), objPassenger.getStrName());
                  objJsonLastName.put(String.valueOf(objPassenger.getIntSeatId()), objPassenger.getStrLastName());
                  objJsonMobile.put(String.valueOf(objPassenger.getIntSeatId()), objPassenger.getStrMobile());
                  objJsonAge.put(String.valueOf(objPassenger.getIntSeatId()), String.valueOf(objPassenger.getIntAge()));
                  objJsonIdNo.put(String.valueOf(objPassenger.getIntSeatId()), objPassenger.getStrIdNumber());
                  objJsonGender.put(String.valueOf(objPassenger.getIntSeatId()), "NA");
                  objJsonTicketPrice.put(String.valueOf(objPassenger.getIntSeatId()), objPassenger.getFltTicketPrice());
                  objJsonStanding.put(String.valueOf(objPassenger.getIntSeatId()), boolStand);
                  objJsonTicketNumbers.put(String.valueOf(objPassenger.getIntSeatId()), arrstrTicketNumbers.get(i));
               }
            } else {
               boolDataFound = false;
               break;
            }
         }
         // Past this point every passenger passed the check, and each map holds exactly one entry
         // per seat key.
         if (boolDataFound) {
            // Network availability chooses the whole path. Online posts first and prints from the
            // server reply; offline prints first and stores the booking JSON locally.
            if (Constant.isNetworkAvailable(PosPassengerInfoActivity.this)) {
               showProgressBar();
               JSONObject jsonBooking = new JSONObject();
               // A fresh random 8-character reference is made for each online attempt. The
               // receipts print the server's ticket_no as BOOKING REF, not this value.
               jsonBooking.put("booking_reference", Constant.getRandomString(8));
               jsonBooking.put("booking_date", strDate);
               jsonBooking.put("pickup_id", intSourceId);
               jsonBooking.put("return_id", intDestinationId);
               jsonBooking.put("boardingPointId", intBoardingPointId);
               jsonBooking.put("bus_id", intBusId);
               jsonBooking.put("ticket_cnt", arrAllPassengers.size());
               jsonBooking.put("bs_number_of_seats", intTotalSeat);
               jsonBooking.put("selected_seats", strSelectedSeat);
               jsonBooking.put("standing_ticket", boolStand);
               jsonBooking.put("available_Seats", "f");
               jsonBooking.put("passenger", new JSONObject()
                      .put("name", objJsonName)
                      .put("last_name", objJsonLastName)
                      .put("mobile", objJsonMobile)
                      .put("age", objJsonAge)
                      .put("gender", objJsonGender)
                      .put("id_no", objJsonIdNo)
                      .put("ticket_price", objJsonTicketPrice)
                      .put("is_Standing", objJsonStanding)
                      .put("ticket_number", objJsonTicketNumbers));
               jsonBooking.put("c_email", "");
               jsonBooking.put("c_address", "");
               jsonBooking.put("c_city", "");
               jsonBooking.put("c_state", "");
               jsonBooking.put("c_zip", "");
               jsonBooking.put("c_country", "");
               // sub_total is the fare without luggage, and total adds fltLuggageTotal, both as
               // float text. For example, 1200 plus 300 luggage sends sub_total "1200.0" and total
               // "1500.0". tax is always "0.0", and discount passes the raw discount extra
               // through.
               jsonBooking.put("sub_total", String.valueOf(fltTotal));
               jsonBooking.put("tax", "0.0");
               jsonBooking.put("luggage_amount", fltPerUnitPrice);
               jsonBooking.put("luggage_quantity", intLuggageQty);
               jsonBooking.put("is_luggage", (boolLuggage) ? 1 : 0);
               jsonBooking.put("luggage_subtotal", fltLuggageTotal);
               jsonBooking.put("currencyId", intSelectedCurrencyId);
               jsonBooking.put("discount", strDiscount);
               jsonBooking.put("total", String.valueOf(fltTotal + fltLuggageTotal));
               jsonBooking.put("status", "confirmed");
               jsonBooking.put("payment_method", "cash");
               // Joins the two doubles with a comma, so "0.0,0.0" goes out when no location was
               // stored.
               jsonBooking.put("latitude_longitude", dblLat + "," + dblLng);
               System.out.println("Final PARAM==>" + jsonBooking.toString());
               // Disabled before the call so a second tap cannot send another booking. The
               // failure, non-success and exception paths re-enable it; the success path
               // re-enables it after the sync.
               btnBookTicket.setEnabled(false);
               // A Retrofit API instance is created from RetrofitClient.getClient for each call.
               // The api_token preference is the first argument of every request made in this
               // class.
               PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);
               RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), jsonBooking.toString());
               // enqueue returns at once, and onResponse or onFailure run later. Retrofit on
               // Android delivers these callbacks on the main thread by default, which is why they
               // can show Toasts and change views directly.
               objCallApi.bookOfflineTicketPos(objSharedPreferences.getString("api_token", ""), objBody).enqueue(new Callback<ResponseBody>() {
                  @Override
                  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                     try {
                        String strOutput = Constant.getParseResponse(PosPassengerInfoActivity.this, response);
                        System.out.println("Final Response==>" + strOutput);
                        JSONObject objResponse = new JSONObject(strOutput);
                        // Success is decided only by the message text containing "successfully".
                        // Any other message is shown as a toast and the attempt ends; a reply with
                        // no message key throws and goes to onBookingError.
                        if (objResponse.getString("message").contains("successfully")) {
                           String strTicketNo = objResponse.getString("ticket_no");
                           // Printing and history follow this array read from the reply under the
                           // key passangerDetails. Its order decides which passenger's receipt
                           // carries the luggage amount.
                           JSONArray arrPassengers = objResponse.getJSONArray("passangerDetails");
                           JSONArray arrPassengerHistoryList = new JSONArray();
                           boolean boolPrintSmsSdkTicket = false;
                           for (int i = 0; i < arrPassengers.length(); i++) {
                              // Each entry must hold seatDiscount, seatName, seatPrice and seatId,
                              // and the three numeric ones must parse as numbers. A missing key
                              // throws JSONException, which leaves the loop partway with earlier
                              // tickets already handled.
                              float fltDiscount = Float.parseFloat(arrPassengers.getJSONObject(i).getString("seatDiscount"));
                              String strSeatNumber = arrPassengers.getJSONObject(i).getString("seatName");
                              Float fltGrandTotal = Float.parseFloat(arrPassengers.getJSONObject(i).getString("seatPrice"));
                              // Writes the seat id returned by the server into the local seat
                              // table for this source and destination, once per passenger.
                              objDatabaseHelper.insertSeatDetailsPos(Integer.parseInt(arrPassengers.getJSONObject(i).getString("seatId")), intSourceId, intDestinationId);
                              float fltFinalLuggageSubTotal = 0f;
                              // Only the first entry carries the reply's whole luggage_price, and
                              // later entries get 0, so the luggage line appears on one receipt
                              // only. Two passengers with luggage_price "300" give 300 on the
                              // first ticket and 0 on the second, in both the print and the
                              // history row.
                              if (i == 0) {
                                 fltFinalLuggageSubTotal = Float.parseFloat(objResponse.getString("luggage_price"));
                              }
                              // Runs for every passenger and returns at once when smitPrinter is
                              // null. It only queues a table on smitPrinter; the single beginPrint
                              // after the loop follows all the queued tables.
                              printSmackSdkTicket(strTicketNo, arrPassengers.getJSONObject(i), (arrPassengers.length() == i + 1), objResponse.getString("message"), strSeatNumber, fltDiscount, fltGrandTotal, fltFinalLuggageSubTotal);
                              // When smitPrinter answers, the queued table counts as this ticket's
                              // print and its count is recorded here. Otherwise the same ticket
                              // goes to printTicket, which records its own count. Online,
                              // UpdatePrintCount posts the count; offline it goes to the local
                              // print-count table.
                              if (getSmitPrinterStatus()) {
                                 if (Constant.isNetworkAvailable(PosPassengerInfoActivity.this)) {
                                    new UpdatePrintCount(PosPassengerInfoActivity.this, arrPassengers.getJSONObject(i).getString("userTicketNo")).execute();
                                 } else {
                                    objDatabaseHelper.insertOrUpdatePrintCountPos(arrPassengers.getJSONObject(i).getString("userTicketNo"), 1, "ticket", true);
                                 }
                                 boolPrintSmsSdkTicket = true;
                              } else {
                                 printTicket(strTicketNo, arrPassengers.getJSONObject(i), (arrPassengers.length() == i + 1), objResponse.getString("message"), strSeatNumber, fltDiscount, fltGrandTotal, fltFinalLuggageSubTotal);
                              }
                              JSONObject objPassengerHistory = new JSONObject();
                              objPassengerHistory.put("booking_reference", strTicketNo);
                              // booking_datetime is the device's current local time when the reply
                              // is handled, not the travel date; a new formatter is made per
                              // entry.
                              DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                              objPassengerHistory.put("booking_datetime", sdf.format(new Date()));
                              // Appends a fixed " - 00:00 AM" to strDepartureTime, so a departure
                              // of "08:30 AM" is stored as "08:30 AM - 00:00 AM".
                              objPassengerHistory.put("booking_time", strDepartureTime + " - 00:00 AM");
                              objPassengerHistory.put("luggage_subtotal", String.valueOf(fltFinalLuggageSubTotal));
                              objPassengerHistory.put("ticketId", arrPassengers.getJSONObject(i).getString("userTicketNo"));
                              objPassengerHistory.put("name", arrPassengers.getJSONObject(i).getString("name"));
                              objPassengerHistory.put("mobile", arrPassengers.getJSONObject(i).getString("mobile"));
                              objPassengerHistory.put("boardingPoint", strBoardingPoint);
                              // Any seat name containing "Standing" is stored in history as plain
                              // "ST". The receipt above has already printed the full name.
                              if (strSeatNumber.contains("Standing"))
                                 strSeatNumber = "ST";
                              objPassengerHistory.put("seat", strSeatNumber);
                              objPassengerHistory.put("seat_id", arrPassengers.getJSONObject(i).getString("seatId"));
                              objPassengerHistory.put("from_location", strSource);
                              objPassengerHistory.put("to_location", strDestination);
                              // Both sub_total and total hold the server's seatPrice for this
                              // passenger, so the history row carries one figure for both.
                              objPassengerHistory.put("sub_total", fltGrandTotal);
                              objPassengerHistory.put("total", fltGrandTotal);
                              objPassengerHistory.put("discount_amount", fltDiscount);
                              objPassengerHistory.put("currencyId", intSelectedCurrencyId);
                              objPassengerHistory.put("code", strCurrencyName);
                              objPassengerHistory.put("country", "");
                              objPassengerHistory.put("tripDepartureTime", strDepartureTime);
                              // print_count, checkIn and checkOut start at 0 in the history row.
                              // The print itself is counted separately through UpdatePrintCount or
                              // insertOrUpdatePrintCountPos.
                              objPassengerHistory.put("print_count", 0);
                              objPassengerHistory.put("checkIn", 0);
                              objPassengerHistory.put("checkOut", 0);
                              arrPassengerHistoryList.put(objPassengerHistory);
                              System.out.println("Final History Object=>" + arrPassengerHistoryList.toString());
                           }
                           // Runs only if at least one passenger was handled by smitPrinter.
                           // setGray and beginPrint then come once, after every table in the loop
                           // was queued.
                           if (boolPrintSmsSdkTicket) {
                              smitPrinter.setGray((byte) 15);
                              smitPrinter.beginPrint();
                           }
                           JSONObject jsonPassengerManifest = new JSONObject();
                           jsonPassengerManifest.put("tripcode", objSharedPreferences.getString("trip_code", ""));
                           // The database string holds fields separated by $, and only the part
                           // before the first $ becomes departure_time; a value "x$y" gives "x".
                           // arrival_time is always "00:00".
                           jsonPassengerManifest.put("departure_time", objDatabaseHelper.getBusDurationAndArrivalTimePos(intSourceId, intDestinationId).split("\\$")[0]);
                           jsonPassengerManifest.put("arrival_time", "00:00");
                           // The same history list and manifest header go into both the manifest
                           // table and the booking table.
                           objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos", arrPassengerHistoryList, jsonPassengerManifest);
                           objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_booking_table_pos", arrPassengerHistoryList, jsonPassengerManifest);
                           // Refreshes the duplicate-print flags in the background. The booking
                           // flow below does not wait for this.
                           new UpdatePrintPermission().execute();
                           // The screen stays busy, with the button disabled, until taskComplete
                           // runs. result is not checked, so the toast and closing happen whatever
                           // the sync reports.
                           new PassengerSync(PosPassengerInfoActivity.this, 2, new PassengerSync.TaskCallback() {
                              @Override
                              public void taskComplete(boolean result) {
                                 // runOnUiThread puts the UI work on the main thread whichever
                                 // thread calls taskComplete. The Handler created there then posts
                                 // once more, so the block runs on a later pass of the main loop.
                                 runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                       Handler h = new Handler();
                                       h.post(new Runnable() {
                                          @Override
                                          public void run() {
                                             hideProgressBar();
                                             btnBookTicket.setEnabled(true);
                                             Toast.makeText(PosPassengerInfoActivity.this, "Seat booked successfully", Toast.LENGTH_SHORT).show();
                                             onBackPressed();
                                          }
                                       });

                                    }
                                 });
                              }
                           }).execute();
                        } else {
                           // On a server rejection its message is shown, and the button, the flag
                           // and the progress bar are restored so the user can try again.
                           Toast.makeText(PosPassengerInfoActivity.this, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                           btnBookTicket.setEnabled(true);
                           boolBtnClicked = false;
                           hideProgressBar();
                        }
                     } catch (JSONException e) {
                        // These catches cover all of the reply handling, including errors thrown
                        // after some tickets were already printed or rows stored. onBookingError
                        // then only restores the screen.
                        e.printStackTrace();
                        onBookingError();
                     } catch (WriterException e) {
                        e.printStackTrace();
                        onBookingError();
                     } catch (RemoteException e) {
                        e.printStackTrace();
                        onBookingError();
                     }
                  }

                  @Override
                  public void onFailure(Call<ResponseBody> call, Throwable t) {
                     // With no reply at all, the screen is restored and the user is sent to a
                     // fresh PosDashboardActivity in a cleared task, which also ends this screen.
                     btnBookTicket.setEnabled(true);
                     boolBtnClicked = false;
                     hideProgressBar();
                     Toast.makeText(PosPassengerInfoActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                     Intent objIntent = new Intent(PosPassengerInfoActivity.this, PosDashboardActivity.class);
                     objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     startActivity(objIntent);
                  }
               });
            } else {
               // The offline path runs to the end synchronously with no progress bar shown. The
               // button stays disabled until the last step of this block.
               btnBookTicket.setEnabled(false);
               // One random reference covers every passenger of this offline booking. It is
               // printed as BOOKING REF, written to each history row and used as the key of the
               // stored booking JSON.
               String strRandomBookingReference = Constant.getRandomString(8);
               JSONArray arrPassengerHistoryList = new JSONArray();
               boolean boolPrintSmsSdkTicket = false;
               for (int i = 0; i < arrAllPassengers.size(); i++) {
                  PosPassengerInfo objPosPassengerInfo = arrAllPassengers.get(i);
                  String strTicketNumber = arrstrTicketNumbers.get(i);
                  // strDiscount must parse as a float here. It is the discount for the whole
                  // booking, which getDiscountForCurrentTicket spreads across the tickets by their
                  // share of the total.
                  float fltSelfDiscount = Float.parseFloat(strDiscount), fltFinalLuggageSubTotal = 0f;
                  float fltGrandTotal = objPosPassengerInfo.getFltTicketPrice();
                  // The whole luggage charge is added to the first passenger's fare and shown on
                  // that receipt only. That passenger's discount share is therefore taken on fare
                  // plus luggage.
                  if (i == 0) {
                     fltFinalLuggageSubTotal = fltLuggageTotal;
                     fltGrandTotal += fltLuggageTotal;
                  }
                  String strSeatNumber;
                  // Standing tickets print "Standing Passenger" as the seat and write no local
                  // seat row. Seated tickets record the seat id locally before printing.
                  if (boolStand) {
                     strSeatNumber = "Standing Passenger";
                  } else {
                     objDatabaseHelper.insertSeatDetailsPos(objPosPassengerInfo.getIntSeatId(), intSourceId, intDestinationId);
                     strSeatNumber = objPosPassengerInfo.getStrSeatName();
                  }
                  //while offline payment  [((4000) * 100) / (4000) = 100] so if current ticket price 2000 than [2000*100/4000=50 percent * 20 = 10/2000]
                  float fltDiscount = 0;
                  if (fltSelfDiscount > 0) {
                     // With fltTotal 3000, luggage 1000, discount 20 and fares 2000 and 1000: the
                     // first ticket is 3000 after luggage and gets 75% of 20 = 15, ending at 2985.
                     // The second is 1000 and gets 25% = 5, ending at 995. The shares sum to the
                     // full 20 when the fares add up to fltTotal.
                     fltDiscount = getDiscountForCurrentTicket(fltGrandTotal, fltSelfDiscount);
                     fltGrandTotal -= fltDiscount;
                  }
                  // As in the online path, the smitPrinter table is queued first and
                  // printOfflineTicket is the fallback when getSmitPrinterStatus is false. Offline
                  // print counts always go to the local print-count table.
                  printSmackSdkOfflineTicket(strRandomBookingReference, strTicketNumber, objPosPassengerInfo, strSeatNumber, fltDiscount, fltGrandTotal, fltFinalLuggageSubTotal);
                  if (getSmitPrinterStatus()) {
                     objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketNumber, 1, "ticket", true);
                     boolPrintSmsSdkTicket = true;
                  } else {
                     printOfflineTicket(strRandomBookingReference, strTicketNumber, objPosPassengerInfo, strSeatNumber, fltDiscount, fltGrandTotal, fltFinalLuggageSubTotal);
                  }
                  // Mirrors the online history row but is filled from the local row. name is first
                  // plus last name, and seat is the row's seat name (ST_n when standing) rather
                  // than the printed seat label.
                  JSONObject objPassengerHistory = new JSONObject();
                  objPassengerHistory.put("booking_reference", strRandomBookingReference);
                  DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  objPassengerHistory.put("booking_datetime", sdf.format(new Date()));
                  objPassengerHistory.put("booking_time", strDepartureTime + " - 00:00 AM");
                  objPassengerHistory.put("luggage_subtotal", String.valueOf(fltFinalLuggageSubTotal));
                  objPassengerHistory.put("ticketId", strTicketNumber);
                  objPassengerHistory.put("name", objPosPassengerInfo.getStrName() + " " + objPosPassengerInfo.getStrLastName());
                  objPassengerHistory.put("mobile", objPosPassengerInfo.getStrMobile());
                  objPassengerHistory.put("boardingPoint", strBoardingPoint);
                  objPassengerHistory.put("seat", objPosPassengerInfo.getStrSeatName());
                  objPassengerHistory.put("seat_id", objPosPassengerInfo.getIntSeatId());
                  objPassengerHistory.put("from_location", strSource);
                  objPassengerHistory.put("to_location", strDestination);
                  // sub_total and total hold the fare after luggage and discount, for example 2985
                  // for the first ticket in the example above.
                  objPassengerHistory.put("sub_total", fltGrandTotal);
                  objPassengerHistory.put("total", fltGrandTotal);
                  objPassengerHistory.put("discount_amount", fltDiscount);
                  objPassengerHistory.put("currencyId", intSelectedCurrencyId);
                  objPassengerHistory.put("code", strCurrencyName);
                  objPassengerHistory.put("country", "");
                  objPassengerHistory.put("tripDepartureTime", strDepartureTime);
                  objPassengerHistory.put("print_count", 0);
                  objPassengerHistory.put("checkIn", 0);
                  objPassengerHistory.put("checkOut", 0);
                  arrPassengerHistoryList.put(objPassengerHistory);
                  System.out.println("Final History Object=>" + arrPassengerHistoryList.toString());
               }
               if (boolPrintSmsSdkTicket) {
                  smitPrinter.setGray((byte) 15);
                  smitPrinter.beginPrint();
               }
               // Written before the booking JSON below is built, so the manifest and history rows
               // already exist if building that JSON throws.
               JSONObject jsonPassengerManifest = new JSONObject();
               jsonPassengerManifest.put("tripcode", objSharedPreferences.getString("trip_code", ""));
               jsonPassengerManifest.put("departure_time", objDatabaseHelper.getBusDurationAndArrivalTimePos(intSourceId, intDestinationId).split("\\$")[0]);
               jsonPassengerManifest.put("arrival_time", "00:00");
               objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos", arrPassengerHistoryList, jsonPassengerManifest);
               objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_booking_table_pos", arrPassengerHistoryList, jsonPassengerManifest);
               // Builds the same payload as the online request and reuses the maps filled during
               // validation. It carries the offline reference, so the stored booking matches the
               // printed receipts.
               JSONObject jsonBooking = new JSONObject();
               jsonBooking.put("booking_reference", strRandomBookingReference);
               jsonBooking.put("booking_date", strDate);
               jsonBooking.put("pickup_id", intSourceId);
               jsonBooking.put("return_id", intDestinationId);
               jsonBooking.put("boardingPointId", intBoardingPointId);
               jsonBooking.put("bus_id", intBusId);
               jsonBooking.put("ticket_cnt", arrAllPassengers.size());
               jsonBooking.put("bs_number_of_seats", intTotalSeat);
               jsonBooking.put("selected_seats", strSelectedSeat);
               jsonBooking.put("standing_ticket", boolStand);
               jsonBooking.put("available_Seats", "f");
               jsonBooking.put("passenger", new JSONObject()
                      .put("name", objJsonName)
                      .put("last_name", objJsonLastName)
                      .put("mobile", objJsonMobile)
                      .put("age", objJsonAge)
                      .put("gender", objJsonGender)
                      .put("id_no", objJsonIdNo)
                      .put("ticket_price", objJsonTicketPrice)
                      .put("is_Standing", objJsonStanding)
                      .put("ticket_number", objJsonTicketNumbers));
               jsonBooking.put("c_email", "");
               jsonBooking.put("c_address", "");
               jsonBooking.put("c_city", "");
               jsonBooking.put("c_state", "");
               jsonBooking.put("c_zip", "");
               jsonBooking.put("c_country", "");
               jsonBooking.put("sub_total", String.valueOf(fltTotal));
               jsonBooking.put("tax", "0.0");
               jsonBooking.put("luggage_amount", fltPerUnitPrice);
               jsonBooking.put("luggage_quantity", intLuggageQty);
               jsonBooking.put("is_luggage", (boolLuggage) ? 1 : 0);
               jsonBooking.put("luggage_subtotal", fltLuggageTotal);
               jsonBooking.put("currencyId", intSelectedCurrencyId);
               jsonBooking.put("discount", strDiscount);
               jsonBooking.put("total", String.valueOf(fltTotal + fltLuggageTotal));
               jsonBooking.put("status", "confirmed");
               jsonBooking.put("payment_method", "cash");
               jsonBooking.put("latitude_longitude", dblLat + "," + dblLng);
               System.out.println("Final PARAM=>" + jsonBooking.toString());
               // The booking JSON is kept in the database under the reference and travel date;
               // nothing here sends it.
               objDatabaseHelper.insertBookingDataPos(strRandomBookingReference, strDate, jsonBooking.toString());
               hideProgressBar();
               btnBookTicket.setEnabled(true);
               Toast.makeText(PosPassengerInfoActivity.this, "Seat booked successfully", Toast.LENGTH_SHORT).show();
               onBackPressed();
            }
         } else {
            // Validation failed for some passenger. Nothing has been sent, printed or stored, and
            // the button was never disabled.
            boolBtnClicked = false;
            Toast.makeText(PosPassengerInfoActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
         }
      } catch (JSONException e) {
         // JSONException can come from any JSON build. RemoteException and WriterException come
         // from the offline print calls. Each restores the screen through onBookingError, even if
         // some tickets were already printed.
         e.printStackTrace();
         onBookingError();
      } catch (RemoteException e) {
         e.printStackTrace();
         onBookingError();
      } catch (WriterException e) {
         e.printStackTrace();
         onBookingError();
      }
   }

   /**
    * Returns an amount, not a percent: the fare as a percentage of fltTotal + fltLuggageTotal,
    * times fltSelfDiscount, divided by 100. For example, fare 1000 of a 4000 total with discount
    * 20 gives 25 * 20 / 100 = 5. A zero total makes the float division yield Infinity or NaN
    * instead of throwing.
    */
   private float getDiscountForCurrentTicket(float fltGrandTotal, float fltSelfDiscount) {
      // share of this ticket in the booking total, applied to the overall discount
      float damage = fltGrandTotal * 100 / (fltTotal + fltLuggageTotal) * fltSelfDiscount / 100;
      System.out.println("Final Discount for this item==>" + damage);
      return damage;
   }

   /**
    * Returns true unless smitPrinter is null or getStatus throws. True makes
    * the caller record the print itself; false hands the ticket to printTicket or
    * printOfflineTicket.
    */
   private boolean getSmitPrinterStatus() {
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

   public void printSmackSdkTicket(String strTicketNo, JSONObject objPassengerObject, boolean boolLastBoolean, String strSuccessText, String strSeatNumber, float fltDiscount, float fltGrandTotal, float fltLuggagePrice) throws JSONException {
      // Nothing is queued when smitPrinter is null, which is one of the cases where
      // getSmitPrinterStatus returns false.
      if (smitPrinter == null) {
         return;
      }
      String strContent;
      // The 200 by 200 image encodes userTicketNo and is registered as barcode.jpg, the same name
      // getImageRow points to below, so the two strings must match. A WriterException is only
      // logged and the table is queued anyway.
      try {
         strContent = objPassengerObject.getString("userTicketNo");
         int code_width = 200;
         int code_height = 200;
         smitPrinter.addImage("barcode.jpg", Constant.textToImage(strContent, code_width, code_height));
      } catch (WriterException e) {
         e.printStackTrace();
      }
      JSONObject objTableObject = new JSONObject();
      objTableObject.put("border", 0);
      JSONArray csvrArray = new JSONArray();
      csvrArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
      csvrArray.put(Constant.getTableRow("Email :", objSharedPreferences.getString("company_email", "")));
      // The phone row appears only when company_phone is non-empty.
      if (objSharedPreferences.getString("company_phone", "").length() > 0) {
         csvrArray.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
      }
      csvrArray.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      // BOOKING REF shows the server's ticket_no, which all passengers of the booking share.
      // TICKET # shows the per-passenger userTicketNo.
      csvrArray.put(Constant.getTableRow("BOOKING REF :", strTicketNo));
      // The booking date and time come from the device clock at print time, read in two separate
      // calls.
      csvrArray.put(Constant.getTableRow("Booking Date :", DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy")));
      csvrArray.put(Constant.getTableRow("Booking Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      csvrArray.put(Constant.getTableRow("TICKET # :", objPassengerObject.getString("userTicketNo")));
      csvrArray.put(Constant.getTableRow("PASSENGER :", objPassengerObject.getString("name")));
      csvrArray.put(Constant.getTableRow("Tell No :", objPassengerObject.getString("mobile")));
      csvrArray.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", strDate)));
      csvrArray.put(Constant.getTableRow("Seat No :", strSeatNumber));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      csvrArray.put(Constant.getTableRow("Journey :", strTitle));
      csvrArray.put(Constant.getTableRow("Bus Number :", objSharedPreferences.getString("bus_register_number", "")));
      // schedule_flag counts as true when it was never stored. When it is false, both times print
      // as "--".
      if (objSharedPreferences.getBoolean("schedule_flag", true)) {
         // This path trims strDepartureTime before formatting, while printTicket and
         // printOfflineTicket pass it untrimmed.
         csvrArray.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strDepartureTime.trim(), "hh:mm a")));
         csvrArray.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strDepartureTime.trim(), "hh:mm a")));
      } else {
         csvrArray.put(Constant.getTableRow("Report Time :", "--"));
         csvrArray.put(Constant.getTableRow("Departure Time :", "--"));
      }
      // The discount and luggage rows appear only when their amounts are positive, unlike the text
      // receipts, which always print the discount row.
      if (fltDiscount > 0) {
         csvrArray.put(Constant.getTableRow("Discount Amount :", Constant.getFormattedAmount(String.valueOf(fltDiscount))));
      }
      if (fltLuggagePrice > 0) {
         csvrArray.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(fltLuggagePrice))));
      }
      // The fare is the per-passenger figure passed in, followed by strCurrencyName.
      csvrArray.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(String.valueOf(fltGrandTotal)) + " " + strCurrencyName));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      csvrArray.put(Constant.getTableRow("Booked By :", objSharedPreferences.getString("user_name", "")));
      csvrArray.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
      csvrArray.put(Constant.getImageRow("barcode.jpg"));
      csvrArray.put(Constant.getTitleRow("INSTRUCTIONS", "18px", 1));
      csvrArray.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.", "15px", 0));
      csvrArray.put(Constant.getTitleRow("--------Powered By Norvel--------", "18px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      objTableObject.put("table", csvrArray);
      System.out.println("Final Table=>" + objTableObject.toString());
      // The whole receipt reaches smitPrinter as one JSON string with a border value and a table
      // array of rows.
      smitPrinter.printTable(objTableObject.toString());
   }

   /**
    * Builds the same table as printSmackSdkTicket, with every value taken from the local row and
    * the generated numbers. The shared offline reference prints as BOOKING REF, and
    * strTicketNumber serves as both the ticket number and the barcode text.
    */
   public void printSmackSdkOfflineTicket(String strBookingReference, String strTicketNumber, PosPassengerInfo objPosPassengerInfo, String strSeatNumber, float fltDiscount, float fltGrandTotal, float fltLuggagePrice) throws JSONException {
      if (smitPrinter == null) {
         return;
      }
      try {
         int code_width = 200;
         int code_height = 200;
         smitPrinter.addImage("barcode.jpg", Constant.textToImage(strTicketNumber, code_width, code_height));
      } catch (WriterException e) {
         e.printStackTrace();
      }
      JSONObject objTableObject = new JSONObject();
      objTableObject.put("border", 0);
      JSONArray csvrArray = new JSONArray();
      csvrArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
      csvrArray.put(Constant.getTableRow("Email :", objSharedPreferences.getString("company_email", "")));
      if (objSharedPreferences.getString("company_phone", "").length() > 0) {
         csvrArray.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
      }
      csvrArray.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      csvrArray.put(Constant.getTableRow("BOOKING REF :", strBookingReference));
      csvrArray.put(Constant.getTableRow("Booking Date :", DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy")));
      csvrArray.put(Constant.getTableRow("Booking Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      csvrArray.put(Constant.getTableRow("TICKET NUMBER :", strTicketNumber));
      // Only the first name is printed here, while the stored history row joins first and last
      // name.
      csvrArray.put(Constant.getTableRow("PASSENGER :", objPosPassengerInfo.getStrName()));
      csvrArray.put(Constant.getTableRow("Tell No :", objPosPassengerInfo.getStrMobile()));
      csvrArray.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", strDate)));
      csvrArray.put(Constant.getTableRow("Seat No :", strSeatNumber));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      csvrArray.put(Constant.getTableRow("Journey :", strTitle));
      csvrArray.put(Constant.getTableRow("Bus Number :", objSharedPreferences.getString("bus_register_number", "")));
      if (objSharedPreferences.getBoolean("schedule_flag", true)) {
         csvrArray.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strDepartureTime.trim(), "hh:mm a")));
         csvrArray.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strDepartureTime.trim(), "hh:mm a")));
      } else {
         csvrArray.put(Constant.getTableRow("Report Time :", "--"));
         csvrArray.put(Constant.getTableRow("Departure Time :", "--"));
      }
      if (fltDiscount > 0) {
         csvrArray.put(Constant.getTableRow("Discount Amount :", Constant.getFormattedAmount(String.valueOf(fltDiscount))));
      }
      if (fltLuggagePrice > 0) {
         csvrArray.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(fltLuggagePrice))));
      }
      csvrArray.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(String.valueOf(fltGrandTotal)) + " " + strCurrencyName));
      csvrArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
      csvrArray.put(Constant.getTableRow("Booked By :", objSharedPreferences.getString("user_name", "")));
      csvrArray.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
      csvrArray.put(Constant.getImageRow("barcode.jpg"));
      csvrArray.put(Constant.getTitleRow("INSTRUCTIONS", "18px", 1));
      csvrArray.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.", "15px", 0));
      csvrArray.put(Constant.getTitleRow("--------Powered By Norvel--------", "18px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      csvrArray.put(Constant.getTitleRow("                                 ", "20px", 1));
      objTableObject.put("table", csvrArray);
      System.out.println("Final Table=>" + objTableObject.toString());
      smitPrinter.printTable(objTableObject.toString());
   }

   /**
    * Prints one online ticket as plain text on the first usable printer, tried in order:
    * mobiWirePrinter, printInterfaceService, then raw commands through PrinterActivity. Each path
    * records the print count after printing. If printInterfaceService exists but its status is not
    * 1, or the raw path is off or fails its first send, nothing prints and no count is recorded.
    */
   public void printTicket(final String strTicketNo, final JSONObject objPassengerObject, boolean boolLastBoolean, String strSuccessText, String strSeatNumber, float fltDiscount, float fltGrandTotal, float fltLuggagePrice) throws JSONException, WriterException, RemoteException {
      String strHeaderLine;
      StringBuilder objStringBuilder = new StringBuilder();
      // The header, contact block, body and footer are kept as separate strings because each
      // printer path sends them with its own formatting.
      strHeaderLine = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
      objStringBuilder.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
      if (objSharedPreferences.getString("company_phone", "").length() > 0) {
         objStringBuilder.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
      }
      String strFirstLines = "Bus Ticket Receipt\n--------------------------------\n";

      StringBuilder objBodyBuilder = new StringBuilder();
      objBodyBuilder.append("BOOKING REF     : " + strTicketNo + "\n");
      objBodyBuilder.append("Booking Date    : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy") + "\n");
      objBodyBuilder.append("Booking Time    : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
      objBodyBuilder.append("--------------------------------\n");
      objBodyBuilder.append("TICKET NUMBER  : " + objPassengerObject.getString("userTicketNo") + "\n");
      objBodyBuilder.append("PASSENGER      : " + objPassengerObject.getString("name") + "\n");
      objBodyBuilder.append("Tell No        : " + objPassengerObject.getString("mobile") + "\n");
      objBodyBuilder.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", strDate) + "\n");
      objBodyBuilder.append("Seat No        : " + strSeatNumber + "\n");
      objBodyBuilder.append("--------------------------------\n");
      objBodyBuilder.append("Journey         : " + strTitle + "\n");
      objBodyBuilder.append("Bus Number      : " + objSharedPreferences.getString("bus_register_number", "") + "\n");
      if (objSharedPreferences.getBoolean("schedule_flag", true)) {
         objBodyBuilder.append("Report Time     : " + Constant.getThirtyMinuteBeforeTime(strDepartureTime, "hh:mm a") + "\n");
         objBodyBuilder.append("Departure Time  : " + Constant.getAppFormattedTime(strDepartureTime, "hh:mm a") + "\n");
      } else {
         objBodyBuilder.append("Report Time     : --\n");
         objBodyBuilder.append("Departure Time  : --\n");
      }
      // Unlike the table receipt, the discount row prints even when the discount is 0.
      objBodyBuilder.append("Discount Amount : " + Constant.getFormattedAmount(String.valueOf(fltDiscount)) + "\n");
      if (fltLuggagePrice > 0) {
         objBodyBuilder.append("Luggage Amount  : " + Constant.getFormattedAmount(String.valueOf(fltLuggagePrice)) + "\n");
      }
      objBodyBuilder.append("Fare Price      : " + Constant.getFormattedAmount(String.valueOf(fltGrandTotal)) + " " + strCurrencyName + "\n");
      objBodyBuilder.append("--------------------------------\n");
      objBodyBuilder.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
      objBodyBuilder.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
      // Printed Time is a row that only the text receipts carry.
      objBodyBuilder.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");

      String strBottomLine = "INSTRUCTIONS\n--------------------------------";
      String strInstruction = "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n";
      String strPoweredBy = "--------Powered By Norvel--------\n\n";

      System.out.println("=============Final Ticket===========");
      System.out.println(strHeaderLine);
      System.out.println(objStringBuilder.toString());
      System.out.println(strFirstLines);
      System.out.println(objBodyBuilder.toString());
      System.out.println(strBottomLine);
      System.out.println(strInstruction);
      System.out.println(strPoweredBy);

      // The flag turns true only when both printer and paper status are 1, and it is never cleared
      // here. Once set, it keeps choosing this path for every later ticket.
      if (mobiWirePrinter.getPrinterStatus() == 1) {
         if (mobiWirePrinter.getPaperStatus() == 1) {
            boolMobiWirePrinter = true;
         }
      }
      if (boolMobiWirePrinter) {
         // The header is sent with the extra argument 2 and the other parts with the one-argument
         // printText. The bitmap from CreateTwoDCode goes between the body and the instructions.
         mobiWirePrinter.printText(strHeaderLine, 2);
         mobiWirePrinter.printText(objStringBuilder.toString());
         mobiWirePrinter.printText(strFirstLines);
         mobiWirePrinter.printText(objBodyBuilder.toString());
         Bitmap bmap = Constant.CreateTwoDCode(objPassengerObject.getString("userTicketNo"));
         mobiWirePrinter.printBitmap(bmap);
         mobiWirePrinter.printText(strBottomLine);
         mobiWirePrinter.printText(strInstruction);
         mobiWirePrinter.printText(strPoweredBy);
         mobiWirePrinter.printEndLine();
         // The count is recorded right after the text is sent: remotely when the network is up,
         // otherwise in the local table.
         recordOnlinePrintCount(objPassengerObject.getString("userTicketNo"));
      } else if (printInterfaceService != null) {
         // Only status 1 prints here. Any other status skips both printing and counting, with no
         // fallback to the raw path.
         if (printInterfaceService.getPrinterStatus() == 1) {
            printInterfaceService.printText_FullParm(strHeaderLine, (byte) 1, (byte) 0, (byte) 1, (byte) 1, true, false);
            printInterfaceService.printText_FullParm(objStringBuilder.toString(), (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            printInterfaceService.printText_FullParm(strFirstLines, (byte) 0, (byte) 0, (byte) 0, (byte) 2, true, false);
            printInterfaceService.printText_FullParm(objBodyBuilder.toString(), (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            // A QR image and an info image for the same ticket number are combined into one bitmap
            // before it is turned into printer bytes.
            Bitmap qrCode = QrcodeOrBarcode.createQRCode(objPassengerObject.getString("userTicketNo"));
            Bitmap info = QrcodeOrBarcode.createInfo(objPassengerObject.getString("userTicketNo"));
            Bitmap mBitmap = QrcodeOrBarcode.toConformBitmap(qrCode, info);
            printInterfaceService.printBitmap_bDate(QrcodeOrBarcode.getPrintQRcodeByteArray(mBitmap));
            printInterfaceService.printText_FullParm(strBottomLine, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            printInterfaceService.printText_FullParm(strInstruction, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            printInterfaceService.printText_FullParm(strPoweredBy, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            recordOnlinePrintCount(objPassengerObject.getString("userTicketNo"));
         }
      } else {
         // The raw path runs only while boolPrinterFlag is true. The return value of the first
         // SendDataByte serves as a check that the printer is reachable.
         if (boolPrinterFlag) {
            try {
               // Command.ESC_Align and Command.GS_ExclamationMark are static arrays whose third
               // byte is overwritten before each send. The last value written stays in them for
               // any later code that uses Command.
               Command.ESC_Align[2] = 0x01;
               if (PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align)) {
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.FS_NV);
                  // Printer header
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  Command.GS_ExclamationMark[2] = 0x11;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.GS_ExclamationMark);
                  // Text goes out encoded as GBK. Characters GBK cannot represent become
                  // replacement bytes, and only an unknown charset name would raise the
                  // UnsupportedEncodingException caught below.
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strHeaderLine.getBytes("GBK"));
                  Command.ESC_Align[2] = 0x00;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  Command.GS_ExclamationMark[2] = 0x00;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.GS_ExclamationMark);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, objStringBuilder.toString().getBytes("GBK"));

                  // Body of ticket
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strFirstLines.getBytes("GBK"));
                  Command.ESC_Align[2] = 0x00;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, objBodyBuilder.toString().getBytes("GBK"));
                  // In this path the ticket number is sent as a printer barcode command rather
                  // than as a bitmap.
                  byte[] buf = PrinterCommand.getBarCommand(objPassengerObject.getString("userTicketNo"), 0, 3, 6);
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, buf);

                  // Bottom content
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strBottomLine.getBytes("GBK"));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strInstruction.getBytes("GBK"));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strPoweredBy.getBytes("GBK"));
                  // Configure the number of feed lines
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, PrinterCommand.POS_Set_Cut(1));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, PrinterCommand.POS_Set_PrtInit());
                  // The print count is recorded 10 ms later through a Handler on the calling
                  // thread's looper rather than inline. A JSONException inside is only logged.
                  new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        try {
                           if (Constant.isNetworkAvailable(PosPassengerInfoActivity.this)) {
                              new UpdatePrintCount(PosPassengerInfoActivity.this, objPassengerObject.getString("userTicketNo")).execute();
                           } else {
                              objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerObject.getString("userTicketNo"), 1, "ticket", true);
                           }
                        } catch (JSONException e) {
                           e.printStackTrace();
                        }
                     }
                  }, 10);
               } else {
                  // A failed first send turns off the raw path for the rest of this activity.
                  boolPrinterFlag = false;
               }
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Offline counterpart of printTicket with the same printer order and layout. Ticket data come
    * from the local row and the generated number. Each path that prints writes the count straight
    * into the local table without a network check.
    */
   public void printOfflineTicket(String strBookingReference, String strTicketNumber, PosPassengerInfo objPosPassengerInfo, String strSeatNumber, float fltDiscount, float fltGrandTotal, float fltLuggagePrice) throws JSONException, RemoteException, WriterException {
      String strHeaderLine;
      StringBuilder objStringBuilder = new StringBuilder();
      strHeaderLine = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
      objStringBuilder.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
      if (objSharedPreferences.getString("company_phone", "").length() > 0) {
         objStringBuilder.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
      }
      String strFirstLines = "Bus Ticket Receipt\n--------------------------------\n";

      StringBuilder objBodyBuilder = new StringBuilder();
      objBodyBuilder.append("BOOKING REF     : " + strBookingReference + "\n");
      objBodyBuilder.append("Booking Date    : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy") + "\n");
      objBodyBuilder.append("Booking Time    : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
      objBodyBuilder.append("--------------------------------\n");
      objBodyBuilder.append("TICKET NUMBER  : " + strTicketNumber + "\n");
      objBodyBuilder.append("PASSENGER      : " + objPosPassengerInfo.getStrName() + "\n");
      objBodyBuilder.append("Tell No        : " + objPosPassengerInfo.getStrMobile() + "\n");
      objBodyBuilder.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", strDate) + "\n");
      objBodyBuilder.append("Seat No        : " + strSeatNumber + "\n");
      objBodyBuilder.append("--------------------------------\n");
      objBodyBuilder.append("Journey         : " + strTitle + "\n");
      objBodyBuilder.append("Bus Number      : " + objSharedPreferences.getString("bus_register_number", "") + "\n");
      if (objSharedPreferences.getBoolean("schedule_flag", true)) {
         objBodyBuilder.append("Report Time     : " + Constant.getThirtyMinuteBeforeTime(strDepartureTime, "hh:mm a") + "\n");
         objBodyBuilder.append("Departure Time  : " + Constant.getAppFormattedTime(strDepartureTime, "hh:mm a") + "\n");
      } else {
         objBodyBuilder.append("Report Time     : --\n");
         objBodyBuilder.append("Departure Time  : --\n");
      }

      // As in printTicket, the discount row prints even when the discount is 0.
      objBodyBuilder.append("Discount Amount : " + Constant.getFormattedAmount(String.valueOf(fltDiscount)) + "\n");
      if (fltLuggagePrice > 0) {
         objBodyBuilder.append("Luggage Amount  : " + Constant.getFormattedAmount(String.valueOf(fltLuggagePrice)) + "\n");
      }
      objBodyBuilder.append("Fare Price      : " + Constant.getFormattedAmount(String.valueOf(fltGrandTotal)) + " " + strCurrencyName + "\n");
      objBodyBuilder.append("--------------------------------\n");
      objBodyBuilder.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
      objBodyBuilder.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
      objBodyBuilder.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");

      String strBottomLine = "INSTRUCTIONS\n--------------------------------";
      String strInstruction = "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n";
      String strPoweredBy = "--------Powered By Norvel--------\n\n";

      System.out.println("=============Final Ticket===========");
      System.out.println(strHeaderLine);
      System.out.println(objStringBuilder.toString());
      System.out.println(strFirstLines);
      System.out.println(objBodyBuilder.toString());
      System.out.println(strBottomLine);
      System.out.println(strInstruction);
      System.out.println(strPoweredBy);

      if (mobiWirePrinter.getPrinterStatus() == 1) {
         if (mobiWirePrinter.getPaperStatus() == 1) {
            boolMobiWirePrinter = true;
         }
      }
      if (boolMobiWirePrinter) {
         mobiWirePrinter.printText(strHeaderLine, 2);
         mobiWirePrinter.printText(objStringBuilder.toString());
         mobiWirePrinter.printText(strFirstLines);
         mobiWirePrinter.printText(objBodyBuilder.toString());
         // The bitmap and barcode content in this method is the locally generated ticket number.
         Bitmap bmap = Constant.CreateTwoDCode(strTicketNumber);
         mobiWirePrinter.printBitmap(bmap);
         mobiWirePrinter.printText(strBottomLine);
         mobiWirePrinter.printText(strInstruction);
         mobiWirePrinter.printText(strPoweredBy);
         mobiWirePrinter.printEndLine();
         objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketNumber, 1, "ticket", true);
      } else if (printInterfaceService != null) {
         if (printInterfaceService.getPrinterStatus() == 1) {
            printInterfaceService.printText_FullParm(strHeaderLine, (byte) 1, (byte) 0, (byte) 1, (byte) 1, true, false);
            printInterfaceService.printText_FullParm(objStringBuilder.toString(), (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            printInterfaceService.printText_FullParm(strFirstLines, (byte) 0, (byte) 0, (byte) 0, (byte) 2, true, false);
            printInterfaceService.printText_FullParm(objBodyBuilder.toString(), (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            Bitmap qrCode = QrcodeOrBarcode.createQRCode(strTicketNumber);
            Bitmap info = QrcodeOrBarcode.createInfo(strTicketNumber);
            Bitmap mBitmap = QrcodeOrBarcode.toConformBitmap(qrCode, info);
            printInterfaceService.printBitmap_bDate(QrcodeOrBarcode.getPrintQRcodeByteArray(mBitmap));
            printInterfaceService.printText_FullParm(strBottomLine, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            printInterfaceService.printText_FullParm(strInstruction, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            printInterfaceService.printText_FullParm(strPoweredBy, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, false);
            objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketNumber, 1, "ticket", true);
         }
      } else {
         if (boolPrinterFlag) {
            try {
               Command.ESC_Align[2] = 0x01;
               if (PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align)) {
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.FS_NV);
                  // Printer header
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  Command.GS_ExclamationMark[2] = 0x11;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.GS_ExclamationMark);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strHeaderLine.getBytes("GBK"));
                  Command.ESC_Align[2] = 0x00;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  Command.GS_ExclamationMark[2] = 0x00;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.GS_ExclamationMark);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, objStringBuilder.toString().getBytes("GBK"));

                  // Body of ticket
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strFirstLines.getBytes("GBK"));
                  Command.ESC_Align[2] = 0x00;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, objBodyBuilder.toString().getBytes("GBK"));
                  byte[] buf = PrinterCommand.getBarCommand(strTicketNumber, 0, 3, 6);
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, buf);

                  // Bottom content
                  Command.ESC_Align[2] = 0x01;
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, Command.ESC_Align);
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strBottomLine.getBytes("GBK"));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strInstruction.getBytes("GBK"));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, strPoweredBy.getBytes("GBK"));
                  // Configure the number of feed lines
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, PrinterCommand.POS_Set_Cut(1));
                  PrinterActivity.SendDataByte(PosPassengerInfoActivity.this, PrinterCommand.POS_Set_PrtInit());
                  // Here the count is written immediately after the last command, not after a
                  // delay as in printTicket.
                  objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketNumber, 1, "ticket", true);
               } else {
                  boolPrinterFlag = false;
               }
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * progress_bar_center is shown only by the online branch while its request is pending.
    */
   private void showProgressBar() {
      progressBarCenter.setVisibility(View.VISIBLE);
   }

   private void hideProgressBar() {
      progressBarCenter.setVisibility(View.GONE);
   }

   /**
    * Shared error exit that restores the screen so a new attempt can be made. It does not undo
    * database rows already written or tickets already printed.
    */
   private void onBookingError() {
      hideProgressBar();
      btnBookTicket.setEnabled(true);
      boolBtnClicked = false;
      Toast.makeText(PosPassengerInfoActivity.this, "Unable to complete printing or saving the ticket", Toast.LENGTH_SHORT).show();
   }

   /**
    * The network check happens at the moment of recording. With a network, UpdatePrintCount posts
    * the count; otherwise one print for the ticket is stored locally.
    */
   private void recordOnlinePrintCount(String strTicketId) {
      if (Constant.isNetworkAvailable(PosPassengerInfoActivity.this)) {
         new UpdatePrintCount(PosPassengerInfoActivity.this, strTicketId).execute();
      } else {
         objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketId, 1, "ticket", true);
      }
   }

   /**
    * A non-null location updates dblLat and dblLng. When flag is true, it then starts
    * validateAndBookTicket again, so the booking goes out with the new coordinates. A null
    * location changes nothing and books nothing. When getLocation returns false, the settings
    * alert is shown instead.
    */
   private void getCurrentLocation(final boolean flag) {
      GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
         @Override
         public void gotLocation(Location location) {
            if (location != null) {
               System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
               PosPassengerInfoActivity.this.dblLat = location.getLatitude();
               PosPassengerInfoActivity.this.dblLng = location.getLongitude();
               if (flag) {
                  validateAndBookTicket();
               }
            }
         }
      };
      GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
      if (!objGetCurrentLocation.getLocation(PosPassengerInfoActivity.this, locationResult)) {
         objGetCurrentLocation.showSettingsAlert();
      }
   }

   /**
    * Layout click handler for the back control. It goes through the overridden onBackPressed
    * below.
    */
   public void backToPreviousPage(View v) {
      onBackPressed();
   }

   /**
    * Opens PosDashboardActivity as the root of a new task, clearing the old task and this screen
    * with it.
    */
   public void goToDashboard(View v) {
      Intent objIntent = new Intent(PosPassengerInfoActivity.this, PosDashboardActivity.class);
      objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(objIntent);
   }

   @Override
   public void onBackPressed() {
      // super is not called; finish alone closes the screen after the keyboard is hidden. Both
      // booking success paths close the screen through here.
      System.out.println("Final Back Called");
      Constant.hideSoftKeyboard(PosPassengerInfoActivity.this);
      finish();
   }

   /**
    * doInBackground only enqueues the request and returns; the preferences are written later in
    * onResponse. duplicate_ticket_print and duplicate_parcel_print values above 0 set their flags
    * true, and 0 or less sets them false.
    */
   private class UpdatePrintPermission extends AsyncTask<Void, Void, Void> {
      @Override
      protected Void doInBackground(Void... params) {
         PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);
         objCallApi.fetchPrintPermissionPos(objSharedPreferences.getString("api_token", "")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
               try {
                  String strOutput = Constant.getParseResponse(PosPassengerInfoActivity.this, response);
                  JSONObject jsonPassengerManifest = new JSONObject(strOutput);
                  if (jsonPassengerManifest.getInt("duplicate_ticket_print") > 0) {
                     // commit writes synchronously. A missing duplicate_parcel_print key throws
                     // after the ticket flag was already written, leaving that flag updated and
                     // the parcel flag unchanged.
                     objSharedPreferences.edit().putBoolean("duplicate_print_flag", true).commit();
                  } else {
                     objSharedPreferences.edit().putBoolean("duplicate_print_flag", false).commit();
                  }
                  if (jsonPassengerManifest.getInt("duplicate_parcel_print") > 0) {
                     objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", true).commit();
                  } else {
                     objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", false).commit();
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }

            // A failed request leaves both flags as they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
         });
         return null;
      }
   }

   /**
    * Reports one print of one ticket by sending a one-element array with ticketId, type "ticket"
    * and the current local timestamp. The reply is only logged and a failure is ignored, so a
    * count that fails here is not written to the local table.
    */
   private class UpdatePrintCount extends AsyncTask<Void, Void, Void> {
      private Context objContext;
      /**
       * Holds one ticket id string, sent as ticketId in the request.
       */
      private String arrstrBookingId;

      public UpdatePrintCount(Context context, String strBookingId) {
         this.objContext = context;
         this.arrstrBookingId = strBookingId;
      }

      @Override
      protected Void doInBackground(Void... params) {
         // As in UpdatePrintPermission, the background thread only builds the body and enqueues
         // the call. Any exception while building it is logged and the count is not sent.
         try {
            JSONArray jsonPrintParams = new JSONArray();
            jsonPrintParams.put(new JSONObject()
                   .put("ticketId", arrstrBookingId)
                   .put("type", "ticket")
                   .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            System.out.println("Final Print Params==>" + jsonPrintParams.toString());
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), jsonPrintParams.toString());
            PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);
            objCallApi.getPrintCountPos(objSharedPreferences.getString("api_token", ""), objBody).enqueue(new Callback<ResponseBody>() {
               @Override
               public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                  // getParseResponse receives the Context stored by the constructor, which here is
                  // this activity.
                  System.out.println("Final Print Response=>" + Constant.getParseResponse(objContext, response));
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
