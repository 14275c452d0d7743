/*
 * Shows a list of strings in a spinner, using the platform simple_list_item_1 row for both the
 * closed spinner and its open list. ThemedSpinnerAdapter.Helper supplies the inflater for dropdown
 * rows. A theme passed to setDropDownViewTheme therefore styles the popup rows separately from the
 * closed view.
 */
package com.melririo.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ThemedSpinnerAdapter;

import java.util.List;

/**
 * Adapter class untuk mengubah spinner menjadi dropdown
 */
public class DropDownAdapter extends ArrayAdapter implements ThemedSpinnerAdapter {

    private Context context;

    private List<String> items;

    private final ThemedSpinnerAdapter.Helper dropDownHelper;

    public DropDownAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.context = context;
        this.items = items;
        this.dropDownHelper = new ThemedSpinnerAdapter.Helper(context);
    }

    @Override
    public int getCount() {
        // Counts the list handed to the constructor, the same object the parent ArrayAdapter was
        // given.
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row is reused as it is and only its text is replaced, so it keeps the theme
        // it was first inflated with.
        if (view == null) {
            final LayoutInflater inflater = dropDownHelper.getDropDownViewInflater();
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        final TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(items.get(position));

        return view;
    }

    @Override
    public Resources.Theme getDropDownViewTheme() {
        return dropDownHelper.getDropDownViewTheme();
    }

    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        dropDownHelper.setDropDownViewTheme(theme);
    }
}
