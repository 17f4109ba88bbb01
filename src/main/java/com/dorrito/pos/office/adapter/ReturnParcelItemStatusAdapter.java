/*
 * Lists parcel items, each showing its type and name, item number, quantity, cost with currency,
 * and a status badge. Tapping a row opens a single-choice dialog for changing that item's status.
 * Stored status codes map to display titles through arrobjStatuses, whose entries hold the title
 * as the key and the code as the value. arrStatus supplies the dialog labels in the same index
 * order. A new choice marks the item as changed, lets the hosting ParcelReturnActivity show or
 * hide its receiver layout, and refreshes the list; getUpdatedArray returns the edited list.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.ParcelReturnActivity;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.model.Status;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RoundedBackgroundSpan;

import java.util.ArrayList;
import java.util.List;

public class ReturnParcelItemStatusAdapter extends ArrayAdapter<ParcelItem> {
	private Context objContext;
	private List<ParcelItem> arrobjParcelItems;
	private String strCurrencyType;
	/**
	 * Dialog labels. Index i must describe the same status as arrobjStatuses.get(i), because the
	 * click handler maps the chosen index through arrobjStatuses.
	 */
	private String[] arrStatus;
	private ArrayList<Status> arrobjStatuses;
	public ReturnParcelItemStatusAdapter(@NonNull Context context, int resource, @NonNull List<ParcelItem> objects, String strCurrencyType, String[] arrStatus, ArrayList<Status> arrobjStatuses) {
		super(context, resource, objects);
		this.objContext=context;
		this.arrobjParcelItems=objects;
		this.strCurrencyType=strCurrencyType;
		this.arrStatus=arrStatus;
		this.arrobjStatuses=arrobjStatuses;
	}
	
	@Override
	public int getCount() {
		return arrobjParcelItems.size();
	}
	
	public static class ViewHolder{
		TextView txtType,txtQty,txtWeight,txtCost,txtClass;
	}
	
	@NonNull
	@Override
	public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// Each row is inflated anew
		final ViewHolder holder = new ReturnParcelItemStatusAdapter.ViewHolder();
		LayoutInflater inflater = (LayoutInflater) objContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.parcel_item_status_layout, null);
		holder.txtType=(TextView)rowView.findViewById(R.id.txt_type_parcel_item);
		holder.txtQty=(TextView)rowView.findViewById(R.id.txt_qty_parcel_item);
		holder.txtCost=(TextView)rowView.findViewById(R.id.txt_cost_parcel_item);
		holder.txtWeight=(TextView)rowView.findViewById(R.id.txt_weight_parcel_item);
		holder.txtClass=(TextView)rowView.findViewById(R.id.txt_class_parcel_item);
		
		rowView.setTag(holder);
		
		final ParcelItem objParcelItem=arrobjParcelItems.get(position);
		SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder();
		spannableStringBuilder.append(getBoldSpannableString(objParcelItem.getStrType()+" - ")).append(objParcelItem.getStrItemName());
		holder.txtType.setText(spannableStringBuilder);
		
		spannableStringBuilder=new SpannableStringBuilder();
		// The view named for weight shows the quantity, and the view named for quantity (below)
		// shows the item id.
		spannableStringBuilder.append(getBoldSpannableString("#Qty")).append("\n"+String.valueOf(objParcelItem.getIntQty()));
		holder.txtWeight.setText(spannableStringBuilder);
		spannableStringBuilder=new SpannableStringBuilder();
		// Formats the cost through Constant.getFormattedAmount and then appends the currency
		// label.
		spannableStringBuilder.append(getBoldSpannableString("Cost")).append("\n"+Constant.getFormattedAmount(String.valueOf(objParcelItem.getIntCost()))+" "+strCurrencyType);
		holder.txtCost.setText(spannableStringBuilder);
		spannableStringBuilder=new SpannableStringBuilder();
		spannableStringBuilder.append(getBoldSpannableString("#No")).append("\n"+String.valueOf(objParcelItem.getIntId()));
		holder.txtQty.setText(spannableStringBuilder);
		spannableStringBuilder=new SpannableStringBuilder();
		// Shows the status's display title rather than its stored code, drawn as a green rounded
		// badge.
		spannableStringBuilder.append(getBoldSpannableString("Status")).append("\n").append(getBackgroundColoredSpannableString(getStatusTitle(objParcelItem.getStrStatus())));
		holder.txtClass.setText(spannableStringBuilder);
		
		//Background Changes
		if (objParcelItem.isBoolStatusChanged()) {
			rowView.setBackground(objContext.getResources().getDrawable(R.drawable.card_light_gray_background));
		} else {
			if (objParcelItem.getStrStatus().equalsIgnoreCase("collected")){
				rowView.setBackground(objContext.getResources().getDrawable(R.drawable.card_dark_background));
			}else {
				rowView.setBackground(objContext.getResources().getDrawable(R.drawable.card_background));
			}
		}
		
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStatusDialog(position);
			}
		});
		
		return rowView;
	}
	
	/**
	 * Linear search for the first status whose value equals the code and returns that status's
	 * key. An unknown code is returned unchanged, so the raw code is displayed.
	 */
	private String getStatusTitle(String strStatus) {
		for (int i = 0; i < arrobjStatuses.size(); i++) {
			if (strStatus.equals(arrobjStatuses.get(i).getValue())) {
				return arrobjStatuses.get(i).getKey();
			}
		}
		
		return strStatus;
	}
	
	private void openStatusDialog(final int position) {
		try{
			final ParcelItem objParcelItem =arrobjParcelItems.get(position);
			final AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
			builder.setTitle("Item Status");
			builder.setCancelable(false);
			
			// Pre-checks the last entry whose value matches the item's status. With no match,
			// index 0 stays checked.
			int intCheckedItemPosition=0;
			for (int i=0;i<arrobjStatuses.size();i++){
				if (objParcelItem.getStrStatus().equals(arrobjStatuses.get(i).getValue())){
					intCheckedItemPosition=i;
				}

            }
			// Picking entry i stores arrobjStatuses.get(i)'s value and flags the item as changed.
			// It then recalculates the receiver layout before dismissing and rebinding the rows,
			// so the gray background appears.
			builder.setSingleChoiceItems(arrStatus, intCheckedItemPosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					objParcelItem.setStrStatus(arrobjStatuses.get(i).getValue());
					objParcelItem.setBoolStatusChanged(true);
					arrobjParcelItems.set(position,objParcelItem);
					decideLayoutVisibility();
					dialogInterface.dismiss();
					ReturnParcelItemStatusAdapter.this.notifyDataSetChanged();
				}
			});
			// Because the dialog is not cancelable, back presses and outside taps do not close it.
			// This button, labelled Cancel, only dismisses without changing anything.
			builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}		
	}
	
	private SpannableString getBoldSpannableString(String strTitle) {
		SpannableString spanString = new SpannableString(strTitle);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * The spaces pad the text so the rounded background extends past both ends of the title.
	 */
	private SpannableString getBackgroundColoredSpannableString(String strTitle) {
		SpannableString spanString = new SpannableString(" "+strTitle+" ");
		spanString.setSpan(new RoundedBackgroundSpan(objContext,Color.parseColor("#66CD00")),0,spanString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * The receiver layout is shown when at least one item that was not returned by default now has
	 * status "returned" (any case). The scan stops at the first such item. Items whose default
	 * flag is set never count, even when marked returned. The cast requires a ParcelReturnActivity
	 * context.
	 */
	private void decideLayoutVisibility() {
		boolean boolHasReturned=false;
		for (int i=0;i<arrobjParcelItems.size();i++){
			ParcelItem objParcelItem=arrobjParcelItems.get(i);
			if (!objParcelItem.isBoolDefaultReturned() && objParcelItem.getStrStatus().equalsIgnoreCase("returned")){
				boolHasReturned=true;
				break;
			}
		}
		
		((ParcelReturnActivity)objContext).displayReceiverLayout(boolHasReturned);
	}
	
	public List<ParcelItem> getUpdatedArray() {
		return arrobjParcelItems;
	}
}
