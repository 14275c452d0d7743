/*
 * Lists LocalProfileSekolah entries as item_profil_sekolah rows, showing each entry's judul in a
 * ParentingTextView. Binding only sets that text. The click handler is attached once per holder in
 * onCreateViewHolder. It reports the holder's current adapter position and row view to the
 * listener set through setItemClickListener.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.view.widget.OnItemClickListener;
import com.melririo.android.view.widget.ParentingTextView;

import java.util.List;

public class ProfilSekolahAdapter extends RecyclerView.Adapter<ProfilSekolahAdapter.ProfilSekolahViewHolder> {


    List<LocalProfileSekolah> profilList;
    Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Last clicked adapter position, overwritten by each click.
     */
    int selectedPosition;

    public ProfilSekolahAdapter(List<LocalProfileSekolah> profilList, Context context) {
        this.profilList = profilList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return profilList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProfilSekolahViewHolder holder, int position) {

        // Reads the public judul field directly. No handler is set here, because each holder
        // already got one when it was created.
        holder.menuView.setText(profilList.get(position).judul);

    }

    @NonNull
    @Override
    public ProfilSekolahViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profil_sekolah, parent, false);
        final ProfilSekolahViewHolder holder = new ProfilSekolahViewHolder(itemView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so a holder recycled to another row
                // reports its current position, not the one it had at creation.
                selectedPosition = holder.getAdapterPosition();

                // setItemClickListener must be called before any row can be clicked, because the
                // listener is used here without a null check. NO_POSITION is ignored.
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(selectedPosition, holder.itemView);
                }
            }

        });

        return holder;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ProfilSekolahViewHolder extends RecyclerView.ViewHolder {

        ParentingTextView menuView;

        public ProfilSekolahViewHolder(@NonNull View view) {

            super(view);
            menuView = view.findViewById(R.id.item_profil_sekolah_menu);

        }
    }
}
