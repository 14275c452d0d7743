/*
 * Binds chat messages from a local list to two row layouts, one for the user's own messages and
 * one for the school's, picked per position by getItemViewType. Callers grow the list with append
 * and prepend, and must then notify the RecyclerView themselves. Each bind finds the day header by
 * comparing a message's formatted date with the previous row's. It also loads an image from a
 * local file or from the school's server, and sets the sending state from markers in unix. Taps on
 * an image or file box go to the OnItemClickListener with the position read at tap time.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalLiveChat;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.FileActionListener;
import com.melririo.android.view.widget.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the messages of one chat category in the order given (oldest first), so a position is
 * also the index in LocalLiveChat.getPesanX(), which ChatPresenter.openChatAttachment reads.
 * Own messages (me "1") sit on the right with their sending state; the school's sit on the left
 * with the sender's name. Type 0 is text, 1 an image with an optional caption, 2 a file.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * View types returned by getItemViewType and read back in onCreateViewHolder to pick the
     * layout.
     */
    private static final int TYPE_SAYA = 1;
    private static final int TYPE_SEKOLAH = 0;

    /**
     * Used only by namaFile for its fallback string; the rest of the binding reads the holder's
     * own context.
     */
    Context context;
    /**
     * The adapter's own copy, so append and prepend never touch the list the caller passed in.
     */
    List<LocalLiveChat> items;
    /**
     * Both listeners are optional; binding and clicks skip them while they are null.
     */
    OnItemClickListener itemClickListener;
    FileActionListener fileActionListener;

    public ChatAdapter(Context context, List<LocalLiveChat> items) {
        this.context = context;
        // A null list gives an empty adapter rather than a failure in getItemCount.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<LocalLiveChat>();
    }

    /**
     * Adds newer messages at the end.
     */
    public void append(List<LocalLiveChat> newer) {
        // No notify call is made here, so the caller must follow with notifyItemRangeInserted at
        // the old size, or the view and the list disagree.
        items.addAll(newer);
    }

    /**
     * Adds an older page in front, keeping its order.
     */
    public void prepend(List<LocalLiveChat> older) {
        // Every existing item moves down by older.size(): after prepending 20 messages the former
        // first one sits at position 20 and its date header now depends on position 19, so it
        // needs a rebind along with the insert notification.
        items.addAll(0, older);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFileActionListener(FileActionListener fileActionListener) {
        this.fileActionListener = fileActionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the constant, so a null me gives the school's layout instead of a
        // NullPointerException.
        return LocalLiveChat.IS_ME.equals(items.get(position).getMe()) ? TYPE_SAYA : TYPE_SEKOLAH;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two layouts need not hold the same views; findViewById leaves a missing one null,
        // which is why pengirimView and statusView are checked before use.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_SAYA ? R.layout.item_chat_saya : R.layout.item_chat_sekolah, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, int position) {
        LocalLiveChat chat = items.get(position);
        // Read on each bind, so a language change shows on rows as they are rebound; 1 is English
        // and anything else, including the default 0, is Indonesian.
        boolean english = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1;

        // The date shows above the first message of each day.
        String tanggal = formatTanggal(chat.getWaktu(), english);
        // Both strings go through the same formatter, so a message at 23:50 on 25 March and one at
        // 00:10 on 26 March differ and the second gets a header. An unparseable waktu falls back
        // to its raw text, so such a message gets a header unless its neighbour's text is
        // identical.
        if (position == 0 || !tanggal.equals(formatTanggal(items.get(position - 1).getWaktu(), english))) {
            holder.tanggalView.setText(tanggal);
            holder.tanggalView.setVisibility(View.VISIBLE);
        } else {
            holder.tanggalView.setVisibility(View.GONE);
        }
        if (fileActionListener != null) {
            // Called for every bound row, whether or not its header is visible.
            fileActionListener.showDateHeader(position, tanggal);
        }

        if (holder.pengirimView != null) {
            holder.pengirimView.setText(chat.getPengirim());
        }

        // A null type counts as plain text.
        int type = chat.getType() == null ? 0 : chat.getType();
        String pesan = chat.getPesan();
        // Visibility is set in both directions because holders are recycled; otherwise an image or
        // file box from an earlier row would stay on a text row.
        holder.gambarView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        holder.fileView.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        if (type == 1) {
            // A null url becomes empty, fails the local-path test and is requested from the
            // server.
            String url = chat.getUrl() == null ? "" : chat.getUrl();
            // Files this device sent lie in the app folder; the others come from the school server.
            if (url.contains("SchoolPortal/SchoolPortal")) {
                Picasso.get().load(new File(url)).fit().centerCrop().into(holder.gambarView);
            } else {
                // The host starts with the stored school key, with a fixed default when none is
                // saved.
                Picasso.get().load("https://" + PrefsHelper.getString(NotificationKeys.USER_SEKOLAH_KEY, "tester")
                        + ".campus-portal.example/" + url).fit().centerCrop().into(holder.gambarView);
            }
        } else if (type == 2) {
            holder.fileNamaView.setText(namaFile(chat, english));
        }
        // Null or empty text hides the bubble, so an image without a caption shows only the
        // picture.
        if (pesan != null && !pesan.isEmpty()) {
            holder.pesanView.setText(pesan);
            holder.pesanView.setVisibility(View.VISIBLE);
        } else {
            holder.pesanView.setVisibility(View.GONE);
        }

        // Empty when waktu does not parse.
        holder.waktuView.setText(formatJam(chat.getWaktu()));

        if (holder.statusView != null) {
            // "kosong" marks a message not yet confirmed by the server, "gagal" one that failed.
            String unix = chat.getUnix() == null ? "" : chat.getUnix();
            if (unix.contains("kosong")) {
                holder.statusView.setText(english ? R.string.chat_status_mengirim_eng : R.string.chat_status_mengirim);
                holder.statusView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.chat_status_mengirim));
            } else if (unix.contains("gagal")) {
                holder.statusView.setText(english ? R.string.chat_status_gagal_eng : R.string.chat_status_gagal);
                holder.statusView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.chat_status_gagal));
            } else {
                holder.statusView.setText(english ? R.string.chat_status_terkirim_eng : R.string.chat_status_terkirim);
                holder.statusView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.chat_status_terkirim));
            }
        }

        View.OnClickListener attachmentClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time rather than captured from position, so the index stays right
                // after a prepend shifts rows without rebinding them.
                int selectedPosition = holder.getAdapterPosition();
                // A click with no adapter position, or before any listener is set, is ignored.
                if (itemClickListener != null && selectedPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(selectedPosition, view);
                }
            }
        };
        // Only the image and file boxes respond; tapping the text does nothing.
        holder.gambarView.setOnClickListener(attachmentClick);
        holder.fileView.setOnClickListener(attachmentClick);
    }

    /**
     * The title, else the last part of the url, else a plain word.
     */
    private String namaFile(LocalLiveChat chat, boolean english) {
        // For example, no title and the url "files/report.pdf" give "report.pdf".
        if (chat.getTitle() != null && !chat.getTitle().isEmpty()) {
            return chat.getTitle();
        }
        if (chat.getUrl() != null && !chat.getUrl().isEmpty()) {
            return new File(chat.getUrl()).getName();
        }
        return context.getString(english ? R.string.chat_berkas_eng : R.string.chat_berkas);
    }

    private Date parseWaktu(String waktu) {
        try {
            // A new formatter is made on each call, and parse also throws for a null waktu. Every
            // failure becomes null so that callers fall back.
            return new SimpleDateFormat(LocalLiveChat.FORMAT_DATE, Locale.US).parse(waktu);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "25 Maret 2024" or "25 March 2024"; the stored text when it does not parse.
     */
    private String formatTanggal(String waktu, boolean english) {
        Date date = parseWaktu(waktu);
        if (date == null) {
            return waktu == null ? "" : waktu;
        }
        // Month names follow the locale: English ones, or Indonesian ones from the "in"/"ID"
        // locale.
        return new SimpleDateFormat("dd MMMM yyyy", english ? Locale.ENGLISH : new Locale("in", "ID")).format(date);
    }

    private String formatJam(String waktu) {
        Date date = parseWaktu(waktu);
        // Locale.US keeps the digits Western whatever the device language is.
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /**
     * Looks each view up once per inflated row; fields stay null for ids the chosen layout lacks.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView tanggalView, pengirimView, pesanView, waktuView, statusView, fileNamaView;
        ImageView gambarView;
        LinearLayout fileView;

        public ChatViewHolder(View itemView) {
            super(itemView);

            tanggalView = itemView.findViewById(R.id.item_chat_tanggal);
            pengirimView = itemView.findViewById(R.id.item_chat_pengirim);
            gambarView = itemView.findViewById(R.id.item_chat_gambar);
            fileView = itemView.findViewById(R.id.item_chat_file);
            fileNamaView = itemView.findViewById(R.id.item_chat_file_nama);
            pesanView = itemView.findViewById(R.id.item_chat_pesan);
            waktuView = itemView.findViewById(R.id.item_chat_waktu);
            statusView = itemView.findViewById(R.id.item_chat_status);
        }
    }
}
