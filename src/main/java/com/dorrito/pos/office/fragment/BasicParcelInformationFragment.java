/*
 * Collects sender and receiver names, phone numbers and pickup and drop locations for a parcel
 * booking, then hands them to the next booking step. Location lists come from the host
 * ParcelBookingActivity through a refresh listener that this fragment registers, and each delivery
 * rebuilds both location spinners. Text watchers validate each field as it is edited, and the Next
 * button runs the checks again before bundling the values and replacing this fragment with
 * ParcelInformationFragment on the back stack. Static fields on the activity carry the chosen
 * spinner positions and a back-from-stack flag, so selections are restored and the listener is
 * registered again when the user returns.
 */
package com.dorrito.pos.office.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.ParcelBookingActivity;
import com.dorrito.pos.office.model.LocationPoint;

import java.util.ArrayList;
import java.util.List;

public class BasicParcelInformationFragment extends Fragment{
    private EditText edtSenderName, edtSenderPhone, edtReceiverName, edtReceiverPhone;
    private TextInputLayout inputLayoutSenderName, inputLayoutSenderPhone, inputLayoutReceiverName, inputLayoutReceiverPhone;
    /**
     * Country spinners whose item text carries a dial code after a '+'; on Next that code is put
     * in front of the entered phone number.
     */
    private Spinner spinnerSenderCountry, spinnerReceiverCountry;
    private Button btnNext;
    private Spinner spinnerSender, spinnerReceiver;
    /**
     * Indexes match the positions of spinnerSender and spinnerReceiver, so a selected position
     * reads the matching LocationPoint directly.
     */
    private List<LocationPoint> arrobjBoardingPoints, arrobjDroppingPoints;
    private ArrayAdapter<LocationPoint> objBoardingPointArrayAdapter, objDroppingPointArrayAdapter;
    /**
     * Default sender selection that updateUI applies before any saved position; nothing here
     * changes it, so it stays 0.
     */
    private int intBoardingPointPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_parcel_information, container, false);
        edtSenderName = view.findViewById(R.id.edt_sender_name);
        edtSenderPhone = view.findViewById(R.id.edt_sender_phone);
        edtReceiverName = view.findViewById(R.id.edt_receiver_name);
        edtReceiverPhone = view.findViewById(R.id.edt_receiver_phone);

        inputLayoutSenderName = view.findViewById(R.id.input_layout_sender_name);
        inputLayoutSenderPhone = view.findViewById(R.id.input_layout_sender_phone);
        inputLayoutReceiverName = view.findViewById(R.id.input_layout_receiver_name);
        inputLayoutReceiverPhone = view.findViewById(R.id.input_layout_receiver_phone);

        btnNext = view.findViewById(R.id.btn_next);

        spinnerSenderCountry = view.findViewById(R.id.spinner_sender_phone);
        spinnerSender = view.findViewById(R.id.spinner_sender_location);
        spinnerReceiver = view.findViewById(R.id.spinner_receiver_location);
        spinnerReceiverCountry = view.findViewById(R.id.spinner_receiver_phone);

        arrobjBoardingPoints = new ArrayList<>();
        arrobjDroppingPoints = new ArrayList<>();

        LocationPoint defaultBoardingPoint = new LocationPoint();
        defaultBoardingPoint.setStrLocationName("Select Location");

        arrobjBoardingPoints.add(defaultBoardingPoint);
        arrobjDroppingPoints.add(defaultBoardingPoint);

        // init needs the EditTexts bound above, because it attaches watchers to them. It also
        // needs a host that is a ParcelBookingActivity, because setListener casts getActivity() to
        // that type.
        init();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The || chain stops at the first failing validator, so only that field shows its
                // error and takes focus. getSelectedItemPosition() returns -1 when nothing is
                // selected, and that is checked before the lists are indexed. A location with an
                // id of 0 or less is rejected, so only a location with a positive id passes.
                if(!validateSenderName() || !validateSenderPhone() || !validateReceiverName() || !validateReceiverPhone()
                        || spinnerSender.getSelectedItemPosition() < 0 || spinnerReceiver.getSelectedItemPosition() < 0
                        || arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getIntId() <= 0
                        || arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getIntId() <= 0){
                    Toast.makeText(getActivity(), "Please fill all the details.", Toast.LENGTH_SHORT).show();
                }else {
                    // These statics outlive the fragment swap; updateUI reads the two positions
                    // once, when this fragment is rebuilt after Back, to restore the user's
                    // choices.
                    ParcelBookingActivity.intFragment = 1;
                    ParcelBookingActivity.intBoardingPosition = spinnerSender.getSelectedItemPosition();
                    ParcelBookingActivity.intDroppingPosition = spinnerReceiver.getSelectedItemPosition();

                    Bundle bundle = new Bundle();
                    bundle.putString("senderName", edtSenderName.getText().toString());
                    // The regex escapes '+' because '+' is a quantifier. Index 1 is the text after
                    // the first '+', so an item "X +91" with input "9876543210" gives
                    // "919876543210". An item without '+' makes index 1 throw
                    // ArrayIndexOutOfBoundsException.
                    bundle.putString("senderPhone", spinnerSenderCountry.getSelectedItem().toString().split("\\+")[1] + edtSenderPhone.getText().toString());
                    bundle.putString("receiverName", edtReceiverName.getText().toString());
                    bundle.putString("receiverPhone", spinnerReceiverCountry.getSelectedItem().toString().split("\\+")[1] + edtReceiverPhone.getText().toString());
                    bundle.putInt("senderLocation", arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getIntId());
                    bundle.putString("senderLocationName", arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getStrLocationName());
                    bundle.putInt("receiverLocation", arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getIntId());
                    bundle.putString("receiverLocationName", arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getStrLocationName());

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The four animations cover entering and leaving, plus the reverse pair used
                    // when Back pops this transaction.
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    ParcelInformationFragment objParcelInformationFragment = new ParcelInformationFragment();
                    objParcelInformationFragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container, objParcelInformationFragment);
                    // Adding to the back stack lets Back bring this fragment back, and onResume
                    // handles that return through the boolBackFromStack flag.
                    transaction.addToBackStack("basicFragment");
                    transaction.commit();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Final Fragment Resume=>");
        // The flag is set outside this file. The listener is registered before updateBasicFragment
        // so it is in place when the activity is asked to refresh this fragment. Clearing the flag
        // afterwards limits this to once per return.
        if (ParcelBookingActivity.boolBackFromStack) {
            setListener();
            ((ParcelBookingActivity) getActivity()).updateBasicFragment();
            ParcelBookingActivity.boolBackFromStack = false;
        }
    }

    private void init(){
        // Both lists start empty here and receive items only when the activity calls the listener
        // registered in setListener.
        arrobjBoardingPoints = new ArrayList<>();
        arrobjDroppingPoints = new ArrayList<>();

        edtSenderName.addTextChangedListener(new MyTextWatcher(edtSenderName));
        edtSenderPhone.addTextChangedListener(new MyTextWatcher(edtSenderPhone));
        edtReceiverName.addTextChangedListener(new MyTextWatcher(edtReceiverName));
        edtReceiverPhone.addTextChangedListener(new MyTextWatcher(edtReceiverPhone));

        setListener();
    }

    private void setListener(){
        ((ParcelBookingActivity) getActivity()).setBasicFragmentRefreshListener(new ParcelBookingActivity.BasicFragmentRefreshListener() {
            @Override
            public void updateLocationDetails(List<LocationPoint> boardingPoints, List<LocationPoint> droppingPoints) {
                // The activity's lists are kept by reference rather than copied, so the adapters
                // built in updateUI read those same lists.
                arrobjBoardingPoints = boardingPoints;
                arrobjDroppingPoints = droppingPoints;

                updateUI();
            }
        });
    }

    private void updateUI(){
        // New adapters are built on every delivery, so the spinners show the lists just received.
        objBoardingPointArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrobjBoardingPoints);
        objBoardingPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSender.setAdapter(objBoardingPointArrayAdapter);

        spinnerSender.setSelection(intBoardingPointPosition);

        objDroppingPointArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrobjDroppingPoints);
        objDroppingPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReceiver.setAdapter(objDroppingPointArrayAdapter);

        // A position saved by an earlier Next overrides the default and is then reset to -1, so it
        // applies only once. For example, with sender index 3 saved and Back pressed, the sender
        // spinner selects 3, and later deliveries fall back to intBoardingPointPosition.
        if(ParcelBookingActivity.intBoardingPosition >= 0){
            spinnerSender.setSelection(ParcelBookingActivity.intBoardingPosition);
            ParcelBookingActivity.intBoardingPosition = -1;
        }

        // Same one-time restore for the receiver spinner, which gets no default selection before
        // this.
        if(ParcelBookingActivity.intDroppingPosition >= 0) {
            spinnerReceiver.setSelection(ParcelBookingActivity.intDroppingPosition);
            ParcelBookingActivity.intDroppingPosition = -1;
        }
    }

    /**
     * Ties one watcher to one EditText so the callbacks can switch on that field's id.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
            // A phone number must not start with a leading zero
            switch (view.getId()){
                case R.id.edt_receiver_phone:
                    // Only a field whose whole trimmed text is "0" is cleared, so a first typed 0
                    // is undone while "10" or a pasted "0123" stays. Clearing fires the watcher
                    // again, and afterTextChanged then shows the empty-number error.
                    if (charSequence.toString().trim().length() == 1 && charSequence.toString().trim().equals("0")) {
                        edtReceiverPhone.setText("");
                    }
                    break;
                case R.id.edt_sender_phone:
                    if (charSequence.toString().trim().length() == 1 && charSequence.toString().trim().equals("0")) {
                        edtSenderPhone.setText("");
                    }
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Validates the edited field on every change, so its error appears or clears while
            // typing. Each failed check also requests focus for that field.
            switch (view.getId()) {
                case R.id.edt_sender_name:
                    validateSenderName();
                    break;
                case R.id.edt_sender_phone:
                    validateSenderPhone();
                    break;
                case R.id.edt_receiver_name:
                    validateReceiverName();
                    break;
                case R.id.edt_receiver_phone:
                    validateReceiverPhone();
                    break;
            }
        }
    }

    private boolean validateSenderName() {
        // Any non-empty text passes, including spaces only, because the length is taken without
        // trimming.
        if (edtSenderName.getText().toString().length() > 0) {
            inputLayoutSenderName.setErrorEnabled(false);
        } else {
            inputLayoutSenderName.setError(getResources().getString(R.string.err_msg_sender_name));
            requestFocus(edtSenderName);
            return false;
        }
        return true;
    }

    private boolean validateSenderPhone() {
        // Accepts 9 or 10 characters. For example, 8 gives the minimum error, 11 gives the maximum
        // error, and 9 or 10 clears the error. Empty text gets its own message from string
        // resources.
        if (edtSenderPhone.getText().toString().length() == 0) {
            inputLayoutSenderPhone.setError(getResources().getString(R.string.err_msg_sender_phone));
            requestFocus(edtSenderPhone);
            return false;
        } else if (edtSenderPhone.getText().toString().length() < 9) {
            inputLayoutSenderPhone.setError("Enter mobile number with minimum 9 digit");
            requestFocus(edtSenderPhone);
            return false;
        } else if (edtSenderPhone.getText().toString().length() > 10) {
            inputLayoutSenderPhone.setError("Enter mobile number with maximum 10 digit");
            requestFocus(edtSenderPhone);
            return false;
        } else {
            // setErrorEnabled(false) removes the message and the space kept for it below the
            // field.
            inputLayoutSenderPhone.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateReceiverName() {
        if (edtReceiverName.getText().toString().length() > 0) {
            inputLayoutReceiverName.setErrorEnabled(false);
        } else {
            inputLayoutReceiverName.setError(getResources().getString(R.string.err_msg_receiver_name));
            requestFocus(edtReceiverName);
            return false;
        }
        return true;
    }

    private boolean validateReceiverPhone() {
        // Same 9-to-10-character rule as the sender phone, applied to the receiver field.
        if (edtReceiverPhone.getText().toString().length() == 0) {
            inputLayoutReceiverPhone.setError(getResources().getString(R.string.err_msg_receiver_phone));
            requestFocus(edtReceiverPhone);
            return false;
        } else if (edtReceiverPhone.getText().toString().length() < 9) {
            inputLayoutReceiverPhone.setError("Enter mobile number with minimum 9 digit");
            requestFocus(edtReceiverPhone);
            return false;
        } else if (edtReceiverPhone.getText().toString().length() > 10) {
            inputLayoutReceiverPhone.setError("Enter mobile number with maximum 10 digit");
            requestFocus(edtReceiverPhone);
            return false;
        } else {
            inputLayoutReceiverPhone.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard mode changes only if the view really took focus; requestFocus returns false
        // otherwise.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
