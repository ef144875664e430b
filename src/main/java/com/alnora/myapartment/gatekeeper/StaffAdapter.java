/*
 * Spinner adapter that mixes heading rows and staff rows from a single list of Item. getView and
 * getDropDownView both go through getCustomView, which checks isSection to decide what to draw.
 * Section items are cast to StaffSectionItem and shown as a black, non-clickable heading. Every
 * other item is cast to StaffItem and shown as a gray name and mobile number.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alnora.myapartment.R;
import com.alnora.myapartment.item.Item;

import java.util.ArrayList;

public class StaffAdapter extends ArrayAdapter<Item> {
    private ArrayList<Item> items;
    LayoutInflater inflater;
    private Context context;
    /**
     * Keeps the same list reference it passes to ArrayAdapter, and fetches the layout inflater
     * once for every later row.
     */
    public StaffAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * Ignores the recycled convertView and inflates a new row on each call, so a heading view is
     * never reused for a staff row or the reverse. A null item returns the incoming convertView
     * unchanged, which may be null.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        Item i = items.get(position);

        if(i!=null) {
            if(i.isSection()){
                // An item whose isSection returns true must be a StaffSectionItem; any other class
                // throws ClassCastException here.
                StaffSectionItem si = (StaffSectionItem)i;
                convertView =inflater.inflate(R.layout.staff_selection_item, parent, false);
                // Removing both listeners and long-clickability keeps heading rows from reacting
                // to clicks or long presses.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                final AppCompatTextView sectionView = convertView.findViewById(R.id.staff_heading);
                sectionView.setText(si.getTitle());
                sectionView.setTextColor(Color.BLACK);
            }
            else {

                StaffItem ei = (StaffItem)i;
                convertView =inflater.inflate(R.layout.staff_item, parent, false);
                final AppCompatTextView staffName = convertView.findViewById(R.id.staff_name_TV);
                final AppCompatTextView staffNumber = convertView.findViewById(R.id.staff_number_TV);


               if (staffName!=null){
                   // Joins first and last name with one space, so "A" and "B" show as "A B".
                   staffName.setText(ei.getFirstName()+" "+ei.getLastName());
                   staffName.setTextColor(Color.GRAY);
               }

                if (staffNumber!=null){
                    staffNumber.setText(ei.getMobileNumber());
                    staffNumber.setTextColor(Color.GRAY);
                }


            }
        }

        return convertView;
    }
}
