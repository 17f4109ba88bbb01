/*
 * Collects passenger details for seats chosen on an earlier screen, books them in one JSON request
 * and prints one receipt per passenger the server returns. onCreate reads the trip from the
 * launching Intent and the permission list from shared preferences, and init then builds one
 * PassengerInfo per seat for the adapter. The book button runs validateAndBookTicket, which may
 * first wait up to three seconds for a location fix. openDialogAndNext then asks for the payment
 * mode and posts the booking. A successful cash booking is printed through one of three printer
 * paths and the screen closes after the last ticket, while a non-cash booking closes without
 * printing. Several boolean fields carry state between these callbacks, so the order in which they
 * run matters.
 */
package com.dorrito.pos.office.agent.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentPassengerInfoAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.main.PrinterActivity;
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
import retrofit2.Response;

/**
 * Extends AgentBaseActivity; smitPrinter and mobiWirePrinter are used here without being declared
 * in this class.
 */
public class AgentPassengerInfoActivity extends AgentBaseActivity
{

	private ListView listViewPassengerInfo;
	private Button btnBookTicket;

	/**
	 * Overlay shown while a location fix or the booking request is pending; showProgressBar and
	 * hideProgressBar only toggle its visibility.
	 */
	private RelativeLayout progressBarCenter;

	/**
	 * validateAndBookTicket reads the passengers back through this adapter's getPassengerList
	 * rather than from arrobjPassengerInfos.
	 */
	private AgentPassengerInfoAdapter objPassengerInfoAdapter;

	private List<PassengerInfo> arrobjPassengerInfos;

	/**
	 * True for standing tickets: passengers are then generated as ST_1 to ST_n and keyed by seat
	 * name, not seat id, in the request.
	 */
	private boolean boolStand;
	private int intBusId;
	private int intSourceId;
	private int intDestinationId;
	private int intBoardingPointId;
	private int intSelectedCurrencyId;
	/**
	 * Seat count from the Intent; in standing mode it sets how many passengers are created and
	 * divides fltTotal among them.
	 */
	private int intTotalSeat;
	private String strDate;
	/**
	 * Fare total before luggage, sent as sub_total; adding fltLuggageTotal gives the sent total
	 * and the denominator of each ticket's discount share.
	 */
	private Float fltTotal;
	private String strTitle;
	private String strDepartureTime;
	/**
	 * Discount for the whole booking, kept as text and parsed with Float.parseFloat per returned
	 * passenger; only a value above zero is spread over the tickets.
	 */
	private String strDiscount;
	private String strCurrencyName;
	private String strBusRegNo;

	/**
	 * fltLuggageTotal is charged on the first printed ticket only, while fltPerUnitPrice is only
	 * sent as luggage_amount.
	 */
	private Float fltLuggageTotal, fltPerUnitPrice;

	/**
	 * boolSchedule defaults to true when the extra is missing and decides whether real report and
	 * departure times are printed.
	 */
	private boolean boolSchedule, boolLuggage;

	private int intLuggageQty;

	private SharedPreferences objSharedPreferences;

	/**
	 * Set by validateAndBookTicket; when false the request sends the literal 0,0 instead of the
	 * stored coordinates.
	 */
	private boolean boolGPSSupport;

	/**
	 * Both start at 0, and a fix counts as present only when neither is 0, so a point exactly on
	 * the equator or prime meridian is treated as missing.
	 */
	private double dblLat = 0, dblLng = 0;

	/**
	 * Passed to getCurrentLocation when onResume retries after settings, so a fetch begun by the
	 * button keeps its button behaviour; cleared when validation or the request fails.
	 */
	private boolean boolBtnClicked = false;

	/**
	 * Copied unchanged from the Intent into the delayedFlag and delayedDate fields of the request.
	 */
	private String strDelayFlag, strDelayDate;

	/**
	 * Turned off once an ESC/POS send reports failure, after which printTicket skips that path for
	 * every later ticket of this screen.
	 */
	private boolean boolPrinterFlag = true;

	/**
	 * Index of the chosen payment mode in the dialog, or -1 when no mode is enabled in
	 * preferences.
	 */
	private int intCheckedItem = 0;

	/**
	 * Defaults for a cash booking; the dialog sets both again on every choice and again on Ok.
	 */
	private String strPaymentMethod = "cash";
	private String strStatus = "confirmed";

	/**
	 * True after a non-cash choice; a successful booking then skips printing and closes the
	 * screen.
	 */
	private boolean boolMPesa = false;

	/**
	 * One-shot flag set while the button's location fetch is pending. Whichever of the fix
	 * callback or the three-second timeout calls validateAndBookTicket first finds it set, clears
	 * it there and opens the payment dialog; the later one finds it cleared and does nothing.
	 */
	private boolean boolLocationTimeout=false;

	/**
	 * Set once the mobile printer reports status 1 and paper status 1, and never cleared in this
	 * class, so later tickets keep that printer.
	 */
	private boolean boolMobiWirePrinter=false;

