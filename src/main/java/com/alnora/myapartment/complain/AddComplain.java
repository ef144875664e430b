/*
 * Lets a user compose a complaint ticket: pick a department, optionally a ticket type and flat,
 * type an ASCII-only message and attach up to five photos from the camera or gallery, then post it
 * all as one multipart request. Department choices come from a local content provider through a
 * cursor loader; when that table is empty they are fetched from the server, cached back into the
 * provider and shown. Each photo goes from the camera or gallery result into compressImage, which
 * downsizes, rotates and re-encodes it into a fresh file, records it in fileToUpload and adds a
 * removable thumbnail row. The send task reads that list, the selected ids and the stored session,
 * and on success deletes the uploaded files. A logout broadcast or a logout reply from the server
 * ends the screen.
 */
package com.alnora.myapartment.complain;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.homescreens.ApartmentAdapter;
import com.alnora.myapartment.homescreens.ApartmentItem;
import com.alnora.myapartment.item.FileToUploadItem;
import com.alnora.myapartment.utility.AndroidMultiPartEntity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also its own loader callback for the department list. The loader is started in
 * onCreate under COMPLAIN_CATEGORY_LOADER, and its results fill categoryList, which backs the
 * department spinner.
 */
public class AddComplain extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Toolbar toolbar;
    private LinearLayout attachedFileContainer;
    private AppCompatEditText messageET;
    private List<ComplainCategoryItem> categoryList;
    private CategoryAdapter categoryAdapter;
    /**
     * Projection for the department query. onLoadFinished reads these same three column names back
     * from the cursor, so renaming one here means changing it there too.
     */
    private static final String[] COMPLAIN_CATEGORY_COLUMNS={
            "complaint_category_id",
            "complaint_category_name",
            "timestamp"
    };
    /**
     * Minus one marks no choice for department and ticket type, and send validation checks for it.
     * attachingImages counts the thumbnails currently attached. compressImage raises it, each
     * remove button lowers it, and both picker paths refuse to start once it reaches five.
     */
    private int selectedCategoryId = -1, attachingImages = 0, selectedTicketId = -1;
    /**
     * Request codes serve both as startActivityForResult codes and as the switch keys in
     * onActivityResult.
     */
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_CHOOSE_FROM_GALLERY = 3;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Path of the file the next camera or gallery image lands in. setUpPhotoFile sets it, the
     * saved instance state carries it across recreation, and compressImage resets it to null when
     * it finishes.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Set just before the send task starts and cleared in its onPostExecute, so a second tap on
     * send during an upload does nothing.
     */
    private boolean isSending = false;
    private List<FileToUploadItem> fileToUpload;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Record which picker asked for permissions, so onRequestPermissionsResult can resume the
     * right one when the shared request code 1 comes back.
     */
    private boolean isCaptureImage, isChooseFromGallery;
    private static final int COMPLAIN_CATEGORY_LOADER=1;
    private List<ApartmentItem> ticketList;
    private ApartmentAdapter mticketAdapter;
    private AppCompatSpinner flatSpinner, ticketSpinner;
    private ApartmentAdapter mVisitingBlockAdapter;
    private ApartmentAdapter mVisitingFlatAdapter;
    private List<ApartmentItem> visitingFlatList;
    /**
     * Flat id chosen in the flat spinner; -1 means none. Send passes it on as is, and in the
     * request -1 leaves out the flatId parameter.
     */
    private int selectedVisitingFlatId = -1;
    /**
     * Read for selectedUrlPosition, the index into Utility.URLList that picks the server both
     * background tasks talk to.
     */
    SharedPreferences sharedPreferences;
    private static final String EXTRA_ATTRACTION = "attraction";

    /**
     * Runs after the camera returns OK. A null capture URI means the output file could not be set
     * up, so nothing is processed. The scan broadcast comes first, then compression reads the
     * camera's file through mCurrentPhotoPath.
     */
    private void handleBigCameraPhoto() {
        if (mImageCaptureUri != null) {
            galleryAddPic(mImageCaptureUri);
            compressImage(mCurrentPhotoPath);
        }
    }

    /**
     * FileProvider URI handed to the camera, or the content URI picked from the gallery. It lives
     * alongside mCurrentPhotoPath and is cleared in the same places.
     */
    private Uri mImageCaptureUri;

    /**
     * createTempFile adds its own digits between prefix and suffix, so two shots in the same
     * second still get distinct files such as JPEG_<stamp>_<digits>.jpg. The directory is the
     * app's own external pictures folder, which the FileProvider authority used for the camera has
     * to cover for getUriForFile to succeed.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                JPEG_FILE_SUFFIX,         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * For the photo code, creates the target file, wraps it in a content URI and puts it in
     * EXTRA_OUTPUT so the camera writes the full image there. Read and write grants go to every
     * activity that resolves the capture intent, since the URI belongs to this app. If the file
     * cannot be created, the exception is only printed and the intent still starts without an
     * output URI.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        switch (actionCode) {
            case ACTION_TAKE_PHOTO_B:
                File f = null;

                try {
                    f = setUpPhotoFile();
                    mImageCaptureUri = FileProvider.getUriForFile(this, "com.alnora.myapartment.fileprovider", f);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // Grant the camera apps access to the output URI
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, mImageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        } // switch

        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Each call makes a new file and overwrites mCurrentPhotoPath with its path. compressImage
     * calls it again for its output, so the field then points at the compressed copy until it is
     * cleared.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Asks the media scanner to index the captured image by broadcasting its URI.
     */
    private void galleryAddPic(Uri mImageCaptureUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = mImageCaptureUri;
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Results with other codes, or that are not OK, are ignored. Both handled codes end in
     * compressImage, so an image reaches fileToUpload only through that method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                if (resultCode == RESULT_OK) {
                    handleBigCameraPhoto();
                }
                break;
            } // ACTION_TAKE_PHOTO_B


            case ACTION_CHOOSE_FROM_GALLERY: {
                InputStream in;
                if (resultCode == RESULT_OK) {
                    // A gallery result with no data leaves the fields untouched and returns
                    // without attaching anything.
                    if (data != null) {
                        mImageCaptureUri = data.getData();
                    } else
                        return;

                    try {
                        in = getContentResolver().openInputStream(mImageCaptureUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e("MainActivity", "File not found.");
                        return;
                    }
                    // Copy the picked image into a local file
                    File f = null;
                    OutputStream out = null;
                    try {
                        // The picked content URI may not be a readable file path, so its bytes are
                        // first copied in 1 KB chunks into a new local file, whose path
                        // compressImage then decodes.
                        f = setUpPhotoFile();
                        out = new FileOutputStream(f);


                        byte buf[] = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed even when the copy fails, and compressImage
                        // still runs on whatever was written.
                        Utility.closeQuietly(in);
                        Utility.closeQuietly(out);
                    }

                    compressImage(mCurrentPhotoPath);
                }
                break;
            } // ACTION_CHOOSE_FROM_GALLERY

        } // switch
    }

    /**
     * Decodes the image at currentPhotoPath in two passes. The first reads only its bounds to
     * choose a target size and sample factor. The second decodes a subsampled bitmap, which is
     * then drawn scaled into a bitmap of exactly the target size and rotated by its EXIF
     * orientation. The result is written as JPEG at quality 80 to a new file, registered in
     * fileToUpload and shown as a thumbnail row whose remove button undoes both. A null path shows
     * a dialog and attaches nothing.
     */
    public void compressImage(String currentPhotoPath) {

        Bitmap converetedBitmap=null;
        try {
            if (currentPhotoPath != null) {
                BitmapFactory.Options bmpFactoryOpt = new BitmapFactory.Options();
                bmpFactoryOpt.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, no pixels are decoded and the returned bitmap is
                // null. Only outWidth and outHeight are filled in for the size calculation below.
                Bitmap bmp = BitmapFactory.decodeFile(currentPhotoPath, bmpFactoryOpt);

                int compressHeight = bmpFactoryOpt.outHeight, compressWidth = bmpFactoryOpt.outWidth; // 4:3 612x816
                // When neither bound can be read, the target falls back to 816 by 612.
                if (bmpFactoryOpt.outHeight <= 0 && bmpFactoryOpt.outWidth <= 0) {
                    compressHeight = 612;
                    compressWidth = 816;
                }

                float actualRatio = (float) compressWidth / compressHeight;
                // Only images taller than 612 or wider than 816 are resized; smaller ones keep
                // their own size. A 3264x2448 (4:3) photo becomes 816x612, a 1920x1080 one 816x459.
                if (bmpFactoryOpt.outHeight > 612 || bmpFactoryOpt.outWidth > 816) {

                    // An image narrower than 4:3 fixes the height at 612 and scales the width to
                    // match. A 2448x3264 portrait photo has ratio 0.75, so the width becomes 612 /
                    // 3264 * 2448 = 459, giving a 459x612 target.
                    if (actualRatio < (float) 4 / 3) {
                        compressWidth = (int) ((612 / (float) bmpFactoryOpt.outHeight) * bmpFactoryOpt.outWidth);
                        compressHeight = 612;
                    } else if (actualRatio > (float) 4 / 3) {
                        compressHeight = (int) ((816 / (float) bmpFactoryOpt.outWidth) * bmpFactoryOpt.outHeight);
                        compressWidth = 816;
                    } else {

                        compressHeight = 612;
                        compressWidth = 816;
                    }
                }

                // The sample factor compares the original bounds with the target size, so the
                // later scale only has to cover what subsampling leaves. For example, 3264x2448
                // with factor 4 decodes to 816x612 and needs a scale of 1.
                bmpFactoryOpt.inSampleSize = calculateInSampleSize(bmpFactoryOpt, compressWidth, compressHeight);

                bmpFactoryOpt.inJustDecodeBounds = false;
                bmpFactoryOpt.inPurgeable = true;
                bmpFactoryOpt.inInputShareable = true;
                bmpFactoryOpt.inTempStorage = new byte[16 * 1024];

                // An out-of-memory decode is only printed and leaves bmp null. The drawBitmap call
                // below then throws a NullPointerException, which the outer catch turns into an
                // exit that attaches nothing.
                try {
                    bmp = BitmapFactory.decodeFile(currentPhotoPath, bmpFactoryOpt);
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                }
                Bitmap scaledBitmap = null;

                try {
                    scaledBitmap = Bitmap.createBitmap(compressWidth, compressHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                    scaledBitmap = null;
                }

                // After the full decode, outWidth and outHeight hold the subsampled size, so these
                // ratios map the decoded bitmap onto the target. A 1920x1080 image sampled by 2
                // decodes to 960x540, and 816 / 960 = 459 / 540 = 0.85 on both axes.
                float ratioX = compressWidth / (float) bmpFactoryOpt.outWidth;
                float ratioY = compressHeight / (float) bmpFactoryOpt.outHeight;
                float middleX = compressWidth / 2.0f;
                float middleY = compressHeight / 2.0f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                // The bitmap is placed centred on the target's middle and the matrix scales about
                // that same middle, so the scaled image fills the target edge to edge. With the
                // 960x540 example it is drawn at -72, -40.5 and scales out to exactly 0 to 816.
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


                // EXIF orientations 6, 3 and 8 are turned by 90, 180 and 270 degrees. Any other
                // value leaves the matrix as identity, so the copy below keeps the original
                // layout. If the EXIF data cannot be read, the unrotated bitmap is used.
                try {
                    ExifInterface ei = new ExifInterface(currentPhotoPath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    Log.d("EXIF", "Exif: " + orientation);
                    Matrix matrix = new Matrix();
                    if (orientation == 6) {
                        matrix.postRotate(90);
                        Log.d("EXIF", "Exif: " + orientation);
                    } else if (orientation == 3) {
                        matrix.postRotate(180);
                        Log.d("EXIF", "Exif: " + orientation);
                    } else if (orientation == 8) {
                        matrix.postRotate(270);
                        Log.d("EXIF", "Exif: " + orientation);
                    }
                    // A 90 or 270 degree turn swaps the output size, so an 816x612 target becomes
                    // a 612x816 attachment.
                    converetedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                            scaledBitmap.getHeight(), matrix, true); // rotating bitmap
                } catch (IOException e) {

                    e.printStackTrace();
                    converetedBitmap = scaledBitmap;
                }


            } else {
                Utility.showMessageDialog(this, "Can't choose this image.");
                mCurrentPhotoPath = null;
                mImageCaptureUri = null;
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
            mImageCaptureUri = null;
            return;
        }


        try {
            File f = null;
            FileOutputStream outFile = null;

            try {
                // The compressed JPEG goes to another new file, so the camera photo or gallery
                // copy stays on disk beside it, and only the new file's path is queued for upload.
                f = setUpPhotoFile();
                outFile = new FileOutputStream(f);
                // If setUpPhotoFile fails, f stays null and the f.getName() call below throws
                // before anything is added. The outer handler only prints that exception, so no
                // row appears.
                converetedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outFile);

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utility.closeQuietly(outFile);
            }
            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.image_file, null);
            final AppCompatTextView fileNameTv = view.findViewById(R.id.file_name_tv);
            final AppCompatImageView removeFileBtn = view.findViewById(R.id.remove_file);
            final AppCompatImageView thumbnail = view.findViewById(R.id.thumbnail);
            // The button's tag holds this attachment's FileToUploadItem. Removing it drops its
            // row, removes list entries whose path matches ignoring case, and lowers the counter
            // so another image may be attached. The file itself stays on disk.
            removeFileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileToUploadItem fileToUploadItem = (FileToUploadItem) v.getTag();
                    attachedFileContainer.removeView(fileToUploadItem.getView());
                    for (int i = 0; i < fileToUpload.size(); i++) {
                        if (fileToUpload.get(i).getFilePath().equalsIgnoreCase(fileToUploadItem.getFilePath())) {
                            fileToUpload.remove(i);
                        }
                    }
                    attachingImages--;
                }
            });

            fileToUpload.add(new FileToUploadItem(f.getName(), f.getAbsolutePath(), view));
            thumbnail.setImageBitmap(converetedBitmap);
            fileNameTv.setText(f.getName());
            attachedFileContainer.addView(view);
            // The tag is set after the add, so it refers to the item just appended at the end of
            // the list.
            removeFileBtn.setTag(fileToUpload.get(fileToUpload.size() - 1));
            attachingImages++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Clearing both fields lets the next pick start fresh, and a later onSaveInstanceState
        // then stores nulls.
        mCurrentPhotoPath = null;
        mImageCaptureUri = null;


    }

    /**
     * Starts from the smaller of the two rounded source-to-request ratios, then keeps raising the
     * factor while the subsampled image would still exceed twice the requested pixel count. For
     * 3264x2448 against 816x612 both ratios round to 4, and 7990272 / 16 = 499392 stays under the
     * cap of 998784, so 4 is returned. A source no larger than the request gives 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round(height / (float) reqHeight);
            final int halfWidth = Math.round(width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // With a 1920x1080 source and an 816x459 request, both ratios round to 2, and 2073600 / 4
        // = 518400 is under the cap of 749088, so 2 is kept without looping.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * The camera app may run while this activity is destroyed, so the pending output path and URI
     * are kept here and restored below. Without them, handleBigCameraPhoto would find a null URI
     * and drop the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("currentPhotoPath", mCurrentPhotoPath);
        savedInstanceState.putParcelable("imageCaptureUri", mImageCaptureUri);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        mImageCaptureUri = savedInstanceState.getParcelable("imageCaptureUri");
    }

    /**
     * True when at least one activity can handle a plain intent with this action. The camera paths
     * use it to skip the capture when none exists.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Starts this screen with the attraction string stored under EXTRA_ATTRACTION, using
     * getLaunchIntent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void launch(Activity from, String attraction, View transitionView) {
        from.startActivity(getLaunchIntent(from, attraction));
    }

    public static Intent getLaunchIntent(Context context, String attraction) {
        Intent intent = new Intent(context, AddComplain.class);
        intent.putExtra(EXTRA_ATTRACTION, attraction);
        return intent;
    }

    /**
     * Builds the form. It hides the review, staff, payment, date and amount sections, fills the
     * ticket-type and flat spinners, and wires each spinner to store the chosen item's id in its
     * field. The department list starts empty and is filled by the loader callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complain_add);

        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
        getLoaderManager().initLoader(COMPLAIN_CATEGORY_LOADER, null, this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        attachedFileContainer = (LinearLayout) findViewById(R.id.container_attached_file);
        messageET = (AppCompatEditText) findViewById(R.id.message);
        // Each inserted chunk is kept only if every character is in the 7-bit ASCII range.
        // Otherwise the whole chunk is dropped, so pasting text with one accented letter inserts
        // nothing. Empty sources, as sent for deletions, pass unchanged.
        messageET.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(""))
                    return source;
                if (source.toString().matches("[\\x00-\\x7F]+"))
                    return source;

                return "";
            }
        }});
        final AppCompatSpinner categorySpinner = (AppCompatSpinner) findViewById(R.id.category_spinner);
        final AppCompatSpinner staffSpinner = (AppCompatSpinner) findViewById(R.id.staff_spinner);
        flatSpinner = (AppCompatSpinner) findViewById(R.id.flat_spinner);
        ticketSpinner = (AppCompatSpinner) findViewById(R.id.ticket_type);
        View ticketDivider = findViewById(R.id.second_divider);
        View paymentTypeDivider = findViewById(R.id.third_divider);
        View ticketSpinnerDivider = findViewById(R.id.below_ticket_type_divider);
        LinearLayout dateTimeLayout = (LinearLayout) findViewById(R.id.date_time_layout);
        LinearLayout paymentTypeLayout = (LinearLayout) findViewById(R.id.payment_type_layout);
        LinearLayout estimatedAmountLayout = (LinearLayout) findViewById(R.id.estimated_amount_layout);
        LinearLayout actualAmountLayout = (LinearLayout) findViewById(R.id.actual_amount_layout);
        CardView giveRatingCv = (CardView) findViewById(R.id.giveReviewCard);
        CardView takeRatingCv = (CardView) findViewById(R.id.givenReviewCard);
        takeRatingCv.setVisibility(View.GONE);
        giveRatingCv.setVisibility(View.GONE);
        staffSpinner.setVisibility(View.GONE);
        ticketDivider.setVisibility(View.GONE);
        paymentTypeDivider.setVisibility(View.GONE);
        dateTimeLayout.setVisibility(View.GONE);
        paymentTypeLayout.setVisibility(View.GONE);
        estimatedAmountLayout.setVisibility(View.GONE);
        actualAmountLayout.setVisibility(View.GONE);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        visitingFlatList = new ArrayList<ApartmentItem>();
        ticketList = new ArrayList<ApartmentItem>();
        // Position 0 holds a -1 placeholder, so no ticket type counts as chosen until the user
        // picks one. Id 1 shows the flat spinner and its divider; any other id hides them.
        ticketList.add(new ApartmentItem(-1, "Select Ticket Type"));
        ticketList.add(new ApartmentItem(1, "Personal Tickets"));
        ticketList.add(new ApartmentItem(2, "Common Area Tickets"));
        mVisitingFlatAdapter = new ApartmentAdapter(this, android.R.layout.simple_spinner_item, visitingFlatList);

        mticketAdapter = new ApartmentAdapter(this, android.R.layout.simple_spinner_item, ticketList);

        flatSpinner.setAdapter(mVisitingFlatAdapter);
        ticketSpinner.setAdapter(mticketAdapter);


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes categoryList, whose first entry is the -1 placeholder, so
                // staying on it keeps send blocked.
                selectedCategoryId = categoryList.get(i).getCategoryId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ticketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedTicketId = ticketList.get(i).getApartmentId();
                if (selectedTicketId == 1) {
                    flatSpinner.setVisibility(View.VISIBLE);
                    findViewById(R.id.first_divider).setVisibility(View.VISIBLE);
                } else {
                    flatSpinner.setVisibility(View.GONE);
                    findViewById(R.id.first_divider).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The ticket-type spinner shows only when role bit 8 is set together with bit 2 or bit 1.
        // onOptionsItemSelected applies the same test before it demands a ticket type.
        if ((Utility.getRoleId(this) & 8) > 0) {
            if ((((Utility.getRoleId(this) & 2) > 0) || ((Utility.getRoleId(this) & 1) > 0))) {
                ticketSpinner.setVisibility(View.VISIBLE);
                findViewById(R.id.below_ticket_type_divider).setVisibility(View.VISIBLE);
            } else {
                ticketSpinner.setVisibility(View.GONE);
                findViewById(R.id.below_ticket_type_divider).setVisibility(View.GONE);
            }
        } else {
            ticketSpinner.setVisibility(View.GONE);
            findViewById(R.id.below_ticket_type_divider).setVisibility(View.GONE);
        }

        // User info is a JSON string, and a missing flatInfo or flatOwns key counts as an empty
        // array. Any parse error skips the rest of this block, leaving the flat list as far as it
        // got.
        String userInfo = Utility.getUserInfo(this);
        try {
            JSONObject userObject = new JSONObject(userInfo);
            JSONArray flatInfoArray;
            if (!userObject.has("flatInfo"))
                flatInfoArray = new JSONArray();
            else
                flatInfoArray = userObject.getJSONArray("flatInfo");

            String flatList[] = new String[flatInfoArray.length()];
            // Shared with the owned-flat loops below, which compare against the last flat seen here
            int previousFlatId = 0;
            // Entries are named by block and flat joined with a space. An entry is skipped only
            // when its flatId equals the one just before it, so repeats that are not adjacent are
            // both listed.
            for (int i = 0; i < flatInfoArray.length(); i++) {
                String flatName = flatInfoArray.getJSONObject(i).getString("block");
                flatName += " ";
                flatName += flatInfoArray.getJSONObject(i).getString("flat");
                flatList[i] = flatName;
                int flatId = flatInfoArray.getJSONObject(i).getInt("flatId");
                if (previousFlatId != flatId) {
                    visitingFlatList.add(new ApartmentItem(flatId, flatName));
                    previousFlatId = flatId;
                }
            }


            JSONArray flatOwnsArray;
            if (!userObject.has("flatOwns"))
                flatOwnsArray = new JSONArray();
            else
                flatOwnsArray = userObject.getJSONArray("flatOwns");

            // With no flatInfo entries, owned flats are named with a hyphen, and previousFlatId is
            // still 0, so every owned flat with a non-zero id is added.
            if (flatList.length < 1) {
                for (int i = 0; i < flatOwnsArray.length(); i++) {
                    String flatName = flatOwnsArray.getJSONObject(i).getString("block");
                    flatName += "-";
                    flatName += flatOwnsArray.getJSONObject(i).getString("flat");
                    int flatId = flatOwnsArray.getJSONObject(i).getInt("flatId");
                    if (previousFlatId != flatId) {
                        visitingFlatList.add(new ApartmentItem(flatId, flatName));
                    }
                }
            } else {
                // Otherwise an owned flat is added only if its space-joined name matches no
                // flatInfo name and its id differs from the last flatInfo id. For example, a
                // flatInfo entry named A 101 drops an owned A 101 even when their ids differ.
                for (int i = 0; i < flatOwnsArray.length(); i++) {
                    String flatName = flatOwnsArray.getJSONObject(i).getString("block");
                    flatName += " ";
                    flatName += flatOwnsArray.getJSONObject(i).getString("flat");
                    int flatId = flatOwnsArray.getJSONObject(i).getInt("flatId");
                    boolean listed = false;
                    for (int j = 0; j < flatList.length; j++) {
                        if (flatList[j].equals(flatName)) {
                            listed = true;
                        }
                    }
                    if (previousFlatId != flatId && !listed) {
                        visitingFlatList.add(new ApartmentItem(flatId, flatName));
                    }
                }
            }
            // The flat spinner shows whenever either array had entries, even if the filtering
            // above added none of them.
            if ((flatOwnsArray.length() == 0) && (flatList.length == 0)) {
                flatSpinner.setVisibility(View.GONE);
                findViewById(R.id.first_divider).setVisibility(View.GONE);
            } else {
                flatSpinner.setVisibility(View.VISIBLE);
                findViewById(R.id.first_divider).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is notified once, after all the loops above have filled visitingFlatList.
        mVisitingFlatAdapter.notifyDataSetChanged();
        fileToUpload = new ArrayList<FileToUploadItem>();
        categoryList = new ArrayList<ComplainCategoryItem>();
        categoryAdapter = new CategoryAdapter(this, android.R.layout.simple_spinner_item, categoryList);
        categorySpinner.setAdapter(categoryAdapter);
        // The position indexes visitingFlatList, the list behind mVisitingFlatAdapter.
        flatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedVisitingFlatId = visitingFlatList.get(position).getApartmentId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Registered here and unregistered in onDestroy, so each creation pairs with exactly one
        // removal.
        logOutCallReceiver();
    }
    /**
     * Listens for the app's logout action and finishes this screen when it arrives.
     */
    private void logOutCallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        //registering our receiver
        this.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Pairs with the registerReceiver call from onCreate, releasing the receiver tied to this
     * activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * For send, the checks run in order: ticket type under the role-bit test, department, a
     * non-blank message, then, unless a send is in flight, a flat for any role with bit 8. Each
     * failure shows a dialog and returns true without sending.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_send:
                if ((Utility.getRoleId(this) & 8) > 0) {
                    if ((((Utility.getRoleId(this) & 2) > 0) || ((Utility.getRoleId(this) & 1) > 0)) && selectedTicketId == -1) {
                        Utility.showMessageDialog(this, "Please select ticket type to proceed.");
                        break;
                    }
                }
                if (selectedCategoryId == -1) {
                    Utility.showMessageDialog(this, "Please select department to proceed.");
                    break;
                } else if (messageET.getText().toString().trim().equalsIgnoreCase("")) {
                    Utility.showMessageDialog(this, "Please enter ticket message.");
                    break;
                }
                if (!isSending) {
                    if ((Utility.getRoleId(this) & 8) > 0) {
                        if (selectedVisitingFlatId == -1) {
                            Utility.showMessageDialog(this, "Please select flat.");
                            break;
                        }
                    }
                    isSending = true;
                    // The task gets category id, trimmed message and flat id as strings, in that
                    // order, matching strings[0], [1] and [2] in doInBackground.
                    new RaiseComplain() {
                    }.execute(String.valueOf(selectedCategoryId), messageET.getText().toString().trim(), String.valueOf(selectedVisitingFlatId));
                }
                break;
            // Both storage and camera permissions must be granted. If either is missing, both are
            // requested with code 1 and the capture resumes in onRequestPermissionsResult.
            case R.id.nav_camera:
                isCaptureImage = true;
                isChooseFromGallery = false;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, 1);
                } else if (attachingImages < 5) {

                    if (isIntentAvailable(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }
                } else {
                    Utility.showMessageDialog(this, "Can't attach more than 5 images.");
                    return true;
                }
                break;
            // Needs only the storage permission. The pick targets the media store's external image
            // collection and returns through ACTION_CHOOSE_FROM_GALLERY.
            case R.id.nav_gallery:
                isCaptureImage = false;
                isChooseFromGallery = true;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (attachingImages < 5) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ACTION_CHOOSE_FROM_GALLERY);
                } else {
                    Utility.showMessageDialog(this, "Can't attach more than 5 images.");
                    return true;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_complain, menu);
        return true;
    }

    /**
     * Only request code 1 is handled. Results are read by position, index 0 for storage and index
     * 1 for camera, matching the order of the request arrays. The flags set by the menu decide
     * which picker resumes, and the five-image limit is checked again here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isCaptureImage && grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        if (attachingImages < 5) {

                            if (isIntentAvailable(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                            }
                        } else {
                            Utility.showMessageDialog(this, "Can't attach more than 5 images.");
                            return;
                        }

                    } else if (isChooseFromGallery) {
                        if (attachingImages < 5) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, ACTION_CHOOSE_FROM_GALLERY);
                        } else {
                            Utility.showMessageDialog(this, "Can't attach more than 5 images.");
                            return;
                        }
                    }
                }
            }
            break;
            default:
                break;
        } // switch
    }

    /**
     * Sends the ticket on a background thread while an indeterminate progress dialog covers the
     * screen. The result string is null after any IOException, null pointer or non-200 status,
     * which onPostExecute reports as the server being unreachable.
     */
    abstract class RaiseComplain extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddComplain.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            HttpClient mHttpClient = null;
            HttpPost mHttpPost = null;
            HttpResponse mHttpResponse = null;
            HttpEntity mHttpEntity = null;
            String responseString = null;
            try {
                String preferredSessionId = Utility.getPreferredSessionId(AddComplain.this.getApplicationContext());
                int selectedStructureItemPosition=sharedPreferences.getInt("selectedUrlPosition",0);
                String uploadFileUrl=Utility.URLList[selectedStructureItemPosition].concat(Utility.getRaiseComplainURL());
                if(strings[2].equalsIgnoreCase("-1"))
                    uploadFileUrl=uploadFileUrl+"?complaintCategoryId=" + strings[0] + "&complaint=" + Uri.encode(strings[1], "utf-8")+"&sessionId="+Uri.encode(preferredSessionId,"utf-8");
                else
                    uploadFileUrl=uploadFileUrl+"?flatId=" + strings[2] + "&complaintCategoryId=" + strings[0] + "&complaint=" + Uri.encode(strings[1], "utf-8")+"&sessionId="+Uri.encode(preferredSessionId,"utf-8");
                mHttpClient = new DefaultHttpClient();
                // Set POST method and ENCTYPE
                mHttpPost = new HttpPost(uploadFileUrl);
                // The session id also goes unencoded as the Cookie header.
                mHttpPost.addHeader("Cookie", preferredSessionId);
                mHttpPost.addHeader("enctype", "multipart/form-data");
                try {
                    AndroidMultiPartEntity multiPartEntity = new AndroidMultiPartEntity
                            (new AndroidMultiPartEntity.ProgressListener() {

                                @Override
                                public void transferred(long num) {
                                }
                            });
                    fileToUpload.size();
                    if (fileToUpload != null && fileToUpload.size() > 0) {
                        // Attachments are named files1, files2 and so on in list order, so three
                        // photos become parts files1 to files3.
                        for (int i = 0; i < fileToUpload.size(); i++) {

                            File file = new File(fileToUpload.get(i).getFilePath());
                            multiPartEntity.addPart("files" + (i + 1), new FileBody(file));
                        }
                    }

                    mHttpPost.setEntity(multiPartEntity);

                    mHttpResponse = mHttpClient.execute(mHttpPost);

                    mHttpEntity = mHttpResponse.getEntity();

                    // Response from server
                    final int statusCode = mHttpResponse.getStatusLine().getStatusCode();
                    switch (statusCode) {
                        case 200:
                            responseString = EntityUtils.toString(mHttpEntity);
                            break;
                    }


                } catch (IOException e) {
                    // Upload failed; the response stays null
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        /**
         * The reply is parsed twice: its result field holds a JSON string that is parsed again,
         * and that object's response field picks the branch. Unrecognised values show the
         * unreachable message, while a JSON error is only printed and shows nothing. The progress
         * dialog is dismissed after each of these cases.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isSending = false;
            if (s != null) {
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String result = responseObject.getString("result");
                    responseObject = new JSONObject(result);
                    result = responseObject.getString("response");
                    // Success shows the ticket number in a dialog whose OK finishes the screen. It
                    // then deletes the uploaded compressed files from disk and empties the list,
                    // while the thumbnail rows stay on screen.
                    if (result.equalsIgnoreCase("success")) {
                        JSONObject ticketObject = responseObject.getJSONObject("data");
                        int ticketNumber = ticketObject.getInt("complainId");
                        showMessageDialog(AddComplain.this, "Your ticket #" + ticketNumber + " has been registered successfully.");
                        if (fileToUpload != null) {
                            if (fileToUpload.size() > 0) {
                                for (int i = 0; i < fileToUpload.size(); i++) {
                                    File file = new File(fileToUpload.get(i).getFilePath());
                                    file.delete();
                                }
                                fileToUpload.clear();
                            }
                        }
                    } else if (result.equalsIgnoreCase("complaintClosed")) {
                        JSONArray ticketArray = responseObject.getJSONArray("complaints");
                        String message = "";
                        int size = ticketArray.length();
                        if (size > 1) {
                            message += "Ticket ";
                            for (int i = 0; i < size; i++) {
                                message += "#" + ticketArray.getString(i);
                                if (i == size - 1)
                                    message += " etc.";
                                else
                                    message += ", ";
                            }

                            message += " yet to verify. Please verify it before creating new ticket.";
                            Utility.showMessageDialog(AddComplain.this, message);
                        } else {
                            String ticketNum = ticketArray.getString(0);
                            Utility.showMessageDialog(AddComplain.this, "Ticket #" + ticketNum + " yet to verify. Please verify it before creating new ticket.");
                        }

                    }else if (result.equalsIgnoreCase("logout")) {

                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AddComplain.this).edit();
                            int user_id = -1;
                            editor.putInt(getResources().getString(R.string.user_id), user_id);
                            int role_id = -1;
                            editor.putInt(getResources().getString(R.string.role_id), role_id);
                            editor.putString(getResources().getString(R.string.j_session_id), "");
                            editor.putInt(getResources().getString(R.string.login_status), 0);
                            editor.putString(getResources().getString(R.string.user_info), "");
                            editor.putBoolean("sentTokenToServer", false);
                            editor.apply();
                            getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                            WelcomeScreen.launch(AddComplain.this);

                    }else{
                        Utility.showMessageDialog(AddComplain.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {}
            } else {
                Utility.showMessageDialog(AddComplain.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Ignores the id and queries the cached department table, sorted by name.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            Uri categoryUri = ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI;
            return new CursorLoader(this, categoryUri,
                    COMPLAIN_CATEGORY_COLUMNS, null, null, "complaint_category_name" + " ASC");

    }

    /**
     * A non-empty cursor rebuilds categoryList with the -1 placeholder first. An empty one leaves
     * the list untouched and fetches departments from the server instead; that task refills both
     * the list and the cached table.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor.moveToFirst()) {
            categoryList.clear();
            categoryList.add(new ComplainCategoryItem(-1, "Select Department", null));

            do {
                categoryList.add(new ComplainCategoryItem(
                        cursor.getInt(cursor
                                .getColumnIndex("complaint_category_id")),
                        cursor.getString(cursor
                                .getColumnIndex("complaint_category_name")),
                        cursor.getLong(cursor
                                .getColumnIndex("timestamp"))));
            } while (cursor.moveToNext());
            categoryAdapter.notifyDataSetChanged();
        }
        else{
            new GetComplain(){}.execute();
        }
    }
    /**
     * Fetches departments with a POST whose form body comes from Utility.getQuery on an empty
     * ContentValues, with the session id as the Cookie header. The raw reply text goes to
     * onPostExecute, or null on any failure.
     */
    abstract class GetComplain extends AsyncTask<Integer, Void, String> {
        private InputStream is = null;
        private StringBuilder sb = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            result = null;
            int selectedStructureItemPosition=sharedPreferences.getInt("selectedUrlPosition",0);
            String categoryUrl=Utility.URLList[selectedStructureItemPosition].concat(Utility.getComplaintCategory());
            HttpURLConnection conn = null;
            try {
                String preferredSessionId = Utility.getPreferredSessionId(getApplicationContext());
                String roleId = String.valueOf(Utility.getRoleId(getApplicationContext()));

                URL url = new URL(categoryUrl);
                conn = (HttpURLConnection) url.openConnection();

                // A read stalling past 10 seconds or a connect past 15 seconds raises an
                // IOException, which leaves the result null.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Cookie", preferredSessionId);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                ContentValues values = new ContentValues();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getQuery(values));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                is = new BufferedInputStream(conn.getInputStream());
                try {
                    // The body is decoded as UTF-8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    sb = new StringBuilder();
                    // The body is rebuilt line by line, each line ending in a newline. A read
                    // error here is only logged, and the result stays null.
                    sb.append(reader.readLine() + "\n");

                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {
                // Invalid server address; the result stays null
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e) {

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        /**
         * Rebuilds categoryList from complaintCategoryEnum with the placeholder first, then
         * replaces the cached table. All old rows are deleted before the new ones are
         * bulk-inserted, so an empty array leaves the cache empty. A JSON error midway leaves the
         * list partly rebuilt and the cache untouched. This also clears isSending.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isSending = false;
            if (result != null) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    JSONArray categoryArray = responseObject.getJSONArray("complaintCategoryEnum");
                    Vector<ContentValues> cVVector = new Vector<ContentValues>(categoryArray.length());
                    categoryList.clear();
                    categoryList.add(new ComplainCategoryItem(-1, "Select Department", null));
                    for (int i = 0; i < categoryArray.length(); i++) {

                        int categoryId = categoryArray.getJSONObject(i).getInt("categoryId");
                        String categoryName = categoryArray.getJSONObject(i).getString("categoryName");
                        Long categoryCreatedDate = categoryArray.getJSONObject(i).getLong("timestamp");
                        categoryList.add(new ComplainCategoryItem(categoryId, categoryName, categoryCreatedDate
                        ));

                        ContentValues businessCategoryValues = new ContentValues();
                        businessCategoryValues.put("complaint_category_id", categoryId);
                        businessCategoryValues.put("complaint_category_name", categoryName);
                        businessCategoryValues.put("timestamp", categoryCreatedDate);
                        cVVector.add(businessCategoryValues);
                    }
                    getContentResolver().delete(ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, null, null);
                    if (cVVector.size() > 0) {
                        // Now that we have a vector, let's add all the elements
                        ContentValues[] cVArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cVArray);

                        getContentResolver().bulkInsert(
                                ApartmentContract.ComplaintCategoryEnumEntry.CONTENT_URI, cVArray);

                    }

                    categoryAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The only button finishes the given activity, and setCancelable(false) stops back presses or
     * outside taps from dismissing it. If the window is gone, show throws BadTokenException; that
     * and null pointers are swallowed, so nothing appears.
     */
    private void showMessageDialog(final Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setPositiveButton("OK ",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {

                                    activity.finish();


                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (NullPointerException e) {

        } catch (WindowManager.BadTokenException e) {

        }
    }
    /**
     * No cursor is kept after onLoadFinished copies its rows into categoryList, so a reset needs
     * no cleanup.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
