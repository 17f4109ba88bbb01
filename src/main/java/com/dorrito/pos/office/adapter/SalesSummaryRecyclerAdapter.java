/*
 * Shows one RecyclerView row per SalesSummary record, with a city name and five labelled amounts
 * that each carry the currency title. onCreateViewHolder inflates the row layout, and ViewHolder
 * looks up its six text views once per inflated row. onBindViewHolder then fills them from the
 * record at the bound position. The adapter keeps the list it was given, so getItemCount follows
 * that list's current size.
 */
package com.dorrito.pos.office.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.SalesSummary;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;

public class SalesSummaryRecyclerAdapter extends RecyclerView.Adapter<SalesSummaryRecyclerAdapter.ViewHolder>
{
    private Context objContext;

    private ArrayList<SalesSummary> arrobjSalesSummaries;

    private String strCurrencyTitle;

    public SalesSummaryRecyclerAdapter(Context objContext,
                                       ArrayList<SalesSummary> arrobjSalesSummaries,
                                       String strCurrencyTitle)
    {
        this.objContext = objContext;
        this.arrobjSalesSummaries = arrobjSalesSummaries;
        this.strCurrencyTitle = strCurrencyTitle;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(objContext);
        // Passing the parent with attachToRoot false lets the row take layout params sized for the
        // RecyclerView, while RecyclerView itself adds the row to the list.
        View view = inflater.inflate(R.layout.sales_summary_report_item,parent, false);

        SalesSummaryRecyclerAdapter.ViewHolder objViewHolder = new SalesSummaryRecyclerAdapter.ViewHolder(view);

        return objViewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        SalesSummary objSalesSummary =  arrobjSalesSummaries.get(position);

        // A city name equal to "NA", in any letter case, gets " (Director + Online)" appended, so
        // "na" shows as "na (Director + Online)". A null city name throws here.
        if(objSalesSummary.getStrCityName().equalsIgnoreCase("NA"))
            holder.txtCityName.setText(objSalesSummary.getStrCityName() +" (Director + Online)");
        else
            holder.txtCityName.setText(objSalesSummary.getStrCityName());

        // Each amount is passed to Constant.getBoldSpannableString as a label ending in a newline
        // plus the formatted amount, a space and the currency title. This puts the label and the
        // value on separate lines.
        holder.txtIncome.setText(Constant.getBoldSpannableString("Income\n",Constant.getFormattedAmount(objSalesSummary.getStrTotal()) + " "+strCurrencyTitle));

        // Float.parseFloat throws NumberFormatException on text that isn't a number and
        // NullPointerException on null. A bad ticket, parcel, Mpesa or expense value therefore
        // fails the bind before any of the four amount texts below are set.
        float floatTicketSale = Float.parseFloat(objSalesSummary.getStrTicketSale());

        float floatParcelSale = Float.parseFloat(objSalesSummary.getStrParcelSale());

        float floatMpesa = Float.parseFloat(objSalesSummary.getStrMpesaSale());

        float floatExpenses = Float.parseFloat(objSalesSummary.getStrExpenses());

        holder.txtTicketSale.setText(Constant.getBoldSpannableString("Ticket Sales\n",Constant.getFormattedAmount(objSalesSummary.getStrTicketSale())+ " "+strCurrencyTitle));

        holder.txtParcelSale.setText(Constant.getBoldSpannableString("Parcel Sales\n",Constant.getFormattedAmount(objSalesSummary.getStrParcelSale())+ " "+strCurrencyTitle));

        holder.txtExpenses.setText(Constant.getBoldSpannableString("Expenses\n",Constant.getFormattedAmount(objSalesSummary.getStrExpenses())+ " "+strCurrencyTitle));

        holder.txtMpesa.setText(Constant.getBoldSpannableString("Mpesa\n",Constant.getFormattedAmount(objSalesSummary.getStrMpesaSale())+ " "+strCurrencyTitle));
    }

    @Override
    public int getItemCount()
    {
        return arrobjSalesSummaries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The view references are filled once in the constructor and reused for every record this
         * row later shows.
         */
        public TextView txtCityName,txtIncome,txtTicketSale,txtParcelSale,txtExpenses,txtMpesa;


        public ViewHolder(View itemView)
        {
            super(itemView);

            txtCityName =  itemView.findViewById(R.id.txt_city_name);
            txtIncome =  itemView.findViewById(R.id.txt_income);
            txtTicketSale = itemView.findViewById(R.id.txt_total_ticket_sales_value);
            txtParcelSale = itemView.findViewById(R.id.txt_consignment_sales_values);
            txtExpenses = itemView.findViewById(R.id.txt_expenses);
            txtMpesa = itemView.findViewById(R.id.txt_mpesa);
        }
    }
}
