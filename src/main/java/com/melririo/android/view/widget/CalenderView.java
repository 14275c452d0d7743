/*
 * A month calendar whose grid starts weeks on Monday, with day labels in English or Indonesian per
 * the language preference. Construction inflates the layout, sets labels, reads attributes, fills
 * the grid via refresh and attaches the click handler, in that order. updateCalendar builds 35 or
 * 42 Date cells and hands them, with an optional set of LocalModelAbsen entries, to a
 * CalendarAdapter. Taps on dates of the selected month notify the DateSelectListener and move a
 * circle highlight from the previously tapped cell to the new one.
 */
package com.melririo.android.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melririo.android.R;
import com.melririo.android.StyleableIds;
import com.melririo.android.model.local.LocalModelAbsen;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CalenderView extends LinearLayout {
    private String dateFormatPattern;

    private LinearLayout header;
    private GridView grid;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MM yyyy");
    /**
     * Must be set before the first tap on a date of the selected month; the click handler calls it
     * without a null check.
     */
    private DateSelectListener eventHandler = null;
    /**
     * Captured at construction; updateCalendar only works on a clone, so refresh keeps showing the
     * month current at construction.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date selectedDate;
    private int selectedPosition = 0;
    /**
     * Static, so the count set by the latest updateCalendar call on any instance, 35 or 42, is
     * shared by all of them.
     */
    private static int cellCount = 42;
    private int daysInMonth;

    TextView mondayLabel, tuesdayLabel, wednesdayLabel, thursdayLabel, fridayLabel, saturdayLabel, sundayLabel;

    public CalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedDate = new Date();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calenderview, this);
        header = findViewById(R.id.calendar_header);
        grid = findViewById(R.id.calendar_grid);

        mondayLabel = findViewById(R.id.senin);
        tuesdayLabel = findViewById(R.id.selasa);
        wednesdayLabel = findViewById(R.id.rabu);
        thursdayLabel = findViewById(R.id.kamis);
        fridayLabel = findViewById(R.id.jumat);
        saturdayLabel = findViewById(R.id.sabtu);
        sundayLabel = findViewById(R.id.minggu);
        // Labels are set before the grid fills; their Monday-first order matches the cell offset
        // computed in updateCalendar.
        setDayLabels();

        readAttributes(attrs);

        refresh();

        setupGridClick();
    }

    private void readAttributes(AttributeSet attrs) {
        // The TypedArray is recycled in finally, so it is released even if reading throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.CalendarView);
        try {
            dateFormatPattern = a.getString(0);
            if (dateFormatPattern == null)
                dateFormatPattern = "MMM yyyy";
        } finally {
            a.recycle();
        }
    }

    private void setupGridClick() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date date = (Date) parent.getItemAtPosition(position);
                // Taps on leading or trailing days from neighbouring months fail this check and
                // are ignored.
                if (monthFormat.format(date).equals(monthFormat.format(selectedDate))) {
                    eventHandler.onDateSelected(date);
                    float scale = getContext().getResources().getDisplayMetrics().density;
                    RelativeLayout box = (RelativeLayout) view;
                    box.setGravity(Gravity.CENTER);
                    View background = view.findViewById(R.id.calender_background_dua);
                    background.setVisibility(GONE);
                    ImageView marker = view.findViewById(R.id.calender_keterangan);
                    marker.setVisibility(VISIBLE);
                    // Pins the cell's current size in its layout params so swapping the background
                    // does not resize it.
                    box.getLayoutParams().height = box.getHeight();
                    box.getLayoutParams().width = box.getWidth();
                    box.setBackgroundResource(R.drawable.circle_select);

                    // Remove previous selected
                    if (selectedPosition != -1 && selectedPosition != position) {
                        // Guards an index left from a longer month: a tap at 38 in a 42-cell
                        // month, then a switch to a 35-cell month, falls back to 0.
                        if (selectedPosition >= cellCount) selectedPosition = 0;
                        // getChildAt indexes the grid's laid-out children, so this matches the
                        // adapter position only while every cell is on screen.
                        RelativeLayout prevBox = (RelativeLayout) grid.getChildAt(selectedPosition);
                        View prevBackground = grid.getChildAt(selectedPosition).findViewById(R.id.calender_background_dua);
                        ImageView prevMarker = grid.getChildAt(selectedPosition).findViewById(R.id.calender_keterangan);
                        prevBox.setBackgroundColor(Color.WHITE);
                        prevBox.setGravity(Gravity.CENTER);
                        prevBackground.setVisibility(VISIBLE);
                        prevMarker.setVisibility(GONE);
                        box.getLayoutParams().height = box.getHeight();
                        box.getLayoutParams().width = box.getWidth();
                    }

                    selectedPosition = position;
                }
            }
        });
    }

    private void setDayLabels() {
        // Preference value 1 selects English labels; any other value, including the default 0,
        // selects Indonesian.
        if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1){
            mondayLabel.setText(getResources().getText(R.string.senin_eng));
            tuesdayLabel.setText(getResources().getText(R.string.selasa_eng));
            wednesdayLabel.setText(getResources().getText(R.string.rabu_eng));
            thursdayLabel.setText(getResources().getText(R.string.kamis_eng));
            fridayLabel.setText(getResources().getText(R.string.jumat_eng));
            saturdayLabel.setText(getResources().getText(R.string.sabtu_eng));
            sundayLabel.setText(getResources().getText(R.string.minggu_eng));
        } else {
            mondayLabel.setText(getResources().getText(R.string.senin_indo));
            tuesdayLabel.setText(getResources().getText(R.string.selasa_indo));
            wednesdayLabel.setText(getResources().getText(R.string.rabu_indo));
            thursdayLabel.setText(getResources().getText(R.string.kamis_indo));
            fridayLabel.setText(getResources().getText(R.string.jumat_indo));
            saturdayLabel.setText(getResources().getText(R.string.sabtu_indo));
            sundayLabel.setText(getResources().getText(R.string.minggu_indo));
        }
    }

    public void refresh() {
        // With a null date and null set, the stored calendar's month is shown and the adapter gets
        // no selection data.
        updateCalendar(null, null);
    }

    // Fill in all the dates of the shown month
    public void updateCalendar(Date calledDate, HashSet<LocalModelAbsen> count) {
        ArrayList<Date> cells = new ArrayList<>();
        Calendar calendar = (Calendar) this.calendar.clone();

        // set the date to the beginning of the month
        if(calledDate == null){
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }else {
            // A given date also becomes the new selected month, which the tap filter compares
            // against.
            selectedDate = calledDate;
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
            String year = simpleDateformat.format(calledDate);
            // Year comes from formatting with "yyyy" and month from getMonth, both in the default
            // time zone; the month is zero-based, as Calendar.set expects.
            calendar.set(Integer.parseInt(year), calledDate.getMonth(), 1);
        }

        // determine the cell for current month's beginning, weeks start on Monday
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (monthBeginningCell < 0) monthBeginningCell += 7;

        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);
        cellCount = 35;
        // Example: a 31-day month starting on Sunday needs 6 + 31 = 37 cells, over 35, so six rows
        // of 42; a 28-day month starting on Monday fits in 35.
        if (monthBeginningCell + daysInMonth > 35) {
            cellCount = 42;
        }

        // fill cells
        while (cells.size() < cellCount) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }


        // update grid
        grid.setAdapter(new CalendarAdapter(getContext(), cells, calledDate, count));
    }

    public void setEventHandler(DateSelectListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

}
