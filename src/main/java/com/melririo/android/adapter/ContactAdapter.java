/*
 * Lists message threads, one row per LocalContact, showing the last message, an unread badge, and
 * a name and icon picked from the contact's kategori. The label language comes from the
 * LANGUAGE_KEY preference, read again each time a row is bound. Clicking a row sends its kategori
 * and row view to the listener installed through setListener; with none installed, clicks do
 * nothing.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalContact;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.OnValueClickListener;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder>{

    OnValueClickListener listener;
    Context context;
    List<LocalContact> items;
    /**
     * Holds the adapter position of the last click, NO_POSITION included, since it is written
     * before the check.
     */
    int selectedPosition;

    public ContactAdapter(Context context, List<LocalContact> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {

        String category = items.get(position).getKategori();
        String message = items.get(position).getPesan();
        String unread = items.get(position).getUnread();

        holder.lastMessageView.setText(message);
        // unread must be a decimal integer string; null or non-numeric text makes parseInt throw
        // NumberFormatException. Zero or a negative count hides the badge, while a value of "3"
        // shows the badge reading 3.
        if (Integer.parseInt(unread) > 0){
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(unread);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        // category must be non-null, or equals throws. Kategori 1, 2 and 3 get the administration,
        // finance and homeroom labels and icons. A preference value of 1 chooses the English
        // label, and any other value, including the default 0, the Indonesian one. Any other
        // kategori leaves name and icon as they were.
        if (category.equals("1")){
            holder.nameView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Administration" : "Administrasi");
            holder.iconView.setImageResource(R.drawable.icon_administrasi);
        } else if (category.equals("2")){
            holder.nameView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Finance" : "Keuangan");
            holder.iconView.setImageResource(R.drawable.icon_keuangan);
        } else if(category.equals("3")){
            holder.nameView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Homeroom" : "Wali Kelas");
            holder.iconView.setImageResource(R.drawable.icon_wali_kelas);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kategori passed on is looked up with the value from
                // holder.getAdapterPosition(), not with the bound position.
                selectedPosition = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or its layout is pending, so the
                // click is dropped.
                if (selectedPosition != RecyclerView.NO_POSITION){
                    if (listener != null){
                        listener.onValueClick(items.get(selectedPosition).getKategori(), holder.itemView);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnValueClickListener listener){
        this.listener = listener;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView, lastMessageView, unreadView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_contact_icon);
            nameView = itemView.findViewById(R.id.item_contact_penerima);
            lastMessageView = itemView.findViewById(R.id.item_contact_last);
            unreadView = itemView.findViewById(R.id.item_contact_belum_dibaca);
        }
    }
}
