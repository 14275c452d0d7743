/*
 * Lists charge rows, one per LocalBiayaLain, each showing its name, its total amount formatted as
 * rupiah and an icon for its payment state. Payment state comes from the string fields sisa,
 * terbayar, jumlah and tipe, which are parsed on every bind. The selected flag then sets the row
 * background. Taps report the bound position to the OnItemClickListener from setListener, and the
 * adapter itself never changes the selection.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.view.widget.CurrencyFormatter;
import com.melririo.android.view.widget.OnItemClickListener;
import com.melririo.android.view.widget.ParentingTextView;

import java.util.List;

public class OtherCostAdapter extends RecyclerView.Adapter<OtherCostAdapter.OtherCostViewHolder> {
    Context context;
    List<LocalBiayaLain> items;

    /**
     * Holds the adapter position of the last tap, NO_POSITION included.
     */
    int selectedPosition;
    OnItemClickListener listener;

    public OtherCostAdapter(Context context, List<LocalBiayaLain> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public OtherCostAdapter.OtherCostViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biayalain, parent, false);
        return new OtherCostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OtherCostViewHolder holder, final int position) {
        // All six fields must be non-null. Otherwise the row's container is hidden and nothing
        // else is bound; a complete row shows it again.
        if (items.get(position).getNama() != null
                && items.get(position).getSisa() != null
                && items.get(position).getTerbayar() != null
                && items.get(position).getJumlah() != null
                && items.get(position).getTipe() != null
                && items.get(position).getSelected() != null) {

            holder.containerView.setVisibility(View.VISIBLE);
            holder.titleView.setText(items.get(position).getNama());

            // terbayar, sisa and jumlah must be decimal integers within int range. Other text,
            // such as a value with a decimal point or thousands separators, makes parseInt throw
            // NumberFormatException and the bind fails.
            int terbayar = Integer.parseInt(items.get(position).getTerbayar());
            int sisa = Integer.parseInt(items.get(position).getSisa());
            String tipe = items.get(position).getTipe();
            int jumlah = Integer.parseInt(items.get(position).getJumlah());
            String selected = items.get(position).getSelected();

            // Handle jika sisa tagihan 0 atau sudah terbayar
            if (sisa == 0) {
                holder.iconView.setImageResource(R.drawable.ic_lunas_lainlain);
                holder.itemView.setBackgroundColor(Color.parseColor("#f3f6fa"));
                holder.amountView.setText(CurrencyFormatter.formatRupiah(jumlah));

                holder.amountView.setTextAppearance(context, R.style.tagihan_sudah_bayar);
                holder.titleView.setTextAppearance(context, R.style.sudah_bayar);
            } else {
                // Every unpaid row gets the unpaid amount style, even when none of the three
                // branches below matches.
                holder.amountView.setTextAppearance(context, R.style.tagihan_belum_bayar);

                // Handle jika belum ada pembayaran
                if ((tipe.equalsIgnoreCase("lain") || tipe.equalsIgnoreCase("tag")) && terbayar == 0) {
                    holder.iconView.setImageResource(R.drawable.ic_tagihan_lainlain);
                    holder.amountView.setText(CurrencyFormatter.formatRupiah(jumlah));

                    holder.titleView.setTextAppearance(context, R.style.belum_bayar);
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                } else if (tipe.equalsIgnoreCase("va")||tipe.equalsIgnoreCase("tag_va")) {
                    holder.iconView.setImageResource(R.drawable.ic_va_aktif_lainlain);
                    holder.amountView.setText(CurrencyFormatter.formatRupiah(jumlah));

                    holder.titleView.setTextAppearance(context, R.style.belum_bayar);
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                } else if (sisa > 0 && sisa < jumlah && (tipe.contentEquals("lain")||tipe.contentEquals("tag"))) {
                    holder.iconView.setImageResource(R.drawable.ic_cicilan_lainlain);
                    holder.amountView.setText(CurrencyFormatter.formatRupiah(jumlah));

                    holder.titleView.setTextAppearance(context, R.style.belum_bayar);
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }

            // Runs after the status branches, so the row ends with the pressed colour when
            // selected is "1" and white for any other value.
            if (selected.equals("1")){
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorRecycleviewItemPressed));
            } else{
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Item onclick
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the position captured at bind time. The value from
                    // holder.getAdapterPosition() only blocks the call when it is NO_POSITION.
                    selectedPosition = holder.getAdapterPosition();
                    if (selectedPosition != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemClick(position, holder.itemView);
                        }
                    }
                }
            });
        } else {
            // An incomplete row is hidden through its container rather than removed, so
            // getItemCount still counts it.
            holder.containerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class OtherCostViewHolder extends RecyclerView.ViewHolder {

        ParentingTextView titleView, amountView;
        ImageView iconView;
        RelativeLayout containerView;

        public OtherCostViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_biayalain_judul);
            amountView = itemView.findViewById(R.id.item_biayalain_tagihan);
            iconView = itemView.findViewById(R.id.item_biayalain_img);
            containerView = itemView.findViewById(R.id.item_biayalain_parent);
        }
    }
}
