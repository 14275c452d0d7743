/*
 * Feeds a RecyclerView with rows of student biodata, one row per ModelFieldBiodataSiswa entry in
 * the list handed to the constructor. onCreateViewHolder inflates item_biodata_siswa and the
 * holder looks up its three views once. onBindViewHolder then copies the entry's icon, field label
 * and value into them.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.view.widget.ParentingTextView;

import java.util.ArrayList;

public class BiodataAdapter extends RecyclerView.Adapter<BiodataAdapter.BiodataViewHolder>{
    Context context;
    /**
     * Kept by reference, so changes the caller makes to this list appear only after the adapter is
     * notified of them.
     */
    private ArrayList<ModelBiodataSiswa.ModelFieldBiodataSiswa> items;

    public BiodataAdapter(Context context, ArrayList<ModelBiodataSiswa.ModelFieldBiodataSiswa> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public BiodataAdapter.BiodataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biodata_siswa, parent, false);
        return new BiodataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BiodataAdapter.BiodataViewHolder holder, int position) {
        ModelBiodataSiswa.ModelFieldBiodataSiswa model = items.get(position);

        // icon is an int drawable resource id, handed straight to setImageResource.
        holder.iconView.setImageResource(model.icon);
        holder.fieldView.setText(model.field);
        holder.valueView.setText(model.value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BiodataViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ParentingTextView fieldView, valueView;

        public BiodataViewHolder(View itemView) {
            super(itemView);

            // Views are found once per holder and reused for every row that holder binds.
            iconView = itemView.findViewById(R.id.item_biodata_icon);
            fieldView = itemView.findViewById(R.id.item_biodata_field);
            valueView = itemView.findViewById(R.id.item_biodata_value);
        }
    }
}
