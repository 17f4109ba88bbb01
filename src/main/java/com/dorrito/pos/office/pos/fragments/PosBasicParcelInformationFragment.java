/*
 * Collects sender and receiver names, phones and locations as the first step of a parcel booking,
 * then passes them to PosParcelInformationFragment. The host PosParcelBookingActivity owns the
 * location data. This fragment registers a BasicFragmentRefreshListener with it, and the activity
 * pushes boarding and dropping point lists through that listener, which rebuilds both spinners.
 * Chosen spinner positions are stored in the activity's static fields before moving on and
 * restored once when the lists next arrive, so going back keeps the user's choices. Text fields
 * are validated on every edit, and all of them again on Next.
 */
package com.dorrito.pos.office.pos.fragments;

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
import com.dorrito.pos.office.pos.main.PosParcelBookingActivity;
import com.dorrito.pos.office.pos.model.PosLocationPoint;

import java.util.ArrayList;
import java.util.List;

public class PosBasicParcelInformationFragment extends Fragment {

    private EditText edtSenderName;
    private EditText edtSenderPhone;
    private EditText edtReceiverName;
    private EditText edtReceiverPhone;
    private TextInputLayout inputLayoutSenderName;
    private TextInputLayout inputLayoutSenderPhone;
    private TextInputLayout inputLayoutReceiverName;
    private TextInputLayout inputLayoutReceiverPhone;
    private Spinner spinnerSender;
    private Spinner spinnerReceiver;
    /**
     * Replaced by reference whenever the activity delivers new lists; spinner positions index
     * directly into these lists.
     */
    private List<PosLocationPoint> arrobjBoardingPoints;
    private List<PosLocationPoint> arrobjDroppingPoints;
    private Button btnNext;
    private ArrayAdapter<PosLocationPoint> objBoardingPointArrayAdapter;
    private ArrayAdapter<PosLocationPoint> objDroppingPointArrayAdapter;
    /**
     * Default sender selection applied before any saved position; nothing here changes it from 0.
     */
    private int intBoardingPointPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_parcel_information_pos, container, false);
        edtSenderName = (EditText) view.findViewById(R.id.edt_sender_name);
        edtSenderPhone = (EditText) view.findViewById(R.id.edt_sender_phone);
        edtReceiverName = (EditText) view.findViewById(R.id.edt_receiver_name);
        edtReceiverPhone = (EditText) view.findViewById(R.id.edt_receiver_phone);
        inputLayoutSenderName = (TextInputLayout) view.findViewById(R.id.input_layout_sender_name);
        inputLayoutSenderPhone = (TextInputLayout) view.findViewById(R.id.input_layout_sender_phone);
        inputLayoutReceiverName = (TextInputLayout) view.findViewById(R.id.input_layout_receiver_name);
        inputLayoutReceiverPhone = (TextInputLayout) view.findViewById(R.id.input_layout_receiver_phone);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        spinnerSender = (Spinner) view.findViewById(R.id.spinner_sender_location);
        spinnerReceiver = (Spinner) view.findViewById(R.id.spinner_receiver_location);

        arrobjBoardingPoints = new ArrayList<>();
        arrobjDroppingPoints = new ArrayList<>();
        PosLocationPoint objPosLocationPoint = new PosLocationPoint();
        objPosLocationPoint.setStrLocationName("Select Location");
        arrobjBoardingPoints.add(objPosLocationPoint);
        arrobjDroppingPoints.add(objPosLocationPoint);

        init();
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks short-circuit left to right, so only the first empty field gets its
                // error and focus; with both names blank, only the sender name is flagged. A
                // spinner with nothing selected reports -1, which stops the chain before the list
                // lookup. A location whose id is not positive is treated as not chosen.
                if (validateSenderName() && validateSenderPhone() && validateReceiverName() && validateReceiverPhone()&&
spinnerSender.getSelectedItemPosition()>=0&&spinnerReceiver.getSelectedItemPosition()>=0&&
arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getIntId()>0&&arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getIntId()>0) {

                   // Static state on the activity records that the second step is active and which
                   // positions were chosen, so updateUI can reselect them when the user returns.
                   PosParcelBookingActivity.intFragment = 1;
                   PosParcelBookingActivity.intBoardingPosition =  spinnerSender.getSelectedItemPosition();
                   PosParcelBookingActivity.intDroppingPosition = spinnerReceiver.getSelectedItemPosition();


                    // Names and phones are passed as raw text, and each location as both its id
                    // and its display name, under keys the next fragment reads from its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("senderName", edtSenderName.getText().toString());
                    bundle.putString("senderPhone", edtSenderPhone.getText().toString());
                    bundle.putString("receiverName", edtReceiverName.getText().toString());
                    bundle.putString("receiverPhone", edtReceiverPhone.getText().toString());
                    bundle.putInt("senderLocation", arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getIntId());
                    bundle.putString("senderLocationName", arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getStrLocationName());
                    bundle.putInt("receiverLocation", arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getIntId());
                    bundle.putString("receiverLocationName", arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getStrLocationName());

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Define the animations for both fragments
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    PosParcelInformationFragment fragment = new PosParcelInformationFragment();
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container, fragment);
                    // Putting the transaction on the back stack keeps this fragment restorable, so
                    // Back returns here and onResume runs again.
                    transaction.addToBackStack("basicFragment");
                    transaction.commit();
                } else {
                    Toast.makeText(getActivity(),"Please fill all the details.",Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Final Fragment Resume=>");
        // The activity sets this flag when the user comes back from the next step. The flag is
        // cleared afterwards, so the listener is re-registered and updateBasicFragment is called
        // once per return.
        if (PosParcelBookingActivity.boolBackFromStack) {

            // Registering this instance's listener before calling updateBasicFragment means
            // anything the activity then pushes through the listener reaches these views.
            setListener();
            ((PosParcelBookingActivity) getActivity()).updateBasicFragment();
            PosParcelBookingActivity.boolBackFromStack = false;
        }
    }

    /**
     * Must run after the views are found, since it attaches watchers to them; the listener
     * registered at the end lets the activity fill the spinners later.
     */
    private void init() {
        // Both lists start empty, and the spinners get entries only when the activity calls
        // updateLocationDetails.
        arrobjBoardingPoints = new ArrayList<>();
        arrobjDroppingPoints = new ArrayList<>();
        edtSenderName.addTextChangedListener(new PosBasicParcelInformationFragment.MyTextWatcher(edtSenderName));
        edtSenderPhone.addTextChangedListener(new PosBasicParcelInformationFragment.MyTextWatcher(edtSenderPhone));
        edtReceiverName.addTextChangedListener(new PosBasicParcelInformationFragment.MyTextWatcher(edtReceiverName));
        edtReceiverPhone.addTextChangedListener(new PosBasicParcelInformationFragment.MyTextWatcher(edtReceiverPhone));

        setListener();
    }

    private void setListener() {

        ((PosParcelBookingActivity) getActivity()).setBasicFragmentRefreshListener(new PosParcelBookingActivity.BasicFragmentRefreshListener() {
            @Override
            public void updateLocationDetails(List<PosLocationPoint> arrobjBoardingPoints, List<PosLocationPoint> arrobjDroppingPoints) {
                PosBasicParcelInformationFragment.this.arrobjBoardingPoints = arrobjBoardingPoints;
                PosBasicParcelInformationFragment.this.arrobjDroppingPoints = arrobjDroppingPoints;

                updateUI();

            }
        });
    }

    private void updateUI() {
        // Each call builds new adapters over the current lists, so the spinners always show the
        // latest lists delivered.
        objBoardingPointArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrobjBoardingPoints);
        objBoardingPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSender.setAdapter(objBoardingPointArrayAdapter);
        spinnerSender.setSelection(intBoardingPointPosition);

        objDroppingPointArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrobjDroppingPoints);
        objDroppingPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReceiver.setAdapter(objDroppingPointArrayAdapter);

        // Restore selections saved before navigating to the next step
        if (PosParcelBookingActivity.intBoardingPosition>=0) {
            spinnerSender.setSelection(PosParcelBookingActivity.intBoardingPosition);
            PosParcelBookingActivity.intBoardingPosition = -1;
        }

        if (PosParcelBookingActivity.intDroppingPosition>=0) {
            spinnerReceiver.setSelection(PosParcelBookingActivity.intDroppingPosition);
            PosParcelBookingActivity.intDroppingPosition = -1;
        }

    }

    /**
     * One watcher class serves all four fields, telling them apart by the view it was built with.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Revalidating after every edit shows the error as soon as a field is emptied and clears
         * it once text is typed.
         */
        public void afterTextChanged(Editable editable) {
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

    /**
     * A field passes when it holds at least one character, so a single space is accepted. On
     * failure the error goes on the surrounding layout and the field takes focus; the other three
     * validators follow the same rule.
     */
    private boolean validateSenderName() {
        if (edtSenderName.getText().toString().length() > 0) {
            inputLayoutSenderName.setErrorEnabled(false);
        } else {
            inputLayoutSenderName.setError(getResources().getString(R.string.err_msg_sender_name));
            requestFocus(edtSenderName);
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is checked for the phone; no format or digit check is made.
     */
    private boolean validateSenderPhone() {
        if (edtSenderPhone.getText().toString().length() > 0) {
            inputLayoutSenderPhone.setErrorEnabled(false);
        } else {
            inputLayoutSenderPhone.setError(getResources().getString(R.string.err_msg_sender_phone));
            requestFocus(edtSenderPhone);
            return false;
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
        if (edtReceiverPhone.getText().toString().length() > 0) {
            inputLayoutReceiverPhone.setErrorEnabled(false);
        } else {
            inputLayoutReceiverPhone.setError(getResources().getString(R.string.err_msg_receiver_phone));
            requestFocus(edtReceiverPhone);
            return false;
        }

        return true;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
