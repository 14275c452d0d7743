/*
 * Fills a grid of twelve school-year months, Juli through Juni, with payment status icons for
 * monthly fee records (LocalSPP). getView maps each cell to its calendar month and applies a
 * stored item height. It then checks every record against the cell through updateStatusIcon and
 * highlights the cell of the current month. The cell's icon and label views are kept in fields
 * that getView sets and updateStatusIcon draws into, so updateStatusIcon draws into the cell most
 * recently given to getView.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalSPP;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.DateFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SppAdapter extends BaseAdapter {

    Context context;
    List<LocalSPP> sppList;
    ConstraintLayout containerLayout;
    ImageView iconView;
    TextView labelView;
    DateFormat dateFormat;
    Locale locale;
    GregorianCalendar calendar;

    /**
     * Cell labels in school-year order: index 0 is Juli and index 6 is Januari. The array length
     * sets the cell count.
     */
    String[] monthNames = {"Juli", "Agustus", "September", "Oktober", "November", "Desember", "Januari", "Februari", "Maret", "April", "Mei", "Juni"};

    /**
     * Month number of the record being checked, parsed from getBulan in the loop in getView.
     */
    int bulan;

    public SppAdapter(Context context, List<LocalSPP> sppList) {
        this.context = context;
        this.sppList = sppList;
    }

    /**
     * Sets iconView only when record index falls in this cell, i.e. bulan + monthShift == position
     * + 1. For example, bulan 1 with +6 gives 7, which is position 6 (Januari); bulan 7 with -6
     * gives 1, which is position 0 (Juli). The first matching branch wins. It uses the iconView
     * assigned last in getView, so it must only be called from there after that assignment.
     * Non-numeric bulan, terbayar or spp values throw NumberFormatException.
     */
    public void updateStatusIcon(int index, int position, int monthShift) {

        // A "va" record that is not active ("0") and has nothing paid shows the unpaid icon.
        if ((Integer.parseInt(sppList.get(index).getBulan()) + monthShift == position + 1) && (Integer.parseInt(sppList.get(index).getTerbayar().toString()) == 0) && (sppList.get(index).getTipe().equalsIgnoreCase("va")) && (sppList.get(index).getActive().equalsIgnoreCase("0"))) {
            iconView.setImageResource(R.drawable.ic_check_belum_bayar_2);
        }
        else if((Integer.parseInt(sppList.get(index).getBulan()) + monthShift == position + 1) && (sppList.get(index).getTipe().equalsIgnoreCase("va")) && (sppList.get(index).getActive().equalsIgnoreCase("1"))) {
            // An active "va" record shows the active-VA icon, whatever has been paid.
            iconView.setImageResource(R.drawable.ic_check_va_aktif);
        }
        else if ((Integer.parseInt(sppList.get(index).getBulan()) + monthShift == position + 1) && (sppList.get(index).getTipe().equalsIgnoreCase("spp")) && (Integer.parseInt(sppList.get(index).getTerbayar().toString()) == Integer.parseInt(sppList.get(index).getSpp()))) {
            // An "spp" record shows the paid icon only when terbayar equals spp exactly. A partly
            // paid "spp" record matches no branch and leaves the icon as it was.
            iconView.setImageResource(R.drawable.ic_check_sudah_bayar);
        }

        else if((Integer.parseInt(sppList.get(index).getBulan()) + monthShift == position + 1) && (sppList.get(index).getTipe().equalsIgnoreCase("va")) && (Integer.parseInt(sppList.get(index).getSpp()) - Integer.parseInt(sppList.get(index).getTerbayar().toString())) > 0 && (sppList.get(index).getActive().equalsIgnoreCase("0"))) {
            // Only an inactive "va" record with something paid reaches this branch, since nothing
            // paid was caught by the first one. For example, spp 100000 and terbayar 40000 leave
            // 60000 owed, which gives the instalment icon.
            iconView.setImageResource(R.drawable.ic_check_cicilan);

        }

    }

    @Override
    public int getCount() {
        // Always twelve cells, however many records sppList holds.
        return monthNames.length;
    }

    @Override
    public Object getItem(int i) {
        return monthNames.length;
    }

    @Override
    public long getItemId(int i) {
        return monthNames.length;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        int calendarMonth;
        // Cell position 0 counts as month 1 here, so Juli at position 0 gets calendarMonth 7 and
        // Januari at position 6 gets calendarMonth 1.
        int month = position + 1;

        // The list starts at July, so shift the position to the calendar month
        if (month <= 6) {
            calendarMonth = month + 6;
        }
        else {
            calendarMonth = month - 6;
        }

        // Recycled views are reused, so the code below sets each field for this cell rather than
        // assuming the view is blank.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pembayaran, viewGroup, false);
        }

        locale = new Locale("in", "ID");
        dateFormat = new SimpleDateFormat("MMMM", locale);
        calendar = new GregorianCalendar();

        containerLayout = view.findViewById(R.id.item_pembayaran);

        labelView = view.findViewById(R.id.item_pembayaran_textview);
        iconView = view.findViewById(R.id.item_pembayaran_imageview);

        // A stored height above zero replaces the row height from the layout, and the default of 0
        // keeps the inflated height. The cast needs the row's parent to be an AbsListView, such as
        // a GridView.
        int itemHeight = PrefsHelper.getInt(NotificationKeys.SPP_ITEM_HEIGHT_KEY, 0);
        if(itemHeight > 0)
            ((AbsListView.LayoutParams) containerLayout.getLayoutParams()).height = itemHeight;

        // With a null list the cell is returned with only the height applied. Its icon, label and
        // colours keep whatever the view had.
        if (sppList != null) {

            // Every record is checked for every cell, so when several records map to one month,
            // the last matching one sets the icon. A month with no matching record shows none.
            iconView.setImageDrawable(null);
            for (int i = 0; i < sppList.size(); i++) {

                if (sppList.get(i).getBulan() != null) {

                    // Each record's month picks its shift: months 1 to 6 add 6 and months 7 to 12
                    // subtract 6, which puts January at cell 6 and July at cell 0. Records with a
                    // null month are skipped.
                    bulan = Integer.parseInt(sppList.get(i).getBulan());

                    if (bulan <= 6) {
                        updateStatusIcon(i, position, 6);
                    } else {
                        updateStatusIcon(i, position, -6);
                    }
                }
            }

            // The typeface is reset first, so a recycled cell that was once the current month does
            // not stay bold.
            labelView.setTypeface(null, Typeface.NORMAL);

            // Date.getMonth counts from zero, hence the +1 before comparing with calendarMonth.
            // Only the current month's cell gets the bold label and the primary-colour background.
            if ((new Date().getMonth() + 1) == calendarMonth) {
                labelView.setTypeface(null, Typeface.BOLD);
                containerLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            } else {
                containerLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            calendar.set(Calendar.MONTH, calendarMonth - 1);

            // With LANGUAGE_KEY 1 the Indonesian month name goes through DateFormatter.translate.
            // Otherwise it is shown as stored.
            labelView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1? DateFormatter.translate(monthNames[position]):monthNames[position]);
        }

        return view;

    }
}
