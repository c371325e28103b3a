/*
 * Builds and runs a settings screen that reads and writes app preferences through AppConfig and
 * shows each value as a text label. onCreateView inflates the layout and registers for
 * database-change callbacks, then setUpViews finds the widgets, fills them from stored settings,
 * draws a QR code, and adds one row per known device. Clicks are routed through onClick, which
 * toggles simple flags in place or opens a picker, dialog or activity. Choices made in pickers
 * come back through onActivityResult as request codes, where they are saved and the labels and
 * dependent row visibility are refreshed. The clearMessage runnable and mHandler pass the message
 * count back to the handler's thread after clearing.
 */
package com.telraria.smarthome.ui.fragment;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.MyAdmin_LockScreen;
import com.telraria.smarthome.common.AsyncHandler;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;
import com.telraria.smarthome.ui.activity.DoorViewActivity;
import com.telraria.smarthome.ui.activity.DoorViewMessageActivity;
import com.telraria.smarthome.ui.activity.HelpActivity;
import com.telraria.smarthome.ui.activity.HomeNetworkCheckActivity;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.PickPhotoActivity;
import com.telraria.smarthome.ui.view.ExpandableButton;
import com.telraria.smarthome.ui.view.SingleChoiceDialog;
import com.telraria.smarthome.ui.view.TitleAndContentView;
import com.telraria.smarthome.ui.view.TitleAndSwitchView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivateScreenLockListener;
import unnamed.AlarmCloseConfirmListener;
import unnamed.ApkDownloadThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import unnamed.ClearMessagesClickListener;
import unnamed.DeviceDetailOpenListener;
import com.google.zxing.EncodeHintType;
import unnamed.HiddenLogClickListener;
import unnamed.UpdateController;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 设置
 *
 */
