package com.alnora.myapartment.sos;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.alnora.myapartment.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner whose tap opens a list of blocks with a check box each. It shows the chosen names and
 * tells its listeners whenever the choice changes.
 */
public class MultiSelectSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface ItemSelectedListener {
        void onItemSelected();
    }

    private final ArrayAdapter<String> adapter;
    private final List<ItemSelectedListener> listeners = new ArrayList<>();
    private List<BlockModel> items = new ArrayList<>();
    private boolean[] selection = new boolean[0];

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item);
        super.setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).toString();
        }
        new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog)
                .setMultiChoiceItems(names, selection, this)
                .setPositiveButton(getContext().getString(R.string.close_btn), null)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selection[which] = isChecked;
        selectionChanged();
    }

    /** Shows the blocks with none chosen. */
    public void setItems(List<BlockModel> items) {
        setItems(items, false);
    }

    /** Shows the blocks with all chosen. */
    public void setItemsChecked(List<BlockModel> items) {
        setItems(items, true);
    }

    private void setItems(List<BlockModel> items, boolean checked) {
        this.items = items;
        selection = new boolean[items.size()];
        Arrays.fill(selection, checked);
        selectionChanged();
    }

    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                selected.add(i);
            }
        }
        return selected;
    }

    public void registerListener(ItemSelectedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(ItemSelectedListener listener) {
        listeners.remove(listener);
    }

    private void selectionChanged() {
        List<String> names = new ArrayList<>();
        for (int i : getSelectedIndicies()) {
            names.add(items.get(i).toString());
        }
        adapter.clear();
        adapter.add(TextUtils.join(", ", names));
        for (ItemSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onItemSelected();
        }
    }
}
