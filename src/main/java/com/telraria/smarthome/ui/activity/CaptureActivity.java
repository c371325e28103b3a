/*
 * Turns a scanned QR code into an added device. Preview frames go one at a time to the decoder
 * thread, gated by the decoding flag, and its answers come back to the main-thread handler. On
 * success, handleDecode calls addSharedDevice, which checks the payload's shape, saves server and
 * device settings in AppConfig, adds or updates the device in DeviceListManager and subscribes to
 * it. A code that fails any check leaves the activity open behind a dialog, and closing that
 * dialog resumes scanning. The camera is opened in onResume and released in onPause, while the
 * decoder thread lives from onCreate until onDestroy.
 */
package com.telraria.smarthome.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.zxing.view.ViewfinderView;

import unnamed.DecodeHandler;
import unnamed.HintDecoderThread;
import unnamed.OpenSettingsClickListener;
import unnamed.PossibleResultListener;
import unnamed.ScanAddDeviceClickListener;

/**
 * Scans a shared device's QR code (DeviceFragment's payload: http://host/feedId/serverTag/
 * serverUserId/serverPassword/serverId/openLock/talkBack) and adds that device. Camera preview
 * frames go to HintDecoderThread's DecodeHandler one at a time; a picture can be handed in with
 * decodeBitmap. A code that is no device code offers to add a device by configuration instead.
 */
public class CaptureActivity extends UnifyTextSizeAppCompatActivity implements Camera.PreviewCallback {
    public static final String TAG = "CaptureActivity";

    public ViewfinderView viewfinderView;
    public HintDecoderThread decodeThread;
    public Camera camera;
    /**
     * At most one frame is in the decoder at a time. This is set when a frame or bitmap is sent,
     * and cleared on DECODE_FAILED or when the not-a-device dialog closes. A success ends scanning
     * by finishing or by showing that dialog.
     */
    public boolean decoding = false;
    /** The device added by the last scan, or null. */
    public Deviceinfo addedDevice;

    /**
     * Tied to the main looper, so decode results sent from the decoder thread run UI code on the
     * main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DecodeHandler.DECODE_SUCCEEDED:
                    handleDecode((Result) msg.obj);
                    break;
                case DecodeHandler.DECODE_FAILED:
                    // A failed frame frees the gate, so the next preview frame is sent to the
                    // decoder.
                    decoding = false;
                    break;
            }
        }
    };

    /** Passes zxing's possible result points to the viewfinder. */
    public static class PointCallback implements PossibleResultListener, ResultPointCallback {
        public final ViewfinderView view;

        public PointCallback(ViewfinderView view) {
            this.view = view;
        }

        @Override
        public void foundPossibleResultPoint(ResultPoint point) {
            view.addPossibleResultPoint(point);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // The decoder thread is started once per activity and stopped by the QUIT message in
        // onDestroy.
        decodeThread = new HintDecoderThread(this, null, null, new PointCallback(viewfinderView));
        decodeThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or cannot be used;
            // that case is treated the same as a null camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            new AlertDialog.Builder(this).setTitle(R.string.note).setMessage(R.string.scan_camera_error)
                    .setPositiveButton(R.string.ok, new OpenSettingsClickListener(viewfinderView, this))
                    .setNegativeButton(R.string.cancel, null).show();
            // Without a camera no preview callback is set, so no frame ever reaches the decoder.
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the screen pauses, so other apps can use it. Setting the
        // field to null lets onResume open it again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The decoder thread's handler may not exist yet, in which case no QUIT message is sent.
        Handler decodeHandler = decodeThread.getHandler();
        if (decodeHandler != null) {
            decodeHandler.sendEmptyMessage(DecodeHandler.QUIT);
        }
    }

    /** One preview frame (NV21: its Y plane comes first) goes to the decoder unless one is busy. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding || data == null) {
            return;
        }
        // The preview size is read for each frame and sent with the data, so the decoder knows the
        // frame's width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decoding = true;
        // Sent as arg1 = width, arg2 = height and obj = the frame bytes.
        Message.obtain(decodeThread.getHandler(), DecodeHandler.DECODE, size.width, size.height, data).sendToTarget();
    }

    /** Decodes a picture handed in instead of a camera frame. */
    public void decodeBitmap(Bitmap bitmap) {
        decoding = true;
        Message.obtain(decodeThread.getHandler(), DecodeHandler.DECODE_BITMAP, bitmap).sendToTarget();
    }

