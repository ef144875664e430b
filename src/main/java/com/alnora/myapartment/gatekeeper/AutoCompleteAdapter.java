package com.alnora.myapartment.gatekeeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.AutoCompleteFilter;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<AutoCompleteItem> {

    /**
     * Rows come from this list, not from the list passed to the constructor. getCount, getItem and
     * getView read only this one. It starts empty, so nothing shows until it is filled.
     */
    public List<AutoCompleteItem> fAutoCompleteItems = new ArrayList<AutoCompleteItem>();

    private final List<AutoCompleteItem> autoCompleteItems;

    public AutoCompleteAdapter(Context context,
                               List<AutoCompleteItem> autoCompleteItems) {
        super(context, 0, autoCompleteItems);
        this.autoCompleteItems = autoCompleteItems;
    }

    @Override
    public int getCount(){
        return fAutoCompleteItems.size();
    }

    @Override
    public AutoCompleteItem getItem(int position) {
        return fAutoCompleteItems.get(position);
    }

    @Override
    public Filter getFilter() {
        // Builds a new filter on every call and hands it the full constructor list as its source.
        return new AutoCompleteFilter(this, autoCompleteItems);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // position indexes fAutoCompleteItems, so it must stay below getCount.
        AutoCompleteItem item = fAutoCompleteItems.get(position);

        // Always inflate a fresh row view
        View itemView = LayoutInflater.from(getContext()).inflate(
                R.layout.custom_autocompletelistitem, parent, false);

        // Lookup view for data population
        TextView tvTitle = (TextView) itemView
                .findViewById(R.id.txt_item_list_title);

        TextView tvSubTitle = (TextView) itemView
                .findViewById(R.id.txt_item_list_subtitle);

        tvTitle.setText(item.getName());
        tvSubTitle.setText(item.getMobileNumber());

        // Return the completed view to render on screen
        return itemView;
    }
}
