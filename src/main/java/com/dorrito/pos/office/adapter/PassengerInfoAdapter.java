/*
 * Binds a list of passenger records to editable rows: a seat label, first and last name, mobile,
 * ID number and a country-code spinner. Every edit is written straight back into the adapter's
 * list, which getPassengerList hands back to the caller. getView reuses rows through a ViewHolder.
 * It first detaches the row's previous text watchers, then sets the new record's text, then
 * attaches watchers bound to the current position, so the programmatic setText calls are never
 * copied into any record. On the last row, the ID field's Done action asks the hosting
 * PassengerInfoActivity to validate the ticket when a network is available.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.PassengerInfoActivity;
import com.dorrito.pos.office.model.PassengerInfo;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class PassengerInfoAdapter extends ArrayAdapter<PassengerInfo>
{
	private Context objContext;
	/**
	 * The list instance passed to the constructor. Edits mutate its elements in place, and
	 * getPassengerList returns this same reference.
	 */
	private List<PassengerInfo> arrobjPassengerInfos;
	public PassengerInfoAdapter(@NonNull Context context, int resource, @NonNull List<PassengerInfo> objects) {
		super(context, resource, objects);
		this.objContext=context;
		this.arrobjPassengerInfos=objects;
	}
	
	@Override
	public int getCount() {
		return arrobjPassengerInfos.size();
	}
	
	/**
	 * Caches a row's views together with the watchers currently attached to them, so a later bind
	 * of a recycled row can remove exactly those watchers.
	 */
	public static class ViewHolder {
		int ref;
		TextView txtSeatid;
		EditText edtName,edtLastName,edtMobile,edtIdNumber;
		Spinner spinnerCountryCode;
		TextWatcher nameTextWatcher;
		TextWatcher lastNameTextWatcher;
		TextWatcher mobileTextWatcher;
		TextWatcher idNumberTextWatcher;
	}
	
	
	@NonNull
	@Override
	public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder holder;
		// A fresh row is inflated and its view lookups are cached in the tag. A recycled row
		// brings back its cached holder, with the previous bind's watchers still attached until
		// the removals below.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) objContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.passenger_info_item, null);
			holder.edtName=(EditText)rowView.findViewById(R.id.edt_passenger_name);
			holder.edtLastName=(EditText)rowView.findViewById(R.id.edt_passenger_last_name);
			holder.edtMobile=(EditText)rowView.findViewById(R.id.edt_passenger_mobile);
			holder.spinnerCountryCode=(Spinner)rowView.findViewById(R.id.spinner_country_code);
			holder.edtIdNumber=(EditText)rowView.findViewById(R.id.edt_passenger_id);
			holder.txtSeatid = rowView.findViewById(R.id.txt_seat_id);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		holder.ref = position;
		// Detach old watchers so a recycled row does not write into another passenger
		if (holder.nameTextWatcher != null)
			holder.edtName.removeTextChangedListener(holder.nameTextWatcher);
		
		if (holder.lastNameTextWatcher != null)
			holder.edtLastName.removeTextChangedListener(holder.lastNameTextWatcher);
		if (holder.mobileTextWatcher != null)
			holder.edtMobile.removeTextChangedListener(holder.mobileTextWatcher);
		
		if (holder.idNumberTextWatcher != null)
			holder.edtIdNumber.removeTextChangedListener(holder.idNumberTextWatcher);
		
		// Text is set while no watchers are attached to these fields, so filling them does not
		// write back into any record.
		final PassengerInfo objPassengerInfo=arrobjPassengerInfos.get(position);
		
		
		holder.txtSeatid.setText("Seat " + objPassengerInfo.getStrSeatName());
		holder.edtName.setText(objPassengerInfo.getStrName());
		holder.edtLastName.setText(objPassengerInfo.getStrLastName());
		holder.edtIdNumber.setText(objPassengerInfo.getStrIdNumber());
		holder.edtMobile.setText(objPassengerInfo.getStrMobile());
		// The listener is replaced on every bind and captures this bind's position. It stores the
		// text after the first "+" of the selected item, so an item "XX +254" splits into ["XX ",
		// "254"] and "254" is saved.
		holder.spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	   {
		   @Override
		   public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			   String strCountryCode =adapterView.getSelectedItem().toString().split("\\+")[1];
			   System.out.println("Final Country Code=>"+strCountryCode);
			   PassengerInfo objPassengerInfo=arrobjPassengerInfos.get(position);
			   objPassengerInfo.setStrCountryCode(strCountryCode);
			   arrobjPassengerInfos.set(position,objPassengerInfo);
		   }
		   
		   @Override
		   public void onNothingSelected(AdapterView<?> adapterView) {
			
		   }
	   });
		
		// Show this passenger's country code; an unset one takes the first entry, as a new row does.
		int countryIndex = findCountryCodeIndex(holder.spinnerCountryCode, objPassengerInfo.getStrCountryCode());
		// No match covers both a null code and a code absent from the spinner. The fallback also
		// writes the first item's code into the record, so the stored value matches the item
		// shown.
		if (countryIndex < 0 && holder.spinnerCountryCode.getCount() > 0) {
			countryIndex = 0;
			objPassengerInfo.setStrCountryCode(holder.spinnerCountryCode.getItemAtPosition(0).toString().split("\\+")[1]);
		}
		// An empty spinner leaves the index at -1, and no selection is made. Passing false selects
		// without animating.
		if (countryIndex >= 0) {
			holder.spinnerCountryCode.setSelection(countryIndex, false);
		}
		
		// Each watcher overwrites its field in the record at the captured position with the
		// field's full current text after every change. The set call puts the same object back at
		// that index.
		holder.nameTextWatcher=new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				 PassengerInfo objPassengerInfo=arrobjPassengerInfos.get(position);
				 objPassengerInfo.setStrName(editable.toString());
				arrobjPassengerInfos.set(position,objPassengerInfo);
			}
		};
		holder.edtName.addTextChangedListener(holder.nameTextWatcher);
		
		holder.lastNameTextWatcher=new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				 PassengerInfo objPassengerInfo=arrobjPassengerInfos.get(position);
				objPassengerInfo.setStrLastName(editable.toString());
				arrobjPassengerInfos.set(position,objPassengerInfo);
			}
		};
		holder.edtLastName.addTextChangedListener(holder.lastNameTextWatcher);
		
		holder.mobileTextWatcher=new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				PassengerInfo objPassengerInfo=arrobjPassengerInfos.get(position);
				objPassengerInfo.setStrMobile(editable.toString());
				arrobjPassengerInfos.set(position,objPassengerInfo);
			}
		};
		
		holder.edtMobile.addTextChangedListener(holder.mobileTextWatcher);
		
		holder.idNumberTextWatcher=new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				PassengerInfo objPassengerInfo=arrobjPassengerInfos.get(position);
				objPassengerInfo.setStrIdNumber(editable.toString());
				arrobjPassengerInfos.set(position,objPassengerInfo);
			}
		};
		holder.edtIdNumber.addTextChangedListener(holder.idNumberTextWatcher);
		
		final ViewHolder objViewHolder=holder;
		// Next on the first-name field moves focus to the last-name field. Returning false lets
		// the default editor handling run as well.
		holder.edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId== EditorInfo.IME_ACTION_NEXT) {
					objViewHolder.edtLastName.requestFocus();
				}
				
				return false;
			}
		});
		
		// The last passenger's ID field submits the form
		if (position==arrobjPassengerInfos.size()-1){
			holder.edtIdNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
			holder.edtIdNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// The cast requires that the adapter was built with a
						// PassengerInfoActivity as its context.
						if (Constant.isNetworkAvailable(objContext)){
							((PassengerInfoActivity)objContext).validateTicket();
						}else{
							Toast.makeText(objContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
						}
					}
					return false;
				}
			});
		}else{
			holder.edtIdNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		
		return rowView;
	}
	
	public List<PassengerInfo> getPassengerList() {
		return arrobjPassengerInfos;
	}
	
	/**
	 * Scans the spinner items in order and returns the first whose text after the first "+" equals
	 * the code exactly. For "A+1+2", only "1" is compared. Items without "+" are skipped, and a
	 * null code or no match returns -1.
	 */
	private int findCountryCodeIndex(Spinner spinner, String strCountryCode) {
		if (strCountryCode == null) {
			return -1;
		}
		for (int i = 0; i < spinner.getCount(); i++) {
			String[] parts = spinner.getItemAtPosition(i).toString().split("\\+");
			if (parts.length > 1 && parts[1].equals(strCountryCode)) {
				return i;
			}
		}
		return -1;
	}
}
