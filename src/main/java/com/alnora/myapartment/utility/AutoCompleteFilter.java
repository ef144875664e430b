/*
 * Narrows the full suggestion list given at construction to the entries matching the typed text
 * and swaps them into the adapter's fAutoCompleteItems. android.widget.Filter runs
 * performFiltering on a worker thread and publishResults on the UI thread, so the adapter's list
 * is only changed on the UI thread. The full list is only read, never changed.
 */
package com.alnora.myapartment.utility;

import android.widget.Filter;

import com.alnora.myapartment.gatekeeper.AutoCompleteAdapter;
import com.alnora.myapartment.gatekeeper.AutoCompleteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the visitor suggestions by name or mobile number into the adapter's shown list.
 */
public class AutoCompleteFilter extends Filter {

    private final AutoCompleteAdapter adapter;
    private final List<AutoCompleteItem> autoCompleteItems;

    public AutoCompleteFilter(AutoCompleteAdapter adapter, List<AutoCompleteItem> autoCompleteItems) {
        this.adapter = adapter;
        this.autoCompleteItems = autoCompleteItems;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<AutoCompleteItem> filtered = new ArrayList<>();
        // A null constraint, as when the text is cleared, gives no suggestions rather than all of
        // them.
        if (constraint != null) {
            String text = constraint.toString().toLowerCase();
            for (AutoCompleteItem item : autoCompleteItems) {
                // Names match case-insensitively; the number is checked against the lowered text,
                // so "ram" finds "Ram" and "98" finds "9876543210".
                if (item.getName().toLowerCase().contains(text) || item.getMobileNumber().contains(text))
                    filtered.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = filtered;
        results.count = filtered.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.fAutoCompleteItems.clear();
        if (results.values != null)
            adapter.fAutoCompleteItems.addAll((List<AutoCompleteItem>) results.values);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((AutoCompleteItem) resultValue).getName();
    }
}
