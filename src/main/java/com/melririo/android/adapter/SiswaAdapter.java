/*
 * Shows the user's students (LocalSiswa) as item_add_siswa tiles, each with a photo, a shortened
 * name and an active check mark. One extra tile for adding a student follows them. Positions below
 * siswaList.size() bind a student and the last position binds the add tile. Any tile click goes to
 * the OnItemClickListener set through setItemClickListener. The adapter then rebinds the whole
 * list, so check marks show any change the listener made.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SiswaAdapter extends RecyclerView.Adapter<SiswaAdapter.SiswaViewHolder> {

    Context context;

    List<LocalSiswa> siswaList;

    OnItemClickListener itemClickListener;

    int selectedPosition;

    public SiswaAdapter(Context context, List<LocalSiswa> siswaList) {
        this.context = context;
        this.siswaList = siswaList;
    }

    // One extra item at the end for the "add student" entry
    @Override
    public int getItemCount() {
        return siswaList.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final SiswaViewHolder holder, final int position) {

        // A recycled row may still hold, or still be loading, the check icon of another student.
        Picasso.get().cancelRequest(holder.isSelectedView);
        holder.isSelectedView.setImageDrawable(null);

        if (position < siswaList.size()) {
            // A name over 18 characters is cut to its first 15. A 20-character name shows 15
            // characters, while one of exactly 18 is shown whole.
            holder.namaView.setText(siswaList.get(position).name.length() > 18? siswaList.get(position).name.substring(0, 15):siswaList.get(position).name);

            // A null or empty foto URL shows the default profile image. Otherwise that image is
            // the placeholder while the URL loads. Both are cropped to 300x300.
            if (siswaList.get(position).foto != null && !siswaList.get(position).foto.equals(""))
                Picasso.get().load(siswaList.get(position).foto).placeholder(R.drawable.img_pp).resize(300,300).centerCrop().into(holder.fotoView);

            else
                Picasso.get().load(R.drawable.img_pp).resize(300,300).centerCrop().into(holder.fotoView);

            // Only an aktif of exactly "on" shows the check. For any other value the icon stays
            // cleared by the reset above.
            if (siswaList.get(position).aktif.equals("on")) {
                Picasso.get().load(R.drawable.ic_check_sudah_bayar).resize(300,300).centerCrop().into(holder.isSelectedView);
            }


        }

        else if(position >= siswaList.size()){
            // The add tile has no record behind it. Its label follows LANGUAGE_KEY, where 1 means
            // English, and it never shows a check.
            holder.namaView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1? "Add a Student":"Tambah Siswa");
            Picasso.get().load(R.drawable.ic_add_student).resize(300,300).centerCrop().into(holder.fotoView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click is dropped if the holder has no adapter position or no listener is
                // set.
                selectedPosition = holder.getAdapterPosition();

                if (selectedPosition != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder.itemView);
                    // Every tile is rebound after the listener returns.
                    notifyDataSetChanged();
                }

            }
        });


    }

    @NonNull
    @Override
    public SiswaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_siswa, parent, false);
        return new SiswaViewHolder(itemView);
    }

    public class SiswaViewHolder extends RecyclerView.ViewHolder {

        ImageView fotoView, isSelectedView;
        TextView namaView;

        public SiswaViewHolder(@NonNull View itemView) {
            super(itemView);

            fotoView = itemView.findViewById(R.id.item_add_foto);
            isSelectedView = itemView.findViewById(R.id.item_add_isselected);
            namaView = itemView.findViewById(R.id.item_add_nama);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
