/*
 * Shows and edits the settings of one device, taken from mDataIn in onCreate, and redraws them
 * when DeviceSettings reports changes. onCreateView inflates the layout and fills the rows from
 * AppConfig and SharedPreferencesUtils using deviceId. It also picks the visible sections from the
 * device type, characters of its id and whether it was added by config, and draws a QR code of the
 * device's server details. Taps arrive in onClick, which mostly opens a SingleChoiceDialog
 * targeted at this fragment with a request code; onActivityResult reads the chosen index from the
 * "CHECKED" extra and hands it to DeviceSettings. DeviceSettings answers through IDeviceSettingsUI
 * callbacks such as onAdvancedSettingChanged and onMonitorModeSetSuccess, which re-read AppConfig
 * and redraw the affected rows. The static label arrays are shared by all instances and some are
 * reassigned at run time, and showAlertFlag ties the wait dialog to onPause and onResume.
 */
package com.telraria.smarthome.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.app.Utils;
import in.srain.cube.util.LocalDisplay;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.SharedPreferencesUtils;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.constant.DeviceParamConstantValue;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.settings.DeviceSettings;
import com.telraria.smarthome.settings.IDeviceSettingsUI;
import com.telraria.smarthome.ui.activity.BeadFragmentActivity;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.view.CameraParametersSettingDialog;
import com.telraria.smarthome.ui.view.CountingDownView;
import com.telraria.smarthome.ui.view.ExpandableButton;
import com.telraria.smarthome.ui.view.MonitorTimeSelectSettingDialog;
import com.telraria.smarthome.ui.view.OnNoFrequentlyClickListener;
import com.telraria.smarthome.ui.view.PayPopupView;
import com.telraria.smarthome.ui.view.RegularMonitorTimeSelectDialog;
import com.telraria.smarthome.ui.view.SingleChoiceDialog;
import com.telraria.smarthome.ui.view.TimeSelectSettingDialog;
import com.telraria.smarthome.ui.view.TitleAndContentView;
import com.telraria.smarthome.ui.view.TitleAndSwitchView;
import com.telraria.smarthome.weixin.WechatUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import unnamed.CameraSettingsListener;
import unnamed.ByteUtil;
import unnamed.VideoModeChoiceListener;
import unnamed.CloudStorageStateCallback;
import unnamed.ScrollToBottomTask;
import unnamed.SharedClientsFetchThread;
import unnamed.DeleteWechatUserClickListener;
import unnamed.ChooseBatteryClickListener;
import com.google.zxing.WriterException;
import unnamed.DeleteWechatUserListener;
import unnamed.MultiChoiceListener;
import unnamed.DeleteMessageConfirmListener;
import unnamed.DeleteMessageCancelListener;
import unnamed.DeviceCancelListener;
import unnamed.OpenInputMethodTask;
import unnamed.MonitorModeConfirmListener;
import com.google.zxing.common.BitMatrix;
import unnamed.DoorOpenClickListener;
import unnamed.DoorOpenSettingsListener;
import unnamed.RegularMonitorTimeListener;
import unnamed.StringHelper;
import unnamed.DeviceFragmentMessageHandler;
import unnamed.MonitorModePositiveListener;
import unnamed.MotionDetectTimeListener;
import unnamed.MonitorCountdownFinishListener;
import unnamed.ResetSelectionListener;
import unnamed.MotionDetectRadioListener2;
import unnamed.RadioLevelClickListener;
import unnamed.ModeClickListener;
import unnamed.SpeedModeClickListener;
import unnamed.MotionDetectSeekBarListener;
import unnamed.JsonException;
import unnamed.MotionDetectOkListener;
import unnamed.DeviceMenuClickListener;
import unnamed.JsonObject;
import unnamed.DeviceExpandListener;
import unnamed.DeviceResultListener;
import com.google.zxing.BarcodeFormat;
import unnamed.DeviceResultListener2;
import unnamed.SwitchIconClickListener;
import unnamed.DeviceClickListener;
import unnamed.UpdateFirmwareConfirmListener;
import unnamed.DeleteDeviceClickListener;
import com.google.zxing.EncodeHintType;
import unnamed.OpenLockClickListener;
import unnamed.TalkBackOnClickListener;
import com.google.zxing.qrcode.QRCodeWriter;
import unnamed.DialogDismissListener;
import unnamed.CameraParametersListener;

public class DeviceFragment extends BeadFragment implements View.OnClickListener, IDeviceSettingsUI {

    /**
     * Feeds the dialog built in showWechatSharedListDialog; each row shows one WechatUserInfo's
     * head image, nickname and subscribe date. The constructor keeps the list it is given, so rows
     * show the list's contents at the moment they are drawn.
     */
    private class WechatUserAdapter extends BaseAdapter {
        public Context context;
        public List<WechatUserInfo> wechatUsers;

        public WechatUserAdapter(Context context, List<WechatUserInfo> users) {
            this.context = context;
            wechatUsers = users;
        }

