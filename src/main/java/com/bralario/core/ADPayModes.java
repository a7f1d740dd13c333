/*
 * Lists payment modes, each row showing a title, a description and an image loaded by Glide and
 * tinted with themeColor. Rows scale in when they are first bound while scrolling forward, and
 * lastPosition tracks how far that has gone. Tapping a row passes that row's mode string to
 * PayModeListener, which decides what happens next.
 */
package com.bralario.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bralario.R;
import com.bralario.models.PayModesModel;

import java.util.ArrayList;

public class ADPayModes extends RecyclerView.Adapter<ADPayModes.MyViewHolder> {

    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;
    private ArrayList<PayModesModel> paymodeslist;
    private Context context;
    private PayModeListener payModeListener;
    private String themeColor;

    public ADPayModes(ArrayList<PayModesModel> paymodesList, Context context, PayModeListener listener, String themeColor) {
        this.paymodeslist = paymodesList;
        this.context = context;
        this.payModeListener = listener;
        this.themeColor = themeColor;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pay_mode_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.paymodeTitleTv.setText(paymodeslist.get(position).getTitle());
        holder.descTv.setText(paymodeslist.get(position).getDesc());
        Glide.with(context).
                load(paymodeslist.get(position).getModetypeimage()).
                into(holder.modeImageview);
        // Called on every bind; setAnimation itself decides whether the row animates.
        setAnimation(holder.itemView, position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payModeListener.onIPaymodeClicked(paymodeslist.get(position).getMode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymodeslist.size();
    }

    // Scales in each row the first time it is shown
    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond lastPosition animate: after rows 0 to 5 are bound, scrolling back
        // to 3 shows that row without animation, while 6 still scales in.
        if (position > lastPosition) {
            // Width grows from 0 to full and height from a tenth to full, pivoting on the left
            // edge and the vertical centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Duration is in milliseconds.
            scaleAnimation.setDuration(501);
            viewToAnimate.startAnimation(scaleAnimation);
            lastPosition = position;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView paymodeTitleTv;
        private ImageView modeImageview;
        private TextView descTv;

        public MyViewHolder(View view) {
            super(view);
            paymodeTitleTv = view.findViewById(R.id.paymodeTitle_tv);
            modeImageview = view.findViewById(R.id.mode_image_view);
            descTv = view.findViewById(R.id.desc_tv);

            // The tint is set once per holder, so recycled rows keep it; an unparseable themeColor
            // makes Color.parseColor throw while rows are being created.
            modeImageview.setColorFilter(Color.parseColor(themeColor));
        }
    }

    public interface PayModeListener {
        void onIPaymodeClicked(String mode);
    }
}
