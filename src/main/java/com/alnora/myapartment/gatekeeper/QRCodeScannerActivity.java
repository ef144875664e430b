/*
 * Runs a full-screen bar-code scanner, asks for the camera permission when it is missing, and
 * returns the first code read to the starting activity before closing. The camera runs only
 * between onResume and onPause.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static android.Manifest.permission.CAMERA;

/**
 * Reads a person's bar-code id with the camera. Type 18 (gate pass) answers RESULT_OK with the
 * id as "UNIQUE_ID"; type 4 (staff) or 16 (vendor) answers result code 5 with a "bundle" holding
 * the "type" and the scanned "result".
 */
public class QRCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Result code for non-gate-pass scans, distinct from RESULT_OK.
     */
    private static final int RESULT_CODE_QR_READER_ACTIVITY = 5;
    private static final int REQUEST_CAMERA = 1;
    private ZXingScannerView scannerView;
    private int userType;

    /**
     * The caller's requestCode comes back with the result, and the type decides the shape of the
     * reply.
     */
    public static void launch(Activity activity, int userType, int requestCode) {
        Intent intent = new Intent(activity, QRCodeScannerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", userType);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userType = getIntent().getBundleExtra("bundle").getInt("type");
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        // A missing permission is requested here; the camera starts in onResume once permission is
        // granted.
        if (!hasCameraPermission())
            ActivityCompat.requestPermissions(this, new String[]{CAMERA}, REQUEST_CAMERA);
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission the view stays blank and nothing is scanned.
        if (hasCameraPermission()) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        // The first decoded code ends the screen; any type other than 18, not only 4 or 16, gets
        // the bundle form.
        if (userType == 18) {
            data.putExtra("UNIQUE_ID", result.getText());
            setResult(RESULT_OK, data);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("type", userType);
            bundle.putString("result", result.getText());
            data.putExtra("bundle", bundle);
            setResult(RESULT_CODE_QR_READER_ACTIVITY, data);
        }
        finish();
    }
}
