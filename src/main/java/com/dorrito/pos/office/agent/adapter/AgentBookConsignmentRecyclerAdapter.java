/*
 * Shows a list of consignments as editable rows of two kinds and keeps the booking totals in step
 * with them. Fixed rows pick type and item from spinners, with each type's item list and prices
 * fetched from the server; manual rows take type, item and price as typed text. Row listeners
 * write edits straight into the shared Consignment list, and those that change a price, quantity
 * or clearance call calculateTotal, which sums every row and passes the figures to the hosting
 * AgentBookParcelActivity. The context must be that activity, because it is cast to it for the
 * progress bar and the totals display. The counter intNotifyCount is shared by all rows so that
 * callbacks raised by programmatic rebinding are not taken as user edits; removeItem and
 * updateConsignmentItem set it before asking for a rebind.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.agent.main.AgentBookParcelActivity;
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
 * Row type 1 is a fixed row bound through ViewHolder; any other type is a manual row bound through
 * ManualViewHolder. Both kinds edit the Consignment at the position they were bound for.
 */
public class AgentBookConsignmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to AgentBookParcelActivity for the progress bar and updateBottomUI, so any other
     * Context fails at the first cast.
     */
    private Context objContext;
    /**
     * The list the rows edit in place. getArrobjConsignments returns this same object, and
     * updateConsignmentItem swaps it for another.
     */
    private List<Consignment> arrobjConsignments;
    /**
     * Type names in spinner order. The entry "Type" is the placeholder; any other entry is sent to
     * the server to fetch its items.
     */
    private List<String> arrstrConsignmentType;
    /**
     * When false, the plus buttons only show a toast, so a row's quantity can still be lowered but
     * never raised.
     */
    private boolean boolMultipleConsignmentItems;
    /**
     * Currency code that decidePriceCurrencyWise uses to choose which of an item's six prices
     * applies.
     */
    private String strCurrencyTitle;
    /**
     * Tax rate in percent, used in calculateTotal to split the net total; 16 means 16 percent.
     */
    private float fltCompanyTax;
    /**
     * Holds the api_token sent with each item-list request.
     */
    private SharedPreferences objSharedPreferences;
    // Number of upcoming listener callbacks to ignore because they are fired by rebinding, not by the user
    private int intNotifyCount=0;

    /**
     * Keeps the shared list by reference, so rows added or edited here are seen by whoever passed
     * it in.
     */
    public AgentBookConsignmentRecyclerAdapter(Context objContext, List<Consignment> arrobjConsignments,
                                               List<String> arrstrConsignmentType, String strCurrencyTitle, float fltCompanyTax, boolean boolMultipleConsignmentItems) {
        this.objContext = objContext;
        this.arrobjConsignments = arrobjConsignments;
        this.arrstrConsignmentType = arrstrConsignmentType;
        this.strCurrencyTitle = strCurrencyTitle;
        this.fltCompanyTax = fltCompanyTax;
        this.boolMultipleConsignmentItems = boolMultipleConsignmentItems;
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Appends a row and asks the adapter to redraw the new last position. Setting the counter to
     * zero means the callbacks fired while that row binds count as user input.
     */
    public void add(Consignment objConsignment) {
        arrobjConsignments.add(objConsignment);
        notifyItemChanged(arrobjConsignments.size() - 1);
        intNotifyCount=0;
    }


    /**
     * viewType comes from getItemViewType: 1 inflates the spinner layout, and anything else
     * inflates the manual layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(objContext);

        if (viewType == 1) {
            View objView_Determined = vi.inflate(R.layout.consignment_add_item_agent, parent, false);
            return new ViewHolder(objView_Determined);
        } else {
            View objView_Not_Determined = vi.inflate(R.layout.consignment_add_item_manual_agent, parent, false);
            return new ManualViewHolder(objView_Not_Determined);
        }


    }

    /**
     * Each bind attaches fresh listeners that capture this position, and every listener reads the
     * row again by that index when it fires. Listeners are attached before the stored values are
     * written back into the views, so those writes fire them; intNotifyCount decides whether such
     * a callback is ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        System.out.println("Final Position==>" + position);
        switch (holder.getItemViewType()) {

            case 1:
                final ViewHolder objViewHolder = (ViewHolder) holder;
                Consignment obj = arrobjConsignments.get(position);
                if (obj != null) {

                    // The type spinner gets a new adapter over the shared type list on every bind,
                    // so spinner positions match indexes in arrstrConsignmentType.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(objContext, android.R.layout.simple_spinner_item, arrstrConsignmentType);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    objViewHolder.spinnerConsignmentType.setAdapter(adapter);
                    if (obj.getStrConsignmentType() != null) {
                        System.out.println("Final 3333333333333");
                        int intIndexConsignment = arrstrConsignmentType.indexOf(obj.getStrConsignmentType());
                        // Restores the stored type by its index in the type list. That selection
                        // fires the type listener, which skips the fetch when the row already
                        // holds items for this type.
                        objViewHolder.spinnerConsignmentType.setSelection(intIndexConsignment);

                    } else {
                        // A row with no type yet cannot choose an item; the type listener enables
                        // the item spinner once a real type is picked.
                        objViewHolder.spinnerConsignmentItemType.setEnabled(false);
                    }

                    // Positions 1, 2 and 3 of the class spinner are A, B and C, and position 0 is
                    // the placeholder. The match here is case-sensitive, while the manual branch
                    // below ignores case, so a stored "a" shows as the placeholder in a fixed row.
                    if (obj.getStrClassType() != null) {
                        if (obj.getStrClassType().equals("A")) {
                            objViewHolder.spinnerClassType.setSelection(1);
                        } else if (obj.getStrClassType().equals("B")) {
                            objViewHolder.spinnerClassType.setSelection(2);
                        } else if (obj.getStrClassType().equals("C")) {
                            objViewHolder.spinnerClassType.setSelection(3);
                        } else {
                            objViewHolder.spinnerClassType.setSelection(0);
                        }
                    } else {
                        objViewHolder.spinnerClassType.setSelection(0);
                    }

                    // The stored item list and item name together rebuild the item spinner without
                    // a new request.
                    if (obj.getArrobjConsignmentItems() != null && obj.getStrConsignmentItemType() != null) {
                        System.out.println("Final 444444444444444");
                        List<ConsignmentItem> arrobjConsignmentItems = obj.getArrobjConsignmentItems();
                        int intIndex = 0;
                        // Finds the stored item by name and falls back to the first item when none
                        // matches. For example, items [Box, Bag] with stored "Bag" select index 1.
                        for (int i = 0; i < arrobjConsignmentItems.size(); i++) {
                            ConsignmentItem objConsignmentItem = arrobjConsignmentItems.get(i);
                            if (objConsignmentItem.getStrItemName().equals(obj.getStrConsignmentItemType())) {
                                intIndex = i;
                                break;
                            }
                        }
                        // ArrayAdapter shows each ConsignmentItem through its toString.
                        ArrayAdapter<ConsignmentItem> adapter1 = new ArrayAdapter<>(objContext, android.R.layout.simple_spinner_item, arrobjConsignmentItems);
                        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        objViewHolder.spinnerConsignmentItemType.setAdapter(adapter1);
                        objViewHolder.spinnerConsignmentItemType.setSelection(intIndex);

                    } else {
                        // Reached when either the item list or the item name is missing.
                        objViewHolder.spinnerConsignmentItemType.setEnabled(false);
                        // A reused row view still holds the item list of the row it showed
                        // before; a row with no item list offers none.
                        objViewHolder.spinnerConsignmentItemType.setAdapter(null);
                        // The count may drop below zero; any value of zero or less makes every
                        // callback count as user input.
                        intNotifyCount =intNotifyCount-1;
                    }


                    // A real type choice enables the item spinner, shows the progress bar and
                    // fetches that type's items; the answer replaces the row's item list and
                    // resets its price.
                    objViewHolder.spinnerConsignmentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // While the counter is positive this selection came from rebinding,
                            // and the else branch consumes one count.
                            if (intNotifyCount <= 0) {
                                // The entry "Type" is the placeholder. Choosing it neither enables
                                // the item spinner nor fetches items, and neither does the type the
                                // row already holds items for, which binding selects again.
                                if (!arrstrConsignmentType.get(i).toString().equals("Type")
                                        && !(arrstrConsignmentType.get(i).equals(arrobjConsignments.get(position).getStrConsignmentType())
                                        && arrobjConsignments.get(position).getArrobjConsignmentItems() != null)) {
                                    System.out.println("Final 1111111111111111111111");
                                    objViewHolder.spinnerConsignmentItemType.setEnabled(true);

                                    final String strConsignmentType = arrstrConsignmentType.get(i);
                                    // The answer finds this row again, as rows above it may be deleted meanwhile.
                                    final Consignment objChosenConsignment = arrobjConsignments.get(position);

                                    ((AgentBookParcelActivity) objContext).showProgressBar();
                                    // A client service is created for each request; the call is
                                    // asynchronous, and the answer arrives in onResponse or
                                    // onFailure.
                                    AgentCallApi getUserService = RetrofitClient.getClient().create(AgentCallApi.class);
                                    // The token defaults to an empty string when none is stored.
                                    Call<ResponseBody> objCall = getUserService.getConsignmentItem(objSharedPreferences.getString("api_token", ""), strConsignmentType);
                                    objCall.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                            try {
                                                // Constant.getParseResponse turns the HTTP response
                                                // into the text parsed below as a JSON array of
                                                // items.
                                                String strResponse = Constant.getParseResponse(objContext, response);
                                                List<ConsignmentItem> objConsignmentItemListing = new ArrayList<ConsignmentItem>();

                                                // Each array element is an object with an id, a name
                                                // and one price per currency code.
                                                JSONArray objJsonArray = new JSONArray(strResponse);
                                                for (int i = 0; i < objJsonArray.length(); i++) {
                                                    ConsignmentItem objConsignmentItem = new ConsignmentItem();
                                                    // Fields are read with getString and then parsed, so
                                                    // the server may send the numbers either as JSON
                                                    // numbers or as numeric strings.
                                                    objConsignmentItem.setIntItemId(Integer.parseInt(objJsonArray.getJSONObject(i).getString("id")));
                                                    objConsignmentItem.setStrItemName(objJsonArray.getJSONObject(i).getString("name"));
                                                    objConsignmentItem.setIntKESPrice(Integer.parseInt(objJsonArray.getJSONObject(i).getString("KES")));
                                                    objConsignmentItem.setIntUGXPrice(Integer.parseInt(objJsonArray.getJSONObject(i).getString("UGX")));
                                                    objConsignmentItem.setIntTZSPrice(Integer.parseInt(objJsonArray.getJSONObject(i).getString("TZS")));
                                                    objConsignmentItem.setIntBIFPrice(Integer.parseInt(objJsonArray.getJSONObject(i).getString("BIF")));
                                                    objConsignmentItem.setIntRWFPrice(Integer.parseInt(objJsonArray.getJSONObject(i).getString("RWF")));
                                                    objConsignmentItem.setIntSDGPrice(Integer.parseInt(objJsonArray.getJSONObject(i).getString("SDG")));
                                                    objConsignmentItemListing.add(objConsignmentItem);
                                                }

                                                // The spinner shows the new list even when the row
                                                // is not updated below. The view this closure holds
                                                // is the one bound when the type was chosen.
                                                ArrayAdapter<ConsignmentItem> adapter = new ArrayAdapter<>(objContext, android.R.layout.simple_spinner_item, objConsignmentItemListing);
                                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                objViewHolder.spinnerConsignmentItemType.setAdapter(adapter);

                                                // An empty list only zeroes the display, as does an
                                                // answer for a row deleted meanwhile. The row keeps
                                                // its earlier type, item list and prices, and the
                                                // totals are not recalculated.
                                                int intIndex = arrobjConsignments.indexOf(objChosenConsignment);
                                                if (objConsignmentItemListing.size() > 0 && intIndex >= 0) {
                                                    ConsignmentItem objConsignmentItem = objConsignmentItemListing.get(0);
                                                    Consignment objConsignment = arrobjConsignments.get(intIndex);
                                                    objConsignment.setArrobjConsignmentItems(objConsignmentItemListing);
                                                    objConsignment.setIntConsignmentItemId(objConsignmentItem.getIntItemId());
                                                    objConsignment.setStrConsignmentItemType(objConsignmentItem.getStrItemName());
                                                    objConsignment.setIntItemQuantity(1);
                                                    objConsignment.setStrConsignmentType(strConsignmentType);
                                                    // Choosing a new type resets the row to quantity one
                                                    // of the first item, at the local-currency price.
                                                    // The total is that unit price plus the row's
                                                    // clearance.
                                                    int totalPrice = decidePriceCurrencyWise(objConsignmentItem);
                                                    objConsignment.setIntTotalPrice(totalPrice + objConsignment.getIntClearance());
                                                    // Trace: with currency KES, a first item priced 500
                                                    // and a clearance of 100, the row stores price 500,
                                                    // quantity 1 and total 600, and shows "1 x500".
                                                    objConsignment.setIntItemPrice(totalPrice);
                                                    arrobjConsignments.set(intIndex, objConsignment);
                                                    objViewHolder.edtQty.setText("1 x" + totalPrice);
                                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(totalPrice + objConsignment.getIntClearance())));
                                                    // Recalculates the booking totals from every row,
                                                    // including this row's new total.
                                                    calculateTotal(1);
                                                    // A row that moved meanwhile shows in another view, bound before this answer.
                                                    if (intIndex != position) {
                                                        notifyItemChanged(intIndex);
                                                    }

                                                } else {
                                                    // The quantity text becomes "1 x0" and the row total
                                                    // zero, but the stored row and the booking totals
                                                    // stay as they were.
                                                    objViewHolder.edtQty.setText("1 x" + 0);
                                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(0)));


                                                }

                                                ((AgentBookParcelActivity) objContext).hideProgressBar();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ((AgentBookParcelActivity) objContext).hideProgressBar();
                                            }

                                        }

                                        // A failed request only hides the progress bar, leaving
                                        // the row unchanged and its item spinner enabled.
                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            ((AgentBookParcelActivity) objContext).hideProgressBar();

                                        }
                                    });
                                }
                            } else {
                                intNotifyCount--;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });


                    // Index i points into the row's stored item list, the same list that binding
                    // or the fetch answer set on this spinner.
                    objViewHolder.spinnerConsignmentItemType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            System.out.println("Final 2222222222222222222222");
                            if (intNotifyCount <= 0) {

                                // Fails if the row has no stored item list; once a fetch has
                                // filled the row, the spinner and the stored list hold the same
                                // items.
                                ConsignmentItem objConsignmentItem = arrobjConsignments.get(position).getArrobjConsignmentItems().get(i);
                                Consignment objConsignment = arrobjConsignments.get(position);
                                // Binding selects the row's own item again; only another item resets the row.
                                if (objConsignmentItem.getIntItemId() == objConsignment.getIntConsignmentItemId()) {
                                    return;
                                }
                                // Choosing another item resets the quantity to one, and the total
                                // becomes the item's local price plus the clearance.
                                objConsignment.setIntConsignmentItemId(objConsignmentItem.getIntItemId());
                                objConsignment.setStrConsignmentItemType(objConsignmentItem.getStrItemName());
                                // Trace: with currency UGX, an item priced 3000 and a clearance of
                                // 0, the total is 3000 and the quantity text reads "1 x3000".
                                int totalPrice = decidePriceCurrencyWise(objConsignmentItem);
                                objConsignment.setIntTotalPrice(totalPrice + objConsignment.getIntClearance());
                                objConsignment.setIntItemQuantity(1);
                                objConsignment.setIntItemPrice(totalPrice);
                                arrobjConsignments.set(position, objConsignment);
                                objViewHolder.edtQty.setText("1 x" + totalPrice);
                                objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(totalPrice + objConsignment.getIntClearance())));
                                calculateTotal(2);
                            } else {
                                intNotifyCount--;
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Raises the quantity by one, up to 99, and rebuilds the total as unit price
                    // times quantity plus clearance.
                    objViewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (boolMultipleConsignmentItems) {
                                System.out.println("Final 5555555555");
                                Consignment objConsignment = arrobjConsignments.get(position);
                                int quantity = objConsignment.getIntItemQuantity();
                                int totalPrice = objConsignment.getIntTotalPrice();
                                if (quantity < 99) {
                                    quantity = quantity + 1;
                                    // Trace: unit price 200, quantity 2 rising to 3 and a
                                    // clearance of 50 give 200 × 3 + 50 = 650.
                                    int fianlTotalPrice = objConsignment.getIntItemPrice() * quantity;
                                    fianlTotalPrice += objConsignment.getIntClearance();
                                    objConsignment.setIntItemQuantity(quantity);
                                    objConsignment.setIntTotalPrice(fianlTotalPrice);
                                    arrobjConsignments.set(position, objConsignment);
                                    objViewHolder.edtQty.setText(quantity + " x" + objConsignment.getIntItemPrice());
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fianlTotalPrice)));
                                    objViewHolder.imgSubstract.setEnabled(true);
                                    calculateTotal(3);
                                }
                                // The plus button is disabled at the ceiling of 99, and the minus
                                // button enables it again.
                                if (quantity == 99) {
                                    objViewHolder.imgAdd.setEnabled(false);
                                }
                            } else {
                                // Only a toast appears, so the quantity stays where it is.
                                Toast.makeText(objContext, "Parcel Item quantity is not allowed more than One (1)", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Lowers the quantity by one, never below 1, using the same formula as the
                    // plus button; at 1 the minus button is disabled.
                    objViewHolder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("Final 66666666666");
                            Consignment objConsignment = arrobjConsignments.get(position);
                            int quantity = objConsignment.getIntItemQuantity();
                            int totalPrice = objConsignment.getIntTotalPrice();
                            if (quantity > 1) {
                                quantity = quantity - 1;
                                int fianlTotalPrice = objConsignment.getIntItemPrice() * quantity;
                                fianlTotalPrice += objConsignment.getIntClearance();
                                objConsignment.setIntItemQuantity(quantity);
                                objConsignment.setIntTotalPrice(fianlTotalPrice);
                                arrobjConsignments.set(position, objConsignment);
                                objViewHolder.edtQty.setText(quantity + " x" + objConsignment.getIntItemPrice());
                                objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fianlTotalPrice)));
                                objViewHolder.imgAdd.setEnabled(true);
                                calculateTotal(4);
                            }
                            if (quantity == 1)
                                objViewHolder.imgSubstract.setEnabled(false);
                        }
                    });

                    // The class comes from the spinner's own entries, and the placeholder "Class"
                    // leaves the stored class unchanged. The counter is not consulted; a rebind
                    // selection either writes back the class the row already holds or lands on the
                    // placeholder.
                    objViewHolder.spinnerClassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int intSelectedPosition, long id) {
                            String strClassType = (String) parent.getItemAtPosition(intSelectedPosition);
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


                    // The weight is stored as the raw text typed, with no parsing. The watcher is
                    // attached through Constant.setTextWatcher, as are all the others here.
                    Constant.setTextWatcher(objViewHolder.edtWeight, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            System.out.println("Final 77777777777");
                            if (intNotifyCount <= 0) {
                                Consignment objConsignment = arrobjConsignments.get(position);
                                objConsignment.setStrWeight(editable.toString());
                                arrobjConsignments.set(position, objConsignment);
                            } else {
                                intNotifyCount--;
                            }
                        }
                    });
                    // The clearance is added once per row, not per unit: total = unit price ×
                    // quantity + clearance. Trace: price 500, quantity 2 and clearance 100 give
                    // 1100. Empty text sets the clearance to zero, so the total becomes price ×
                    // quantity.
                    Constant.setTextWatcher(objViewHolder.edtClearance, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (intNotifyCount <= 0) {
                                if (editable.toString().length() > 0) {
                                    Consignment objConsignment = arrobjConsignments.get(position);
                                    // The text is parsed as a whole number of currency units.
                                    int intClearance = Integer.parseInt(editable.toString());
                                    objConsignment.setIntClearance(intClearance);
                                    intClearance = objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity();
                                    objConsignment.setIntTotalPrice(intClearance + Integer.parseInt(editable.toString()));
                                    arrobjConsignments.set(position, objConsignment);
                                    calculateTotal(1);
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));
                                } else {
                                    Consignment objConsignment = arrobjConsignments.get(position);
                                    objConsignment.setIntClearance(0);
                                    int intClearance1 = objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity();
                                    objConsignment.setIntTotalPrice(intClearance1);
                                    arrobjConsignments.set(position, objConsignment);
                                    calculateTotal(1);
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                                }

                            } else {
                                intNotifyCount--;
                            }
                        }
                    });

                    // The declared item value is stored on the row but is not part of any total.
                    Constant.setTextWatcher(objViewHolder.edtItemValue, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                            if (intNotifyCount <= 0) {
                                if (editable.toString().length() > 0) {
                                    Consignment objConsignment = arrobjConsignments.get(position);
                                    int intItemValue = Integer.parseInt(editable.toString());
                                    objConsignment.setIntItemValue(intItemValue);
                                    arrobjConsignments.set(position, objConsignment);
                                } else {
                                    Consignment objConsignment = arrobjConsignments.get(position);
                                    objConsignment.setIntItemValue(0);
                                    arrobjConsignments.set(position, objConsignment);
                                }
                            } else {
                                intNotifyCount--;
                                System.out.println("Final 5 NotifyCount=>" + intNotifyCount);
                            }
                        }
                    });


                    // These setText calls fire the watchers attached above, so during a counted
                    // rebind each one uses up a count instead of rewriting the row.
                    if (obj.getStrWeight() != null) {

                        objViewHolder.edtWeight.setText(obj.getStrWeight());
                    } else {
                        objViewHolder.edtWeight.setText("");
                    }

                    // The clearance field is filled whether or not it is shown, so a hidden row's
                    // clearance still counts in its total.
                    if (obj.isBoolClearance()) {
                        objViewHolder.linearLayoutClearance.setVisibility(View.VISIBLE);
                        objViewHolder.edtClearance.setText(String.valueOf(obj.getIntClearance()));
                        // Every bind recalculates the booking totals, even when nothing has
                        // changed.
                        calculateTotal(1);
                    } else {
                        objViewHolder.edtClearance.setText(String.valueOf(obj.getIntClearance()));
                        objViewHolder.linearLayoutClearance.setVisibility(View.GONE);
                        calculateTotal(1);
                    }
                    System.out.println("Final 1 ==>" + obj.getIntItemQuantity() + " x" + obj.getIntItemPrice());
                    System.out.println("Final 2 ==>" + obj.getIntTotalPrice());
                    // The quantity field reads as quantity, " x", then unit price; for example "2
                    // x500".
                    objViewHolder.edtQty.setText(obj.getIntItemQuantity() + " x" + obj.getIntItemPrice());
                    objViewHolder.edtItemValue.setText("" + obj.getIntItemValue());
                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(obj.getIntTotalPrice())));

                }
                break;
            // Manual rows keep typed type, item and price. Except for item value, their watchers
            // ignore the counter, so rebinding writes the row's own values back into it.
            case 2:
                ManualViewHolder objManualViewHolder = (ManualViewHolder) holder;

                Constant.setTextWatcher(objManualViewHolder.edtType, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Clearing the field stores an empty type rather than null.
                        if (editable.toString().length() > 0) {
                            Consignment obj = arrobjConsignments.get(position);
                            obj.setStrConsignmentType(editable.toString());
                            arrobjConsignments.set(position, obj);
                        } else {
                            Consignment obj = arrobjConsignments.get(position);
                            obj.setStrConsignmentType("");
                            arrobjConsignments.set(position, obj);
                        }
                    }
                });
                // A typed item has no catalogue entry, so its id is set to 0.
                Constant.setTextWatcher(objManualViewHolder.edtItem, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        if (editable.toString().length() > 0) {
                            Consignment obj = arrobjConsignments.get(position);
                            obj.setIntConsignmentItemId(0);
                            obj.setStrConsignmentItemType(editable.toString());
                            arrobjConsignments.set(position, obj);
                        } else {
                            Consignment obj = arrobjConsignments.get(position);
                            obj.setIntConsignmentItemId(0);
                            obj.setStrConsignmentItemType("");
                            arrobjConsignments.set(position, obj);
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
                    public void afterTextChanged(Editable editable) {
                        System.out.println("Final 77777777777");
                        if (editable.toString().length() > 0) {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setStrWeight(editable.toString());
                            arrobjConsignments.set(position, objConsignment);
                        } else {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setStrWeight("");
                            arrobjConsignments.set(position, objConsignment);
                        }
                    }
                });

                // The price watcher recomputes the total as price × quantity + clearance. Trace:
                // price 300, quantity 2 and clearance 40 give 640. Empty text leaves the stored
                // price and total as they were.
                Constant.setTextWatcher(objManualViewHolder.edtPrice, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        if (editable.toString().length() > 0) {

                            Consignment objConsignment = arrobjConsignments.get(position);
                            int intItemPrice = Integer.parseInt(editable.toString());
                            intItemPrice = intItemPrice * objConsignment.getIntItemQuantity();
                            intItemPrice += objConsignment.getIntClearance();
                            objConsignment.setIntTotalPrice(intItemPrice);
                            objConsignment.setIntItemPrice(Integer.parseInt(editable.toString()));
                            arrobjConsignments.set(position, objConsignment);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(Integer.parseInt(editable.toString()) * objConsignment.getIntItemQuantity() + objConsignment.getIntClearance())));
                            calculateTotal(3);
                        }

                    }
                });

                // Same rule as the fixed row's plus button, but the quantity field shows only the
                // number.
                objManualViewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (boolMultipleConsignmentItems) {

                            System.out.println("Final 5555555555");
                            Consignment objConsignment = arrobjConsignments.get(position);
                            int quantity = objConsignment.getIntItemQuantity();
                            int totalPrice = objConsignment.getIntTotalPrice();
                            if (quantity < 99) {
                                quantity = quantity + 1;
                                int fianlTotalPrice = objConsignment.getIntItemPrice() * quantity;
                                fianlTotalPrice += objConsignment.getIntClearance();
                                objConsignment.setIntItemQuantity(quantity);
                                objConsignment.setIntTotalPrice(fianlTotalPrice);
                                arrobjConsignments.set(position, objConsignment);
                                objManualViewHolder.edtQty.setText("" + quantity);
                                objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fianlTotalPrice)));
                                objManualViewHolder.imgSubstract.setEnabled(true);
                                calculateTotal(3);
                            }
                            if (quantity == 99) {
                                objManualViewHolder.imgAdd.setEnabled(false);
                            }
                        } else {
                            Toast.makeText(objContext, "Parcel Item quantity is not allowed more than One (1)", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
                // Same rule as the fixed row's minus button, with a floor of 1.
                objManualViewHolder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Final 66666666666");
                        Consignment objConsignment = arrobjConsignments.get(position);
                        int quantity = objConsignment.getIntItemQuantity();
                        int totalPrice = objConsignment.getIntTotalPrice();
                        if (quantity > 1) {
                            quantity = quantity - 1;
                            int fianlTotalPrice = objConsignment.getIntItemPrice() * quantity;
                            fianlTotalPrice += objConsignment.getIntClearance();
                            objConsignment.setIntItemQuantity(quantity);
                            objConsignment.setIntTotalPrice(fianlTotalPrice);
                            arrobjConsignments.set(position, objConsignment);
                            objManualViewHolder.edtQty.setText("" + quantity);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fianlTotalPrice)));
                            objManualViewHolder.imgAdd.setEnabled(true);
                            calculateTotal(4);
                        }
                        if (quantity == 1)
                            objManualViewHolder.imgSubstract.setEnabled(false);
                    }
                });


                // Same handling as the fixed row: the placeholder "Class" keeps the stored class.
                objManualViewHolder.spinnerClassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int intSelectedPosition, long id) {
                        String strClassType = (String) parent.getItemAtPosition(intSelectedPosition);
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


                // Same formula as the fixed row's clearance watcher: the clearance is added once
                // to price × quantity.
                Constant.setTextWatcher(objManualViewHolder.edtClearance, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        if (editable.toString().length() > 0) {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            int intItemPrice = Integer.parseInt(editable.toString());
                            objConsignment.setIntClearance(intItemPrice);
                            intItemPrice = objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity();
                            objConsignment.setIntTotalPrice(intItemPrice + Integer.parseInt(editable.toString()));
                            arrobjConsignments.set(position, objConsignment);
                            calculateTotal(1);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));
                        } else {
                            Consignment objConsignment = arrobjConsignments.get(position);
                            objConsignment.setIntClearance(0);
                            int intItemPrice = objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity();
                            objConsignment.setIntTotalPrice(intItemPrice);
                            arrobjConsignments.set(position, objConsignment);
                            calculateTotal(1);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                        }
                    }
                });

                // The only manual-row watcher that consults the counter, so a counted rebind
                // consumes a count here as well.
                Constant.setTextWatcher(objManualViewHolder.edtItemValue, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        if (intNotifyCount <= 0) {
                            if (editable.toString().length() > 0) {
                                Consignment objConsignment = arrobjConsignments.get(position);
                                int intItemValue = Integer.parseInt(editable.toString());
                                objConsignment.setIntItemValue(intItemValue);
                                arrobjConsignments.set(position, objConsignment);
                            } else {
                                Consignment objConsignment = arrobjConsignments.get(position);
                                objConsignment.setIntItemValue(0);
                                arrobjConsignments.set(position, objConsignment);
                            }
                        } else {
                            intNotifyCount--;
                            System.out.println("Final 5 NotifyCount=>" + intNotifyCount);
                        }
                    }
                });


                // Writing the stored values back fires the manual watchers above. The price
                // written next recomputes the total from the stored price, quantity and clearance,
                // so it matches what was stored.
                Consignment objConsignment = arrobjConsignments.get(position);
                if (objConsignment.isBoolClearance()) {
                    objManualViewHolder.linearLayoutClearance.setVisibility(View.VISIBLE);
                    objManualViewHolder.edtClearance.setText(String.valueOf(objConsignment.getIntClearance()));
                    calculateTotal(1);
                } else {
                    objManualViewHolder.edtClearance.setText(String.valueOf(objConsignment.getIntClearance()));
                    objManualViewHolder.linearLayoutClearance.setVisibility(View.GONE);
                    calculateTotal(1);
                }

                if (objConsignment.getStrWeight() != null)
                    objManualViewHolder.edtWeight.setText(objConsignment.getStrWeight());
                else
                    objManualViewHolder.edtWeight.setText("");
                if (objConsignment.getStrConsignmentType() != null)
                    objManualViewHolder.edtType.setText(objConsignment.getStrConsignmentType());
                else
                    objManualViewHolder.edtType.setText("");
                if (objConsignment.getStrConsignmentItemType() != null)
                    objManualViewHolder.edtItem.setText(objConsignment.getStrConsignmentItemType());
                else
                    objManualViewHolder.edtItem.setText("");

                // Unlike the fixed row, the class match here ignores case.
                if (objConsignment.getStrClassType() != null) {
                    if (objConsignment.getStrClassType().equalsIgnoreCase("A"))
                        objManualViewHolder.spinnerClassType.setSelection(1);
                    else if (objConsignment.getStrClassType().equalsIgnoreCase("B"))
                        objManualViewHolder.spinnerClassType.setSelection(2);
                    else if (objConsignment.getStrClassType().equalsIgnoreCase("C"))
                        objManualViewHolder.spinnerClassType.setSelection(3);
                    else
                        objManualViewHolder.spinnerClassType.setSelection(0);
                } else
                    objManualViewHolder.spinnerClassType.setSelection(0);

                objManualViewHolder.edtPrice.setText("" + objConsignment.getIntItemPrice());
                objManualViewHolder.edtQty.setText("" + objConsignment.getIntItemQuantity());
                objManualViewHolder.edtItemValue.setText("" + objConsignment.getIntItemValue());
                objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objConsignment.getIntTotalPrice())));

                break;
        }


    }

    /**
     * Returns the price for strCurrencyTitle; an unknown code falls back to the KES price. A null
     * code throws NullPointerException, as a Java switch on a null String does.
     */
    private int decidePriceCurrencyWise(ConsignmentItem objConsignmentItem) {

        switch (strCurrencyTitle) {
            case "BIF":
                return objConsignmentItem.getIntBIFPrice();
            case "KES":
                return objConsignmentItem.getIntKESPrice();
            case "RWF":
                return objConsignmentItem.getIntRWFPrice();
            case "SDG":
                return objConsignmentItem.getIntSDGPrice();
            case "TZS":
                return objConsignmentItem.getIntTZSPrice();
            case "UGX":
                return objConsignmentItem.getIntUGXPrice();
            default:
                return objConsignmentItem.getIntKESPrice();

        }
    }


    /**
     * intSource only chooses a log line; the arithmetic is the same for every source.
     */
    private void calculateTotal(int intSource) {
        switch (intSource) {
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


        float fltSubTotal = 0.0f;
        float fltNetTotal = 0.0f;
        float fltTaxTotal = 0.0f;
        float fltPayableAmount = 0.0f;
        // Null rows are skipped, and each other row adds its stored total.
        for (int i = 0; i < arrobjConsignments.size(); i++) {
            Consignment objConsignment = arrobjConsignments.get(i);
            if (objConsignment != null) {
                fltSubTotal = fltSubTotal + objConsignment.getIntTotalPrice();

            }

        }

        {
            // The discount is a static field on the activity, shared by every booking screen.
            fltNetTotal = fltSubTotal - AgentBookParcelActivity.intDiscount;
            // Amount excluding the tax that is included in the net total
            fltTaxTotal = round(fltNetTotal * 100 / (fltCompanyTax + 100), 2);
            // Trace: subtotal 1150, discount 50 and a tax rate of 16 give net 1100; 1100 × 100 /
            // 116 rounds to 948.28, and 1100 − 948.28 leaves 151.72. These four values go to
            // updateBottomUI in the order subtotal, net, the figure excluding tax, and the
            // remainder.
            fltPayableAmount = round(fltNetTotal - fltTaxTotal, 2);
        }


        ((AgentBookParcelActivity) objContext).updateBottomUI(
                fltSubTotal,
                fltNetTotal,
                fltTaxTotal,
                fltPayableAmount
        );


    }

    /** Rounds half-up to the given number of decimals (Constant.round). */
    public static float round(float d, int decimalPlace) {
        // Delegates to Constant.round.
        return Constant.round(d, decimalPlace);
    }


    /**
     * Looks up the views of the spinner layout once per inflated row, so rebinding only changes
     * their contents and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public Spinner spinnerConsignmentItemType, spinnerConsignmentType, spinnerClassType;
        public EditText edtWeight, edtQty, edtClearance, edtItemValue;
        public TextView txtTotalPrice;
        public ImageView imgAdd, imgSubstract;
        public LinearLayout linearLayoutClearance;

        public ViewHolder(View view) {
            super(view);
            spinnerConsignmentType = (Spinner) itemView.findViewById(R.id.spinner_consignment_type);
            spinnerConsignmentItemType = (Spinner) itemView.findViewById(R.id.spinner_consignment_item_type);
            spinnerClassType = (Spinner) itemView.findViewById(R.id.spinner_consignment_class);
            edtWeight = (EditText) itemView.findViewById(R.id.edt_weight);
            edtQty = (EditText) itemView.findViewById(R.id.edt_item_qty);
            edtClearance = (EditText) itemView.findViewById(R.id.edt_clearance);
            edtItemValue = (EditText) itemView.findViewById(R.id.edt_item_value);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txt_total_item_price);
            imgAdd = itemView.findViewById(R.id.img_add);
            imgSubstract = itemView.findViewById(R.id.img_substract);
            linearLayoutClearance = itemView.findViewById(R.id.linear_layout_clearance);
        }

    }

    /**
     * Same lookups for the manual layout, which has text fields for type, item and price where the
     * fixed layout has spinners.
     */
    public class ManualViewHolder extends RecyclerView.ViewHolder {

        public EditText edtWeight, edtQty, edtClearance, edtType, edtItem, edtPrice, edtItemValue;
        public TextView txtTotalPrice;
        public ImageView imgAdd, imgSubstract;
        public Spinner spinnerClassType;
        public LinearLayout linearLayoutClearance;

        public ManualViewHolder(View view) {
            super(view);
            edtType = (EditText) itemView.findViewById(R.id.edt_consignment_type);
            edtItem = (EditText) itemView.findViewById(R.id.edt_consignment_item_type);
            edtPrice = (EditText) itemView.findViewById(R.id.edt_consignment_item_price);
            spinnerClassType = (Spinner) itemView.findViewById(R.id.spinner_consignment_class);
            edtWeight = (EditText) itemView.findViewById(R.id.edt_weight);
            edtQty = (EditText) itemView.findViewById(R.id.edt_item_qty);
            edtClearance = (EditText) itemView.findViewById(R.id.edt_clearance);
            edtItemValue = (EditText) itemView.findViewById(R.id.edt_item_value);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txt_total_item_price);
            imgAdd = itemView.findViewById(R.id.img_add);
            imgSubstract = itemView.findViewById(R.id.img_substract);
            linearLayoutClearance = itemView.findViewById(R.id.linear_layout_clearance);
        }
    }


    @Override
    public int getItemCount() {
        // One row for each list entry, null entries included.
        return arrobjConsignments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A fixed-view-type row returns 1, matching the spinner layout in onCreateViewHolder; any
        // other row returns 2. A null entry throws here.
        Consignment objConsignmentObject = arrobjConsignments.get(position);
        if (objConsignmentObject.isBoolFixedViewType())
            return 1;
        else
            return 2;
    }



    /**
     * Removes the row, counts the rebind callbacks that the rows after it will fire, asks for
     * those rows to be rebound, and then recalculates totals without the removed row.
     */
    public void removeItem(int position) {
        System.out.println("Final Position=>" + position);
        // The count starts from zero, and rows before the removed one are not counted because they
        // are not rebound.
        intNotifyCount=0;
        arrobjConsignments.remove(position);
        // Each rebound fixed-type row fires four listener callbacks that must be ignored
        for (int i = position; i < arrobjConsignments.size(); i++) {
            if (arrobjConsignments.get(i).isBoolFixedViewType()) {
                intNotifyCount=intNotifyCount+4;
            }
        }
        notifyItemRemoved(position);
        // Rows from the removed position on are rebound, which renews the position their listeners
        // captured.
        notifyItemRangeChanged(position, arrobjConsignments.size());
        // Source 5 only picks the log line.
        calculateTotal(5);
    }


    /**
     * The caller passes the number of callbacks that the full rebind will fire, and the counter
     * starts from it. The new list replaces the old reference, so later edits go to the list
     * passed in.
     */
    public void updateConsignmentItem(List<Consignment> objConsignment,int intNotifyCountValue) {
        intNotifyCount = intNotifyCountValue;
        this.arrobjConsignments = objConsignment;
        notifyDataSetChanged();

    }

    public List<Consignment> getArrobjConsignments() {
        // Returns the same list object the rows edit, not a copy.
        return arrobjConsignments;
    }

}
