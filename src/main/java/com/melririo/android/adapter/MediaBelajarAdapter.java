/*
 * Binds a list of LocalMediaBelajar records to item_media_belajar rows. Each row shows a file-type
 * icon, a capitalized title, a subject abbreviation and a download control. onCreateViewHolder
 * inflates the row and looks up its four views once. onBindViewHolder fills them from the record
 * at that position and attaches the download click handler again. A click goes to the
 * OnItemClickListener given to setItemClickListener, with the row's current adapter position and
 * the download view.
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
import com.melririo.android.model.local.LocalMediaBelajar;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MediaBelajarAdapter extends RecyclerView.Adapter<MediaBelajarAdapter.MediaBelajarViewHolder> {

    /**
     * Held by reference and read directly by getItemCount and every bind, so changes to the list
     * appear only after the owner notifies the adapter.
     */
    List<LocalMediaBelajar> mediaList;

    Context context;

    OnItemClickListener itemClickListener;

    /**
     * Adapter position of the last clicked download control. It starts at 0 and is overwritten on
     * each click, before the listener runs.
     */
    int selectedPosition = 0;


    public MediaBelajarAdapter(List<LocalMediaBelajar> mediaList, Context context) {
        this.mediaList = mediaList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MediaBelajarViewHolder holder, int position) {

         // The icon is chosen by an exact, case-sensitive match on getTipeFile. Office and PDF
         // types carry a leading dot, such as ".docx" or ".pdf", while images and videos use the
         // words "gambar" and "video". A type that matches no branch, such as ".DOCX" or ".txt",
         // loads nothing and leaves logoView as it is.
         if(mediaList.get(position).getTipeFile().equals(".docx") || mediaList.get(position).getTipeFile().equals(".docm") || mediaList.get(position).getTipeFile().equals(".dotx") || mediaList.get(position).getTipeFile().equals(".dotm")) {
            Picasso.get().load(R.drawable.ic_word).into(holder.logoView);
        }
        else if(mediaList.get(position).getTipeFile().equals(".xlsx") ||
                 mediaList.get(position).getTipeFile().equals(".xlsm") ||
                 mediaList.get(position).getTipeFile().equals(".xltx") ||
                 mediaList.get(position).getTipeFile().equals(".xltm") ||
                 mediaList.get(position).getTipeFile().equals(".xlsb") ||
                 mediaList.get(position).getTipeFile().equals(".xlam")){
            Picasso.get().load(R.drawable.ic_excel).into(holder.logoView);
        }
        else if(mediaList.get(position).getTipeFile().equals(".pdf")){
            Picasso.get().load(R.drawable.ic_pdf).into(holder.logoView);
        }
        else if(mediaList.get(position).getTipeFile().equals(".ppt") ||
                 mediaList.get(position).getTipeFile().equals(".pptx") ||
                 mediaList.get(position).getTipeFile().equals(".ppsx") ||
                 mediaList.get(position).getTipeFile().equals(".potx") ||
                 mediaList.get(position).getTipeFile().equals(".pptm") ||
                 mediaList.get(position).getTipeFile().equals(".sldx")){
            Picasso.get().load(R.drawable.ic_ppt).into(holder.logoView);
        }
        else if(mediaList.get(position).getTipeFile().equals("gambar")){
            Picasso.get().load(R.drawable.ic_gambar).into(holder.logoView);
        }
        else if(mediaList.get(position).getTipeFile().equals("video")){
            Picasso.get().load(R.drawable.ic_video).into(holder.logoView);
        }


        // Title and abbreviation both go through AppSessionHelper.capitalizeWords. The
        // abbreviation is then trimmed of surrounding whitespace.
        holder.judulView.setText(AppSessionHelper.getInstance().capitalizeWords(mediaList.get(position).getJudul()));
        holder.matpelView.setText(AppSessionHelper.getInstance().capitalizeWords(mediaList.get(position).getSingkatan()).trim());


        // A new handler is attached on every bind. It reads getAdapterPosition at click time
        // rather than the bound position, so it stays correct after items move.
        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = holder.getAdapterPosition();

                // NO_POSITION is ignored, as is a click made before any listener is set.
                if (itemClickListener != null && selectedPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(selectedPosition, holder.downloadView);
                }
            }

        });
    }

    @NonNull
    @Override
    public MediaBelajarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_belajar, parent, false);
        return new MediaBelajarViewHolder(itemView);
    }

    public class MediaBelajarViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView judulView, matpelView, downloadView;

        public MediaBelajarViewHolder(@NonNull View itemView) {

            super(itemView);

            logoView = itemView.findViewById(R.id.itemm_media_logo);
            judulView = itemView.findViewById(R.id.item_media_judul);
            matpelView = itemView.findViewById(R.id.item_media_matpel);
            downloadView = itemView.findViewById(R.id.item_media_download);

        }
    }

    /**
     * The handlers read this field on each click, so rows bound earlier also use a listener that
     * is set or replaced later.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
