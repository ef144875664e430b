/*
 * Spinner adapter over VisitingFlatInfo that shows only each flat's name. getView and
 * getDropDownView share getCustomView, so the closed spinner and the drop-down look the same.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnora.myapartment.R;

import java.util.List;

public class VisitingFlatAdapter extends ArrayAdapter<VisitingFlatInfo> {

    private Activity activitySpinner;
    LayoutInflater inflater;
    private List<VisitingFlatInfo> data;
    VisitingFlatInfo tempValues = null;

    public VisitingFlatAdapter(Activity activitySpinner, int textViewResourceId, List<VisitingFlatInfo> objects) {
        // The text view resource id is passed to ArrayAdapter, but getView and getDropDownView are
        // overridden, so rows always come from category_spinner_row.
        super(activitySpinner, textViewResourceId, objects);
        data = objects;
        // Assign the layout inflater service
        inflater = (LayoutInflater) activitySpinner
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
     * Ignores convertView and inflates a fresh row each time, trading view reuse for simplicity.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.category_spinner_row, parent, false);

        return setUpView(row, position);
    }


    private View setUpView(View row, int position) {

        // tempValues is shared adapter state, overwritten on every call. It only reflects the row
        // bound most recently.
        tempValues = null;
        // position must be inside data; an index out of range throws here.
        tempValues = data.get(position);

        TextView label = row.findViewById(R.id.category_item);
        label.setText(tempValues.getFlatName());
        return row;
    }

}
