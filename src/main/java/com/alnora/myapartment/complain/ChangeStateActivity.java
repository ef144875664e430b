package com.alnora.myapartment.complain;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.gatekeeper.StaffAdapter;
import com.alnora.myapartment.gatekeeper.StaffItem;
import com.alnora.myapartment.gatekeeper.StaffSectionItem;
import com.alnora.myapartment.homescreens.ApartmentAdapter;
import com.alnora.myapartment.homescreens.ApartmentItem;
import com.alnora.myapartment.item.FileToUploadItem;
import com.alnora.myapartment.item.Item;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.AndroidMultiPartEntity;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
 * Acts as its own click listener for the edit-rating, date and time views, and as the callback for
 * the date and time pickers it opens, so their results update the shared calendar and string
 * fields directly.
 */
public class ChangeStateActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private Toolbar toolbar;
    SharedPreferences sharedPreferences;
    /**
     * Backing list of staffAdapter, read by position in the staff spinner listener; it holds a
     * single placeholder row while loading, then the "Select staff" row, section headers and
     * StaffItem rows built in GetStaffToAssignComplain.onPostExecute.
     */
    ArrayList<Item> staffList = new ArrayList<>();
    private ComplainItem complainItem;
    /**
     * Status id to StatusEnumItem map taken from the launch extras; updateStatusList needs it to
     * contain the complaint's current status, because it reads that entry's valid-to-state mask
     * without a null check.
     */
    private HashMap<Integer, StatusEnumItem> statusHashMap = null;
    /**
     * Backing list of statusAdapter; index 0 is always the "Change state to" placeholder whose id
     * is -1, so picking it leaves nothing valid to send.
     */
    private List<StatusEnumItem> statusList = null;
    private AppCompatEditText messageET, estimatedAmountET, actualAmountET;
    private AppCompatTextView estimatedAmountTV, dateTV, timeTV, editGivenRating;
    private AppCompatSpinner statusSpin, staffSpin, paymentTypeSpin;
    private LinearLayout actualAmountLayout, paymentTypeLayout, estimatedAmountLayout, dateTimeLayout;
    private StatusAdapter statusAdapter;
    private StaffAdapter staffAdapter;
    /**
     * -1 means no target status chosen, and the send action refuses to submit in that case; in
     * message mode onCreate sets it to the complaint's current status so the check passes.
     */
    private int selectedStatusId = -1;
    /**
     * Stays -1 until a real staff row is picked; the "Loading..." and "Select staff" rows are
     * built with person id -1, so choosing them keeps the value at -1 and the status-2 check
     * rejects the send.
     */
    private int selectedStaffPersonId = -1;
    /**
     * Payment type id sent as isPaid; 1 matches the "Paid" entry in paymentTypeList and 0 matches
     * "Unpaid", and only 1 makes an estimate amount mandatory.
     */
    private int selectedPaymentType = 1;
    private List<ApartmentItem> paymentTypeList;
    private LinearLayout attachedFileContainer;
    private List<FileToUploadItem> fileToUpload;
    /**
     * Count of images currently attached; compressImage adds one per successful attach, the remove
     * button subtracts one, and the camera and gallery paths refuse a new image once it reaches 5.
     */
    private int attachingImages = 0;
    /**
     * Copied from the selected status's getCommentMandatoryOrNot; any nonzero value makes a
     * non-blank message mandatory in both modes.
     */
    private int messageMandatoryOrNot = 0;
    /**
     * Set to true just before a ChangeState task starts and back to false in its onPostExecute, so
     * extra taps on send while a request is running are ignored.
     */
    private boolean isSending = false;
    private ScrollView scrollView;
    private View firstDivider, secondDivider, thirdDivider;
    /**
     * Either ACTION_SENT_MESSAGE or ACTION_CHANGE_STATE, read from the launch extras; it picks
     * which sections are shown, which checks apply on send, and it is also sent to the server as
     * messageType.
     */
    private int menuType;
    private boolean isCaptureImage, isChooseFromGallery;
    /**
     * Holds the due date and time being built; onCreate sets it to the current moment, onDateSet
     * and onTimeSet each overwrite only their own fields, and the send action reads getTime from
     * it as the due date.
     */
    private Calendar calendar = null;
    /**
     * Empty until the time picker returns; the send action treats an empty value as "no time
     * chosen". dateString below works the same way for the date.
     */
    private String timeString = "";
    private String dateString = "";
    private CardView givenReviewCardView, giveReviewCardView;
    private CircleImageView userProfilePic, review_personProfile_CircleImageView;
    private AppCompatTextView userProfileName, review_personName_TextView, review_ratingTitle_TextView, review_ratingText_TextView, review_ratingTime_TextView;
    private AppCompatRatingBar ratingBar, ratingBarInEditCard;
    /**
     * ratingHeader, ratingText and ratingStar hold the review being written; the rating dialog
     * fills them, choosing a status other than 64 clears them, and ChangeState copies all three
     * into the request URL.
     */
    private String ratingHeader = "";
    private String ratingText = "";
    private int ratingStar = 0;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Public mode values that callers pass as the StateType argument of launch; the activity also
     * sends the chosen one to the server as messageType.
     */
    public static final int ACTION_SENT_MESSAGE = 1;
    public static final int ACTION_CHANGE_STATE = 2;

    /**
     * Request code for the gallery picker result; ACTION_TAKE_PHOTO_B below is the request code
     * for the camera result, and onActivityResult switches on both.
     */
    private static final int ACTION_CHOOSE_FROM_GALLERY = 3;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final String COMPLAIN_STATUS_LIST = "complainStatusList";
    private static final String STATE_TYPE = "stateType";
    private static final String COMPLAIN_ITEM = "complainItem";
    private static final int ACTION_TAKE_PHOTO_B = 1;
    /**
     * Absolute path of the file most recently created by setUpPhotoFile; compressImage reads it as
     * its source and clears it in its finally block, so every capture or pick starts without a
     * stale path.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Content URI of the current capture target or the picked gallery image; it is cleared with
     * the path after each compressImage call.
     */
    private Uri mImageCaptureUri;

    /**
     * Runs after the camera reports success: the full-size photo has already been written to the
     * file behind mImageCaptureUri, so the URI is handed to the media scanner and the file at
     * mCurrentPhotoPath is compressed. A null URI means no output file was set up, and nothing is
     * attached.
     */
    private void handleBigCameraPhoto() {
        if (mImageCaptureUri != null) {
            galleryAddPic(mImageCaptureUri);
            compressImage(mCurrentPhotoPath);
        }
    }

    /**
     * File.createTempFile adds random characters after the timestamped prefix, so two images
     * created within the same second still get different names; the file lives in the app's own
     * external pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, storageDir);
    }

    /**
     * For a photo request, the target file is wrapped in a FileProvider content URI and passed as
     * EXTRA_OUTPUT so the camera writes the full-size image there rather than returning a
     * thumbnail. Read and write access is granted to every app that can handle the intent, because
     * another package cannot write to this app's content URI otherwise. If the file cannot be
     * created, the intent still starts without an output target.
     */
    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        switch (actionCode) {
            case ACTION_TAKE_PHOTO_B:
                try {
                    mImageCaptureUri = FileProvider.getUriForFile(this, "com.alnora.myapartment.fileprovider", setUpPhotoFile());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        grantUriPermission(resolveInfo.activityInfo.packageName, mImageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Every call creates a new file and overwrites mCurrentPhotoPath. It is used for the camera
     * target, for the local copy of a gallery pick and for the compressed output, so the path
     * always points at the latest of these.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * Broadcasts a media scan request for the given URI so the saved photo can be picked up by the
     * device's media index.
     */
    private void galleryAddPic(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        ChangeStateActivity.this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Camera and gallery results come back here by request code. A cancelled result, or a gallery
     * result without data, attaches nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File f = null;
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_B:
                if (resultCode == RESULT_OK) {
                    handleBigCameraPhoto();
                }
                break;
            case ACTION_CHOOSE_FROM_GALLERY:
                if (resultCode == RESULT_OK && data != null) {
                    // The picked image is a content URI, but compressImage decodes and reads EXIF
                    // from a file path, so the stream is first copied into a new local file
                    // created by setUpPhotoFile. If the stream cannot be opened, the method
                    // returns and nothing is attached.
                    mImageCaptureUri = data.getData();
                    InputStream in;
                    try {
                        in = ChangeStateActivity.this.getContentResolver().openInputStream(mImageCaptureUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e("MainActivity", "File not found.");
                        return;
                    }

                    OutputStream out = null;
                    try {
                        f = setUpPhotoFile();
                        out = new FileOutputStream(f);

                        // The bytes are copied in 1 KB chunks until read returns -1 at the end of
                        // the stream. The explicit closes handle the normal path, and closeQuietly
                        // in the finally block also covers the exception path.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                        in.close();
                        out.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        Utility.closeQuietly(in);
                        Utility.closeQuietly(out);
                    }
                    compressImage(mCurrentPhotoPath);

                }
                break;
        }
    }

    /**
     * Takes two decoding passes: the first reads only the image bounds, then a target size within
     * 816 wide by 612 high is worked out with the aspect ratio kept, and the second pass decodes a
     * subsampled bitmap. That bitmap is drawn onto an exact-size canvas, rotated according to its
     * EXIF orientation and saved as a JPEG at quality 80 in a new file. That file is then added to
     * fileToUpload with a preview row. A NullPointerException anywhere in this chain shows the
     * "Unable to attach the image." dialog instead.
     */
    public void compressImage(String filePath) {
        Bitmap scaledBitmap = null;
        try {

            //  by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
            //  you try the use the bitmap here, you will get null.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

            //  max Height and width values of the compressed image is taken as 816x612
            float maxHeight = 612.0f;
            float maxWidth = 816.0f;
            float ratio = 0;

            // Both dimensions are 0 or less when the bounds decode failed; the target then falls
            // back to 816 x 612 with ratio 0, and a null bitmap later makes the draw step throw
            // into the catch below.
            if (actualWidth <= 0 && actualHeight <= 0) {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
                ratio = 0;
            } else {
                ratio = (float) actualWidth / actualHeight;
            }

            //  width and height values are set maintaining the aspect ratio of the image

            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (ratio < maxWidth / maxHeight) {
                    actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (ratio > maxWidth / maxHeight) {
                    actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }

            //  setting inSampleSize value allows to load a scaled down version of the original image
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

            //  inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;

            //  this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            //  load the bitmap from its path
            try {
                // If decoding runs out of memory, bmp keeps the value from the bounds-only decode,
                // which is null, so bmp.getWidth below throws and the outer catch shows the
                // failure dialog.
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }

            // options.outWidth and outHeight now describe the bitmap produced by the second
            // decode. The matrix scales from that size to the exact target size around the canvas
            // centre, and drawing the bitmap centred on that same point makes it fill the canvas.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            //  check the rotation of the image and display it properly
            ExifInterface exif;
            try {

                exif = new ExifInterface(filePath);

                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, 0);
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
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The compressed JPEG goes to yet another new file. If that file cannot be created, f
            // stays null and f.getName below throws into the NullPointerException catch.
            File f = null;
            FileOutputStream out = null;
            try {
                f = setUpPhotoFile();
                out = new FileOutputStream(f);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utility.closeQuietly(out);
            }
            // Each attached image gets its own preview row from the image_file layout. The remove
            // button carries the FileToUploadItem as its tag, so one listener can find which row
            // and list entry to drop.
            View boxedView = getLayoutInflater().inflate(R.layout.image_file, null);
            AppCompatTextView fileNameTv = (AppCompatTextView) boxedView.findViewById(R.id.file_name_tv);
            AppCompatImageView removeResizedImage = (AppCompatImageView) boxedView.findViewById(R.id.remove_file);
            AppCompatImageView imageIv = (AppCompatImageView) boxedView.findViewById(R.id.thumbnail);
            removeResizedImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Takes the row off the screen and removes every fileToUpload entry whose path
                    // matches, ignoring case. Paths come from createTempFile, so there is normally
                    // one match.
                    FileToUploadItem removingFile = (FileToUploadItem) v.getTag();
                    attachedFileContainer.removeView(removingFile.getView());
                    for (int i = 0; i < fileToUpload.size(); i++) {
                        if (fileToUpload.get(i).getFilePath().equalsIgnoreCase(removingFile.getFilePath())) {
                            fileToUpload.remove(i);
                        }
                    }
                    attachingImages--;
                }
            });

            // The item is appended before the tag is set, so the last list element is the one just
            // created, and that is what the remove button is tagged with.
            fileToUpload.add(new FileToUploadItem(f.getName(), f.getAbsolutePath(), boxedView));
            imageIv.setImageBitmap(scaledBitmap);
            CharSequence text = f.getName();
            fileNameTv.setText(text);
            attachedFileContainer.addView(boxedView);
            removeResizedImage.setTag(fileToUpload.get(fileToUpload.size() - 1));

            attachingImages++;

        } catch (NullPointerException e) {
            e.printStackTrace();
            Utility.showMessageDialog(ChangeStateActivity.this, "Unable to attach the image.");
        } finally {
            // Cleared on every outcome, success or failure, so a later camera result cannot
            // compress a file left over from this attempt.
            mCurrentPhotoPath = null;
            mImageCaptureUri = null;
        }
    }

    /**
     * Works out a subsampling factor for BitmapFactory, where a factor of n reads about one pixel
     * in n along each side. Example: a 4000 x 2000 source with a 816 x 408 target gives
     * round(2000/408) = 5 and round(4000/816) = 5, so 5. The pixel check then compares 8,000,000 /
     * 25 = 320,000 with the cap 816*408*2 = 665,856, so the result stays 5. A source no larger
     * than the target keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //  Raw height and width of the image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            //  Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            //  Choose the smallest ratio as inSampleSize value, this will guarantee a final image
            //  with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        //  This offers some additional logic in case the image has a strange
        //  aspect ratio. For example, a panorama may have a much larger
        //  width than height. In these cases the total pixels might still
        //  end up being too large to fit into the memory allocated to the app.
        final float totalPixels = width * height;

        //  Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Each step raises the factor by one until the sampled pixel count is no more than twice
        // the target's. This catches very wide or tall images where the per-side ratio alone still
        // leaves too many pixels.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Only the framework's own state is saved here and in onRestoreInstanceState; the activity's
     * fields are rebuilt from the launch intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Returns true when at least one installed activity can handle a plain intent with this
     * action; the camera paths call it before dispatching, and do nothing if no camera app is
     * found.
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
     * Starts the screen with request code 20. When a send succeeds, the OK button in
     * showMessageDialog sets result code 20 and puts the updated ComplainItem under the same
     * COMPLAIN_ITEM key.
     */
    public static void launch(Activity activity, int StateType, ComplainItem complainItem, HashMap<Integer, StatusEnumItem> scanComplainStatusList) {
        Intent i = getLaunchIntent(activity, StateType, complainItem, scanComplainStatusList);
        activity.startActivityForResult(i, 20);
    }

    /**
     * Puts the mode, the complaint and the status map into one extras bundle as Serializable
     * values, under the keys onCreate reads back.
     */
    public static Intent getLaunchIntent(Context context, int StateType, ComplainItem complainItem, HashMap<Integer, StatusEnumItem> scanComplainStatusList) {
        Intent i = new Intent(context, ChangeStateActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(STATE_TYPE, StateType);
        extras.putSerializable(COMPLAIN_ITEM, complainItem);
        extras.putSerializable(COMPLAIN_STATUS_LIST, scanComplainStatusList);
        i.putExtras(extras);
        return i;
    }

    /**
     * The complain_add layout is shared with another form, so the fields this screen does not use
     * are hidden first, and the conditional sections start hidden until a status choice shows
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complain_add);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        actualAmountLayout = (LinearLayout) findViewById(R.id.actual_amount_layout);
        paymentTypeLayout = (LinearLayout) findViewById(R.id.payment_type_layout);
        estimatedAmountLayout = (LinearLayout) findViewById(R.id.estimated_amount_layout);
        attachedFileContainer = (LinearLayout) findViewById(R.id.container_attached_file);
        dateTimeLayout = (LinearLayout) findViewById(R.id.date_time_layout);
        messageET = (AppCompatEditText) findViewById(R.id.message);
        estimatedAmountET = (AppCompatEditText) findViewById(R.id.estimated_amount_et);
        editGivenRating = (AppCompatTextView) findViewById(R.id.editRating);
        estimatedAmountTV = (AppCompatTextView) findViewById(R.id.estimate_amount_tv);
        actualAmountET = (AppCompatEditText) findViewById(R.id.actual_amount_et);
        paymentTypeSpin = (AppCompatSpinner) findViewById(R.id.payment_type_spinner);
        statusSpin = (AppCompatSpinner) findViewById(R.id.category_spinner);
        staffSpin = (AppCompatSpinner) findViewById(R.id.staff_spinner);
        dateTV = (AppCompatTextView) findViewById(R.id.dateTV);
        timeTV = (AppCompatTextView) findViewById(R.id.timeTV);
        firstDivider = findViewById(R.id.first_divider);
        secondDivider = findViewById(R.id.second_divider);
        thirdDivider = findViewById(R.id.third_divider);
        scrollView = (ScrollView) findViewById(R.id.scrollview_message);
        givenReviewCardView = (CardView) findViewById(R.id.givenReviewCard);
        giveReviewCardView = (CardView) findViewById(R.id.giveReviewCard);
        userProfilePic = (CircleImageView) findViewById(R.id.userProfilePic);
        userProfileName = (AppCompatTextView) findViewById(R.id.userName);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingBarGivingReview);
        review_personName_TextView = (AppCompatTextView) findViewById(R.id.personName);
        review_ratingTitle_TextView = (AppCompatTextView) findViewById(R.id.reviewTitle);
        review_ratingText_TextView = (AppCompatTextView) findViewById(R.id.reviewMessage);
        review_ratingTime_TextView = (AppCompatTextView) findViewById(R.id.reviewTime);
        ratingBarInEditCard = (AppCompatRatingBar) findViewById(R.id.reviewItem_ratingBar);
        review_personProfile_CircleImageView = (CircleImageView) findViewById(R.id.review_person_profilePc);

        findViewById(R.id.belowVisitingType_divider).setVisibility(View.GONE);
        findViewById(R.id.flat_spinner).setVisibility(View.GONE);
        findViewById(R.id.ticket_type).setVisibility(View.GONE);
        findViewById(R.id.below_ticket_type_divider).setVisibility(View.GONE);
        actualAmountLayout.setVisibility(View.GONE);
        givenReviewCardView.setVisibility(View.GONE);
        giveReviewCardView.setVisibility(View.GONE);
        paymentTypeLayout.setVisibility(View.GONE);
        estimatedAmountLayout.setVisibility(View.GONE);
        staffSpin.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        thirdDivider.setVisibility(View.GONE);
        dateTimeLayout.setVisibility(View.GONE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The extras must be present and hold all three keys; the ComplainItem is used right away
        // for the toolbar title and the status list.
        Bundle extras = getIntent().getExtras();

        menuType = extras.getInt(STATE_TYPE);
        complainItem = (ComplainItem) extras.getSerializable(COMPLAIN_ITEM);
        statusHashMap = (HashMap<Integer, StatusEnumItem>) extras.getSerializable(COMPLAIN_STATUS_LIST);

        getSupportActionBar().setTitle("#" + complainItem.getComplainId() + " " + complainItem.getComplainCategoryName());
        // RESULT_OK is set up front so leaving through back or the home arrow still reports OK; a
        // successful send replaces it with code 20 and the updated complaint.
        setResult(Activity.RESULT_OK);

        editGivenRating.setOnClickListener(this);
        dateTV.setOnClickListener(this);
        timeTV.setOnClickListener(this);

        // The due date starts as the moment the screen opened, so any field the pickers never set
        // keeps that value.
        calendar = Calendar.getInstance();

        // In message mode there is no status choice, so the current status is used as the target;
        // the request then carries the same value as both stateid and fromState.
        if (menuType == ACTION_SENT_MESSAGE) {
            statusSpin.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
            selectedStatusId = complainItem.getComplainStatusId();
        } else if (menuType == ACTION_CHANGE_STATE) {
            statusSpin.setVisibility(View.VISIBLE);
            estimatedAmountTV.setText("Estimated amount Rs. " + complainItem.getEstimateCost() + "/-");
            staffList = new ArrayList<>();
            staffList.add(new StaffItem("Loading...", "", null, null, "", -1, -1));
            staffAdapter = new StaffAdapter(getApplicationContext(), staffList);
            staffSpin.setAdapter(staffAdapter);

            staffSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    StaffItem currentStaffItem = (StaffItem) staffList.get(position);
                    selectedStaffPersonId = currentStaffItem.getPersonId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Payment choices reuse ApartmentItem, with its id field as the payment code: 0 is
            // Unpaid and 1 is Paid. Choosing Paid shows the estimated-amount field, which the send
            // check then requires.
            paymentTypeList = new ArrayList<>();
            paymentTypeList.add(new ApartmentItem(0, "Unpaid"));
            paymentTypeList.add(new ApartmentItem(1, "Paid"));
            estimatedAmountLayout.setVisibility(View.GONE);
            ApartmentAdapter paymentTypeAdapter = new ApartmentAdapter(this, android.R.layout.simple_spinner_item, paymentTypeList);
            paymentTypeSpin.setAdapter(paymentTypeAdapter);

            paymentTypeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedPaymentType = paymentTypeList.get(position).getApartmentId();
                    if (selectedPaymentType == 1) {
                        estimatedAmountLayout.setVisibility(View.VISIBLE);
                    } else {
                        estimatedAmountLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The inline rating bar on the give-review card never settles below one star: setting
            // it back to 1.0 fires this listener again, and that second call opens the rating
            // dialog with one star. Any rating of 1 or more opens the dialog with the rounded
            // value.
            ratingBar.setOnRatingBarChangeListener(new AppCompatRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (rating < 1.0f) {
                        ratingBar.setRating(1.0f);
                    } else {
                        ChangeStateActivity.this.showRatingDialogNew(ChangeStateActivity.this, Math.round(rating), false);
                    }

                }
            });

            // GetStaffToAssignComplain is abstract, so it is started through an empty anonymous
            // subclass.
            new GetStaffToAssignComplain() {
            }.execute();
        }

        messageET.setHint("Your message please !");

        // Shows or hides sections for the chosen target status. Status 2 shows the staff,
        // due-date, payment and estimate sections and clears any rating. Status 64 shows the
        // give-review card and, only for a paid complaint, the actual-amount field. Anything else,
        // including the placeholder with id -1, hides every optional section and clears the
        // rating.
        statusSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStatusId = statusList.get(position).getStatusId();
                messageMandatoryOrNot = statusList.get(position).getCommentMandatoryOrNot();
                if (selectedStatusId == 2) {
                    staffSpin.setVisibility(View.VISIBLE);
                    secondDivider.setVisibility(View.VISIBLE);
                    thirdDivider.setVisibility(View.VISIBLE);
                    dateTimeLayout.setVisibility(View.VISIBLE);
                    givenReviewCardView.setVisibility(View.GONE);
                    giveReviewCardView.setVisibility(View.GONE);
                    actualAmountLayout.setVisibility(View.GONE);
                    paymentTypeLayout.setVisibility(View.VISIBLE);
                    estimatedAmountLayout.setVisibility(View.VISIBLE);
                    ratingStar = 0;
                    ratingHeader = "";
                    ratingText = "";
                } else if (selectedStatusId == 64) {
                    giveReviewCardView.setVisibility(View.VISIBLE);
                    givenReviewCardView.setVisibility(View.GONE);
                    staffSpin.setVisibility(View.GONE);
                    secondDivider.setVisibility(View.GONE);
                    thirdDivider.setVisibility(View.GONE);
                    dateTimeLayout.setVisibility(View.GONE);
                    paymentTypeLayout.setVisibility(View.GONE);
                    estimatedAmountLayout.setVisibility(View.GONE);
                    if (complainItem.getIsPaid() == 1) {
                        actualAmountLayout.setVisibility(View.VISIBLE);
                    }
                    setUserInfoForRatingCard();
                } else {
                    giveReviewCardView.setVisibility(View.GONE);
                    givenReviewCardView.setVisibility(View.GONE);
                    staffSpin.setVisibility(View.GONE);
                    secondDivider.setVisibility(View.GONE);
                    thirdDivider.setVisibility(View.GONE);
                    dateTimeLayout.setVisibility(View.GONE);
                    paymentTypeLayout.setVisibility(View.GONE);
                    estimatedAmountLayout.setVisibility(View.GONE);
                    actualAmountLayout.setVisibility(View.GONE);
                    ratingStar = 0;
                    ratingHeader = "";
                    ratingText = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Must exist before any image is attached, since compressImage adds to it and ChangeState
        // reads it.
        fileToUpload = new ArrayList<>();

        // statusList and its adapter must exist before updateStatusList fills them; the adapter
        // holds the same list object, so notifyDataSetChanged is enough to refresh it.
        statusList = new ArrayList<>();
        statusAdapter = new StatusAdapter(this, android.R.layout.simple_spinner_item, statusList);
        statusSpin.setAdapter(statusAdapter);

        updateStatusList(statusHashMap, complainItem);

        logOutCallReceiver();
    }

    /**
     * Finishes the screen when the logout action is broadcast. The receiver is registered once
     * here and unregistered in onDestroy, which relies on this field being set.
     */
    private void logOutCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnora.myapartment.ACTION_LOGOUT");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                ChangeStateActivity.this.finish();

            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Fills the give-review card with the signed-in user's name and profile picture from the
     * stored user JSON. An empty string means no stored user, and the card is left as it is. The
     * picture URL uses the stored file name with thumbnail=1 and is loaded by Glide. A missing key
     * raises JSONException, which is caught and logged.
     */
    private void setUserInfoForRatingCard() {

        try {
            String user_info = Utility.getUserInfo(ChangeStateActivity.this);

            if (!user_info.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(user_info);
                String name = jsonObject.getString("personFirstName") + " " + jsonObject.getString("personLastName");
                String profilePicAdd = jsonObject.getString("personProfilePics");
                userProfileName.setText(name);
                if (profilePicAdd != null && !profilePicAdd.equalsIgnoreCase("")) {
                    String downloadAddress = Utility.getProfilePicURL() + "?name=" + profilePicAdd + "&thumbnail=1";
                    Glide.with(ChangeStateActivity.this)
                            .load(downloadAddress)
                            .into(userProfilePic);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the staff who can be assigned to the ticket. The base address is picked from
     * Utility.URLList by the stored selectedUrlPosition, with 0 as the default, and the session id
     * is sent both as a Cookie header and as a form field. The raw body is returned, or null on
     * any failure, and a null result leaves the "Loading..." row in place.
     */
    abstract class GetStaffToAssignComplain extends AsyncTask<Integer, Void, String> {
        private ProgressDialog progressDialog = null;
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            result = null;
            int selectedPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String address = Utility.URLList[selectedPosition].concat(Utility.getGetAllStaffURL());
            HttpURLConnection urlConnection = null;
            try {
                String sessionId = Utility.getPreferredSessionId(ChangeStateActivity.this);
                URL url = new URL(address);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Reads time out after 10 seconds and connects after 15 seconds; a timeout is an
                // IOException, so the task returns null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Cookie", sessionId);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                ContentValues contentValues = new ContentValues();
                contentValues.put("sessionId", sessionId);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                outputStream.close();
                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());


                // The reply is read line by line and each line gets a newline added back; only the
                // JSON parse in onPostExecute cares about the content.
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                }
            } catch (MalformedURLException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        /**
         * The reply is nested: the outer object's "result" field is itself a JSON string that must
         * be parsed again to reach "response" and "data". On "success", staffList is rebuilt with
         * the "Select staff" row first, then one section header per skill name followed by that
         * skill's staff. If "data" is missing, the list is left empty after the clear.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    jsonObject = new JSONObject(result);
                    String response = jsonObject.getString("response");
                    if (response.equalsIgnoreCase("success")) {
                        staffList.clear();
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            staffList.add(new StaffItem("Select staff", "to ", null, null, "assign ticket", -1, -1));

                            // Groups staff by skill: the first time a skill name appears, the
                            // whole array is scanned for rows with that name, ignoring case.
                            // Example: [A plumber, B electrician, C plumber] gives plumber to [A,
                            // C] and electrician to [B]. Sections then come out in HashMap
                            // iteration order, not in the server's order.
                            HashMap<String, List<StaffItem>> staffListHashMap = new HashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject current = jsonArray.getJSONObject(i);
                                String skillName = current.getString("skillName");
                                List<StaffItem> staffListBySkill = new ArrayList<>();
                                if (!staffListHashMap.containsKey(skillName)) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        if (skillName.equalsIgnoreCase(jsonArray.getJSONObject(j).getString("skillName"))) {
                                            staffListBySkill.add(new StaffItem(jsonArray.getJSONObject(j).getString("firstName"), jsonArray.getJSONObject(j).getString("lastName"), jsonArray.getJSONObject(j).getString("skillName"), jsonArray.getJSONObject(j).getString("email"), jsonArray.getJSONObject(j).getString("mobileNumber1"), jsonArray.getJSONObject(j).getInt("staffId"), jsonArray.getJSONObject(j).getInt("personId")));
                                        }
                                        staffListHashMap.put(skillName, staffListBySkill);
                                    }
                                }
                            }

                            for (Iterator<HashMap.Entry<String, List<StaffItem>>> it = staffListHashMap.entrySet().iterator(); it.hasNext(); ) {
                                HashMap.Entry<String, List<StaffItem>> currentEntry = it.next();

                                staffList.add(new StaffSectionItem(currentEntry.getKey()));
                                List<StaffItem> staffItemList = currentEntry.getValue();
                                for (int i = 0; i < staffItemList.size(); i++) {
                                    staffList.add(new StaffItem(staffItemList.get(i).getFirstName(), staffItemList.get(i).getLastName(), staffItemList.get(i).getSkillName(), staffItemList.get(i).getEmail(), staffItemList.get(i).getMobileNumber(), staffItemList.get(i).getStaffId(), staffItemList.get(i).getPersonId()));
                                }
                                it.remove();
                            }

                        }
                        staffAdapter.notifyDataSetChanged();

                        // A role id in the reply that differs from the stored one starts a LogOut.
                        if (jsonObject.has("roleId")) {
                            if (jsonObject.getInt("roleId") != Utility.getRoleId(ChangeStateActivity.this.getApplicationContext())) {
                                new LogOut(ChangeStateActivity.this, false);
                            }
                        }

                    } else if (response.equalsIgnoreCase("logout")) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChangeStateActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        ChangeStateActivity.this.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(ChangeStateActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the form. The positional parameters are: 0 complaint id, 1 target status id, 2
     * message, 3 staff person id, 4 menuType sent as messageType, 5 due-date milliseconds or "-1",
     * 6 current status sent as fromState, 7 payment type sent as isPaid, 8 estimated amount, 9
     * actual amount. The rating fields are read straight from the activity.
     */
    abstract class ChangeState extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner dialog cannot be dismissed by tapping outside, and onPostExecute closes
            // it whatever the outcome.
            progressDialog = new ProgressDialog(ChangeStateActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            HttpClient httpclient = null;
            HttpPost httppost = null;
            HttpResponse httpResponse = null;
            HttpEntity responseHttpEntity = null;
            try {
                String sessionId = Utility.getPreferredSessionId(ChangeStateActivity.this.getApplicationContext());
                int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
                // Every form field travels in the query string; free text (message, rating text,
                // amounts, session id) goes through Uri.encode, while ids and the due date are
                // plain numbers.
                String addGoodWillURLString = Utility.URLList[selectedUrlPosition].concat(Utility.getChangeComplainStateURL()) + "?complainId="
                        + params[0] + "&stateid=" + params[1] + "&personId=" + params[3] + "&messageType="
                        + params[4] + "&fromState=" + params[6] + "&dueDate=" + params[5]
                        + "&ratingText=" + Uri.encode(ratingText, "utf-8") + "&ratingHeader=" + Uri.encode(ratingHeader, "utf-8")
                        + "&ratingStar=" + ratingStar + "&note=" + Uri.encode(params[2], "utf-8")
                        + "&isPaid=" + params[7] + "&estimateCost=" + Uri.encode(params[8], "utf-8") + "&actualCost=" + Uri.encode(params[9], "utf-8")
                        + "&sessionId=" + Uri.encode(sessionId, "utf-8");


                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(addGoodWillURLString);
                httppost.addHeader("Cookie", sessionId);
                httppost.addHeader("enctype", "multipart/form-data");

                try {
                    // Each attached file becomes a multipart part named files1, files2 and so on,
                    // in list order. With no attachments the request still carries an empty
                    // multipart entity.
                    AndroidMultiPartEntity androidMultiPartEntity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                        }
                    });

                    if (fileToUpload != null && fileToUpload.size() > 0) {
                        for (int i = 0; i < fileToUpload.size(); i++) {
                            File file = new File(fileToUpload.get(i).getFilePath());
                            androidMultiPartEntity.addPart("files" + (i + 1), new FileBody(file));
                        }

                    }

                    httppost.setEntity(androidMultiPartEntity);
                    httpResponse = httpclient.execute(httppost);

                    // Only an HTTP 200 body is kept; any other status, or an IOException during
                    // the call, leaves result null, which shows the unreachable Snackbar.
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    responseHttpEntity = httpResponse.getEntity();
                    if (statusCode == 200) {
                        result = EntityUtils.toString(responseHttpEntity);
                    }
                } catch (IOException e) {

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * isSending is cleared first, so the user can send again after any outcome. "success" and
         * "alreadyChanged" both rebuild complainItem from "data" and show a dialog whose OK
         * returns it to the caller. The message text depends on which reply came back and on the
         * mode.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isSending = false;
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    jsonObject = new JSONObject(result);
                    String response = jsonObject.getString("response");
                    if (response.equalsIgnoreCase("success") || response.equalsIgnoreCase("alreadyChanged")) {
                        JSONObject responseObject = jsonObject;
                        jsonObject = jsonObject.getJSONObject("data");
                        int complainId = jsonObject.getInt("complainId");
                        int complainCategoryId = jsonObject.getInt("categoryId");
                        int complainStatusId = jsonObject.getInt("currentStatus");
                        String categoryName = jsonObject.getString("categoryName");
                        String statusName = jsonObject.getString("currentStatusName");
                        String complainTitle = jsonObject.getString("complain");
                        JSONArray jsonArray = jsonObject.getJSONArray("images");
                        Long openTime = jsonObject.getLong("openTime");
                        Long closeTime = jsonObject.getLong("closeTime");
                        String progress = jsonObject.getString("progress");
                        String complainByString = jsonObject.getString("complainBy");
                        // "complainBy" arrives as a JSON string; it is parsed again only to get
                        // the person id, and the raw string is also kept in the new ComplainItem.
                        JSONObject jsonObject1 = new JSONObject(complainByString);
                        int complainBy = jsonObject1.getInt("personId");
                        String actualAmount = jsonObject.getString("actualCost");
                        String estimateCost = jsonObject.getString("estimateCost");
                        int isPaid = jsonObject.getInt("isPaid");
                        complainItem = new ComplainItem(complainId, complainStatusId, complainBy,
                                complainCategoryId, closeTime, openTime, complainTitle, complainByString,
                                progress, jsonArray.toString(), categoryName, statusName, actualAmount, estimateCost, isPaid);
                        if (response.equalsIgnoreCase("success")) {
                            if (menuType == ACTION_SENT_MESSAGE) {
                                showMessageDialog(ChangeStateActivity.this, "Your comment submitted successfully.");
                            } else {
                                showMessageDialog(ChangeStateActivity.this, "State changed successfully.");
                            }
                        } else {
                            showMessageDialog(ChangeStateActivity.this, "Ticket state has already been changed.");
                        }
                        // The local image files are deleted and the list emptied only after the
                        // server has accepted or already applied the change, so a failed send
                        // keeps them for another try.
                        if (fileToUpload != null && fileToUpload.size() > 0) {
                            for (int i = 0; i < fileToUpload.size(); i++) {
                                File file = new File(fileToUpload.get(i).getFilePath());
                                file.delete();
                            }
                            fileToUpload.clear();
                        }
                        if (responseObject.has("roleId")) {
                            if (responseObject.getInt("roleId") != Utility.getRoleId(ChangeStateActivity.this.getApplicationContext())) {
                                new LogOut(ChangeStateActivity.this, false);
                            }
                        }

                    } else if (response.equalsIgnoreCase("logout")) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChangeStateActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        ChangeStateActivity.this.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI, null, null);
                        WelcomeScreen.launch(ChangeStateActivity.this);
                    } else if (response.equalsIgnoreCase("unAuthorized")) {
                        // Unlike the success dialog, this one only closes itself, so the user
                        // stays on the form.
                        showMessageDialog_UnAuthorised(ChangeStateActivity.this, "Complain #" + complainItem.getComplainId() + " assign to other worker");
                    } else if (response.equalsIgnoreCase("invalidToState")) {
                        Utility.showMessageDialog(ChangeStateActivity.this, "Ticket state has already been changed.");
                    } else {
                        Utility.showMessageDialog(ChangeStateActivity.this, "Server not reachable. Please check your internet connectivity or try after sometime.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {

                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds the spinner choices in two passes. The first keeps each status whose id shares a bit
     * with the current status's valid-to-state mask, and drops the current status unless it is 2.
     * Example: current 4 with mask 6 keeps 2 (2 & 6 = 2), drops 4 as current, and drops 8 (8 & 6 =
     * 0). Candidates come in the map's iteration order.
     */
    private void updateStatusList(HashMap<Integer, StatusEnumItem> statusItemHashMap, ComplainItem complainItem) {
        List<StatusEnumItem> scanStatusList = new ArrayList<>(statusItemHashMap.values());
        List<StatusEnumItem> statusItemList = new ArrayList<>();
        int complainStatusId = complainItem.getComplainStatusId();
        int validToStateCode = statusItemHashMap.get(complainStatusId).getValidToState();
        for (int i = 0; i < scanStatusList.size(); i++) {
            if ((complainStatusId == scanStatusList.get(i).getStatusId() && complainStatusId != 2) || (scanStatusList.get(i).getStatusId() & validToStateCode) <= 0) {

            } else {
                statusItemList.add(scanStatusList.get(i));
            }
        }

        // The second pass adds a candidate when the user's role shares a bit with its valid-role
        // mask. Targets 64 and 32 also require that the complaint's person id is the current
        // user's id. When the current status is 128, other targets also need role & 3 to be
        // nonzero.
        statusList.add(new StatusEnumItem(-1, -1, -1, -1, -1, null, "Change state to"));
        for (int i = 0; i < statusItemList.size(); i++) {

            if ((Utility.getRoleId(getApplicationContext()) & statusItemList.get(i).getValidRoleForState()) > 0) {

                if (statusItemList.get(i).getStatusId() == 64 || statusItemList.get(i).getStatusId() == 32) {
                    if (complainItem.getPersonId() == Utility.getUserId(getApplicationContext())) {
                        statusList.add(statusItemList.get(i));
                    }
                } else if (complainStatusId == 128) {
                    if ((Utility.getRoleId(getApplicationContext()) & 3) > 0) {
                        statusList.add(statusItemList.get(i));
                    }
                } else {
                    statusList.add(statusItemList.get(i));
                }
            }
            // When the current status is 16, each candidate is added again, without the role
            // check, if the user owns the complaint or has role bit 1. This can add the same
            // instance twice.
            if (complainStatusId == 16) {
                if (complainItem.getPersonId() == Utility.getUserId(getApplicationContext()) || (Utility.getRoleId(getApplicationContext()) & 1) > 0) {
                    statusList.add(statusItemList.get(i));
                }
            }
        }

        // Duplicates are the same StatusEnumItem instances, so passing through a LinkedHashSet
        // removes them while keeping the first-seen order, with the placeholder still first.
        Set<StatusEnumItem> setItems;
        setItems = new LinkedHashSet<>(statusList);
        statusList.clear();
        statusList.addAll(setItems);
        statusAdapter.notifyDataSetChanged();
    }


    /**
     * The send action returns true on every path, whether it sent, showed a check message or was
     * blocked because a send was already running.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                return true;

            // Checks the form before sending. A target status is always required. For status 2 in
            // state-change mode it also needs a staff member, an estimate when Paid is chosen, a
            // date, a time, and a due moment that is not in the past. For other statuses, a target
            // of 64 in state-change mode needs a rating and, for a paid complaint, an actual
            // amount. Message rules come last.
            case R.id.action_send: {
                if (selectedStatusId != -1) {
                    if (selectedStaffPersonId == -1 && selectedStatusId == 2 && menuType == ACTION_CHANGE_STATE) {
                        Utility.showMessageDialog(this, "Please select a staff to assign this ticket.");
                        return true;
                    } else if (selectedStatusId == 2) {
                        if (menuType == ACTION_CHANGE_STATE && selectedPaymentType == 1 && estimatedAmountET.getText().toString().equalsIgnoreCase("")) {
                            Utility.showMessageDialog(this, "Please enter estimate cost.");
                            return true;
                        } else if (menuType == ACTION_CHANGE_STATE && dateString.equalsIgnoreCase("")) {
                            Utility.showMessageDialog(this, "Please select date.");
                            return true;
                        } else if (menuType == ACTION_CHANGE_STATE && timeString.equalsIgnoreCase("")) {
                            Utility.showMessageDialog(this, "Please select time.");
                            return true;
                        }
                        // In message mode with a current status of 2, this branch still runs, but
                        // every state-change check is skipped and the due date sent is the
                        // calendar time, normally the moment the screen opened.
                        Date selectedDate = calendar.getTime();
                        Date currentDate = new Date();
                        if (menuType == ACTION_CHANGE_STATE && selectedDate.before(currentDate)) {
                            Utility.showMessageDialog(this, "Selected time is in the past.");
                            return true;
                        } else {
                            // A status that does not require a message still needs one in message
                            // mode, since the message is then the whole submission; in
                            // state-change mode it may be left blank.
                            if (messageMandatoryOrNot == 0) {
                                if (menuType == ACTION_SENT_MESSAGE) {
                                    if (messageET.getText().toString().trim().equalsIgnoreCase("")) {
                                        Utility.showMessageDialog(this, "Please enter ticket message.");
                                        return true;
                                    } else {
                                        // The empty branch ignores the tap while an earlier
                                        // ChangeState request is still running.
                                        if (isSending) {

                                        } else {
                                            isSending = true;
                                            new ChangeState() {

                                            }.execute(String.valueOf(complainItem.getComplainId()), String.valueOf(selectedStatusId), messageET.getText().toString(), String.valueOf(selectedStaffPersonId), String.valueOf(menuType), String.valueOf(selectedDate.getTime()), String.valueOf(complainItem.getComplainStatusId()), String.valueOf(selectedPaymentType), estimatedAmountET.getText().toString(), actualAmountET.getText().toString());
                                        }
                                    }
                                } else {
                                    if (isSending) {

                                    } else {
                                        isSending = true;
                                        new ChangeState() {

                                        }.execute(String.valueOf(complainItem.getComplainId()), String.valueOf(selectedStatusId), messageET.getText().toString(), String.valueOf(selectedStaffPersonId), String.valueOf(menuType), String.valueOf(selectedDate.getTime()), String.valueOf(complainItem.getComplainStatusId()), String.valueOf(selectedPaymentType), estimatedAmountET.getText().toString(), actualAmountET.getText().toString());

                                    }
                                }
                            } else {
                                if (messageET.getText().toString().trim().equalsIgnoreCase("")) {
                                    Utility.showMessageDialog(this, "Please enter ticket message.");
                                    return true;
                                } else {
                                    if (isSending) {

                                    } else {
                                        isSending = true;
                                        new ChangeState() {

                                        }.execute(String.valueOf(complainItem.getComplainId()), String.valueOf(selectedStatusId), messageET.getText().toString(), String.valueOf(selectedStaffPersonId), String.valueOf(menuType), String.valueOf(selectedDate.getTime()), String.valueOf(complainItem.getComplainStatusId()), String.valueOf(selectedPaymentType), estimatedAmountET.getText().toString(), actualAmountET.getText().toString());
                                    }
                                }
                            }
                        }
                    } else {
                        // For status 64, ratingStar below 1 means no rating has been given yet.
                        // The actual-amount check shows its dialog and then ends at the shared
                        // return true, so nothing is sent.
                        if (selectedStatusId == 64 && ratingStar < 1 && menuType == ACTION_CHANGE_STATE) {
                            Utility.showMessageDialog(this, "Ticket #" + complainItem.getComplainId() + " is closed now, please share your feedback on this ticket to serve you better.");
                            return true;
                        } else if (selectedStatusId == 64 && menuType == ACTION_CHANGE_STATE && complainItem.getIsPaid() == 1 && actualAmountET.getText().toString().equalsIgnoreCase("")) {
                            Utility.showMessageDialog(this, "Please enter actual amount.");
                        } else {
                            // Same message rules as the status-2 branch, except that no due date
                            // applies and "-1" is sent in its place.
                            if (messageMandatoryOrNot == 0) {
                                if (menuType == ACTION_SENT_MESSAGE) {
                                    if (messageET.getText().toString().trim().equalsIgnoreCase("")) {
                                        Utility.showMessageDialog(this, "Please enter ticket message.");
                                        return true;
                                    } else {
                                        if (isSending) {

                                        } else {
                                            isSending = true;
                                            new ChangeState() {

                                            }.execute(String.valueOf(complainItem.getComplainId()), String.valueOf(selectedStatusId), messageET.getText().toString(), String.valueOf(selectedStaffPersonId), String.valueOf(menuType), "-1", String.valueOf(complainItem.getComplainStatusId()), String.valueOf(selectedPaymentType), estimatedAmountET.getText().toString(), actualAmountET.getText().toString());
                                        }
                                    }
                                } else {
                                    if (isSending) {

                                    } else {
                                        isSending = true;
                                        new ChangeState() {

                                        }.execute(String.valueOf(complainItem.getComplainId()), String.valueOf(selectedStatusId), messageET.getText().toString(), String.valueOf(selectedStaffPersonId), String.valueOf(menuType), "-1", String.valueOf(complainItem.getComplainStatusId()), String.valueOf(selectedPaymentType), estimatedAmountET.getText().toString(), actualAmountET.getText().toString());

                                    }
                                }
                            } else {
                                if (messageET.getText().toString().trim().equalsIgnoreCase("")) {
                                    Utility.showMessageDialog(this, "Please enter ticket message.");
                                    return true;
                                } else {
                                    if (isSending) {

                                    } else {
                                        isSending = true;
                                        new ChangeState() {

                                        }.execute(String.valueOf(complainItem.getComplainId()), String.valueOf(selectedStatusId), messageET.getText().toString(), String.valueOf(selectedStaffPersonId), String.valueOf(menuType), "-1", String.valueOf(complainItem.getComplainStatusId()), String.valueOf(selectedPaymentType), estimatedAmountET.getText().toString(), actualAmountET.getText().toString());
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Utility.showMessageDialog(this, "Please select status to be changed to.");
                    return true;
                }
            }
            return true;
            // The camera needs both storage and camera permissions. If either is missing, both are
            // requested with code 1, and the two flags tell onRequestPermissionsResult to carry on
            // with the camera.
            case R.id.nav_camera:
                isCaptureImage = true;
                isChooseFromGallery = false;
                if (ContextCompat.checkSelfPermission(ChangeStateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ChangeStateActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChangeStateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                } else if (attachingImages < 5) {
                    if (isIntentAvailable(ChangeStateActivity.this.getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }
                } else {
                    Utility.showMessageDialog(ChangeStateActivity.this, "Can't attach more than 5 images.");
                }
                return true;
            // The gallery needs only the storage permission; when it is granted and fewer than
            // five images are attached, the system image picker opens with
            // ACTION_CHOOSE_FROM_GALLERY.
            case R.id.nav_gallery:
                isCaptureImage = false;
                isChooseFromGallery = true;
                if (ContextCompat.checkSelfPermission(ChangeStateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChangeStateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (attachingImages < 5) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ACTION_CHOOSE_FROM_GALLERY);
                } else {
                    Utility.showMessageDialog(ChangeStateActivity.this, "Can't attach more than 5 images.");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_complain, menu);
        return true;
    }

    /**
     * Grant results come in the order requested: storage first, then camera for the camera path.
     * An empty array, as when the request is interrupted, does nothing. The camera continues only
     * if both are granted, and the gallery only if the first is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // the gallery request asks for one permission, the camera request for two
                if (grantResults.length < 1) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (isCaptureImage && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        if (attachingImages < 5) {
                            if (isIntentAvailable(ChangeStateActivity.this.getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                            }
                        } else {
                            Utility.showMessageDialog(ChangeStateActivity.this, "Can't attach more than 5 images.");
                        }
                    } else if (isChooseFromGallery) {
                        if (attachingImages < 5) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, ACTION_CHOOSE_FROM_GALLERY);
                        } else {
                            Utility.showMessageDialog(ChangeStateActivity.this, "Can't attach more than 5 images.");
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * The alert cannot be cancelled, so OK is the only way out. OK returns the current
     * complainItem, already replaced by ChangeState, with result code 20 and finishes. A
     * BadTokenException, raised when the activity window is no longer valid, is caught so a late
     * reply does not crash.
     */
    private void showMessageDialog(Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setTitle("Alert!")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent();
                                    Bundle extras = new Bundle();
                                    extras.putSerializable(COMPLAIN_ITEM, complainItem);
                                    intent.putExtras(extras);
                                    setResult(20, intent);
                                    finish();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (NullPointerException | WindowManager.BadTokenException e) {
        }
    }

    /**
     * Dismissable alert with no result and no finish, used when the server reports the ticket
     * belongs to another worker.
     */
    private void showMessageDialog_UnAuthorised(Activity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setTitle("Alert!")
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (NullPointerException | WindowManager.BadTokenException e) {
        }
    }

    /**
     * Editing the rating reopens the dialog with the stars given so far. The date picker opens on
     * today and the time picker on the current time, in 12-hour mode because the last argument is
     * false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editRating:
                showRatingDialogNew(ChangeStateActivity.this, ratingStar, false);
                break;
            case R.id.dateTV:
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ChangeStateActivity.this, this, year, month, day);
                datePickerDialog.show();
                break;
            case R.id.timeTV:
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(ChangeStateActivity.this, this, hour, minute, false);
                timePickerDialog.show();
                break;
        }

    }

    /**
     * The picker's month is zero-based, so 1 is added and single-digit months get a leading zero:
     * month index 2 gives "03", and index 9 gives "10". The day is not padded, so day 5 shows as
     * "5/03/" followed by the year. dateString is only checked for emptiness.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String monthString = "";
        if (month < 9) {
            monthString = "0" + (month + 1);
        } else {
            monthString = "" + (month + 1);
        }
        dateTV.setText(dayOfMonth + "/" + monthString + "/" + year);
        dateString = dayOfMonth + "-" + monthString + "-" + year + " ";
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * The picked time is shown as 24-hour HH:mm, for example 14 and 5 gives "14:05", even though
     * the picker itself uses 12-hour mode. Only the hour and minute of the shared calendar change.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        datetime.set(Calendar.MINUTE, minute);
        Date date = datetime.getTime();
        timeString = new SimpleDateFormat("HH:mm").format(date);
        timeTV.setText(timeString);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Builds the review dialog from the rating_dialog layout, prefilled with any saved title and
     * text and the signed-in user's name and picture. The star count is copied into ratingStar as
     * soon as the dialog opens, before SUBMIT, so closing it without submitting still keeps the
     * new star value.
     */
    private void showRatingDialogNew(Activity activity, float ratingStarNo, boolean hasToShowDeleteButton) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            View dialogView = getLayoutInflater().inflate(R.layout.rating_dialog, null);
            final AppCompatRatingBar ratingBar_ratingDialog = (AppCompatRatingBar) dialogView.findViewById(R.id.ratingBar_dialog);
            final AppCompatTextView rating_text_dialog = (AppCompatTextView) dialogView.findViewById(R.id.rating_text_dialog);
            final AppCompatTextView reviewBy_TV_dialog = (AppCompatTextView) dialogView.findViewById(R.id.reviewedByTV_dialog);
            final AppCompatEditText titleEt = (AppCompatEditText) dialogView.findViewById(R.id.title_et_dialog);
            final AppCompatEditText descriptionEt = (AppCompatEditText) dialogView.findViewById(R.id.description_et_dialog);
            final CircleImageView profilePic = (CircleImageView) dialogView.findViewById(R.id.profile_pic_rating_dialog);

            if (!ratingHeader.equalsIgnoreCase("")) {
                titleEt.setText(ratingHeader);
            }
            if (!ratingText.equalsIgnoreCase("")) {
                descriptionEt.setText(ratingText);
            }

            try {
                String user_info = Utility.getUserInfo(ChangeStateActivity.this);

                if (!user_info.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(user_info);
                    String name = jsonObject.getString("personFirstName") + " " + jsonObject.getString("personLastName");
                    String profilePicAdd = jsonObject.getString("personProfilePics");

                    reviewBy_TV_dialog.setText("Reviewed by " + name);

                    if (profilePicAdd != null && !profilePicAdd.equalsIgnoreCase("")) {
                        String downloadAddress = Utility.getProfilePicURL() + "?name=" + profilePicAdd + "&thumbnail=1";
                        Glide.with(ChangeStateActivity.this)
                                .load(downloadAddress)
                                .into(profilePic);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            ratingBar_ratingDialog.setRating(ratingStarNo);
            ratingStar = Math.round(ratingStarNo);
            // Stars 1 to 5 map to labels from "Extremely Unsatisfied" to "Extremely Satisfied";
            // any other value leaves the label as the layout set it.
            switch (ratingStar) {
                case 1:
                    rating_text_dialog.setText("Extremely Unsatisfied");
                    break;
                case 2:
                    rating_text_dialog.setText("Unsatisfied");
                    break;
                case 3:
                    rating_text_dialog.setText("Neutral");
                    break;
                case 4:
                    rating_text_dialog.setText("Satisfied");
                    break;
                case 5:
                    rating_text_dialog.setText("Extremely Satisfied");
                    break;
            }

            // Inside the dialog a rating below one star snaps back to 1, and ratingStar follows
            // every change, so the stored value is always between 1 and 5 once the user has
            // touched the bar.
            ratingBar_ratingDialog.setOnRatingBarChangeListener(new AppCompatRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (rating < 1.0f) {
                        ratingBar.setRating(1.0f);
                        ratingStar = 1;
                    } else {
                        ratingStar = Math.round(rating);
                    }
                    switch (ratingStar) {
                        case 1:
                            rating_text_dialog.setText("Extremely Unsatisfied");
                            break;
                        case 2:
                            rating_text_dialog.setText("Unsatisfied");
                            break;
                        case 3:
                            rating_text_dialog.setText("Neutral");
                            break;
                        case 4:
                            rating_text_dialog.setText("Satisfied");
                            break;
                        case 5:
                            rating_text_dialog.setText("Extremely Satisfied");
                            break;
                    }
                }
            });

            builder.setView(dialogView);

            // SUBMIT stores the typed title and text in the activity fields that ChangeState
            // sends, then swaps the editable card for the read-only given-review card.
            builder.setPositiveButton(
                    "SUBMIT",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ChangeStateActivity.this.ratingHeader = titleEt.getText().toString();
                            ChangeStateActivity.this.ratingText = descriptionEt.getText().toString();
                            int ratingStar = ChangeStateActivity.this.ratingStar;
                            setGivenReviewCard();
                        }
                    }
            );

            if (hasToShowDeleteButton) {
                builder.setNegativeButton(
                        "DELETE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );
            }

            AlertDialog alertDialog = builder.create();
            // A transparent window background means only the inflated layout's own background is
            // visible around the dialog.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException e) {
        }
    }

    /**
     * Shows the review just written: the give-review card is hidden and the given-review card is
     * filled with the user's name and picture, the title and text (each hidden when empty),
     * today's date and the star count.
     */
    private void setGivenReviewCard() {
        giveReviewCardView.setVisibility(View.GONE);
        givenReviewCardView.setVisibility(View.VISIBLE);
        try {
            String user_info = Utility.getUserInfo(ChangeStateActivity.this);

            if (!user_info.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(user_info);
                String name = jsonObject.getString("personFirstName") + " " + jsonObject.getString("personLastName");
                String profilePicAdd = jsonObject.getString("personProfilePics");
                review_personName_TextView.setText(name);
                if (profilePicAdd != null && !profilePicAdd.equalsIgnoreCase("")) {
                    String downloadAddress = Utility.getProfilePicURL() + "?name=" + profilePicAdd + "&thumbnail=1";
                    Glide.with(ChangeStateActivity.this)
                            .load(downloadAddress)
                            .into(review_personProfile_CircleImageView);
                }
            }
            if (!ratingHeader.equalsIgnoreCase("")) {
                review_ratingTitle_TextView.setVisibility(View.VISIBLE);
                review_ratingTitle_TextView.setText(ratingHeader);
            } else {
                review_ratingTitle_TextView.setVisibility(View.GONE);
            }

            if (!ratingText.equalsIgnoreCase("")) {
                review_ratingText_TextView.setVisibility(View.VISIBLE);
                review_ratingText_TextView.setText(ratingText);
            } else {
                review_ratingText_TextView.setVisibility(View.GONE);
            }

            review_ratingTime_TextView.setText(getDateInString(new Date().getTime()));
            ratingBarInEditCard.setRating(ratingStar);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats epoch milliseconds as dd/MM/yy in the device's default time zone, and returns an
     * empty string for -1.
     */
    private String getDateInString(Long millisecond) {
        if (millisecond != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millisecond);
            Date date = calendar.getTime();

            String dateFormat = "dd/MM/yy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            return simpleDateFormat.format(date);

        } else {
            return "";
        }
    }
}
