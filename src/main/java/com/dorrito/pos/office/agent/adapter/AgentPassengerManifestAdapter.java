/*
 * Lists passenger manifest entries showing name, ticket id and seat number, and colors each row by
 * its check-in and check-out flags. Views are cached in a private ViewHolder in the row's tag.
 * Every row gets a click listener that opens a dialog with that passenger's trip details. From the
 * dialog, a call or text message to the passenger's contact number can be started through the
 * dialer or messaging app.
 */
package com.dorrito.pos.office.agent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.PassengerManifest;

import java.util.List;

public class AgentPassengerManifestAdapter extends ArrayAdapter<PassengerManifest> {

    private Context objContext;
    private List<PassengerManifest> arrobjPassngerManifest;

    /**
     * The list reference is kept so that both getView and the click handler read entries by
     * position.
     */
    public AgentPassengerManifestAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PassengerManifest> objects) {
        super(context, resource, objects);
        objContext = context;
        arrobjPassngerManifest = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder objViewHolder;
        // Views are inflated and looked up only for a new row; reused rows take the cached holder
        // from their tag.
        if (convertView == null) {

            objViewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.passenger_manifest_list_item_agent, null);

            //Views
            objViewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_passenger_info);
            objViewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name_passenger_manifest);
            objViewHolder.txtContact = (TextView) convertView.findViewById(R.id.txt_contact_passenger_manifest);
            objViewHolder.txtSeatNumber = (TextView) convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            convertView.setTag(objViewHolder);

        } else {
            objViewHolder = (ViewHolder) convertView.getTag();
        }

        PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(position);

        objViewHolder.txtName.setText(objPassengerManifest.getStrPassengerName());
        // The view held as txtContact is filled with the ticket id; the contact number appears in
        // the dialog opened on click.
        objViewHolder.txtContact.setText(objPassengerManifest.getStrTicketId());
        objViewHolder.txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());

        //mark default color
        if (objPassengerManifest.getIntCheckIn() == 0 && objPassengerManifest.getIntCheckOut() == 0) {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            objViewHolder.txtName.setTextColor(Color.parseColor("#111111"));
            objViewHolder.txtContact.setTextColor(Color.parseColor("#111111"));
            objViewHolder.txtSeatNumber.setTextColor(Color.parseColor("#111111"));
        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 0) {   // mark green
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#1ab21a"));
            objViewHolder.txtName.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));

        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 1) {  //mark red
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            objViewHolder.txtName.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            objViewHolder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
        }

        //onclick
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(arrobjPassngerManifest.get(position));
            }
        });
        return convertView;
    }

    /**
     * Builds the dialog from passenger_information_dialog and fills every field from the entry.
     * The dialog is created before the buttons are wired so their handlers can cancel it.
     */
    private void openDialog(final PassengerManifest objpassengerManifest) {

        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        LayoutInflater inflater = LayoutInflater.from(objContext);
        View view = inflater.inflate(R.layout.passenger_information_dialog, null);

        final TextView txtTripCode = (TextView) view.findViewById(R.id.txt_trip_code_dialog);
        final TextView txtTicketId = (TextView) view.findViewById(R.id.txt_ticket_id_dialog);
        final TextView txtPassengerName = (TextView) view.findViewById(R.id.txt_passenger_name_dialog);
        final TextView txtContactNumber = (TextView) view.findViewById(R.id.txt_contact_number_dialog);
        final TextView txtBoardingPoint = (TextView) view.findViewById(R.id.txt_boarding_point_dialog);
        final TextView txtPickUpTime = (TextView) view.findViewById(R.id.txt_pick_up_time_dialog);
        final TextView txtDroppingPoint = (TextView) view.findViewById(R.id.txt_dropping_point_dialog);
        final TextView txtDropTime = (TextView) view.findViewById(R.id.txt_drop_time_dialog);
        final TextView txtSeatNumber = (TextView) view.findViewById(R.id.txt_seat_number_dialog);
        final Button btnCall=(Button)view.findViewById(R.id.btn_call);
        final Button btnMessage=(Button)view.findViewById(R.id.btn_message);


        builder.setView(view);

        txtTripCode.setText(objpassengerManifest.getStrTripCode());
        txtTicketId.setText(objpassengerManifest.getStrTicketId());
        txtContactNumber.setText(objpassengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(objpassengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(objpassengerManifest.getStrPassengerName());
        txtPickUpTime.setText(objpassengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(objpassengerManifest.getStrDroppingPoint());
        txtDropTime.setText(objpassengerManifest.getStrDropTime());
        txtSeatNumber.setText(objpassengerManifest.getStrSeatNumber());
        // The message button is disabled and drawn at 35 percent opacity, so its click handler
        // does not run while it stays disabled.
        btnMessage.setEnabled(false);
        btnMessage.setAlpha((float) 0.35);



        final AlertDialog dialog = builder.create();

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer without placing the call, and
                // the dialog closes after the dialer is started.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + objpassengerManifest.getStrContactNumber()));
                objContext.startActivity(intent);
                dialog.cancel();
            }
        });

        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The smsto: scheme addresses the message to the contact number, and sms_body
                // pre-fills the text in the messaging app.
                Uri uri = Uri.parse("smsto:" + objpassengerManifest.getStrContactNumber());
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "Bus will reach to your location in next 20 mins.");
                objContext.startActivity(intent);
            }
        });

        dialog.show();
    }


    /**
     * Caches the row's container and three text views so reused rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout linearLayout;
        TextView txtName;
        TextView txtContact;
        TextView txtSeatNumber;
    }
}
