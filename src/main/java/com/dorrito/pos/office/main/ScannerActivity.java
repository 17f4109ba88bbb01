/*
 * Opens the camera once the preview surface exists and hands each preview frame to onPreviewFrame
 * for decoding. The first decoded code, or a non-empty typed value on OK, goes through returnCode,
 * which releases the camera, sets the result and finishes. releaseCamera is shared by the
 * open-failure path, the surface's destruction and returnCode, and does nothing once the camera is
 * null.
 */
package com.dorrito.pos.office.main;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Reads a QR or bar code from the camera preview with zxing core, or takes it typed with "OK",
 * and returns it to the caller in the "data" extra with RESULT_OK.
 */
public class ScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera objCamera;
    private Camera.Size objPreviewSize;
    /**
     * A single reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader objReader = new MultiFormatReader();
    private EditText edtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        edtCode = findViewById(R.id.edt_code);
        ((SurfaceView) findViewById(R.id.surface_view_scanner)).getHolder().addCallback(this);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so whitespace alone counts as empty.
                if (edtCode.getText().toString().trim().length() > 0) {
                    returnCode(edtCode.getText().toString().trim());
                } else {
                    Toast.makeText(ScannerActivity.this, "Please enter or scan the code", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when there is no back-facing camera, and the next call
            // then throws into the catch below.
            objCamera = Camera.open();
            // Only the on-screen preview is rotated for portrait; frame buffers reach
            // onPreviewFrame unrotated.
            objCamera.setDisplayOrientation(90);
            objCamera.setPreviewDisplay(holder);
            // Read once here; each frame is interpreted with it, e.g. a 640x480 preview means the
            // first 307200 bytes are the luminance plane.
            objPreviewSize = objCamera.getParameters().getPreviewSize();
            objCamera.setPreviewCallback(this);
            objCamera.startPreview();
        } catch (Exception e) {
            // No usable camera: the code can still be typed.
            e.printStackTrace();
            // Frees a camera that opened but failed a later step.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Released when the surface goes, so the camera is freed for other apps; surfaceCreated
        // opens it again if the surface returns.
        releaseCamera();
    }

    /**
     * Decodes the luminance (Y) plane of each NV21 preview frame; frames without a code are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] arrbytData, Camera camera) {
        try {
            // The crop spans the whole frame from (0,0), and false means the image is not
            // mirrored.
            PlanarYUVLuminanceSource objSource = new PlanarYUVLuminanceSource(arrbytData, objPreviewSize.width, objPreviewSize.height,
                    0, 0, objPreviewSize.width, objPreviewSize.height, false);
            // decode throws a ReaderException when the frame holds no readable code.
            String strCode = objReader.decode(new BinaryBitmap(new HybridBinarizer(objSource))).getText();
            System.out.println("Final Scanned Code=>" + strCode);
            returnCode(strCode);
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            objReader.reset();
        }
    }

    private void returnCode(String strCode) {
        // Releasing first clears the preview callback, so no later frame can call returnCode a
        // second time.
        releaseCamera();
        setResult(RESULT_OK, new Intent().putExtra("data", strCode));
        finish();
    }

    private void releaseCamera() {
        if (objCamera != null) {
            // Callback cleared before stopping so no frame arrives after release.
            objCamera.setPreviewCallback(null);
            objCamera.stopPreview();
            objCamera.release();
            // Nulled so later calls skip the release.
            objCamera = null;
        }
    }
}
