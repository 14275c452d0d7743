/*
 * Shows LocalNilaiUjian records as item_nilai rows, each with a score, a subject name and its
 * abbreviation, and handles no clicks. onCreateViewHolder inflates the row and finds the three
 * text views once. onBindViewHolder then copies the record at the given position into them.
 */
package com.melririo.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalNilaiUjian;

import java.util.List;

public class NilaiAdapter extends RecyclerView.Adapter<NilaiAdapter.NilaiViewHolder> {

    /**
     * Held by reference. The row count and the bound text follow this list, so edits to it need a
     * notify call before they appear.
     */
    List<LocalNilaiUjian> nilaiList;

    public NilaiAdapter(List<LocalNilaiUjian> nilaiList) {
        this.nilaiList = nilaiList;
    }

    @Override
    public int getItemCount() {
        return nilaiList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NilaiViewHolder holder, int position) {

        holder.nilaiView.setText(nilaiList.get(position).getNilai());
        holder.matpelView.setText(nilaiList.get(position).getMapel());
        holder.singkatanView.setText(nilaiList.get(position).getSingkatan());

    }

    @NonNull
    @Override
    public NilaiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nilai, parent, false);
        return new NilaiViewHolder(itemView);
    }

    public class NilaiViewHolder extends RecyclerView.ViewHolder {

        TextView matpelView, singkatanView, nilaiView;

        public NilaiViewHolder(@NonNull View itemView) {

            super(itemView);

            matpelView = itemView.findViewById(R.id.item_nilai_matpel);
            singkatanView = itemView.findViewById(R.id.item_nilai_singkatan);
            nilaiView = itemView.findViewById(R.id.item_nilai);
        }
    }
}
