/*
 * Lists UPI apps, each row showing the app's icon drawable and name, and underlines the chosen row
 * in customColor. A tap, or the automatic tap on the first row bound, sends the app's package name
 * and position to UpiListener and moves the underline. The selection is kept in current, the
 * underlined view, and in selected, its position. When a recycled row is rebound, these decide
 * whether its underline is restored or cleared.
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

import com.bralario.R;
import com.bralario.models.APPInfo;

import java.util.ArrayList;

public class ADUPI extends RecyclerView.Adapter<ADUPI.UPIHolder> {
    private ArrayList<APPInfo> applicationlist;
   private Context context;
   private UpiListener listener;
   private final String customColor;
    private boolean isFirstSelected = true;
    public ADUPI(Context context, ArrayList<APPInfo> list, UpiListener listner,String customColor) {
        this.context = context;
        applicationlist = list;
        this.listener=listner;
        this.customColor=customColor;
    }

    @Override
    public UPIHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UPIHolder(LayoutInflater.from(context).inflate(R.layout.upi_row,parent,false));
    }

    @Override
    public void onBindViewHolder(UPIHolder holder, int position) {

          // Icons are drawables already held by APPInfo, so no image loading happens here.
          holder.appiconIv.setImageDrawable(applicationlist.get(position).getAppicon());
         holder.appnameTv.setText(applicationlist.get(position).getAppname());
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onUpiAppClicked(applicationlist.get(position).getPackagename(),position);
                // highlightCurrent clears the view still held in current before current is
                // replaced by this row's line; swapping the two lines would leave the old
                // underline painted.
                highlightCurrent(holder.btmLine);
                current=holder.btmLine;
                selected=position;
            }
        });
        // a reused row is underlined only for the chosen app
        if (position == selected) {
            highlightCurrent(holder.btmLine);
            current=holder.btmLine;
        } else holder.btmLine.setBackgroundColor(Color.TRANSPARENT);
        // The first bind clicks its own row once, so an app is chosen and reported without user
        // action; the flag stops later binds from doing it again.
        if (isFirstSelected) {
            holder.parentLayout.callOnClick();
            isFirstSelected = false;
        }
    }
    private View current;
    private int selected = -1;
    /**
     * Resets the previous line to transparent and paints the new one; Color.parseColor throws if
     * customColor is not a valid colour string.
     */
    private void highlightCurrent(View btmLine) {
        if (current!=null) {
            current.setBackgroundColor(Color.TRANSPARENT);
        }
                // Visibility is set as well, in case the line is hidden.
                btmLine.setVisibility(View.VISIBLE);
        btmLine.setBackgroundColor(Color.parseColor(customColor));
    }

    @Override
    public int getItemCount() {
        return applicationlist.size();
    }
 public class UPIHolder extends RecyclerView.ViewHolder{
      private LinearLayout parentLayout;
      private ImageView appiconIv;
      private TextView appnameTv; private View btmLine;
         public UPIHolder(View itemView) {
             super(itemView);
             appiconIv=itemView.findViewById(R.id.upiIv);
             appnameTv=itemView.findViewById(R.id.upiappnameTv);
             parentLayout=itemView.findViewById(R.id.parentLayout);
             btmLine=itemView.findViewById(R.id.btm_line);

             // A list with a single app is underlined as soon as its holder is built.
             if (applicationlist.size()==1){
                 highlightCurrent(btmLine);
             }
         }
     }
    public interface UpiListener{
        void onUpiAppClicked(String packagename,int position);
    }
}
