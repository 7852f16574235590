/*
 * Scans camera preview frames for a QR code and hands the decoded text back as the activity
 * result. surfaceCreated always calls startCamera, and onResume calls it only once a surface
 * exists; the camera field guards against opening twice. onPause and surfaceDestroyed both release
 * the camera. Each preview frame arrives in onPreviewFrame. On the first successful decode it
 * releases the camera before it sets the result and finishes, so no later frame is decoded.
 */
package com.miriro.oryantringoyunu;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

// Kameradan gelen her önizleme karesinde QR kod arar; ilk bulunan kodu QR_RESULT_KEY ile geri döndürür.
public class QrActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader serves every frame, so onPreviewFrame resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Non-null only while the surface exists, which tells onResume whether the camera can be
     * started yet.
     */
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        SurfaceView scannerView = findViewById(R.id.scanner_view);
        scannerView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceHolder != null) startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        releaseCamera();
    }

    private void startCamera() {
        // Makes a second call harmless, as when surfaceCreated and onResume both run.
        if (camera != null) return;
        try {
            // With no back-facing camera, Camera.open returns null and the next line throws; the
            // catch below handles that case too.
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("QrActivity", "Kamera açılamadı", e);
            // Clears a half-opened camera and nulls the field, so a later startCamera can try
            // again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The callback is removed before the preview stops, so no frame reaches a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // In the default NV21 preview format the first width*height bytes are the luminance plane,
        // which this source reads over the whole frame.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Released before finishing, so no further frame is delivered while the activity
            // closes.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("QR_RESULT_KEY", text));
            finish();
        } catch (ReaderException e) {
            // Bu karede QR kod yok: sonraki kareyi bekle.
        } finally {
            // Runs on both success and failure, so state left by one frame never carries into the
            // next.
            reader.reset();
        }
    }
}
