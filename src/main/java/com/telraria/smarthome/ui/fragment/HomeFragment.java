/*
 * Runs the home screen that lists the user's devices and decides whether a share panel or the
 * default viewerpager area is shown. The device list, unread-message indicator and no-device
 * panels are refreshed from database-change and connection callbacks, and from onResume. The first
 * time a view is created while AppContext.isFirstEnterApp is set, onCreateView runs a series of
 * blocking startup checks: app update, per-device client status, statistics upload, cloud-storage
 * expiry, a device-ID check, system-time check and share setup. Background threads and listeners
 * report back through mHandler messages that UpdateMessageHandler handles. onCreate must run
 * before onCreateView, because the view setup uses the managers and adapter created there.
 */
package com.telraria.smarthome.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIAlarming;
import com.telraria.smarthome.accessApi.APICheckUpdate;
import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.adapter.DeviceAdapter;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;
import com.telraria.smarthome.ui.DeviceConnectionSubject;
import com.telraria.smarthome.ui.IDeviceConnectionObserver;
import com.telraria.smarthome.ui.activity.AddDeviceActivity;
import com.telraria.smarthome.ui.activity.BeadFragmentActivity;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.view.GuideView;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;

import unnamed.ApkDownloadThread;
import unnamed.GuideViewClickHandler;
import unnamed.HelpClickListener;
import unnamed.HomeDeviceListUpdater;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.AddDeviceClickListener;
import unnamed.NoDeviceHelpClickListener;
import unnamed.ShareBroadcastReceiver;
import unnamed.ShareClickListener;
import unnamed.ShareContentFetcher;
import unnamed.ShareStatisticsRunnable;
import unnamed.SharedClientDeleteThread;
import unnamed.StringHelper;
import unnamed.UpdateMessageHandler;
import unnamed.CloudStorageExpiryListener;
import unnamed.OtherPhoneConfigThread;

public class HomeFragment extends BeadFragment implements IDataBaseObserver, IDeviceConnectionObserver {
    public static final String TAG = "HomeFragment";
    public final boolean DEBUG = true;
    public AppContext appContext;
    public View parentView;
    public ListView mDeviceListView;
    public DeviceAdapter mDeviceAdapter;
    public ImageView homeStatus;
    public Context mContext;
    public MessageListManager mHMessageListManager;
    public DeviceListManager mDeviceListManager;
    // 是否是英文版
    public boolean isEnglishVersion = false;
    // shareDeviceId为可以用来分享的设备Id，有且只有一台设备有效
    public String shareDeviceId = "";
    /**
     * Every background result (update data, toasts, share text and statistics, show or hide share)
     * is posted here with one of the message codes below, so that UpdateMessageHandler applies it
     * on the handler's thread.
     */
    public Handler mHandler = new Handler(new UpdateMessageHandler(this));
    /**
     * The "what" codes for mHandler. The value 3 is not defined here, so a new code must not
     * collide with the existing values.
     */
    public static final int APP_UPDATE = 0;
    public static final int UPDATE_WITH_MOBILE_NETWORK = 1;
    public static final int APP_UPDATE_FAIL = 2;
    public static final int SHOW_TOAST = 4;
    public static final int UPDATE_SHARE_NOTE = 5;          // handler 消息：更新分享文字
    public static final int UPDATE_SHARE_STATISTICS = 6;    // handler 消息：更新分享统计数字
    public static final int HIDE_SHARE = 7;                 // handler 消息：隐藏分享文字
    public static final int SHOW_SHARE = 8;                 // handler 消息：显示分享文字
    // 分享状态：0表示不显示，1表示显示
    public static int SHARE_STATE = 1;
    // 安装超过一天后才显示分享
    public static final long SHOW_SHARE_TIME = 86400000;
    // 启动分享正在获取用户分享内容的标志
    public boolean isGettingShareContent = false;

    public ViewFlipper viewFlipper;
    // 上传设备统计的间隔时间
    public static final long NOTIFY_RENEWAL_TIME = 604800000;
    // 引导界面
    public GuideView guideViewDevice;

    public LinearLayout ll_viewerpager;

    public LinearLayout ll_share;

    public TextView shareToWX;

    // 分享信息布局
    public LinearLayout ll_share_statistics;
    // 分享数字
    public TextView shareStatistics;
    // 分享点点布局
    public LinearLayout ll_click_count;
    // 分享数字各点
    public FontAwesomeText clickNum1;
    public FontAwesomeText clickNum2;
    public FontAwesomeText clickNum3;
    public FontAwesomeText clickNum4;
    public FontAwesomeText clickNum5;

    public LinearLayout ll_no_device;
    public TextView tv_add;

    public LinearLayout ll_no_device_help;
    public TextView tv_no_device_help;

    public LinearLayout ll_device_help;
    public TextView tv_device_help;

    public Wait4aWhileFragment wait4aWhileFragment;

    public BroadcastReceiver brReceiver;
    public IntentFilter mFilter;

