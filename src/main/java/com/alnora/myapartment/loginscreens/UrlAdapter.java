/*
 * Adapts a list of UrlListItem entries for a spinner-like view, using one row layout for both the
 * closed view and the drop-down. Each row shows the item's type and name in two text views.
 */
package com.alnora.myapartment.loginscreens;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alnora.myapartment.R;

import java.util.ArrayList;

public class UrlAdapter extends ArrayAdapter<UrlListItem> {
    private Context context;
    private ArrayList<UrlListItem> items;
    LayoutInflater inflater;

    public UrlAdapter(Context context, ArrayList<UrlListItem> items) {
        // Passes 0 as the layout resource because rows are built in getCustomView, not by the base
        // class.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row on every call and never reuses convertView; when the item at position
     * is null, convertView is returned unchanged and may itself be null.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        UrlListItem data = items.get(position);
        if (data != null){
            row = inflater.inflate(R.layout.url_itemlayout, parent, false);
            AppCompatTextView url_type = (AppCompatTextView)row.findViewById(R.id.url_type);
            AppCompatTextView url_name = (AppCompatTextView)row.findViewById(R.id.url_name);
            url_type.setText(data.getUrlType());
            url_name.setText(data.getUrlName());
        }

        return row;
    }
}