        @Override
        public int getCount() {
            return wechatUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return wechatUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View recycling: a row is inflated only when the list offers no convertView, and its
            // holder is stored in the view's tag so a recycled row gets the same holder back.
            WechatUserViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.linearlayout_shared_wechat_users, parent, false);
                holder = new WechatUserViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WechatUserViewHolder) convertView.getTag();
            }

            // Each child view is looked up once per holder and then cached, so recycled rows skip
            // findViewById; the three lookups follow the same null-then-find pattern.
            if (holder.userIcon == null) {
                holder.userIcon = (ImageView) holder.itemView.findViewById(R.id.user_icon);
            }
            ImageView userIcon = holder.userIcon;
            if (holder.nickName == null) {
                holder.nickName = (TextView) holder.itemView.findViewById(R.id.nick_name);
            }
            TextView nickName = holder.nickName;
            if (holder.addTime == null) {
                holder.addTime = (TextView) holder.itemView.findViewById(R.id.add_time);
            }
            TextView addTime = holder.addTime;

            // position comes from the list view and indexes wechatUsers directly, so it stays
            // within 0 to getCount() - 1 as long as the list does not shrink while the dialog is
            // open.
            WechatUserInfo info = wechatUsers.get(position);
            userIcon.setImageBitmap(info.getHeadImageBitmap());
            nickName.setText(info.getNickname());
            addTime.setText(info.getSubscribeDate());
            return convertView;
        }

        /**
         * Caches a row's child views; itemView is the inflated row that the lookups in getView
         * search.
         */
        class WechatUserViewHolder {
            public ImageView userIcon;
            public TextView nickName;
            public TextView addTime;
            public View itemView;

            public WechatUserViewHolder(View v) {
                this.itemView = v;
            }
        }
    }

    /**
     * Backs the shared-clients dialog opened by showSharedClientsDialog. getItem returns null and
     * getItemId returns 0 for every row, so only the position identifies an entry; per-row clicks
     * are wired in getView rather than through the dialog.
     */
    public class SharedClientsAdapter extends BaseAdapter {
        public List<String> clients = new ArrayList<>();
        /**
         * Reference to the enclosing fragment, reachable from code that holds only the adapter,
         * such as the per-row listener created in getView.
         */
        public DeviceFragment deviceFragment = DeviceFragment.this;

        public SharedClientsAdapter(String[] clients) {
            // The strings are copied into the adapter's own list, so later changes to the array
            // are not seen; a null array throws here.
            Collections.addAll(this.clients, clients);
        }

        @Override
        public int getCount() {
            return clients.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SharedClientViewHolder holder;
            if (convertView == null) {
                // Inflates with the fragment's activity context rather than the parent view's
                // context.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.linearlayout_shared_clients, parent, false);
                holder = new SharedClientViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SharedClientViewHolder) convertView.getTag();
            }

            if (holder.textView == null) {
                holder.textView = (TextView) holder.itemView.findViewById(R.id.tv);
            }
            TextView tv = holder.textView;
            // Shows characters 2 through 11 of the client string with underscores turned into
            // spaces; for example "xxABCD_EFGH1" becomes "ABCD EFGH1". A string shorter than 12
            // characters makes substring throw StringIndexOutOfBoundsException.
            tv.setText(clients.get(position).substring(2, 12).replace("_", " "));
            // A new listener is set on every bind with this adapter and the row's position, so a
            // recycled row acts on the entry it currently shows.
            tv.setOnClickListener(new DeleteDeviceClickListener(this, position));
            return convertView;
        }

        class SharedClientViewHolder {
            public TextView textView;
            public View itemView;

            public SharedClientViewHolder(View v) {
                itemView = v;
            }
        }
    }

    /**
     * Size in dp; createQRCode converts both through LocalDisplay.designedDP2px before encoding,
     * so the bitmap's pixel size follows the screen density.
     */
    public static final int QRCODE_WIDTH_DP = 120;
    public static final int QRCODE_HEIGHT_DP = 120;
    /**
     * Small integer codes, kept apart from the request codes 128 to 142 that onActivityResult
     * switches on.
     */
    public static final int SHARED_CLIENTS_LIST = 4;
    public static final int WECHAT_SHARED_LIST = 5;
    public static final int DELETE_WECHAT_USER = 6;
    public static final int SET_MOTION_DETECT_TIME = 7;
    public static final int WEIXIN_QRCODE = 0;

    /**
     * Used in the new-device monitor branch of calculateDeviceWorkableDays, where the battery
     * percentage is divided by daily monitor hours times this value.
     */
    public static final double MONITOR_MODE_POWER_CONSUMPTION_NEW = 0.45;
    public static final int MONITOR_MODE_POWER_CONSUMPTION = 60;
    /**
     * These three feed the monitor-off branch of calculateDeviceWorkableDays: standby is always
     * counted and the other two are added when their feature is on, giving 180, 200 or 220.
     */
    public static final int DOOR_OPEN_ALARMING_POWER_CONSUMPTION = 20;
    public static final int MOTION_DETECT_POWER_CONSUMPTION = 20;
    public static final int STANDBY_POWER_CONSUMPTION = 180;
    public final static int BATTERY_CAPACITY = 800;
    /**
     * Fifteen days in milliseconds, 1,296,000,000; the cast makes the multiplication run in long
     * arithmetic.
     */
    public static final long NOTIFY_RENEWAL_TIME = (long) 24 * 3600 * 1000 * 15;
    public static final String TAG = "DeviceFragment";
    /**
     * Request code for the payment result; onActivityResult acts on it only with RESULT_OK and a
     * true "pay_result" extra.
     */
    public static final int PAYMENT = 128;
    public final boolean DEBUG = true;
    public ActionBar bar = null;
    public Deviceinfo currentDevice;
    public String deviceId;

    public TextView activeCloudStorage;
    public BootstrapButton mViewSharedClientsButton;
    public BootstrapButton mViewWechatConnectionsButton;
    public BootstrapButton mDeviceDeleteButton;
    public TitleAndContentView mDeviceIDView;
    public TitleAndSwitchView switch_doorOpen;
    public TitleAndSwitchView switch_picCloudStorage;
    public TitleAndSwitchView switch_videoCloudStorage;
    public TitleAndContentView videoCloudStorageActiveInfo;
    public TitleAndSwitchView switch_monitorMode;
    public ScrollView scrollView;
    public ExpandableButton checkNetwork;
    public ExpandableButton deviceShareView;
    public ExpandableButton monitorModeView;
    public ExpandableButton advancedSettingView;
    public ExpandableButton doorOpenAlarmingView;
    public ExpandableButton cloudStorageView;
    public ExpandableButton wechatShareView;
    public ExpandableButton motionDetectView;
    public ExpandableButton regularMonitorView;

    public TitleAndContentView mDeviceSignalView;
    public FontAwesomeText mCancleEditButton;
    public FontAwesomeText mDeviceModButton;
    public View parentView;
    public BeadFragmentActivity mContext;
    public Drawable mDeviceNameViewBackground;
    public EditText mDeviceNameView;

    public static final int PLAYBACK_TIME = 131;
    public static final int VIDEO_MODE = 130;
    /**
     * Label arrays are indexed by the positions AppConfig stores, so each stored index must stay
     * below the array length. Being static they are shared by every instance, and videoModes and
     * videoPlaybackTime are reassigned in onClick and onCreateView.
     */
    public static int[] videoModes = {R.string.VGA_mode, R.string.QVGA_mode, R.string.photo_mode};
    public static int[] usageScenes = {R.string.sunny_outdoor, R.string.bright_corridor, R.string.dark_corridor};
    public static final int USAGE_SCENE = 140;
    public static int[] videoModesDetail = {R.string.VGA_mode_detail, R.string.QVGA_mode_detail, R.string.photo_mode_detail};
    public static int[] transmissionModes = {R.string.p2p_mode, R.string.cloud_mode};
    public static final int TRANS_MODE = 129;
    public static int[] workModes = {R.string.door_bell_mode, R.string.app_mode, R.string.wechat_mode};
    public static final int WORK_MODE = 136;
    /**
     * Reassigned in onCreateView by device type and debug mode to three or four entries; the
     * PLAYBACK_TIME dialog and onAdvancedSettingChanged read whichever array was assigned last.
     */
    public static int[] videoPlaybackTime = {R.string.seconds10, R.string.seconds20, R.string.seconds30, R.string.secondsInfinite};
    public static int[] nightSensitivity = {R.string.close_night_vision, R.string.low_light_level_environment, R.string.dark_environment, R.string.forced_fill_light};
    public static final int NIGHT_SENSITIVITY = 132;
    public static int[] ringTime = {R.string.seconds10, R.string.seconds15, R.string.seconds20, R.string.seconds30};
    public static final int RINGING_TIME = 133;
    public static int[] nightBrightness= {R.string.normal_brightness, R.string.maximum_brightness};
    public static final int NIGHT_BRIGHTNESS = 134;
    public static int[] doorOpenSensitivity = {R.string.high_sensitivity, R.string.normal, R.string.low_sensitivity};
    public static int[] doorOpenSensitivityDetail = {R.string.high_sensitivity_detail, R.string.normal_sensitivity_detail, R.string.low_sensitivity_detail};
    public static final int DOOR_OPEN_SENSITIVITY = 135;
    public static int[] monitorModeTimeInterval = {R.string.seconds20, R.string.seconds30, R.string.minute1, R.string.minute2};
    public static final int MONITOR_TIME_INTERVAL = 137;
    public static int[] monitorModeTimeOut = {R.string.seconds30, R.string.minute1, R.string.minute2, R.string.minute3};
    public static final int MONITOR_TIMEOUT = 138;
    public static int[] motionDetectTimeSet = {R.string.seconds0, R.string.seconds3, R.string.seconds6, R.string.seconds9};
    public static int[] motionDetectTimeSetDetail = {R.string.motionDetectTime_0_detail, R.string.motionDetectTime_3_detail,
            R.string.motionDetectTime_6_detail, R.string.motionDetectTime_9_detail};
    public static final int MOTION_DETECT_TIME = 139;
    public static int[] doorbellReceiverType = {R.string.type1, R.string.type2, R.string.type3, R.string.type4};
    public static int[] doorbellReceiverTypeDetail = {R.string.type1_detail, R.string.type2_detail, R.string.type3, R.string.type4};
    public static final int DOORBELL_RECEIVER_TYPE = 141;
    public static int[] batteryNames = {R.string.dry_battery, R.string.Ni_MH_battery};
    public static int[] batteryTypes = {R.string.select_battery_1, R.string.select_battery_2};
    public static final int BATTERY_TYPE = 142;

    /**
     * Passed to the doorbell receiver type dialog so only the first two of the four types can be
     * chosen.
     */
    public static boolean[] clickables = new boolean[]{true, true, false, false};

    public TextView batteryDetail;
    public TextView chooseBattery;
    public TextView restoreDefault;
    public TitleAndContentView videoMode;
    public TitleAndContentView usageScene;
    public TitleAndContentView transmissionMode;
    public TitleAndContentView workMode;
    public TitleAndContentView updateFirmware;
    public TitleAndContentView playbackTime;
    public TitleAndContentView nightVisionSensitivity;
    public TitleAndContentView ringingTime;
    public TitleAndContentView nightVisionBrightness;
    public TitleAndContentView doorOpenAlarmingSensitivity;
    public TitleAndContentView monitorTimeBucket;
    public TitleAndContentView monitorTimeInterval;
    public TitleAndContentView monitorTimeOut;
    public TitleAndSwitchView switch_motionDetect;
    public TitleAndContentView motionDetectTime;
    public TitleAndContentView function_openLock;
    public TitleAndContentView function_talkBack;
    public TitleAndSwitchView switch_regularMonitor;
    public TitleAndContentView regularMonitorTime;
    public TitleAndContentView regularMonitorTimeOut;
    public TitleAndContentView doorbellSignalWidth;
    public TitleAndContentView cameraDayParameters;
    public TitleAndContentView cameraNightParameters;

    /**
     * Five entries, matching the numLevels passed to WifiManager.calculateSignalLevel, whose
     * result of 0 to 4 indexes this array directly.
     */
    public static final int WIFI_SIGNAL_LEVEL[] = {
            R.string.very_bad, R.string.bad, R.string.normal,
            R.string.good, R.string.very_good
    };
    public BootstrapButton startMonitor;
    public TitleAndContentView mirrorViewMode;

    /**
     * Starting values only; onCreateView overwrites each from AppConfig before any row text is
     * set.
     */
    public int mode_video = 1;
    public int usage_scene =2;
    public int mode_trans = 0;
    public int work_mode = 1;
    public int playback_time = 1;
    public int night_sensitivity = 1;
    public int ring_time = 0;
    public int night_brightness = 0;
    public int door_open_sensitivity = 1;
    public int monitor_time_interval = 2;
    public int monitor_timeout = 1;
    public int motion_detect_time = 1;
    public int battery_type = 0;
    /**
     * True while the wait dialog is meant to be visible. onPause dismisses the dialog but leaves
     * the flag set, so onResume shows it again; dismissWait4aWhileDialog1 is the method that
     * clears it.
     */
    public boolean showAlertFlag = false;
    /**
     * Created in onCreate as non-cancelable; showWait4aWhileDialog1 assumes it already exists.
     */
    public Wait4aWhileFragment wait4aWhilefragment;

    /**
     * Kept as a field and built with create() before show(), so the dialog object outlives the
     * click that opened it.
     */
    public AlertDialog regularMonitorAlert;
    public AppConfig mConfig;
    public DeviceSettings deviceSettings;
    /**
     * Source image for the WeChat QR dialog in onClick; it must be non-null before the WeChat QR
     * view is tapped, because it goes straight into Bitmap.createScaledBitmap.
     */
    public Bitmap qrcodeBitmap_wx;
    public ImageView mDeviceQrCodeView;
    public ImageView mDeviceQrCodeView_wx; // wechat qr code
    public CountingDownView countingDownView;

    /**
     * Created when the fragment object is constructed, so it binds to the looper of the
     * constructing thread; messages are passed to the callback object, which is given this
     * fragment.
     */
    public Handler handler = new Handler(new DeviceFragmentMessageHandler(this));


    /**
     * Each listener below is built once per fragment with a reference to it, and onCreateView
     * attaches the same instance to several views.
     */
    public OnNoFrequentlyClickListener onNoFrequentlyClickListener = new DeviceMenuClickListener(this);

    public ExpandableButton.OnExpandListener onExpandListener = new DeviceExpandListener(this);

    public AccessResultListener setPicCloudStorageResult = new DeviceResultListener(this);

    public AccessResultListener setVideoCloudStorageResult = new DeviceResultListener2(this);

    public View.OnClickListener switchOnIconclickListener = new SwitchIconClickListener(this);

    public View.OnClickListener switchOnTextclickListener = new DeviceClickListener(this);

    /**
     * One Thread object per fragment; a Java Thread can be started only once, so a second start on
     * this object throws IllegalThreadStateException.
     */
    public Thread thread_getSharedClientsList = new SharedClientsFetchThread(this);

    /**
     * Asks the cloud-storage API for this device's state; the answer arrives later through the
     * callback, which receives this fragment. Must be called after onCreateView has set deviceId.
     */
    public final void checkCloudStorage() {
        APICloudStorage.getCloudStorageState(deviceId, new CloudStorageStateCallback(this));
    }

    /**
     * Hides the keyboard for the focused window. getCurrentFocus can return null, and the
     * exception that follows is swallowed so the focus change below still runs.
     */
    private void closeInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS
            );
        } catch (Exception e) {
        }
        // Removing focusability ends editing; the edit button in onClick makes the field focusable
        // again.
        mDeviceNameView.setFocusable(false);
    }

    /**
     * Encodes the string as a QR code sized from QRCODE_WIDTH_DP and QRCODE_HEIGHT_DP, paints each
     * module, then clears a rounded corner from each of the four corners of the quiet zone. Throws
     * WriterException when encoding fails; onCreateView catches it.
     */
    public static Bitmap createQRCode(String str)
            throws WriterException {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        // A margin of 2 modules leaves a quiet zone around the code; the enclosing rectangle below
        // measures where the set modules start after scaling to the requested size.
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix bitMatrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE,
                LocalDisplay.designedDP2px(QRCODE_WIDTH_DP), LocalDisplay.designedDP2px(QRCODE_HEIGHT_DP), hints);

        // getEnclosingRectangle returns {left, top, width, height} of the set modules; only left
        // and top are used below, as the quiet-zone width on the left and its height on top.
        int[] validRegion = bitMatrix.getEnclosingRectangle();
        int validWidth = bitMatrix.getWidth();
        int validHeight = bitMatrix.getHeight();

        Log.i(TAG, "qrcode width = " + validWidth);
        Log.i(TAG, "qrcode height = " + validHeight);


        int realX,realY;
        // The output keeps the full matrix size, quiet zone included, so pixel (x, y) maps one to
        // one onto bitMatrix (x, y); realX and realY always equal x and y.
        int pixelCol = validWidth;
        int pixelRow = validHeight;

        // Row-major buffer, index y * width + x, matching the stride passed to setPixels. Set
        // modules get the fixed ARGB color and unset ones opaque white before the corner tests
        // run.
        int[] pixels = new int[pixelCol*pixelRow];
        for (int y = 0; y < pixelRow; y++) {
            for (int x = 0; x < pixelCol; x++) {
                realX = x;
                realY = y;
                // 判断二维码区域是否有二维码的点
                pixels[realY*pixelCol+realX] = bitMatrix.get(realX, realY) ? 0xFF262F22 : 0xFFFFFFFF;
                // 裁切出二维码的四个圆角
                if (x< validRegion[0] && y< validRegion[1]){  // 左上角
                    // Top-left corner: inside the quiet-zone corner block, a pixel becomes
                    // transparent when its squared distance from (left, top) exceeds left * top.
                    // With left = top = 10, (0,0) gives 100 + 100 = 200 > 100 and is cleared,
                    // while (5,5) gives 25 + 25 = 50 and stays. This cuts a quarter circle of
                    // radius sqrt(left * top).
                    if (((validRegion[0]-x)*(validRegion[0]-x))+((validRegion[1]-y)*(validRegion[1]-y))>(validRegion[0]*validRegion[1])){
                        pixels[realY*pixelCol+realX] = 0x00000000;
                    }
                }
                // Bottom-left: the y distance is measured from pixelRow - top, mirroring the
                // top-left test, so the bottom quiet zone is taken to be as tall as the top one.
                if (x< validRegion[0] && y> pixelRow -validRegion[1]){  // 左下角
                    if (((validRegion[0]-x)*(validRegion[0]-x))+((validRegion[1]+y-pixelRow)*(validRegion[1]+y- pixelRow))
                            > (validRegion[0]* validRegion[1])){
                        pixels[realY*pixelCol+realX] = 0x00000000;
                    }
                }
                // Top-right: the x distance is measured from pixelCol - left, so the right quiet
                // zone is taken to be as wide as the left one.
                if (x> pixelCol -validRegion[0] && y< validRegion[1]){ // 右上角
                    if (((validRegion[0]+x- pixelCol)*(validRegion[0]+x- pixelCol))+((validRegion[1]-y)*(validRegion[1]-y))
                            > (validRegion[0]* validRegion[1])){
                        pixels[realY*pixelCol+realX] = 0x00000000;
                    }
                }
                // Bottom-right combines both mirrored distances; the shared left * top threshold
                // gives all four corners the same radius.
                if (x> pixelCol -validRegion[0] && y> pixelRow -validRegion[1]){ // 右下角
                    if (((validRegion[0]+x- pixelCol)*(validRegion[0]+x- pixelCol))+((validRegion[1]+y- pixelRow)*(validRegion[1]+y- pixelRow))
                            > (validRegion[0]* validRegion[1])){
                        pixels[realY*pixelCol+realX] = 0x00000000;
                    }
                }
            }
        }
        // ARGB_8888 keeps the alpha channel, which the cleared corners need in order to stay
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(validWidth,validHeight,Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels,0,validWidth,0,0,validWidth,validHeight);
        // 生成的是二维码bitmap
        return bitmap;
    }

    /**
     * Dismisses only when the dialog exists and was shown through showWait4aWhileDialog1; the flag
     * is cleared in every case, so onResume will not show it again.
     */
    public final void dismissWait4aWhileDialog1() {
        if (null != wait4aWhilefragment && showAlertFlag) {
            wait4aWhilefragment.dismiss();
        }
        showAlertFlag = false;
    }

    /**
     * Turns a weekday bitmask into text after the repeat prefix: bit i maps to what_day[i], Sunday
     * at bit 0 through Saturday at bit 6. 0x7F, all seven bits, becomes the single everyday word;
     * 0x05 has bits 0 and 2 and yields the Sunday and Tuesday labels, each preceded by the week
     * word. A mask of 0 leaves only the prefix.
     */
    private String getDate(byte reg_date) {
        String date = getString(R.string.repeat_1);
        // Masking with 0xFF compares the byte as unsigned, so a byte with bit 7 set does not equal
        // 0x7F here.
        if ((reg_date & 0xFF) == 0x7F) {
            date = StringHelper.builderWith(date, " ").append(getString(R.string.everyday)).toString();
        } else {
            int[] what_day = {
                    R.string.sunday, R.string.monday, R.string.tuesday,
                    R.string.wednesday, R.string.thursday,
                    R.string.friday, R.string.saturday
            };
            // Only bits 0 to 6 are read, so bit 7 and the sign extension of the shift do not
            // affect the result.
            for (int i = 0; i < 7; i++) {
                if (((reg_date >> i) & 0x01) == 0x01) {
                    date = StringHelper.builderWith(date, " ").append(getString(R.string.week)).append(getString(what_day[i])).toString();
                }
            }
        }
        return date;
    }

    /**
     * Builds the door-open alarming time dialog; the second constructor flag is true only when
     * deviceId starts with "M". deviceId must be non-empty or substring throws.
     */
    public final AlertDialog.Builder getDoorOpenSettingsDialog(String mSetStartTime, boolean switchStatus,
                                                         byte repeatDate) {
        TimeSelectSettingDialog dialog = deviceId.substring(0,1).
                equals("M") ?
                new TimeSelectSettingDialog(mContext, true, false) :
                new TimeSelectSettingDialog(mContext, false, false);
        return dialog.getDialog(R.string.doorOpenAlarmingSettings, mSetStartTime, switchStatus, repeatDate,
                new DoorOpenSettingsListener(this));
    }

    /**
     * Builds the monitor-mode time dialog with fixed flags; the positive listener receives this
     * fragment so it can apply the choice.
     */
    private AlertDialog.Builder getMonitorTimeSelectDialog(String mSetStartTime, byte repeatDate) {
        MonitorTimeSelectSettingDialog dialog = new MonitorTimeSelectSettingDialog(mContext, false, true);
        return dialog.getDialog(R.string.monitorModeSettings, mSetStartTime, repeatDate,
                new MonitorModePositiveListener(this));
    }

    public final AlertDialog.Builder getMotionDetectSettingsDialog(String mSetStartTime, byte repeatDate) {
        TimeSelectSettingDialog dialog = new TimeSelectSettingDialog(mContext, false, false);
        return dialog.getDialog(R.string.motionDetectSettings, mSetStartTime, repeatDate,
                new MotionDetectTimeListener(this));
    }

    /**
     * Seeds the dialog with eight stored times and eight checkbox states for this device, read
     * from mConfig slot by slot in order 1 to 8; the repeat mask is passed through unchanged.
     */
    public final AlertDialog.Builder getRegularMonitorTimeSelectDialog(String mSetStartTime, byte repeatDate) {
        return (new RegularMonitorTimeSelectDialog(mContext)).getRegularMonitorTimeSelectDialog(
                repeatDate, new String[]{
                        mConfig.getRegularMonitorTime1(deviceId), mConfig.getRegularMonitorTime2(deviceId),
                        mConfig.getRegularMonitorTime3(deviceId), mConfig.getRegularMonitorTime4(deviceId),
                        mConfig.getRegularMonitorTime5(deviceId), mConfig.getRegularMonitorTime6(deviceId),
                        mConfig.getRegularMonitorTime7(deviceId), mConfig.getRegularMonitorTime8(deviceId)},
                new boolean[]{
                        mConfig.getCheckBoxStatus1(deviceId), mConfig.getCheckBoxStatus2(deviceId),
                        mConfig.getCheckBoxStatus3(deviceId), mConfig.getCheckBoxStatus4(deviceId),
                        mConfig.getCheckBoxStatus5(deviceId), mConfig.getCheckBoxStatus6(deviceId),
                        mConfig.getCheckBoxStatus7(deviceId), mConfig.getCheckBoxStatus8(deviceId)},
                new RegularMonitorTimeListener(this));
    }

    /**
     * The choice returns through onActivityResult under BATTERY_TYPE, where DeviceSettings applies
     * it; the dialog opens on the stored type.
     */
    public final void getSelectBatteryDialog() {
        SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(R.string.select_battery, batteryTypes, null, mConfig.getBatteryType(deviceId));
        dialog.setTargetFragment(this, BATTERY_TYPE);
        dialog.show(getFragmentManager(), "dialog_battery_type");
    }

    /**
     * Expects "startH:startM:endH:endM" and returns the time label followed by
     * "startH:startM-endH:endM" exactly as stored, with no zero padding, so "9:0:18:0" gives
     * "9:0-18:0" after the label. The exact string "00:00:24:00" means all day. A string with
     * fewer than four parts makes the indexing throw.
     */
    private String getTime(String mSetStartTime) {
        String date = getString(R.string.time);
        if (mSetStartTime.equals("00:00:24:00")) {
            date = StringHelper.builderWith(date, " ").append(getString(R.string.isAllDay)).toString();
        } else {
            String time[] = mSetStartTime.split(":");
            date = StringHelper.builderWith(date, " ").append(time[0]).append(":").append(time[1]).append("-").append(time[2]).append(":").append(time[3]).toString();
        }
        return date;
    }

    /**
     * Length of the daily window in hours from the same four-part string; an end before the start
     * wraps past midnight. Example "22:00:06:00": 1320 and 360 minutes, 360 - 1320 = -960, plus
     * 1440 = 480, so 8.0 hours. Equal start and end give 0.
     */
    private double getWorkHourInOneDay(String time) {
        String[] dateSets = time.split(":");
        int fromTime = Integer.parseInt(dateSets[0]) * 60 + Integer.parseInt(dateSets[1]);
        int intervalTime = Integer.parseInt(dateSets[2]) * 60 + Integer.parseInt(dateSets[3]);
        int workTime = intervalTime - fromTime;
        if (workTime < 0) {
            workTime += (24 * 60);
        }
        return workTime / (double) 60;
    }

    private void initActionBar() {
        bar = mContext.getSupportActionBar();
        // The mask limits the change to the logo and home-as-up bits and switches both on; the
        // other display options keep their current values.
        int options = bar.getDisplayOptions() | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP;
        bar.setDisplayOptions(
                options,
                ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
        // Title from the product's string resource and subtitle as "[name]"; without a device a
        // fixed title is used instead.
        if (currentDevice != null) {
            bar.setTitle(
                    this.currentDevice.getProductNameResId());
            bar.setSubtitle(
                    StringHelper.builderOf("[")
                            .append(this.currentDevice.getDeviceName())
                            .append("]").toString());
        } else {
            bar.setTitle(mContext.getString(R.string.smokealarm));
        }
    }

    /**
     * Shows a note before door-open alarming is turned on; the positive button hands off to
     * DoorOpenClickListener and cancel does nothing.
     */
    public final void openDoorOpenAlarming() {
        LinearLayout alertDialogView = new LinearLayout(mContext);
        alertDialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alertDialogView.setOrientation(LinearLayout.VERTICAL);
        int width = Utils.getScreenSize(mContext)[0];
        // Horizontal padding is a tenth of the screen width on each side, read from index 0 of
        // Utils.getScreenSize.
        alertDialogView.setPadding(width / 10, 40, width / 10, 20);

        TextView message1 = new TextView(mContext);
        message1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        message1.setTextSize(16);
        message1.setText(R.string.note_before_open_door_open_alarming);
        message1.setTextColor(ContextCompat.getColor(mContext, R.color.black));

        TextView message2 = new TextView(mContext);
        message2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        message2.setTextSize(14);
        message2.setText(R.string.sub_note_before_open_door_open_alarming);
        message2.setPadding(0, 40, 0, 0);

        alertDialogView.addView(message1);
        alertDialogView.addView(message2);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.note));
        builder.setView(alertDialogView);
        builder.setPositiveButton(getString(R.string.ok), new DoorOpenClickListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void openInputMethod(EditText editText) {
        // The task runs 10 ms later on the fragment's handler. The caller requests focus for the
        // field right after scheduling it.
        handler.postDelayed(new OpenInputMethodTask(this, editText), 10);
    }

    /**
     * Shows the power-use note before monitor mode is turned on, and confirming goes to
     * MonitorModeConfirmListener. currentDevice must be set, since its battery level feeds the
     * estimates.
     */
    public final void openMonitorMode() {
        int battery = currentDevice.getBattery();
        int workCount = calculateDeviceWorkCount(battery);

        LinearLayout alertDialogView = new LinearLayout(mContext);
        alertDialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alertDialogView.setOrientation(LinearLayout.VERTICAL);
        int width = Utils.getScreenSize(mContext)[0];
        alertDialogView.setPadding(width / 15, 40, width / 15, 0);

        TextView noteTextView2 = new TextView(mContext);
        noteTextView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noteTextView2.setTextSize(16);
        noteTextView2.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_info));
        // In debug mode the note compares estimated days with monitor mode on and off at the
        // current battery level; both halves show the same work count, since
        // calculateDeviceWorkCount does not depend on monitor mode.
        if (AppConfig.debugMode) {
            noteTextView2.setText(getString(R.string.work_times_compare,
                    calculateDeviceWorkableDays(battery, true), workCount,
                    calculateDeviceWorkableDays(battery, false), workCount));
        } else {
            noteTextView2.setText(R.string.work_times_compare1);
        }

        TextView noteTextView3 = new TextView(mContext);
        noteTextView3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noteTextView3.setTextSize(16);
        noteTextView3.setText(R.string.monitor_mode_open_note);

        alertDialogView.addView(noteTextView2);
        alertDialogView.addView(noteTextView3);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.power_save_note);
        builder.setView(alertDialogView);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new MonitorModeConfirmListener(this));
        builder.show();
    }

    /**
     * Opens the motion detection dialog with fixed defaults, every day (0x7F) and 9:00 to 18:00,
     * rather than the stored values.
     */
    public final void openMotionDetect() {
        byte reg = 0x7f;
        String mSetStartTime = "9:0:18:0";
        AlertDialog.Builder builder;
        builder = getMotionDetectSettingsDialog(mSetStartTime, reg);
        builder.show();
    }

    /**
     * Posts to the app's main handler, so the scroll runs after the current work instead of
     * inline.
     */
    private void scrollToBottom() {
        MainHandler.getInstance().post(new ScrollToBottomTask(this));
    }

    /**
     * Loads each of the four switches from the device config JSON using its section's "switch"
     * boolean; when a section or key is missing, the JsonException branch falls back to the flag
     * in AppConfig. The JSON path calls setNextState and the fallback setSwitchState. Section
     * names are matched exactly, including their differing capitalisation.
     */
    private void setSwitchNextState() {
        JsonObject devCfg = AppConfig.readDeviceCfgInfo(deviceId);
        try {
            JsonObject motionDetectCfg = devCfg.getJSONObject("motionDetectCfg");
            boolean switchStatus = motionDetectCfg.getBoolean("switch");
            switch_motionDetect.setNextState(switchStatus);
        } catch (JsonException e) {
            switch_motionDetect.setSwitchState(mConfig.getMotionDetect(deviceId));
        }

        try {
            JsonObject doorOpenCfg = devCfg.getJSONObject("doorOpenCfg");
            boolean switchStatus = doorOpenCfg.getBoolean("switch");
            switch_doorOpen.setNextState(switchStatus);
        } catch (JsonException e) {
            switch_doorOpen.setSwitchState(mConfig.getDoorOpenAlarming(deviceId));
        }

        try {
            JsonObject MonitorModeCfg = devCfg.getJSONObject("MonitorModeCfg");
            boolean switchStatus = MonitorModeCfg.getBoolean("switch");
            switch_monitorMode.setNextState(switchStatus);
        } catch (JsonException e) {
            switch_monitorMode.setSwitchState(mConfig.getMonitorMode(deviceId));
        }

        try {
            JsonObject RegularMonitorCfg = devCfg.getJSONObject("RegularMonitorCfg");
            boolean switchStatus = RegularMonitorCfg.getBoolean("switch");
            switch_regularMonitor.setNextState(switchStatus);
        } catch (JsonException e) {
            switch_regularMonitor.setSwitchState(mConfig.getRegularMonitor(deviceId));
        }
    }

    /**
     * Asks for confirmation before a WeChat user is removed; the list and position go to
     * DeleteWechatUserListener, which performs the removal.
     */
    public final void showDeleteWechatUserDialog(List<WechatUserInfo> wechatUsers, int position) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.note)
                .setMessage(R.string.sure_to_delete)
                .setPositiveButton(R.string.ok, new DeleteWechatUserListener(this, wechatUsers, position))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    /**
     * Parses the shared-clients reply and shows it as a list. A null reply or unparseable JSON
     * shows a failure toast; error_code 1 means no clients, any other nonzero code shows the
     * server's error_message or a fixed text when it is absent, and 0 goes on to read
     * "shared_clients".
     */
    public final void showSharedClientsDialog(String result, String deviceId) {
        if (result == null) {
            Toast.makeText(mContext, R.string.get_shared_client_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObj = null;
        try {
            jsonObj = new JsonObject(result);
        } catch (JsonException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.get_shared_client_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] clients = null;
        try {
            int error_code = jsonObj.getInt("error_code");
            if (error_code == 1) {
                Toast.makeText(mContext, R.string.no_shared_client, Toast.LENGTH_SHORT).show();
                return;
            } else if (error_code != 0) {
                Object errorMessage = jsonObj.get("error_message");
                String errorMsg = errorMessage == null ? "unknow error" : errorMessage.toString();
                Toast.makeText(mContext, getString(R.string.get_shared_client_failed) + ": "
                        + errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            // The array is turned back into text and stripped of brackets and quotes before
            // splitting on commas, so ["ab","cd"] becomes ab,cd and then {"ab", "cd"}. A comma
            // inside an entry would split it in two.
            String sharedClients = jsonObj.getJSONArray("shared_clients").toString();
            sharedClients = sharedClients.replace("[", "").replace("]", "")
                    .replaceAll("\"", "");
            clients = sharedClients.split(",");
        } catch (JsonException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.get_shared_client_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.shared_clients_list);
        SharedClientsAdapter adapter = new SharedClientsAdapter(clients);
        // The dialog's own item listener is null; taps are handled by the listener each row sets
        // in SharedClientsAdapter.getView.
        builder.setAdapter(adapter, null);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Needs wait4aWhilefragment from onCreate; the flag tells onPause, onResume and
     * dismissWait4aWhileDialog1 that the dialog is meant to be up.
     */
    public final void showWait4aWhileDialog1() {
        wait4aWhilefragment.show(getFragmentManager(),TAG);
        showAlertFlag = true;
    }

    /**
     * Row taps go to DeleteWechatUserClickListener, which gets the same list, so the tapped
     * position indexes the same entry the row shows.
     */
    public final void showWechatSharedListDialog(List<WechatUserInfo> wechatUsers) {
        WechatUserAdapter adapter = new WechatUserAdapter(mContext, wechatUsers);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.wechat_user_list);
        builder.setAdapter(adapter, new DeleteWechatUserClickListener(this, wechatUsers));
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Battery values outside 0 to 100 are shown as "??". An rssi of exactly 0 is shown as "???";
     * any other value becomes rssi in dBm followed by its level label, for example "-60dbm
     * [label]".
     */
    private void updateBatteryAndWifiSignal(int battery, int rssi) {
        if ((battery >= 0) && (battery <= 100)) {
            batteryDetail.setText(battery + "%");

            // For the three bell types in debug mode a gray line with estimated days and work
            // count is appended; the days estimate follows whether monitor mode is on for this
            // device. Peep holes add nothing.
            EnumDeviceType type = currentDevice.getDeviceType();
            if (type.equals(EnumDeviceType.DOOR_BELL) || type.equals(EnumDeviceType.CRYSTAL_BELL)
                    || type.equals(EnumDeviceType.CHARM_BELL)) {
                if (AppConfig.debugMode) {
                    batteryDetail.append("\n");
                    Spanned build = Html.fromHtml("<font color='#aaaaaa'>" + getString(R.string.battery_info,
                            calculateDeviceWorkableDays(battery, AppConfig.getAppConfig(mContext).getMonitorMode(deviceId)),
                            calculateDeviceWorkCount(battery)) + "</font>");
                    batteryDetail.append(build);
                }
            } else if (type.equals(EnumDeviceType.PEEP_HOLE)) {

            }
        } else {
            batteryDetail.setText("??");
        }

        String signal = "???";
        if (rssi == 0) {
            signal = "???";
        } else {
            int n = WifiManager.calculateSignalLevel(rssi, WIFI_SIGNAL_LEVEL.length);
            signal = String.format(Locale.getDefault(), "%ddbm [%s]", rssi, getString(WIFI_SIGNAL_LEVEL[n]));
        }
        mDeviceSignalView.setContentText(signal);
    }

    /**
     * Estimates how many days the battery lasts with three formulas: newer devices in monitor
     * mode, older devices in monitor mode, and any device with monitor mode off. battery is the
     * percentage that updateBatteryAndWifiSignal displays.
     */
    private double calculateDeviceWorkableDays(int battery, boolean monitorMode) {
        AppConfig config = AppConfig.getAppConfig(mContext);
        double workTime;
        if (monitorMode) {
            // Newer devices: battery / (daily monitor hours * 0.45). Battery 90 with window
            // "9:0:18:0" (9 hours) gives 90 / 4.05, about 22.2 days.
            if (isNewDevice(deviceId)) {
                double workHourInOneDay = getWorkHourInOneDay(config.getMonitorTimeBucket(deviceId));
                workTime = battery / (workHourInOneDay * MONITOR_MODE_POWER_CONSUMPTION_NEW);
            } else {
                int mode = config.getMonitorTimeInterval(deviceId);
                int time;
                // Interval index 4 is taken as 120 seconds without the lookup table; other indices
                // are read from MONITOR_MODE_TIME_INTERVAL.
                if (mode == 4) {
                    time = 120;
                } else {
                    time = DeviceParamConstantValue.MONITOR_MODE_TIME_INTERVAL[mode];
                }
                time += 8;

                // With 8 seconds added to the interval, this reduces to 480 / time. Index 4 gives
                // 128 and 3.75; with battery 90 and a 9-hour window the denominator below is (9 /
                // 24 * 3.75 + 0.2) * 100 = 160.625, so 144000 / 160.625 / 24, about 37.4 days.
                double advancedModePowerConsumptionPercent = 3600.0 / time * 8.0 * 60.0 / 3600.0;
                // 参数中是小时，这里除以24
                double workHourInOneDay = getWorkHourInOneDay(config.getMonitorTimeBucket(deviceId));
                // Battery percent times 1600 is the budget for the older-device formula; the final
                // division by 24 turns hours into days.
                double avaliableBattery = battery * 1600;
                workTime = avaliableBattery / ((workHourInOneDay / 24.0 * advancedModePowerConsumptionPercent + 0.2F) * 100.0) / 24.0;
            }
        } else {
            boolean doorOpenAlarming = config.getDoorOpenAlarming(deviceId);
            boolean motionDetect = config.getMotionDetect(deviceId);

            int totalPowerConsumption;
            // With monitor mode off the budget is battery * 1.6e6, divided by the summed
            // consumption times 100 and then by 24. Battery 90 with both features on gives
            // 144000000 / 22000 / 24, about 272.7 days; with both off, 144000000 / 18000 / 24,
            // about 333.3 days.
            float mah = battery * 1.6E06F;

            totalPowerConsumption = STANDBY_POWER_CONSUMPTION +
                    (doorOpenAlarming ? DOOR_OPEN_ALARMING_POWER_CONSUMPTION : 0) +
                    (motionDetect ? MOTION_DETECT_POWER_CONSUMPTION : 0);

            workTime = mah / (totalPowerConsumption * 100) / 24.0F;
        }

        return workTime;
    }

    /**
     * Estimates how many recordings the battery allows: battery * 280 / (playback seconds + 20),
     * in integer division. With a table value of 20 and battery 90, 25200 / 40 = 630. The stored
     * playback index must be within PlaybackTime_TIME.
     */
    private int calculateDeviceWorkCount(int battery) {
        AppConfig config = AppConfig.getAppConfig(mContext);
        int workTime = DeviceParamConstantValue.PlaybackTime_TIME[config.getPlaybackTime(deviceId)];
        return battery * 280 / (workTime + 20);
    }

    /**
     * Confirms deleting a device, with one checkbox for deleting messages while keeping pictures.
     * checkedItems is a single array shared by the multi-choice listener and the confirm listener,
     * so OK sees the box's latest state.
     */
    public void ShowDeleteMessagePopUp(Deviceinfo deviceinfo) {
        final String items[] = {
                getString(R.string.del_message_but_keep_pic)
        };
        final boolean[] checkedItems = new boolean[] { false };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.delete_device) + " " + deviceinfo.getDeviceName() + "?")
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(true)
                .setMultiChoiceItems(items, checkedItems, new MultiChoiceListener(this, checkedItems));
        builder.setPositiveButton(R.string.ok, new DeleteMessageConfirmListener(this, deviceinfo, checkedItems));
        builder.setNegativeButton(getString(R.string.cancel), new DeleteMessageCancelListener(this));
        builder.setOnCancelListener(new DeviceCancelListener(this));
        builder.show();
    }

    /**
     * Decides by the sixth character of the id, index 5: a character that compares at or below
     * "3", ignoring case, marks an older device, and anything above, such as "4" or "A", a newer
     * one. Ids shorter than six characters make substring throw.
     */
    public boolean isNewDevice(String deviceNumber) {
        String v = deviceNumber.substring(5, 6);
        boolean newDevice = true;
        if (v.compareToIgnoreCase("3") <= 0) {
            newDevice = false;
        } else if (v.compareToIgnoreCase("4") < 0) {
            newDevice = false;
        }
        return newDevice;
    }

    /**
     * Custom motion detection time dialog for "J" and "H" ids: five radio buttons for indices 0 to
     * 4, and a seek bar usable only for index 4, which sets a number of seconds. res[0] holds the
     * chosen index and is shared by every button listener, the seek bar listener and the OK
     * listener, which applies it.
     */
    public void motionDetectTimeParameters() {

        int resIndex = AppConfig.getAppConfig(mContext).getMotionDetectTime(deviceId);
        int paramTime = AppConfig.getAppConfig(mContext).getMotionDetectTimeValue(deviceId);

        int[] res = new int[2];

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LinearLayout alertDialogView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.motion_detect_time_parameters,null);

        RadioButton tvButton = alertDialogView.findViewById(R.id.radioButton_1);
        RadioButton cloudButton = alertDialogView.findViewById(R.id.radioButton_2);
        RadioButton offLineButton = alertDialogView.findViewById(R.id.radioButton_3);
        RadioButton slowSpeedButton = alertDialogView.findViewById(R.id.radioButton_4);
        RadioButton highSpeedButton = alertDialogView.findViewById(R.id.radioButton_5);
        SeekBar seekBar =  alertDialogView.findViewById(R.id.motion_seekBar);
        TextView seekBartext = alertDialogView.findViewById(R.id.seekBar_value);

        // Checks the button matching the stored index; for an index outside 0 to 4 no button is
        // checked, the seek bar keeps its inflated state and res[0] stays 0.
        switch (resIndex) {
            case 0:
                res[0] = 0;
                seekBar.setEnabled(false);
                tvButton.setChecked(true);
                cloudButton.setChecked(false);
                offLineButton.setChecked(false);
                slowSpeedButton.setChecked(false);
                highSpeedButton.setChecked(false);
                break;
            case 1:
                res[0] = 1;
                seekBar.setEnabled(false);
                tvButton.setChecked(false);
                cloudButton.setChecked(true);
                offLineButton.setChecked(false);
                slowSpeedButton.setChecked(false);
                highSpeedButton.setChecked(false);
                break;
            case 2:
                res[0] = 2;
                seekBar.setEnabled(false);
                tvButton.setChecked(false);
                cloudButton.setChecked(false);
                offLineButton.setChecked(true);
                slowSpeedButton.setChecked(false);
                highSpeedButton.setChecked(false);
                break;
            case 3:
                res[0] = 3;
                seekBar.setEnabled(false);
                tvButton.setChecked(false);
                cloudButton.setChecked(false);
                offLineButton.setChecked(false);
                slowSpeedButton.setChecked(true);
                highSpeedButton.setChecked(false);
                break;
            case 4:
                res[0] = 4;
                seekBar.setEnabled(true);
                tvButton.setChecked(false);
                cloudButton.setChecked(false);
                offLineButton.setChecked(false);
                slowSpeedButton.setChecked(false);
                highSpeedButton.setChecked(true);
                // The seek bar is offset by 10, so progress 0 stands for 10 seconds; a stored
                // value of 25 sets progress 15 and shows "25".
                seekBar.setProgress(paramTime-10);
                seekBartext.setText(paramTime + "");
                break;
        }

        tvButton.setOnClickListener(new ResetSelectionListener(this, res, seekBar, tvButton, cloudButton, offLineButton, slowSpeedButton, highSpeedButton));
        cloudButton.setOnClickListener(new MotionDetectRadioListener2(this, res, seekBar, tvButton, cloudButton, offLineButton, slowSpeedButton, highSpeedButton));
        offLineButton.setOnClickListener(new RadioLevelClickListener(this, res, seekBar, tvButton, cloudButton, offLineButton, slowSpeedButton, highSpeedButton));
        slowSpeedButton.setOnClickListener(new ModeClickListener(this, res, seekBar, tvButton, cloudButton, offLineButton, slowSpeedButton, highSpeedButton));
        highSpeedButton.setOnClickListener(new SpeedModeClickListener(this, res, seekBar, tvButton, cloudButton, offLineButton, slowSpeedButton, highSpeedButton));
        seekBar.setOnSeekBarChangeListener(new MotionDetectSeekBarListener(this, res, seekBartext));
        builder.setTitle(R.string.motionDetectTime);
        builder.setView(alertDialogView);
        builder.setPositiveButton(R.string.ok, new MotionDetectOkListener(this, res));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * The interface's wait-dialog callbacks do nothing here; the fragment shows and hides its
     * dialog through showWait4aWhileDialog1 and dismissWait4aWhileDialog1.
     */
    @Override
    public void dismissWait4aWhileDialog() {
    }

    @Override
    public void showWait4aWhileDialog() {
    }

    /**
     * Receives results from the SingleChoiceDialogs and the payment screen, keyed by the request
     * codes set in onClick and getSelectBatteryDialog. Each choice arrives as the "CHECKED" index,
     * defaulting to 0, or 2 for usage scene, and most go to DeviceSettings; transmission mode is
     * stored directly in AppConfig.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppConfig config = AppConfig.getAppConfig(mContext);
        switch (requestCode) {
            case MONITOR_TIME_INTERVAL: {
                int pos = data.getIntExtra("CHECKED", 0);
                // The switch's next state is marked on before the interval or timeout is sent; the
                // motion detection case below does the same for its own switch.
                switch_monitorMode.setNextState(true);
                deviceSettings.settingMonitorModeTimeInterval(pos);
                break;
            }
            case MONITOR_TIMEOUT: {
                int pos = data.getIntExtra("CHECKED", 0);
                switch_monitorMode.setNextState(true);
                deviceSettings.settingMonitorModeVideoTimeout(pos);
                break;
            }
            case MOTION_DETECT_TIME: {
                int pos = data.getIntExtra("CHECKED", 0);
                switch_motionDetect.setNextState(true);
                deviceSettings.settingMotionDetectBodyStayingTime(pos);
                break;
            }
            // pos is declared in this case and reused by the later cases, which share the switch
            // block's scope and assign it before use.
            case VIDEO_MODE:
                int pos = data.getIntExtra("CHECKED", 0);
                // Nothing is sent when the choice equals the stored mode. Choosing VGA, index 0,
                // first asks for confirmation and VideoModeChoiceListener applies it; other modes
                // go straight to DeviceSettings.
                if (config.getVideoMode(deviceId) != pos) {
                    if (pos == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.note));
                        builder.setMessage(getString(R.string.note_while_select_VGA));
                        builder.setPositiveButton(getString(R.string.ok), new VideoModeChoiceListener(this, pos));
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        deviceSettings.settingVideoMode(pos);
                    }

                }
                break;
            case USAGE_SCENE:
                pos = data.getIntExtra("CHECKED", 2);
                deviceSettings.settingUsageScene(pos);
                break;
            // Transmission mode does not go through DeviceSettings: when it changes, it is saved
            // in AppConfig, the row is updated and a toast confirms it.
            case TRANS_MODE:
                pos = data.getIntExtra("CHECKED", 0);
                if (config.getTransmissionMode(deviceId) != pos) {
                    config.setTransmissionMode(deviceId, pos);
                    transmissionMode.setContentText(getString(transmissionModes[pos]));
                    Toast.makeText(mContext, getString(R.string.transmission_mode) + " " + getString(R.string.set_successfully), Toast.LENGTH_SHORT).show();
                }
                break;
            case WORK_MODE:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingWorkMode(pos);
                break;
            case PLAYBACK_TIME:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingPlaybackTime(pos);
                break;
            case NIGHT_SENSITIVITY:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingNightSensitivity(pos);
                break;
            case RINGING_TIME:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingRingingTime(pos);
                break;
            case NIGHT_BRIGHTNESS:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingNightBrightness(pos);
                break;
            case DOOR_OPEN_SENSITIVITY:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingDoorOpenAlarmingSensitivity(pos);
                break;
            case DOORBELL_RECEIVER_TYPE:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingDoorbellReceiverType(pos);
                break;
            case BATTERY_TYPE:
                pos = data.getIntExtra("CHECKED", 0);
                deviceSettings.settingBatteryType(pos);
                break;
            // After a successful payment, video cloud storage is set to state 3 when the extra
            // asks for it, with the wait dialog shown before the request; the cloud state is
            // queried again in every successful case.
            case PAYMENT:
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("pay_result", false)) {
                    if (data.getBooleanExtra("turn_video_cloud_storage_on", false)) {
                        showWait4aWhileDialog1();
                        APICloudStorage.setCloudStorageState(deviceId, 3,
                                setVideoCloudStorageResult);
                    }
                    checkCloudStorage();
                }
                break;
        }
    }

    /**
     * Redraws the advanced-setting rows from mConfig after DeviceSettings changes them. Each
     * stored index must fit its static array; the camera rows show brightness, contrast and
     * saturation, the same three values onCreateView shows.
     */
    @Override
    public void onAdvancedSettingChanged() {
        videoMode.setContentText(videoModes[mConfig.getVideoMode(deviceId)]);
        usageScene.setContentText(usageScenes[mConfig.getUsageScene(deviceId)]);
        workMode.setContentText(workModes[mConfig.getWorkMode(deviceId)]);
        nightVisionSensitivity.setContentText(nightSensitivity[mConfig.getNightSensitivity(deviceId)]);
        playbackTime.setContentText(videoPlaybackTime[mConfig.getPlaybackTime(deviceId)]);
        ringingTime.setContentText(ringTime[mConfig.getRingTime(deviceId)]);
        nightVisionBrightness.setContentText(nightBrightness[mConfig.getNightBrightness(deviceId)]);
        doorOpenAlarmingSensitivity.setContentText(doorOpenSensitivity[mConfig.getDoorOpenSensitivity(deviceId)]);
        cameraDayParameters.setContentText(mContext.getString(R.string.camera_brightness) + ":" +
                mConfig.getCameraDayBrightness(mContext, deviceId) + "  " +
                mContext.getString(R.string.camera_contrast_ratio) + ":" +
                mConfig.getCameraDayContrastRatio(mContext, deviceId) + "  " +
                mContext.getString(R.string.camera_saturation) + ":" +
                mConfig.getCameraDaySaturation(mContext, deviceId));
        cameraNightParameters.setContentText(mContext.getString(R.string.camera_brightness) + ":" +
                mConfig.getCameraNightBrightness(mContext, deviceId) + "  " +
                mContext.getString(R.string.camera_contrast_ratio) + ":" +
                mConfig.getCameraNightContrastRatio(mContext, deviceId) + "  " +
                mContext.getString(R.string.camera_saturation) + ":" +
                mConfig.getCameraNightSaturation(mContext, deviceId));
        doorbellSignalWidth.setContentText(doorbellReceiverType[mConfig.get433SignalWidth(deviceId)]);
        chooseBattery.setText(Html.fromHtml(StringHelper.builderOf("<u><font color='#33B5E5'>").append(getString(batteryNames[mConfig.getBatteryType(deviceId)])).append("</font></u>").toString()));
    }

    /**
     * A battery and signal report ends a running monitor countdown and brings the start button
     * back.
     */
    @Override
    public void onBatteryAndWifiSignalChanged(int battery, int rssi) {
        updateBatteryAndWifiSignal(battery, rssi);
        if (!countingDownView.isCountingDownFinished()) {
            startMonitor.setVisibility(View.VISIBLE);
            countingDownView.endCounting();
        }
    }

    /**
     * Dispatches by view id for every view registered with this listener; most branches open a
     * dialog whose result returns through onActivityResult, and a few change AppConfig directly.
     */
    @SuppressLint({"ResourceType","NewApi"})
    @Override
    public void onClick(View v) {
        AppConfig config = AppConfig.getAppConfig(mContext);
        int i = v.getId();
        // The name field's enabled state doubles as the edit-mode flag: disabled means the button
        // starts editing, enabled means it saves.
        if (i == R.id.bt_edit_device) {
            if (!mDeviceNameView.isEnabled()) {
                openInputMethod(mDeviceNameView);

                mDeviceNameView.setFocusable(true);
                mDeviceNameView.setFocusableInTouchMode(true);
                mDeviceNameView.requestFocus();

                mCancleEditButton.setVisibility(View.VISIBLE);
                mDeviceNameView.setTextColor(Color.BLACK);
                mDeviceNameView.setEnabled(true);

                // View.setBackground exists only from API 16, so older versions use
                // setBackgroundDrawable; both put back the background saved in onCreateView.
                if (Build.VERSION.SDK_INT < 16) {
                    mDeviceNameView.setBackgroundDrawable(mDeviceNameViewBackground);
                } else {
                    mDeviceNameView.setBackground(mDeviceNameViewBackground);
                }
                mDeviceNameView.setInputType(InputType.TYPE_CLASS_TEXT);
                // Puts the cursor after the last character.
                mDeviceNameView.setSelection(mDeviceNameView.getText().length());
                mDeviceModButton.setIcon("fa-check");
            } else {
                closeInputMethod();
                mCancleEditButton.setVisibility(View.GONE);
                mDeviceNameView.setEnabled(false);
                mDeviceNameView.setBackgroundColor(Color.TRANSPARENT);

                mDeviceNameView.setTextColor(Color.GRAY);
                mDeviceModButton.setIcon("fa-pencil");

                String newDN = mDeviceNameView.getText().toString();
                // An empty name is refused and the field returns to the stored name; otherwise
                // DeviceSettings receives the new name.
                if (StringUtils.isEmpty(newDN)) {
                    Toast.makeText(mContext, R.string.device_name_cannot_empty, Toast.LENGTH_SHORT).show();
                    mDeviceNameView.setText(currentDevice.getDeviceName());
                } else {
                    deviceSettings.onDeviceNameChanged(newDN);
                    // The subtitle reads the name from currentDevice, so it shows the new name
                    // only if onDeviceNameChanged has already updated that object.
                    bar.setSubtitle(StringHelper.builderOf("[").append(currentDevice.getDeviceName()).append("]").toString());
                }
            }
        } else if (i == R.id.bt_cancle_edit_device) {
            // Cancel leaves edit mode the same way saving does but always restores the stored
            // name.
            closeInputMethod();
            mCancleEditButton.setVisibility(View.GONE);
            mDeviceNameView.setEnabled(false);
            mDeviceNameView.setBackgroundColor(Color.TRANSPARENT);

            mDeviceNameView.setTextColor(Color.GRAY);
            mDeviceModButton.setIcon("fa-pencil");
            mDeviceNameView.setText(currentDevice.getDeviceName());
        } else if (i == R.id.mirrorView_mode) {
            // Mirror view is one app-wide setting with no device id, toggled at once without a
            // dialog.
            boolean isMirrorView = !config.getPictureMirrorView();
            config.setPictureMirrorView(isMirrorView);
            mirrorViewMode.setContentText(isMirrorView ? R.string.yes : R.string.no);
        } else if (i == R.id.update_firmware) {
            Log.d(TAG, "update firmware");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.update_firmware));
            builder.setMessage(R.string.whether_updating_fiemware);
            builder.setPositiveButton(getString(R.string.ok), new UpdateFirmwareConfirmListener(this));
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
        } else if (i == R.id.delete_device) {
            ShowDeleteMessagePopUp(currentDevice);

        } else if (i == R.id.restore_default) {
            // Transmission mode lives only in AppConfig, so it is reset to index 0 here, before
            // DeviceSettings restores the other defaults.
            if (mConfig.getTransmissionMode(deviceId) != 0) {
                mConfig.setTransmissionMode(deviceId, 0);
                transmissionMode.setContentText(getString(transmissionModes[0]));
            }
            deviceSettings.restoreDefaultSettings();
        } else if (i == R.id.open_lock_function) {
            // Turning the lock function on needs confirmation through OpenLockClickListener;
            // turning it off happens at once.
            boolean state = config.getOpenLockState(deviceId);
            if (!state) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.note));
                builder.setMessage(R.string.open_lock_message);
                builder.setPositiveButton(getString(R.string.ok), new OpenLockClickListener(this));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            } else {
                config.setOpenLockState(deviceId, false);
                function_openLock.setContentText(R.string.off2);
            }
        } else if (i == R.id.talk_back_function) {
            boolean state = config.getTalkBackState(deviceId);
            // Confirmation is asked only when turning talk-back on for a device not added by
            // config; every other case flips the stored state and updates the row directly.
            if (!state && !currentDevice.isAddByConfig()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.note));
                builder.setMessage(R.string.talk_back_message);
                builder.setPositiveButton(getString(R.string.ok), new TalkBackOnClickListener(this));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            } else {
                state = !state;
                config.setTalkBackState(deviceId, state);
                function_talkBack.setContentText(state ? R.string.on2 : R.string.off2);
            }
        } else if (i == R.id.video_mode) {
            int pos = config.getVideoMode(deviceId);

            // VGA mode is not offered once any listed device id starts with "D"
            boolean showDoorDeviceMode = false;
            boolean find = false;
            // Scans every device in DeviceListManager, not only the current one, and stops at the
            // first feed id starting with "D".
            List<Deviceinfo> deviceList = DeviceListManager._instance.getDeviceList();
            for (Deviceinfo device : deviceList) {
                String deviceId = device.getFeedId();
                String feedID_example= deviceId.substring(0, 1);
                if (feedID_example.equals("D")){
                    showDoorDeviceMode = true;
                    find = true;
                }
                if (find){
                    break;
                }
            }

            SingleChoiceDialog dialog = null;
            if (showDoorDeviceMode){
                // VGA stays listed but cannot be chosen, so positions keep matching the stored
                // index.
                videoModes = new int[]{R.string.VGA_mode, R.string.QVGA_mode, R.string.photo_mode};
                dialog = SingleChoiceDialog.newInstance(R.string.video_mode,
                        videoModes, videoModesDetail, new boolean[]{false, true, true}, pos);
            } else {
                // Both branches assign the same three entries, so the labels
                // onAdvancedSettingChanged reads keep matching the stored index.
                videoModes = new int[]{R.string.VGA_mode, R.string.QVGA_mode, R.string.photo_mode};
                dialog = SingleChoiceDialog.newInstance(R.string.video_mode,
                        videoModes, videoModesDetail, pos);
            }
            // The chosen index returns under VIDEO_MODE; the dialog opens on the stored mode.
            dialog.setTargetFragment(this, VIDEO_MODE);
            dialog.show(getFragmentManager(), "dialog_video_mode");
        } else if (i == R.id.usage_scene) {
            int pos = config.getUsageScene(deviceId);
            SingleChoiceDialog dialog =SingleChoiceDialog.newInstance(
                            R.string.usage_scene, usageScenes, null, pos);
            dialog.setTargetFragment(this, USAGE_SCENE);
            dialog.show(getFragmentManager(), "dialog_usage_scene");
        } else if (i == R.id.transmission_mode) {
            int[] detail = {R.string.p2p_mode_detail, R.string.cloud_mode_detail};
            int pos = config.getTransmissionMode(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.transmission_mode, transmissionModes, detail, pos);
            dialog.setTargetFragment(this, TRANS_MODE);
            dialog.show(getFragmentManager(), "dialog_trans_mode");
        } else if (i == R.id.work_mode) {
            int[] detail = {R.string.peep_hole_mode_detail, R.string.app_mode_detail, R.string.wechat_mode_detail};
            int pos = config.getWorkMode(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.work_mode, workModes, detail, pos);
            dialog.setTargetFragment(this, WORK_MODE);
            dialog.show(getFragmentManager(), "dialog_work_mode");
        } else if (i == R.id.video_playback_time) {
            int pos = config.getPlaybackTime(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.video_playback_time, videoPlaybackTime, null, pos);
            dialog.setTargetFragment(this, PLAYBACK_TIME);
            dialog.show(getFragmentManager(), "dialog_playback_time");
        } else if (i == R.id.night_vision_sensitivity) {
            int pos = config.getNightSensitivity(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.nightVisionSensitivity, nightSensitivity, null, pos);
            dialog.setTargetFragment(this, NIGHT_SENSITIVITY);
            dialog.show(getFragmentManager(), "dialog_night_sensitivity");
        } else if (i == R.id.ringing_time) {
            int pos = config.getRingTime(deviceId);
            int[] ringChoices = ringTime;
            // Only ids starting with "J" or "H" get the four-entry list; other ids get the first
            // three choices.
            if (!deviceId.startsWith("J") && !deviceId.startsWith("H")) {
                ringChoices = new int[]{ R.string.seconds10, R.string.seconds15, R.string.seconds20};
            }
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.ringingTime, ringChoices, null, pos);
            dialog.setTargetFragment(this, RINGING_TIME);
            dialog.show(getFragmentManager(), "dialog_ringing_time");
        } else if (i == R.id.night_vision_brightness) {
            int pos = config.getNightBrightness(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.nightVisionBrightness, nightBrightness, null, pos);
            dialog.setTargetFragment(this, NIGHT_BRIGHTNESS);
            dialog.show(getFragmentManager(), "dialog_night_brightness");
        } else if (i == R.id.door_open_alarming_sensitivity) {
            int pos = config.getDoorOpenSensitivity(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.doorOpenAlarmingSensitivity, doorOpenSensitivity, doorOpenSensitivityDetail, pos);
            dialog.setTargetFragment(this, DOOR_OPEN_SENSITIVITY);
            dialog.show(getFragmentManager(), "dialog_door_open_sensitivity");
        } else if (i == R.id.ll_check_network) {
            mContext.ChangeFragment(NetworkCheckFragment.class, currentDevice, true);
        } else if (i ==R.id.monitor_time_bucket) {
            AlertDialog.Builder builder = getMonitorTimeSelectDialog(
                    AppConfig.getAppConfig(mContext).getMonitorTimeBucket(deviceId),AppConfig.getAppConfig(mContext).getMonitorTimeRepeatDate(deviceId));
            builder.show();
        } else if (i ==R.id.monitor_time_interval) {
            // A long toast explains the setting while the dialog opens.
            Toast.makeText(mContext, R.string.monitor_time_interval_description, Toast.LENGTH_LONG).show();
            int pos = AppConfig.getAppConfig(mContext).getMonitorTimeInterval(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.monitor_time_interval, monitorModeTimeInterval, null, pos);
            dialog.setTargetFragment(this, MONITOR_TIME_INTERVAL);
            dialog.show(getFragmentManager(), "dialog_monitor_time_interval");
        } else if (i ==R.id.monitor_timeout) {
            int pos = AppConfig.getAppConfig(mContext).getMonitorTimeOut(deviceId);
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                    R.string.monitor_timeout, monitorModeTimeOut, null, pos);
            dialog.setTargetFragment(this, MONITOR_TIMEOUT);
            dialog.show(getFragmentManager(), "dialog_monitor_timeout");
        } else if (i ==R.id.startMonitoring) {
            deviceSettings.startingMonitor();
        } else if (i == R.id.motion_detect_time) {
            // Ids starting with "J" or "H" use the radio and seek-bar dialog; others choose from
            // four preset times.
            if (deviceId.startsWith("J") || deviceId.startsWith("H")) {
                motionDetectTimeParameters();
            } else {
                int pos = AppConfig.getAppConfig(mContext).getMotionDetectTime(deviceId);
                SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(
                        R.string.motionDetectTime, motionDetectTimeSet, motionDetectTimeSetDetail, pos);
                dialog.setTargetFragment(this, MOTION_DETECT_TIME);
                dialog.show(getFragmentManager(), "dialog_motion_detect_time");
            }
        } else if (i == R.id.camera_day_parameters) {
            // Six day-camera values with defaults 12, 18, 60, 0, 100 and 0; the keys are per
            // device and matched literally, including "_canera_day_gain". The first three defaults
            // must match those used for the row text in onCreateView.
            CameraParametersSettingDialog dialog = new CameraParametersSettingDialog(mContext);
            AlertDialog.Builder cameraDayParameterDialog = dialog.getCameraDayParametersDialog(new int[]{
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_day_brightness", 12),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_day_contrast_ratio", 18),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_day_saturation", 60),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_day_tone", 0),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_day_gamma", 100),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_canera_day_gain", 0)
            },new CameraParametersListener(this));
            cameraDayParameterDialog.show();
        } else if (i == R.id.camera_night_parameters) {
            // Night-camera values with defaults 20, 16, 0, 0, 130 and 0, under their own keys and
            // with a separate listener from the day dialog.
            CameraParametersSettingDialog dialog = new CameraParametersSettingDialog(mContext);
            AlertDialog.Builder cameraNightParameterDialog = dialog.getCameraNightParametersDialog(new int[]{
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_night_brightness", 20),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_night_contrast_ratio", 16),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_night_saturation", 0),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_night_tone", 0),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_camera_night_gamma", 130),
                    SharedPreferencesUtils.getInt(mContext, deviceId + "_canera_night_gain", 0)
            },new CameraSettingsListener(this));
            cameraNightParameterDialog.show();
        } else if (i == R.id.regular_monitor_time) {
            regularMonitorAlert = getRegularMonitorTimeSelectDialog(
                    AppConfig.getAppConfig(mContext).getRegularMonitorTime(deviceId),AppConfig.getAppConfig(mContext).getRegularMonitorTimeRepeatDate(deviceId)).create();
            regularMonitorAlert.show();
        } else if (i == R.id.activeCloudStorage) {
            // The popup is given the root view, device id and client id; no reference to it is
            // kept.
            PayPopupView popupView = new PayPopupView(mContext, parentView, deviceId, AppConfig.getClientId(), false);
        } else if (i == R.id.doorbell_signal_width) {
            int pos = AppConfig.getAppConfig(mContext).get433SignalWidth(deviceId);
            // clickables makes only the first two receiver types selectable.
            SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(R.string.doorbell_signal_width,
                    doorbellReceiverType, doorbellReceiverTypeDetail, clickables, pos);
            dialog.setTargetFragment(this, DOORBELL_RECEIVER_TYPE);
            dialog.show(getFragmentManager(), "dialog_doorbell_signal_width");
        } else if (i == R.id.device_qrcode_img_wx) {
            // Shows the WeChat QR code scaled to two thirds of the screen width, saves a captioned
            // copy as a PNG named after deviceId and registers it with the media store.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(currentDevice.getDeviceName());
            alertDialog.setIcon(currentDevice.getDeviceIcon());
            LinearLayout alertDialogView = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialogView.setLayoutParams(layoutParams);
            alertDialogView.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(layoutParams);
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int measuredWidth = dm.widthPixels * 2 / 3;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(qrcodeBitmap_wx, measuredWidth, measuredWidth, true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
            imageView.setImageDrawable(bitmapDrawable);
            imageView.setPadding(0, 40, 0, 30);
            alertDialogView.addView(imageView);

            // mkdir creates only the last directory level, so the parent path must already exist.
            File picturePath = new File(AppConfig.DEFAULT_WX_QRCODE_PATH);
            if (!picturePath.exists()) {
                picturePath.mkdir();
            }
            File file = new File(picturePath, StringHelper.appendAll(new StringBuilder(), deviceId, ".png"));
            writeImage(file, scaledBitmap);
            // writeImage deletes the file when writing throws, so a file present here was written
            // by this call; only then is it added to MediaStore and its path shown.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.toString());
                values.put(MediaStore.Images.Media.DESCRIPTION, "WeiXin QRcode");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                TextView tv = new TextView(mContext);
                tv.setText(getString(R.string.picture_directory) + ":" + file.toString());
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
                tv.setTextSize(14);
                tv.setLayoutParams(layoutParams);
                tv.setPadding(40, 10, 40, 80);
                tv.setGravity(Gravity.CENTER);
                alertDialogView.addView(tv);
            }
            alertDialog.setView(alertDialogView);
            AlertDialog dialog = alertDialog.show();
            // Tapping the image closes the dialog through the listener, which gets the dialog
            // returned by show().
            imageView.setOnClickListener(new DialogDismissListener(this, dialog));
        }
    }

    /**
     * Takes the device from mDataIn. Without one the activity is finished and nothing else is set
     * up, so deviceSettings, mConfig and the wait dialog stay null; onCreateView checks the device
     * and onDestroy checks deviceSettings for that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setHasOptionsMenu(true);
        this.mContext = (BeadFragmentActivity) this.getContext();
        this.currentDevice = (Deviceinfo) this.mDataIn;

        if (this.currentDevice == null) {
            mContext.finish();
            return;
        }
        deviceSettings = new DeviceSettings(currentDevice, this);
        mConfig = AppConfig.getAppConfig(mContext);
        // Non-cancelable, so back presses and outside taps do not close the wait dialog.
        wait4aWhilefragment = Wait4aWhileFragment.newInstance(1);
        wait4aWhilefragment.setCancelable(false);
    }

    /**
     * The action bar is set up whenever the menu is created, so title and subtitle follow the
     * current device on each menu rebuild.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_details, menu);
        initActionBar();
    }

    /**
     * Builds the page: finds views, fills rows from AppConfig, registers listeners, picks visible
     * sections and draws the QR code. Order matters in places: switch states are loaded before the
     * blocks that branch on them, and playback labels are reassigned after the row text has used
     * them.
     */
    @SuppressLint({"NewApi","ResourceType","StringFormatMatches"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        parentView = inflater.inflate(R.layout.fragment_device, container, false);

        // Without a device the main activity is started and no view is returned; the layout
        // inflated above is dropped.
        if (this.currentDevice == null) {
            this.startActivity(new Intent(mContext, MainActivity.class));
            return null;
        }

        this.deviceId = this.currentDevice.getFeedId();

        mDeviceNameView = parentView.findViewById(R.id.text_device_name); // DeviceName
        mDeviceIDView = parentView.findViewById(R.id.text_device_id);
        chooseBattery = parentView.findViewById(R.id.choose_device_battery);
        batteryDetail = parentView.findViewById(R.id.text_battery_detail);
        mDeviceSignalView = parentView.findViewById(R.id.text_device_signal);
        mDeviceModButton = parentView.findViewById(R.id.bt_edit_device);
        mCancleEditButton = parentView.findViewById(R.id.bt_cancle_edit_device);

        // Saved because leaving edit mode sets the background transparent and entering edit mode
        // puts this one back.
        mDeviceNameViewBackground = mDeviceNameView.getBackground();

        mDeviceModButton.setOnClickListener(this);
        mCancleEditButton.setOnClickListener(this);

        mDeviceDeleteButton = parentView.findViewById(R.id.delete_device);
        mDeviceDeleteButton.setOnClickListener(this);

        mViewSharedClientsButton = parentView.findViewById(R.id.viewSharedClients);

        mViewWechatConnectionsButton = parentView.findViewById(R.id.viewWechatShared);

        scrollView = parentView.findViewById(R.id.scrollView1);

        checkNetwork = parentView.findViewById(R.id.ll_check_network);
        deviceShareView = parentView.findViewById(R.id.ll_device_share);
        monitorModeView = parentView.findViewById(R.id.ll_monitor_mode);
        advancedSettingView = parentView.findViewById(R.id.ll_advanced_setting);
        doorOpenAlarmingView = parentView.findViewById(R.id.ll_door_open_alarming);
        cloudStorageView = parentView.findViewById(R.id.ll_cloud_storage);
        motionDetectView = parentView.findViewById(R.id.ll_motion_detect);
        regularMonitorView = parentView.findViewById(R.id.ll_regular_monitor);
        wechatShareView = parentView.findViewById(R.id.ll_share_wx);
        switch_doorOpen = parentView.findViewById(R.id.switch_door_open_alarming);
        switch_picCloudStorage = parentView.findViewById(R.id.switch_pic_cloud_storage);
        switch_videoCloudStorage = parentView.findViewById(R.id.switch_video_cloud_storage);
        videoCloudStorageActiveInfo = parentView.findViewById(R.id.active_info);
        activeCloudStorage = parentView.findViewById(R.id.activeCloudStorage);
        switch_monitorMode = parentView.findViewById(R.id.switch_monitor_mode);
        updateFirmware = parentView.findViewById(R.id.update_firmware);
        restoreDefault = parentView.findViewById(R.id.restore_default);
        videoMode = parentView.findViewById(R.id.video_mode);
        usageScene = parentView.findViewById(R.id.usage_scene);
        transmissionMode = parentView.findViewById(R.id.transmission_mode);
        workMode = parentView.findViewById(R.id.work_mode);
        playbackTime = parentView.findViewById(R.id.video_playback_time);
        nightVisionSensitivity = parentView.findViewById(R.id.night_vision_sensitivity);
        ringingTime = parentView.findViewById(R.id.ringing_time);
        nightVisionBrightness = parentView.findViewById(R.id.night_vision_brightness);
        doorOpenAlarmingSensitivity = parentView.findViewById(R.id.door_open_alarming_sensitivity);
        mirrorViewMode = parentView.findViewById(R.id.mirrorView_mode);
        monitorTimeBucket = parentView.findViewById(R.id.monitor_time_bucket);
        monitorTimeInterval = parentView.findViewById(R.id.monitor_time_interval);
        monitorTimeOut = parentView.findViewById(R.id.monitor_timeout);
        startMonitor = parentView.findViewById(R.id.startMonitoring);
        countingDownView = parentView.findViewById(R.id.countingDownView);
        switch_motionDetect = parentView.findViewById(R.id.switch_motion_detect);
        motionDetectTime = parentView.findViewById(R.id.motion_detect_time);
        cameraDayParameters = parentView.findViewById(R.id.camera_day_parameters);
        cameraNightParameters = parentView.findViewById(R.id.camera_night_parameters);
        switch_regularMonitor = parentView.findViewById(R.id.switch_regular_monitor);
        regularMonitorTime = parentView.findViewById(R.id.regular_monitor_time);
        regularMonitorTimeOut = parentView.findViewById(R.id.regular_monitor_timeout);
        doorbellSignalWidth = parentView.findViewById(R.id.doorbell_signal_width);
        function_openLock = parentView.findViewById(R.id.open_lock_function);
        function_talkBack = parentView.findViewById(R.id.talk_back_function);

        // The playback row text below is taken from this array; the field is reassigned again
        // further down by debug mode, and that later array is what dialogs use. For other device
        // types the row reads whatever the static field holds at this point.
        if (this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue()
                || this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue()) {
            // 水晶门铃,魅感门铃，视频录制10s 15s,20s 停止录像
            videoPlaybackTime = new int[]{R.string.seconds10, R.string.seconds15, R.string.seconds20, R.string.secondsInfinite};
        }

        AppConfig appConfig = AppConfig.getAppConfig(mContext);
        mode_video = appConfig.getVideoMode(deviceId);
        usage_scene = appConfig.getUsageScene(deviceId);
        mode_trans = appConfig.getTransmissionMode(deviceId);
        work_mode = appConfig.getWorkMode(deviceId);
        playback_time = appConfig.getPlaybackTime(deviceId);
        night_sensitivity = appConfig.getNightSensitivity(deviceId);
        ring_time = appConfig.getRingTime(deviceId);
        night_brightness = appConfig.getNightBrightness(deviceId);
        door_open_sensitivity = appConfig.getDoorOpenSensitivity(deviceId);
        monitor_time_interval = appConfig.getMonitorTimeInterval(deviceId);
        monitor_timeout = appConfig.getMonitorTimeOut(deviceId);
        motion_detect_time = appConfig.getMotionDetectTime(deviceId);

        function_openLock.setContentText(appConfig.getOpenLockState(deviceId) ? R.string.on2 : R.string.off2);
        function_talkBack.setContentText(appConfig.getTalkBackState(deviceId) ? R.string.on2 : R.string.off2);
        mirrorViewMode.setContentText(appConfig.getPictureMirrorView() ? R.string.yes : R.string.no);

        // Each stored index must be within its label array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        videoMode.setContentText(videoModes[mode_video]);
        usageScene.setContentText(usageScenes[usage_scene]);
        workMode.setContentText(workModes[work_mode]);
        playbackTime.setContentText(videoPlaybackTime[playback_time]);
        nightVisionSensitivity.setContentText(nightSensitivity[night_sensitivity]);
        ringingTime.setContentText(ringTime[ring_time]);
        nightVisionBrightness.setContentText(nightBrightness[night_brightness]);
        doorOpenAlarmingSensitivity.setContentText(doorOpenSensitivity[door_open_sensitivity]);
        transmissionMode.setContentText(transmissionModes[mode_trans]);

        // Appended rather than set, so both lines go after whatever content text the view starts
        // with.
        monitorTimeBucket.appendContentText(getTime(appConfig.getMonitorTimeBucket(deviceId)));
        monitorTimeBucket.appendContentText(StringHelper.builderOf("\n").append(getDate(appConfig.getMonitorTimeRepeatDate(deviceId))).toString());
        monitorTimeInterval.setContentText(monitorModeTimeInterval[monitor_time_interval]);
        monitorTimeOut.setContentText(monitorModeTimeOut[monitor_timeout]);

        // Motion detection index 4 means a custom number of seconds, shown from the stored value
        // instead of a preset label.
        if (motion_detect_time == 4) {
            int timeValue = appConfig.getMotionDetectTimeValue(deviceId);
            motionDetectTime.setContentText(getString(R.string.seconds, timeValue));
        } else {
            motionDetectTime.setContentText(motionDetectTimeSet[motion_detect_time]);
        }

        // Brackets are removed before display, so a stored "[a, b]" shows as "a, b".
        String time = appConfig.getRegularMonitorTime(deviceId);

        time = time.replace("[", "");
        time = time.replace("]", "");
        regularMonitorTime.appendContentText(time);

        regularMonitorTime.appendContentText(StringHelper.builderOf("\n").append(getDate(appConfig.getRegularMonitorTimeRepeatDate(deviceId))).toString());
        regularMonitorTimeOut.setContentText(mContext.getString(R.string.can_not_set_temporarily));
        regularMonitorTimeOut.setClickable(false);

        doorbellSignalWidth.setContentText(doorbellReceiverType[appConfig.get433SignalWidth(deviceId)]);

        // Loads the four switches before the code below reads getSwitchState for monitor and
        // regular monitor.
        setSwitchNextState();
        battery_type = appConfig.getBatteryType(deviceId);
        Spanned build = null;
        // Html.fromHtml with a mode flag exists from API 24 (N), and older versions use the
        // one-argument form; both give the underlined, colored battery name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            build = Html.fromHtml(StringHelper.builderOf("<u><font color='#33B5E5'>").append(getString(batteryNames[battery_type])).append("</font></u>").toString(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            build = Html.fromHtml(StringHelper.builderOf("<u><font color='#33B5E5'>").append(getString(batteryNames[battery_type])).append("</font></u>").toString());
        }
        chooseBattery.setText(build);
        chooseBattery.setOnClickListener(new ChooseBatteryClickListener(this));

        // Same defaults as the camera dialogs in onClick, so row and dialog show the same numbers
        // before anything is saved.
        cameraDayParameters.setContentText(mContext.getString(R.string.camera_brightness) + ":" +
                SharedPreferencesUtils.getInt(mContext, this.deviceId + "_camera_day_brightness", 12) + "  " +
                mContext.getString(R.string.camera_contrast_ratio) + ":" +
                SharedPreferencesUtils.getInt(mContext, this.deviceId + "_camera_day_contrast_ratio", 18) + "  " +
                mContext.getString(R.string.camera_saturation) + ":" +
                SharedPreferencesUtils.getInt(mContext, this.deviceId + "_camera_day_saturation", 60));

        cameraNightParameters.setContentText(mContext.getString(R.string.camera_brightness) + ":" +
                SharedPreferencesUtils.getInt(mContext, this.deviceId + "_camera_night_brightness", 20) + "  " +
                mContext.getString(R.string.camera_contrast_ratio) + ":" +
                SharedPreferencesUtils.getInt(mContext, this.deviceId + "_camera_night_contrast_ratio", 16) + "  " +
                mContext.getString(R.string.camera_saturation) + ":" +
                SharedPreferencesUtils.getInt(mContext, this.deviceId + "_camera_night_saturation", 0));

        // With monitor mode on, the stored monitoring flag chooses between the start button and
        // the countdown; onDestroy clears that flag.
        if (switch_monitorMode.getSwitchState()) {
            switch_monitorMode.setTitleText(R.string.on);
            monitorTimeOut.setDividerViewVisibility(true);
            if (!AppConfig.getAppConfig(mContext).getMonitoring(deviceId)) {
                startMonitor.setVisibility(View.VISIBLE);
                countingDownView.setVisibility(View.GONE);
            } else if (AppConfig.getAppConfig(mContext).getMonitoring(deviceId)) {
                startMonitor.setVisibility(View.GONE);
                countingDownView.setVisibility(View.VISIBLE);
            }
        } else {
            switch_monitorMode.setTitleText(R.string.off);
            startMonitor.setVisibility(View.GONE);
            countingDownView.setVisibility(View.GONE);
            monitorTimeOut.setDividerViewVisibility(false);
        }

        if (switch_regularMonitor.getSwitchState()) {
            switch_regularMonitor.setTitleText(R.string.on);

            byte reg_date = appConfig.getRegularMonitorTimeRepeatDate(deviceId);
            String setTime = appConfig.getRegularMonitorTime(deviceId);
            // When regular monitor is on, the text appended above is replaced by the stored time
            // as is, brackets included, followed by the repeat days.
            regularMonitorTime.setContentText(StringHelper.builderWith(setTime, "\n").append(getDate(reg_date)).toString());
        } else {
            switch_regularMonitor.setTitleText(R.string.off);
        }

        // Off shows a large off title; on shows a smaller title with the time window, a sound note
        // for peep holes, the repeat days and a note when alarming is temporarily closed.
        // onDoorOpenAlarmingSwitchChanged repeats this layout.
        if (!appConfig.getDoorOpenAlarming(deviceId)) {
            switch_doorOpen.setTitleText(R.string.off);
            switch_doorOpen.setTitleTextSize(18);
        } else {
            switch_doorOpen.setTitleTextSize(14);
            switch_doorOpen.setTitleText(getTime(appConfig.getDoorOpenAlarmingTime(deviceId)));
            if (this.currentDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
                switch_doorOpen.appendTitleText(
                        StringHelper.builderOf("   ").append(getString(appConfig.getDoorOpenAlarmingSound(deviceId) ?
                                R.string.OpenAlarmingSound : R.string.CloseAlarmingSound)).toString());
            }
            switch_doorOpen.appendTitleText(
                    StringHelper.builderOf("\n").append(getDate(appConfig.getDoorOpenAlarmingRepteatDate(deviceId))).toString());

            if (AppConfig.getAppConfig(mContext).getDoorOpenAlarmingClosedTemporary(deviceId)) {
                switch_doorOpen.appendTitleText(getString(R.string.doorOpenAlarming_close_temporary));
            }
        }
        if (!appConfig.getMotionDetect(deviceId)) {
            switch_motionDetect.setTitleText(R.string.off);
            switch_motionDetect.setTitleTextSize(18);
        } else {
            switch_motionDetect.setTitleTextSize(14);
            switch_motionDetect.setTitleText(getTime(appConfig.getMotionDetectSetTime(deviceId)));
            switch_motionDetect.appendTitleText(
                    StringHelper.builderOf("\n").append(getDate(appConfig.getMotionDetectRepeatDate(deviceId))).toString());
        }

        // updateFirmware is not registered here; it receives this listener only in the branch
        // below that makes it clickable.
        function_openLock.setOnClickListener(this);
        function_talkBack.setOnClickListener(this);
        mirrorViewMode.setOnClickListener(this);
        checkNetwork.setOnClickListener(this);
        restoreDefault.setOnClickListener(this);
        videoMode.setOnClickListener(this);
        usageScene.setOnClickListener(this);
        transmissionMode.setOnClickListener(this);
        workMode.setOnClickListener(this);
        playbackTime.setOnClickListener(this);
        nightVisionSensitivity.setOnClickListener(this);
        ringingTime.setOnClickListener(this);
        nightVisionBrightness.setOnClickListener(this);
        doorOpenAlarmingSensitivity.setOnClickListener(this);
        monitorTimeBucket.setOnClickListener(this);
        monitorTimeInterval.setOnClickListener(this);
        monitorTimeOut.setOnClickListener(this);
        startMonitor.setOnClickListener(this);
        activeCloudStorage.setOnClickListener(this);
        motionDetectTime.setOnClickListener(this);
        cameraDayParameters.setOnClickListener(this);
        cameraNightParameters.setOnClickListener(this);
        regularMonitorTime.setOnClickListener(this);
        doorbellSignalWidth.setOnClickListener(this);

        switch_doorOpen.setOnTextClickListener(switchOnTextclickListener);
        switch_doorOpen.setOnSwitchClickListener(switchOnIconclickListener);
        switch_picCloudStorage.setOnSwitchClickListener(switchOnIconclickListener);
        switch_videoCloudStorage.setOnSwitchClickListener(switchOnIconclickListener);
        switch_monitorMode.setOnSwitchClickListener(switchOnIconclickListener);
        switch_motionDetect.setOnTextClickListener(switchOnTextclickListener);
        switch_motionDetect.setOnSwitchClickListener(switchOnIconclickListener);
        switch_regularMonitor.setOnSwitchClickListener(switchOnIconclickListener);

        // Only the WeChat share section uses the expand listener; the other sections and the two
        // list buttons share onNoFrequentlyClickListener.
        wechatShareView.setOnExpandListerer(onExpandListener);
        advancedSettingView.setOnClickListener(onNoFrequentlyClickListener);
        monitorModeView.setOnClickListener(onNoFrequentlyClickListener);
        doorOpenAlarmingView.setOnClickListener(onNoFrequentlyClickListener);
        cloudStorageView.setOnClickListener(onNoFrequentlyClickListener);
        deviceShareView.setOnClickListener(onNoFrequentlyClickListener);
        mViewWechatConnectionsButton.setOnClickListener(onNoFrequentlyClickListener);
        mViewSharedClientsButton.setOnClickListener(onNoFrequentlyClickListener);
        motionDetectView.setOnClickListener(onNoFrequentlyClickListener);
        regularMonitorView.setOnClickListener(onNoFrequentlyClickListener);

        // A one-shot flag in AppContext: when set it is cleared, the cloud storage section is
        // expanded, its state is queried and the page scrolls to the bottom.
        if (AppContext.isCloudStorageExpanded) {
            AppContext.isCloudStorageExpanded = false;
            cloudStorageView.updateUiWhenClick();
            checkCloudStorage();
            scrollToBottom();
        }

        // Outside debug mode the transmission, network check and camera rows are hidden and the
        // playback choices drop their last entry; debug mode keeps four choices. These arrays
        // serve later dialogs and onAdvancedSettingChanged, not the row text already set.
        if (!AppConfig.isDebugMode()) {
            transmissionMode.setVisibility(View.GONE);
            if (this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue()
                    || this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue()) {
                // 水晶门铃,魅感门铃，视频录制10s 15s,20s 停止录像
                videoPlaybackTime = new int[]{R.string.seconds10, R.string.seconds15, R.string.seconds20};
            } else {
                videoPlaybackTime = new int[]{R.string.seconds10, R.string.seconds20, R.string.seconds30};
            }
            checkNetwork.setVisibility(View.GONE);
            cameraDayParameters.setVisibility(View.GONE);
            cameraNightParameters.setVisibility(View.GONE);
        } else {
            if (this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue()
                    || this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue())  {
                // 水晶门铃,魅感门铃，视频录制10s 15s,20s 停止录像
                videoPlaybackTime = new int[]{R.string.seconds10, R.string.seconds15, R.string.seconds20, R.string.secondsInfinite};
            } else {
                videoPlaybackTime = new int[]{R.string.seconds10, R.string.seconds20, R.string.seconds30, R.string.secondsInfinite};
            }
        }

        // Newer devices hide the interval row; onShowMonitorCountDown gives them a fixed 20
        // seconds and their battery estimate does not use the interval.
        if (isNewDevice(deviceId)) {
            monitorTimeInterval.setVisibility(View.GONE);
        }

        // Firmware update state is stored as JSON in AppConfig; a null or empty string skips to
        // the gray current-version display.
        String strDevProp = AppConfig.getAppConfig(mContext).getDeviceUpdateParams(deviceId);
        JsonObject jsonDevProp = null;
        if ((strDevProp != null) && (!strDevProp.equals(""))) {
            try {
                jsonDevProp = new JsonObject(strDevProp);
            } catch (JsonException e) {
                e.printStackTrace();
            }

            long currentTime = System.currentTimeMillis();
            // A missing recv_time defaults to now, so such a record is never treated as stale.
            long recvTime = jsonDevProp.optLong("recv_time", currentTime);
            // 太长时间没有收到结果，系统可能存在问题
            if (currentTime - recvTime > 5 * 60 * 1000) {
                // A positive "updating" older than five minutes, 300000 ms, is treated as failed
                // and set to -1 on the in-memory object only; nothing here writes it back.
                if (jsonDevProp.optInt("updating", -2) > 0) {
                    Log.d(TAG, "[OTA]do not receive updating result over 5min, updating failed");
                    jsonDevProp.put("updating", -1);
                }
            }

            // States 0, 1 and 2 leave the row gray and not clickable; any other value, including
            // -1 from the check above and -2 for a missing key, makes it clickable and shows the
            // latest and current versions.
            switch (jsonDevProp.optInt("updating", -2)) {
                case 0: {
                    updateFirmware.setClickable(false);
                    updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
                    updateFirmware.setContentText(getString(R.string.current_version) + ":" + currentDevice.getFirmwareVersion());
                    updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
                    break;
                }
                case 1: {
                    updateFirmware.setClickable(false);
                    updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
                    updateFirmware.setContentText(getString(R.string.current_version) + ":" + currentDevice.getFirmwareVersion());
                    updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
                    break;
                }
                case 2: {
                    updateFirmware.setClickable(false);
                    updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
                    updateFirmware.setContentText(getString(R.string.current_version) + ":" + currentDevice.getFirmwareVersion());
                    updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
                    break;
                }
                default: {
                    updateFirmware.setClickable(true);
                    updateFirmware.setOnClickListener(this);
                    updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_default));
                    updateFirmware.setContentText(getString(R.string.latest_version) + ":");
                    // The latest version is read from the "version" key of the same JSON.
                    updateFirmware.appendContentText(jsonDevProp.getString("version"));
                    updateFirmware.appendContentText("   ");
                    updateFirmware.appendContentText(getString(R.string.current_version) + ":");
                    String currentVersion = currentDevice.getFirmwareVersion();
                    if ((currentVersion != null) && (!currentVersion.equals(""))) {
                        updateFirmware.appendContentText(currentVersion);
                    } else {
                        Log.d(TAG, "current version is unknow");
                        updateFirmware.appendContentText("????");
                    }
                    updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_default));
                }
            }
        } else {
            updateFirmware.setClickable(false);
            updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
            updateFirmware.setContentText(getString(R.string.current_version) + ":" + currentDevice.getFirmwareVersion());
            updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
        }

        // The previous update time is appended whatever the state above.
        String previousUpdateTime = AppConfig.getAppConfig(mContext).getDevicePreviousUpdateTime(deviceId);
        if ((previousUpdateTime != null) && (!previousUpdateTime.equals(""))) {
            updateFirmware.appendContentText(
                    StringHelper.builderOf("\n").append(getString(R.string.device_previous_update_time)).append(": ")
                            .append(previousUpdateTime).toString());
        }

        mDeviceQrCodeView = parentView.findViewById(R.id.device_qrcode_img);
        mDeviceQrCodeView_wx = parentView.findViewById(R.id.device_qrcode_img_wx);
        mDeviceQrCodeView_wx.setOnClickListener(this);
        // QRcode
        if (this.currentDevice != null) {
            try {
                String serverTag = currentDevice.getWorkServer();
                AppConfig appconf = AppConfig.getAppConfig(mContext);

                // The QR payload is the built URL made from the feed id, the server tag, that
                // server's user id, password and id, and the lock and talk-back availability
                // flags, joined with slashes in that order.
                String strUrl = ByteUtil.buildUrl("www.vendor.example",
                        this.currentDevice.getFeedId() + '/' + serverTag
                                + '/' + appconf.getServerUserId(serverTag)
                                + '/' + appconf.getServerPassword(serverTag)
                                + '/' + appconf.getServerId(serverTag)
                                + '/' + appconf.getOpenLockAvaliable(currentDevice.getFeedId())
                                + '/' + appconf.getTalkBackAvaliable(currentDevice.getFeedId()));
                if (strUrl.length() != 0) {
                    // Re-decodes the URL's bytes, taken in the platform default charset, as
                    // ISO-8859-1, one character per byte; an ASCII-only URL is unchanged. Any
                    // failure is caught below, logged, and leaves the QR view empty.
                    String iso_8859_1 =new String(strUrl.getBytes(),"ISO-8859-1");
                    Bitmap qr_code = createQRCode(iso_8859_1.toString());
                    mDeviceQrCodeView.setImageBitmap(qr_code);
                }
            } catch (Exception e) {
                Log.e(TAG, "Diaplay About QrImage error!");
            }

            mDeviceNameView.setText(this.currentDevice.getDeviceName());
            mDeviceIDView.setContentText(this.currentDevice.getFeedId());
            updateBatteryAndWifiSignal(this.currentDevice.getBattery(), this.currentDevice.getWifiSignal());
            // Devices added by config get sharing and sections chosen by type; others get only the
            // advanced section, trimmed to lock and talk-back according to their availability
            // flags.
            if (this.currentDevice.isAddByConfig()) {
                deviceShareView.setVisibility(View.VISIBLE);
                mViewWechatConnectionsButton.setVisibility(View.VISIBLE);
                if (this.currentDevice.getDeviceTypeValue() == EnumDeviceType.PEEP_HOLE.getValue()) {
                    // Splits the id into single characters at positions 0 to 6 plus the rest, so
                    // the id must have at least seven characters; hardwareVersion is the same
                    // character isNewDevice reads.
                    String deviceId = this.deviceId;
                    String equipmentType = deviceId.substring(0,1);
                    String p2pServerOSType = deviceId.substring(1,2);
                    String productType = deviceId.substring(2,3);
                    String mailCustomized = deviceId.substring(3,4);
                    String serialnoType = deviceId.substring(4,5);
                    String hardwareVersion = deviceId.substring(5,6);
                    String softwareVersion = deviceId.substring(6,7);

                    String reserve = deviceId.substring(7);
                    // Only an id with "M", "A" and "1" at positions 0 to 2, "1" at position 5 and
                    // "C" at position 6 hides cloud storage; monitor mode is hidden for every peep
                    // hole.
                    if(equipmentType.equals("M") && p2pServerOSType.equals("A") && productType.equals("1")
                            && hardwareVersion.equals("1") && softwareVersion.equals("C") ) {
                        monitorModeView.setVisibility(View.GONE);
                        cloudStorageView.setVisibility(View.GONE);
                    } else {
                        monitorModeView.setVisibility(View.GONE);
                        cloudStorageView.setVisibility(View.VISIBLE);
                    }
                    doorbellSignalWidth.setVisibility(View.GONE);
                    advancedSettingView.setVisibility(View.VISIBLE);
                    doorOpenAlarmingView.setVisibility(View.VISIBLE);
                    motionDetectView.setVisibility(View.GONE);
                    regularMonitorView.setVisibility(View.GONE);
                    function_openLock.setVisibility(View.GONE);
                    function_talkBack.setVisibility(View.GONE);
                    chooseBattery.setVisibility(View.GONE);

                } else if (this.currentDevice.getDeviceTypeValue() == EnumDeviceType.DOOR_BELL.getValue()) {
                    // Door bells: on newer devices door-open alarming appears only when its
                    // availability flag is "1", while older devices always show it.
                    monitorModeView.setVisibility(View.VISIBLE);
                    cloudStorageView.setVisibility(View.VISIBLE);
                    advancedSettingView.setVisibility(View.VISIBLE);
                    motionDetectView.setVisibility(View.VISIBLE);
                    regularMonitorView.setVisibility(View.VISIBLE);
                    if (isNewDevice(deviceId)) {
                        if(AppConfig.getAppConfig(mContext).getDoorOpenAvaliable(deviceId).equals("1")) {
                            doorOpenAlarmingView.setVisibility(View.VISIBLE);
                        } else {
                            doorOpenAlarmingView.setVisibility(View.GONE);
                        }
                    } else {
                        doorOpenAlarmingView.setVisibility(View.VISIBLE);
                    }
                    if (AppConfig.getAppConfig(mContext).getOpenLockAvaliable(deviceId).equals("1")) {
                        function_openLock.setVisibility(View.VISIBLE);
                    } else {
                        function_openLock.setVisibility(View.GONE);
                    }
                    if (AppConfig.getAppConfig(mContext).getTalkBackAvaliable(deviceId).equals("1")) {
                        function_talkBack.setVisibility(View.VISIBLE);
                    } else {
                        function_talkBack.setVisibility(View.GONE);
                    }
                    chooseBattery.setVisibility(View.GONE);

                } else if (this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue()
                        || this.currentDevice.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue()) {
                    // Crystal and charm bells show door-open alarming by its flag regardless of
                    // device age, and are the only type here offering the battery choice.
                    monitorModeView.setVisibility(View.VISIBLE);
                    cloudStorageView.setVisibility(View.VISIBLE);
                    advancedSettingView.setVisibility(View.VISIBLE);
                    motionDetectView.setVisibility(View.VISIBLE);
                    regularMonitorView.setVisibility(View.VISIBLE);
                    if (AppConfig.getAppConfig(mContext).getDoorOpenAvaliable(deviceId).equals("1")) {
                        doorOpenAlarmingView.setVisibility(View.VISIBLE);
                    } else {
                        doorOpenAlarmingView.setVisibility(View.GONE);
                    }
                    if (AppConfig.getAppConfig(mContext).getOpenLockAvaliable(deviceId).equals("1")) {
                        function_openLock.setVisibility(View.VISIBLE);
                    } else {
                        function_openLock.setVisibility(View.GONE);
                    }
                    if (AppConfig.getAppConfig(mContext).getTalkBackAvaliable(deviceId).equals("1")) {
                        function_talkBack.setVisibility(View.VISIBLE);
                    } else {
                        function_talkBack.setVisibility(View.GONE);
                    }
                    chooseBattery.setVisibility(View.VISIBLE);
                } else {
                    // Other device types hide every optional section.
                    monitorModeView.setVisibility(View.GONE);
                    advancedSettingView.setVisibility(View.GONE);
                    doorOpenAlarmingView.setVisibility(View.GONE);
                    cloudStorageView.setVisibility(View.GONE);
                    motionDetectView.setVisibility(View.GONE);
                    regularMonitorView.setVisibility(View.GONE);
                    function_openLock.setVisibility(View.GONE);
                    function_talkBack.setVisibility(View.GONE);
                    chooseBattery.setVisibility(View.GONE);
                }
            }
            else {
                // Not added by config: sharing and most sections are hidden, and the advanced
                // section stays only when lock or talk-back is available, with every other row
                // inside it hidden.
                monitorModeView.setVisibility(View.GONE);
                deviceShareView.setVisibility(View.GONE);
                doorOpenAlarmingView.setVisibility(View.GONE);
                cloudStorageView.setVisibility(View.GONE);
                mViewWechatConnectionsButton.setVisibility(View.GONE);
                motionDetectView.setVisibility(View.GONE);
                regularMonitorView.setVisibility(View.GONE);
                if (AppConfig.getAppConfig(mContext).getOpenLockAvaliable(deviceId).equals("1") &&
                        AppConfig.getAppConfig(mContext).getTalkBackAvaliable(deviceId).equals("1")) {
                    advancedSettingView.setVisibility(View.VISIBLE);
                    transmissionMode.setVisibility(View.GONE);
                    workMode.setVisibility(View.GONE);
                    videoMode.setVisibility(View.GONE);
                    ringingTime.setVisibility(View.GONE);
                    playbackTime.setVisibility(View.GONE);
                    nightVisionSensitivity.setVisibility(View.GONE);
                    nightVisionBrightness.setVisibility(View.GONE);
                    function_openLock.setVisibility(View.VISIBLE);
                    function_talkBack.setVisibility(View.VISIBLE);
                    cameraDayParameters.setVisibility(View.GONE);
                    cameraNightParameters.setVisibility(View.GONE);
                    doorbellSignalWidth.setVisibility(View.GONE);
                    mirrorViewMode.setVisibility(View.GONE);
                    updateFirmware.setVisibility(View.GONE);
                    restoreDefault.setVisibility(View.GONE);
                } else if (AppConfig.getAppConfig(mContext).getOpenLockAvaliable(deviceId).equals("1") &&
                        !AppConfig.getAppConfig(mContext).getTalkBackAvaliable(deviceId).equals("1")) {
                    advancedSettingView.setVisibility(View.VISIBLE);
                    transmissionMode.setVisibility(View.GONE);
                    workMode.setVisibility(View.GONE);
                    videoMode.setVisibility(View.GONE);
                    ringingTime.setVisibility(View.GONE);
                    playbackTime.setVisibility(View.GONE);
                    nightVisionSensitivity.setVisibility(View.GONE);
                    nightVisionBrightness.setVisibility(View.GONE);
                    function_openLock.setVisibility(View.VISIBLE);
                    function_talkBack.setVisibility(View.GONE);
                    cameraDayParameters.setVisibility(View.GONE);
                    cameraNightParameters.setVisibility(View.GONE);
                    doorbellSignalWidth.setVisibility(View.GONE);
                    mirrorViewMode.setVisibility(View.GONE);
                    updateFirmware.setVisibility(View.GONE);
                    restoreDefault.setVisibility(View.GONE);
                } else if (!AppConfig.getAppConfig(mContext).getOpenLockAvaliable(deviceId).equals("1") &&
                        AppConfig.getAppConfig(mContext).getTalkBackAvaliable(deviceId).equals("1")) {
                    advancedSettingView.setVisibility(View.VISIBLE);
                    transmissionMode.setVisibility(View.GONE);
                    workMode.setVisibility(View.GONE);
                    videoMode.setVisibility(View.GONE);
                    ringingTime.setVisibility(View.GONE);
                    playbackTime.setVisibility(View.GONE);
                    nightVisionSensitivity.setVisibility(View.GONE);
                    nightVisionBrightness.setVisibility(View.GONE);
                    function_openLock.setVisibility(View.GONE);
                    function_talkBack.setVisibility(View.VISIBLE);
                    cameraDayParameters.setVisibility(View.GONE);
                    cameraNightParameters.setVisibility(View.GONE);
                    doorbellSignalWidth.setVisibility(View.GONE);
                    mirrorViewMode.setVisibility(View.GONE);
                    updateFirmware.setVisibility(View.GONE);
                    restoreDefault.setVisibility(View.GONE);
                } else {
                    // Neither lock nor talk-back is "1", so the advanced section is hidden as
                    // well.
                    advancedSettingView.setVisibility(View.GONE);
                }
            }
        }
        return parentView;
    }

    /**
     * Clears the monitoring flag so the next page for this device shows the start button rather
     * than a countdown; deviceSettings is null when onCreate returned early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != deviceSettings) {
            deviceSettings.onDestroy();
        }
        AppConfig.getAppConfig(mContext).setMonitoring(deviceId, false);
    }

    /**
     * Countdown cancelled: the start button returns and counting stops.
     */
    @Override
    public void onDissmissMonitorCountDown() {
        startMonitor.setVisibility(View.VISIBLE);
        countingDownView.endCounting();
    }

    /**
     * Redraws door-open alarming from mConfig after it changes, with the title layout onCreateView
     * builds, and also sets the switch itself.
     */
    @Override
    public void onDoorOpenAlarmingSwitchChanged() {
        if (mConfig.getDoorOpenAlarming(deviceId) == false) {
            switch_doorOpen.setSwitchState(false);
            switch_doorOpen.setTitleText(R.string.off);
            switch_doorOpen.setTitleTextSize(18);
        } else {
            switch_doorOpen.setSwitchState(true);
            switch_doorOpen.setTitleTextSize(14);
            switch_doorOpen.setTitleText(getTime(mConfig.getDoorOpenAlarmingTime(deviceId)));
            if (this.currentDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
                switch_doorOpen.appendTitleText(
                        StringHelper.builderOf("   ").append(getString(mConfig.getDoorOpenAlarmingSound(deviceId) ?
                                R.string.OpenAlarmingSound : R.string.CloseAlarmingSound)).toString());
            }
            switch_doorOpen.appendTitleText(
                    StringHelper.builderOf("\n").append(getDate(mConfig.getDoorOpenAlarmingRepteatDate(deviceId))).toString());
            if (AppConfig.getAppConfig(mContext).getDoorOpenAlarmingClosedTemporary(deviceId)) {
                switch_doorOpen.appendTitleText(getString(R.string.doorOpenAlarming_close_temporary));
            }
        }
    }

    /**
     * Same mapping as onCreateView: 0, 1 and 2 gray out the row, negative states make it clickable
     * and show the latest version from the stored JSON, and any other value is only logged.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onFirmwareUpdating(int state, String result) {
        if (state == 0) {
            updateFirmware.setClickable(false);
            updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
            updateFirmware.setContentText(getString(R.string.current_version) + ":" + currentDevice.getFirmwareVersion());
            updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
        } else if (state == 1) {
            updateFirmware.setClickable(false);
            updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
            updateFirmware.setContentText(getString(R.string.current_version) + ":" + currentDevice.getFirmwareVersion());
            updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
        } else if (state == 2) {
            updateFirmware.setClickable(false);
            updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
            updateFirmware.setContentText(getString(R.string.current_version) + ":" + currentDevice.getFirmwareVersion());
            updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_gray));
        } else if (state < 0) {
            updateFirmware.setClickable(true);
            updateFirmware.setOnClickListener(this);
            updateFirmware.setTitleTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_default));
            JsonObject jsonDevProp = null;
            String strDevProp = AppConfig.getAppConfig(mContext).getDeviceUpdateParams(deviceId);
            try {
                jsonDevProp = new JsonObject(strDevProp);
            } catch (JsonException e) {
                e.printStackTrace();
            }

            updateFirmware.setContentText(getString(R.string.latest_version) + ":");
            updateFirmware.appendContentText(jsonDevProp.getString("version"));
            updateFirmware.appendContentText("   ");
            updateFirmware.appendContentText(getString(R.string.current_version) + ":");
            String currentVersion = currentDevice.getFirmwareVersion();
            if ((currentVersion != null) && (!currentVersion.equals(""))) {
                updateFirmware.appendContentText(currentVersion);
            } else {
                Log.d(TAG, "current version is unknow");
                updateFirmware.appendContentText("????");
            }
            updateFirmware.setContentTextColor(ContextCompat.getColor(mContext, R.color.bbutton_text_default));
        } else {
            Log.d(TAG, "unknow result value, result:" + state);
        }

        // In the logged-only branch the text was not reset first, so this line adds to the
        // existing content.
        String previousUpdateTime = AppConfig.getAppConfig(mContext).getDevicePreviousUpdateTime(deviceId);
        if ((previousUpdateTime != null) && (!previousUpdateTime.equals(""))) {
            updateFirmware.appendContentText(
                    StringHelper.builderOf("\n").append(getString(R.string.device_previous_update_time)).append(": ")
                            .append(previousUpdateTime).toString());
        }
    }

    /**
     * Reloads the switch and the three monitor rows after monitor settings are saved. Unlike
     * onCreateView, an enabled switch here always shows the start button and hides the countdown.
     */
    @Override
    public void onMonitorModeSetSuccess() {
        AppConfig appConfig = AppConfig.getAppConfig(mContext);

        switch_monitorMode.setSwitchState(appConfig.getMonitorMode(deviceId));
        monitorTimeInterval.setContentText(monitorModeTimeInterval[appConfig.getMonitorTimeInterval(deviceId)]);
        monitorTimeOut.setContentText(monitorModeTimeOut[appConfig.getMonitorTimeOut(deviceId)]);

        byte reg_date = appConfig.getMonitorTimeRepeatDate(deviceId);
        String setTime = appConfig.getMonitorTimeBucket(deviceId);
        monitorTimeBucket.setContentText(getTime(setTime) + "\n" + getDate(reg_date));
        if (switch_monitorMode.getSwitchState()) {
            switch_monitorMode.setTitleText(R.string.on);
            startMonitor.setVisibility(View.VISIBLE);
            countingDownView.setVisibility(View.GONE);
            monitorTimeOut.setDividerViewVisibility(true);
        } else {
            switch_monitorMode.setTitleText(R.string.off);
            startMonitor.setVisibility(View.GONE);
            countingDownView.setVisibility(View.GONE);
            monitorTimeOut.setDividerViewVisibility(false);
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onMotionDetectSetSuccess() {
        if (mConfig.getMotionDetect(deviceId) == false) {
            switch_motionDetect.setSwitchState(false);
            switch_motionDetect.setTitleText(R.string.off);
            switch_motionDetect.setTitleTextSize(18);
        } else {
            switch_motionDetect.setSwitchState(true);
            switch_motionDetect.setTitleTextSize(14);
            switch_motionDetect.setTitleText(getTime(mConfig.getMotionDetectSetTime(deviceId)));
            switch_motionDetect.appendTitleText(
                    StringHelper.builderOf("\n").append(getDate(mConfig.getMotionDetectRepeatDate(deviceId))).toString());
            // The time row is refreshed only while motion detection is on; turning it off changes
            // only the switch and title.
            if (mConfig.getMotionDetectTime(deviceId) == 4) {
                int timeValue = mConfig.getMotionDetectTimeValue(deviceId);
                motionDetectTime.setContentText(getString(R.string.seconds, timeValue));
            } else {
                motionDetectTime.setContentText(motionDetectTimeSet[mConfig.getMotionDetectTime(deviceId)]);
            }
        }
    }

    /**
     * Home asks the activity to go back and returns false. The messages item leaves edit mode,
     * restores the stored name and opens MessageFragment with the same device data.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                mContext.onBackPressed();
                return false;
            case R.id.action_messages:
                if (mDeviceNameView.getText().toString() != currentDevice.getDeviceName()) {
                    closeInputMethod();
                    mDeviceNameView.setText(currentDevice.getDeviceName());

                    mCancleEditButton.setVisibility(View.GONE);
                    mDeviceNameView.setEnabled(false);
                    mDeviceNameView.setBackgroundColor(Color.TRANSPARENT);

                    mDeviceNameView.setTextColor(Color.GRAY);
                    mDeviceModButton.setIcon("fa-pencil");
                }
                mContext.ChangeFragment(MessageFragment.class, this.mDataIn);
                return true;
        }

        return false;
    }

    /**
     * Ends analytics page tracking and dismisses the wait dialog while keeping showAlertFlag, so
     * onResume shows it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        if (null != wait4aWhilefragment && showAlertFlag) {
            wait4aWhilefragment.dismiss();
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Reloads the regular monitor switch and time row after saving; the text is the stored time as
     * is followed by the repeat days.
     */
    @Override
    public void onRegularMonitorSetSuccess() {
        switch_regularMonitor.setSwitchState(mConfig.getRegularMonitor(deviceId));
        byte reg_date = mConfig.getRegularMonitorTimeRepeatDate(deviceId);
        String setTime = mConfig.getRegularMonitorTime(deviceId);
        regularMonitorTime.setContentText(StringHelper.builderWith(setTime, "\n").append(getDate(reg_date)).toString());

        if (switch_regularMonitor.getSwitchState()) {
            switch_regularMonitor.setTitleText(R.string.on);
        } else {
            switch_regularMonitor.setTitleText(R.string.off);
        }
    }

    /**
     * Starts analytics page tracking and shows the wait dialog again if it was up when onPause
     * ran.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        if (null != wait4aWhilefragment && showAlertFlag) {
            wait4aWhilefragment.show(getFragmentManager(), TAG);
        }
    }

    /**
     * Countdown length is 20 seconds for newer devices, else the table interval for the stored
     * index plus 10, so a table value of 30 gives 40 seconds. MonitorCountdownFinishListener runs
     * when it ends.
     */
    @Override
    public void onShowMonitorCountDown() {
        startMonitor.setVisibility(View.GONE);
        int time = 0;
        if (isNewDevice(deviceId)) {
            time = 20;
        } else {
            time = DeviceParamConstantValue.MONITOR_MODE_TIME_INTERVAL[mConfig.getMonitorTimeInterval(deviceId)] + 10;
        }
        countingDownView.startCounting(time, new MonitorCountdownFinishListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Writes a captioned copy of the QR bitmap as a PNG: three lines of text chosen by device
     * type, drawn around the code scaled to 720 by 720. On any exception the file is deleted,
     * which the exists() check in onClick relies on.
     */
    public void writeImage(File file, Bitmap bitmap) {
        try {
            String[] weixin = null;
            // Each known device type gets its own title line; the second and third lines are the
            // same for all, and other types use the door bell title.
            switch (this.currentDevice.getDeviceType()) {
                case CRYSTAL_BELL:
                    weixin = new String[] {
                            getString(R.string.telraria_wifi_crystal_bell),
                            getString(R.string.weixin_qr_code),
                            getString(R.string.weixin_scan),
                    };
                    break;
                case DOOR_BELL:
                    weixin = new String[] {
                            getString(R.string.telraria_wifi_door_bell),
                            getString(R.string.weixin_qr_code),
                            getString(R.string.weixin_scan),
                    };
                    break;
                case PEEP_HOLE:
                    weixin = new String[] {
                            getString(R.string.telraria_wifi_peep_hole),
                            getString(R.string.weixin_qr_code),
                            getString(R.string.weixin_scan),
                    };
                    break;
                case CHARM_BELL:
                    weixin = new String[] {
                            getString(R.string.telraria_wifi_mei_bell),
                            getString(R.string.weixin_qr_code),
                            getString(R.string.weixin_scan),
                    };
                    break;
                default:
                    weixin = new String[]{
                            getString(R.string.telraria_wifi_door_bell),
                            getString(R.string.weixin_qr_code),
                            getString(R.string.weixin_scan),
                    };
                    break;
            }
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap , 720, 720, true);
            // The canvas is 720 wide and 970 high: title baseline at 60, second line at 120, the
            // code from y 130 to 850, and the scan line at 720 + 200 = 920. Text is centered at
            // (720 - text width) / 2.
            int paddingY = 250;
            int sizeH = bmp.getHeight() + paddingY;
            int sizeW = bmp.getWidth();
            Bitmap bm = Bitmap.createBitmap(sizeW, sizeH, Bitmap.Config.ARGB_8888); //设置新的图片
            Canvas cv = new Canvas(bm);
            cv.drawColor(Color.WHITE);//背景颜色
            Paint pt = new Paint();
            // The layout is drawn only when the language resource is "English" or "简体中文", with
            // larger text for the latter; for any other value nothing is drawn and the PNG is
            // plain white.
            if (getString(R.string.language).equals("English")) {
                pt.setColor(Color.BLACK);  //设置字体颜色
                pt.setTextSize(40);  //设置字体大小
                pt.setAntiAlias(true);  //去锯齿
                Rect bounds = new Rect();
                pt.getTextBounds(weixin[0], 0, weixin[0].length(), bounds);
                cv.drawText(weixin[0], (sizeW - bounds.width()) / 2, 60, pt);  //绘制上方字
                pt.setTextSize(35);  //设置字体大小
                pt.getTextBounds(weixin[1], 0, weixin[1].length(), bounds);
                cv.drawText(weixin[1], (sizeW - bounds.width()) / 2, 120, pt);  //绘制上方字
                pt.getTextBounds(weixin[2], 0, weixin[2].length(), bounds);
                cv.drawText(weixin[2], (sizeW - bounds.width()) / 2, sizeW + 200, pt);
                cv.drawBitmap(bmp, 0, 130, null);
            } else if (getString(R.string.language).equals("简体中文")){
                pt.setColor(Color.BLACK);  //设置字体颜色
                pt.setTextSize(50);  //设置字体大小
                pt.setAntiAlias(true);  //去锯齿
                Rect bounds = new Rect();
                pt.getTextBounds(weixin[0], 0, weixin[0].length(), bounds);
                cv.drawText(weixin[0], (sizeW - bounds.width()) / 2, 60, pt);  //绘制上方字
                pt.setTextSize(45);  //设置字体大小
                pt.getTextBounds(weixin[1], 0, weixin[1].length(), bounds);
                cv.drawText(weixin[1], (sizeW - bounds.width()) / 2, 120, pt);  //绘制上方字
                pt.getTextBounds(weixin[2], 0, weixin[2].length(), bounds);
                cv.drawText(weixin[2], (sizeW - bounds.width()) / 2, sizeW + 200, pt);
                cv.drawBitmap(bmp, 0, 130, null);
            }

            // PNG is lossless, so the quality of 100 has no effect on the output.
            FileOutputStream fos = new FileOutputStream(file);
            /* 将新Bitmap 写出 */
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }
}
