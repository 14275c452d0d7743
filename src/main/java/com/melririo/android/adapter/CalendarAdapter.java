/*
 * Renders one cell of an attendance month grid for each Date in the list, and colours it from the
 * attendance records passed in. getView reads day, month and year through the legacy Date getters
 * (month counted from 0, year minus 1900) and compares them field by field, ignoring time of day.
 * The first record matching the cell's day picks a circle drawable for the secondary background.
 * The cell is then bolded and ringed if it is today inside the selected month, or greyed with its
 * markers hidden if it lies outside that month.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalModelAbsen;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class CalendarAdapter extends ArrayAdapter<Date> {

    /**
     * Decides which month counts as current; when null, getView replaces it with the present
     * moment on first use.
     */
    Date selectedDate;
    RelativeLayout backgroundLayout;
    Context context;
    TextView dayText;
    ImageView marker;
    View secondaryBackground;
    /**
     * Attendance and holiday records; when null, no cell gets a status circle.
     */
    private HashSet<LocalModelAbsen> absences;
    private LayoutInflater inflater;

    public CalendarAdapter(Context context, ArrayList<Date> days, Date selectedDate, HashSet<LocalModelAbsen> events) {
        super(context, R.layout.calender_day, days);
        this.context = context;
        this.selectedDate = selectedDate;
        this.absences = events;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Date date = getItem(position);
        // Taken fresh for each cell, so the today highlight follows the clock whenever cells are
        // redrawn.
        Date today = new Date();

        int day, month, year;

        day = date.getDate();
        month = date.getMonth();
        year = date.getYear();


        if (this.selectedDate == null) {
            this.selectedDate = new Date();
        }

        if (view == null)
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs on every call, whether or not a recycled view was passed, so colours and visibility
        // never carry over from an earlier cell.
        view = inflater.inflate(R.layout.calender_day, parent, false);

        //set Date textview
        dayText = view.findViewById(R.id.calender_text);

        //set marker
        marker = view.findViewById(R.id.calender_keterangan);
        // Starts hidden, and no branch below makes the primary marker visible; the status shows
        // only through secondaryBackground.
        marker.setVisibility(View.GONE);
        //set backgroud
        backgroundLayout = view.findViewById(R.id.calender_background);
        secondaryBackground = view.findViewById(R.id.calender_background_dua);


        if (absences != null) {
            // keterangan must not be null, or equals throws. The presenter's set keeps insertion
            // order, holidays first, so a holiday wins over a record of the same day.
            for (LocalModelAbsen e : absences) {

                // Matches on calendar day only, so a record at any hour of that day counts.
                if (e.tanggal.getDate() == day && e.tanggal.getMonth() == month && e.tanggal.getYear() == year) {

                    /** get color marker from event type */
                    if (!e.keterangan.equals("masuk")) {
                        if (e.keterangan.equals("izin")) {
                            // hide primary marker
                            marker.setVisibility(View.GONE);
                            marker.setBackgroundResource(R.drawable.circle_ijin);

                            // make it visible
                            secondaryBackground.setVisibility(View.VISIBLE);
                            secondaryBackground.setBackgroundResource(R.drawable.circle_ijin);

                        } else if (e.keterangan.equals("sakit")) {
                            // hide primary marker
                            marker.setVisibility(View.GONE);
                            marker.setBackgroundResource(R.drawable.circle_sakit);

                            // make it visible
                            secondaryBackground.setVisibility(View.VISIBLE);
                            secondaryBackground.setBackgroundResource(R.drawable.circle_sakit);

                        } else if (e.keterangan.equals("tanpa keterangan")) {
                            // hide primary marker
                            marker.setVisibility(View.GONE);
                            marker.setBackgroundResource(R.drawable.circle_alpha);

                            // make it visible
                            secondaryBackground.setVisibility(View.VISIBLE);
                            secondaryBackground.setBackgroundResource(R.drawable.circle_alpha);

                        } else if (e.keterangan.equals("libur")) {
                            // hide primary marker
                            marker.setVisibility(View.GONE);
                            marker.setBackgroundResource(R.drawable.circle_hari_libur);

                            // make it visible
                            secondaryBackground.setVisibility(View.VISIBLE);
                            secondaryBackground.setBackgroundResource(R.drawable.circle_hari_libur);

                        } else if (e.keterangan.equals("telat")){
                            marker.setVisibility(View.GONE);
                            marker.setBackgroundResource(R.drawable.circle_masuk);

                            secondaryBackground.setVisibility(View.VISIBLE);
                            secondaryBackground.setBackgroundResource(R.drawable.circle_masuk);
                        }
                    } else {
                        marker.setVisibility(View.GONE);
                        marker.setBackgroundResource(R.drawable.circle_masuk);

                        secondaryBackground.setVisibility(View.VISIBLE);
                        secondaryBackground.setBackgroundResource(R.drawable.circle_masuk);
                    }
                    // only the first record of this day is shown
                    break;
                }
            }
        }
        dayText.setTypeface(null, Typeface.NORMAL);
        // grey out dates outside the selected month
        if (month == this.selectedDate.getMonth() && year == this.selectedDate.getYear()) {
            // if is today
            if (today.getDate() == day && today.getMonth() == month && today.getYear() == year) {
                dayText.setTypeface(null, Typeface.BOLD);
                // Only the primary background gets the today circle, so a status circle on
                // secondaryBackground can show alongside it.
                backgroundLayout.setBackgroundResource(R.drawable.circle_today);
            }

        } else {
            // The text colour is set only here; cells inside the selected month keep the layout's
            // default colour.
            dayText.setTextColor(getContext().getResources().getColor(R.color.absensi_bukan_bulan_text));
            marker.setVisibility(View.GONE);
            secondaryBackground.setVisibility(View.GONE);
        }


        // Shows the day of month without padding, so the first nine days read as single digits.
        dayText.setText(String.valueOf(date.getDate()));
        return view;
    }
}
