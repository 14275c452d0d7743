/*
 * Renders LocalPengumuman records as item_pengumuman rows, styled by read state. Each row shows a
 * title, the first word of the time field and a short HTML-cleaned preview. Binding reads the
 * record's public baca, waktu and isi fields directly. A row click hands the current adapter
 * position and row view to the OnItemClickListener from setItemClickListener.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.HtmlCleaner;
import com.melririo.android.view.widget.OnItemClickListener;

import java.util.List;

public class PengumumanAdapter extends RecyclerView.Adapter<PengumumanAdapter.PengumumanViewHolder> {

    private Context context;
    private List<LocalPengumuman> pengumumanList;

    private OnItemClickListener itemClickListener;
    /**
     * Position of the last clicked row, written just before the listener is called.
     */
    private int selectedPosition;

    public PengumumanAdapter(Context context, List<LocalPengumuman> pengumumanList) {
        this.context = context;
        this.pengumumanList = pengumumanList;
    }

    @Override
    public PengumumanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pengumuman, parent, false);

        return new PengumumanViewHolder(itemView);
    }

    public class PengumumanViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView, prevView;

        public PengumumanViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_pengumuman_title);
            dateView = view.findViewById(R.id.item_pengumuman_date);
            prevView = view.findViewById(R.id.item_pengumuman_prev);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return pengumumanList.size();
    }

    @Override
    public void onBindViewHolder(PengumumanViewHolder holder, int position) {

        // A baca of exactly "0" gets a white background and a bold title. Any other value gets the
        // pressed color and a normal-weight title.
        if (pengumumanList.get(position).baca.equals("0")) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.titleView.setTypeface(null, Typeface.BOLD);
        }
        else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorRecycleviewItemPressed));
            holder.titleView.setTypeface(null, Typeface.NORMAL);
        }

        // A new cleaner is made on each bind and strips markup from the preview text below.
        HtmlCleaner cleaner = new HtmlCleaner();

        // If setting the title fails, the error goes to AppSessionHelper.logError with the first
        // LocalBio record's nis and the tag "pengumumanadapter". The bind then continues with the
        // other fields.
        try {
            holder.titleView.setText(pengumumanList.get(position).getJudul());
        } catch (Exception e) {
            AppSessionHelper.getInstance().logError(e.getMessage(), LocalBio.getAllbio().get(0).getNis(), "pengumumanadapter");
        }

        // Only the text before the first space is shown. A waktu of "3 hari" shows "3", and a
        // value with no space is shown whole.
        String [] timeAgo = pengumumanList.get(position).waktu.split(" ");
        holder.dateView.setText(timeAgo[0]);

        // A body longer than 100 characters is cut to its first 50 before cleaning, so a
        // 120-character isi shows characters 0 to 49. A body of 100 or fewer characters is cleaned
        // in full. In both cases each "Attachment" in the result gets a space on each side.
        if(pengumumanList.get(position).isi.length() > 100) {
            holder.prevView.setText(cleaner.clean(pengumumanList.get(position).isi.substring(0, 50)).replace("Attachment"," Attachment "));
        }

        else {
            holder.prevView.setText(cleaner.clean(pengumumanList.get(position).isi).replace("Attachment"," Attachment "));
        }

        // Attached to the whole row on each bind. The position is looked up at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = holder.getAdapterPosition();

                // NO_POSITION is ignored, as is a click made before any listener is set.
                if (selectedPosition != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(selectedPosition, holder.itemView);
                }
            }

        });

    }
}
