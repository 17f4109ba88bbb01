package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.fragment.ParcelInformationFragment;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.ParcelBookingActivity;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Consignment;
import com.dorrito.pos.office.model.ConsignmentItem;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The two holder kinds share the common RecyclerView.ViewHolder type, so onBindViewHolder casts by
 * the holder's view type: view type 1 always pairs with ViewHolder and the spinner layout, every
 * other value with ManualViewHolder and the typed layout.
 */
public class BookConsignmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing rows, held by reference: the constructor and updateConsignmentItem keep the caller's
     * list itself, and listeners, add and removeItem change it in place, so the caller's list
     * reflects every edit made through the rows.
     */
    private List<Consignment> arrobjConsignments;
    private Context objContext;
    /**
     * Entries of the type spinner in display order; the type listener never acts on the entry
     * "Type", and binding finds a row's stored type in this list with indexOf, which gives -1 for
     * a type not in it.
     */
    private List<String> arrstrConsignmentType;
    /**
     * Guarded callbacks still to be skipped: each guarded callback that finds the count above zero
     * only subtracts one and returns. Binding a fixed row without an item list or chosen item also
     * subtracts one, so the count can fall below zero, which every guard treats the same as zero.
     */
    private int intNotifyCount = 0;
    /**
     * Currency code that picks the price column in decidePriceCurrencyWise; it must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    private String strCurrencyTitle;
    /**
     * With the first flag set, binding wires the bus autocomplete and its clear icon; the second
     * lets the plus buttons raise a quantity above one, and without it they only show a toast.
     */
    private boolean boolConsignmentDispatchPermission,boolMultipleConsignmentItems;
    /**
     * Bus suggestions for the autocomplete; the picked entry's id and name become the row's bus id
     * and bus number.
     */
    private ArrayList<Common> arrobjBus;
    /**
     * Tax rate in percent, taken as already included in the grand total: calculateTotal divides it
     * back out, so with 16 a grand total of 116 splits into net 100 and tax 16.
     */
    private float fltCompanyTax = 0;
    private SharedPreferences objSharedPreferences;

    //Constructor
    public BookConsignmentRecyclerAdapter(Context objContext, List<Consignment> arrobjConsignments, List<String> arrstrConsignmentType, String strCurrencyTitle, boolean boolConsignmentDispatchPermission, ArrayList<Common> arrobjBus, float fltCompanyTax,boolean boolMultipleConsignmentItems) {
        // The caller's lists are stored without copying, and the counter starts at zero, so no
        // callback is skipped until removeItem or updateConsignmentItem sets it.
        this.objContext = objContext;
        this.arrobjConsignments = arrobjConsignments;
        this.arrstrConsignmentType = arrstrConsignmentType;
        this.strCurrencyTitle = strCurrencyTitle;
        this.boolConsignmentDispatchPermission = boolConsignmentDispatchPermission;
        this.arrobjBus = arrobjBus;
        this.fltCompanyTax = fltCompanyTax;
        this.boolMultipleConsignmentItems=boolMultipleConsignmentItems;

        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

    }

    //Add Method
    public void add(Consignment objConsignment) {
        // Appends the row and refreshes only the last position. The count is reset to zero so that
        // neither the new row's binding nor any later edit is swallowed by a count left over from
        // an earlier removal or update.
        arrobjConsignments.add(objConsignment);
        notifyItemChanged(arrobjConsignments.size() - 1);
        intNotifyCount = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only 1 or 2, so type 1 gets the spinner layout with ViewHolder
        // and type 2 falls to the default branch with the manual layout and ManualViewHolder.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(objContext);

        switch (viewType) {

            case 1:
                view = inflater.inflate(R.layout.consignment_add_item, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.consignment_add_item_manual, parent, false);
                viewHolder = new ManualViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        System.out.println("Final Position==>" + position);

        // Each case attaches fresh listeners that capture this position, so until the holder is
        // bound again they read and write whichever row is at this index when they fire.
        switch (holder.getItemViewType()) {

            case 1: {

                final ViewHolder objViewHolder = (ViewHolder) holder;
                final Consignment objConsignment = arrobjConsignments.get(position);

                // A null entry leaves the reused holder exactly as it was last bound, listeners
                // and field values included.
                if (objConsignment != null) {

                    //Adding Data in Spinner

                    ArrayAdapter arrobjCityMasterAdapter = new ArrayAdapter(
                            objContext, android.R.layout.simple_spinner_item, arrstrConsignmentType);
                    arrobjCityMasterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new adapter is set on every bind and the stored type selected again.
                    // Spinner selection callbacks come in a later layout pass, when the listeners
                    // set further down are already in place, so binding's own selections reach
                    // them as echoes.
                    objViewHolder.spinnerConsignmentType.setAdapter(arrobjCityMasterAdapter);

                    // For a row with no stored type no selection is made, so the fresh adapter's
                    // first entry shows.
                    if (objConsignment.getStrConsignmentType() != null) {

                        System.out.println("Final 3333333333333");

                        // indexOf compares with equals, so the stored type must match an entry
                        // exactly, including case.
                        int intConsignmentTypePos = arrstrConsignmentType.indexOf(objConsignment.getStrConsignmentType());

                        objViewHolder.spinnerConsignmentType.setSelection(intConsignmentTypePos);

                    } else {
                        // A row without a chosen type keeps the item spinner disabled until the
                        // type listener enables it after a real type is picked.
                        objViewHolder.spinnerConsignmentItemType.setEnabled(false);
                    }

                    // Positions 1, 2 and 3 stand for classes A, B and C, matched case-sensitively
                    // here; a null class or any other value selects position 0.
                    if (objConsignment.getStrClassType() != null) {

                        if (objConsignment.getStrClassType().equals("A")) {
                            objViewHolder.spinnerClassType.setSelection(1);
                        } else if (objConsignment.getStrClassType().equals("B")) {
                            objViewHolder.spinnerClassType.setSelection(2);
                        } else if (objConsignment.getStrClassType().equals("C")) {
                            objViewHolder.spinnerClassType.setSelection(3);
                        } else {
                            objViewHolder.spinnerClassType.setSelection(0);
                        }
                    } else {
                        objViewHolder.spinnerClassType.setSelection(0);
                    }

                    // Restoring the item spinner needs both the cached item list and a chosen item
                    // name. The name is compared with equals to each item's name, the first match
                    // wins, and without a match entry 0 is selected; a chosen name equal to the
                    // third item's gives position 2.
                    if (objConsignment.getArrobjConsignmentItems() != null && objConsignment.getStrConsignmentItemType() != null) {

                        System.out.println("Final 444444444444444");

                        List<ConsignmentItem> arrobjConsignmentItems = objConsignment.getArrobjConsignmentItems();
                        int intConsignmentItemTypePos = 0;

                        for (int intItemCount = 0; intItemCount < arrobjConsignmentItems.size(); intItemCount++) {

                            if (arrobjConsignmentItems.get(intItemCount).getStrItemName().equals(objConsignment.getStrConsignmentItemType())) {

                                intConsignmentItemTypePos = intItemCount;
                                break;
                            }
                        }

                        //Adding Data in Spinner

                        ArrayAdapter arrobjConsignmentItemAdapter = new ArrayAdapter(
                                objContext, android.R.layout.simple_spinner_item, arrobjConsignmentItems);
                        arrobjConsignmentItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // ArrayAdapter shows each ConsignmentItem through its toString, so the
                        // spinner's labels come from that method.
                        objViewHolder.spinnerConsignmentItemType.setAdapter(arrobjConsignmentItemAdapter);
                        objViewHolder.spinnerConsignmentItemType.setSelection(intConsignmentItemTypePos);

                    } else {
                        objViewHolder.spinnerConsignmentItemType.setEnabled(false);
                        // A reused row view still holds the item list of the row it showed
                        // before; a row with no item list or no chosen item offers none.
                        objViewHolder.spinnerConsignmentItemType.setAdapter(null);
                        // Such a row leaves the item spinner disabled and uses up one unit of
                        // intNotifyCount right here during the bind.
                        intNotifyCount = intNotifyCount - 1;
                        System.out.println("Final 1 NotifyCount=>" + intNotifyCount);

                    }

                    // Choosing a new type fetches its items, makes the first one the row's item at
                    // quantity 1 and reprices the row. The row's type is written only when the
                    // answer holds at least one item and the row is still in the list, so a failed
                    // or empty fetch leaves the previous type in the model.
                    objViewHolder.spinnerConsignmentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position2, long id) {

                            // Callbacks that arrive while the counter is above zero are swallowed
                            // here. Only with the counter at or below zero does a selection other
                            // than the "Type" placeholder and the row's loaded type refetch the
                            // item list and reset the row.
                            if (intNotifyCount <= 0) {

                                // "Type" is the placeholder entry in arrstrConsignmentType;
                                // selecting it changes nothing, nor does the type the row already
                                // holds items for, which binding selects again.
                                if (!arrstrConsignmentType.get(position2).toString().equals("Type")
                                        && !(arrstrConsignmentType.get(position2).equals(arrobjConsignments.get(position).getStrConsignmentType())
                                        && arrobjConsignments.get(position).getArrobjConsignmentItems() != null)) {

                                    System.out.println("Final 1111111111111111111111");

                                    // Re-enables the item spinner that binding disables for rows
                                    // lacking a type or an item list.
                                    objViewHolder.spinnerConsignmentItemType.setEnabled(true);

                                    // Kept in a final local so the answer stores exactly the type
                                    // that was requested, whatever the spinner shows by then.
                                    final String strConsignmentType = arrstrConsignmentType.get(position2);
                                    // The answer finds this row again, as rows above it may be deleted meanwhile.
                                    final Consignment objChosenConsignment = arrobjConsignments.get(position);

                                    ((ParcelBookingActivity) objContext).showProgressBar();
                                    // The progress bar is hidden on each outcome handled below: a
                                    // parsed answer, a JSONException, or a call failure in
                                    // onFailure. objContext must be a ParcelBookingActivity here,
                                    // or the cast throws ClassCastException.
                                    CallApi objCallGetConsignmentItem = RetrofitClient.getClient().create(CallApi.class);
                                    // The request carries the header from Constant.getApiHeader
                                    // and the chosen type. enqueue runs it in the background, and
                                    // Retrofit on Android delivers the callbacks on the main
                                    // thread, which is why they may touch the row's views.
                                    Call<ResponseBody> objResponseBodyCall = objCallGetConsignmentItem.getConsignmentItem(Constant.getApiHeader(objContext), strConsignmentType);
                                    objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                            try {
                                                // The response text must form a JSON array; anything
                                                // else makes the JSONArray constructor throw
                                                // JSONException, handled in the catch below with the
                                                // row left unchanged.
                                                String strResponse = Constant.getParseResponse(objContext, response);

                                                final List<ConsignmentItem> arrobjConsignmentItems = new ArrayList<>();

                                                JSONArray mainArray = new JSONArray(strResponse);

                                                ConsignmentItem objConsignmentItem = null;

                                                // Each element needs id, name and one price per
                                                // currency. getString accepts both strings and
                                                // numbers, and each value is parsed to int, so
                                                // "KES": "500" gives a KES price of 500; a missing
                                                // key throws JSONException.
                                                for (int intItemCount = 0; intItemCount < mainArray.length(); intItemCount++) {

                                                    objConsignmentItem = new ConsignmentItem();

                                                    objConsignmentItem.setIntItemId(Integer.parseInt(mainArray.getJSONObject(intItemCount).getString("id")));
                                                    objConsignmentItem.setStrItemName(mainArray.getJSONObject(intItemCount).getString("name"));
                                                    objConsignmentItem.setIntKESPrice(Integer.parseInt(mainArray.getJSONObject(intItemCount).getString("KES")));
                                                    objConsignmentItem.setIntUGXPrice(Integer.parseInt(mainArray.getJSONObject(intItemCount).getString("UGX")));
                                                    objConsignmentItem.setIntTZSPrice(Integer.parseInt(mainArray.getJSONObject(intItemCount).getString("TZS")));
                                                    objConsignmentItem.setIntBIFPrice(Integer.parseInt(mainArray.getJSONObject(intItemCount).getString("BIF")));
                                                    objConsignmentItem.setIntRWFPrice(Integer.parseInt(mainArray.getJSONObject(intItemCount).getString("RWF")));
                                                    objConsignmentItem.setIntSDGPrice(Integer.parseInt(mainArray.getJSONObject(intItemCount).getString("SDG")));
                                                    arrobjConsignmentItems.add(objConsignmentItem);
                                                }

                                                //Adding Data in Spinner

                                                ArrayAdapter arrobjConsignmentItemAdapter = new ArrayAdapter(
                                                        objContext, android.R.layout.simple_spinner_item, arrobjConsignmentItems);
                                                arrobjConsignmentItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                // The spinner takes the new list even when it is
                                                // empty or the row has gone, so an empty answer
                                                // leaves it with no entries.
                                                objViewHolder.spinnerConsignmentItemType.setAdapter(arrobjConsignmentItemAdapter);


                                                final int intItemPrice;
                                                // An empty array, or an answer for a row deleted
                                                // meanwhile, only shows a quantity and total of 0;
                                                // the row's model, including its previous item
                                                // list, is left untouched.
                                                int intIndex = arrobjConsignments.indexOf(objChosenConsignment);
                                                if (arrobjConsignmentItems.size() > 0 && intIndex >= 0) {

                                                    // The first item becomes the row's choice with
                                                    // quantity 1 and a total of its price plus the row's
                                                    // clearance: a KES price of 500 with clearance 100
                                                    // shows "1 x500" and a total of 600.
                                                    ConsignmentItem objConsignmentItem1 = arrobjConsignmentItems.get(0);
                                                    Consignment objConsignment = arrobjConsignments.get(intIndex);
                                                    objConsignment.setArrobjConsignmentItems(arrobjConsignmentItems);
                                                    // Because the row's item id now equals entry 0's id,
                                                    // a selection callback for that entry returns early
                                                    // instead of resetting the row a second time.
                                                    objConsignment.setIntConsignmentItemId(objConsignmentItem1.getIntItemId());
                                                    objConsignment.setStrConsignmentItemType(objConsignmentItem1.getStrItemName());
                                                    objConsignment.setIntItemQuantity(1);


                                                    // The type is written only after items arrived;
                                                    // together with the item list it lets the type
                                                    // listener ignore a rebind that selects this same
                                                    // type again.
                                                    objConsignment.setStrConsignmentType(strConsignmentType);

                                                    // Price follows strCurrencyTitle; an unknown code
                                                    // falls back to the KES price.
                                                    intItemPrice = decidePriceCurrencyWise(objConsignmentItem1);
                                                    objConsignment.setIntTotalPrice(intItemPrice + objConsignment.getIntClearance());
                                                    objConsignment.setIntItemPrice(intItemPrice);
                                                    arrobjConsignments.set(intIndex, objConsignment);

                                                    objViewHolder.edtQty.setText("1 x" + intItemPrice);
                                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intItemPrice + objConsignment.getIntClearance())));
                                                    // Totals are recomputed across every row, including
                                                    // the one just written.
                                                    calculateTotal(1);
                                                    // A row that moved meanwhile shows in another view, bound before this answer.
                                                    if (intIndex != position) {
                                                        notifyItemChanged(intIndex);
                                                    }
                                                } else {

                                                    objViewHolder.edtQty.setText("1 x" + 0);
                                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(0)));
                                                }

                                                ((ParcelBookingActivity) objContext).hideProgressBar();

                                            } catch (JSONException e) {
                                                // Parsing fails before the spinner's adapter is
                                                // replaced, so the spinner and the row keep their
                                                // earlier state and only the progress bar is hidden.
                                                e.printStackTrace();
                                                ((ParcelBookingActivity) objContext).hideProgressBar();

                                            }
                                        }

                                        // A transport or conversion failure leaves the row and its
                                        // spinner as they were.
                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            ((ParcelBookingActivity) objContext).hideProgressBar();
                                        }
                                    });


                                }

                            } else {
                                intNotifyCount = intNotifyCount - 1;
                                System.out.println("Final 2 NotifyCount=>" + intNotifyCount);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });


                    // Picking another item from the row's cached list resets the row to it:
                    // quantity 1, the price in the configured currency, and a total of price plus
                    // clearance; price 300 with clearance 50 shows "1 x300" and a total of 350.
                    // position3 indexes the row's stored item list, the list the spinner was
                    // filled from when bound.
                    objViewHolder.spinnerConsignmentItemType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position3, long id) {

                            System.out.println("Final 2222222222222222222222");

                            // Guarded like the type spinner, so while the count is above zero a
                            // callback here only spends a unit.
                            if (intNotifyCount <= 0) {

                                ConsignmentItem objConsignmentItem = arrobjConsignments.get(position).getArrobjConsignmentItems().get(position3);
                                Consignment objConsignment = arrobjConsignments.get(position);
                                // Binding selects the row's own item again; only another item resets the row.
                                if (objConsignmentItem.getIntItemId() == objConsignment.getIntConsignmentItemId()) {
                                    return;
                                }

                                objConsignment.setIntConsignmentItemId(objConsignmentItem.getIntItemId());
                                objConsignment.setStrConsignmentItemType(objConsignmentItem.getStrItemName());
                                final int intItemPrice = decidePriceCurrencyWise(objConsignmentItem);
                                objConsignment.setIntTotalPrice(intItemPrice + objConsignment.getIntClearance());
                                objConsignment.setIntItemQuantity(1);
                                objConsignment.setIntItemPrice(intItemPrice);

                                arrobjConsignments.set(position, objConsignment);

                                objViewHolder.edtQty.setText("1 x" + intItemPrice);
                                objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intItemPrice + objConsignment.getIntClearance())));
                                calculateTotal(2);
                            } else {
                                intNotifyCount = intNotifyCount - 1;
                                System.out.println("Final 3 NotifyCount=>" + intNotifyCount);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });


                    // Quantity is capped at 99: a tap below the cap adds one and reprices as item
                    // price times quantity plus clearance, so price 500, clearance 100 and
                    // quantity 2 become quantity 3 and total 1600. Without the multiple-items flag
                    // the quantity stays and only a toast appears.
                    objViewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            System.out.println("Final 5555555555");

                            if(boolMultipleConsignmentItems) {

                                Consignment objConsignment = arrobjConsignments.get(position);
                                int intQty = objConsignment.getIntItemQuantity();
                                int intTotalPrice = objConsignment.getIntTotalPrice();

                                if (intQty < 99) {
                                    ++intQty;
                                    intTotalPrice = (objConsignment.getIntItemPrice() * intQty) + objConsignment.getIntClearance();
                                    objConsignment.setIntItemQuantity(intQty);
                                    objConsignment.setIntTotalPrice(intTotalPrice);
                                    arrobjConsignments.set(position, objConsignment);
                                    objViewHolder.edtQty.setText(intQty + " x" + objConsignment.getIntItemPrice());
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotalPrice)));
                                    objViewHolder.imgSubstract.setEnabled(true);
                                    calculateTotal(3);
                                }
                                // Checked after the increment, so the tap that reaches 99 disables
                                // the button at once.
                                if (intQty == 99) {
                                    objViewHolder.imgAdd.setEnabled(false);
                                }
                            }else {
                                Toast.makeText(objContext,"Parcel Item quantity is not allowed more than One (1)",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    // Quantity never drops below 1: going from 2 to 1 at price 500 and clearance
                    // 100 gives a total of 600, disables this button and enables the plus button
                    // again.
                    objViewHolder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            System.out.println("Final 66666666666");

                            Consignment objConsignment = arrobjConsignments.get(position);

                            int intQty = objConsignment.getIntItemQuantity();
                            int intTotalPrice = objConsignment.getIntTotalPrice();

                            if (intQty > 1) {
                                --intQty;
                                intTotalPrice = (objConsignment.getIntItemPrice() * intQty) + objConsignment.getIntClearance();

                                objConsignment.setIntItemQuantity(intQty);
                                objConsignment.setIntTotalPrice(intTotalPrice);

                                arrobjConsignments.set(position, objConsignment);

                                objViewHolder.edtQty.setText(intQty + " x" + objConsignment.getIntItemPrice());
                                objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotalPrice)));
                                objViewHolder.imgAdd.setEnabled(true);
                                calculateTotal(4);
                            }
                            if (intQty == 1) {
                                objViewHolder.imgSubstract.setEnabled(false);
                            }
                        }
                    });

                    // Any entry but the "Class" placeholder is stored as the row's class. This
                    // listener is not guarded by the count, so the selection made while binding
                    // reaches it too.
                    objViewHolder.spinnerClassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position4, long id) {

                            String strClassType = (String) parent.getItemAtPosition(position4);

                            if (!strClassType.equals("Class")) {

                                Consignment objConsignment = arrobjConsignments.get(position);
                                objConsignment.setStrClassType(strClassType);
                                arrobjConsignments.set(position, objConsignment);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                    // Weight is kept as the raw typed text without parsing; an empty field stores
                    // an empty string.
                    Constant.setTextWatcher(objViewHolder.edtWeight, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            System.out.println("Final 77777777777");

                            if (intNotifyCount <= 0) {
                                Consignment objConsignment = arrobjConsignments.get(position);
                                objConsignment.setStrWeight(s.toString());
                                arrobjConsignments.set(position, objConsignment);
                            } else {
                                intNotifyCount = intNotifyCount - 1;
                                System.out.println("Final 4 NotifyCount=>" + intNotifyCount);
                            }

                        }
                    });


                    // The clearance text is parsed as an integer and the total rebuilt as item
                    // price times quantity plus clearance, e.g. 500 x 2 + 150 = 1150; an empty
                    // field counts as clearance 0. Totals are recalculated before this row's label
                    // is refreshed.
                    Constant.setTextWatcher(objViewHolder.edtClearance, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            if (intNotifyCount <= 0) {

                                if (s.toString().length() > 0) {

                                    Consignment objConsignment = arrobjConsignments.get(position);

                                    objConsignment.setIntClearance(Integer.parseInt(s.toString()));
                                    objConsignment.setIntTotalPrice((objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity())
                                            + Integer.parseInt(s.toString()));
                                    arrobjConsignments.set(position, objConsignment);
                                    calculateTotal(1);
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                                } else {
                                    Consignment objConsignment = arrobjConsignments.get(position);
                                    objConsignment.setIntClearance(0);
                                    objConsignment.setIntTotalPrice((objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity()));
                                    arrobjConsignments.set(position, objConsignment);
                                    calculateTotal(1);
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                                }

                            } else {
                                intNotifyCount = intNotifyCount - 1;
                                System.out.println("Final 5 NotifyCount=>" + intNotifyCount);
                            }

                        }
                    });


                    // The declared item value is stored as an integer, 0 when empty, and is not
                    // added into any total computed in this class.
                    Constant.setTextWatcher(objViewHolder.edtItemValue, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {


                            if (intNotifyCount <= 0) {

                                if (s.toString().length() > 0) {

                                    Consignment objConsignment = arrobjConsignments.get(position);

                                    objConsignment.setIntItemValue(Integer.parseInt(s.toString()));
                                    arrobjConsignments.set(position, objConsignment);

                                } else {
                                    Consignment objConsignment = arrobjConsignments.get(position);
                                    objConsignment.setIntItemValue(0);
                                    arrobjConsignments.set(position, objConsignment);

                                }

                            } else {
                                intNotifyCount = intNotifyCount - 1;
                                System.out.println("Final 5 NotifyCount=>" + intNotifyCount);
                            }

                        }
                    });


                    // These field values are written after their watchers were attached, so the
                    // setText calls can reach the guarded watchers: at a count of zero or below
                    // they store the same values again, above zero they spend units instead.
                    if (objConsignment.getStrWeight() != null) {
                        objViewHolder.edtWeight.setText(objConsignment.getStrWeight());
                    } else {
                        objViewHolder.edtWeight.setText("");
                    }


                    // The clearance value is written to its field whether or not its section is
                    // visible, so a hidden clearance still counts in the row total; each bind also
                    // refreshes the footer through calculateTotal.
                    if (objConsignment.isBoolClearance()) {
                        objViewHolder.linearLayoutClearance.setVisibility(View.VISIBLE);
                        objViewHolder.edtClearance.setText(String.valueOf(objConsignment.getIntClearance()));
                        calculateTotal(1);
                    } else {
                        objViewHolder.edtClearance.setText(String.valueOf(objConsignment.getIntClearance()));
                        objViewHolder.linearLayoutClearance.setVisibility(View.GONE);
                        calculateTotal(1);
                    }


                    System.out.println("Final 1 ==>" + objConsignment.getIntItemQuantity() + " x" + objConsignment.getIntItemPrice());
                    System.out.println("Final 2 ==>" + objConsignment.getIntTotalPrice());

                    // Quantity and unit price share one field, e.g. quantity 2 at price 500 shows
                    // "2 x500".
                    objViewHolder.edtQty.setText(objConsignment.getIntItemQuantity() + " x" + objConsignment.getIntItemPrice());
                    objViewHolder.edtItemValue.setText(String.valueOf(objConsignment.getIntItemValue()));
                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                    // With dispatch permission the autocomplete lists arrobjBus and mirrors the
                    // row's bus: an id above zero shows its number with the clear icon, otherwise
                    // the field is empty and the icon hidden.
                    if (boolConsignmentDispatchPermission) {

                        objViewHolder.linearLayoutBus.setVisibility(View.GONE);

                        final ArrayAdapter objBusArrayAdapter = new ArrayAdapter(objContext, R.layout.autocomplete_item_layout, arrobjBus);
                        objViewHolder.autoCompleteTextViewBus.setAdapter(objBusArrayAdapter);

                        if (objConsignment.getIntBusMasterId() > 0) {
                            objViewHolder.autoCompleteTextViewBus.setText(objConsignment.getStrBusNumber());
                            objViewHolder.imgCancel.setVisibility(View.VISIBLE);
                        } else {
                            objViewHolder.autoCompleteTextViewBus.setText("");
                            objViewHolder.imgCancel.setVisibility(View.GONE);
                        }


                        // getItem reads the adapter's current filtered entries, so position5 maps
                        // to the suggestion actually tapped rather than to its place in arrobjBus.
                        objViewHolder.autoCompleteTextViewBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position5, long id) {

                                Consignment objConsignment = arrobjConsignments.get(position);

                                objConsignment.setIntBusMasterId(((Common) objBusArrayAdapter.getItem(position5)).getIntId());
                                objConsignment.setStrBusNumber(((Common) objBusArrayAdapter.getItem(position5)).getStrName());

                                arrobjConsignments.set(position, objConsignment);

                                objViewHolder.imgCancel.setVisibility(View.VISIBLE);
                            }
                        });


                        // Clearing sets the bus id to 0, which binding reads as no bus, and blanks
                        // the number and the field.
                        objViewHolder.imgCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Consignment objConsignment = arrobjConsignments.get(position);

                                objConsignment.setIntBusMasterId(0);
                                objConsignment.setStrBusNumber("");

                                arrobjConsignments.set(position, objConsignment);

                                objViewHolder.autoCompleteTextViewBus.setText("");

                                objViewHolder.imgCancel.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        objViewHolder.linearLayoutBus.setVisibility(View.GONE);
                    }
                }

                break;
            }

            // Manual rows take type, item and unit price as text with no server lookup. Only the
            // item-value watcher here is guarded by the count, so the other watchers act on every
            // change, including those binding makes.
            case 2: {


                final ManualViewHolder objManualViewHolder = (ManualViewHolder) holder;

                Constant.setTextWatcher(objManualViewHolder.edtType, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // The type is stored as typed, or as an empty string when cleared, so it
                        // is never set to null here.
                        if (s.toString().length() > 0) {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setStrConsignmentType(s.toString());
                            arrobjConsignments.set(position, objConsignment);

                        } else {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setStrConsignmentType("");
                            arrobjConsignments.set(position, objConsignment);
                        }

                    }
                });

                Constant.setTextWatcher(objManualViewHolder.edtItem, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                        // A typed item has no catalogue entry, so its id is reset to 0 together
                        // with the name on every change.
                        if (s.toString().length() > 0) {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setIntConsignmentItemId(0);
                            objConsignment.setStrConsignmentItemType(s.toString());
                            arrobjConsignments.set(position, objConsignment);

                        } else {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setIntConsignmentItemId(0);
                            objConsignment.setStrConsignmentItemType("");
                            arrobjConsignments.set(position, objConsignment);
                        }

                    }
                });

                Constant.setTextWatcher(objManualViewHolder.edtWeight, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        System.out.println("Final 77777777777");


                        if (s.toString().length() > 0) {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setStrWeight(s.toString());
                            arrobjConsignments.set(position, objConsignment);

                        } else {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setStrWeight("");
                            arrobjConsignments.set(position, objConsignment);
                        }

                    }
                });


                Constant.setTextWatcher(objManualViewHolder.edtPrice, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Only a non-empty price is applied: the unit price becomes the typed
                        // integer and the total price times quantity plus clearance, e.g. 250 x 2
                        // + 50 = 550. Clearing the field leaves the earlier price and total in the
                        // model.
                        if (s.toString().length() > 0) {

                            Consignment objConsignment = arrobjConsignments.get(position);

                            objConsignment.setIntTotalPrice((Integer.parseInt(s.toString()) * objConsignment.getIntItemQuantity())
                                    + objConsignment.getIntClearance());
                            objConsignment.setIntItemPrice(Integer.parseInt(s.toString()));

                            arrobjConsignments.set(position, objConsignment);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf((Integer.parseInt(s.toString())
                                    * objConsignment.getIntItemQuantity()) + objConsignment.getIntClearance())));
                            calculateTotal(3);

                        }
                    }
                });


                // Same quantity rules and cap of 99 as the fixed row, but the quantity field shows
                // only the number.
                objManualViewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if(boolMultipleConsignmentItems) {


                            System.out.println("Final 5555555555");

                            Consignment objConsignment = arrobjConsignments.get(position);
                            int intQty = objConsignment.getIntItemQuantity();
                            int intTotalPrice = objConsignment.getIntTotalPrice();


                            if (intQty < 99) {
                                ++intQty;
                                intTotalPrice = (objConsignment.getIntItemPrice() * intQty) + objConsignment.getIntClearance();
                                objConsignment.setIntItemQuantity(intQty);
                                objConsignment.setIntTotalPrice(intTotalPrice);
                                arrobjConsignments.set(position, objConsignment);
                                objManualViewHolder.edtQty.setText("" + intQty);
                                objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotalPrice)));
                                objManualViewHolder.imgSubstract.setEnabled(true);
                                calculateTotal(3);
                            }
                            if (intQty == 99) {
                                objManualViewHolder.imgAdd.setEnabled(false);
                            }
                        }else {
                            Toast.makeText(objContext,"Parcel Item quantity is not allowed more than One (1)",Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                // Mirrors the fixed row's minus button; at quantity 1 nothing changes except that
                // the button is disabled.
                objManualViewHolder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        System.out.println("Final 66666666666");

                        Consignment objConsignment = arrobjConsignments.get(position);

                        int intQty = objConsignment.getIntItemQuantity();
                        int intTotalPrice = objConsignment.getIntTotalPrice();

                        if (intQty > 1) {
                            --intQty;
                            intTotalPrice = (objConsignment.getIntItemPrice() * intQty) + objConsignment.getIntClearance();

                            objConsignment.setIntItemQuantity(intQty);
                            objConsignment.setIntTotalPrice(intTotalPrice);

                            arrobjConsignments.set(position, objConsignment);

                            objManualViewHolder.edtQty.setText("" + intQty);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotalPrice)));
                            objManualViewHolder.imgAdd.setEnabled(true);
                            calculateTotal(4);
                        }
                        if (intQty == 1) {
                            objManualViewHolder.imgSubstract.setEnabled(false);
                        }
                    }
                });


                // Same placeholder rule as the fixed row's class spinner, also without the count
                // guard.
                objManualViewHolder.spinnerClassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position4, long id) {

                        String strClassType = (String) parent.getItemAtPosition(position4);

                        if (!strClassType.equals("Class")) {

                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setStrClassType(strClassType);
                            arrobjConsignments.set(position, objConsignment);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // Not guarded, so the clearance text written during binding runs this too: the
                // total is rebuilt from the row's price, quantity and clearance, and the footer
                // recalculated.
                Constant.setTextWatcher(objManualViewHolder.edtClearance, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (s.toString().length() > 0) {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setIntClearance(Integer.parseInt(s.toString()));
                            objConsignment.setIntTotalPrice((objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity())
                                    + Integer.parseInt(s.toString()));
                            arrobjConsignments.set(position, objConsignment);
                            calculateTotal(1);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                        } else {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setIntClearance(0);
                            objConsignment.setIntTotalPrice((objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity()));
                            arrobjConsignments.set(position, objConsignment);
                            calculateTotal(1);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                        }

                    }
                });

                Constant.setTextWatcher(objManualViewHolder.edtItemValue, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (intNotifyCount <= 0) {

                            if (s.toString().length() > 0) {

                                Consignment objConsignment = arrobjConsignments.get(position);

                                objConsignment.setIntItemValue(Integer.parseInt(s.toString()));
                                arrobjConsignments.set(position, objConsignment);

                            } else {
                                Consignment objConsignment = arrobjConsignments.get(position);
                                objConsignment.setIntItemValue(0);
                                arrobjConsignments.set(position, objConsignment);

                            }

                        } else {
                            intNotifyCount = intNotifyCount - 1;
                            System.out.println("Final 5 NotifyCount=>" + intNotifyCount);
                        }

                    }
                });


                // The row is read only after every listener is attached, so the values written
                // below pass through those watchers.
                final Consignment objConsignment = arrobjConsignments.get(position);


                if (objConsignment.isBoolClearance()) {
                    objManualViewHolder.linearLayoutClearance.setVisibility(View.VISIBLE);
                    objManualViewHolder.edtClearance.setText(String.valueOf(objConsignment.getIntClearance()));
                    calculateTotal(1);
                } else {
                    objManualViewHolder.edtClearance.setText(String.valueOf(objConsignment.getIntClearance()));
                    objManualViewHolder.linearLayoutClearance.setVisibility(View.GONE);
                    calculateTotal(1);
                }


                // Weight, type and item fields can reach their unguarded watchers when written,
                // which store the same text back; a null value shows as an empty field and is then
                // stored as an empty string.
                if (objConsignment.getStrWeight() != null) {
                    objManualViewHolder.edtWeight.setText(objConsignment.getStrWeight());
                } else {
                    objManualViewHolder.edtWeight.setText("");
                }

                if (objConsignment.getStrConsignmentType() != null) {
                    objManualViewHolder.edtType.setText(objConsignment.getStrConsignmentType());
                } else {
                    objManualViewHolder.edtType.setText("");
                }

                if (objConsignment.getStrConsignmentItemType() != null) {
                    objManualViewHolder.edtItem.setText(objConsignment.getStrConsignmentItemType());
                } else {
                    objManualViewHolder.edtItem.setText("");
                }

                // Class matching here ignores case, so "a" also selects position 1.
                if (objConsignment.getStrClassType() != null) {

                    if (objConsignment.getStrClassType().equalsIgnoreCase("A")) {
                        objManualViewHolder.spinnerClassType.setSelection(1);
                    } else if (objConsignment.getStrClassType().equalsIgnoreCase("B")) {
                        objManualViewHolder.spinnerClassType.setSelection(2);
                    } else if (objConsignment.getStrClassType().equalsIgnoreCase("C")) {
                        objManualViewHolder.spinnerClassType.setSelection(3);
                    } else {
                        objManualViewHolder.spinnerClassType.setSelection(0);
                    }
                } else {
                    objManualViewHolder.spinnerClassType.setSelection(0);
                }

                if (boolConsignmentDispatchPermission) {

                    objManualViewHolder.linearLayoutBus.setVisibility(View.GONE);

                    final ArrayAdapter objBusArrayAdapter = new ArrayAdapter(objContext, R.layout.autocomplete_item_layout, arrobjBus);
                    objManualViewHolder.autoCompleteTextViewBus.setAdapter(objBusArrayAdapter);


                    if (objConsignment.getIntBusMasterId() > 0) {
                        objManualViewHolder.autoCompleteTextViewBus.setText(objConsignment.getStrBusNumber());
                        objManualViewHolder.imgCancel.setVisibility(View.VISIBLE);
                    } else {
                        objManualViewHolder.autoCompleteTextViewBus.setText("");
                        objManualViewHolder.imgCancel.setVisibility(View.GONE);
                    }


                    objManualViewHolder.autoCompleteTextViewBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position5, long id) {

                            Consignment objConsignment = arrobjConsignments.get(position);

                            objConsignment.setIntBusMasterId(((Common) objBusArrayAdapter.getItem(position5)).getIntId());
                            objConsignment.setStrBusNumber(((Common) objBusArrayAdapter.getItem(position5)).getStrName());

                            arrobjConsignments.set(position, objConsignment);

                            objManualViewHolder.imgCancel.setVisibility(View.VISIBLE);
                        }
                    });


                    objManualViewHolder.imgCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Consignment objConsignment = arrobjConsignments.get(position);

                            objConsignment.setIntBusMasterId(0);
                            objConsignment.setStrBusNumber("");

                            arrobjConsignments.set(position, objConsignment);

                            objManualViewHolder.autoCompleteTextViewBus.setText("");

                            objManualViewHolder.imgCancel.setVisibility(View.GONE);
                        }
                    });


                } else {
                    objManualViewHolder.linearLayoutBus.setVisibility(View.GONE);
                }

                // Copying is offered on manual rows only; the copy goes to the end of the list.
                objManualViewHolder.linearLayoutCopyItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        copyParcelItemAndAddToUI(position);

                    }
                });


                // boolShuttle is read from the activity at every bind. In shuttle mode the type,
                // class and weight fields get weight 0 and item and copy button split 0.92 and
                // 0.08; otherwise the weights are 0.36, 0.36, 0.2 and 0.08, with 0.22 for weight
                // against 0.78 for the price block.
                if (((ParcelBookingActivity) objContext).boolShuttle) {

                    ((LinearLayout.LayoutParams) objManualViewHolder.edtType.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams) objManualViewHolder.edtItem.getLayoutParams()).weight = (float) 0.92;
                    ((LinearLayout.LayoutParams) objManualViewHolder.edtItem.getLayoutParams()).setMargins(0, 5, 0, 5);
                    ((LinearLayout.LayoutParams) objManualViewHolder.spinnerClassType.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams) objManualViewHolder.linearLayoutCopyItem.getLayoutParams()).weight = (float) 0.08;
                    ((LinearLayout.LayoutParams) objManualViewHolder.edtWeight.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams) objManualViewHolder.linearLayoutPrice.getLayoutParams()).weight = 1;

                } else {
                    ((LinearLayout.LayoutParams) objManualViewHolder.edtType.getLayoutParams()).weight = (float) 0.36;
                    ((LinearLayout.LayoutParams) objManualViewHolder.edtItem.getLayoutParams()).weight = (float) 0.36;
                    ((LinearLayout.LayoutParams) objManualViewHolder.edtItem.getLayoutParams()).setMargins(5, 5, 5, 5);
                    ((LinearLayout.LayoutParams) objManualViewHolder.spinnerClassType.getLayoutParams()).weight = (float) 0.2;
                    ((LinearLayout.LayoutParams) objManualViewHolder.linearLayoutCopyItem.getLayoutParams()).weight = (float) 0.08;
                    ((LinearLayout.LayoutParams) objManualViewHolder.edtWeight.getLayoutParams()).weight = (float) 0.22;
                    ((LinearLayout.LayoutParams) objManualViewHolder.linearLayoutPrice.getLayoutParams()).weight = (float) 0.78;
                }

                // Price, quantity and item value are written last. The price text reaches the
                // unguarded price watcher, which recomputes the total from the model's quantity
                // and clearance and recalculates the footer.
                objManualViewHolder.edtPrice.setText("" + objConsignment.getIntItemPrice());
                objManualViewHolder.edtQty.setText("" + objConsignment.getIntItemQuantity());
                objManualViewHolder.edtItemValue.setText("" + objConsignment.getIntItemValue());
                objManualViewHolder.txtTotalPrice.setText("Total" + "\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                break;
            }
        }

    }


    /**
     * Builds a new Consignment from the source row's fields, including type, item, class, weight,
     * quantity, prices, total, clearance, bus and item value, and appends it through add. The
     * footer changes once the new row is bound, since binding calls calculateTotal and add itself
     * does not.
     */
    private void copyParcelItemAndAddToUI(int position) {
        Consignment objConsignment = arrobjConsignments.get(position);
        Consignment objConsignmentNew = new Consignment();

        objConsignmentNew.setStrConsignmentType(objConsignment.getStrConsignmentType());
        objConsignmentNew.setStrConsignmentItemType(objConsignment.getStrConsignmentItemType());
        objConsignmentNew.setIntConsignmentItemId(objConsignment.getIntConsignmentItemId());
        objConsignmentNew.setStrClassType(objConsignment.getStrClassType());
        objConsignmentNew.setStrWeight(objConsignment.getStrWeight());
        objConsignmentNew.setIntItemQuantity(objConsignment.getIntItemQuantity());
        objConsignmentNew.setIntItemPrice(objConsignment.getIntItemPrice());
        objConsignmentNew.setIntTotalPrice(objConsignment.getIntTotalPrice());
        objConsignmentNew.setArrobjConsignmentItems(objConsignment.getArrobjConsignmentItems());
        // The copy keeps the source's view-type flag, so it is bound with the same layout and
        // listeners.
        objConsignmentNew.setBoolFixedViewType(objConsignment.isBoolFixedViewType());
        objConsignmentNew.setBoolClearance(objConsignment.isBoolClearance());
        objConsignmentNew.setIntClearance(objConsignment.getIntClearance());
        objConsignmentNew.setIntBusMasterId(objConsignment.getIntBusMasterId());
        objConsignmentNew.setStrBusNumber(objConsignment.getStrBusNumber());
        objConsignmentNew.setIntItemValue(objConsignment.getIntItemValue());
        add(objConsignmentNew);
    }

    /**
     * Returns the item's integer price in the column named by strCurrencyTitle; KES, UGX, TZS,
     * BIF, RWF and SDG are matched exactly, and any other code falls back to KES.
     */
    private int decidePriceCurrencyWise(ConsignmentItem objConsignmentItem) {
        switch (strCurrencyTitle) {
            case "KES":
                return objConsignmentItem.getIntKESPrice();

            case "UGX":
                return objConsignmentItem.getIntUGXPrice();
            case "TZS":
                return objConsignmentItem.getIntTZSPrice();
            case "BIF":
                return objConsignmentItem.getIntBIFPrice();
            case "RWF":
                return objConsignmentItem.getIntRWFPrice();
            case "SDG":
                return objConsignmentItem.getIntSDGPrice();
            default:
                return objConsignmentItem.getIntKESPrice();
        }
    }


    /**
     * Sums every non-null row total, subtracts the discount to get the grand total, then treats
     * fltCompanyTax as included in it: net = grand x 100 / (100 + tax) and tax = grand minus net,
     * both rounded to 2 places. Rows of 600 and 400 with discount 100 and tax 16 give grand 900,
     * net 775.86 and tax 124.14. intfrom only selects a log line.
     */
    private void calculateTotal(int intfrom) {

        float fltTotalAmount = 0;
        switch (intfrom) {

            case 1:
                System.out.println("Final From Consignment Type");
                break;
            case 2:
                System.out.println("Final From Consignment Item Type");
                break;
            case 3:
                System.out.println("Final From Add");
                break;
            case 4:
                System.out.println("Final From Substract");
                break;
            case 5:
                System.out.println("Final From Remove Item");
                break;
        }
        // Null entries are skipped; each row's integer total is widened to float before it is
        // added.
        for (int i = 0; i < arrobjConsignments.size(); i++) {

            Consignment objConsignmentItem = arrobjConsignments.get(i);

            if (objConsignmentItem != null) {

                fltTotalAmount = fltTotalAmount + (float) objConsignmentItem.getIntTotalPrice();

            }
        }
        // The discount is the static field of ParcelInformationFragment, read afresh on every
        // call, so a change there shows at the next recalculation.
        float fltDiscount = ((ParcelInformationFragment.intDiscount));
        float fltGrandTotal = (fltTotalAmount - fltDiscount);

        float fltNetTotal = (fltGrandTotal * 100) / (100 + fltCompanyTax);
        fltNetTotal = round(fltNetTotal, 2);
        // Tax is the remainder after rounding the net, so net plus tax gives back the grand total
        // to two places; a tax rate of 0 leaves net equal to grand and tax 0.
        float fltTax = fltGrandTotal - fltNetTotal;
        fltTax = round(fltTax, 2);

        ((ParcelBookingActivity) objContext).updateBottomUI(fltTotalAmount, fltGrandTotal, fltNetTotal, fltTax);
    }

    /** Rounds half up to `decimal` places (Constant.round). */
    public static float round(float d, int decimal) {
        return Constant.round(d, decimal);
    }

    @Override
    public int getItemCount() {
        return arrobjConsignments.size(); // number of items in your data source
    }


    @Override
    public int getItemViewType(int position) {

        // Only 1 and 2 are returned, 1 for rows flagged as fixed view type, so the flag alone
        // decides which layout and listeners a row gets.
        Consignment objConsignment = arrobjConsignments.get(position);

        if (objConsignment.isBoolFixedViewType()) {
            return 1;
        } else {
            return 2;
        }
    }


    //For Removing View and adding Item Number in notifyData
    public void removeItem(int position) {

        System.out.println("Final Position=>" + position);

        // Start from zero and add 4 for every fixed-view-type row at or after this position that
        // moves into a place showing a view now: only those rows are rebound below, and their
        // guarded callbacks use up this count. Rows further down are bound when scrolled to, so
        // counting them would leave the count above zero and swallow the user's next edits.
        intNotifyCount = 0;

        // The row is removed before counting, so index position now holds the row that followed.
        // With rows fixed, manual, fixed, fixed all on screen, removing index 0 leaves three rows
        // with holders, two of them fixed, so the count becomes 8.
        arrobjConsignments.remove(position);

        RecyclerView objRecyclerView = ((ParcelBookingActivity) objContext).findViewById(R.id.listview_item);
        // The loop stops at the first index without a holder, so no row after that one is counted.
        for (int i = position; i < arrobjConsignments.size() && objRecyclerView.findViewHolderForAdapterPosition(i) != null; i++) {

            if (arrobjConsignments.get(i).isBoolFixedViewType()) {
                intNotifyCount = intNotifyCount + 4;
            }
        }
        notifyItemRemoved(position);
        // Rebinding all rows from position on hands their listeners the new indexes; without it
        // they would keep writing to the indexes they were bound with.
        notifyItemRangeChanged(position, arrobjConsignments.size());

        // Totals drop the removed row at once, without waiting for the rebind.
        calculateTotal(5);
    }


    public void updateConsignmentItem(List<Consignment> arrobjConsignments, int intNotifyCount) {

        // The caller supplies how many guarded callbacks the full rebind from notifyDataSetChanged
        // will produce, and the new list replaces the old one by reference.
        this.intNotifyCount = intNotifyCount;
        this.arrobjConsignments = arrobjConsignments;

        notifyDataSetChanged();
    }


    /**
     * Returns the live list, not a copy, so a caller's changes alter the adapter's data, though
     * the views show them only at the next bind.
     */
    public List<Consignment> getArrobjConsignments() {
        return arrobjConsignments;
    }


    /**
     * Widgets of the spinner layout, looked up once per created view; click and selection
     * listeners on them are set anew at each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public Spinner spinnerConsignmentType, spinnerConsignmentItemType, spinnerClassType;
        public EditText edtWeight, edtQty, edtClearance, edtItemValue;
        public TextView txtTotalPrice;
        public ImageView imgAdd,imgSubstract;
        public LinearLayout linearLayoutClearance, linearLayoutBus;
        public AutoCompleteTextView autoCompleteTextViewBus;
        public ImageView imgCancel;

        public ViewHolder(View itemView) {
            super(itemView);

            spinnerConsignmentType = (Spinner) itemView.findViewById(R.id.spinner_consignment_type);
            spinnerConsignmentItemType = (Spinner) itemView.findViewById(R.id.spinner_consignment_item_type);
            spinnerClassType = (Spinner) itemView.findViewById(R.id.spinner_consignment_class);
            edtWeight = (EditText) itemView.findViewById(R.id.edt_weight);
            edtQty = (EditText) itemView.findViewById(R.id.edt_item_qty);
            edtClearance = (EditText) itemView.findViewById(R.id.edt_clearance);
            edtItemValue = (EditText) itemView.findViewById(R.id.edt_item_value);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txt_total_item_price);
            imgAdd = (ImageView) itemView.findViewById(R.id.img_add);
            imgSubstract = (ImageView) itemView.findViewById(R.id.img_substract);
            linearLayoutClearance = (LinearLayout) itemView.findViewById(R.id.linear_layout_clearance);

            // The bus widgets are looked up for every row, though only rows bound with dispatch
            // permission get listeners on them.
            linearLayoutBus = (LinearLayout) itemView.findViewById(R.id.linear_layout_bus);
            autoCompleteTextViewBus = (AutoCompleteTextView) itemView.findViewById(R.id.autocomplete_textview_bus);
            imgCancel = (ImageView) itemView.findViewById(R.id.img_clear_bus);


        }
    }


    /**
     * Widgets of the manual layout, which has typed type, item and price fields and a copy button
     * in place of the type and item spinners.
     */
    public class ManualViewHolder extends RecyclerView.ViewHolder {

        public EditText edtType, edtPrice, edtWeight, edtQty, edtClearance, edtItemValue, edtItem;
        public TextView txtTotalPrice;
        public Spinner spinnerClassType;
        public ImageView imgAdd,imgSubstract;
        public LinearLayout linearLayoutClearance, linearLayoutCopyItem, linearLayoutPrice, linearLayoutBus;
        public AutoCompleteTextView autoCompleteTextViewBus;
        public ImageView imgCancel;

        public ManualViewHolder(View itemView) {
            super(itemView);

            edtType = (EditText) itemView.findViewById(R.id.edt_consignment_type);
            edtItem = (EditText) itemView.findViewById(R.id.edt_consignment_item_type);
            edtPrice = (EditText) itemView.findViewById(R.id.edt_consignment_item_price);
            spinnerClassType = (Spinner) itemView.findViewById(R.id.spinner_consignment_class);
            edtWeight = (EditText) itemView.findViewById(R.id.edt_weight);
            edtQty = (EditText) itemView.findViewById(R.id.edt_item_qty);
            edtClearance = (EditText) itemView.findViewById(R.id.edt_clearance);
            edtItemValue = (EditText) itemView.findViewById(R.id.edt_item_value);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txt_total_item_price);
            imgAdd = (ImageView) itemView.findViewById(R.id.img_add);
            imgSubstract = (ImageView) itemView.findViewById(R.id.img_substract);
            linearLayoutClearance = (LinearLayout) itemView.findViewById(R.id.linear_layout_clearance);
            // The copy and price containers belong to the manual layout only; their layout weights
            // are set at each bind from the activity's shuttle flag.
            linearLayoutCopyItem = (LinearLayout) itemView.findViewById(R.id.linear_layout_copy_item);
            linearLayoutPrice = (LinearLayout) itemView.findViewById(R.id.linear_layout_prices);
            linearLayoutBus = (LinearLayout) itemView.findViewById(R.id.linear_layout_bus);
            autoCompleteTextViewBus = (AutoCompleteTextView) itemView.findViewById(R.id.autocomplete_textview_bus);
            imgCancel = (ImageView) itemView.findViewById(R.id.img_clear_bus);


        }
    }
}
