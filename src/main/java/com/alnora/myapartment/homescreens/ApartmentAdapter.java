/*
 * Shows a list of ApartmentItem objects as rows that display only each apartment's name. The same
 * row is used for both the closed view and the drop-down list. Both getView and getDropDownView
 * hand off to getCustomView, so the two always look the same.
 */
package com.alnora.myapartment.homescreens;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.util.List;

public class ApartmentAdapter extends ArrayAdapter<ApartmentItem> {

    /**
     * This is the same list that was passed to super, so getCustomView reads by position from the
     * list the base adapter counts.
     */
    private List<ApartmentItem> data;
    ApartmentItem tempValues = null;
    LayoutInflater inflater;
    private Activity activitySpinner;

    public ApartmentAdapter(Activity activitySpinner, int textViewResourceId, List<ApartmentItem> objects) {
        super(activitySpinner, textViewResourceId, objects);
        data = objects;
        inflater = (LayoutInflater) activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused. Passing parent with
        // false takes layout params from the parent without attaching the row to it.
        View row = inflater.inflate(R.layout.category_spinner_row, parent, false);
        tempValues = null;
        // position comes from the base adapter and is within 0 to the list size minus one, so get
        // does not go out of bounds.
        tempValues = data.get(position);

        TextView label = (TextView) row.findViewById(R.id.category_item);
        label.setText(tempValues.getApartmentName());

        return row;
    }
}
