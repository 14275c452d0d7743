/*
 * Shows report-type cards (LocalDataSemester) as item_rapor_tipe rows and highlights the card
 * whose selected flag is "yes". Each card shows its average score and a type label in English or
 * Indonesian. A click reports the record's type, template id, semester id and school-year id to
 * the RaporTipeListener from setListener. It then marks only that record as selected and rebinds
 * every row so the highlight moves. The selection is stored in the records themselves, so the
 * owner's list changes too.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RaporTipeAdapter extends RecyclerView.Adapter<RaporTipeAdapter.RaporTipeViewHolder> {

    List<LocalDataSemester> raporList;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder to read resources.
     * This works because a holder is always created before it is bound.
     */
    Context context;
    RaporTipeListener listener;
    int selectedPosition;

    public RaporTipeAdapter(List<LocalDataSemester> raporList) {
        this.raporList = raporList;
    }

    @Override
    public int getItemCount() {
        return raporList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RaporTipeViewHolder holder, final int position) {

        // Only the exact string "yes" gives the selected background, primary-colour text and the
        // ic_type_2 icon. Any other value, including "no", gives the normal look.
        if(raporList.get(position).getSelected().equals("yes")) {
            holder.containerView.setBackground(context.getResources().getDrawable(R.drawable.backgroud_rapor_selected));
            holder.typeView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.nilaiView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            Picasso.get().load(R.drawable.ic_type_2).into(holder.logoView);
        }
        else {
            holder.containerView.setBackground(context.getResources().getDrawable(R.drawable.backgroud_rapor_normal));
            holder.typeView.setTextColor(context.getResources().getColor(R.color.textPrimary));
            holder.nilaiView.setTextColor(context.getResources().getColor(R.color.textPrimary));
            Picasso.get().load(R.drawable.ic_type).into(holder.logoView);
        }

        // A null or empty score shows "_" instead.
        if(raporList.get(position).getNilai() != null && !raporList.get(position).getNilai().equals("")) {
            holder.nilaiView.setText(raporList.get(position).getNilai());
        }
        else {
                holder.nilaiView.setText("_");
        }

        // A LANGUAGE_KEY of 1 selects English and any other value, default 0, selects Indonesian.
        // In English a type of "rapor", in any case, becomes "REPORT". Every other type, and every
        // type in Indonesian, is shown upper-cased, so "uts" becomes "UTS".
        holder.rataView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1? "average value": "Nilai Rata-rata");
        holder.typeView.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1) && (raporList.get(position).getType().equalsIgnoreCase("rapor")) ? "REPORT":raporList.get(position).getType().toUpperCase());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = holder.getAdapterPosition();

                // The listener is called before selectItem, so it sees the click before the
                // highlight changes. With no listener set, a click changes nothing, not even the
                // selection.
                if (listener != null && selectedPosition != RecyclerView.NO_POSITION ) {
                    String type = raporList.get(selectedPosition).getType();
                    String templateId = raporList.get(selectedPosition).getId_tempalte_rapor();
                    String semester = raporList.get(selectedPosition).getId_semester();
                    String tahunAjaran = raporList.get(selectedPosition).getId_tahun_ajaran();
                    listener.onRaporTypeClick(type, templateId, semester, tahunAjaran);
                    selectItem(selectedPosition);
                }
            }

        });
    }
    /**
     * Sets "yes" on the record at position and "no" on every other record, so exactly one is
     * selected. It then redraws all rows, because both the old and the new selection change.
     */
    private void selectItem(int position){
        for(int i = 0; i < raporList.size(); i++){
            raporList.get(i).setSelected(i==position? "yes" : "no");
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RaporTipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rapor_tipe, parent, false);
        return new RaporTipeViewHolder(itemView);
    }

    public class RaporTipeViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView typeView, nilaiView, rataView;
        ConstraintLayout containerView;

        public RaporTipeViewHolder(@NonNull View itemView) {

            super(itemView);

            typeView = itemView.findViewById(R.id.item_tipe_text);
            nilaiView = itemView.findViewById(R.id.item_nilai);
            containerView = itemView.findViewById(R.id.item_tipe_kontainer);
            rataView = itemView.findViewById(R.id.item_nilai_rata);
            logoView = itemView.findViewById(R.id.item_tipe_logo);

        }
    }

    public interface RaporTipeListener {

        /**
         * Receives the record's strings in this order: type, template id, semester id, school-year
         * id.
         */
        void onRaporTypeClick(String raporType, String templateId, String semesterId, String yearId);

    }

    public void setListener(RaporTipeListener listener) {
        this.listener = listener;
    }
}
