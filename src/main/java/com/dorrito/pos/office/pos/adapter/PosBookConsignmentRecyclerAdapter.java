/*
 * Keeps an editable list of parcel consignments on a booking screen, and keeps each row's price
 * and the booking totals in step with what the user enters. A fixed row picks its type and item
 * from spinners, and the item list for the chosen type is fetched from the server. A manual row
 * takes type, item and price as typed text. Every edit writes into the shared consignment list,
 * sets that row's total to price times quantity plus clearance, and calls calculateTotal, which
 * sums all rows and passes the figures to the booking activity.
 */
package com.dorrito.pos.office.pos.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.fragment.ParcelInformationFragment;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosParcelBookingActivity;
import com.dorrito.pos.office.pos.model.PosConsignment;
import com.dorrito.pos.office.pos.model.PosConsignmentItem;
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
 * Adapter to display booking consignment item recyclerview
 */

public class PosBookConsignmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves for inflating and for preferences, and is also cast to PosParcelBookingActivity to
     * show the progress bar and take the totals. Any other context type makes those casts throw
     * ClassCastException.
     */
    private Context objContext;
    /**
     * Holds the list given to the constructor or to updateConsignmentItem by reference, so each
     * edit made here is seen by whoever holds that list. Indexes in it are the adapter positions.
     */
    private List<PosConsignment> arrobjConsignments;
    /**
     * Entries for the fixed rows' type spinner. The entry "Type" counts as no choice and is never
     * sent to the server.
     */
    private List<String> arrstrConsignmentType;
    /**
     * Read only for the "api_token" string sent with each item-list request. A missing token is
     * sent as an empty string.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Number of listener callbacks still to be skipped. While it is above zero, the four guarded
     * listeners of a fixed row only lower it by one and change nothing. Those four are the type
     * spinner, the item spinner, the clearance watcher and the weight watcher. add sets it to 0,
     * removeItem sets it from the rows it shifts, and updateConsignmentItem takes it from the
     * caller.
     */
    private int intNotifyCount = 0;
    /**
     * Chooses which of a fetched item's per-currency prices becomes the row's item price; see
     * decidePriceCurrencyWise.
     */
    private String strCurrencyTitle;
    /**
     * Tax percentage that calculateTotal uses to split the subtotal; 0 gives a split with no tax
     * part.
     */
    private float fltCompanyTax = 0f;

    /**
     * Keeps the given lists without copying them and opens the private preferences file that the
     * API token is read from.
     */
    public PosBookConsignmentRecyclerAdapter(Context objContext, List<PosConsignment> arrobjConsignments, List<String> arrstrConsignmentType, String strCurrencyTitle, float fltCompanyTax) {
        this.objContext = objContext;
        this.arrobjConsignments = arrobjConsignments;
        this.arrstrConsignmentType = arrstrConsignmentType;
        this.strCurrencyTitle = strCurrencyTitle;
        this.fltCompanyTax = fltCompanyTax;
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Appends a row and asks for the last position to be redrawn. It then clears any pending
     * skips, so the new row's first callbacks take effect.
     */
    public void add(PosConsignment tempPosConsignment) {
        arrobjConsignments.add(tempPosConsignment);
        notifyItemChanged(arrobjConsignments.size() - 1);
        intNotifyCount = 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder objViewHolder;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(objContext);

        // Any view type other than FIXED and MANUAL gets the manual layout and holder;
        // getItemViewType only returns those two values.
        switch (viewType) {
            case ViewHolderType.FIXED:
                itemView = inflater.inflate(R.layout.consignment_add_item_pos, parent, false);
                objViewHolder = new ViewHolder(itemView);
                break;
            case ViewHolderType.MANUAL:
                itemView = inflater.inflate(R.layout.consignment_add_item_manual_pos, parent, false);
                objViewHolder = new ManualViewHolder(itemView);
                break;
            default:
                itemView = inflater.inflate(R.layout.consignment_add_item_manual_pos, parent, false);
                objViewHolder = new ManualViewHolder(itemView);
                break;
        }

        return objViewHolder;
    }

    /**
     * Sets the row's widgets from its consignment and attaches new listeners. Every listener reads
     * and writes arrobjConsignments at this bind-time position, so when rows shift, the rows after
     * the change must be bound again; removeItem and updateConsignmentItem cause that. Fixed rows
     * check intNotifyCount before acting; manual rows never do.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        System.out.println("Final Position==>" + position);

        switch (holder.getItemViewType()) {
            case ViewHolderType.FIXED: {
                final ViewHolder objViewHolder = (ViewHolder) holder;

                // A null entry leaves the fixed row's widgets and listeners as the reused view
                // last had them.
                final PosConsignment objPosConsignment = arrobjConsignments.get(position);

                if (objPosConsignment != null) {

                    //Consignment type
                    ArrayAdapter objArrayAdapter = new ArrayAdapter(objContext, android.R.layout.simple_spinner_item, arrstrConsignmentType);
                    // The type spinner gets a new adapter on every bind, built over the shared
                    // type list.
                    objArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    objViewHolder.spinnerConsignmentType.setAdapter(objArrayAdapter);

                    if (objPosConsignment.getStrConsignmentType() != null) {
                        System.out.println("Final 3333333333333");
                        // The spinner is placed at the index of the row's stored type in the type
                        // list. A row with no type gets its item spinner disabled until a type is
                        // picked.
                        int intSelectedType = arrstrConsignmentType.indexOf(objPosConsignment.getStrConsignmentType());
                        objViewHolder.spinnerConsignmentType.setSelection(intSelectedType);
                    } else {
                        objViewHolder.spinnerConsignmentItemType.setEnabled(false);
                    }

                    //Set Class Type
                    if (objPosConsignment.getStrClassType() != null) {
                        // Classes "A", "B" and "C" map to spinner positions 1 to 3, and any other
                        // value or null selects position 0. Matching is case-sensitive here,
                        // unlike in the manual row.
                        if (objPosConsignment.getStrClassType().equals("A")) {
                            objViewHolder.spinnerClassType.setSelection(1);
                        } else if (objPosConsignment.getStrClassType().equals("B")) {
                            objViewHolder.spinnerClassType.setSelection(2);
                        } else if (objPosConsignment.getStrClassType().equals("C")) {
                            objViewHolder.spinnerClassType.setSelection(3);
                        } else {
                            objViewHolder.spinnerClassType.setSelection(0);
                        }
                    } else {
                        objViewHolder.spinnerClassType.setSelection(0);
                    }

                    //Consignment item
                    if (objPosConsignment.getArrobjConsignmentItems() != null && objPosConsignment.getStrConsignmentItemType() != null) {
                        System.out.println("Final 444444444444444");
                        List<PosConsignmentItem> arrobjConsignmentItem = objPosConsignment.getArrobjConsignmentItems();
                        int intSelectedItemTypePosition = 0;
                        // Finds the selected item by name, and index 0 is used when no name
                        // matches. Example: items "Box" and "Bag" with the stored item "Bag"
                        // select index 1.
                        for (int counter = 0; counter < arrobjConsignmentItem.size(); counter++) {

                            if (arrobjConsignmentItem.get(counter).getStrItemName().equals(objPosConsignment.getStrConsignmentItemType())) {
                                intSelectedItemTypePosition = counter;
                                break;
                            }
                        }

                        // The spinner's adapter is built over the row's own stored item list, so a
                        // spinner index is also an index into that list.
                        ArrayAdapter objArrayAdapter1 = new ArrayAdapter(objContext, android.R.layout.simple_spinner_item, arrobjConsignmentItem);
                        objArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        objViewHolder.spinnerConsignmentItemType.setAdapter(objArrayAdapter1);
                        objViewHolder.spinnerConsignmentItemType.setSelection(intSelectedItemTypePosition);

                    } else {
                        objViewHolder.spinnerConsignmentItemType.setEnabled(false);
                        // A reused row view still holds the item list of the row it showed
                        // before; a row with no item list offers none.
                        objViewHolder.spinnerConsignmentItemType.setAdapter(null);
                        // Lowers the skip counter by one, the same step a skipped callback takes.
                        intNotifyCount -= 1;
                    }

                    // Picking a type fetches that type's item list from the server. The activity's
                    // progress bar shows while the request is open and is hidden on success, on a
                    // JSON error and on network failure.
                    objViewHolder.spinnerConsignmentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                            // A callback that arrives while skips are pending only uses up one
                            // skip.
                            if (intNotifyCount <= 0) {
                                // "Type" is the placeholder entry of the type list; choosing it
                                // leaves the row as is, and so does the type the row already holds
                                // items for, which binding selects again.
                                if (!arrstrConsignmentType.get(pos).toString().equals("Type")
                                        && !(arrstrConsignmentType.get(pos).equals(arrobjConsignments.get(position).getStrConsignmentType())
                                        && arrobjConsignments.get(position).getArrobjConsignmentItems() != null)) {
                                    System.out.println("Final 1111111111111111111111");

                                    objViewHolder.spinnerConsignmentItemType.setEnabled(true);

                                    final String strConsignmentType = arrstrConsignmentType.get(pos);
                                    // The answer finds this row again, as rows above it may be deleted meanwhile.
                                    final PosConsignment objChosenConsignment = arrobjConsignments.get(position);
                                    ((PosParcelBookingActivity) objContext).showProgressBar();
                                    // Builds the service from the shared Retrofit client on each
                                    // selection and sends the stored token with the chosen type
                                    // text.
                                    PosCallApi apiService = RetrofitClient.getClient().create(PosCallApi.class);
                                    Call<ResponseBody> call = apiService.getConsignmentItemPos(objSharedPreferences.getString("api_token", ""), strConsignmentType);
                                    call.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            try {
                                                String strResponse = Constant.getParseResponse(objContext, response);
                                                List<PosConsignmentItem> arrConsignmentItemPojos = new ArrayList<>();
                                                // The parsed answer must be a JSON array. Other text
                                                // throws JSONException, which is caught below; the
                                                // row is then left unchanged and the progress bar is
                                                // hidden.
                                                JSONArray couponArray = new JSONArray(strResponse);
                                                for (int counter = 0; counter < couponArray.length(); counter++) {
                                                    PosConsignmentItem pojo = new PosConsignmentItem();
                                                    // Each entry must carry id, name and six currency
                                                    // prices. Each number is read with getString and
                                                    // parsed with Integer.parseInt, so it must be a
                                                    // whole number.
                                                    pojo.setIntItemId(Integer.parseInt(couponArray.getJSONObject(counter).getString("id")));
                                                    pojo.setStrItemName(couponArray.getJSONObject(counter).getString("name"));
                                                    pojo.setIntKESPrice(Integer.parseInt(couponArray.getJSONObject(counter).getString("KES")));
                                                    pojo.setIntUGXPrice(Integer.parseInt(couponArray.getJSONObject(counter).getString("UGX")));
                                                    pojo.setIntTZSPrice(Integer.parseInt(couponArray.getJSONObject(counter).getString("TZS")));
                                                    pojo.setIntBIFPrice(Integer.parseInt(couponArray.getJSONObject(counter).getString("BIF")));
                                                    pojo.setIntRWFPrice(Integer.parseInt(couponArray.getJSONObject(counter).getString("RWF")));
                                                    pojo.setIntSDGPrice(Integer.parseInt(couponArray.getJSONObject(counter).getString("SDG")));

                                                    arrConsignmentItemPojos.add(pojo);
                                                }
                                                ArrayAdapter objArrayAdapter = null;
                                                // The spinner shows each item through its toString.
                                                objArrayAdapter = new ArrayAdapter(objContext, android.R.layout.simple_spinner_item, arrConsignmentItemPojos);
                                                objArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                objViewHolder.spinnerConsignmentItemType.setAdapter(objArrayAdapter);

                                                // A non-empty list resets the row to its first item
                                                // with quantity 1. The row total becomes the bare
                                                // item price, and any clearance is left out until it
                                                // is edited again. Example: a first item priced 500
                                                // in the active currency shows "1 x500" and total
                                                // 500. An empty list, or an answer for a row
                                                // deleted meanwhile, only shows "1 x0" and total 0.
                                                int intIndex = arrobjConsignments.indexOf(objChosenConsignment);
                                                if (arrConsignmentItemPojos.size() > 0 && intIndex >= 0) {
                                                    PosConsignmentItem objPosConsignmentItem = arrConsignmentItemPojos.get(0);
                                                    final PosConsignment objPosConsignment = arrobjConsignments.get(intIndex);
                                                    // The fetched list is stored on the row so that the
                                                    // item listener and later binds can index into it.
                                                    objPosConsignment.setArrobjConsignmentItems(arrConsignmentItemPojos);
                                                    objPosConsignment.setIntConsignmentItemId(objPosConsignmentItem.getIntItemId());
                                                    objPosConsignment.setStrConsignmentItemType(objPosConsignmentItem.getStrItemName());
                                                    objPosConsignment.setIntItemQuantity(1);
                                                    objPosConsignment.setStrConsignmentType(strConsignmentType);
                                                    // The price is taken in the currency set at
                                                    // construction. Example: with "UGX" the item's UGX
                                                    // price is used.
                                                    int intItemPrice = decidePriceCurrencyWise(objPosConsignmentItem);
                                                    objPosConsignment.setIntTotalPrice(intItemPrice + objPosConsignment.getIntClearance());
                                                    objPosConsignment.setIntItemPrice(intItemPrice);
                                                    arrobjConsignments.set(intIndex, objPosConsignment);

                                                    objViewHolder.edtQty.setText("1 x" + intItemPrice);
                                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intItemPrice + objPosConsignment.getIntClearance())));
                                                    // The bottom totals are recomputed from all rows
                                                    // after this row's new total is stored.
                                                    calculateTotal(1);
                                                    // A row that moved meanwhile shows in another view, bound before this answer.
                                                    if (intIndex != position) {
                                                        notifyItemChanged(intIndex);
                                                    }
                                                } else {
                                                    objViewHolder.edtQty.setText("1 x0");
                                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(0)));
                                                }
                                                ((PosParcelBookingActivity) objContext).hideProgressBar();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ((PosParcelBookingActivity) objContext).hideProgressBar();
                                            }
                                        }
                                        // A failed request only hides the progress bar. The row
                                        // keeps its earlier type and items while the type spinner
                                        // shows the new choice.
                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                                            ((PosParcelBookingActivity) objContext).hideProgressBar();
                                        }
                                    });
                                }
                            } else {
                                // Uses up one pending skip instead of acting on this selection.
                                intNotifyCount -= 1;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Reads the selected item from the row's stored list at the spinner index.
                    // This works only because the spinner's adapter and that list hold the same
                    // items in the same order; both the bind code and the type listener build the
                    // two from one list.
                    objViewHolder.spinnerConsignmentItemType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                            System.out.println("Final 2222222222222222222222");
                            if (intNotifyCount <= 0) {
                                // The row must already hold an item list here; a row whose spinner
                                // has no adapter gives no selection to act on.
                                PosConsignmentItem objPosConsignmentItem = arrobjConsignments.get(position).getArrobjConsignmentItems().get(pos);
                                final PosConsignment objPosConsignment = arrobjConsignments.get(position);
                                // Binding selects the row's own item again; only another item resets the row.
                                if (objPosConsignmentItem.getIntItemId() == objPosConsignment.getIntConsignmentItemId()) {
                                    return;
                                }
                                objPosConsignment.setIntConsignmentItemId(objPosConsignmentItem.getIntItemId());
                                objPosConsignment.setStrConsignmentItemType(objPosConsignmentItem.getStrItemName());
                                // The item's price in the active currency replaces the row price.
                                // Example: price 300 with clearance 40 gives total 340 and shows
                                // "1 x300".
                                int intItempPrice = decidePriceCurrencyWise(objPosConsignmentItem);
                                objPosConsignment.setIntTotalPrice(intItempPrice + objPosConsignment.getIntClearance());
                                // Picking another item resets quantity to 1; the row's clearance
                                // stays in the row total.
                                objPosConsignment.setIntItemQuantity(1);
                                objPosConsignment.setIntItemPrice(intItempPrice);
                                arrobjConsignments.set(position, objPosConsignment);

                                objViewHolder.edtQty.setText("1 x" + intItempPrice);
                                objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intItempPrice + objPosConsignment.getIntClearance())));
                                calculateTotal(2);
                            } else {
                                intNotifyCount -= 1;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Raises the quantity by one up to 99 and recomputes the total as price times
                    // quantity plus clearance. Example: price 500, clearance 50 and quantity 2
                    // become quantity 3 and total 1550.
                    objViewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("Final 5555555555");
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);

                            int intQuantity = objPosConsignment.getIntItemQuantity();
                            objPosConsignment.getIntTotalPrice();
                            if (intQuantity < 99) {
                                intQuantity = intQuantity + 1;
                                int intItemPrice = objPosConsignment.getIntItemPrice();
                                // Clearance is added once, not multiplied by the quantity.
                                int intTotal = (intItemPrice * intQuantity) + objPosConsignment.getIntClearance();

                                objPosConsignment.setIntItemQuantity(intQuantity);
                                objPosConsignment.setIntTotalPrice(intTotal);
                                arrobjConsignments.set(position, objPosConsignment);

                                objViewHolder.edtQty.setText(intQuantity + " x" + objPosConsignment.getIntItemPrice());
                                objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotal)));
                                objViewHolder.imgSubstract.setEnabled(true);
                                calculateTotal(3);
                            }

                            // Reaching 99 disables the add button, and any raise enables subtract
                            // again, so the two buttons keep the quantity between 1 and 99.
                            if (intQuantity == 99) {
                                objViewHolder.imgAdd.setEnabled(false);
                            }
                        }
                    });

                    // Lowers the quantity by one, down to 1, using the same total formula.
                    // Example: price 500, clearance 0 and quantity 3 become quantity 2 and total
                    // 1000.
                    objViewHolder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("Final 66666666666");
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            int intQuantity = objPosConsignment.getIntItemQuantity();
                            objPosConsignment.getIntTotalPrice();
                            if (intQuantity > 1) {
                                intQuantity = intQuantity - 1;
                                int intItemPrice = objPosConsignment.getIntItemPrice();
                                int intTotal = (intItemPrice * intQuantity) + objPosConsignment.getIntClearance();

                                objPosConsignment.setIntItemQuantity(intQuantity);
                                objPosConsignment.setIntTotalPrice(intTotal);
                                arrobjConsignments.set(position, objPosConsignment);

                                objViewHolder.edtQty.setText(intQuantity + " x" + objPosConsignment.getIntItemPrice());
                                objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotal)));
                                objViewHolder.imgAdd.setEnabled(true);
                                calculateTotal(4);
                            }

                            // Reaching 1 disables subtract, and any lowering enables add again.
                            if (intQuantity == 1) {
                                objViewHolder.imgSubstract.setEnabled(false);
                            }
                        }
                    });

                    //Class Type
                    objViewHolder.spinnerClassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Stores the chosen class text on the row unless the text is "Class". This
                        // listener has no skip check, so it acts on every callback, including ones
                        // fired while skips are pending.
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                            String strItemClass = (String) parent.getItemAtPosition(pos);

                            if (!strItemClass.equals("Class")) {
                                PosConsignment objPosConsignment = arrobjConsignments.get(position);
                                objPosConsignment.setStrClassType(strItemClass);
                                arrobjConsignments.set(position, objPosConsignment);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // The clearance text is parsed as a whole number and added once to price times
                    // quantity. Example: price 200, quantity 3 and clearance "25" give total 625.
                    Constant.setTextWatcher(objViewHolder.edtClearance, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // While skips are pending, a clearance change leaves the row and
                            // totals untouched and only uses up one skip.
                            if (intNotifyCount <= 0) {
                                if (s.toString().length() > 0) {
                                    PosConsignment objPosConsignment = arrobjConsignments.get(position);
                                    objPosConsignment.setIntClearance(Integer.parseInt(s.toString()));
                                    objPosConsignment.setIntTotalPrice((objPosConsignment.getIntItemPrice() * objPosConsignment.getIntItemQuantity()) + Integer.parseInt(s.toString()));
                                    arrobjConsignments.set(position, objPosConsignment);
                                    calculateTotal(1);

                                    //Update Total
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objPosConsignment.getIntTotalPrice())));

                                } else {
                                    // Empty text means clearance 0, so the total falls back to
                                    // price times quantity.
                                    PosConsignment objPosConsignment = arrobjConsignments.get(position);
                                    objPosConsignment.setIntClearance(0);
                                    objPosConsignment.setIntTotalPrice((objPosConsignment.getIntItemPrice() * objPosConsignment.getIntItemQuantity()));
                                    arrobjConsignments.set(position, objPosConsignment);
                                    calculateTotal(1);

                                    //Update Total
                                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objPosConsignment.getIntTotalPrice())));
                                }
                            } else {
                                intNotifyCount -= 1;
                            }
                        }
                    });

                    // Weight is kept as the raw text, with no parsing or range check.
                    Constant.setTextWatcher(objViewHolder.edtWeight, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            System.out.println("Final 77777777777");
                            if (intNotifyCount <= 0) {
                                PosConsignment objPosConsignment = arrobjConsignments.get(position);
                                objPosConsignment.setStrWeight(editable.toString());
                                arrobjConsignments.set(position, objPosConsignment);
                            } else {
                                intNotifyCount -= 1;
                            }
                        }
                    });

                    // Bind values are written into the fields after the watchers are attached, so
                    // these writes can reach the watchers. On fixed rows, the skip counter decides
                    // whether they count as edits.
                    if (objPosConsignment.getStrWeight() != null) {
                        objViewHolder.edtWeight.setText(objPosConsignment.getStrWeight());
                    } else {
                        objViewHolder.edtWeight.setText("");
                    }

                    // Clearance is written into its field whether or not the field is shown. The
                    // bottom totals are recomputed on every bind of a fixed row.
                    if (objPosConsignment.isBoolClearance()) {
                        objViewHolder.linearLayoutClearance.setVisibility(View.VISIBLE);
                        objViewHolder.edtClearance.setText(String.valueOf(objPosConsignment.getIntClearance()));
                        calculateTotal(1);
                    } else {
                        objViewHolder.edtClearance.setText(String.valueOf(objPosConsignment.getIntClearance()));
                        objViewHolder.linearLayoutClearance.setVisibility(View.GONE);
                        calculateTotal(1);
                    }
                    System.out.println("Final 1 ==>" + objPosConsignment.getIntItemQuantity() + " x" + objPosConsignment.getIntItemPrice());
                    System.out.println("Final 2 ==>" + objPosConsignment.getIntTotalPrice());

                    // The quantity field shows quantity and unit price, as in "3 x500". The row
                    // total is shown from the stored value, not recomputed.
                    objViewHolder.edtQty.setText(objPosConsignment.getIntItemQuantity() + " x" + objPosConsignment.getIntItemPrice());
                    objViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objPosConsignment.getIntTotalPrice())));
                }

                break;
            }
            // A manual row takes type, item, price and weight as free text. It has no skip check,
            // so every callback, including those from binding, writes to the row.
            case ViewHolderType.MANUAL: {
                final ManualViewHolder objManualViewHolder = (ManualViewHolder) holder;
                Constant.setTextWatcher(objManualViewHolder.edtType, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty text is stored as "" rather than null, so the type is never null
                        // after an edit here.
                        if (editable.toString().length() > 0) {

                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setStrConsignmentType(editable.toString());
                            arrobjConsignments.set(position, objPosConsignment);

                        } else {
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setStrConsignmentType("");
                            arrobjConsignments.set(position, objPosConsignment);
                        }
                    }
                });

                Constant.setTextWatcher(objManualViewHolder.edtItem, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // A typed item has no catalogue id, so the id is set to 0 on every change,
                        // empty or not.
                        if (editable.toString().length() > 0) {

                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setIntConsignmentItemId(0);
                            objPosConsignment.setStrConsignmentItemType(editable.toString());
                            arrobjConsignments.set(position, objPosConsignment);

                        } else {
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setIntConsignmentItemId(0);
                            objPosConsignment.setStrConsignmentItemType("");
                            arrobjConsignments.set(position, objPosConsignment);
                        }
                    }
                });

                Constant.setTextWatcher(objManualViewHolder.edtWeight, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        System.out.println("Final 77777777777");
                        // Weight is stored as typed, and an empty field is stored as "".
                        if (editable.toString().length() > 0) {

                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setStrWeight(editable.toString());
                            arrobjConsignments.set(position, objPosConsignment);

                        } else {
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setStrWeight("");
                            arrobjConsignments.set(position, objPosConsignment);
                        }
                    }
                });

                // A typed price replaces the unit price and sets the total to price times quantity
                // plus clearance. Example: "150" with quantity 2 and clearance 10 gives 310.
                Constant.setTextWatcher(objManualViewHolder.edtPrice, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clearing the price field keeps the previous price and total, because
                        // only non-empty text is acted on.
                        if (s.toString().length() > 0) {
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setIntTotalPrice(Integer.parseInt(s.toString()) * objPosConsignment.getIntItemQuantity() + objPosConsignment.getIntClearance());
                            objPosConsignment.setIntItemPrice(Integer.parseInt(s.toString()));
                            arrobjConsignments.set(position, objPosConsignment);
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf((Integer.parseInt(s.toString()) * objPosConsignment.getIntItemQuantity()) + objPosConsignment.getIntClearance())));
                            calculateTotal(3);
                        }
                    }
                });
                // Uses the same 1 to 99 quantity steps as fixed rows, but the quantity field shows
                // only the number.
                objManualViewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Final 5555555555");
                        PosConsignment objPosConsignment = arrobjConsignments.get(position);
                        int intQuantity = objPosConsignment.getIntItemQuantity();
                        objPosConsignment.getIntTotalPrice();
                        if (intQuantity < 99) {
                            intQuantity = intQuantity + 1;
                            int intItemPrice = objPosConsignment.getIntItemPrice();
                            int intTotal = intItemPrice * intQuantity + objPosConsignment.getIntClearance();

                            objPosConsignment.setIntItemQuantity(intQuantity);
                            objPosConsignment.setIntTotalPrice(intTotal);
                            arrobjConsignments.set(position, objPosConsignment);

                            objManualViewHolder.edtQty.setText(intQuantity + "");
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotal)));
                            objManualViewHolder.imgSubstract.setEnabled(true);
                            calculateTotal(3);
                        }

                        if (intQuantity == 99) {
                            objManualViewHolder.imgAdd.setEnabled(false);
                        }
                    }
                });
                // Lowers the quantity by one, down to 1, with total price times quantity plus
                // clearance, and disables subtract at 1.
                objManualViewHolder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Final 66666666666");
                        PosConsignment objPosConsignment = arrobjConsignments.get(position);
                        int intQuantity = objPosConsignment.getIntItemQuantity();
                        objPosConsignment.getIntTotalPrice();
                        if (intQuantity > 1) {
                            intQuantity = intQuantity - 1;

                            int intItemPrice = objPosConsignment.getIntItemPrice();
                            int intTotal = intItemPrice * intQuantity + objPosConsignment.getIntClearance();

                            objPosConsignment.setIntItemQuantity(intQuantity);
                            objPosConsignment.setIntTotalPrice(intTotal);
                            arrobjConsignments.set(position, objPosConsignment);

                            objManualViewHolder.edtQty.setText(intQuantity + "");
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(intTotal)));
                            objManualViewHolder.imgAdd.setEnabled(true);
                            calculateTotal(4);
                        }

                        if (intQuantity == 1) {
                            objManualViewHolder.imgSubstract.setEnabled(false);
                        }
                    }
                });

                // Stores the chosen class text on the row unless it is "Class", with no skip
                // check.
                objManualViewHolder.spinnerClassType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        String strItemClass = (String) parent.getItemAtPosition(pos);

                        if (!strItemClass.equals("Class")) {
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setStrClassType(strItemClass);
                            arrobjConsignments.set(position, objPosConsignment);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Uses the same clearance rule as fixed rows: the parsed value is added once to
                // price times quantity, and empty text means 0. It runs on every callback.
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
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setIntClearance(Integer.parseInt(s.toString()));
                            objPosConsignment.setIntTotalPrice((objPosConsignment.getIntItemPrice() * objPosConsignment.getIntItemQuantity()) + Integer.parseInt(s.toString()));
                            arrobjConsignments.set(position, objPosConsignment);
                            calculateTotal(1);

                            //Update Total
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objPosConsignment.getIntTotalPrice())));

                        } else {
                            PosConsignment objPosConsignment = arrobjConsignments.get(position);
                            objPosConsignment.setIntClearance(0);
                            objPosConsignment.setIntTotalPrice((objPosConsignment.getIntItemPrice() * objPosConsignment.getIntItemQuantity()));
                            arrobjConsignments.set(position, objPosConsignment);
                            calculateTotal(1);

                            //Update Total
                            objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objPosConsignment.getIntTotalPrice())));
                        }
                    }
                });

                // The fields are filled after all watchers are attached, in this order: clearance,
                // weight, type, item, class, price, quantity and total.
                final PosConsignment objPosConsignment = arrobjConsignments.get(position);

                if (objPosConsignment.isBoolClearance()) {
                    objManualViewHolder.linearLayoutClearance.setVisibility(View.VISIBLE);
                    objManualViewHolder.edtClearance.setText(String.valueOf(objPosConsignment.getIntClearance()));
                    calculateTotal(1);
                } else {
                    objManualViewHolder.edtClearance.setText(String.valueOf(objPosConsignment.getIntClearance()));
                    objManualViewHolder.linearLayoutClearance.setVisibility(View.GONE);
                    calculateTotal(1);
                }

                if (objPosConsignment.getStrWeight() != null) {
                    objManualViewHolder.edtWeight.setText(objPosConsignment.getStrWeight());
                } else {
                    objManualViewHolder.edtWeight.setText("");
                }

                if (objPosConsignment.getStrConsignmentType() != null) {
                    objManualViewHolder.edtType.setText(objPosConsignment.getStrConsignmentType());
                } else {
                    objManualViewHolder.edtType.setText("");
                }

                if (objPosConsignment.getStrConsignmentItemType() != null) {
                    objManualViewHolder.edtItem.setText(objPosConsignment.getStrConsignmentItemType());
                } else {
                    objManualViewHolder.edtItem.setText("");
                }

                // Class matching ignores case here, so "a" also selects position 1.
                if (objPosConsignment.getStrClassType() != null) {
                    if (objPosConsignment.getStrClassType().equalsIgnoreCase("A")) {
                        objManualViewHolder.spinnerClassType.setSelection(1);
                    } else if (objPosConsignment.getStrClassType().equalsIgnoreCase("B")) {
                        objManualViewHolder.spinnerClassType.setSelection(2);
                    } else if (objPosConsignment.getStrClassType().equalsIgnoreCase("C")) {
                        objManualViewHolder.spinnerClassType.setSelection(3);
                    } else {
                        objManualViewHolder.spinnerClassType.setSelection(0);
                    }
                } else {
                    objManualViewHolder.spinnerClassType.setSelection(0);
                }
                // Price and quantity are shown as plain numbers, unlike the fixed row's "quantity
                // xprice" form.
                objManualViewHolder.edtPrice.setText(objPosConsignment.getIntItemPrice() + "");
                objManualViewHolder.edtQty.setText(objPosConsignment.getIntItemQuantity() + "");
                objManualViewHolder.txtTotalPrice.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(objPosConsignment.getIntTotalPrice())));

                break;
            }
        }
    }

    /**
     * Returns the item's price for the currency named by strCurrencyTitle. Any title other than
     * the six listed falls back to the KES price, and a null title throws NullPointerException, as
     * a switch on a String does.
     */
    private int decidePriceCurrencyWise(PosConsignmentItem pojo) {
        switch (strCurrencyTitle) {
            case "KES":
                return pojo.getIntKESPrice();
            case "UGX":
                return pojo.getIntUGXPrice();
            case "RWF":
                return pojo.getIntRWFPrice();
            case "SDG":
                return pojo.getIntSDGPrice();
            case "BIF":
                return pojo.getIntBIFPrice();
            case "TZS":
                return pojo.getIntTZSPrice();
            default:
                return pojo.getIntKESPrice();
        }
    }

    /**
     * intSource only chooses a log line; the totals never depend on it. Callers pass 1 to 4, and
     * removeItem passes 5.
     */
    private void calculateTotal(int intSource) {
        switch (intSource) {
            case 1:
                System.out.println("Final From PosConsignment Type");
                break;
            case 2:
                System.out.println("Final From PosConsignment Item Type");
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
        float fltTotalAmount = 0;
        float fltSubTotal;
        // Sums the stored total of each non-null row, so each row's total must be up to date
        // before this runs.
        for (int counter = 0; counter < arrobjConsignments.size(); counter++) {
            PosConsignment objConsignment = arrobjConsignments.get(counter);
            if (objConsignment != null)
                fltTotalAmount = fltTotalAmount + objConsignment.getIntTotalPrice();
        }

        // Subtracts the discount held in ParcelInformationFragment, a static field read at call
        // time.
        fltSubTotal = fltTotalAmount - ParcelInformationFragment.intDiscount;
        // Splits the subtotal by the tax percentage: this value is the subtotal times 100 over 100
        // plus tax, rounded to 2 places. Example: subtotal 1160 and tax 16 give 1000.
        float fltCalculationPrice = fltSubTotal * 100 / (fltCompanyTax + 100);
        fltCalculationPrice = round(fltCalculationPrice, 2);
        // The remainder of the subtotal after that part, also rounded. Continuing the example,
        // 1160 minus 1000 gives 160, and the activity receives 1160, 1160, 1000 and 160 when there
        // is no discount.
        float fltNetAmount = fltSubTotal - fltCalculationPrice;
        fltNetAmount = round(fltNetAmount, 2);
        ((PosParcelBookingActivity) objContext).updateBottomUI(fltTotalAmount, fltSubTotal, fltCalculationPrice, fltNetAmount);
    }

    /**
     * Rounds half-up to the given decimals (Constant.round) and returns a float, so the result can
     * still carry binary float error. Example: 1000.456 at 2 places gives 1000.46.
     */
    public static float round(float value, int intDecimalPoint) {
        return Constant.round(value, intDecimalPoint);
    }

    @Override
    public int getItemCount() {
        return arrobjConsignments.size();
    }

    /**
     * The row's isBoolFixedViewType flag chooses the layout, so a changed flag takes effect only
     * after the row is bound again.
     */
    @Override
    public int getItemViewType(int position) {
        boolean boolFixedViewType = arrobjConsignments.get(position).isBoolFixedViewType();
        if (boolFixedViewType)
            return ViewHolderType.FIXED;
        else
            return ViewHolderType.MANUAL;
    }

    // View types returned by getItemViewType
    private interface ViewHolderType {
        /**
         * The two values must differ, because RecyclerView keys view reuse on them. 1 selects the
         * spinner layout and 2 the free-text layout.
         */
        int FIXED = 1;
        int MANUAL = 2;
    }

    /**
     * Holds the fixed row's widgets. They are looked up once per inflated view and reused across
     * binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public Spinner spinnerConsignmentType, spinnerConsignmentItemType, spinnerClassType;
        public EditText edtWeight, edtQty, edtClearance;
        public TextView txtTotalPrice;
        public ImageView imgAdd, imgSubstract;
        public LinearLayout linearLayoutClearance;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            spinnerConsignmentType = itemView.findViewById(R.id.spinner_consignment_type);
            spinnerConsignmentItemType = itemView.findViewById(R.id.spinner_consignment_item_type);
            spinnerClassType = itemView.findViewById(R.id.spinner_consignment_class);
            edtWeight = itemView.findViewById(R.id.edt_weight);
            edtQty = itemView.findViewById(R.id.edt_item_qty);
            edtClearance = itemView.findViewById(R.id.edt_clearance);
            txtTotalPrice = itemView.findViewById(R.id.txt_total_item_price);

            imgAdd = itemView.findViewById(R.id.img_add);
            imgSubstract = itemView.findViewById(R.id.img_substract);

            linearLayoutClearance = itemView.findViewById(R.id.linear_layout_clearance);
        }
    }

    /**
     * Holds the manual row's widgets. It uses the same view ids as the fixed layout for class,
     * weight, quantity, clearance, total, the two buttons and the clearance block.
     */
    public class ManualViewHolder extends RecyclerView.ViewHolder {

        public EditText edtType, edtItem, edtPrice, edtWeight, edtQty, edtClearance;
        public TextView txtTotalPrice;
        public ImageView imgAdd, imgSubstract;
        public LinearLayout linearLayoutClearance;
        public Spinner spinnerClassType;

        public ManualViewHolder(@NonNull View itemView) {
            super(itemView);
            edtType = itemView.findViewById(R.id.edt_consignment_type);
            edtItem = itemView.findViewById(R.id.edt_consignment_item_type);
            edtPrice = itemView.findViewById(R.id.edt_consignment_item_price);
            spinnerClassType = itemView.findViewById(R.id.spinner_consignment_class);
            edtWeight = itemView.findViewById(R.id.edt_weight);
            edtQty = itemView.findViewById(R.id.edt_item_qty);
            edtClearance = itemView.findViewById(R.id.edt_clearance);
            txtTotalPrice = itemView.findViewById(R.id.txt_total_item_price);

            imgAdd = itemView.findViewById(R.id.img_add);
            imgSubstract = itemView.findViewById(R.id.img_substract);

            linearLayoutClearance = itemView.findViewById(R.id.linear_layout_clearance);
        }
    }

    /**
     * Removes the row and binds every row from that position onward again, so their listeners
     * capture their new positions. First it sets the skip counter to 4 for each fixed row at or
     * after the position, one per guarded listener. Example: removing row 0 of three fixed rows
     * sets the counter to 8.
     */
    public void removeItem(int position) {
        System.out.println("Final Position=>" + position);
        intNotifyCount = 0;
        arrobjConsignments.remove(position);
        for (int counter = position; counter < arrobjConsignments.size(); counter++) {
            boolean boolFixedViewType = arrobjConsignments.get(counter).isBoolFixedViewType();
            if (boolFixedViewType)
                intNotifyCount += 4;
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, arrobjConsignments.size());
        // The bottom totals are recomputed without the removed row.
        calculateTotal(5);
    }

    /**
     * Replaces the whole list with the caller's, sets the skip counter to the given count and
     * binds every row again. Guarded callbacks are ignored until that many have arrived.
     */
    public void updateConsignmentItem(List<PosConsignment> arrobjConsignments, int intNotifyCount) {
        this.intNotifyCount = intNotifyCount;
        this.arrobjConsignments = arrobjConsignments;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, the same object its rows write their edits into.
     */
    public List<PosConsignment> getArrobjConsignments() {
        return arrobjConsignments;
    }
}
