package com.obderix.chinesetranslate.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obderix.chinesetranslate.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.CAMERA;

/**
 * Camera text capture. The preview runs behind a list of the texts the recogniser sees in the
 * latest frame; tapping one returns it under "String" with CommonStatusCodes.SUCCESS. Leaving with
 * back returns no text. The caller chooses auto focus and flash with "AutoFocus" and "UseFlash".
 */
public class OcrCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    public static final String AUTO_FOCUS = "AutoFocus";
    public static final String USE_FLASH = "UseFlash";
    public static final String TEXT_RESULT = "String";
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    SurfaceView surfaceView;
    ListView lvTexts;
    TextRecognizer textRecognizer;
    CameraSource cameraSource;
    private ArrayAdapter<String> textAdapter;
    private boolean isSurfaceAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_capture);
        surfaceView = findViewById(R.id.ocr_preview);
        lvTexts = findViewById(R.id.lv_ocr_texts);

        textAdapter = new ArrayAdapter<>(this, R.layout.item_ocr_text);
        lvTexts.setAdapter(textAdapter);
        lvTexts.setOnItemClickListener((parent, view, position, id) -> returnText(textAdapter.getItem(position)));
        surfaceView.getHolder().addCallback(this);

        if (ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Builds the recogniser and the back camera feeding it. The recogniser reports each frame on
     * the camera's own thread, so the list is refreshed on the UI thread.
     */
    private void createCameraSource() {
        boolean autoFocus = getIntent().getBooleanExtra(AUTO_FOCUS, false);
        boolean useFlash = getIntent().getBooleanExtra(USE_FLASH, false);

        textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
                runOnUiThread(() -> textAdapter.clear());
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                SparseArray<TextBlock> items = detections.getDetectedItems();
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    TextBlock item = items.valueAt(i);
                    String text = item == null || item.getValue() == null ? "" : item.getValue().trim();
                    if (!TextUtils.isEmpty(text)) {
                        texts.add(text);
                    }
                }
                runOnUiThread(() -> showTexts(texts));
            }
        });

        // The recogniser's on-device parts may still be downloading; the camera starts anyway.
        if (!textRecognizer.isOperational()) {
            Toast.makeText(this, R.string.ocr_not_ready, Toast.LENGTH_LONG).show();
        }

        cameraSource = new CameraSource.Builder(getApplicationContext(), textRecognizer)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setAutoFocusEnabled(autoFocus)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF)
                .build();
        startCameraSource();
    }

    private void startCameraSource() {
        if (cameraSource == null || !isSurfaceAvailable) {
            return;
        }
        try {
            cameraSource.start(surfaceView.getHolder());
        } catch (IOException e) {
            cameraSource.release();
            cameraSource = null;
            Toast.makeText(this, R.string.ocr_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void showTexts(List<String> texts) {
        textAdapter.clear();
        textAdapter.addAll(texts);
    }

    private void returnText(String text) {
        Intent data = new Intent();
        data.putExtra(TEXT_RESULT, text);
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            Toast.makeText(this, R.string.ocr_no_camera_permission, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Releasing the camera also releases the recogniser it feeds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        } else if (textRecognizer != null) {
            textRecognizer.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceAvailable = true;
        startCameraSource();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera source fits its preview to the surface itself.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceAvailable = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }
}
