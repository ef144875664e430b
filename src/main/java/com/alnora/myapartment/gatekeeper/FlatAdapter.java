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

/**
 * Shows block and flat number in both the spinner and its dropdown.
 */
public class FlatAdapter extends ArrayAdapter<FlatIem> {

    private List<FlatIem> data;

    LayoutInflater inflater;

    FlatIem tempValues = null;

    private Activity activitySpinner;

    /**
     * The list is kept as data and also passed to super, so rows read the same list the adapter
     * counts.
     */
    public FlatAdapter(Activity activitySpinner, int txtViewResourceId, List<FlatIem> objects) {
        super(activitySpinner, txtViewResourceId, objects);
        /********** Take passed values **********/
        data = objects;
        /***********  Layout inflater for the row layout **********************/
        inflater = (LayoutInflater) activitySpinner.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // This funtion called for each row ( Called data.size() times )
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return  getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /********** Inflate category_spinner_row for each row ************/
        View row = inflater.inflate(R.layout.category_spinner_row, parent, false);

        /***** Get each Model object from Arraylist ********/
        tempValues = null;
        // The position must be below data.size().
        tempValues = data.get(position);

        TextView label        = (TextView)row.findViewById(R.id.category_item);

        // No separator: block "A" and flat "101" show as "A101". A null part shows as "null".
        StringBuilder categoryDisplay = new StringBuilder();
        categoryDisplay.append(tempValues.getBlock() + tempValues.getFlatNo());

        label.setText(categoryDisplay.toString());

        // A new row is inflated on every call, and convertView is never reused.
        return row;
    }
}
