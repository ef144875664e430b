/*
 * Feeds a list of StatusEnumItem into a spinner. The closed view and each drop-down row are both
 * built by getCustomView, which shows only the item's statusName in a category_spinner_row layout.
 * The list passed in is kept both by ArrayAdapter and by the data field.
 */
package com.alnora.myapartment.complain;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.util.List;

public class StatusAdapter extends ArrayAdapter<StatusEnumItem> {

    /**
     * Overwritten on each getCustomView call with the item being drawn; it holds no state between
     * calls.
     */
    StatusEnumItem tempValues = null;
    LayoutInflater inflater;
    private Activity activity;
    private List<StatusEnumItem> data;

    public StatusAdapter(Activity activityContext, int textViewResourceId, List<StatusEnumItem> objects ) {
        super(activityContext, textViewResourceId, objects);
        activity = activityContext;
        data = objects;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row on every call and ignores convertView. The position indexes data
     * directly, so it must be within the list's bounds.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = inflater.inflate(R.layout.category_spinner_row, parent, false);
        tempValues = null;
        tempValues = data.get(position);

        TextView categoryName = (TextView)row.findViewById(R.id.category_item);
        categoryName.setText(tempValues.getStatusName());

        return row;
    }
}
