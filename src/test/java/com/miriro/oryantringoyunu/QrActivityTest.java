/*
 * Exercises QrActivity with Robolectric's shadow camera. The surface callbacks are fired by hand,
 * then synthetic NV21 frames are pushed through the preview callback. scan is also used by
 * GameTest to answer tasks: it returns the finished scanner so that the caller can read its result
 * code and intent.
 */
package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {

    /** Lets the scanner's surface come up and returns the camera that the scanner opened. */
    private static Camera surfaceCreated(QrActivity qr) {
        // Calling each registered callback's surfaceCreated opens the camera as a real surface
        // would.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) qr.findViewById(R.id.scanner_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        // Reads the scanner's private camera field by reflection to reach its shadow.
        Camera camera = ReflectionHelpers.getField(qr, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** Opens the scanner, shows the camera a blank frame, then one holding a QR code of {@code text}. */
    static QrActivity scan(Intent intent, String text) throws WriterException {
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, intent).setup().get();
        Camera camera = surfaceCreated(qr);
        ShadowCamera shadowCamera = shadowOf(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An NV21 frame is a full luminance plane plus half as many chroma bytes; a 640x480
        // preview, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All luminance at 255 is a white image, in which no code can be found.
        Arrays.fill(frame, (byte) 255);
        shadowCamera.invokePreviewCallback(frame);
        assertFalse("a frame without a code changes nothing", qr.isFinishing());

        // The 200x200 matrix is drawn into the top-left corner, so the preview must be at least
        // 200 pixels each way.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[y * size.width + x] = 0;
        shadowCamera.invokePreviewCallback(frame);
        // A successful decode releases the camera before the scanner finishes.
        assertTrue(shadowCamera.isReleased());
        return qr;
    }

    @Test
    public void frameWithQrCodeReturnsItsText() throws Exception {
        // A null intent is enough, since the scanner reads nothing from the intent that started
        // it.
        QrActivity qr = scan(null, "KAPI-7");
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertEquals("KAPI-7", shadowOf(qr).getResultIntent().getStringExtra("QR_RESULT_KEY"));
    }

    @Test
    public void pauseReleasesTheCamera() {
        ActivityController<QrActivity> c = Robolectric.buildActivity(QrActivity.class).setup();
        Camera camera = surfaceCreated(c.get());
        c.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
