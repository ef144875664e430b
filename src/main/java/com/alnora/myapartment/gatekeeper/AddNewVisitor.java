/*
 * Collects a walk-in visitor's details on one form, uploads them with two camera pictures as a
 * multipart post, and hands the registered visit back to the caller. onCreate builds the fixed
 * pickers and, unless the intent carries a "bundle" extra, fetches the blocks. Choosing a block
 * refills the flats, and choosing a flat refills the persons, all read from the one blockFlats
 * array. Pictures arrive through onActivityResult and are kept as cache files until submit packs
 * them with the fields into an Upload, whose reply goes to submitted. The static helpers are
 * package-visible, and StaffDetailActivity uses the closing dialog.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.homescreens.ApartmentAdapter;
import com.alnora.myapartment.homescreens.ApartmentItem;
import com.alnora.myapartment.utility.AndroidMultiPartEntity;
import com.alnora.myapartment.utility.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A gatekeeper registers a walk-in visitor for a resident of a flat: the visitor's name, mobile
 * and vehicle (suggested from the visitors seen before), the purpose, type and duration of the
 * visit, the visited block, flat and person, and pictures of the visitor and an id proof. The
 * host is then asked to accept the visit.
 */
public class AddNewVisitor extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for the two camera intents; onActivityResult tells the two pictures apart by
     * them.
     */
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_TAKE_ID_PROOF = 2;
    /**
     * Prefix and suffix of the cached picture files; savePicture puts the time in milliseconds
     * after the prefix, and createTempFile adds its own unique part.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Result code used by setVisitorResult instead of RESULT_OK, so the caller can tell a newly
     * registered visit apart.
     */
    private static final int RESULT_NEW_VISITOR = 20;

    protected AutoCompleteTextView visitorName, visitorMobileNumber, visitorVehicleNumber;
    private AppCompatEditText visitor_description;
    private AppCompatSpinner visitingTypeSpinner, hoursSpinner, minuteSpinner, blockSpinner, flatSpinner, visitingPersonSpinner;
    /**
     * Backing lists of the six pickers. The adapters hold these same lists, so every refill clears
     * and adds in place and then notifies the adapter rather than replacing the list.
     */
    private final List<ApartmentItem> visitingTypeList = new ArrayList<>();
    private final List<ApartmentItem> visitingHoursList = new ArrayList<>();
    private final List<ApartmentItem> visitingMinuteList = new ArrayList<>();
    private final List<ApartmentItem> visitingBlockList = new ArrayList<>();
    private final List<VisitingFlatInfo> visitingFlatList = new ArrayList<>();
    private final List<ApartmentItem> visitingPersonList = new ArrayList<>();
    /**
     * The server's blocks, each with a "flats" array; block picker positions index straight into
     * it, so it must stay in the same order as visitingBlockList.
     */
    private JSONArray blockFlats = new JSONArray();
    private ApartmentAdapter mVisitingBlockAdapter, mVisitingPersonAdapter;
    private VisitingFlatAdapter mVisitingFlatAdapter;
    /**
     * Cached JPEGs of the two camera pictures; null until taken, and left out of the upload while
     * null.
     */
    private File visitorPhotoFile, idProofFile;
    /** Set by the screens that start from a known visitor: the host, or the expected guest. */
    protected int fixedVisitingPersonId = -1, expVisitorId = -1;
    /**
     * Sent unchanged as the "existingPhoto" form field; empty unless a subclass sets it.
     */
    protected String existingPhoto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_visitor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Visitor");
        visitorName = (AutoCompleteTextView) findViewById(R.id.visitor_name_et);
        visitorMobileNumber = (AutoCompleteTextView) findViewById(R.id.visitor_mob_num_et);
        visitorVehicleNumber = (AutoCompleteTextView) findViewById(R.id.visitor_vehicle_num_et);
        visitor_description = (AppCompatEditText) findViewById(R.id.visitor_description);
        // Name and mobile suggestions come from the locally cached visitor log, not from the
        // server.
        bindSuggestions(this, visitorName, visitorMobileNumber, visitorVehicleNumber);

        // Ids 1 and 2 are what the server receives as visitorTypeId.
        visitingTypeList.add(new ApartmentItem(1, "Personal Visit"));
        visitingTypeList.add(new ApartmentItem(2, "Official Visit"));
        // Hours 0 to 12 (13 entries) and minutes 0, 15, 30 and 45; each item's id holds the number
        // itself, which submit turns into minutes.
        for (int hour = 0; hour <= 12; hour++)
            visitingHoursList.add(new ApartmentItem(hour, hour + " hours"));
        for (int minute = 0; minute < 60; minute += 15)
            visitingMinuteList.add(new ApartmentItem(minute, minute + " minutes"));
        visitingTypeSpinner = spinner(R.id.visiting_type_spinner, new ApartmentAdapter(this, R.layout.category_spinner_row, visitingTypeList));
        hoursSpinner = spinner(R.id.visitingduration_time_hours, new ApartmentAdapter(this, R.layout.category_spinner_row, visitingHoursList));
        minuteSpinner = spinner(R.id.visitingduration_time_minute, new ApartmentAdapter(this, R.layout.category_spinner_row, visitingMinuteList));
        // These three adapters stay in fields because their lists are refilled later and each
        // refill must notify them.
        mVisitingBlockAdapter = new ApartmentAdapter(this, R.layout.category_spinner_row, visitingBlockList);
        mVisitingFlatAdapter = new VisitingFlatAdapter(this, R.layout.category_spinner_row, visitingFlatList);
        mVisitingPersonAdapter = new ApartmentAdapter(this, R.layout.category_spinner_row, visitingPersonList);
        blockSpinner = spinner(R.id.block_spinner, mVisitingBlockAdapter);
        flatSpinner = spinner(R.id.flat_spinner, mVisitingFlatAdapter);
        visitingPersonSpinner = spinner(R.id.visiting_person_spinner, mVisitingPersonAdapter);
        // Picking a block rebuilds its flats, and that in turn rebuilds the persons of the first
        // flat.
        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFlats(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Picking a flat rebuilds its persons; the Spinner calls this only when its selection
        // changes.
        flatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showPersons(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.take_photo_btn).setOnClickListener(this);
        findViewById(R.id.add_id_proof_btn).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Blocks are fetched only when the intent carries no "bundle" extra; otherwise the pickers
        // stay empty. GetBlockFlatList is abstract without abstract methods, so an empty anonymous
        // subclass is needed to create it.
        if (getIntent().getBundleExtra("bundle") == null)
            new GetBlockFlatList() {
            }.execute();
    }

    /**
     * Finds the spinner, attaches the adapter and returns the spinner for the field.
     */
    private AppCompatSpinner spinner(int id, android.widget.SpinnerAdapter adapter) {
        AppCompatSpinner spinner = (AppCompatSpinner) findViewById(id);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /** The host is fixed: the block, flat and person pickers give way to the host's name. */
    protected void showHost(String host) {
        // The hidden pickers are still read by submit unless fixedVisitingPersonId or expVisitorId
        // is set.
        findViewById(R.id.visiting_flat_layout).setVisibility(View.GONE);
        AppCompatTextView hostText = (AppCompatTextView) findViewById(R.id.visiting_host_txt);
        hostText.setText(host);
        hostText.setVisibility(View.VISIBLE);
    }

    /**
     * Suggests the visitors seen before (the cached visitor log) by name or mobile; picking one
     * fills the mobile and vehicle numbers.
     */
    static void bindSuggestions(Activity activity, final AutoCompleteTextView name, final AutoCompleteTextView mobile,
                                final AutoCompleteTextView vehicle) {
        // Suggestions are deduplicated by mobile number (column 2), and the first cursor row for a
        // number wins. For example, rows with mobiles m1, m1 and m2 give two suggestions.
        List<AutoCompleteItem> autoCompleteItems = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        // The four columns come in the order that the getInt and getString indexes below expect.
        Cursor cursor = activity.getContentResolver().query(ApartmentContract.VisitorListEntry.CONTENT_URI,
                new String[]{"visitor_id", "visitor_name", "visitor_mobile", "visitor_vehicle"}, null, null, null);
        // A null cursor leaves the suggestion list empty, but the adapters are still bound.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!seen.contains(cursor.getString(2))) {
                    seen.add(cursor.getString(2));
                    autoCompleteItems.add(new AutoCompleteItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                }
            }
            cursor.close();
        }
        // One listener serves both fields: whichever list the user picks from, the whole visitor
        // (name, mobile, vehicle) is copied into the form.
        AdapterView.OnItemClickListener fill = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoCompleteItem item = (AutoCompleteItem) parent.getItemAtPosition(position);
                name.setText(item.getName());
                mobile.setText(item.getMobileNumber());
                vehicle.setText(item.getVechileNumber());
                // Setting the text can reopen the suggestion lists, so both are closed after
                // filling.
                name.dismissDropDown();
                mobile.dismissDropDown();
            }
        };
        // Each field gets its own adapter over the same item list, because each field filters by
        // its own typed text.
        name.setAdapter(new AutoCompleteAdapter(activity, autoCompleteItems));
        name.setOnItemClickListener(fill);
        mobile.setAdapter(new AutoCompleteAdapter(activity, autoCompleteItems));
        mobile.setOnItemClickListener(fill);
    }

    /**
     * Rebuilds the flat list from blockFlats at the given block position. A malformed flat entry
     * stops the loop and keeps the flats parsed so far, and a bad position leaves the list empty.
     */
    private void showFlats(int blockPosition) {
        visitingFlatList.clear();
        try {
            JSONArray flats = blockFlats.getJSONObject(blockPosition).getJSONArray("flats");
            for (int i = 0; i < flats.length(); i++) {
                JSONObject flat = flats.getJSONObject(i);
                visitingFlatList.add(new VisitingFlatInfo(flat.getInt("flatId"), flat.getString("flatName"),
                        flat.getString("flatResidentInfo"), flat.getString("flatOwnerInfo")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mVisitingFlatAdapter.notifyDataSetChanged();
        // The persons are rebuilt here for the first flat because the flat spinner need not fire a
        // selection event when its position stays at 0; with no flats, -1 clears the persons.
        showPersons(visitingFlatList.isEmpty() ? -1 : 0);
    }

    /**
     * Fills the person list from the flat's resident info and then its owner info, both JSON array
     * strings, so a person listed in both appears twice. A negative position just empties the
     * list.
     */
    private void showPersons(int flatPosition) {
        visitingPersonList.clear();
        try {
            if (flatPosition >= 0) {
                VisitingFlatInfo flat = visitingFlatList.get(flatPosition);
                for (String people : new String[]{flat.getFlatResidentInfo(), flat.getFlatOwnerInfo()}) {
                    JSONArray persons = new JSONArray(people);
                    for (int i = 0; i < persons.length(); i++) {
                        JSONObject person = persons.getJSONObject(i);
                        visitingPersonList.add(new ApartmentItem(person.getInt("personId"), person.getString("personName"),
                                person.getString("personMobile")));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mVisitingPersonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Both picture buttons start the camera without an output file, so the camera's result
        // carries only a thumbnail bitmap in its "data" extra.
        switch (view.getId()) {
            case R.id.take_photo_btn:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ACTION_TAKE_PHOTO_B);
                break;
            case R.id.add_id_proof_btn:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ACTION_TAKE_ID_PROOF);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera keeps the earlier picture, if any.
        if (resultCode != RESULT_OK)
            return;
        // The picture is saved before the request code is checked; a retake replaces the earlier
        // file in the field and the earlier preview.
        File picture = savePicture(this, data);
        if (picture == null)
            return;
        // The request code decides whether this is the visitor's photo or the id proof; the
        // preview shows the same bitmap that was saved.
        if (requestCode == ACTION_TAKE_PHOTO_B) {
            visitorPhotoFile = picture;
            ((ImageView) findViewById(R.id.visitor_photo)).setImageBitmap((Bitmap) data.getExtras().get("data"));
        } else if (requestCode == ACTION_TAKE_ID_PROOF) {
            idProofFile = picture;
            ((ImageView) findViewById(R.id.id_proof_picture)).setImageBitmap((Bitmap) data.getExtras().get("data"));
        }
    }

    /** Keeps the camera's picture ("data" of its result) as a JPEG file, or null without one. */
    static File savePicture(Context context, Intent data) {
        // Returns null unless the result carries a Bitmap under "data"; this check also covers a
        // null intent or missing extras.
        if (data == null || data.getExtras() == null || !(data.getExtras().get("data") instanceof Bitmap))
            return null;
        try {
            // The file goes into the app's cache directory, named like IMG_<millis>_<unique
            // part>.jpg.
            File picture = File.createTempFile(JPEG_FILE_PREFIX + System.currentTimeMillis() + "_", JPEG_FILE_SUFFIX, context.getCacheDir());
            FileOutputStream out = new FileOutputStream(picture);
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return picture;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A visitor form's name and 10-digit mobile number, each marked on the form when wrong. */
    static boolean checkNameAndMobile(Activity form) {
        // The form must have these two TextInputLayouts wrapping its name and mobile fields; any
        // visitor form passed here must use these ids.
        TextInputLayout nameLayout = (TextInputLayout) form.findViewById(R.id.layout_visitorName);
        TextInputLayout mobileLayout = (TextInputLayout) form.findViewById(R.id.layout_mobilenumber);
        // Old marks are cleared first, so a field corrected since the last try is no longer
        // flagged.
        nameLayout.setError(null);
        mobileLayout.setError(null);
        // Only the first failing field is marked, so an empty name hides a wrong mobile until the
        // name is filled. The mobile must be exactly ten ASCII digits after trimming, so "12345
        // 67890" and "+911234567890" both fail.
        if (nameLayout.getEditText().getText().toString().trim().isEmpty())
            nameLayout.setError("Enter the visitor's name");
        else if (!mobileLayout.getEditText().getText().toString().trim().matches("[0-9]{10}"))
            mobileLayout.setError("Enter a valid 10 digit mobile number");
        else
            return true;
        return false;
    }

    /**
     * Checks the form, works out the visited person, builds the form fields in a fixed order and
     * starts the upload; nothing is sent when any check fails.
     */
    private void submit() {
        if (!checkNameAndMobile(this))
            return;
        String name = visitorName.getText().toString().trim();
        String mobile = visitorMobileNumber.getText().toString().trim();
        // A fixed host wins. With an expected guest and no fixed host, -1 is sent and the person
        // picker is ignored.
        int visitingPersonId = fixedVisitingPersonId;
        if (visitingPersonId == -1 && expVisitorId == -1) {
            // With no person selected (no flats, no persons, or blocks never loaded), the user is
            // told and nothing is posted.
            if (visitingPersonSpinner.getSelectedItemPosition() < 0 || visitingPersonList.isEmpty()) {
                Utility.showMessageDialog(this, "Please select the person to visit.");
                return;
            }
            visitingPersonId = visitingPersonList.get(visitingPersonSpinner.getSelectedItemPosition()).getApartmentId();
        }
        // LinkedHashMap keeps insertion order, which becomes the order of the parts in the
        // multipart body; the map is final so the reply callback can read the same values.
        final Map<String, String> fields = new LinkedHashMap<>();
        fields.put("visitorName", name);
        fields.put("visitorMobile", mobile);
        fields.put("visitorVehicleNumber", visitorVehicleNumber.getText().toString().trim());
        fields.put("visitDescription", visitor_description.getText().toString().trim());
        // Ids stand for the picked entries; for example, Official Visit sends "2".
        fields.put("visitorTypeId", String.valueOf(visitingTypeList.get(visitingTypeSpinner.getSelectedItemPosition()).getApartmentId()));
        // Duration in minutes: 2 hours and 30 minutes gives 2 * 60 + 30 = 150.
        fields.put("visitingDuration", String.valueOf(visitingHoursList.get(hoursSpinner.getSelectedItemPosition()).getApartmentId() * 60
                + visitingMinuteList.get(minuteSpinner.getSelectedItemPosition()).getApartmentId()));
        fields.put("visitingPersonId", String.valueOf(visitingPersonId));
        // The flat is sent only when the host isn't fixed and a flat is selected.
        if (flatSpinner.getSelectedItemPosition() >= 0 && !visitingFlatList.isEmpty() && fixedVisitingPersonId == -1)
            fields.put("flatId", String.valueOf(visitingFlatList.get(flatSpinner.getSelectedItemPosition()).getFlatId()));
        // -1 is sent when there is no expected guest.
        fields.put("expVisitorId", String.valueOf(expVisitorId));
        fields.put("existingPhoto", existingPhoto);
        // Only pictures actually taken become file parts; a missing picture is simply left out.
        Map<String, File> files = new LinkedHashMap<>();
        if (visitorPhotoFile != null)
            files.put("visitorPhoto", visitorPhotoFile);
        if (idProofFile != null)
            files.put("idProof", idProofFile);
        // The anonymous subclass passes the reply, on the UI thread, to submitted together with
        // the fields that were sent.
        new Upload(this, Utility.getAddNewVisitorUrl(), fields, files) {
            @Override
            void onReply(JSONObject result) {
                submitted(result, fields);
            }
        }.execute();
    }

    /** The result handed back to the visitor log: the new visit, to be shown on top. */
    protected void setVisitorResult(VisitorListItem item) {
        // The caller receives the visit as "item" and 0 as "position", under RESULT_NEW_VISITOR
        // rather than RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("item", item);
        intent.putExtra("position", 0);
        setResult(RESULT_NEW_VISITOR, intent);
    }

    /** A visitor as the server sends it (visitor log, detail, state change). */
    static VisitorListItem visitorFrom(JSONObject visitor) throws JSONException {
        // Every key except "visitoridProofImage" is required, and a missing one throws
        // JSONException, which submitted catches. The eleventh argument is always null.
        return new VisitorListItem(visitor.getInt("visitorId"), visitor.getInt("visitorTypeId"),
                visitor.getInt("visitorCurrentStateId"), visitor.getInt("visitingPersonId"), visitor.getString("visitorName"),
                visitor.getString("visitorTypeName"), visitor.getString("visitorCurrentStateName"), visitor.getString("visitorMobile"),
                visitor.getString("visitorPhoto"), visitor.getString("flatNo"), null, visitor.getLong("requestTime"),
                visitor.getLong("authorizedTime"), visitor.getLong("inTime"), visitor.getLong("outTime"),
                visitor.getString("visitorVehicleNumber"), visitor.getString("visitingPersonName"), visitor.getString("visitingDuration"),
                visitor.getString("visitDescription"), visitor.has("visitoridProofImage") ? visitor.getString("visitoridProofImage") : null,
                visitor.getString("visitorAccompaniedNo"));
    }

    /**
     * Posts the fields and pictures as a multipart form to a server path while a progress dialog
     * shows, and hands on the reply's "result" object (null when the server can't be reached).
     */
    abstract static class Upload extends AsyncTask<Void, Void, JSONObject> {
        /**
         * The activity hosts the dialog and supplies the preferences, and path is appended to the
         * selected server base URL.
         */
        private final Activity activity;
        private final String path;
        private final Map<String, String> fields;
        private final Map<String, File> files;
        private ProgressDialog progressDialog;

        Upload(Activity activity, String path, Map<String, String> fields, Map<String, File> files) {
            this.activity = activity;
            this.path = path;
            this.fields = fields;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; touching outside the dialog does
            // not close it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // The base URL is chosen by the stored position in Utility.URLList, or 0 when none
                // is stored.
                int selectedUrlPosition = PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedUrlPosition", 0);
                String sessionId = Utility.getPreferredSessionId(activity);
                HttpPost post = new HttpPost(Utility.URLList[selectedUrlPosition].concat(path));
                // The session id is sent twice: as the Cookie header and as the first form part.
                post.addHeader("Cookie", sessionId);
                // Upload progress is ignored; the listener does nothing.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                });
                entity.addPart("sessionId", new StringBody(sessionId, ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                // Text fields become UTF-8 text parts, and then each file becomes a file part,
                // both in map order.
                for (Map.Entry<String, String> field : fields.entrySet())
                    entity.addPart(field.getKey(), new StringBody(field.getValue(), ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                for (Map.Entry<String, File> file : files.entrySet())
                    entity.addPart(file.getKey(), new FileBody(file.getValue()));
                post.setEntity(entity);
                HttpResponse response = new DefaultHttpClient().execute(post);
                // Only HTTP 200 is read. The body's "result" is itself a JSON string, so it is
                // parsed a second time; for example, {"result":"{\"response\":\"success\"}"}
                // yields {"response":"success"}.
                if (response.getStatusLine().getStatusCode() == 200)
                    return new JSONObject(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")).getString("result"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            // Any other status, an IO error or malformed JSON ends here with null.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // On the UI thread, the dialog closes before onReply runs, so onReply can show its own
            // dialog.
            progressDialog.dismiss();
            onReply(result);
        }

        /**
         * Receives the parsed "result" object, or null.
         */
        abstract void onReply(JSONObject result);
    }

    /** A message whose Close button leaves the screen. */
    static void showMessageDialogAndFinish(final Activity activity, String message) {
        // The dialog cannot be cancelled, so Back does not close it; Close is the only way out,
        // and it finishes the activity.
        new AlertDialog.Builder(activity, R.style.AppTheme_Dialog).setMessage(message).setTitle(activity.getString(R.string.app_name))
                .setCancelable(false).setPositiveButton(activity.getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                }).create().show();
    }

    /**
     * Decides from the upload's reply what the gatekeeper sees; fields are the values that were
     * sent, reused to open the blacklist screen.
     */
    private void submitted(JSONObject result, Map<String, String> fields) {
        try {
            if (Utility.isSuccess(this, result)) {
                // On success, the registered visit under "data" becomes the screen's result before
                // the closing dialog shows.
                setVisitorResult(visitorFrom(result.getJSONObject("data")));
                showMessageDialogAndFinish(this, "Visitor has been registered.");
            } else if (result != null && result.getString("response").equalsIgnoreCase("blackListed")) {
                final String name = fields.get("visitorName"), mobile = fields.get("visitorMobile"), vehicle = fields.get("visitorVehicleNumber");
                new AlertDialog.Builder(this, R.style.AppTheme_Dialog).setTitle(getString(R.string.app_name))
                        .setMessage("This visitor is blacklisted.").setCancelable(false)
                        .setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                VisitorBlackListActivity.launch(AddNewVisitor.this, name, mobile, vehicle);
                            }
                        }).create().show();
            } else if (result != null && !result.getString("response").equalsIgnoreCase("logout")) {
                Utility.showMessageDialog(this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
        } catch (JSONException e) {
            // A missing key in a reply is only logged, and no message is shown.
            e.printStackTrace();
        }
    }

    /** The blocks of the society with their flats and the persons living in or owning each flat. */
    abstract class GetBlockFlatList extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Sends an empty parameter set to the block and flat list path.
            return Utility.post(AddNewVisitor.this, Utility.getBlockFlatListUrl(), new ContentValues());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (Utility.isSuccess(AddNewVisitor.this, result)) {
                    // The whole array is kept so that showFlats can later read each block's
                    // "flats" by position.
                    blockFlats = result.getJSONArray("data");
                    // The block list is rebuilt in the same order as blockFlats, which keeps
                    // spinner positions and array indexes aligned.
                    visitingBlockList.clear();
                    for (int i = 0; i < blockFlats.length(); i++)
                        visitingBlockList.add(new ApartmentItem(blockFlats.getJSONObject(i).getInt("blockId"), blockFlats.getJSONObject(i).getString("blockName")));
                    mVisitingBlockAdapter.notifyDataSetChanged();
                    // The first block's flats are shown directly; with no blocks, the flat and
                    // person lists stay as they were.
                    if (!visitingBlockList.isEmpty())
                        showFlats(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the form without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
