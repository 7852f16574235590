package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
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

    @Test
    public void frameWithQrCodeReturnsItsTextAndBlankFrameNothing() throws Exception {
        ActivityController<QrActivity> c = Robolectric.buildActivity(QrActivity.class).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) c.get().findViewById(R.id.scanner_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(c.get(), "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        shadowCamera.invokePreviewCallback(frame);
        assertFalse(c.get().isFinishing());

        BitMatrix qr = new QRCodeWriter().encode("KAPI-7", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++)
                if (qr.get(x, y)) frame[y * size.width + x] = 0;
        shadowCamera.invokePreviewCallback(frame);
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals("KAPI-7", shadowOf(c.get()).getResultIntent().getStringExtra("QR_RESULT_KEY"));
        assertTrue(shadowCamera.isReleased());
    }
}