	/**
	 * Must be known before init runs, since init prefills passenger fields from it.
	 */
	private boolean boolAutoFillPermission=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_info_agent);

		// Each missing extra falls back to its default: 0 for numbers, false for flags, null for
		// strings, and true for scheduleStatus.
		boolStand=getIntent().getBooleanExtra("stand",false);

		intBusId=getIntent().getIntExtra("busId",0);
		intSourceId=getIntent().getIntExtra("source",0);
		intDestinationId=getIntent().getIntExtra("destination",0);
		intBoardingPointId=getIntent().getIntExtra("boardingPoint",0);
		intSelectedCurrencyId=getIntent().getIntExtra("currencyId",0);
		intTotalSeat=getIntent().getIntExtra("totalSeat",0);
		fltTotal=getIntent().getFloatExtra("total",0);
		strDate=getIntent().getStringExtra("date");
		strTitle=getIntent().getStringExtra("routeTitle");
		strDepartureTime=getIntent().getStringExtra("deptTime");

		strDiscount=getIntent().getStringExtra("discount");
		strCurrencyName=getIntent().getStringExtra("currencyName");
		strBusRegNo=getIntent().getStringExtra("busRegNo");

		strDelayFlag=getIntent().getStringExtra("delayFlag");
		strDelayDate=getIntent().getStringExtra("delayDate");

		boolLuggage=getIntent().getBooleanExtra("isLuggage",false);
		boolSchedule=getIntent().getBooleanExtra("scheduleStatus",true);
		fltLuggageTotal=getIntent().getFloatExtra("luggagePrice",0);
		fltPerUnitPrice=getIntent().getFloatExtra("luggagePerUnitPrice",0);
		intLuggageQty=getIntent().getIntExtra("luggageQty",0);

		objSharedPreferences=getSharedPreferences("pos_office_preferences",Context.MODE_PRIVATE);

		// This fetch runs with isFromBtn false, so it only stores coordinates, which the button
		// may later find already present.
		if (Constant.isGPSSupported(AgentPassengerInfoActivity.this))getCurrentLocation(false);

		try
		{
			boolAutoFillPermission=false;
			// A missing or empty permission_list makes new JSONArray throw, which lands in the
			// catch and leaves autofill off.
			JSONArray arrobjPermissions=new JSONArray(objSharedPreferences.getString("permission_list",""));
			for(int i=0;i<arrobjPermissions.length();i++)
			{
				// Autofill needs an entry whose package is booking in any case, whose
				// permissionName contains autoFillPassengerDetails and whose value is above 0; any
				// one such entry turns it on.
				if(arrobjPermissions.getJSONObject(i).getString("package").equalsIgnoreCase("booking"))
				{
					if(arrobjPermissions.getJSONObject(i).getString("permissionName").contains("autoFillPassengerDetails"))
					{
						if(arrobjPermissions.getJSONObject(i).getInt("value")>0)boolAutoFillPermission=true;
					}

				}
			}
		}
		catch (JSONException e)
		{
			// An entry lacking one of these keys also throws, and the catch then turns autofill
			// off even if an earlier entry had turned it on.
			e.printStackTrace();
			boolAutoFillPermission=false;
		}

		// init must come after the permission parse because it reads boolAutoFillPermission.
		init();

	}

	private void init()
	{
		listViewPassengerInfo=(ListView)findViewById(R.id.listview_passenger_info);
		btnBookTicket=(Button)findViewById(R.id.btn_book_ticket);

		progressBarCenter=(RelativeLayout)findViewById(R.id.progress_bar_center);

		arrobjPassengerInfos=new ArrayList<>();

		if (boolStand)
		{
			// Example: totalSeat 3 and total 300 give ST_1 to ST_3 at 100 each; with totalSeat 0
			// the loop never runs, so the division is never reached.
			for(int i=1;i<=intTotalSeat;i++)
			{
				PassengerInfo objPassengerInfo= new PassengerInfo();
				objPassengerInfo.setIntSeatId(i);
				objPassengerInfo.setStrSeatName("ST_"+i);
				objPassengerInfo.setFltTicketPrice(fltTotal/intTotalSeat);
				arrobjPassengerInfos.add(objPassengerInfo);
			}
		}
		else
		{
			// The three lists are read by the same index, so prices and seatnames must be at least
			// as long as seatids, which sets the passenger count; each price string must parse as
			// a float.
			ArrayList<Integer> arrListIntegerSeatIds=this.getIntent().getIntegerArrayListExtra("seatids");
			ArrayList<String> arrListStringsPrices=this.getIntent().getStringArrayListExtra("prices");
			ArrayList<String> arrListStringsSeatName=this.getIntent().getStringArrayListExtra("seatnames");

			for(int i=0;i<arrListIntegerSeatIds.size();i++)
			{
				PassengerInfo objPassengerInfo= new PassengerInfo();
				objPassengerInfo.setIntSeatId(arrListIntegerSeatIds.get(i));
				objPassengerInfo.setStrSeatName(arrListStringsSeatName.get(i));
				objPassengerInfo.setFltTicketPrice(Float.parseFloat(arrListStringsPrices.get(i)));

				// Autofill sets name, id and mobile but not last name, so validation still waits
				// for a last name on every passenger.
				if(boolAutoFillPermission)
				{
					objPassengerInfo.setStrName("Passenger");
					objPassengerInfo.setStrIdNumber("Show Id");
					objPassengerInfo.setStrMobile("0000");
				}
				arrobjPassengerInfos.add(objPassengerInfo);
			}
		}

		objPassengerInfoAdapter=new AgentPassengerInfoAdapter(AgentPassengerInfoActivity.this,R.layout.passenger_info_item,arrobjPassengerInfos);
		listViewPassengerInfo.setAdapter(objPassengerInfoAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only a return flagged by GetCurrentLocation.isFromSetting retries the fetch, with the
		// saved button state, and the static flag is cleared so a later resume does not repeat it.
		if(Constant.isGPSSupported(AgentPassengerInfoActivity.this))
		{
			if(GetCurrentLocation.isFromSetting)
			{
				getCurrentLocation(boolBtnClicked);
				GetCurrentLocation.isFromSetting=false;
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Runs on every touch before the event is dispatched, so the keyboard is hidden and focus
		// cleared wherever the user taps.
		Constant.hideSoftKeyboard(AgentPassengerInfoActivity.this);

		findViewById(R.id.relative_layout_passenger_info).clearFocus();
		return super.dispatchTouchEvent(ev);
	}

	public void bookTicket(View view)
	{
		// Without a network the booking is not attempted and the button state is left as it was.
		if(Constant.isNetworkAvailable(AgentPassengerInfoActivity.this))
		{
			validateAndBookTicket();
		}
		else
		{
			Toast.makeText(AgentPassengerInfoActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Also re-entered from the location callback and the timeout runnable, which is why the
	 * location branch reads boolLocationTimeout before anything else.
	 */
	public void validateAndBookTicket()
	{
		Constant.hideSoftKeyboard(AgentPassengerInfoActivity.this);

		findViewById(R.id.relative_layout_passenger_info).clearFocus();

		// The button stays disabled through the location wait and the dialog; only a validation
		// failure, Cancel, or a failed or unsuccessful request re-enables it.
		boolBtnClicked=true;

		btnBookTicket.setEnabled(false);

		List<PassengerInfo> arrobjPassengerInfoList=objPassengerInfoAdapter.getPassengerList();
		String strSelectedSeat="";

		try
		{
			// Each object maps a seat key to one field and is later nested under passenger.
			// Example in seat mode: seats 12 and 14 give selected_seats 12|14, and name maps 12
			// and 14 to their passengers' names.
			JSONObject objName=new JSONObject();
			JSONObject objLastName=new JSONObject();
			JSONObject objMobile=new JSONObject();
			JSONObject objAge=new JSONObject();
			JSONObject objId=new JSONObject();
			JSONObject objGender=new JSONObject();
			JSONObject objPrice=new JSONObject();

			boolean boolNextFlag=true;

			for(int i=0;i<arrobjPassengerInfoList.size();i++)
			{
				// A field that is null or blank counts as missing. The first incomplete passenger
				// stops the loop and re-enables the button.
				if(arrobjPassengerInfoList.get(i).getStrName()!=null && !arrobjPassengerInfoList.get(i).getStrName().trim().isEmpty()
						&& arrobjPassengerInfoList.get(i).getStrLastName()!=null && !arrobjPassengerInfoList.get(i).getStrLastName().trim().isEmpty()
						&& arrobjPassengerInfoList.get(i).getStrMobile()!=null && !arrobjPassengerInfoList.get(i).getStrMobile().trim().isEmpty()
						&& arrobjPassengerInfoList.get(i).getStrIdNumber()!=null && !arrobjPassengerInfoList.get(i).getStrIdNumber().trim().isEmpty())
				{
					// Standing passengers are keyed by seat name, giving ST_1|ST_2, since their
					// seat ids are just 1 to n.
					if(boolStand)
					{
						if(i==(arrobjPassengerInfoList.size()-1))
						{
							strSelectedSeat=strSelectedSeat+arrobjPassengerInfoList.get(i).getStrSeatName();
						}
						else
						{
							strSelectedSeat=strSelectedSeat+arrobjPassengerInfoList.get(i).getStrSeatName()+"|";
						}

						objName.put(arrobjPassengerInfoList.get(i).getStrSeatName(),arrobjPassengerInfoList.get(i).getStrName());
						objLastName.put(arrobjPassengerInfoList.get(i).getStrSeatName(),arrobjPassengerInfoList.get(i).getStrLastName());
						objMobile.put(arrobjPassengerInfoList.get(i).getStrSeatName(),arrobjPassengerInfoList.get(i).getStrMobile());
						objAge.put(arrobjPassengerInfoList.get(i).getStrSeatName(),String.valueOf(arrobjPassengerInfoList.get(i).getIntAge()));
						objId.put(arrobjPassengerInfoList.get(i).getStrSeatName(),arrobjPassengerInfoList.get(i).getStrIdNumber());
						objGender.put(arrobjPassengerInfoList.get(i).getStrSeatName(),"NA");
						objPrice.put(arrobjPassengerInfoList.get(i).getStrSeatName(),arrobjPassengerInfoList.get(i).getFltTicketPrice());
					}
					else
					{
						if(i==(arrobjPassengerInfoList.size()-1))
						{
							strSelectedSeat=strSelectedSeat+arrobjPassengerInfoList.get(i).getIntSeatId();
						}
						else
						{
							strSelectedSeat=strSelectedSeat+arrobjPassengerInfoList.get(i).getIntSeatId()+"|";
						}

						// A seat id repeated in the list overwrites the earlier passenger under
						// the same key, while selected_seats still lists it twice. Age is sent as
						// text and gender is always NA.
						objName.put(String.valueOf(arrobjPassengerInfoList.get(i).getIntSeatId()),arrobjPassengerInfoList.get(i).getStrName());
						objLastName.put(String.valueOf(arrobjPassengerInfoList.get(i).getIntSeatId()),arrobjPassengerInfoList.get(i).getStrLastName());
						objMobile.put(String.valueOf(arrobjPassengerInfoList.get(i).getIntSeatId()),arrobjPassengerInfoList.get(i).getStrMobile());
						objAge.put(String.valueOf(arrobjPassengerInfoList.get(i).getIntSeatId()),String.valueOf(arrobjPassengerInfoList.get(i).getIntAge()));
						objId.put(String.valueOf(arrobjPassengerInfoList.get(i).getIntSeatId()),arrobjPassengerInfoList.get(i).getStrIdNumber());
						objGender.put(String.valueOf(arrobjPassengerInfoList.get(i).getIntSeatId()),"NA");
						objPrice.put(String.valueOf(arrobjPassengerInfoList.get(i).getIntSeatId()),arrobjPassengerInfoList.get(i).getFltTicketPrice());
					}

				}
				else
				{
					btnBookTicket.setEnabled(true);
					boolBtnClicked=false;

					boolNextFlag=false;
					break;
				}
			}

			if(boolNextFlag)
			{
				// The flag is set here only on re-entry from the fix callback or the timeout;
				// booking then goes on with whatever coordinates are stored, and a timeout with no
				// fix sends 0.0,0.0 because boolGPSSupport is still true from the first pass.
				if(boolLocationTimeout)
				{
					boolLocationTimeout=false;
					openDialogAndNext(arrobjPassengerInfoList,objName,objLastName,objMobile,objAge,objId,objGender,objPrice,strSelectedSeat);
				}
				else
				{
					if(Constant.isGPSSupported(AgentPassengerInfoActivity.this))
					{
						boolGPSSupport=true;
						if(dblLat!=0 && dblLng!=0)
						{
							openDialogAndNext(arrobjPassengerInfoList,objName,objLastName,objMobile,objAge,objId,objGender,objPrice,strSelectedSeat);
						}
						else
						{
							Toast.makeText(AgentPassengerInfoActivity.this,"Fetching Location....",Toast.LENGTH_SHORT).show();
							showProgressBar();

							btnBookTicket.setEnabled(false);

							// The fix callback or the timeout posted below re-enters this method
							// exactly once, as boolLocationTimeout decides.
							getCurrentLocation(true);

							boolLocationTimeout=true;
							// After 3000 ms the runnable continues the booking even if no fix has
							// arrived.
							objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable,3000);
						}
					}
					else
					{
						// Without GPS support no fix is awaited and the request sends 0,0.
						boolGPSSupport=false;
						openDialogAndNext(arrobjPassengerInfoList,objName,objLastName,objMobile,objAge,objId,objGender,objPrice,strSelectedSeat);
					}
				}
			}
			else
			{
				Toast.makeText(AgentPassengerInfoActivity.this,"Please fill all the details",Toast.LENGTH_SHORT).show();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}


	}


	/**
	 * Receives the payload pieces built by validateAndBookTicket and uses them only when Ok is
	 * pressed with a mode selected.
	 */
	private void openDialogAndNext(final List<PassengerInfo> arrobjPassengerInfoList, final JSONObject objName, final JSONObject objLastName, final JSONObject objMobile, final JSONObject objAge, final JSONObject objId, final JSONObject objGender, final JSONObject objPrice, final String finalStrSelectedSeat)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Payment Mode");
		builder.setCancelable(false);

		// The array is sized by counting enabled modes, then filled with Cash before the
		// mobile-money label: both enabled gives Cash at 0 and the other at 1, one gives a single
		// item, none an empty array.
		int intTotalItem=0;
		if(objSharedPreferences.getBoolean("mobile_money",false)){
			intTotalItem=intTotalItem+1;
		}

		if(objSharedPreferences.getBoolean("cash",false)){
			intTotalItem=intTotalItem+1;
		}

		final CharSequence[] PAYMENT_MODES = new CharSequence[intTotalItem];

		intTotalItem=0;

		if(objSharedPreferences.getBoolean("cash",false))
		{
			System.out.println("Final In Enable==================");
			PAYMENT_MODES[intTotalItem]="Cash";
			intTotalItem=intTotalItem+1;
		}

		if(objSharedPreferences.getBoolean("mobile_money",false))
		{
			System.out.println("Final In Disable==================");
			PAYMENT_MODES[intTotalItem]="M-Pesa";
		}

		// Preselecting index 0 lets Ok work without a tap; -1 leaves no item checked.
		if(PAYMENT_MODES.length>0)
		{
			intCheckedItem=0;
		}
		else
		{
			intCheckedItem=-1;
		}

		builder.setSingleChoiceItems(PAYMENT_MODES, intCheckedItem, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				intCheckedItem = item ;

				// Any label other than Cash is treated as a gateway payment with status pending.
				if(!PAYMENT_MODES[item].toString().equalsIgnoreCase("Cash"))
				{
					strPaymentMethod="payment gateway";
					strStatus="pending";

					boolMPesa=true;
				}
				else
				{
					strPaymentMethod="cash";
					strStatus="confirmed";

					boolMPesa=false;
				}
			}

		});

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try
				{
					
					// With no modes, Ok still closes the dialog but no request is made.
					if(intCheckedItem==-1)
					{
						Toast.makeText(AgentPassengerInfoActivity.this,"No payment method available",Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Recomputed here because a preselected item that was never tapped fires
						// no choice event, and the fields may still hold an earlier dialog's
						// choice.
						if(!PAYMENT_MODES[intCheckedItem].toString().equalsIgnoreCase("Cash"))
						{
							strPaymentMethod="payment gateway";
							strStatus="pending";

							boolMPesa=true;
						}
						else
						{
							strPaymentMethod="cash";
							strStatus="confirmed";

							boolMPesa=false;
						}

						showProgressBar();

						// The trip fields below come straight from the Intent values read in
						// onCreate.
						JSONObject objMainJSON=new JSONObject();
						objMainJSON.put("booking_date",strDate);

						objMainJSON.put("delayedFlag",strDelayFlag);
						objMainJSON.put("delayedDate",strDelayDate);

						objMainJSON.put("pickup_id",intSourceId);
						objMainJSON.put("return_id",intDestinationId);
						objMainJSON.put("boardingPointId",intBoardingPointId);
						objMainJSON.put("bus_id",intBusId);
						// ticket_cnt is the passenger count, while bs_number_of_seats is the
						// Intent's totalSeat.
						objMainJSON.put("ticket_cnt",arrobjPassengerInfoList.size());
						objMainJSON.put("bs_number_of_seats",intTotalSeat);
						objMainJSON.put("selected_seats",finalStrSelectedSeat);
						objMainJSON.put("standing_ticket",boolStand);
						objMainJSON.put("available_Seats","f");
						objMainJSON.put("passenger",new JSONObject()
								.put("name",objName)
								.put("last_name",objLastName)
								.put("mobile",objMobile)
								.put("age",objAge)
								.put("gender",objGender)
								.put("id_no",objId)
								.put("ticket_price",objPrice));
						objMainJSON.put("c_email","");
						objMainJSON.put("c_address","");
						objMainJSON.put("c_city","");
						objMainJSON.put("c_state","");
						objMainJSON.put("c_zip","");
						objMainJSON.put("c_country","");
						// Example: total 300 and luggage 50 send sub_total 300.0 and total 350.0,
						// each built by String.valueOf on a Float.
						objMainJSON.put("sub_total",String.valueOf(fltTotal));
						objMainJSON.put("tax","0.0");

						objMainJSON.put("luggage_amount",fltPerUnitPrice);
						objMainJSON.put("luggage_quantity",intLuggageQty);
						objMainJSON.put("is_luggage",boolLuggage?1:0);
						objMainJSON.put("luggage_subtotal",fltLuggageTotal);
						objMainJSON.put("currencyId",intSelectedCurrencyId);
						objMainJSON.put("discount",strDiscount);
						objMainJSON.put("total",String.valueOf(fltTotal+fltLuggageTotal));
						objMainJSON.put("status",strStatus);
						objMainJSON.put("payment_method",strPaymentMethod);
						// When GPS is supported the coordinates join as lat,lng in double text
						// form; otherwise the literal 0,0 is sent.
						objMainJSON.put("latitude_longitude",boolGPSSupport?dblLat+","+dblLng:"0,0");

						System.out.println("Final PARAM==>"+objMainJSON.toString());

						AgentCallApi objApiService= RetrofitClient.getClient().create(AgentCallApi.class);
						RequestBody objBody=RequestBody.create(MediaType.parse("application/json"),objMainJSON.toString());
						// The api_token from preferences goes with the JSON body, or an empty
						// string when none is stored.
						Call<ResponseBody> objCall=objApiService.bookTicket(objSharedPreferences.getString("api_token",""),objBody);
						// enqueue returns at once; onResponse and onFailure run later on the main
						// thread, where Retrofit delivers callbacks on Android.
						objCall.enqueue(new retrofit2.Callback<ResponseBody>()
						{
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
							{
								hideProgressBar();
								try
								{
									// Constant.getParseResponse yields the text for new
									// JSONObject, which throws JSONException into the catch below
									// when the text is not a JSON object.
									String strResponse=Constant.getParseResponse(AgentPassengerInfoActivity.this,response);

									System.out.println("Final Response==>"+strResponse);

									final JSONObject objMainJSON=new JSONObject(strResponse);
									// Success is recognised only by a message containing
									// successfully, matched case-sensitively; anything else takes
									// the failure branch and goes to the dashboard.
									if(objMainJSON.getString("message").contains("successfully"))
									{

										// A non-cash booking is not printed here; the screen
										// simply closes.
										if(boolMPesa)
										{
											hideProgressBar();
											Toast.makeText(AgentPassengerInfoActivity.this,"Ticket is not confirmed yet.\nSo, you can print ticket from history after 5 to 15 minutes.",Toast.LENGTH_LONG).show();
											
											onBackPressed();
										}
										else
										{
											// ticket_no is the reference shared by the whole
											// booking, and each passangerDetails entry yields one
											// printed ticket with its own userTicketNo, name and
											// mobile.
											String strTicketNo=objMainJSON.getString("ticket_no");
											JSONArray arrObjPassengerDetails=objMainJSON.getJSONArray("passangerDetails");

											boolean boolToast=false;

											// An empty passangerDetails array prints nothing, and
											// nothing then closes the screen.
											for(int i=0;i<arrObjPassengerDetails.length();i++)
											{
												float fltDiscount=Float.parseFloat(strDiscount);
												float fltFinalDiscount=0;
											
												String strFinalSelectedSeat="";
												Float fltFinalTicketPrice=0f;
												Float fltFinalLuggagePrice=0f;
												// In seat mode the passenger is found by comparing
												// the seatId text, parsed as an int, with each seat
												// id; with no match the seat name stays empty and
												// the price 0. In standing mode there is no break,
												// so the loop ends with the last passenger's price,
												// which init made equal for all.
												for(int j=0;j<arrobjPassengerInfoList.size();j++)
												{
													if (boolStand)
													{
														strFinalSelectedSeat="Standing Passenger";
														fltFinalTicketPrice= arrobjPassengerInfoList.get(j).getFltTicketPrice();
													}
													else
													{
														if(arrobjPassengerInfoList.get(j).getIntSeatId()==Integer.parseInt(arrObjPassengerDetails.getJSONObject(i).getString("seatId")))
														{

															strFinalSelectedSeat= arrobjPassengerInfoList.get(j).getStrSeatName();
															
															fltFinalTicketPrice= arrobjPassengerInfoList.get(j).getFltTicketPrice();
													
															break;
														}
													}
												}

												// the whole luggage amount is charged on the first ticket
												if(i==0)
												{
													fltFinalLuggagePrice=fltLuggageTotal;
													// Example: tickets of 100 with luggage 50 make the
													// first ticket 150 and the rest 100.
													fltFinalTicketPrice=fltFinalTicketPrice+fltLuggageTotal;
												}

												if(fltDiscount>0)
												{
													// Each ticket's share of the discount follows its
													// share of the total with luggage; see
													// getDiscountForCurrentTicket.
													fltFinalDiscount=getDiscountForCurrentTicket(fltFinalTicketPrice,fltDiscount);
													fltFinalTicketPrice=fltFinalTicketPrice-fltFinalDiscount;
												}
											
											
												// The receipt-table path is tried first for every
												// ticket, and it returns at once when smitPrinter is
												// null.
												printSmackSdkTicket(strTicketNo,arrObjPassengerDetails.getJSONObject(i),arrObjPassengerDetails.length()==(i+1),objMainJSON.getString("message"),strFinalSelectedSeat,fltFinalDiscount,fltFinalTicketPrice,fltFinalLuggagePrice);

												// When that printer answers, tickets are only queued
												// and printing starts after the loop; otherwise
												// printTicket prints this ticket now and closes the
												// screen after the last one.
												if(getSmitPrinterStatus())
												{
													new Handler().postDelayed(new Runnable() {

														@Override
														public void run()
														{
														}
													}, 1000);

													boolToast=true;
												}
												else
												{
													printTicket(strTicketNo,arrObjPassengerDetails.getJSONObject(i),arrObjPassengerDetails.length()==(i+1),objMainJSON.getString("message"),strFinalSelectedSeat,fltFinalDiscount,fltFinalTicketPrice,fltFinalLuggagePrice);
												}
											}
										
											// setGray and beginPrint run once for all queued
											// tickets, and the toast and close follow a second
											// later on the main thread.
											if(boolToast)
											{
												smitPrinter.setGray((byte) 15);
												smitPrinter.beginPrint();

												new Handler().postDelayed(new Runnable() {
													public void run() {

														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																try
																{
																	hideProgressBar();
																	Toast.makeText(AgentPassengerInfoActivity.this,objMainJSON.getString("message"),Toast.LENGTH_SHORT).show();

																	onBackPressed();
																}
																catch (Exception e)
																{
																	hideProgressBar();
																	onBackPressed();
																	e.printStackTrace();
																}
															}
														});}

												}, 1000);
											}
										}
									}
									else
									{
										// Re-enabled before redirectToDashboard, which then
										// replaces the task with the dashboard.
										btnBookTicket.setEnabled(true);

										Toast.makeText(AgentPassengerInfoActivity.this,objMainJSON.getString("message"),Toast.LENGTH_LONG).show();
										hideProgressBar();

										redirectToDashboard();
									}
								}
								catch (JSONException e)
								{
									// A malformed response and a missing key both end here, and
									// the button is re-enabled so the agent can retry.
									e.printStackTrace();
									btnBookTicket.setEnabled(true);
									boolBtnClicked=false;
									Toast.makeText(AgentPassengerInfoActivity.this,"Unable to read the booking response, please try again",Toast.LENGTH_LONG).show();
								} catch (WriterException e)
								{
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t)
							{
								hideProgressBar();

								btnBookTicket.setEnabled(true);

								boolBtnClicked=false;

								// Only a message containing No route to host sends the user to the
								// dashboard with a cleared task; any other failure just re-enables
								// the button without a message.
								if(t.getMessage()!=null && t.getMessage().contains("No route to host"))
								{
									Toast.makeText(AgentPassengerInfoActivity.this,"Unable to connect to server",Toast.LENGTH_SHORT).show();

									Intent objIntent=new Intent(AgentPassengerInfoActivity.this,AgentDashboardActivity.class);
									objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(objIntent);
								}
							}
						});
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}

		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel restores the button, so pressing book again re-runs validation from the
				// start.
				btnBookTicket.setEnabled(true);

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Worked example: total 300, luggage 50, discount 35. The first ticket at 150 is 42.86% of 350
	 * and gets 15; tickets of 100 get 10 each, so the shares add to 35. With total plus luggage at
	 * 0 the float division gives NaN or infinity instead of throwing.
	 */
	private float getDiscountForCurrentTicket(float fltFinalTicketPrice,float fltDiscount) {

		float fltPercent=(100*fltFinalTicketPrice)/(fltTotal+fltLuggageTotal);
		float fltFinalDiscount=(fltPercent*fltDiscount)/100;

		System.out.println("Final Discount for this item==>"+fltFinalDiscount);

		return fltFinalDiscount;
	}

	/**
	 * Returns false when smitPrinter is null or getStatus throws.
	 */
	private boolean getSmitPrinterStatus()
	{
		try
		{
			if(smitPrinter!=null)
			{
				System.out.println("Final print=>"+smitPrinter.toString());

				// getStatus is called only to see whether it throws; its return value is not
				// examined.
				smitPrinter.getStatus();
			}
			return smitPrinter!=null;
		}
		catch (Exception e)

		{
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Describes one ticket as a JSON table, border 0 plus a table array of rows, and hands it to
	 * smitPrinter.printTable. Rows come from Constant.getTitleRow with a text, a size and a flag,
	 * and from Constant.getTableRow with a label and a value.
	 */
	public void printSmackSdkTicket(String strTicketNo,JSONObject objData, boolean boolLastIndex, String strMessage,String strSeatName,float fltFinalDiscount, float fltFinalTicketPrice,float fltFinalLuggagePrice) throws JSONException, WriterException
	{
		if (smitPrinter == null) {
			return;
		}
		try {
			// The barcode image is registered as barcode.jpg so the image row near the end can
			// name it; a WriterException here only leaves the image out.
			smitPrinter.addImage("barcode.jpg", Constant.textToImage(objData.getString("userTicketNo"), 200, 200));

		} catch (WriterException e) {
			e.printStackTrace();
		}


		JSONObject objMainJSON=new JSONObject();

		JSONArray arrobjStyle=new JSONArray();
		arrobjStyle.put(Constant.getTitleRow(objSharedPreferences.getString("company_name",""),"28px",1));

		// The phone row appears only when company_phone is stored and not empty.
		if(objSharedPreferences.getString("company_phone","").length()>0)
		{
			arrobjStyle.put(Constant.getTableRow("Phone No. :",objSharedPreferences.getString("company_phone","")));
		}

		arrobjStyle.put(Constant.getTitleRow("Bus Ticket Receipt", "24px",1));
		arrobjStyle.put(Constant.getTitleRow("----------------------------------------------------------------","16px",0));
		arrobjStyle.put(Constant.getTableRow("BOOKING REF :",strTicketNo));
		arrobjStyle.put(Constant.getTableRow("Booking Date :",DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy")));
		arrobjStyle.put(Constant.getTableRow("Booking Time :",DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
		arrobjStyle.put(Constant.getTitleRow("----------------------------------------------------------------","16px",0));
		arrobjStyle.put(Constant.getTableRow("TICKET # :",objData.getString("userTicketNo")));
		arrobjStyle.put(Constant.getTableRow("PASSENGER :",objData.getString("name")));
		arrobjStyle.put(Constant.getTableRow("Tell No :",objData.getString("mobile")));
		arrobjStyle.put(Constant.getTableRow("Travel Date :",Constant.getAppFormatDate("yyyy-MM-dd",strDate)));
		arrobjStyle.put(Constant.getTableRow("Seat No :",strSeatName));
		arrobjStyle.put(Constant.getTitleRow("----------------------------------------------------------------","16px",0));
		arrobjStyle.put(Constant.getTableRow("Bus Number :",strBusRegNo));
		arrobjStyle.put(Constant.getTitleRow(strTitle,"22px",1));

		// Report and departure rows appear only for scheduled trips; the departure text is trimmed
		// first, and Constant.getThirtyMinuteBeforeTime supplies the report time.
		if(boolSchedule)
		{
			arrobjStyle.put(Constant.getTableRow("Report Time :",Constant.getThirtyMinuteBeforeTime(strDepartureTime.trim(),"hh:mm a")));
			arrobjStyle.put(Constant.getTableRow("Departure Time :",Constant.getAppFormattedTime(strDepartureTime.trim(),"hh:mm a")));
		}

		// Luggage and discount rows are left out when their amounts are 0, so only the first
		// ticket can show luggage.
		if(fltFinalLuggagePrice>0)
		{
			arrobjStyle.put(Constant.getTableRow("Luggage Amount :",Constant.getFormattedAmount(String.valueOf(fltFinalLuggagePrice))));
		}

		if(fltFinalDiscount>0)arrobjStyle.put(Constant.getTableRow("Discount Amount :",Constant.getFormattedAmount(String.valueOf(fltFinalDiscount))));

		arrobjStyle.put(Constant.getTableRow("Fare Price :",Constant.getFormattedAmount(String.valueOf(fltFinalTicketPrice))+" "+strCurrencyName));
		arrobjStyle.put(Constant.getTitleRow("----------------------------------------------------------------","16px",0));
		arrobjStyle.put(Constant.getTableRow("Booked By :",objSharedPreferences.getString("user_name","")));
		arrobjStyle.put(Constant.getTableRow("Branch :",objSharedPreferences.getString("company_branch","")));
		arrobjStyle.put(Constant.getImageRow("barcode.jpg"));
		arrobjStyle.put(Constant.getTitleRow("Terms & Conditions Apply","18px",1));
		arrobjStyle.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n","15px",0));
		arrobjStyle.put(Constant.getTitleRow("--------Powered By Nimbrel--------","18px",1));

		// Five blank title rows end the table after the closing text.
		arrobjStyle.put(Constant.getTitleRow("                                 ","20px",1));
		arrobjStyle.put(Constant.getTitleRow("                                 ","20px",1));
		arrobjStyle.put(Constant.getTitleRow("                                 ","20px",1));
		arrobjStyle.put(Constant.getTitleRow("                                 ","20px",1));
		arrobjStyle.put(Constant.getTitleRow("                                 ","20px",1));

		objMainJSON.put("border",0);
		objMainJSON.put("table",arrobjStyle);

		System.out.println("Final Table=>"+objMainJSON.toString());

		smitPrinter.printTable(objMainJSON.toString());
	}

	/**
	 * Builds the same receipt as plain text and prints it on the mobile printer when it reports
	 * status 1 and paper status 1, otherwise through the byte commands sent with
	 * PrinterActivity.SendDataByte.
	 */
	public void printTicket(String strTicketNo, JSONObject objData, boolean boolLastIndex, String strMessage,String strSeatName,float fltFinalDiscount, float fltFinalTicketPrice,float fltFinalLuggagePrice) throws JSONException, WriterException
	{
		String strShopName="\n"+objSharedPreferences.getString("company_name","")+"\n";
		StringBuilder objVoucherBuilder1=new StringBuilder();
		objVoucherBuilder1.append("Email   :"+objSharedPreferences.getString("company_email","")+"\n");
		if(objSharedPreferences.getString("company_phone","").length()>0)
		{
			objVoucherBuilder1.append("Phone No.:"+objSharedPreferences.getString("company_phone","")+"\n");
		}

		String strReceipt=	"BOOKING REF     : "+strTicketNo+"\n" +
				"Booking Date    : "+DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy")+"\n"+
				"Booking Time    : "+DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")+"\n"+
				"--------------------------------\n"+
				"TICKET NUMBER  : "+objData.getString("userTicketNo")+"\n"+
				"PASSENGER      : "+objData.getString("name")+"\n"+
				"Tell No        : "+objData.getString("mobile")+"\n"+
				"Travel Date    : "+Constant.getAppFormatDate("yyyy-MM-dd",strDate)+"\n"+
				"Seat No        : "+strSeatName+"\n"+
				"--------------------------------\n"+
				"Bus Number      : "+strBusRegNo+"\n"+
				"Journey         : "+strTitle+"\n";

		// Unlike the table version, an unscheduled trip prints -- for both times, and the discount
		// line is printed even when it is 0.
		if(boolSchedule)
		{
			strReceipt=strReceipt+	"Report Time     : "+Constant.getThirtyMinuteBeforeTime(strDepartureTime,"hh:mm a")+"\n"+
					"Departure Time  : "+Constant.getAppFormattedTime(strDepartureTime,"hh:mm a")+"\n";
		}
		else
		{
			strReceipt=strReceipt+	"Report Time     : --\n" +
					"Departure Time  : --\n" ;
		}

		strReceipt=strReceipt+"Discount Amount : "+Constant.getFormattedAmount(String.valueOf(fltFinalDiscount))+"\n";

		if(fltFinalLuggagePrice>0)
		{
			strReceipt=strReceipt+	"Luggage Amount  : "+Constant.getFormattedAmount(String.valueOf(fltFinalLuggagePrice))+"\n";
		}

		strReceipt=strReceipt+"Fare Price      : "+Constant.getFormattedAmount(String.valueOf(fltFinalTicketPrice))+" "+strCurrencyName+"\n"+
				"--------------------------------\n"+
				"Booked By    : "+objSharedPreferences.getString("user_name","")+"\n"+
				"Branch       : "+objSharedPreferences.getString("company_branch","")+"\n"+
				"Printed Time : "+DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")+"\n";

		// The whole ticket is also echoed to standard output before printing.
		System.out.println("=============Final Ticket===========");
		System.out.println(strShopName);
		System.out.println(objVoucherBuilder1.toString());
		System.out.println("Bus Ticket Receipt\n--------------------------------\n");
		System.out.println(strReceipt);
		System.out.println("INSTRUCTIONS\n--------------------------------");
		System.out.println("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
		System.out.println("--------Powered By Nimbrel--------\n\n");

		// Checked on every ticket, but boolMobiWirePrinter is never reset here, so one good check
		// keeps this path for the rest of the screen's life.
		if(mobiWirePrinter.getPrinterStatus()==1 && mobiWirePrinter.getPaperStatus()==1)
		{
			boolMobiWirePrinter=true;
		}

		if(boolMobiWirePrinter)
		{
			mobiWirePrinter.printText(strShopName,2);
			mobiWirePrinter.printText(objVoucherBuilder1.toString());
			mobiWirePrinter.printText("Bus Ticket Receipt\n--------------------------------\n");
			mobiWirePrinter.printText(strReceipt);

			// The ticket number is printed as a two-dimensional code image made by
			// Constant.CreateTwoDCode.
			mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(objData.getString("userTicketNo")));

			mobiWirePrinter.printText("INSTRUCTIONS\n--------------------------------");
			mobiWirePrinter.printText("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
			mobiWirePrinter.printText("--------Powered By Nimbrel--------\n\n");

			mobiWirePrinter.printEndLine();
		}
		else
		{
			// Skipped entirely once an earlier ticket found the printer unreachable; the screen
			// still closes after the last ticket.
			if(boolPrinterFlag)
			{
				try {

					Command.ESC_Align[2] = 1;
					// The first send doubles as a reachability check: a false return skips this
					// ticket's output and turns boolPrinterFlag off.
					if(PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.ESC_Align))
					{

						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.FS_NV);
						// The Command arrays are shared and keep the last byte written at index 2,
						// so each is set right before it is sent; 0x11 is used only around the
						// shop name and set back to 0x00 after it.
						Command.ESC_Align[2] = 1;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.ESC_Align);
						Command.GS_ExclamationMark[2] = 0x11;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.GS_ExclamationMark);
						// All text is encoded as GBK; an UnsupportedEncodingException stops this
						// ticket at that point and is only logged.
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,strShopName.getBytes("GBK"));
						Command.ESC_Align[2] = 0;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.ESC_Align);
						Command.GS_ExclamationMark[2] = 0x00;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.GS_ExclamationMark);

						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,objVoucherBuilder1.toString().getBytes("GBK"));

						Command.ESC_Align[2] = 1;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.ESC_Align);
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,"Bus Ticket Receipt\n--------------------------------\n".getBytes("GBK"));

						Command.ESC_Align[2] = 0;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.ESC_Align);
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,strReceipt.getBytes("GBK"));

						// The ticket number is printed as a barcode built by
						// PrinterCommand.getBarCommand with arguments 0, 3 and 6.
						byte barstr[] = PrinterCommand.getBarCommand(objData.getString("userTicketNo"),0,3,6);
						Command.ESC_Align[2] = 0x01;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.ESC_Align);
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,barstr);

						Command.ESC_Align[2] = 1;
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,Command.ESC_Align);
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,"INSTRUCTIONS\n--------------------------------".getBytes("GBK"));
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,"By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n".getBytes("GBK"));
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,"--------Powered By Nimbrel--------\n\n".getBytes("GBK"));

						// These three closing commands are sent after every ticket, not once per
						// booking.
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,PrinterCommand.POS_Set_PrtAndFeedPaper(30));
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,PrinterCommand.POS_Set_Cut(1));
						PrinterActivity.SendDataByte(AgentPassengerInfoActivity.this,PrinterCommand.POS_Set_PrtInit());

						// The print count is reported only on this path and only after its sends;
						// the mobile printer and table paths do not report it.
						new UpdatePrintCount(AgentPassengerInfoActivity.this,objData.getString("userTicketNo")).execute();
					}
					else
					{
						boolPrinterFlag=false;
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// boolLastIndex is true only for the last passangerDetails entry, so the message and close
		// happen once, after all tickets.
		if(boolLastIndex)
		{
			hideProgressBar();
			Toast.makeText(AgentPassengerInfoActivity.this,strMessage,Toast.LENGTH_SHORT).show();

			onBackPressed();
		}
	}

	/**
	 * strTicketNumber holds a single ticket number, sent as ticketId together with the current
	 * local time. doInBackground only enqueues the call; the response arrives on the Retrofit
	 * callback, and failures are ignored.
	 */
	private class UpdatePrintCount extends AsyncTask<Void,Void,Void>
	{
		private Context objContext;
		private String strTicketNumber;

		public UpdatePrintCount(Context objContext, String strTicketNumber)
		{
			this.objContext=objContext;
			this.strTicketNumber=strTicketNumber;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try
			{
				JSONArray arrobjBookings=new JSONArray();
				// One entry of type ticket, stamped with the device clock in its default time zone
				// as yyyy-MM-dd HH:mm:ss.
				arrobjBookings.put(new JSONObject().put("ticketId",strTicketNumber).put("type","ticket").put("date",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				System.out.println("Final Print Params==>"+arrobjBookings.toString());

				RequestBody objBody=RequestBody.create(MediaType.parse("application/json"),arrobjBookings.toString());
				AgentCallApi objApiService= RetrofitClient.getClient().create(AgentCallApi.class);
				// The token comes from the enclosing activity's preferences, which this inner
				// class reaches directly.
				Call<ResponseBody>objCall=objApiService.getPrintCount(objSharedPreferences.getString("api_token",""),objBody);
				objCall.enqueue(new retrofit2.Callback<ResponseBody>()
				{
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
					{
						// The response is only parsed and logged; nothing on screen changes.
						System.out.println("Final Print Response=>"+Constant.getParseResponse(objContext,response));
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t)
					{

					}
				});
			}
			catch (Exception e)
			{
				// Any exception while building or sending is logged and the task simply ends.
				e.printStackTrace();
			}
			return null;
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
	 * isFromBtn marks a fetch started by the book button, so only that one can continue a booking.
	 * When getLocation returns false a settings prompt is shown, and onResume retries when
	 * GetCurrentLocation.isFromSetting is set.
	 */
	private void getCurrentLocation(final boolean isFromBtn)
	{
		GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
			@Override
			public void gotLocation(Location location)
			{
				if(location!=null)
				{
					System.out.println("Final LatLng=>"+location.getLatitude()+"==>"+location.getLongitude());
					dblLat=location.getLatitude();
					dblLng=location.getLongitude();

					// Only a fetch started by the booking button continues the booking; the one
					// from onCreate just stores the coordinates, and a fix arriving after the
					// timeout has already proceeded is only stored. A null location is ignored,
					// which leaves the timeout to proceed.
					if(isFromBtn && boolLocationTimeout)
					{
						hideProgressBar();
						validateAndBookTicket();
					}

				}

			}
		};
		GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
		if(!objGetCurrentLocation.getLocation(AgentPassengerInfoActivity.this, objLocationResult))
		{
			objGetCurrentLocation.showSettingsAlert();
		}
	}

	public void backToPreviousPage(View view)
	{
		onBackPressed();
	}

	public void goToDashboard(View view)
	{
		redirectToDashboard();
	}

	/**
	 * NEW_TASK with CLEAR_TASK replaces every activity in the task with the dashboard.
	 */
	public void redirectToDashboard()
	{
		Intent objIntent=new Intent(AgentPassengerInfoActivity.this,AgentDashboardActivity.class);
		objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(objIntent);
	}

	@Override
	public void onBackPressed()
	{
		// finish follows super.onBackPressed, with the keyboard hidden in between; completed
		// bookings close the screen through this method too.
		super.onBackPressed();
		Constant.hideSoftKeyboard(AgentPassengerInfoActivity.this);
		finish();
	}


	/**
	 * Created along with the activity on the main thread, so it posts to the main looper.
	 */
	Handler objLocationTimeoutHandler=new Handler();
	Runnable objLocationTimeoutRunnable=new Runnable() {
		@Override
		public void run()
		{
			// The handler already runs on the main thread, so runOnUiThread executes the body
			// directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					System.out.println("Final handler called=>");

					// Does nothing if the fix callback already continued the booking and cleared
					// the flag.
					if(boolLocationTimeout)
					{
						hideProgressBar();
						validateAndBookTicket();

						// Removes any other pending post of this runnable, such as one left by an
						// earlier press.
						objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
					}
				}
			});
		}
	};

}
