/*
 * Shows feature shortcuts in a RecyclerView, one row per LocalFitur, each with a title and an icon
 * chosen by the feature's tipe. Titles pass through AppSessionHelper.translateMenuNames when the
 * LANGUAGE_KEY preference is 1, and show unchanged otherwise. A tap hands the tipe and the row
 * view to the listener set by setListener.
 */
package com.melririo.android.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalFitur;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.OnValueClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FiturAdapter extends RecyclerView.Adapter<FiturAdapter.FiturViewHolder> {
    Context context;

    /**
     * Adapter position of the most recent tap, NO_POSITION included; it only decides whether the
     * listener is called.
     */
    private int selectedPosition;

    private List<LocalFitur> items;
    private OnValueClickListener listener;

    public FiturAdapter(Context context, List<LocalFitur> items){
        this.context = context;
        this.items = items;
    }

    @SuppressLint("ResourceAsColor")
    @TargetApi(21)
    @Override
    public void onBindViewHolder(final FiturViewHolder holder, final int position) {

        // The language preference is read on every bind, so a change reaches rows as they are
        // rebound.
        holder.titleView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1
                ? AppSessionHelper.getInstance().translateMenuNames(items.get(position).getJudul()) : items.get(position).getJudul());

        // Known types are presensi, rapor, pembayaran and media_pembelajaran, each loaded from a
        // bundled drawable. Any other tipe leaves the icon view untouched, and a null tipe makes
        // the string switch throw NullPointerException.
        switch (items.get(position).getTipe()){
            case "presensi":
                // Picasso.get() returns the library's shared instance, which performs the load
                // into iconView.
                Picasso.get()
                        .load(R.drawable.ic_presensi)
                        .into(holder.iconView);
                break;
            case "rapor":
                Picasso.get()
                        .load(R.drawable.ic_rapor)
                        .into(holder.iconView);
                break;
            case "pembayaran":
                Picasso.get()
                        .load(R.drawable.ic_biaya)
                        .into(holder.iconView);
                break;
            case "media_pembelajaran":
                Picasso.get()
                        .load(R.drawable.ic_media)
                        .into(holder.iconView);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the type at the bound position. holder.getAdapterPosition()
                // only blocks the call when it returns NO_POSITION.
                selectedPosition = holder.getAdapterPosition();
                if (selectedPosition != RecyclerView.NO_POSITION){
                    if (listener != null){
                        listener.onValueClick(items.get(position).getTipe(), holder.itemView);
                    }
                }
            }
        });
    }

    @Override
    public FiturAdapter.FiturViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fitur, parent, false);
        return new FiturViewHolder(view);
    }

    /**
     * Replaces any earlier listener; passing null turns taps into no-ops.
     */
    public void setListener(OnValueClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FiturViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        ImageView iconView;
        TextView titleView;

        private FiturViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_fitur_icon);
            titleView = itemView.findViewById(R.id.item_fitur_judul);
            cardView = itemView.findViewById(R.id.item_fitur_card);
        }
    }
}
