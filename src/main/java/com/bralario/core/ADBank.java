package com.bralario.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralario.R;
import com.bralario.models.BankList;

import java.util.ArrayList;

/**
 * Lists every bank by label. A tap hands the bank's value and label to the listener.
 */
class ADBank extends RecyclerView.Adapter<ADBank.ViewHolder> {

    private LayoutInflater inflater;
    private OnItemClickListener listener;
    ArrayList<BankList.All> banklist;

    // data is passed into the constructor
    ADBank(Context context, OnItemClickListener list, ArrayList<BankList.All> data) {
        this.listener = list;
        this.inflater = LayoutInflater.from(context);
        this.banklist = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A failure while binding is only printed, and the row keeps whatever it showed before.
        try {
            holder.txtName.setText(banklist.get(position).label);
            // The tap reads the list at the position this row was bound to.
            holder.itemView.setOnClickListener(view -> listener.onItemClick(banklist.get(position).value, banklist.get(position).label));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return banklist.size();
    }

    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_cty);
        }
    }

    interface OnItemClickListener {
        public void onItemClick(String value, String label);
    }
}