    public void handleDecode(Result result) {
        String text = result.getText();
        Log.d(TAG, "scanned: " + text);
        // A successful add closes the screen with RESULT_OK. Anything else offers the
        // configuration flow instead.
        addedDevice = addSharedDevice(text);
        if (addedDevice != null) {
            Toast.makeText(this, R.string.scan_add_device_success, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.note).setMessage(R.string.scan_not_device_code)
                    .setPositiveButton(R.string.add_device, new ScanAddDeviceClickListener(viewfinderView))
                    .setNegativeButton(R.string.cancel, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing the dialog by either button frees the gate, so the
                            // preview starts feeding the decoder again.
                            decoding = false;
                        }
                    }).show();
        }
    }

    /** Adds the device a payload describes and subscribes to it; null when it is no device code. */
    public Deviceinfo addSharedDevice(String payload) {
        int hostEnd = payload.indexOf('/', payload.indexOf("://") < 0 ? 0 : payload.indexOf("://") + 3);
        if (!payload.startsWith("http://") || hostEnd < 0) {
            return null;
        }
        // Limit -1 keeps trailing empty fields. In the example the rest is "B1234567/t/u/p/5/1/0",
        // which gives seven fields; a code ending in "/1/" would also give seven, with an empty
        // last field.
        String[] fields = payload.substring(hostEnd + 1).split("/", -1);
        // The feed id needs at least 8 characters: its first character picks the type, and its
        // last 7 characters go into the new device's name.
        if (fields.length != 7 || fields[0].length() < 8) {
            return null;
        }
        String feedId = fields[0];
        String serverTag = fields[1];
        int serverId;
        try {
            // A serverId that is not an integer rejects the whole code before any setting is
            // written.
            serverId = Integer.parseInt(fields[4]);
        } catch (NumberFormatException e) {
            return null;
        }
        // An unknown first letter also rejects the code before anything is saved.
        EnumDeviceType type = deviceType(feedId);
        if (type == null) {
            return null;
        }
        // Settings are saved before the device is looked up. The server's user id, password and id
        // are keyed by serverTag; the lock and talk-back flags are keyed by feedId.
        AppConfig config = AppConfig.getAppConfig(this);
        config.setServerUserId(serverTag, fields[2]);
        config.setServerPassword(serverTag, fields[3]);
        config.setServerId(serverTag, serverId);
        config.initDeviceSettings(feedId);
        config.setOpenLockAvaliable(feedId, fields[5]);
        config.setTalkBackAvaliable(feedId, fields[6]);

        Deviceinfo device = DeviceListManager._instance.getDeviceBySn(feedId);
        // An existing device keeps its data and only moves to the scanned server. A new one is
        // named from its type plus the feed id's last 7 characters, so "B1234567" becomes the
        // doorbell string followed by "1234567".
        if (device == null) {
            device = new Deviceinfo(deviceName(type) + feedId.substring(feedId.length() - 7), feedId, type, serverTag,
                    -10, System.currentTimeMillis(), "", 0);
        } else {
            device.setWorkServer(serverTag);
        }
        // The device is added to the list before it is subscribed to.
        DeviceListManager._instance.addDevice(device);
        AppContext.mAppContext.subscribeDevice(device);
        return device;
    }

    static EnumDeviceType deviceType(String feedId) {
        // feedId is at least 8 characters long here, so substring(0, 1) is always present. "C" and
        // "D" both map to POWER_STRIP.
        switch (feedId.substring(0, 1)) {
            case "B":
                return EnumDeviceType.DOOR_BELL;
            case "M":
                return EnumDeviceType.PEEP_HOLE;
            case "J":
                return EnumDeviceType.CRYSTAL_BELL;
            case "S":
                return EnumDeviceType.SMOKE_ALARM;
            case "C":
            case "D":
                return EnumDeviceType.POWER_STRIP;
            default:
                return null;
        }
    }

    String deviceName(EnumDeviceType type) {
        switch (type) {
            case DOOR_BELL:
                return getString(R.string.doorbell);
            case PEEP_HOLE:
                return getString(R.string.peephole);
            case CRYSTAL_BELL:
                return getString(R.string.crystalbell);
            case SMOKE_ALARM:
                return getString(R.string.smokealarm);
            // POWER_STRIP and any other type use the derail string.
            default:
                return getString(R.string.derail);
        }
    }
}
