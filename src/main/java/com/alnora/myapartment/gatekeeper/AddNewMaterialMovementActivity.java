/*
 * Collects an item name, a description and an optional camera picture, then posts them as a
 * multipart upload through AddNewVisitor.Upload. The picture comes from the system camera intent:
 * onActivityResult passes the result to AddNewVisitor.savePicture and keeps the returned file,
 * which the next submit attaches. The reply either closes the screen with a success message or
 * shows a server error. A logout reply or a null result shows nothing here.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resident asks for a material movement (an item taken through the gate): the item, a
 * description and a picture of it. The gatekeeper approves it or not.
 */
public class AddNewMaterialMovementActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private TextInputLayout layout_itemName;
    private AppCompatEditText itemName, itemDescription;
    /**
     * Null until a picture is saved; a later picture replaces it.
     */
    private File materialPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_material);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.material_movment_title));
        layout_itemName = (TextInputLayout) findViewById(R.id.layout_item_name);
        itemName = (AppCompatEditText) findViewById(R.id.item_name_et);
        itemDescription = (AppCompatEditText) findViewById(R.id.item_description_et);
        findViewById(R.id.take_photo_btn).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.take_photo_btn) {
            // No output uri is passed, so the camera returns only a small bitmap in the "data"
            // extra, which savePicture and the preview both read.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ACTION_TAKE_PHOTO_B);
            return;
        }
        // The old error is cleared first so it goes away once the name is filled. Only the item
        // name is required; the description may be empty.
        layout_itemName.setError(null);
        if (itemName.getText().toString().trim().isEmpty()) {
            layout_itemName.setError("Enter the item");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("personId", String.valueOf(Utility.getUserId(this)));
        fields.put("itemName", itemName.getText().toString().trim());
        fields.put("description", itemDescription.getText().toString().trim());
        Map<String, File> files = new LinkedHashMap<>();
        // Without a picture the upload carries no file part.
        if (materialPicture != null)
            files.put("materialImage", materialPicture);
        new AddNewVisitor.Upload(this, Utility.getAddMaterialMovementUrl(), fields, files) {
            @Override
            void onReply(JSONObject result) {
                try {
                    // Utility.isSuccess decides success. When the result is null, the else branch
                    // is skipped and no message is shown.
                    if (Utility.isSuccess(AddNewMaterialMovementActivity.this, result))
                        AddNewVisitor.showMessageDialogAndFinish(AddNewMaterialMovementActivity.this, "Submitted successfully.");
                    else if (result != null && !result.getString("response").equalsIgnoreCase("logout"))
                        Utility.showMessageDialog(AddNewMaterialMovementActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_TAKE_PHOTO_B && resultCode == RESULT_OK) {
            File picture = AddNewVisitor.savePicture(this, data);
            // The preview changes only when the picture was saved, so the image shown and the file
            // attached stay the same.
            if (picture != null) {
                materialPicture = picture;
                ((ImageView) findViewById(R.id.material_pic)).setImageBitmap((Bitmap) data.getExtras().get("data"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
