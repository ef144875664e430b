/*
 * Lets the user tick complaint categories and statuses to filter a complaint list, then hands the
 * choice back to the calling activity as a result. onCreate reads the previous selection from the
 * "item" bundle, builds a left-hand list of filter groups from a string array and starts two
 * cursor loaders. onLoadFinished turns each cursor into checkable rows and pre-ticks those whose
 * id is in the previous selection. Tapping a group swaps the right-hand list between category rows
 * and status rows. Each path that returns data uses result code 5 and puts the two selection lists
 * and the complaint type under the keys read at start, but as plain intent extras rather than
 * inside an "item" bundle.
 */
package com.alnora.myapartment.notification;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alnora.myapartment.R;
import com.alnora.myapartment.complain.FilterDefaultMultipleListModel;
import com.alnora.myapartment.complain.FilterRecyclerAdapter;
import com.alnora.myapartment.complain.FilterValRecyclerAdapter;
import com.alnora.myapartment.complain.MainFilterModel;
import com.alnora.myapartment.data.ApartmentContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private RecyclerView filterListView = null;
    private Button btnFilter;
    private Button btnClear;
    private FilterRecyclerAdapter adapter;
    /**
     * Rows for the category and status value lists; each loader rebuilds its own list in place,
     * and these same list objects are what get passed to the value adapters.
     */
    private ArrayList<FilterDefaultMultipleListModel> categoryMultipleListModels = new ArrayList<>();
    private ArrayList<FilterDefaultMultipleListModel> statusMultipleListModels = new ArrayList<>();
    private List<String> rootFilters;
    /**
     * One MainFilterModel per entry of the filter_category string array; a row's position is the
     * group index that filterItemListClicked maps, 0 to category and 1 to status.
     */
    private ArrayList<MainFilterModel> filterModels = new ArrayList<>();

    private RecyclerView filterValListView;
    private FilterValRecyclerAdapter filterValAdapter;

    private ProgressBar  loading;

    /**
     * Selection passed in by the caller and handed back on exit. It must be a non-null, mutable
     * list, because onLoadFinished reads its size and clearFilter and applyFilter clear it.
     */
    private List<FilterDefaultMultipleListModel> categorySelected;

    private List<FilterDefaultMultipleListModel> statusSelected;

    /**
     * Read from the incoming bundle and echoed back unchanged in every result.
     */
    private int complainType = 1;
    private boolean isFilterCleared = false;

    /**
     * Projection for the category loader; onLoadFinished looks up the id and name columns by these
     * exact names.
     */
    private final static String[] COMPLAIN_CATEGORY_COLUMNS = {
            "complaint_category_id",
            "complaint_category_name",
            "timestamp"
    };
    private final static String[] COMPLAIN_STATUS_COLUMNS = {
            "complaint_status_id",
            "status_name"
    };

    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them to tell the two queries apart.
     */
    private final static int COMPLAIN_CATEGORY_LOADER = 1;
    private final static int STATUS_ENUM_LOADER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        // The caller must supply an "item" bundle extra. complainType is read with getInt, so a
        // missing key gives 0.
        Bundle bundle0 = getIntent().getBundleExtra("item");
        complainType = bundle0.getInt("complainType");
        categorySelected = (List<FilterDefaultMultipleListModel>) bundle0.getSerializable("selectedCategories");
        statusSelected = (List<FilterDefaultMultipleListModel>) bundle0.getSerializable("selectedStaff");

        // Default result, replaced by setResult(5, ...) on each path below that returns a
        // selection.
        setResult(RESULT_OK);

        //Setting Filter Items at first start
        rootFilters = Arrays.asList(getResources().getStringArray(R.array.filter_category));
        // Each group starts with the subtitle "All". For example, a two-entry array gives rows 0
        // and 1, which are the only positions filterItemListClicked handles.
        for (int idx = 0; idx < rootFilters.size(); idx++) {
            MainFilterModel filterModel = new MainFilterModel();
            filterModel.setTitle(rootFilters.get(idx));
            filterModel.setSub("All");
            filterModels.add(filterModel);
        }

        loading = (ProgressBar) findViewById(R.id.loading_filter_detail);
        // Shown until a loader finishes; onLoadFinished hides it for whichever loader finishes
        // first.
        loading.setVisibility(View.VISIBLE);

        btnFilter = (Button) findViewById(R.id.btn_filter);
        btnClear = (Button) findViewById(R.id.btn_clear);


        //Filter Button Listener
        btnFilter.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        //Filter List
        filterListView = (RecyclerView) findViewById(R.id.filter_dialog_listview);
        adapter = new FilterRecyclerAdapter(this, R.layout.filter_list_item_layout, filterModels);
        filterListView.setAdapter(adapter);
        filterListView.setLayoutManager(new LinearLayoutManager(this));
        filterListView.setHasFixedSize(true);


        //Filter Value List
        filterValListView = (RecyclerView) findViewById(R.id.filter_value_listview);
        // Replaced again by filterItemListClicked(0) below. The rows stay empty until the category
        // loader finishes.
        filterValAdapter = new FilterValRecyclerAdapter(
                this,
                R.layout.filter_list_val_item_layout,
                categoryMultipleListModels,
                MainFilterModel.CATEGORY);
        filterValListView.setAdapter(filterValAdapter);
        filterValListView.setLayoutManager(new LinearLayoutManager(this));
        filterValListView.setHasFixedSize(true);

        // Both queries run asynchronously through the LoaderManager. initLoader reuses an existing
        // loader for the same id instead of restarting it.
        getLoaderManager().initLoader(COMPLAIN_CATEGORY_LOADER, null, this);
        getLoaderManager().initLoader(STATUS_ENUM_LOADER, null, this);

        adapter.setOnItemClickListener(new FilterRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Swaps the value list first, then highlights the tapped group.
                filterItemListClicked(pos, view);
                adapter.setItemSelected(pos);
            }
        });
        //Show Category first
        filterItemListClicked(0, null);
        adapter.setItemSelected(0);
    }

    @Override
    public void onBackPressed() {
        // Any ticked row leads to a confirmation dialog. With nothing ticked, the filter is
        // cleared and empty lists are returned.
        if (isCheckedWorker()) {
            showMessageDialog(this);
        } else {
            // clearFilter empties categorySelected and statusSelected, so the result carries two
            // empty lists.
            clearFilter();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedCategories", (Serializable) categorySelected);
            bundle.putSerializable("selectedStaff", (Serializable) statusSelected);
            bundle.putInt("complainType", complainType);
            intent.putExtras(bundle);
            // Result code 5 is the code used by every path in this activity that returns data.
            setResult(5, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            // The toolbar up arrow follows the same rules as the back key.
            case android.R.id.home:
                if (isCheckedWorker()) {
                    showMessageDialog(this);
                } else {
                    clearFilter();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedCategories", (Serializable) categorySelected);
                    bundle.putSerializable("selectedStaff", (Serializable) statusSelected);
                    bundle.putInt("complainType", complainType);
                    intent.putExtras(bundle);
                    setResult(5, intent);
                    finish();
                }
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void filterItemListClicked(int position, View v) {
        // Position 0 shows category rows and 1 shows status rows. Any other position keeps the
        // current value adapter but still reattaches it and sets its click listener.
        if (position == 0) {
            filterValAdapter = new FilterValRecyclerAdapter(
                    this,
                    R.layout.filter_list_val_item_layout,
                    categoryMultipleListModels,
                    MainFilterModel.CATEGORY);
        } else if (position == 1) {
            filterValAdapter = new FilterValRecyclerAdapter(
                    this,
                    R.layout.filter_list_val_item_layout,
                    statusMultipleListModels,
                    MainFilterModel.STAFF);
        }
        filterValListView.setAdapter(filterValAdapter);
        // Each new adapter needs its own listener, since the listener belongs to the adapter
        // instance.
        filterValAdapter.setOnItemClickListener(new FilterValRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                filterValitemListClicked(position);
            }
        });
        filterValAdapter.notifyDataSetChanged();
    }

    private void filterValitemListClicked(int position) {
        // Row selection state is kept by the value adapter; this activity only forwards the tapped
        // position.
        filterValAdapter.setItemSelected(position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Categories are sorted by name, ascending; statuses come in the provider's default order.
        // An unknown id yields null.
        switch (loaderId) {
            case COMPLAIN_CATEGORY_LOADER:
                Uri categoryQueryUri = ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI;
                return new CursorLoader(
                        this,  // Parent activity context
                        categoryQueryUri,   // Provider content URI to query
                        COMPLAIN_CATEGORY_COLUMNS,    // Columns to include in the resulting Cursor
                        null,            // No selection clause
                        null,         // No selection arguments
                        "complaint_category_name ASC"        // Sort by category name
                );
            case STATUS_ENUM_LOADER:
                Uri workerQueryUri = ApartmentContract.ComplaintStatusEnumEntry.CONTENT_URI;
                return new CursorLoader(
                        this,  // Parent activity context
                        workerQueryUri,   // Provider content URI to query
                        COMPLAIN_STATUS_COLUMNS,    // Columns to include in the resulting Cursor
                        null,            // No selection clause
                        null,         // No selection arguments
                        null);        // Default sort order
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hidden as soon as either loader finishes.
        loading.setVisibility(View.GONE);
        switch (loader.getId()) {
            case COMPLAIN_CATEGORY_LOADER:
                // A null or empty cursor leaves the existing rows untouched instead of clearing
                // them.
                if (cursor != null && cursor.moveToFirst()) {
                    categoryMultipleListModels.clear();
                    do {
                        FilterDefaultMultipleListModel complainCategories = new FilterDefaultMultipleListModel();
                        complainCategories.setName(cursor.getString(cursor.getColumnIndex("complaint_category_name")));

                        complainCategories.setId(cursor.getInt(cursor.getColumnIndex("complaint_category_id")));

                        // Pre-ticks rows whose id matches a previous selection. For example, if
                        // categorySelected holds ids 2 and 5, only the rows with ids 2 and 5 start
                        // checked. Matching is by id, so the incoming objects need not be the same
                        // instances as the new rows.
                        for (int idx1 = 0; idx1 < categorySelected.size(); idx1++) {
                            if (complainCategories.getId() == categorySelected.get(idx1).getId()) {
                                complainCategories.setChecked(true);
                            }
                        }

                        categoryMultipleListModels.add(complainCategories);

                    } while (cursor.moveToNext());
                }
                break;
            case STATUS_ENUM_LOADER:
                if (cursor != null && cursor.moveToFirst()) {
                    statusMultipleListModels.clear();
                    do {
                        FilterDefaultMultipleListModel complainStatus = new FilterDefaultMultipleListModel();
                        complainStatus.setName(cursor.getString(cursor.getColumnIndex("status_name")));

                        complainStatus.setId(cursor.getInt(cursor.getColumnIndex("complaint_status_id")));

                        for (int idx1 = 0; idx1 < statusSelected.size(); idx1++) {
                            if (complainStatus.getId() == statusSelected.get(idx1).getId()) {
                                complainStatus.setChecked(true);
                            }
                        }

                        statusMultipleListModels.add(complainStatus);
                    } while (cursor.moveToNext());
                }
                break;
        }
        // Only the value adapter that is currently attached is notified. The other list appears
        // when its group is next tapped, since filterItemListClicked builds a new adapter then.
        filterValAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View view) {

        // Filter applies the selection and closes; Clear only resets the ticks and keeps the
        // screen open.
        switch (view.getId()) {
            case R.id.btn_filter:
                applyFilter();
                break;
            case R.id.btn_clear:
                clearFilter();
                break;
        }
    }

    private void showMessageDialog(Activity activity) {
        try {
            // Because NullPointerException and BadTokenException are caught, a dialog that cannot
            // be shown leaves the activity open with nothing else happening.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,
                    R.style.AppTheme_Dialog);
            alertDialog.setMessage("Your Filter selection will go away")
                    .setTitle("Exit Filter ?")
                    .setPositiveButton("APPLY & EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Applies the ticked rows and finishes.
                            applyFilter();
                        }
                    })
                    .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Drops the ticks and returns empty selections, the same as leaving
                            // with nothing ticked.
                            clearFilter();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectedCategories", (Serializable) categorySelected);
                            bundle.putSerializable("selectedStaff", (Serializable) statusSelected);
                            bundle.putInt("complainType", complainType);
                            intent.putExtras(bundle);
                            setResult(5, intent);
                            activity.finish();
                        }
                    });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } catch (NullPointerException ex) {
        } catch (WindowManager.BadTokenException ex) {
        }
    }

    private void clearFilter() {
        isFilterCleared = true;
        // Unchecks every row in both lists and refreshes both the group adapter and the value
        // adapter, but does not finish.
        for (FilterDefaultMultipleListModel model : categoryMultipleListModels) {
            model.setChecked(false);
        }
        for (FilterDefaultMultipleListModel model : statusMultipleListModels) {
            model.setChecked(false);
        }
        adapter.notifyDataSetChanged();
        filterValAdapter.notifyDataSetChanged();
        // Clearing in place matters because these same list objects are later put into the result
        // bundle.
        categorySelected.clear();
        statusSelected.clear();
    }

    private void applyFilter() {
        // Rebuilt from scratch from the ticked rows, so a row unticked since start is dropped. For
        // example, with rows for ids 1, 2 and 3 where only 2 is ticked, categorySelected ends up
        // holding just that one row.
        categorySelected.clear();
        for (FilterDefaultMultipleListModel model : categoryMultipleListModels) {
            if (model.isChecked()) {
                filterModels.get(MainFilterModel.INDEX_CATEGORY).getSubtitles().add(model.getName());
                categorySelected.add(model);
            }
        }
        statusSelected.clear();
        for (FilterDefaultMultipleListModel model : statusMultipleListModels) {
            if (model.isChecked()) {
                filterModels.get(MainFilterModel.INDEX_STATUS).getSubtitles().add(model.getName());
                statusSelected.add(model);
            }
        }

        filterModels.get(MainFilterModel.INDEX_CATEGORY).setSubtitles(new ArrayList<String>());
        filterModels.get(MainFilterModel.INDEX_STATUS).setSubtitles(new ArrayList<String>());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedCategories", (Serializable) categorySelected);
        bundle.putSerializable("selectedStaff", (Serializable) statusSelected);
        bundle.putInt("complainType", complainType);
        intent.putExtras(bundle);
        setResult(5, intent);
        FilterActivity.this.finish();
    }

    /**
     * Returns true as soon as any category or status row is ticked, checking categories first and
     * returning early.
     */
    private boolean isCheckedWorker() {
        for (FilterDefaultMultipleListModel model : categoryMultipleListModels) {
            if (model.isChecked())
                return true;
        }
        for (FilterDefaultMultipleListModel model : statusMultipleListModels) {
            if (model.isChecked())
                return true;
        }

        return false;
    }
}
