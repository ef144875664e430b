/*
 * Shows a list of ComplainCategoryItem objects in a spinner, drawing each as a
 * category_spinner_row whose text is the item's category name. The closed spinner and its
 * drop-down both go through the same row builder. The list handed to the superclass is also kept
 * here, so positions line up.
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

public class CategoryAdapter extends ArrayAdapter<ComplainCategoryItem> {

    private Activity activity;
    private List<ComplainCategoryItem> data;
    /**
     * Scratch holder overwritten on every row build; it carries no meaning between calls.
     */
    ComplainCategoryItem tempValues = null;
    LayoutInflater inflater;

    public CategoryAdapter(Activity activitySpinner, int textViewResourceId,
                           List<ComplainCategoryItem> objects) {
        // The superclass gets the same list, so its item count bounds the positions later passed
        // to getCustomView.
        super(activitySpinner, textViewResourceId, objects);

        /********** Take passed values **********/
        activity = activitySpinner;
        data = objects;


        /***********  Layout inflater used to inflate the row layout **********************/
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * Drop-down rows and the closed spinner share one builder, so both look the same.
     */
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    // Builds the view for a single spinner row
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /********** Inflate category_spinner_row layout for each row ************/
        View row = inflater.inflate(R.layout.category_spinner_row, parent, false);


        tempValues = null;
        // A position beyond the list makes data.get throw IndexOutOfBoundsException.
        tempValues = data.get(position);

        TextView txtCategoryName = (TextView) row.findViewById(R.id.category_item);

        // Set values for spinner each row
        txtCategoryName.setText(tempValues.getCategoryName());

        return row;
    }
}
