/*
 * Drives camera text input. The buy dialog's free-use button counts uses in
 * SharedPreferencesControl and starts OcrCaptureActivity for a result. capture builds that
 * activity from the recorded intent and fires surfaceCreated so its camera source starts;
 * detections pushed into its recognizer fill a list. returnTo hands the finished activity's result
 * back to the main screen, which types the chosen text and searches it. setUp clears history and
 * grants the camera permission before the main screen is built.
 */
package com.obderix.chinesetranslate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.TestSupport;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.realm.RealmWordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Camera text input: free uses, the capture screen, its text searched on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraInputTest {
    private MainActivity main;
    private EditText input;

    @Before
    public void setUp() {
        TestSupport.startClean();
        new RealmWordHelper(RuntimeEnvironment.getApplication()).deleteAllHistory();
        // Granted before any camera tap, so the tests reach the buy dialog and capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        input = main.findViewById(R.id.edit_input_search);
    }

    /** Taps the camera icon (its tap lands on the button around it); returns the buy dialog. */
    private Dialog openCameraDialog() {
        // Runs pending main-thread work first so the previous tap's debounce is over.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_btn_camera).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private IntentForResult useFreeCamera(String remaining) {
        Dialog dialog = openCameraDialog();
        TextView free = dialog.findViewById(R.id.btn_using_free);
        // The label ends with the free uses left, such as "(15)" before the first use.
        assertTrue(free.getText().toString().endsWith(remaining));
        free.performClick();
        assertFalse(dialog.isShowing());
        // The request is kept so its intent can build the capture screen and match the result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Starts the capture screen; its preview surface appears. */
    private OcrCaptureActivity capture(IntentForResult request) {
        OcrCaptureActivity ocr = Robolectric.buildActivity(OcrCaptureActivity.class, request.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(ocr.surfaceView).getFakeSurfaceHolder();
        // The fake holder has no real surface, so each callback is told by hand that the surface
        // exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ocr;
    }

    private void returnTo(IntentForResult request, OcrCaptureActivity ocr) {
        assertTrue(ocr.isFinishing());
        // Passes the capture screen's result code and intent to the main screen as the answer to
        // its request.
        shadowOf(main).receiveResult(request.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
    }

    @Test
    public void capturedTextIsChosenAndSearched() {
        IntentForResult request = useFreeCamera("(15)");
        // One free use counted after the first tap.
        assertEquals(1, SharedPreferencesControl.getNumberCamera(main));
        OcrCaptureActivity ocr = capture(request);
        assertTrue(ocr.cameraSource.isStarted());
        assertTrue(ocr.cameraSource.isAutoFocusEnabled());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ocr.cameraSource.getFlashMode());

        SparseArray<TextBlock> frame = new SparseArray<>();
        // Three blocks: surrounding spaces are trimmed, the blank one is dropped and the two-line
        // one stays whole, so the list shows two items.
        frame.put(4, new TextBlock(" 你好 "));
        frame.put(7, new TextBlock(" "));
        frame.put(9, new TextBlock("世界\n和平"));
        ocr.textRecognizer.deliverDetections(new Detector.Detections<>(frame));
        ListView texts = ocr.findViewById(R.id.lv_ocr_texts);
        TestSupport.waitFor(() -> texts.getChildCount() == 2);
        assertEquals("你好", texts.getItemAtPosition(0));
        // Picking the second item returns it with SUCCESS and finishes the capture screen.
        shadowOf(texts).performItemClick(1);

        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(ocr).getResultCode());
        returnTo(request, ocr);
        // The request path is prefixed with a dummy scheme and host so Uri can read its q
        // parameter, the text sent for translation.
        TestSupport.waitFor(() -> "世界\n和平".equals(Uri.parse("http://x"
                + StubServer.lastRequest("translate.googleapis.com")).getQueryParameter("q")));
        assertEquals("世界\n和平", input.getText().toString());
    }

    @Test
    public void freeUsesAreCountedAndEndAfterFifteen() {
        // Fifteen uses already counted: the label shows "(0)" yet one more use is allowed.
        SharedPreferencesControl.setNumberCamera(main, 15);
        useFreeCamera("(0)");
        assertEquals(16, SharedPreferencesControl.getNumberCamera(main));
        // After that sixteenth use the free button is hidden.
        assertEquals(View.GONE, openCameraDialog().findViewById(R.id.btn_using_free).getVisibility());
    }

    @Test
    public void captureLeftWithoutTextSearchesNothing() {
        input.setText("kept");
        IntentForResult request = useFreeCamera("(15)");
        OcrCaptureActivity ocr = capture(request);
        // Back with nothing chosen finishes the capture screen without text.
        ocr.onBackPressed();
        returnTo(request, ocr);
        assertEquals(main.getString(R.string.ocr_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", input.getText().toString());
        // No translate request and the input is unchanged.
        assertEquals(0, StubServer.requestCount("translate.googleapis.com"));
    }
}