    /**
     * 检查APP是否有新版本，有则通知handler
     */
    private void checkAPPUpdate() {
        // Called synchronously from onCreateView. A null result means no newer version, so no
        // message is sent.
        JsonObject updateData = APICheckUpdate.checkAppUpdate(new Object());
        if (updateData == null) {
            Log.d(TAG, "[AppUpdate]there is no new version for APP");
        } else {
            // The update JSON travels as a string under the "APP_UPDATE_DATA" key, so the handler
            // side must parse it back using that same key.
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("APP_UPDATE_DATA", updateData.toString());
            msg.setData(data);
            msg.what = APP_UPDATE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the work to the main handler instead of running inline, so the no-device panels are
     * updated on the thread that MainHandler serves, after the current callback returns.
     */
    public final void checkNoDeviceUpdate() {
        // 没有设备的界面显示与更新
        MainHandler.getInstance().post(new HomeDeviceListUpdater(this));
    }

    /**
     * 在后台线程中执行APK文件下载
     */
    public final void downloadApkFile(String url, int versionCode, File appDir, String md5) {
        // Starts a new thread on every call, and nothing here prevents two downloads from running
        // at once. The url, version code, target directory and md5 value are handed to
        // ApkDownloadThread unchanged.
        new ApkDownloadThread(this, url, versionCode, appDir, md5).start();
    }


    // init the action bar
    private void initActionBar() {
        // The host must be a BeadFragmentActivity with a support action bar; any other host makes
        // this cast throw.
        ActionBar actionBar = ((BeadFragmentActivity) getContext()).getSupportActionBar();
        // The second argument is a mask, so only the logo and home-as-up bits are switched on and
        // every other display option keeps its current value.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(((BeadFragmentActivity) getContext()).getString(R.string.title_home));
        actionBar.setSubtitle(null);
    }


    // setup the views
    private void setUpViews() {
        // Runs only once the device list manager reports itself updated. It creates the shared
        // MainActivity.dialog lazily so the visibility check never sees null, then dismisses the
        // dialog if it is showing.
        if (mDeviceListManager.isUpdated()) {
            if (MainActivity.dialog == null) {
                MainActivity.dialog = Wait4aWhileFragment.newInstance(1);
            }
            if (MainActivity.dialog.isVisible()) {
                MainActivity.dialog.dismiss();
            }
        }
    }

    // 显示添加指导
    private void showAddDeviceGuide() {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView myView = new ImageView(mContext);
        myView.setImageResource(R.drawable.guide_add_device);
        myView.setLayoutParams(mParams);
        // The guide target is placed relative to the status bar, the action bar and the screen
        // size. For example, with a first screen-size value of 1080, an action bar height of 144
        // and a status bar height of 72, the positions are 946, 77, 134 and 134.
        int statusBarHeight = Utils.getStatusBarHeight(mContext);
        int actionBarHeight = ((BeadFragmentActivity) getContext()).getSupportActionBar().getHeight();
        int[] position = Utils.getScreenSize(mContext);
        guideViewDevice = GuideView.Builder
                .newInstance(mContext)
                .setTargetPositions(position[0] - actionBarHeight + 10, statusBarHeight + 5, actionBarHeight - 10, actionBarHeight - 10)
                .setCustomGuideView(myView)
                .setDirction(GuideView.Direction.BOTTOM_RIGHT2CENTER)
                .setShape(GuideView.MyShape.CIRCLE)
                .setBgColor(ContextCompat.getColor(mContext, R.color.shadow))
                .setOnclickListener(new GuideViewClickHandler(this))
                .build();
        guideViewDevice.show();
    }

    // 更改计数
    public void changeClickNum(int clickCount) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage() + "-" + locale.getCountry();
        // The language tag is built as "language-country", for example "en-US". Any tag containing
        // "en" skips the share statistics and shows the viewerpager area instead.
        if (language.contains("en")) {
            ll_viewerpager.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.GONE);
        } else {
            // Codes the click count into five dots: the first clickCount dots get the success
            // colour and the rest stay dark gray. For example, 3 colours dots 1–3 and greys dots
            // 4–5. A count of -1 hides the statistics row. Negative values other than -1 change
            // nothing.
            if (clickCount == -1) {
                ll_share_statistics.setVisibility(View.GONE);
            } else if (clickCount == 0) {
                ll_share_statistics.setVisibility(View.VISIBLE);
                clickNum1.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum2.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum3.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum4.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum5.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
            } else if (clickCount == 1) {
                ll_share_statistics.setVisibility(View.VISIBLE);
                clickNum1.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum2.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum3.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum4.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum5.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
            } else if (clickCount == 2) {
                ll_share_statistics.setVisibility(View.VISIBLE);
                clickNum1.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum2.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum3.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum4.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum5.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
            } else if (clickCount == 3) {
                ll_share_statistics.setVisibility(View.VISIBLE);
                clickNum1.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum2.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum3.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum4.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                clickNum5.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
            } else if (clickCount == 4) {
                ll_share_statistics.setVisibility(View.VISIBLE);
                clickNum1.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum2.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum3.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum4.setTextColor(ContextCompat.getColor(mContext, R.color.bbutton_success));
                clickNum5.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
            } else if (clickCount >= 5) {
                //隐藏正常分享文案
                ll_viewerpager.setVisibility(View.VISIBLE);
                // Five or more clicks hide the share panel entirely and fall back to the
                // viewerpager area.
                ll_share.setVisibility(View.GONE);
            }
        }
    }