public class SettingsFragment extends BeadFragment implements IDataBaseObserver, View.OnClickListener,
        DirectoryChooserFragment.OnFragmentInteractionListener {

    /**
     * Used as the log tag and as the page name passed to MobclickAgent.onPageStart and onPageEnd.
     */
    public static final String TAG = "SettingsFragment";

    public final boolean DEBUG = true;
    /**
     * mHandler's Toast case reads arg1 of a message with this what value as a string resource id.
     */
    public static final int APP_UPDATE_FAIL = 0x02;
    /**
     * 界面元素
     */
    public TitleAndContentView clearMessageView;
    public TitleAndContentView alarmSound;
    public TitleAndContentView alarmVibrate;
    public TitleAndContentView alarmClose;
    public TitleAndContentView picPath;
    public TitleAndContentView waitingMode;
    public TitleAndContentView alarmAudio;
    public TitleAndContentView waitingPictureSelect;
    public TitleAndContentView waitingPictureAnimation;
    public TitleAndContentView waitingPictureAnimationIntervalTime;
    public TitleAndContentView waitingPictureAnimationTime;
    public TitleAndContentView waitingPictureScaleFullScreen;

    public TextView doorViewOpen;
    public TextView doorViewMessages;
    public ExpandableButton checkHomeNetwork;
    public ExpandableButton help;



    /**
     * Request codes for child dialogs and activities; every value here and below is distinct, so
     * each onActivityResult case matches exactly one request.
     */
    public static final int DOORVIEW_ALARM_AUDIO = 136;
    /**
     * The option arrays in this class map a stored setting index to a label string id, so stored
     * values must stay within each array's bounds.
     */
    public int[] doorViewAlarmAudio = {
            R.string.silence,
            R.string.alarm
    };
    /**
     * WAITING_MODE labels the dialog result, while DOORVIEW_MODE labels the door view activity,
     * whose result is handled before any result-code check.
     */
    public static final int WAITING_MODE = 128;
    public static final int DOORVIEW_MODE = 129;
    public int[] doorViewWaitingMode = {
            R.string.waiting_screen_off,
            R.string.waiting_picture
    };
    /**
     * WAITING_PICTURE_SELECT is the dialog result; WAITING_PICTURE_SELECT_END is the result of
     * PickPhotoActivity, launched only when option 1 is chosen in that dialog.
     */
    public static final int WAITING_PICTURE_SELECT = 131;
    public static final int WAITING_PICTURE_SELECT_END = 135;
    public int[] doorViewWaitingPictureSelect = {
            R.string.default_select,
            R.string.select_picture_from_gallery
    };
    /**
     * Index 0 is treated as no animation: animationUI hides the animation-time row when the stored
     * value is 0.
     */
    public static final int WAITING_PICTURE_ANIMATION = 132;
    public int[] doorViewWaitingPictureAnimation = {
            R.string.animation_none,
            R.string.animation_translate,
            R.string.animation_alpha,
            R.string.animation_scale
    };
    /**
     * Index 0 is treated as not changing the picture: pictureChangeUI hides both animation rows
     * when the stored value is 0.
     */
    public static final int WAITING_PICTURE_ANIMATION_INTERVAL_TIME = 134;
    public int[] doorViewWaitingPictureAnimationIntervalTime = {
            R.string.not_change_picture,
            R.string.seconds10,
            R.string.seconds20,
            R.string.minute1
    };
    public static final int WAITING_PICTURE_ANIMATION_TIME = 133;
    public int[] doorViewWaitingPictureAnimationTime = {
            R.string.second_0_5,
            R.string.second_1,
            R.string.second_1_5
    };

    /**
     * Set only when mode 0 is chosen in the waiting-mode dialog, to check whether the lock-screen
     * device admin is active.
     */
    public ComponentName componentName_lockScreen;
    public DevicePolicyManager policyManager;
    public static final int ACTIVATE_SCREEN_LOCK = 130;

    /**
     * mQrcodeImg shows the bitmap from createQRCodeBitmap, and mLogoBitmap holds the launcher icon
     * after it is scaled to 24 by 24 for the code's centre.
     */
    public ImageView mQrcodeImg;
    public Bitmap mLogoBitmap;
    /**
     * Size requested from QRCodeWriter; the bitmap size is read back from the returned matrix
     * rather than taken from these constants.
     */
    public static final int QRCODE_WIDTH = 192;
    public static final int QRCODE_HEIGHT = 192;
    /**
     * Half the side of the square window in the middle of the QR code where logo pixels replace
     * code pixels; 12 matches the 24-pixel logo.
     */
    public static final int IMAGE_HALF_WIDTH = 12;
    public long lastClickTime = 0;
    public int clickNum = 0;

    public ExpandableButton selectDeviceSettings;
    public DeviceListManager mDeviceListManager;

    /**
     * Static so the sockets outlive the click that opened them; the DOORVIEW_MODE branch of
     * onActivityResult closes both when the door view activity returns.
     */
    public static DatagramSocket socket_recv_broadcast;
    public static DatagramSocket socket_recv_video;

    /**
     * Message what value that makes mHandler refresh the message count label.
     */
    public static final int UPDATE_MESSAGE_COUNT = 0x01;

    public Context mContext;
    public MainActivity parentActivity;
    public AppContext appContext;
    public DirectoryChooserFragment mDialog;

    /**
     * Request code for the system ringtone picker, whose result goes to saveRingtoneUri.
     */
    public static final int REQUEST_CODE_RINGTONE = 1;
    /**
     * Same value as the platform's Activity.RESULT_OK, compared against resultCode in
     * onActivityResult.
     */
    public static final int RESULT_OK = -1;

    /**
     * ringtoneUri_1 backs the alarmSound row stored by setSound, and ringtoneUri_2 backs the
     * alarmAudio row stored by setDoorViewAlarmAudio; null means silence.
     */
    public Uri ringtoneUri_1;
    public Uri ringtoneUri_2;
    /**
     * 1 means the picker is for alarmSound and 2 for alarmAudio; saveRingtoneUri reads it later,
     * so it must be set before launchRingTonePicker runs.
     */
    public int select_music_type = 0;// 选择铃声哪个起作用

    // -------- UI -----------
    public TextView aboutTitle;
    public TextView aboutCopyright;
    public TextView aboutVersion;

    public BootstrapButton mUpdate;
    public MessageListManager mHMessageManager;

    public View parentView;


    /**
     * Copies the bundled raw dingdong sound to dingdong.mp3 under AppConfig.DEFAULT_APP_ROOT_PATH,
     * adds it to MediaStore as an alarm sound, makes it the system default alarm and stores its
     * URI as the door view alarm audio.
     */
    public void setDefaultRingtone() {
                 InputStream is = getResources().openRawResource(R.raw.dingdong);// 将alert写入sd卡
                 // If the file already exists the method returns at once, so the MediaStore insert
                 // and the default-alarm change happen only on the run that first creates the
                 // file; the finally block still closes the input stream on that early return.
                 File file = new File(new StringBuilder().append(AppConfig.DEFAULT_APP_ROOT_PATH).append("dingdong.mp3").toString());
                 FileOutputStream fos = null;
                 try {
                     if (file.exists()) {
                         return;
                     } else {
                         file.createNewFile();
                     }
                     // The buffer is sized from available() on the raw resource stream, so each
                     // read fills it with the resource bytes read so far.
                     byte[] b = new byte[is.available()];
                     while (is.read(b) != -1) {
                         fos = new FileOutputStream(file);
                         fos.write(b);
                     }
                     // The row is flagged as an alarm only, not ringtone, notification or music,
                     // so it is listed among the alarm sounds.
                     ContentValues values = new ContentValues();
                     values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                     values.put(MediaStore.MediaColumns.TITLE, file.getName());
                     values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                     values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                     values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                     values.put(MediaStore.Audio.Media.IS_ALARM, true);
                     values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                     Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
                             .getAbsolutePath());
                     // insert returns the content URI of the new row; that URI, not the file path,
                     // is what the ringtone picker and AppConfig receive.
                     Uri newUri = mContext.getContentResolver().insert(uri, values);
                     ringtoneUri_2 = newUri;
                     // With no URI from the insert, neither the system default alarm nor the
                     // stored door view alarm audio is changed.
                     if (newUri != null) {
                         RingtoneManager.setActualDefaultRingtoneUri(mContext,
                                 RingtoneManager.TYPE_ALARM, newUri);
                         AppConfig.getAppConfig(mContext).setDoorViewAlarmAudio(newUri.toString());
                     }
                 } catch (IOException e) {
                     e.printStackTrace();
                 } finally {
                     try {
                         if (null != fos) {
                             fos.close();
                         }
                         if (null != is) {
                             is.close();
                         }
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                 }
             }


    /**
     * Looks the URI up through RingtoneManager and returns the title the system shows for it, used
     * as the label text of the alarm rows.
     */
    private String getRingToneTitle(Uri ringtoneUri) {
        return RingtoneManager.getRingtone(mContext, ringtoneUri).getTitle(mContext);
    }

    /**
     * Opens the system ringtone picker limited to alarm sounds, with no default entry, and
     * preselects the URI that the row chosen by select_music_type currently holds.
     */
    private void launchRingTonePicker() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // With select_music_type 0 no existing URI is passed, so the picker opens with nothing
        // preselected.
        if (select_music_type == 1)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri_1);
        else if (select_music_type == 2)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri_2);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        startActivityForResult(intent, REQUEST_CODE_RINGTONE);
    }

    /**
     * Handles a successful ringtone picker result: the picked URI becomes the system default alarm
     * and is saved for the row select_music_type names.
     */
    @SuppressLint("ResourceType")
    private void saveRingtoneUri(Intent data) {
        Log.d(TAG, "data:" + data.toString());
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        Log.d(TAG, "uri:" + (uri == null ? "NULL" : uri.toString()));
        // This runs for both rows and even when the picked URI is null, so choosing silence also
        // clears the system default alarm.
        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri);
        Log.d(TAG, "select_music_type:" + select_music_type);

        // Non-null picks are stored as URI strings and the label shows the ringtone title; a null
        // pick stores AppConfig.empty and shows the silence label, which initComponentViewHandling
        // reads back as silence through StringUtils.isEmpty.
        if (select_music_type == 1) {
            ringtoneUri_1 = uri;
            if (ringtoneUri_1 != null) {
                AppConfig.getAppConfig(mContext).setSound(ringtoneUri_1.toString());
                alarmSound.setContentText(getRingToneTitle(ringtoneUri_1));
            } else {
                AppConfig.getAppConfig(mContext).setSound(AppConfig.empty);
                alarmSound.setContentText(R.string.silence);
            }
        } else if (select_music_type == 2) {
            ringtoneUri_2 = uri;
            if (ringtoneUri_2 != null) {
                AppConfig.getAppConfig(mContext).setDoorViewAlarmAudio(ringtoneUri_2.toString());
                alarmAudio.setContentText(getRingToneTitle(ringtoneUri_2));
            } else {
                AppConfig.getAppConfig(mContext).setDoorViewAlarmAudio(AppConfig.empty);
                alarmAudio.setContentText(R.string.silence);
            }
        }

    }

    /**
     * setDisplayOptions is given the current options ORed with the logo and home-as-up flags, and
     * the same two flags as the mask, so only those two bits change and both end up on.
     */
    private void initActionBar(){
        ActionBar actionBar = getContext().getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_USE_LOGO
                | ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(getContext().getString(R.string.title_settings));
        actionBar.setSubtitle(null);
    }

    /**
     * Called because onCreate enables the options menu; it inflates no items and only resets the
     * action bar title and subtitle for this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        initActionBar();
    }

    /**
     * Created with no explicit Looper, so messages run on the looper of the thread that constructs
     * the fragment; clearMessage uses it to run updateMessageSize there.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_MESSAGE_COUNT:
                    updateMessageSize();

                    break;
                case APP_UPDATE_FAIL:
                    // arg1 is passed to the Toast overload that takes a resource id, so a sender
                    // must put a string resource id in arg1.
                    Toast.makeText(mContext, msg.arg1, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage after this
            // callback.
            return false;
        }
    });
    /**
     * Clears all stored messages and then signals mHandler instead of calling updateMessageSize
     * directly, so the label is set on mHandler's thread rather than the thread running this
     * runnable; onDestroy removes it from AsyncHandler.sHandler.
     */
    public Runnable clearMessage = new Runnable() {

        @Override
        public void run() {
            mHMessageManager.clearHMessage();

            // Sent after clearHMessage returns, so the count read by updateMessageSize reflects
            // the cleared store.
            mHandler.sendEmptyMessage(UPDATE_MESSAGE_COUNT);
        }
    };

    /**
     * Sets the clear-message row to the label, a colon, and the current total from
     * MessageListManager, for example the label followed by " : 0" right after clearing.
     */
    private void updateMessageSize() {
        clearMessageView.setContentText(this.getString(R.string.message_count) + " : "
                + mHMessageManager.getTotalHMessageCount());
    }

    // ---------------ui部分---------------------
    private void initComponentView() {
        // Every lookup here needs parentView to have been inflated, so this runs only from
        // setUpViews, which onCreateView calls after inflation.
        aboutTitle = (TextView) parentView.findViewById(R.id.about_message_title);
        aboutCopyright = (TextView) parentView.findViewById(R.id.about_copyright);
        aboutVersion = (TextView) parentView.findViewById(R.id.about_message_content);

        mQrcodeImg = (ImageView) parentView.findViewById(R.id.main_qrcode_img);

        clearMessageView = (TitleAndContentView) parentView.findViewById(R.id.clear_message);
        alarmSound = (TitleAndContentView) parentView.findViewById(R.id.alarmSound);
        alarmVibrate = (TitleAndContentView) parentView.findViewById(R.id.alarmVibrate);
        alarmClose = (TitleAndContentView) parentView.findViewById(R.id.alarm_close);
        picPath = (TitleAndContentView) parentView.findViewById(R.id.pic_path);

        doorViewOpen = (TextView) parentView.findViewById(R.id.doorView_open);
        doorViewMessages = (TextView) parentView.findViewById(R.id.doorViewMessages);
        waitingMode = (TitleAndContentView) parentView.findViewById(R.id.waiting_mode);
        alarmAudio = (TitleAndContentView) parentView.findViewById(R.id.alarm_audio);
        waitingPictureSelect = (TitleAndContentView) parentView.findViewById(R.id.waiting_picture_select);
        waitingPictureAnimation = (TitleAndContentView) parentView.findViewById(R.id.waiting_picture_animation);
        waitingPictureAnimationIntervalTime = (TitleAndContentView) parentView.findViewById(R.id.waiting_picture_animation_interval_time);
        waitingPictureAnimationTime = (TitleAndContentView) parentView.findViewById(R.id.waiting_picture_animation_time);
        waitingPictureScaleFullScreen = (TitleAndContentView) parentView.findViewById(R.id.picture_scale_full_screen);
        checkHomeNetwork = (ExpandableButton) parentView.findViewById(R.id.home_network_check);
        help = (ExpandableButton) parentView.findViewById(R.id.helpExpandableButton);
        //Disable
        doorViewMessages.setVisibility(View.GONE);

    }

    /**
     * Fills each row from stored AppConfig values, sets up the default alarm file, applies the
     * picture-row visibility rules and registers this fragment as the click listener of every row.
     */
    @SuppressLint({"NewApi", "ResourceType"})
    private void initComponentViewHandling() {

        // Adds a click listener on the QR image only when AppConfig.debugMode is set.
        if (AppConfig.debugMode)
            mQrcodeImg.setOnClickListener(new HiddenLogClickListener(this));

        // An empty stored sound means silence, so no ringtone title lookup is made for it.
        if (StringUtils.isEmpty(AppConfig.getAppConfig(mContext).getSound())) {
            ringtoneUri_1 = null;
            alarmSound.setContentText(R.string.silence);
        } else {
            ringtoneUri_1 = Uri.parse(AppConfig.getAppConfig(mContext).getSound());
            alarmSound.setContentText(getRingToneTitle(ringtoneUri_1));
        }

        if (AppConfig.getAppConfig(mContext).getVibrate()) {
            alarmVibrate.setContentText(R.string.on2);
        } else {
            alarmVibrate.setContentText(R.string.off2);
        }


        // The label is inverted relative to the flag: getAlarmClose true shows the off label, and
        // false shows the on label.
        if (AppConfig.getAppConfig(mContext).getAlarmClose()) {
            alarmClose.setContentText(R.string.off2);
        } else {
            alarmClose.setContentText(R.string.on2);
        }


        picPath.setContentText(AppConfig.getAppConfig(mContext).getPicPath());

        // The stored waiting mode is used directly as an index into doorViewWaitingMode, so it
        // must be 0 or 1.
        waitingMode.setContentText(doorViewWaitingMode[AppConfig.getAppConfig(mContext).getDoorViewWaitingMode()]);

        // From API 23 the default-alarm setup runs only when the app may write system settings;
        // below 23 it always runs.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(mContext)) {
                setDefaultRingtone();
            }
        } else {
            setDefaultRingtone();
        }

        // Read after setDefaultRingtone, so on the run that creates the alarm file this row
        // already shows the newly inserted sound.
        if (StringUtils.isEmpty(AppConfig.getAppConfig(mContext).getDoorViewAlarmAudio())) {
            ringtoneUri_2 = null;
            alarmAudio.setContentText(R.string.silence);
        } else {
            ringtoneUri_2 = Uri.parse(AppConfig.getAppConfig(mContext).getDoorViewAlarmAudio());
            alarmAudio.setContentText(getRingToneTitle(ringtoneUri_2));
        }


        // Option 1 means pictures from the gallery; in that case the chosen directory is appended
        // after two spaces to the label.
        int select = AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureSelect();
        waitingPictureSelect.setContentText(doorViewWaitingPictureSelect[select]);
        if (select == 1) {
            waitingPictureSelect.appendContentText("  "
                    + AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureDirectory());
        }


        waitingPictureAnimation.setContentText(doorViewWaitingPictureAnimation[AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimation()]);
        waitingPictureAnimationIntervalTime.setContentText(doorViewWaitingPictureAnimationIntervalTime[AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimationIntervalTime()]);
        waitingPictureAnimationTime.setContentText(doorViewWaitingPictureAnimationTime[AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimationTime()]);
        if (AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureScaleFullScreen())
            waitingPictureScaleFullScreen.setContentText(R.string.yes);
        else
            waitingPictureScaleFullScreen.setContentText(R.string.no);

        // Applies the visibility chain: for select 1, interval 2 and animation 0, the interval,
        // animation and full-screen rows show and the animation-time row stays hidden; select 0
        // hides all four dependent rows.
        if (AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureSelect() == 0) {
            defaultWaitingPictureUI();
        } else {
            pickPictureFromGalleryUI();
        }

        // All these rows share this fragment as listener, and onClick tells them apart by view id.
        clearMessageView.setOnClickListener(this);

        alarmSound.setOnClickListener(this);
        alarmVibrate.setOnClickListener(this);
        alarmClose.setOnClickListener(this);
        picPath.setOnClickListener(this);
        doorViewOpen.setOnClickListener(this);
        doorViewMessages.setOnClickListener(this);
        waitingMode.setOnClickListener(this);
        alarmAudio.setOnClickListener(this);
        waitingPictureSelect.setOnClickListener(this);
        waitingPictureAnimation.setOnClickListener(this);
        waitingPictureAnimationTime.setOnClickListener(this);
        waitingPictureAnimationIntervalTime.setOnClickListener(this);
        waitingPictureScaleFullScreen.setOnClickListener(this);
        checkHomeNetwork.setOnClickListener(this);
        help.setOnClickListener(this);

    }


    /**
     * Its result returns as WAITING_PICTURE_SELECT_END, which sets the select option to 1 and
     * shows the gallery rows.
     */
    private void pickImages() {
        Intent intent = new Intent(mContext, PickPhotoActivity.class);
        startActivityForResult(intent, WAITING_PICTURE_SELECT_END);
    }


    /**
     * Hides every row that only matters for gallery pictures and removes the divider under the
     * select row.
     */
    private void defaultWaitingPictureUI() {
        waitingPictureAnimationIntervalTime.setVisibility(View.GONE);
        waitingPictureAnimation.setVisibility(View.GONE);
        waitingPictureAnimationTime.setVisibility(View.GONE);
        waitingPictureScaleFullScreen.setVisibility(View.GONE);
        waitingPictureSelect.setDividerViewVisibility(false);
    }

    /**
     * Shows the interval and full-screen rows, then lets pictureChangeUI decide the animation rows
     * from the stored interval.
     */
    private void pickPictureFromGalleryUI() {
        waitingPictureAnimationIntervalTime.setVisibility(View.VISIBLE);
        pictureChangeUI();
        waitingPictureScaleFullScreen.setVisibility(View.VISIBLE);
        waitingPictureSelect.setDividerViewVisibility(true);
    }

    /**
     * Interval 0 hides both animation rows; any other interval shows the animation row and passes
     * the time row on to animationUI.
     */
    private void pictureChangeUI() {
        if (AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimationIntervalTime() == 0) {
            waitingPictureAnimation.setVisibility(View.GONE);
            waitingPictureAnimationTime.setVisibility(View.GONE);
        } else {
            waitingPictureAnimation.setVisibility(View.VISIBLE);
            animationUI();
        }
    }

    /**
     * The animation-time row shows only when the stored animation index is not 0.
     */
    private void animationUI() {
        if (AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimation() == 0) {
            waitingPictureAnimationTime.setVisibility(View.GONE);
        } else {
            waitingPictureAnimationTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after parentView is inflated; it sets parentActivity and mContext, which the rest
     * of the fragment reads.
     */
    @SuppressLint("NewApi")
    private void setUpViews() {
        // The cast assumes the host activity is MainActivity; mContext is taken from its base
        // context.
        parentActivity = (MainActivity)getActivity();
        mContext = parentActivity.getBaseContext();

        // Views are looked up before initComponentViewHandling, which reads and writes them, and
        // before updateMessageSize, which sets the clear-message label.
        initComponentView();

        initComponentViewHandling();

        updateMessageSize();

        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            // Shows the versionName from the package manager; if the lookup fails, the label keeps
            // its layout text.
            aboutVersion.setText("Vesrion:" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        // Any failure while building the QR code, including an empty app URI, is only logged, and
        // the image is left as it was.
        try {
            Bitmap qrMap = createQRCodeBitmap();
            mQrcodeImg.setImageBitmap(qrMap);
        } catch (Exception e) {
            Log.e(TAG, "Diaplay About QrImage error!");
        }

        // The update button is handed to UpdateController with this fragment.
        mUpdate = (BootstrapButton) parentView.findViewById(R.id.about_update);
        mUpdate.setOnClickListener(new UpdateController(this));
    }

    /**
     * Flips the stored vibrate flag and sets the label to match the new value.
     */
    @SuppressLint("ResourceType")
    private void toggleVibrate() {
        if (AppConfig.getAppConfig(mContext).getVibrate()) {
            AppConfig.getAppConfig(mContext).setVibrate(false);
            alarmVibrate.setContentText(R.string.off2);
        } else {
            AppConfig.getAppConfig(mContext).setVibrate(true);
            alarmVibrate.setContentText(R.string.on2);
        }
    }

    /**
     * Reopening the alarm happens at once; closing it first asks for confirmation in a dialog.
     */
    @SuppressLint("ResourceType")
    private void toggleAlarmClose() {
        // A true flag means the alarm is closed, so this branch clears it and shows the on label.
        if (AppConfig.getAppConfig(mContext).getAlarmClose()) {
            AppConfig.getAppConfig(mContext).setAlarmClose(false);
            alarmClose.setContentText(R.string.on2);
        } else {
            // Cancel dismisses without change; only the positive button hands control to
            // AlarmCloseConfirmListener with this fragment.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.note);
            builder.setMessage(R.string.note_close_alarm_dialog);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.ok, new AlarmCloseConfirmListener(this));
            builder.show();
        }
    }

    /**
     * 生成二维码
     *
     * @throws Exception
     */
    @SuppressLint("NewApi")
    public Bitmap createQRCodeBitmap() throws Exception {

        // Encodes the trimmed app URI as a QR code with a margin of 2, paints a 24-pixel logo over
        // its centre and makes pixels outside each corner arc transparent; an empty URI throws
        // before any drawing.
        String contents = AppConfig.getAppConfig(mContext).getAppUri().trim();
        if (contents.length() == 0)
            throw new Exception("APP Uri is error");

        // The string is turned into bytes with the default charset and read back as ISO-8859-1, so
        // each byte becomes one char passed to the encoder.
        contents = new String(contents.getBytes(), "ISO-8859-1");
        // Below API 21 the icon is loaded through Resources.getDrawable, and from API 21 through
        // Context.getDrawable.
        if (Build.VERSION.SDK_INT < 21)//API 21
            mLogoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
        else
            mLogoBitmap = ((BitmapDrawable) mContext.getDrawable(R.drawable.ic_launcher)).getBitmap();
        Matrix matrix = new Matrix();
        // The scale maps the icon to 24 pixels per side; a 96-pixel icon, for example, gets 24 /
        // 96 = 0.25 in each direction.
        float scaleWidth = ((float) 24) / mLogoBitmap.getWidth();
        float scaleHeight = ((float) 24) / mLogoBitmap.getHeight();
        matrix.setScale(scaleWidth, scaleHeight);
        mLogoBitmap = Bitmap.createBitmap(mLogoBitmap, 0, 0, mLogoBitmap.getWidth(), mLogoBitmap.getHeight(), matrix, false);
        // Hints passed to QRCodeWriter; MARGIN 2 sets the quiet-zone width used by the encoder.
        Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
        hst.put(EncodeHintType.MARGIN, 2);

        BitMatrix matrix2 = new QRCodeWriter().encode(contents,
                BarcodeFormat.QR_CODE, QRCODE_WIDTH, QRCODE_HEIGHT, hst);// 生成二维码矩阵信息

        // getEnclosingRectangle returns left, top, width and height of the set modules; only left
        // and top are used below, as the size of the corner margins.
        int[] newarea = matrix2.getEnclosingRectangle();


        // The matrix may differ from the 192 requested, so all pixel loops use the sizes it
        // reports.
        int width = matrix2.getWidth();
        int height = matrix2.getHeight();

        Log.i(TAG, "create qrcode width = " + width);
        Log.i(TAG, "create qrcode height = " + height);

        // halfW and halfH are the centre; with width 192, halfW is 96.
        int halfW = width / 2;
        int halfH = height / 2;

        // One ARGB int per pixel in row-major order, so pixel (x, y) sits at index y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The bounds are strict, so x runs from halfW - 11 to halfW + 11; with halfW 96
                // that is 85 to 107, 23 columns.
                if (x > halfW - IMAGE_HALF_WIDTH && x < halfW + IMAGE_HALF_WIDTH && y > halfH - IMAGE_HALF_WIDTH && y < halfH + IMAGE_HALF_WIDTH) {
                    // Subtracting halfW and adding 12 maps x 85..107 to logo columns 1..23, inside
                    // the 24-pixel logo; the same holds for rows.
                    pixels[y * width + x] = mLogoBitmap.getPixel(x - halfW + IMAGE_HALF_WIDTH, y - halfH + IMAGE_HALF_WIDTH);
                } else {
                    // Outside the logo window, set modules get the fixed module color and clear
                    // ones become opaque white.
                    pixels[y * width + x] = matrix2.get(x, y) ? 0xff262f22 : 0xffFFFFFF;
                }
                // 四角圆角
                if (x < newarea[0] && y < newarea[1]
                        && (x - newarea[0]) * (x - newarea[0]) + (y - newarea[1]) * (y - newarea[1]) > newarea[0] * newarea[1]) {
                    // Top-left corner: within the left and top margins, a pixel whose squared
                    // distance from (left, top) exceeds left * top becomes transparent; with left
                    // and top both 10, (0, 0) gives 200 > 100 and is cleared, while (5, 5) gives
                    // 50 and stays.
                    pixels[y * width + x] = 0;
                }
                // Bottom-left corner, the same test measured from (left, height - top).
                if (x < newarea[0] && y > height - newarea[1]
                        && (x - newarea[0]) * (x - newarea[0]) + (y + newarea[1] - height) * (y + newarea[1] - height) > newarea[0] * newarea[1]) {
                    pixels[y * width + x] = 0;
                }
                // Top-right corner, the same test measured from (width - left, top).
                if (x > width - newarea[0] && y < newarea[1]
                        && (x + newarea[0] - width) * (x + newarea[0] - width) + (y - newarea[1]) * (y - newarea[1]) > newarea[0] * newarea[1]) {
                    pixels[y * width + x] = 0;
                }
                // Bottom-right corner, the same test measured from (width - left, height - top);
                // these use the top-left margins for every corner.
                if (x > width - newarea[0] && y > height - newarea[1]
                        && (x + newarea[0] - width) * (x + newarea[0] - width) + (y + newarea[1] - height) * (y + newarea[1] - height) > newarea[0] * newarea[1]) {
                    pixels[y * width + x] = 0;
                }
            }
        }
        Bitmap bitmap = null;
        // ARGB_8888 keeps the alpha channel, so the pixels zeroed at the corners stay transparent.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Routes every result for this fragment; the door view request is handled before the result
     * code is checked, any other non-OK result ends the method, and OK results are dispatched by
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // AppConfig is fetched once and reused by all branches below.
        AppConfig config = AppConfig.getAppConfig(mContext);
        // Runs whatever the result code: closes both door view sockets if still open and clears
        // AppContext.isDoorView, undoing the doorView_open click.
        if (requestCode == DOORVIEW_MODE) {
            Log.d(TAG, "requestCode == DOORVIEW_MODE");
            if (socket_recv_video != null && !socket_recv_video.isClosed())
                socket_recv_video.close();
            if (socket_recv_broadcast != null && !socket_recv_broadcast.isClosed())
                socket_recv_broadcast.close();
            AppContext.isDoorView = false;
            Toast.makeText(mContext, R.string.quit_door_view_mode, Toast.LENGTH_SHORT).show();
        } else if (resultCode != RESULT_OK) {
            // Only a failed screen-lock activation gets a message; other cancelled requests return
            // silently.
            if (requestCode == ACTIVATE_SCREEN_LOCK) {
                Toast.makeText(mContext, R.string.activate_change_screen_unlock_password_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            // Every single-choice result carries the chosen index in the CHECKED extra, and the
            // defaults differ per case (1 for mode and animation time, 0 for the rest).
            switch (requestCode) {
                case REQUEST_CODE_RINGTONE:
                    saveRingtoneUri(data);
                    break;
                case WAITING_MODE:
                    // A mode equal to the stored one makes no change.
                    int mode = data.getIntExtra("CHECKED", 1);
                    if (config.getDoorViewWaitingMode() != mode) {
                        // Mode 0 needs the lock-screen device admin to be active; if it is not, a
                        // dialog hands over to ActivateScreenLockListener and the mode is stored
                        // only in the ACTIVATE_SCREEN_LOCK case below.
                        if (mode == 0) {
                            //激活策略
                            policyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            componentName_lockScreen = new ComponentName(getActivity(), MyAdmin_LockScreen.class);
                            // When the admin is already active, mode 0 is stored and shown right
                            // away.
                            if (!policyManager.isAdminActive(componentName_lockScreen)) {
                                new AlertDialog.Builder(getActivity())
                                        .setCancelable(false)
                                        .setTitle(R.string.note)
                                        .setMessage(R.string.note_activate_change_screen_unlock_password)
                                        .setPositiveButton(R.string.ok, new ActivateScreenLockListener(this))
                                        .show();
                            } else {
                                config.setDoorViewWaitingMode(mode);
                                waitingMode.setContentText(getString(doorViewWaitingMode[mode]));
                            }
                        } else {
                            config.setDoorViewWaitingMode(mode);
                            waitingMode.setContentText(getString(doorViewWaitingMode[mode]));
                        }
                    }
                    break;

                // A successful activation result stores mode 0 and updates the label.
                case ACTIVATE_SCREEN_LOCK:
                    config.setDoorViewWaitingMode(0);
                    waitingMode.setContentText(getString(doorViewWaitingMode[0]));
                    break;

                case WAITING_PICTURE_SELECT:
                    // Option 1 first opens PickPhotoActivity and stores nothing yet; the choice is
                    // saved only when WAITING_PICTURE_SELECT_END returns OK.
                    int select = data.getIntExtra("CHECKED", 0);
                    if (select == 1) {
                        pickImages();
                    } else {
                        config.setDoorViewWaitingPictureSelect(select);
                        waitingPictureSelect.setContentText(doorViewWaitingPictureSelect[select]);
                        // Going back to the default option clears the stored picture paths and
                        // hides the gallery-only rows.
                        config.setDoorViewWaitingPicturePaths(null);
                        defaultWaitingPictureUI();
                    }

                    break;
                // Shows the gallery option with the directory read from AppConfig, then stores
                // option 1 if it was not already.
                case WAITING_PICTURE_SELECT_END:
                    if (resultCode == RESULT_OK) {
                        waitingPictureSelect.setContentText(doorViewWaitingPictureSelect[1]);
                        waitingPictureSelect.appendContentText("  " + config.getDoorViewWaitingPictureDirectory());
                        if (config.getDoorViewWaitingPictureSelect() != 1) {
                            config.setDoorViewWaitingPictureSelect(1);
                        }
                        pickPictureFromGalleryUI();
                    }

                    break;
                case WAITING_PICTURE_ANIMATION:
                    // A changed animation index is saved, labelled and passed to animationUI,
                    // which shows or hides the time row.
                    select = data.getIntExtra("CHECKED", 0);
                    if (config.getDoorViewWaitingPictureAnimation() != select) {
                        config.setDoorViewWaitingPictureAnimation(select);
                        waitingPictureAnimation.setContentText(doorViewWaitingPictureAnimation[select]);
                        animationUI();
                    }
                    break;
                case WAITING_PICTURE_ANIMATION_TIME:
                    // A changed animation-time index only changes its label; no other rows depend
                    // on it.
                    select = data.getIntExtra("CHECKED", 1);
                    if (config.getDoorViewWaitingPictureAnimationTime() != select) {
                        config.setDoorViewWaitingPictureAnimationTime(select);
                        waitingPictureAnimationTime.setContentText(doorViewWaitingPictureAnimationTime[select]);
                    }
                    break;
                case WAITING_PICTURE_ANIMATION_INTERVAL_TIME:
                    // A changed interval is saved and labelled, and pictureChangeUI updates the
                    // animation rows since interval 0 hides them.
                    select = data.getIntExtra("CHECKED", 0);
                    if (config.getDoorViewWaitingPictureAnimationIntervalTime() != select) {
                        config.setDoorViewWaitingPictureAnimationIntervalTime(select);
                        waitingPictureAnimationIntervalTime.setContentText(doorViewWaitingPictureAnimationIntervalTime[select]);
                        pictureChangeUI();
                    }
                    break;
                default:
                    Log.i(TAG, "Unhandled request code in onActivityResult: " + requestCode);
                    break;
            }
        }

    }

    /**
     * Dispatches clicks by view id: simple flags are toggled in place, and other rows open a
     * dialog, picker or activity whose result comes back through onActivityResult.
     */
    @Override
    @SuppressLint({"NewApi", "ResourceType"})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_message:
                // Clearing happens only through the positive button, handed to
                // ClearMessagesClickListener with this fragment.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.note)
                        .setMessage(R.string.sure_to_clear_message)
                        .setPositiveButton(R.string.ok, new ClearMessagesClickListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.alarmSound:
                // From API 23 without the write-settings permission, the system settings screen
                // for this package opens instead of the picker, and the row must be tapped again
                // afterwards.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.System.canWrite(mContext)) {
                        select_music_type = 1;
                        launchRingTonePicker();
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    select_music_type = 1;
                    launchRingTonePicker();
                }
                break;
            case R.id.alarmVibrate:
                toggleVibrate();
                break;
            case R.id.alarm_close:
                toggleAlarmClose();
                break;
            case R.id.pic_path:
                // The chooser starts at the stored picture path and reports back through
                // onSelectDirectory or onCancelChooser, which both dismiss mDialog.
                mDialog = DirectoryChooserFragment.newInstance("telraria", AppConfig.getAppConfig(mContext).getPicPath());
                mDialog.setDirectoryChooserListener(this);
                mDialog.show(getChildFragmentManager(), null);
                break;

            case R.id.doorView_open:
                // The flag is set before the sockets are opened and is cleared again when the door
                // view activity returns under DOORVIEW_MODE.
                AppContext.isDoorView = true;
                try {
                    // Each socket is created unbound so setReuseAddress can be applied before
                    // bind; InetSocketAddress with only a port binds the wildcard address.
                    socket_recv_broadcast = new DatagramSocket(null);
                    socket_recv_broadcast.setReuseAddress(true);
                    // The two sockets bind fixed ports 5099 and 5678.
                    socket_recv_broadcast.bind(new InetSocketAddress(5099));
                    socket_recv_video = new DatagramSocket(null);
                    socket_recv_video.setReuseAddress(true);
                    socket_recv_video.bind(new InetSocketAddress(5678));
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                // The activity starts even if binding failed, because the SocketException is only
                // printed.
                startActivityForResult(new Intent(mContext, DoorViewActivity.class), DOORVIEW_MODE);

                break;
            case R.id.doorViewMessages:
                getContext().startActivity(new Intent(getContext(), DoorViewMessageActivity.class));
                break;
            case R.id.waiting_mode:
                // Each single-choice dialog gets the option array and the current stored index,
                // and this fragment as target with its request code, so its choice comes back to
                // onActivityResult.
                SingleChoiceDialog mode = SingleChoiceDialog.newInstance(R.string.waiting_mode, doorViewWaitingMode, null, AppConfig.getAppConfig(mContext).getDoorViewWaitingMode());
                mode.setTargetFragment(this, WAITING_MODE);
                mode.show(getFragmentManager(), "dialog_waiting_mode");
                break;
            case R.id.alarm_audio:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.System.canWrite(mContext)) {
                        select_music_type = 2;
                        launchRingTonePicker();
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    select_music_type = 2;
                    launchRingTonePicker();
                }
                break;
            case R.id.waiting_picture_select:
                SingleChoiceDialog select = SingleChoiceDialog.newInstance(R.string.waiting_picture_select, doorViewWaitingPictureSelect, null, AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureSelect());
                select.setTargetFragment(this, WAITING_PICTURE_SELECT);
                select.show(getFragmentManager(), "dialog_waiting_picture_select");
                break;
            case R.id.waiting_picture_animation:
                SingleChoiceDialog animation = SingleChoiceDialog.newInstance(R.string.waiting_picture_animation, doorViewWaitingPictureAnimation, null, AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimation());
                animation.setTargetFragment(this, WAITING_PICTURE_ANIMATION);
                animation.show(getFragmentManager(), "dialog_waiting_picture_animation");
                break;
            case R.id.waiting_picture_animation_time:
                SingleChoiceDialog time = SingleChoiceDialog.newInstance(R.string.waiting_picture_animation_time, doorViewWaitingPictureAnimationTime, null, AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimationTime());
                time.setTargetFragment(this, WAITING_PICTURE_ANIMATION_TIME);
                time.show(getFragmentManager(), "dialog_waiting_picture_animation_time");
                break;
            case R.id.waiting_picture_animation_interval_time:
                SingleChoiceDialog interval = SingleChoiceDialog.newInstance(R.string.waiting_picture_animation_interval_time, doorViewWaitingPictureAnimationIntervalTime, null, AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureAnimationIntervalTime());
                interval.setTargetFragment(this, WAITING_PICTURE_ANIMATION_INTERVAL_TIME);
                interval.show(getFragmentManager(), "dialog_waiting_picture_animation_interval_time");
                break;
            // Flips the full-screen flag and sets the yes or no label to match.
            case R.id.picture_scale_full_screen:
                if (AppConfig.getAppConfig(mContext).getDoorViewWaitingPictureScaleFullScreen()) {
                    AppConfig.getAppConfig(mContext).setDoorViewWaitingPictureScaleFullScreen(false);
                    waitingPictureScaleFullScreen.setContentText(R.string.no);
                } else {
                    AppConfig.getAppConfig(mContext).setDoorViewWaitingPictureScaleFullScreen(true);
                    waitingPictureScaleFullScreen.setContentText(R.string.yes);
                }
                break;
            case R.id.home_network_check:
                startActivity(new Intent(mContext, HomeNetworkCheckActivity.class));
                break;

            case R.id.helpExpandableButton:
                Intent helpIntent = new Intent(getContext(), HelpActivity.class);
                helpIntent.setPackage("com.telraria.smarthome");
                // The help page number depends on the first letter of the first device's feed id:
                // J gives 7, M gives 8, H gives 9, and any other letter or an empty device list
                // gives 6.
                List<Deviceinfo> arrayList = mDeviceListManager.getDeviceList();
                if (arrayList != null && arrayList.size() > 0) {
                    if (arrayList.get(0).getFeedId().startsWith("J")) {
                        helpIntent.putExtra("help", 7);
                    } else if (arrayList.get(0).getFeedId().startsWith("M")) {
                        helpIntent.putExtra("help", 8);
                    } else if (arrayList.get(0).getFeedId().startsWith("H")) {
                        helpIntent.putExtra("help", 9);
                    } else {
                        helpIntent.putExtra("help", 6);
                    }
                } else {
                    helpIntent.putExtra("help", 6);
                }
                // Started through the object getContext returns with request code 0, which no case
                // in this fragment's onActivityResult handles.
                getContext().startActivityForResult(helpIntent, 0);
                break;

        }


    }

    /**
     * Enables the options menu so onCreateOptionsMenu runs and sets up the action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Inflated without attaching to the container; the fragment returns the view so the
        // framework attaches it.
        parentView = inflater.inflate(R.layout.fragment_settings, container, false);
        appContext = (AppContext) getActivity().getApplication();

        // Registered here and removed in onDestroy; until then onDataBaseChanged may refresh the
        // message count.
        DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance.addObserver(this);
        // mHMessageManager must be set before setUpViews, since updateMessageSize reads it.
        mHMessageManager = MessageListManager.getInstance(null);

        // Runs before mDeviceListManager is assigned below, so code reached from setUpViews must
        // not use the device list manager.
        setUpViews();

        selectDeviceSettings = (ExpandableButton) parentView.findViewById(R.id.device_settings);
        // mDeviceListManager is kept for the help click, which reads the device list again.
        mDeviceListManager = DeviceListManager._instance;
        // Each device gets a row showing its name, with the switch hidden and a
        // DeviceDetailOpenListener built with this fragment and that device.
        if (mDeviceListManager.getDeviceList().size() > 0) {
            for (int i = 0; i < mDeviceListManager.getDeviceList().size(); i++) {
                TitleAndSwitchView device = new TitleAndSwitchView(mContext, null);
                device.setTitleText(mDeviceListManager.getDeviceList().get(i).getDeviceName());
                device.setSwitchVisibility(false);
                selectDeviceSettings.addView(device);
                Deviceinfo deviceinfo = mDeviceListManager.getDeviceList().get(i);
                device.setOnClickListener(new DeviceDetailOpenListener(this, deviceinfo));
            }
        } else {
            // With no devices a single row with the no-device label is added, and it has no click
            // listener.
            TitleAndSwitchView noDevice = new TitleAndSwitchView(mContext, null);
            noDevice.setTitleText(R.string.no_device);
            noDevice.setSwitchVisibility(false);
            selectDeviceSettings.addView(noDevice);
        }

        return parentView;
    }

    /**
     * Removes clearMessage from AsyncHandler.sHandler so a pending clear does not run after the
     * fragment is gone, and unregisters the observer added in onCreateView.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        AsyncHandler.sHandler.removeCallbacks(clearMessage);
        DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance.removeObserver(this);
    }

    @Override
    public void onDestroyOptionsMenu() {

    }

    /**
     * Refreshes the message count for any change to the message table, and for deletes from the
     * device table.
     */
    @Override
    public void onDataBaseChanged(DataBaseTable table, Action action) {
        if (table.equals(DataBaseTable.MESSAGE)) {
            updateMessageSize();
        } else if (table.equals(DataBaseTable.DEVICE) && action.equals(Action.DELETE)) {
            updateMessageSize();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * onResume and onPause pair MobclickAgent.onPageStart and onPageEnd under TAG, so each visible
     * period is counted as one page view.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * The home button acts as back; returning false lets other handlers also see the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                  getContext().onBackPressed();
            default:
                break;
        }

        return false;
    }

    /**
     * The label is updated before saving, so it shows the new path even if setPicPath throws; the
     * dialog is dismissed in both cases.
     */
    @Override
    public void onSelectDirectory(String path) {
        picPath.setContentText(path);
        try {
            AppConfig.getAppConfig(mContext).setPicPath(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDialog.dismiss();
    }

    /**
     * Cancelling only dismisses the chooser and leaves the stored path unchanged.
     */
    @Override
    public void onCancelChooser() {
        mDialog.dismiss();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * 获取文件的大小
     */
    @SuppressWarnings("resource")
    private long getFileSize(File file) {
        // A null file gives 0; a directory gives the sum of its entries, found recursively.
        long size = 0;
        if (file != null) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    size += getFileSize(f);
                }
            } else {
                try {
                    InputStream in = new FileInputStream(file);
                    // The size of a plain file is taken from available() on a newly opened stream;
                    // if opening fails the exception is printed and 0 is returned.
                    size = in.available();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Starts an ApkDownloadThread with this fragment and the given arguments, and returns without
     * waiting for it.
     */
    public final void downloadApkFile(String serverPath,int versionCode, File targetFile,String packageName){
        new ApkDownloadThread(this,serverPath,versionCode,targetFile,packageName).start();
    }
}
