/*
 * Scans QR codes from the live camera preview with ZBar and opens what they hold: http and https
 * links in the in-app web view, and any other scheme through Scheme. The camera is opened in
 * onResume through start_scan and released in onPause through releaseCamera. previewCb decodes
 * each frame. autoFocusCB and doAutoFocus post each other one second apart to keep the lens
 * refocusing while previewing is true. The flash_on flag is shared by the torch button, start_scan
 * and the frame callback. Text that cannot be parsed shows an error tip for three seconds through
 * dismissHandler, and scanning restarts with a freshly opened camera.
 */
package com.jalrimex.activity.apply.qrcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrimex.activity.R;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.base.Scheme;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class QrcodeMainActivity extends BaseActivityWithToolBar {

    /**
     * Request code passed with the camera permission prompt.
     */
    private static final int REQUEST_CODE_ASK_CALL_CAMERA = 9001;
    private Camera mCamera;
    private CameraPreview mPreview;
    private Button flash_btn;
    private TextView no_camera_tips;
    private boolean flash_on = false;
    private Handler autoFocusHandler;
    /**
     * This field is named Handler, so an expression such as Handler.removeMessages resolves to
     * this instance and not to the class; the new Handler() call in onCreate still names the
     * class.
     */
    private dismissHandler Handler = new dismissHandler();
    private final int HANDLER_WHAT = 0;
    ImageScanner scanner;
    private TextView tipstext;

    static {
        // Loaded once when the class is initialised, before any frame is scanned.
        System.loadLibrary("iconv");
    }

    /**
     * Cleared by releaseCamera, so a pending autofocus never reaches a released camera.
     */
    private boolean previewing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_qrcode_main);

        // 申请CAMERA权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CALL_CAMERA);
            }
        }

        autoFocusHandler = new Handler();
        scanner = new ImageScanner();
        // A density of 3 in both directions makes ZBar scan every third column and row, which
        // trades some accuracy for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        flash_btn = (Button) findViewById(R.id.flash_btn);
        flash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while no camera is open.
                if (mCamera == null) {
                    return;
                }
                Parameters parameter = mCamera.getParameters();
                parameter.getFlashMode();
                if (!flash_on) {
                    flash_on = true;

                    flash_btn.setText("关闭闪光灯");
                    parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
                } else {
                    flash_on = false;

                    flash_btn.setText("开启闪光灯");
                    parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
                }
                // The new flash mode takes effect only when the parameters are written back.
                mCamera.setParameters(parameter);
            }
        });
        tipstext = (TextView) findViewById(R.id.qrcode_tips);
        errurltip(false);
        no_camera_tips = (TextView) findViewById(R.id.no_camera_tips);
    }

    private void errurltip(boolean error){
        if (error){
            // Shown after a scan whose text is not a usable URI; dismissHandler restores the
            // default prompt.
            tipstext.setText("请扫描包含合法URL的二维码");
        }else {
            tipstext.setText("将屏幕对准二维码即可扫描");
        }
    }

    /**
     * Receives the delayed message sent three seconds after an error and puts the default prompt
     * back.
     */
    private class dismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            errurltip(false);
        }
    }

    @Override
    public void onPause() {
        // Releasing before super.onPause frees the camera while the screen is hidden.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        start_scan();

    }

    /**
     * Called on every onResume. Each call replaces the CameraPreview in the frame.
     */
    private void start_scan() {
        if (mCamera == null) {
            // The catch paths in previewCb call releaseCamera first, which sets mCamera to null,
            // so a restart always reopens the camera here.
            mCamera = getCameraInstance();
        }

        // Add the camera preview to the preview frame.
        if (mCamera != null) {
            no_camera_tips.setVisibility(View.GONE);
            previewing = true;
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            // Removing the previous preview keeps repeated resumes from stacking several previews
            // in the frame.
            if (mPreview != null) {
                preview.removeView(mPreview);
            }
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            preview.addView(mPreview);

            // A newly opened camera starts with default parameters, so a torch that was on is
            // turned on again.
            if (flash_on) {
                Camera.Parameters parameter = mCamera.getParameters();
                parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameter);
            }
        } else {
            no_camera_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open returns null when there is no back-facing camera; a failure to open,
            // such as a missing permission, is swallowed and also yields null.
            c = Camera.open();
        } catch (Exception ignored) {

        }
        return c;
    }

    private void releaseCamera() {
        // Drops any autofocus still queued, so it cannot run after the camera is gone.
        autoFocusHandler.removeCallbacks(doAutoFocus);
        if (mCamera != null) {
            previewing = false;
            // Clearing the callback before stopping keeps further frames from reaching previewCb.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // previewing is false once the camera has been released, which keeps this from
            // touching a null mCamera.
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // "Y800" is an 8-bit grey format; a default NV21 preview frame starts with
            // width×height luminance bytes, so ZBar can read that data directly.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols found, and 0 means this frame held none.
            int result = scanner.scanImage(barcode);
            String resultStr = "";

            if (result != 0) {
                Iterator<Symbol> syms = scanner.getResults().iterator();
                // Only the first decoded symbol is used.
                if (syms.hasNext()) {
                    resultStr = syms.next().getData();
                    Log.i("xwx_qrcode", "qrcode:" + resultStr);

                    try {
                        // Malformed text makes new URI throw URISyntaxException, which is handled
                        // below.
                        URI gotoUrl = new URI(resultStr);
                        // The torch is switched off before releasing the camera, because the next
                        // screen takes over from here.
                        if (flash_on) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                            mCamera.setParameters(parameters);
                        }
                        releaseCamera();

                        String schemeStr = gotoUrl.getScheme();
                        // A relative URI has no scheme, so getScheme returns null and the
                        // resulting exception reaches the generic catch below, which shows the
                        // error tip.
                        if (schemeStr.equals("http") || schemeStr.equals("https")) {
                            OpenWebView.open(QrcodeMainActivity.this,2, resultStr, "");
                        } else {
                            new Scheme(gotoUrl, QrcodeMainActivity.this);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        errurltip(true);
                        Handler.removeMessages(HANDLER_WHAT);
                        // Removing the earlier message restarts the three-second window when
                        // errors come one after another.
                        Handler.sendEmptyMessageDelayed(HANDLER_WHAT, 3000L);

                        // The frame buffer is handed back, and then the camera is closed and
                        // reopened to resume scanning.
                        camera.addCallbackBuffer(data);
                        releaseCamera();
                        start_scan();
                    } catch (Exception e) {
                        errurltip(true);
                        Handler.removeMessages(HANDLER_WHAT);
                        Handler.sendEmptyMessageDelayed(HANDLER_WHAT, 3000L);
                        // mCamera may already be null here if releaseCamera ran before the
                        // exception was thrown.
                        if (mCamera != null) {
                            camera.addCallbackBuffer(data);
                        }
                        releaseCamera();
                        start_scan();
                    }
                }
            } else {
                // With no symbol found, the frame buffer is handed back so a buffered preview
                // callback can receive the next frame.
                camera.addCallbackBuffer(data);
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each completed autofocus schedules another one a second later; the chain stops once
            // previewing is false or the pending post is removed.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
}