    // 检查可用于分享的设备Id，取以B开头的新设备的feedId
    public void checkShareDeviceId() {
        // Chooses at most one shareable device ID and stores it in AppConfig. The ID must start
        // with "B" and pass isNewDevice. The method then updates the panels and, for a device
        // whose cloud-storage state is 0, fetches share content and statistics on background
        // threads.
        AppConfig appConfig = AppConfig.getAppConfig(mContext);
        List<Deviceinfo> deviceList = mDeviceListManager.getDeviceList();
        // With no devices, the stored share ID is cleared.
        if (deviceList == null || deviceList.size() == 0) {
            shareDeviceId = "";
            appConfig.setShareDeviceId(shareDeviceId);
        }
        // A single device is used only if it is a "B" device that passes isNewDevice. The config
        // is written only when the ID differs from the stored one. Any other single device clears
        // the share ID.
        if (deviceList.size() == 1) {
            shareDeviceId = deviceList.get(0).getFeedId();
            if (deviceList.get(0).getFeedId().startsWith("B") && isNewDevice(shareDeviceId)) {
                String deviceIdTmp = appConfig.getShareDeviceId();
                if (!shareDeviceId.equals(deviceIdTmp)) {
                    appConfig.setShareDeviceId(shareDeviceId);
                }
            } else {
                shareDeviceId = "";
                appConfig.setShareDeviceId(shareDeviceId);
            }
        }
        // With several devices, any ID starting with "J" or "H" disables sharing for the whole
        // list. Note that in that case the ID is still written to the config below.
        if (deviceList.size() > 1) {
            boolean jInhNum = false;
            for (Deviceinfo deviceinfo : deviceList) {
                String deviceIdtmp = deviceinfo.getFeedId();
                if (deviceIdtmp.startsWith("J") || deviceIdtmp.startsWith("H")) {
                    jInhNum = true;
                    break;
                }
            }
            if (jInhNum) {
                shareDeviceId = "";
            } else {
                boolean getCammaId = false;
                // Tracing the list [X1, B-new-1, B-new-2 (stored ID)]: X1 is not "B" and nothing
                // has been found yet, so the result is "". B-new-1 is the first eligible device,
                // so it is taken and getCammaId is set. B-new-2 matches the stored ID, so it wins
                // and the loop breaks. The result is B-new-2.
                for (Deviceinfo deviceinfo : deviceList) {
                    String deviceIdtmp = deviceinfo.getFeedId();
                    if (deviceIdtmp.equals(appConfig.getShareDeviceId()) && (deviceIdtmp.startsWith("B") && isNewDevice(deviceIdtmp))) {
                        shareDeviceId = deviceIdtmp;
                        break;
                    } else if (deviceIdtmp.startsWith("B") && isNewDevice(deviceIdtmp) && !getCammaId) {
                        shareDeviceId = deviceIdtmp;
                        getCammaId = true;
                    } else if (!deviceIdtmp.startsWith("B") && !getCammaId) {
                        shareDeviceId = "";
                    }
                }
            }
            appConfig.setShareDeviceId(shareDeviceId);
        }
        // 根据情况重新显示图片
        if (shareDeviceId.equals("")) {
            // An empty share ID always means the viewerpager area is shown and the share panel is
            // hidden.
            ll_viewerpager.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.GONE);
        } else if (shareDeviceId.startsWith("B") && isNewDevice(shareDeviceId)) {
            // Only a cloud-storage state of 0 shows the share panel. Any other state keeps the
            // viewerpager area.
            if (appConfig.getCloudStorageState(shareDeviceId) == 0) {
                ll_viewerpager.setVisibility(View.GONE);
                ll_share.setVisibility(View.VISIBLE);
                // Share content is refetched when the config flags it for refresh or when no note
                // is stored yet.
                if (appConfig.getShareContentFlag(shareDeviceId) || appConfig.getShareNote(shareDeviceId).equals("")) {
                    isGettingShareContent = true;
                    new Thread(getShareContent).start();
                }
                // 最多等待约1秒获取分享内容
                int count = 0;
                // Waits on the calling thread, checking the flag every 100 ms. After 11 checks
                // (about 1.1 s) it clears the flag itself and stops waiting, whether or not the
                // fetch has finished.
                while (isGettingShareContent) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    if (count > 10) {
                        isGettingShareContent = false;
                        break;
                    }
                }
                // Statistics are always requested after the wait, whether or not the content fetch
                // finished in time.
                new Thread(getShareStatistics).start();
            } else {
                ll_viewerpager.setVisibility(View.VISIBLE);
                ll_share.setVisibility(View.GONE);
            }
        }
    }

    // 获取分享数字信息
    public Runnable getShareStatistics = new ShareStatisticsRunnable(this);

    // 获取分享内容信息
    public Runnable getShareContent = new ShareContentFetcher(this);


    /**
     * Looks only at the sixth character, so feedId must be at least six characters long or
     * substring throws. A character sorting at or below "3" (case-insensitively) gives false;
     * anything after it, such as "4" or a letter, gives true. For example, "B0000400" gives true.
     */
    public boolean isNewDevice(String feedId) {
        String typeMark = feedId.substring(5, 6);
        if (typeMark.compareToIgnoreCase("3") <= 0) {
            return false;
        } else if (typeMark.compareToIgnoreCase("4") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否使用网络时间
     */
    @SuppressLint("NewApi")
    public boolean isUseNetworkTime() {
        // Automatic network time is read from Settings.Global, which needs API 17 or higher. A
        // value above 0 means it is enabled. A missing setting, or an older API level, counts as
        // not enabled, which makes onCreateView ask the server for the time.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 17) {
            try {
                return (Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME) > 0);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Only request code 2 with RESULT_OK refreshes the list. Other codes and cancelled results
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // there is a new device to show
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // there have a action bar
        setHasOptionsMenu(true);
        // The fragment must be hosted by MainActivity on an application of type AppContext, since
        // both casts here and in onDestroy assume this.
        appContext = (AppContext) this.getActivity().getApplication();
        mContext = getContext();
        mHMessageListManager = MessageListManager.getInstance(null);
        mDeviceListManager = DeviceListManager._instance;
        // The same listener object is unregistered in onDestroy, so getUpdateListener must keep
        // returning the same listener for the removal to match.
        mDeviceListManager.RegisterUpdateListener(((MainActivity) getContext()).getUpdateListener());
        // register the database change notification
        DataBaseChangedSubject.SingletonHolder.instance.addObserver(this);
        mDeviceAdapter = new DeviceAdapter((BeadFragmentActivity) getContext());
        // Both observer registrations are undone in onDestroy. Without that, the singleton
        // subjects would keep calling back into a destroyed fragment.
        DeviceConnectionSubject.SingletonHolder.instance.addObserver(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // inflate the menu items
        inflater.inflate(R.menu.home, menu);
        // 初始化
        initActionBar();
        // The action bar is set up here instead of in onCreate, because the menu is only created
        // once the activity builds its options menu.
        AppConfig appConfig = AppConfig.getAppConfig(mContext);
        if (appConfig.whetherShowAddGuide()) {
            showAddDeviceGuide();
        }
        if (appConfig.whetherDeleteAllDevice()) {
            // 删除成功后改变标志
            if (APIMasterClient.deleteAllDevice() == 0) {
                // The flag is cleared only when the delete call returns 0. On any other result the
                // delete is retried the next time the menu is created.
                appConfig.setNotDeleteAllDevice();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Every view field is bound here, so methods that touch views (changeClickNum,
        // checkShareDeviceId, onDataBaseChanged and so on) must not run before onCreateView.
        parentView = inflater.inflate(R.layout.fragment_home, container, false);
        homeStatus = (ImageView) parentView.findViewById(R.id.home_indicate);
        mDeviceListView = (ListView) parentView.findViewById(R.id.deviceListv);
        // Multiple-choice mode lets the device list keep several checked rows at once.
        mDeviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mDeviceListView.setAdapter(mDeviceAdapter);
        ll_no_device = (LinearLayout) parentView.findViewById(R.id.ll_no_device);
        tv_add = (TextView) parentView.findViewById(R.id.add_device);
        tv_add.setOnClickListener(new AddDeviceClickListener(this));
        ll_no_device_help = (LinearLayout) parentView.findViewById(R.id.ll_no_device_help);
        tv_no_device_help = (TextView) parentView.findViewById(R.id.tv_no_device_help);
        tv_no_device_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_no_device_help.getPaint().setAntiAlias(true);// 抗锯齿
        tv_no_device_help.setOnClickListener(new NoDeviceHelpClickListener(this));
        ll_device_help = (LinearLayout) parentView.findViewById(R.id.ll_device_help);
        tv_device_help = (TextView) parentView.findViewById(R.id.tv_device_help);
        // The help link text depends on the stored device-help state: device_help5 when it is
        // false, device_help6 when it is true.
        if (!AppConfig.getAppConfig(mContext).getDeviceHelpState()) {
            tv_device_help.setText(R.string.device_help5);
        } else {
            tv_device_help.setText(R.string.device_help6);
        }
        tv_device_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_device_help.getPaint().setAntiAlias(true);// 抗锯齿
        tv_device_help.setOnClickListener(new HelpClickListener(this));
        // A fresh dialog instance is kept so that onResume can dismiss it.
        wait4aWhileFragment = Wait4aWhileFragment.newInstance(1);
        // Starts from the stored share ID. checkShareDeviceId may replace it later in this method.
        shareDeviceId = AppConfig.getAppConfig(mContext).getShareDeviceId();
        ll_viewerpager = (LinearLayout) parentView.findViewById(R.id.viewerpager);
        ll_share = (LinearLayout) parentView.findViewById(R.id.ll_share);
        shareToWX = (TextView) parentView.findViewById(R.id.tv_share);
        shareToWX.setOnClickListener(new ShareClickListener(this));
        ll_share_statistics = (LinearLayout) parentView.findViewById(R.id.ll_share_statistics);
        shareStatistics = (TextView) parentView.findViewById(R.id.tv_share_statistics);
        ll_click_count = (LinearLayout) parentView.findViewById(R.id.ll_click_count);
        clickNum1 = (FontAwesomeText) parentView.findViewById(R.id.click_num_1);
        clickNum2 = (FontAwesomeText) parentView.findViewById(R.id.click_num_2);
        clickNum3 = (FontAwesomeText) parentView.findViewById(R.id.click_num_3);
        clickNum4 = (FontAwesomeText) parentView.findViewById(R.id.click_num_4);
        clickNum5 = (FontAwesomeText) parentView.findViewById(R.id.click_num_5);

        // 微信回来后广播接收
        mFilter = new IntentFilter();
        mFilter.addAction("SHARETOWX");
        // The receiver is created and registered only once per instance. It is registered on the
        // application context and unregistered in onDestroy.
        if (brReceiver == null) {
            brReceiver = new ShareBroadcastReceiver(this);
            getActivity().getApplicationContext().registerReceiver(brReceiver, mFilter);
        }

        // The static flag is cleared first, so the startup checks below run only for the first
        // view created while it is set.
        if (AppContext.isFirstEnterApp) {
            AppContext.isFirstEnterApp = false;
            // 启动APP的检查升级
            checkAPPUpdate();

            // A one-element array gives the cloud-storage listener a final holder whose content
            // changes for each device in the loop.
            final String[] feedId = new String[1];
            StringBuilder expiryTimeTitle = new StringBuilder();
            try {
                for (Deviceinfo deviceInfo : mDeviceListManager.getDeviceList()) {
                    feedId[0] = deviceInfo.getFeedId();
                    /**
                     * 查看设备端状态，若被其他手机配置或被主机删除，则提示用户
                     * */
                    int iClientStatus = APIMasterClient.getClientStatus(feedId[0]);
                    // Status codes 0 and 2 enter this branch, but only 0 does the statistics
                    // upload and cloud-storage query. Status 2 does nothing.
                    if (iClientStatus == 0 || iClientStatus == 2) {
                        if (iClientStatus == 0) {
                            // 每隔一段时间上传设备统计
                            try {
                                long lCurTime = System.currentTimeMillis();
                                long lClientUploadTime = AppConfig.getAppConfig(mContext).getUploadTime(feedId[0]);
                                // A stored upload time of 0 means the device has never been timed,
                                // so the clock starts now without uploading. For example, an
                                // upload time recorded 8 days ago exceeds NOTIFY_RENEWAL_TIME and
                                // triggers an upload.
                                if (lClientUploadTime == 0) {
                                    AppConfig.getAppConfig(mContext).setUploadTime(feedId[0], lCurTime);
                                } else {
                                    if ((lCurTime - lClientUploadTime) > NOTIFY_RENEWAL_TIME) {
                                        // 上传客户端的统计
                                        Log.d(TAG, "uploadDeviceStatistics");
                                        uploadDeviceStatistics(mContext, feedId[0]);
                                    }
                                }
                            } catch (Exception e) {
                                // On any failure the upload time is reset to now, so the next
                                // upload attempt is postponed by a full week.
                                AppConfig.getAppConfig(mContext).setUploadTime(feedId[0], System.currentTimeMillis());
                            }
                            final String deviceName = deviceInfo.getDeviceName();
                            // 获取云存储是否到期
                            final StringBuilder cloudStorageAlert = new StringBuilder();
                            Log.d(TAG, "getCloudStorageState");
                            // The listener fills cloudStorageAlert asynchronously. After a 300 ms
                            // sleep, whatever text it has written by then is used, and later text
                            // is missed.
                            APICloudStorage.getCloudStorageState(feedId[0], new CloudStorageExpiryListener(this, cloudStorageAlert, deviceName, feedId));
                            try {
                                Thread.sleep(300);
                                if (!cloudStorageAlert.toString().equals("")) {
                                    if (expiryTimeTitle.toString().equals("")) {
                                        expiryTimeTitle.append(cloudStorageAlert.toString());
                                    } else {
                                        // Alerts are joined with the ideographic comma U+3001. For
                                        // example, alerts "A" and "B" become "A、B", followed by
                                        // the expiry and renewal strings.
                                        expiryTimeTitle.append("\u3001" + cloudStorageAlert.toString());
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (iClientStatus == -1) {
                        // For status -1, a status check is requested for the device and nothing
                        // else happens.
                        APIMasterClient.checkClientStatus(feedId[0]);
                    } else if (iClientStatus == 1) {
                        // Statuses 1 and 3 each start a cleanup thread for the device and show a
                        // long toast made from the device name and a fixed message.
                        new OtherPhoneConfigThread(this, deviceInfo).start();
                        Toast.makeText(mContext, (deviceInfo.getDeviceName() + getString(R.string.other_phone_config_device)), Toast.LENGTH_LONG).show();
                    } else if (iClientStatus == 3) {
                        new SharedClientDeleteThread(this, deviceInfo).start();
                        Toast.makeText(mContext, (deviceInfo.getDeviceName() + getString(R.string.master_delete_shared_client)), Toast.LENGTH_LONG).show();
                    }
                }
                // The combined expiry toast is sent only if at least one device produced an alert.
                if (!expiryTimeTitle.toString().equals("")) {
                    Message msg = Message.obtain();
                    msg.obj = expiryTimeTitle.toString() + getString(R.string.cloud_storage_expiry_time) + getString(R.string.renew_cloud_storage);
                    msg.what = SHOW_TOAST;
                    mHandler.sendMessage(msg);
                }
            } catch (ConcurrentModificationException e) {
                // If the device list changes during the loop, the remaining devices are skipped
                // and the expiry toast above is not sent, because both sit inside this try.
                Log.e(TAG, e.toString());
            }
            // 设备Id升级通知
            List<String> deviceIds = new ArrayList<>();
            // 设备id末尾改变
            deviceIds.add("11C01001");
            deviceIds.add("11C10010");
            deviceIds.add("11C00100");
            deviceIds.add("11C01000");
            deviceIds.add("11C10000");
            deviceIds.add("11C00000");
            deviceIds.add("11C01003");
            deviceIds.add("11C10030");
            deviceIds.add("11C00300");
            deviceIds.add("11C03000");
            deviceIds.add("11C30000");

            boolean updateDeviceId = false;
            StringBuilder upadteIdSb = new StringBuilder();
            List<Deviceinfo> removeDevices = new ArrayList<>();
            for (Deviceinfo deviceInfo : mDeviceListManager.getDeviceList()) {
                // Compares the eight characters at indexes 4 to 11, so every feed ID here must
                // have at least 12 characters. Matching devices are collected first and removed
                // after the loop, so the loop never removes items from the list it is iterating.
                String validateDeviceId = deviceInfo.getFeedId().substring(4, 12);
                if (deviceIds.contains(validateDeviceId)) {
                    updateDeviceId = true;
                    upadteIdSb.append(deviceInfo.getFeedId() + " ");
                    removeDevices.add(deviceInfo);
                }
            }
            if (updateDeviceId) {
                for (Deviceinfo deviceInfo : removeDevices) {
                    appContext.removeDeviceAndMessages(mContext, deviceInfo);
                }
                // The matched IDs, each followed by a space, are combined with the bracket pieces
                // and then with the deviceId_error text, and shown in a dialog with a single OK
                // button.
                String alarmMsg = StringHelper.concat("( ", upadteIdSb, ")").append(getString(R.string.deviceId_error)).toString();
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.note)
                        .setMessage(alarmMsg)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
            // 检查服务器时间是否正确
            if (!isUseNetworkTime()) {
                try {
                    Log.d(TAG, "start get server time");
                    // The server time is multiplied by 1000 before it is compared with
                    // System.currentTimeMillis, so it is treated as seconds. A difference of more
                    // than 8 s on either side queues the wrong-time toast.
                    long serverTime = AccessBase.getTime() * 1000L;
                    Log.d(TAG, "get server time ok");
                    if (Math.abs(serverTime - System.currentTimeMillis()) > 8 * 1000L) {
                        Message msg = Message.obtain();
                        msg.obj = getString(R.string.wrong_system_time);
                        msg.what = SHOW_TOAST;
                        mHandler.sendMessage(msg);
                    }
                } catch (GetResultFromAPIErrorException e) {
                    e.printStackTrace();
                    Log.d(TAG, "get server time error");
                } catch (GetResultFromAPIFailedException e1) {
                    e1.printStackTrace();
                    Log.d(TAG, "get server time error");
                }
            }
            // 分享
            if (AppConfig.getAppConfig(mContext).getAPPInstallTime() == 0) {
                // The first run records the install time and skips sharing. Later first entries
                // call checkShareDeviceId only once more than a day has passed.
                AppConfig.getAppConfig(mContext).setAPPInstallTime(System.currentTimeMillis());
            } else {
                long installTime = AppConfig.getAppConfig(mContext).getAPPInstallTime();
                if ((System.currentTimeMillis() - installTime) > SHOW_SHARE_TIME) {
                    checkShareDeviceId();
                }
            }
        }
        // Runs on every view creation, not only on first entry, so the wait dialog is dismissed as
        // soon as the device list is updated.
        setUpViews();
        return parentView;
    }

    @Override
    public void onDataBaseChanged(DataBaseTable table, Action action) {
        // 添加了设备
        if (table.equals(IDataBaseObserver.DataBaseTable.DEVICE) && action.equals(IDataBaseObserver.Action.INSERT)) {
            // Only a device insert hides the no-device panels. Other changes leave them alone, and
            // onResume re-evaluates them through checkNoDeviceUpdate.
            ll_no_device.setVisibility(View.GONE);
            ll_no_device_help.setVisibility(View.GONE);
        }
        // Every database change refreshes the list and sets the status icon to alarming or normal
        // depending on whether there are unread messages.
        mDeviceAdapter.notifyDataSetChanged();
        if (mHMessageListManager.haveUnReadMessage()) {
            homeStatus.setImageResource(R.drawable.alarming);
        } else {
            homeStatus.setImageResource(R.drawable.normal);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // This mirrors the registrations in onCreate and onCreateView. The receiver unregister
        // assumes onCreateView ran and set brReceiver.
        mDeviceListManager.unRegisterUpdateListener(((MainActivity) getContext()).getUpdateListener());
        DataBaseChangedSubject.SingletonHolder.instance.removeObserver(this);
        DeviceConnectionSubject.SingletonHolder.instance.removeObserver(this);
        getActivity().getApplicationContext().unregisterReceiver(brReceiver);
    }

    @Override
    public void onDeviceConnected() {
        // Connect and disconnect events only redraw the list. Each row's connection state is
        // presumably read from the adapter's own data.
        mDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceDisconnected() {
        mDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // handle the home item click
        if (id == android.R.id.home) {
            ((BeadFragmentActivity) getContext()).onBackPressed();
            // The home item delegates to the activity's back handling and still returns false.
            return false;
        }
        // handle the add action
        if (id == R.id.action_add) {
            Intent addDeviceIntent = new Intent(getContext(), AddDeviceActivity.class);
            // Restricting the intent to the app's own package keeps the add-device screen from
            // resolving to another app.
            addDeviceIntent.setPackage("com.telraria.smarthome");
            result = true;
            // This uses request code 1, while onActivityResult reacts only to request code 2.
            startActivityForResult(addDeviceIntent, 1);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Ends the analytics page timing that onResume starts under the same page name, so the two
        // names must stay equal.
        MobclickAgent.onPageEnd("HomeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Dismisses the wait dialog created in onCreateView every time the fragment resumes.
        if (wait4aWhileFragment != null) {
            wait4aWhileFragment.dismiss();
        }
        // 在此更新列表，即检查是否有设备添加成功
        checkNoDeviceUpdate();
        // The share panel is re-evaluated from stored config on every resume, without any network
        // call.
        weatherShowShareFunction();

        MobclickAgent.onPageStart("HomeFragment");
        // Same unread-message check as in onDataBaseChanged, so the icon is correct after
        // returning from other screens.
        if (mHMessageListManager.haveUnReadMessage()) {
            homeStatus.setImageResource(R.drawable.alarming);
        } else {
            homeStatus.setImageResource(R.drawable.normal);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 上传设备统计，包括消息统计和设备设置
     */
    public void uploadDeviceStatistics(Context context, String feedId) {
        // Builds one JSON object with the client ID, the device ID, a "msgStatistics" block of
        // message and traffic counters, and a "setUp" block of the device's settings. All values
        // come from AppConfig for the given feedId.
        AppConfig appConfig = AppConfig.getAppConfig(context);
        String cliengId = AppConfig.getClientId();
        try {
            JsonObject dataJson = new JsonObject();
            dataJson.put("clientId", (Object) cliengId);
            dataJson.put("deviceId", (Object) feedId);

            JsonObject msgStatisticsJson = new JsonObject();
            msgStatisticsJson.putNumber("all_msg_num", appConfig.getAllMsgNum(feedId));
            msgStatisticsJson.putNumber("visitor_msg_num", appConfig.getVisitorMsgNum(feedId));
            msgStatisticsJson.putNumber("open_msg_num", appConfig.getOpenMsgNum(feedId));
            msgStatisticsJson.putNumber("monitor_msg_num", appConfig.getMonitorMsgNum(feedId));
            msgStatisticsJson.putNumber("motion_msg_num", appConfig.getMotionMsgNum(feedId));
            msgStatisticsJson.putNumber("mqtt_data_size", appConfig.getMqttDataSize(feedId));
            msgStatisticsJson.putNumber("mqtt_msg_num", appConfig.getMqttMsgNum(feedId));
            msgStatisticsJson.putNumber("p2p_data_size", appConfig.getP2pDataSize(feedId));
            msgStatisticsJson.putNumber("p2p_msg_num", appConfig.getP2pMsgNum(feedId));
            dataJson.put("msgStatistics", msgStatisticsJson);

            JsonObject deviceSetJson = new JsonObject();
            // The switch fields are inverted: a true setting is sent as 0 and a false one as 1.
            // The same rule applies to the motion, open-alarm and timed-monitor switches below.
            deviceSetJson.putNumber("monitor_switch", appConfig.getMonitorMode(feedId) ? 0 : 1);
            deviceSetJson.putNumber("monitor_maxtime", appConfig.getMonitorTimeOut(feedId));
            deviceSetJson.putNumber("monitor_interval", appConfig.getMonitorTimeInterval(feedId));
            // The time-range fields are sent as "bucket-repeat", with the repeat value cast to
            // int. The same format is used for motion_times and open_alarm_times.
            deviceSetJson.put("monitor_times", (Object) (appConfig.getMonitorTimeBucket(feedId) + "-" + (int) appConfig.getMonitorTimeRepeatDate(feedId)));
            deviceSetJson.putNumber("motion_switch", appConfig.getMotionDetect(feedId) ? 0 : 1);
            deviceSetJson.putNumber("motion_residencetime", appConfig.getMotionDetectTime(feedId));
            deviceSetJson.put("motion_times", (Object) (appConfig.getMotionDetectSetTime(feedId) + "-" + (int) appConfig.getMotionDetectRepeatDate(feedId)));
            deviceSetJson.putNumber("open_alarm_switch", appConfig.getDoorOpenAlarming(feedId) ? 0 : 1);
            deviceSetJson.putNumber("open_alarm_sensitivity", appConfig.getDoorOpenSensitivity(feedId));
            deviceSetJson.put("open_alarm_times", (Object) (appConfig.getDoorOpenAlarmingTime(feedId) + "-" + (int) appConfig.getDoorOpenAlarmingRepteatDate(feedId)));
            deviceSetJson.putNumber("timemonitor_switch", appConfig.getRegularMonitor(feedId) ? 0 : 1);

            deviceSetJson.putNumber("set_playtime", appConfig.getPlaybackTime(feedId));
            deviceSetJson.putNumber("set_ringingtime", appConfig.getRingTime(feedId));
            deviceSetJson.putNumber("set_videomode", appConfig.getVideoMode(feedId));
            deviceSetJson.putNumber("set_workmode", appConfig.getWorkMode(feedId));
            dataJson.put("setUp", deviceSetJson);

            // Only a result of 0 counts as success. It restarts the weekly clock and clears the
            // stored counters. On failure nothing is changed, so the next first entry retries
            // because the week has still passed.
            if (APIAlarming.uploadDeviceStatistics(feedId, dataJson.toString()) == 0) {
                Log.d(TAG, "upload device statistics success");
                appConfig.setUploadTime(feedId, System.currentTimeMillis());
                // 将统计数据清零
                appConfig.clearDeviceStatistics(feedId, 0);
            } else {
                Log.d(TAG, "upload device statistics failed");
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }


    public void weatherShowShareFunction() {
        // English-locale tags always show the viewerpager area, as in changeClickNum. The install
        // time is recorded on the first call if it is not set yet.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage() + "-" + locale.getCountry();
        if (language.contains("en")) {
            ll_viewerpager.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.GONE);
        } else {
            if (AppConfig.getAppConfig(mContext).getAPPInstallTime() == 0) {
                AppConfig.getAppConfig(mContext).setAPPInstallTime(System.currentTimeMillis());
            } else {
                long installTime = AppConfig.getAppConfig(mContext).getAPPInstallTime();
                if ((System.currentTimeMillis() - installTime) > SHOW_SHARE_TIME) {
                    // SHARE_STATE 0 forces the viewerpager area. Any value other than 0 or 1
                    // leaves visibility unchanged.
                    if (SHARE_STATE == 0) {
                        ll_viewerpager.setVisibility(View.VISIBLE);
                        ll_share.setVisibility(View.GONE);
                    } else if (SHARE_STATE == 1) {
                        AppConfig appConfig = AppConfig.getAppConfig(mContext);
                        String deviceIdTmp = appConfig.getShareDeviceId();
                        // A stored ID that is non-empty but not a new "B" device matches no
                        // branch, so both panels keep their current visibility.
                        if (deviceIdTmp.equals("")) {
                            ll_viewerpager.setVisibility(View.VISIBLE);
                            ll_share.setVisibility(View.GONE);
                        } else if (deviceIdTmp.startsWith("B") && isNewDevice(deviceIdTmp)) {
                            if (appConfig.getCloudStorageState(deviceIdTmp) == 0) {
                                // The share panel appears only when the device's cloud-storage
                                // state is 0 and a share note is stored. The note becomes the
                                // share text, and the stored click count sets the dots.
                                if (appConfig.getShareNote(deviceIdTmp).equals("")) {
                                    ll_viewerpager.setVisibility(View.VISIBLE);
                                    ll_share.setVisibility(View.GONE);
                                } else {
                                    ll_viewerpager.setVisibility(View.GONE);
                                    ll_share.setVisibility(View.VISIBLE);
                                    shareToWX.setText(appConfig.getShareNote(deviceIdTmp));
                                    this.changeClickNum(appConfig.getShareClickCount(deviceIdTmp));
                                }
                            } else {
                                ll_viewerpager.setVisibility(View.VISIBLE);
                                ll_share.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }
}
