/*
 * Shows bank choices as tiles, each with an icon loaded by Glide and a label, and marks the chosen
 * tile by painting its bottom line in customColor. A tap on a tile passes the bank's value and
 * label to BankListner and then moves the underline. The first row bound is also tapped
 * automatically. The underlined view is kept in current and its index in selected. The view is
 * also written to the static FUtils.currentbankline, which other code shares with this adapter.
 */
package com.bralario.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bralario.R;
import com.bralario.models.BankList;
import com.bralario.util.FUtils;

import java.util.List;

public class ADBANKGRID extends RecyclerView.Adapter<ADBANKGRID.BankHolder> {
    List<BankList.Top> data;
   private Context context;
   private BankListner listener;
   private final String customColor;
    /**
     * Cleared after the first bind, so each adapter makes only one automatic click.
     */
    private boolean isFirstSelected = true;
    public ADBANKGRID(Context context, List<BankList.Top> data, BankListner gridlistner,String customColor) {
        this.context = context;
        this.data=data;
        this.listener=gridlistner;
        this.customColor=customColor;
    }

    @Override
    public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankHolder(LayoutInflater.from(context).inflate(R.layout.upi_row,parent,false));
    }

    @Override
    public void onBindViewHolder(BankHolder holder, int position) {
        Glide.with(context).load(data.get(position).iconUrl).into(holder.appiconIv);
         holder.appnameTv.setText(data.get(position).label);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FUtils.currentbankline=holder.btmLine;
                listener.onBankGridClicked(data.get(position).value,data.get(position).label);
                // highlightCurrent has to run before current is reassigned, because it clears the
                // view that current still holds; in the other order the previous tile would stay
                // underlined.
                highlightCurrent(holder.btmLine);
                current=holder.btmLine;
                selected=position;
            }
        });
        // a reused row is underlined only for the bank chosen in the grid (FUtils.currentbankline: none since the list's choice)
        if (position == selected && FUtils.currentbankline != null) {
            FUtils.currentbankline=holder.btmLine;
            highlightCurrent(holder.btmLine);
            current=holder.btmLine;
        } else holder.btmLine.setBackgroundColor(Color.TRANSPARENT);
        // The first row bound, normally position 0, is clicked in code, so the listener gets a
        // default bank and its tile is underlined without any user action.
        if (isFirstSelected) {
            holder.parentLayout.callOnClick();
            isFirstSelected = false;
        }

    }
    private View current;
    private int selected = -1;
    /**
     * Resets the previous underline to transparent and then paints this one; Color.parseColor
     * throws IllegalArgumentException if customColor is not a colour string such as "#1E88E5".
     */
    private void highlightCurrent(View btmLine) {
        if (current!=null) {
            current.setBackgroundColor(Color.TRANSPARENT);
        }
        // Made visible in case the line is hidden, because a colour alone would not show it.
        btmLine.setVisibility(View.VISIBLE);
        btmLine.setBackgroundColor(Color.parseColor(customColor));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
 public class BankHolder extends RecyclerView.ViewHolder{
      private LinearLayout parentLayout;
      private ImageView appiconIv;
      private TextView appnameTv; private View btmLine;
         public BankHolder(View itemView) {
             super(itemView);
             appiconIv=itemView.findViewById(R.id.upiIv);
             appnameTv=itemView.findViewById(R.id.upiappnameTv);
             parentLayout=itemView.findViewById(R.id.parentLayout);
             btmLine=itemView.findViewById(R.id.btm_line);
             // With a single bank, each holder underlines itself as soon as it is created, before
             // any bind or click.
             if (data.size()==1){
                 highlightCurrent(btmLine);
             }
         }
     }
    public interface BankListner{
        void onBankGridClicked(String bankcode,String label);
    }
}
