/*
 * Adapts a list of apartments to a spinner, drawing the closed selection and each dropdown entry
 * with the same spinner_item row, which shows the apartment name.
 */
package com.alnora.myapartment.contact;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ApartmentItem;

import java.util.List;

public class DropDownListSpinner extends ArrayAdapter<ApartmentItem> {

    private Activity activitySpinner;
    private List<ApartmentItem> data;
    ApartmentItem tempValues = null;
    LayoutInflater inflater;

    public DropDownListSpinner(
            Activity activitySpinner,
            int textViewResourceId,
            List<ApartmentItem> objects
    ) {
        // The resource id goes only to ArrayAdapter; the rows built here always use spinner_item
        // instead.
        super(activitySpinner, textViewResourceId, objects);
        /********** Take passed values **********/
        this.data = objects;
        /***********  Layout inflater for the row layout **********************/
        inflater = (LayoutInflater) activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both views go through getCustomView, so the dropdown entries and the selected entry look
     * alike.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Inflates a fresh row showing the apartment name at the given position
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new row.
        View row = inflater.inflate(R.layout.spinner_item, parent, false);
        /***** Get each Model object from Arraylist ********/
        tempValues = null;
        // position must be within the list given to the constructor; tempValues is a shared field
        // that each call overwrites.
        tempValues = data.get(position);

        ((TextView) row.findViewById(R.id.category_item)).setText(tempValues.getApartmentName());


        return row;
    }
}
