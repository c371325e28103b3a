/*
 * Serves as the app-wide hub: on creation it installs crash handling, starts background services,
 * binds to TimerService through a Messenger, opens one MQTT connection per device work server and
 * registers a receiver for connectivity and screen-on broadcasts. Static helpers build a client
 * handle as scheme + host + ":" + port + clientId, and use the shared ConnectionManager to
 * connect, reconnect, publish, and subscribe or unsubscribe each device's topic set, which is
 * chosen by the first letter of its feed id. As the manager's status listener, the class
 * subscribes every device whose work server matches a connection when that connection reaches
 * status 1. Health checks publish a test message on a per-server topic, then poll volatile flags
 * that a callback or a 3-second WaitTimeoutThread sets. Most state is static and shared across
 * threads, and mAppContext is assigned only in onCreate, so any static helper that touches Android
 * services needs onCreate to have run first.
 */
package com.telraria.smarthome.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.support.annotation.IdRes;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.telraria.smarthome.accessApi.APICheckUpdate;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.common.Alarm;
import com.telraria.smarthome.common.ByteArrayUtils;
import in.srain.cube.util.LocalDisplay;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.constant.MessageTopicConstantValue;
import com.telraria.smarthome.crash.CrashHandler;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.mqtt.ActionListener;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.mqtt.MqttTraceCallback;
import com.telraria.smarthome.stunservice.DiscoveryInfo;
import com.telraria.smarthome.ui.DeviceConnectionSubject;
import com.telraria.smarthome.ui.activity.SplashActivity;
import com.telraria.smarthome.ui.fragment.Wait4aWhileFragment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import unnamed.AppInitTask;
import unnamed.BrokerConnectThread;
import unnamed.ConnectionManager;
import unnamed.ConnectionStatusListener;
import unnamed.DeviceInitTask;
import unnamed.DownsampleMode;
import unnamed.ImageOptions;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.MessageCallback;
import unnamed.MqttConnection;
import unnamed.PicturePushCallback;
import unnamed.PushCallback;
import unnamed.TimerServiceConnection;

/**
 * Registers itself as a ConnectionStatusListener with the MQTT ConnectionManager in onCreate, so
 * OnConnectionStatusChanged runs for every status change of every connection that manager holds.
 */
public class AppContext extends Application implements ConnectionStatusListener {

    public static final String TAG = "AppContext";

    public static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
    /**
     * Used as the first action of the IntentFilter registered in onCreate; screen-on is added to
     * the same filter so one receiver handles both broadcasts.
     */
    public static final String ACTION_NETWORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Codes returned by getNetworkType; 0 is returned for no active network, for a non-mobile
     * non-Wi-Fi network, or for a mobile network that reports no extra info.
     */
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;

    public static final int PAGE_SIZE = 20;//默认分页大小
    public static final int RETRY_TIME = 3;

    /**
     * Assigned as the first step of onCreate; toasts, connect, publish, scheduleNextAlarm,
     * ifWifiConnect and isNetworkAvailable all dereference it, so they must not run before the
     * application is created.
     */
    public static AppContext mAppContext;

    public static final String UTF_8 = "UTF-8";
    public static final String DESC = "descend";//降序
    public static final String ASC = "ascend";//升序

    /**
     * Lazily filled by getCookie and getUserAgent and then reused for the life of the process.
     */
    public static String appCookie;
    public static String appUserAgent;

    /**
     * Both 20-second values feed getHttpClient (connection and read timeouts) and getHttpGet
     * (per-request socket timeout).
     */
    public static final int TIMEOUT_CONNECTION = 20000;
    public static final int TIMEOUT_SOCKET = 20000;

    public static DeviceListManager mDeviceListManager;

    /**
     * Built on first call to getDisplayImageOptions and shared afterwards.
     */
    public static ImageOptions options;

    public Wait4aWhileFragment wait4aWhileFragment;

    public static boolean isCloudStorageExpanded = false;
    public static boolean isClearingMessage = false;

    /*
     * Record alarm types
     */
    public static HashMap<String, EnumAlarmingEventType> alarmingType = new HashMap<>();

    public BroadcastReceiver mAppInitReceiver;

    /**
     * Single registry of MQTT connections keyed by client handle; every connect, publish,
     * subscribe and health-check helper here goes through it.
     */
    public static ConnectionManager mMqttConnectionManager;

    public static List<String> disconnectedClientHandle = new ArrayList<>();

    public static CheckPicturePushService checkPicturePushService;
    /**
     * Volatile because WaitTimeoutThread and callback threads write these while checkPicturePush
     * polls them every 100 ms; the end flag stops the wait and the state flag becomes the result.
     */
    public static volatile boolean checkPicturePushState;
    public static volatile boolean checkPicturePushEnd = false;
    public static String equipmentNetMask = null;
    public static InetAddress iaddress = null;

    public static DiscoveryInfo di = null;
    public static int NATType = 0;

    public static int deviceNATType = 0;

    public static String NetMask = null;
    public static String ExtraNetIp = null;

    public static int ExtraNetPort = -1;

    public static String localIp = null;

    public static int localPort = -1;

    public static int localTCPPort = 9997;
    public static String MAC = null;

    public static String networkType = null;

    public static byte[] NetInfo = null;

    public static String deviceMapIp = null;

    public static int deviceMapPort = -1;

    public static boolean hasReceived = false;

    public static String transmission_type = "";
    public static int receive_packet = 0;
    public static int total_packet = 0;

    public static Thread thread_NATType = null;
    public static Thread thread_NetInfo = null;

    public static boolean softApConfiguringFlag = false;

    /**
     * Cached pool with no thread limit; init() submits the app and device initialisation tasks
     * here so onCreate returns without waiting for them.
     */
    public static ExecutorService pool = Executors.newCachedThreadPool();

    public static String currentAlarmDeviceId;
    /**
     * Recomputed by StartAppTimerService from the running-service list; connect reuses an existing
     * connected connection only while isPushServiceRunning is true.
     */
    public static boolean isMqttTimerServiceRunning = false;
    public static boolean isPushServiceRunning = false;
    public static CheckPushService checkPushService;
    /**
     * checkPush waits until checkPushEnd becomes true and returns checkPushState; on timeout
     * WaitTimeoutThread sets the end flag to true and the state to false.
     */
    public static volatile boolean checkPushState;
    public static volatile boolean checkPushEnd = false;

    /**
     * Only the newest timeout thread is tracked; each check cancels a still-running one before
     * starting its own, and a cancelled thread exits without touching any flag.
     */
    public static WaitTimeoutThread waitTimeout = null;

    public boolean flag = false;

    /**
     * Record current alarm is the same alarm or a new alarm
     */
    public static boolean isSameAlarm = false;

    public static boolean isDoorView = false;
    public static boolean isFirstEnterApp = true;

    public static int notificationId = 1;

    /**
     * Extra key under which scheduleNextAlarm stores the Alarm as raw marshalled parcel bytes
     * rather than as a Parcelable.
     */
    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";

    /**
     * Used only by the private unbindService, and only while flag is true; doBindService and
     * doUnbindService use serviceConnection instead.
     */
    public ServiceConnection conn = new TimerServiceConnection(this);

    public static boolean isNewMsgComes = true;

    public boolean mIsBound;
    /**
     * Null until onServiceConnected wraps the binder and again after onServiceDisconnected;
     * StartAppTimerService treats null as a reason to start and rebind TimerService.
     */
    public Messenger mAppTimerService = null;
    public AppServiceConnection serviceConnection = new AppServiceConnection();

    public static SplashActivity splash;

    public static AppContext getAppContext() {
        return mAppContext;
    }

    /**
     * Compares the running API level with the argument, e.g. SDK 21 with VersionCode 19 gives true
     * and SDK 19 with 21 gives false.
     */
    public static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    public String saveImagePath;

    public static final int SHOW_TOAST_INT = 0x01;
    public static final int SHOW_TOAST_STRING = 0x02;
    /**
     * Handler(Callback) attaches to the Looper of the thread that first initialises this class;
     * the showToastOnOtherThread methods post to it so toasts leave the caller's thread.
     */
    public static Handler handler = new Handler(new MessageCallback());

    public static void showToastOnOtherThread(@IdRes int resId) {
        // The resource id travels in arg1 under what SHOW_TOAST_INT, so MessageCallback can tell
        // it from the string variant, which uses obj.
        Message msg = Message.obtain();
        msg.what = SHOW_TOAST_INT;
        msg.arg1 = resId;
        handler.sendMessage(msg);
    }

    public static void showToastOnOtherThread(String message) {
        // The text travels in obj under what SHOW_TOAST_STRING; Message.obtain reuses pooled
        // messages instead of allocating.
        Message msg = Message.obtain();
        msg.what = SHOW_TOAST_STRING;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public static SplashActivity getSplash() {
        return splash;
    }

    public static void setSplash(SplashActivity splash) {
        AppContext.splash = splash;
    }

    /**
     * Built lazily and without locking, so two threads arriving together could each build an
     * instance; the last write wins. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
     * and disk caching is off for these options.
     */
    public static ImageOptions getDisplayImageOptions() {
        if (options == null) {
            ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
            builder.setCacheOnDisk(false);
            builder.setConsiderExif(true);
            builder.setAnimated(true);
            builder.setPreferredConfig(Bitmap.Config.RGB_565);
            builder.setSampleType(DownsampleMode.IN_SAMPLE_INT);
            options = builder.build();
        }
        return options;
    }

    /**
     * Configures the global ImageLoader once: 4 loader threads, a weak-reference memory cache that
     * keeps one size per image, MD5-hashed disk cache names, a 50 MiB disk cache (52,428,800
     * bytes), and LIFO ordering so the most recently requested image loads first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config =
                new ImageLoaderConfiguration.Builder(context);
        config.memoryCache(new WeakMemoryCache());
        config.threadPoolSize(4);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    @SuppressLint("ResourceType")
    public static void showToast(@IdRes int resid) {
        Toast.makeText(mAppContext, resid, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("ResourceType")
    public static void showToastLong(@IdRes int resid) {
        Toast.makeText(mAppContext, resid, Toast.LENGTH_LONG).show();
    }

    public static void showToast(String text) {
        Toast.makeText(mAppContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String text) {
        Toast.makeText(mAppContext, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install runs right after the base context attaches and before onCreate, so
        // classes in secondary dex files can load during onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the services started below, ConnectionManager.getInstance and doConnect
        // all read mAppContext.
        mAppContext = this;

        Utils.checkAppDebug();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        //Start service to upload device statistics
        Intent serviceIntent = new Intent(mAppContext, UploadDeviceStatisticsService.class);
        // Limiting the intent to this app's package keeps the service start explicit.
        serviceIntent.setPackage(mAppContext.getPackageName());
        mAppContext.startService(serviceIntent);

        //Start service to check the devices' client status and work servers
        serviceIntent = new Intent(mAppContext, CheckWorkServerService.class);
        serviceIntent.setPackage(mAppContext.getPackageName());
        mAppContext.startService(serviceIntent);

        // Created before registration so the receiver can be registered once the filter is built
        // at the end of onCreate.
        mAppInitReceiver = new AppInitReceiver();

        mDeviceListManager = DeviceListManager.getInstance();

        mMqttConnectionManager = ConnectionManager.getInstance(mAppContext);

        // The listener is added before doConnect so status changes caused by the initial connects
        // already reach OnConnectionStatusChanged.
        mMqttConnectionManager.addStatusListener(this);

        Log.i(TAG, "check TimerService....");

        LocalDisplay.init(this);

        // Only queues AppInitTask and DeviceInitTask on the pool and returns; the device list read
        // by doConnect below comes from DeviceListManager.
        init();
        serviceIntent = new Intent(mAppContext, TimerService.class);
        serviceIntent.setPackage("com.telraria.smarthome");
        // TimerService is started before it is bound, so it keeps running when the binding later
        // ends.
        mAppContext.startService(serviceIntent);

        // Bind to TimerService
        doBindService();

        // connect to server
        doConnect();

        // register receiver for network changes and screen on
        IntentFilter intentFilter = new IntentFilter(ACTION_NETWORK_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mAppContext.registerReceiver(mAppInitReceiver, intentFilter);

        initImageLoader(mAppContext);

        // A single waiting fragment is created once here and kept on the application for reuse.
        wait4aWhileFragment = Wait4aWhileFragment.newInstance(1);
    }

    /**
     * Subscribe all devices on the connections to their work servers
     */
    public void subscribeAllDevices() {

        Log.i(TAG, "subscribe all devices");
        List<MqttConnection> connections = mMqttConnectionManager.getConnections();
        if (connections.size() == 0)//没有Connection时
            Log.i(TAG, "no connection");

        for (MqttConnection connection : connections) {

            String serverUri = connection.getServerUri();
            List<Deviceinfo> deviceList = mDeviceListManager.getDeviceList();
            if (deviceList.size() > 0) {
                for (Deviceinfo d : deviceList) {
                    if (serverUri == null) {
                        Log.d(TAG, "ip of this connection is nul, remove the connection");
                        mMqttConnectionManager.removeConnection(connection);
                        continue;
                    }
                    if (serverUri.equals(d.getWorkServer()))
                        subscribeDevice(connection.getClientId(), d.getFeedId());
                }
            }
        }
    }

    /**
     * With clean session off, the broker keeps sessions, so the manager only reconnects the
     * existing connections; with clean session on, doConnect rebuilds or reconnects each device's
     * connection.
     */
    public static void reconnect() {
        if (!AppConfig.getAppConfig(mAppContext.getApplicationContext()).getCleanSession())
            mMqttConnectionManager.reconnectAll();
        else
            doConnect();

    }

    /**
     * Connect to the work server of every device
     */
    public static void doConnect() {
        Log.i(TAG, "doConnect");
        List<Deviceinfo> deviceList = mDeviceListManager.getDeviceList();
        if (deviceList == null || deviceList.size() <= 0)
            Log.i(TAG, "no device to connect");
        else {
            for (Deviceinfo d : deviceList) {
                String clientId = AppConfig.getClientId();
                AppConfig.getServerPort();
                String workServer = d.getWorkServer();
                // A missing or empty work server is replaced by the default server URI and written
                // back to the device record, so later lookups by device id return that default.
                if (workServer == null || workServer.length() == 0 || workServer.equals("")) {
                    Log.d(TAG, "work server of device " + d.getFeedId() + " is null, set default work server");
                    workServer = AppConfig.getConfig_defaultWorkServerURI();
                    DeviceListManager.getInstance().setWorkServerByDevice(d, workServer);
                }

                Log.d(TAG, "[MQTT]" + d.getFeedId() + " connect to work Server " + workServer + ", clientId=" + clientId);
                connect(clientId, workServer, 1883, false);
            }
        }

        // Runs even when there are no devices, so the manager always receives the application
        // context.
        mMqttConnectionManager.attachContext(mAppContext);
    }

    /**
     * Single-device variant used by subscribeDevice(Deviceinfo); unlike the list version it does
     * not substitute the default server when workServer is null or empty.
     */
    public static void doConnect(String feedId, String workServer) {
        String clientId = AppConfig.getClientId();
        AppConfig.getServerPort();
        Log.d(TAG, "[MQTT]" + feedId + " connect to work Server " + workServer);
        connect(clientId, workServer, 1883, false);

        mMqttConnectionManager.attachContext(mAppContext);
    }

    /**
     * Connect to an MQTT server
     *
     * @param clientId clientId
     * @param host     mqtt-server ip
     * @param port     mqtt-server port
     * @param useSsl   true to connect with ssl://, otherwise with tcp://
     */
    public static synchronized void connect(String clientId, String host, int port, boolean useSsl) {

        String scheme = "tcp://";
        if (useSsl) {
            scheme = "ssl://";
        }
        String clientHandle = scheme + host + ":" + port + clientId;


        String[] actionArgs = new String[1];
        actionArgs[0] = clientHandle;

        MqttConnection connection = mMqttConnectionManager.getConnection(clientHandle);
        if (connection != null) {
            Log.i(TAG, "[MQTT]Connection of " + connection.getClientId() + " already exist status = " + connection.getStatus());

            // An existing connection is kept as is only when it is connected and the push service
            // is running; in every other case it is reconnected with fresh listener, callback
            // handler and trace callback.
            if (connection.isConnected() && isPushServiceRunning) {
                Log.i(TAG, "[MQTT]Connection of " + connection.getClientId() + " is connected");
                return;
            } else {
                if (!connection.isConnected()) {
                    Log.d(TAG, "connection is not connected");
                }
                if (!isPushServiceRunning) {
                    Log.d(TAG, "isPushServiceRunning is false");
                }
                Log.d(TAG, "reconnect");
                final ActionListener callbacks = new ActionListener(mAppContext,
                        ActionListener.Action.CONNECT, clientHandle, actionArgs);

                MqttCallbackHandler callbackHandler = new MqttCallbackHandler(mAppContext, clientHandle);
                MqttTraceCallback traceCallback = new MqttTraceCallback();

                mMqttConnectionManager.reconnect(connection, callbacks, callbackHandler, traceCallback);
            }
        } else {
            Log.i(TAG, "[MQTT]Connection of " + clientHandle + " not exist");

            // Last-will settings; topic and message are non-empty constants, so the will check
            // below always passes and a QoS 0, non-retained will is set on every new connection.
            Integer qos = 0;
            Boolean retained = false;
            String topic = "fail";
            String message = "fail";

            // The clean-session boolean is turned into a string and compared with "true" below,
            // which gives back the same boolean.
            String connect_cleansession = String.valueOf(AppConfig.getAppConfig(mAppContext).getCleanSession());

            // Credentials are stored per host; the password is kept encrypted and decrypted here.
            // A value equal to AppConfig.empty leaves that option unset on the connect options.
            String username = AppConfig.getAppConfig(mAppContext).getServerUserId(host);
            String password = AppConfig.getAppConfig(mAppContext).getServerPassword(host);
            password = AppEncryptor.decrypt(password);

            MqttConnectOptions options = new MqttConnectOptions();

            options.setCleanSession("true".equals(connect_cleansession));
            // Paho measures both values in seconds: up to 1000 seconds to connect and a keep-alive
            // ping after 90 idle seconds.
            options.setConnectionTimeout(1000);
            options.setKeepAliveInterval(90);

            if (!username.equals(AppConfig.empty)) {
                options.setUserName(username);
            } else {
                Log.d(TAG, "[MQTT]user name is empty");
            }

            if (!password.equals(AppConfig.empty)) {
                options.setPassword(password.toCharArray());
            } else {
                Log.d(TAG, "[MQTT]password is empty");
            }

            if (!topic.equals(AppConfig.empty) || !message.equals(AppConfig.empty)) {
                try {
                    options.setWill(topic, message.getBytes(), qos.intValue(), retained.booleanValue());
                } catch (Exception e) {
                    Log.e(TAG, "[MQTT]set will, Exception Occured", e);
                }
            }

            final ActionListener callbacks = new ActionListener(mAppContext,
                    ActionListener.Action.CONNECT, clientHandle, actionArgs);

            MqttCallbackHandler callbackHandler = new MqttCallbackHandler(mAppContext, clientHandle);

            MqttTraceCallback traceCallback = new MqttTraceCallback();

            // The manager creates and registers the connection; the ActionListener reports the
            // CONNECT result, and the MqttCallbackHandler bound to this handle receives its
            // traffic.
            mMqttConnectionManager.connect(clientId,
                    host, port, useSsl, options, callbacks,
                    callbackHandler, traceCallback);

            Log.d(TAG, "create connection, host: " + host + ", port: " + port);

        }
    }

    /**
     * Resolves the handle to its connection and disconnects by that connection's client id; an
     * unknown handle does nothing.
     */
    public static void disconnect(String clientHandle) {
        MqttConnection m = mMqttConnectionManager.getConnection(clientHandle);
        if (m != null) {
            mMqttConnectionManager.disconnect(m.getClientId(), null);
        }
    }

    /**
     * Passes the handle straight through, and the quiesce timeout lets in-flight work finish
     * before the disconnect completes.
     */
    public static void disconnect(String clientHandle, long quiesceTimeout) {
        mMqttConnectionManager.disconnect(clientHandle, quiesceTimeout);
    }

    /**
     * Disconnects every registered connection and then destroys the manager through
     * deInitMqttConnectionManager; both steps are skipped when the manager was never created.
     */
    public static void disconnect() {
        if (mMqttConnectionManager != null) {
            List<MqttConnection> connections = mMqttConnectionManager.getConnections();
            for (MqttConnection connection : connections) {
                if (connection != null)
                    mMqttConnectionManager.disconnect(connection.getClientId(), null);
            }
        }
        deInitMqttConnectionManager();
    }

    public static void deInitMqttConnectionManager() {
        if (mMqttConnectionManager != null) {
            mMqttConnectionManager.destroy();
        }
    }

    public static void publish(String clientHandle, String topic, byte[] payload, int qos, boolean retained) {
        String[] actionArgs = new String[2];
        actionArgs[0] = "message";
        // The listener gets a description of the publish, e.g. topic "a/b" at QoS 0 gives
        // "a/b;qos:0;retained:false".
        actionArgs[1] = topic + ";qos:" + qos + ";retained:" + retained;

        ActionListener listener = new ActionListener(mAppContext.getApplicationContext(), ActionListener.Action.PUBLISH, clientHandle, actionArgs);

        mMqttConnectionManager.publish(clientHandle, topic, payload, qos, retained, listener);
    }

    /**
     * Resolves device id to work server, then to client handle, then to connection. It returns
     * when deviceId is null, and it drops the payload without a log when the connection is missing
     * or not connected. Empty payloads are still published but logged as null content.
     */
    public static void publish(String topic, byte[] payload, int qos, boolean retained, String deviceId) {
        String workServer = DeviceListManager.getInstance().getWorkServerByDeviceId(deviceId);
        String clientHandle = AppConfig.getClientHandle(workServer);
        MqttConnection connection = mMqttConnectionManager.getConnection(clientHandle);
        if (deviceId == null) {
            Log.d(TAG, "[MQTT]publish, while deviceId is null");
            return;
        }
        String message = "message";
        if (connection != null && connection.isConnected()) {
            String[] actionArgs = {message, topic + ";qos:" + qos + ";retained:" + retained};

            ActionListener listener = new ActionListener(mAppContext.getApplicationContext(), ActionListener.Action.PUBLISH, connection.getClientId(),
                    actionArgs);

            mMqttConnectionManager.publish(connection.getClientId(), topic, payload, qos, retained, listener);
            if (payload == null || payload.length == 0) {
                Log.d(TAG, "[MQTT]publish topic: " + topic + ", content is null");
            } else {
                Log.d(TAG, "[MQTT]publish topic: " + topic + ", msg type: " + ByteArrayUtils.byteArray2String(payload, 20, 2));

            }
        }
    }

    /**
     * Resolves the device's current work server and handle on the caller's thread, then hands the
     * broker connection work to a BrokerConnectThread that runs on its own thread.
     */
    public static void reGetWorkServer(String deviceId) {
        String clientId = AppConfig.getClientId();
        String workServer = DeviceListManager.getInstance().getWorkServerByDeviceId(deviceId);
        String clientHandle = AppConfig.getClientHandle(workServer);
        new BrokerConnectThread(deviceId, clientId, workServer, clientHandle).start();
    }

    /**
     * The trigger time is wall-clock now plus the delay, e.g. a delay of 60000 fires one minute
     * later. RTC_WAKEUP wakes the device. Request code 0 with FLAG_CANCEL_CURRENT replaces any
     * pending broadcast for an equal intent, so at most one alarm per action stays scheduled.
     */
    public static void scheduleNextAlarm(String action, long delayMillis) {
        long triggerTime = System.currentTimeMillis() + delayMillis;
        Intent intent = new Intent(action);
        intent.setPackage("com.telraria.smarthome");
        Alarm alarm = new Alarm(0, 0, 0, false);
        alarm.time = triggerTime;

        // Pass the alarm as raw parcel bytes
        Parcel parcel = Parcel.obtain();
        // The Alarm is flattened into a Parcel and sent as a byte array; the receiver has to
        // unmarshall the bytes and read an Alarm back in the same field order.
        alarm.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent.putExtra(ALARM_RAW_DATA, parcel.marshall());
        // The Parcel is recycled right after marshall has copied its bytes into the extra.
        parcel.recycle();

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * Sends a subscription only on a connected connection. The client command topic is always
     * subscribed. For feed ids starting with M, B, J or H whose work mode is 2, the
     * DeviceMYSubTopic[1] and "video" sub-topics are skipped; e.g. topic "M12/video" in mode 2
     * returns without subscribing.
     */
    public static void subscribe(String clientHandle, String topic, int qos) {
        String[] actionArgs = new String[1];
        actionArgs[0] = topic;

        MqttConnection connection = mMqttConnectionManager.getConnection(clientHandle);
        if (connection != null && connection.isConnected()) {
            // The client command topic (DID/pcmd) is subscribed without work mode checks
            if (topic.equals(AppConfig.getClientId() + "/pcmd")) {
                final ActionListener callbacks = new ActionListener(mAppContext,
                        ActionListener.Action.SUBSCRIBE, connection.getClientId(), actionArgs);
                mMqttConnectionManager.subscribe(connection.getClientId(), topic, qos, callbacks);
                return;
            }

            // Feed id and sub-topic are split out of the topic by StringUtils helpers; the first
            // character of the feed id picks the device-family rules below.
            String feedId = StringUtils.getSnFromTopic(topic);
            String subTopic = StringUtils.getTypeStrFromTopic(topic);

            // The same mode-2 filter is repeated for each of the four prefixes M, B, J and H; a
            // change to the skipped topics has to be made in all four blocks.
            if (feedId.substring(0, 1).equals("M") && AppConfig.getAppConfig(mAppContext).getWorkMode(feedId) == 2) {
                if (subTopic.equals(MessageTopicConstantValue.DeviceMYSubTopic[1]) || subTopic.equals("video")) {
                    Log.d(TAG, "work mode is weixin mode, need not subscribe " + subTopic);
                    return;
                }
            }

            if (feedId.substring(0, 1).equals("B") && AppConfig.getAppConfig(mAppContext).getWorkMode(feedId) == 2) {
                if (subTopic.equals(MessageTopicConstantValue.DeviceMYSubTopic[1]) || subTopic.equals("video")) {
                    Log.d(TAG, "work mode is weixin mode, need not subscribe " + subTopic);
                    return;
                }
            }

            if (feedId.substring(0, 1).equals("J") && AppConfig.getAppConfig(mAppContext).getWorkMode(feedId) == 2) {
                if (subTopic.equals(MessageTopicConstantValue.DeviceMYSubTopic[1]) || subTopic.equals("video")) {
                    Log.d(TAG, "work mode is weixin mode, need not subscribe " + subTopic);
                    return;
                }
            }

            if (feedId.substring(0, 1).equals("H") && AppConfig.getAppConfig(mAppContext).getWorkMode(feedId) == 2) {
                if (subTopic.equals(MessageTopicConstantValue.DeviceMYSubTopic[1]) || subTopic.equals("video")) {
                    Log.d(TAG, "work mode is weixin mode, need not subscribe " + subTopic);
                    return;
                }
            }

            final ActionListener callbacks = new ActionListener(mAppContext,
                    ActionListener.Action.SUBSCRIBE, connection.getClientId(), actionArgs);

            mMqttConnectionManager.subscribe(connection.getClientId(), topic, qos, callbacks);

            Log.d(TAG, "[MQTT]subscribe topic: " + topic + " ,workserver: " + connection.getServerUri());

        } else {
            // A null connection and a disconnected connection are only logged; nothing is queued
            // for a later retry.
            if (connection == null) {
                Log.d(TAG, "[MQTT]do not subscribe topic " + topic + ", cause is that connection is null");
                return;
            }
            if (!connection.isConnected()) {
                Log.d(TAG, "[MQTT]do not subscribe topic " + topic + ", cause is that connection is not connected");
            }
        }
    }

    /**
     * Chooses topic lists by the first character of the feed id. M, B and J fall through to H, so
     * all four get the DeviceMYSubTopic set plus this client's "/pcmd" command topic. S gets the
     * DeviceSASubTopic and alarm lists; C and D get their own lists; any other letter subscribes
     * nothing. Every topic is feedId + "/" + sub-topic at QoS 0.
     */
    public static void subscribeDevice(String clientHandle, String feedId) {
        switch (feedId.substring(0, 1)) {
            case "M":

            case "B":

            case "J":

            case "H":
                for (String subtopic : MessageTopicConstantValue.DeviceMYSubTopic) {
                    subscribe(clientHandle, feedId + "/" + subtopic, 0);
                }
                subscribe(clientHandle, AppConfig.getClientId() + "/pcmd", 0);
                break;

            case "S":

                for (String subtopic : MessageTopicConstantValue.DeviceSASubTopic) {
                    subscribe(clientHandle, feedId + "/" + subtopic, 0);
                }

                for (String subAlarmTopic : MessageTopicConstantValue.DeviceSubAlarmTopic) {
                    subscribe(clientHandle, feedId + "/" + subAlarmTopic, 0);
                }
                break;

            case "C":

                for (String subtopic : MessageTopicConstantValue.DeviceCZSubTopic) {
                    subscribe(clientHandle, feedId + "/" + subtopic, 0);
                }
                break;

            case "D":

                for (String subtopic : MessageTopicConstantValue.DeviceDVSubTopic) {
                    subscribe(clientHandle, feedId + "/" + subtopic, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Unbinds the TimerServiceConnection held in conn, guarded and cleared by flag, so calling it
     * twice unbinds only once.
     */
    private void unbindService() {
        Log.i(TAG, "unbindService start");
        if (flag) {
            Log.i(TAG, "unbindService flag = true");
            unbindService(conn);
            flag = false;
        }
    }

    /**
     * Sends an unsubscribe only when the connection exists, is connected and reports the topic as
     * subscribed; otherwise each failing condition is logged and nothing is sent.
     */
    public static void unsubscribe(String clientHandle, String topic) {
        String[] actionArgs = new String[1];
        actionArgs[0] = topic;

        MqttConnection connection = mMqttConnectionManager.getConnection(clientHandle);
        if (connection != null && connection.isConnected() && connection.isSubscribed(topic)) {
            final ActionListener callbacks = new ActionListener(mAppContext,
                    ActionListener.Action.UNSUBSCRIBE, connection.getClientId(), actionArgs);
            mMqttConnectionManager.unsubscribe(connection.getClientId(), topic, callbacks);
            Log.d(TAG, "[MQTT]unsubscribe, topic: " + topic);

        } else {
            if (connection == null) {
                Log.d(TAG, "[MQTT]do not unsubscribe topic " + topic + ", cause is that connection is null");
                return;
            }

            if (!connection.isConnected()) {
                Log.d(TAG, "[MQTT]do not unsubscribe topic " + topic + ", cause is that connection is not connected");
            }

            if (!connection.isSubscribed(topic)) {
                Log.d(TAG, "[MQTT]do not unsubscribe topic " + topic + ", cause is that " + topic + " is not subscribed");
            }
        }
    }

    /**
     * Uses the same first-letter grouping as subscribeDevice. After each unsubscribe request, the
     * manager's subscribed mark for the topic is cleared, even when no request could be sent.
     */
    public static void unsubscribeDevice(String clientHandle, String feedId) {
        switch (feedId.substring(0, 1)) {
            case "M":

            case "B":

            case "J":

            case "H":
                for (String subtopic : MessageTopicConstantValue.DeviceMYSubTopic) {
                    unsubscribe(clientHandle, feedId + "/" + subtopic);
                    ConnectionManager.getInstance(mAppContext).setTopicSubscribed(clientHandle, feedId + "/" + subtopic, false);
                }
                break;

            case "S":

                for (String subtopic : MessageTopicConstantValue.DeviceSASubTopic) {
                    unsubscribe(clientHandle, feedId + "/" + subtopic);
                    ConnectionManager.getInstance(mAppContext).setTopicSubscribed(clientHandle, feedId + "/" + subtopic, false);
                }

                for (String subAlarmTopic : MessageTopicConstantValue.DeviceSubAlarmTopic) {
                    unsubscribe(clientHandle, feedId + "/" + subAlarmTopic);
                    ConnectionManager.getInstance(mAppContext).setTopicSubscribed(clientHandle, feedId + "/" + subAlarmTopic, false);
                }
                break;

            case "C":

                for (String subtopic : MessageTopicConstantValue.DeviceCZSubTopic) {
                    unsubscribe(clientHandle, feedId + "/" + subtopic);
                    ConnectionManager.getInstance(mAppContext).setTopicSubscribed(clientHandle, feedId + "/" + subtopic, false);
                }
                break;

            case "D":

                for (String subtopic : MessageTopicConstantValue.DeviceDVSubTopic) {
                    unsubscribe(clientHandle, feedId + "/" + subtopic);
                    ConnectionManager.getInstance(mAppContext).setTopicSubscribed(clientHandle, feedId + "/" + subtopic, false);
                }
                break;

            default:
                break;
        }

        // If no other device uses this server, remove the connection
        MqttConnection connection = mMqttConnectionManager.getConnection(clientHandle);
        if (connection != null) {
            List<Deviceinfo> deviceList = mDeviceListManager.getDevicesByWorkServer(connection.getServerUri());
            if (deviceList == null || deviceList.size() == 0 || (deviceList.size() == 1 && deviceList.get(0).getFeedId().equals(feedId))) {
                Log.d(TAG, "connection which clientHandle is " + clientHandle + ", is useless, so remove it");
                mMqttConnectionManager.removeConnection(connection);

				/* remove serverInfo of this connection */
                AppConfig.getAppConfig(mAppContext).removeServerInfo(connection.getServerUri());
            }
        }
    }

    public void updateDevice(Context context, Deviceinfo d) {
        DeviceListManager.getInstance().updateDevice(d);
    }

    /**
     * Connects first, then subscribes on the first connection whose server URI equals the device's
     * work server, and stops there. Connections with a null URI are dropped from the manager's
     * list along the way. Finally it checks every stored device for firmware updates, doing
     * network calls on the calling thread.
     */
    public void subscribeDevice(Deviceinfo d) {

        doConnect(d.getFeedId(), d.getWorkServer());

        for (MqttConnection connection : mMqttConnectionManager.getConnections()) {

            String serverUri = connection.getServerUri();

            if (serverUri == null) {
                mMqttConnectionManager.getConnections().remove(connection);
                continue;
            }

            if (serverUri.equals(d.getWorkServer())) {
                subscribeDevice(connection.getClientId(), d.getFeedId());
                break;
            }
        }

        checkDeviceUpdate();
    }

    /**
     * The device is still in the database when unsubscribeDevice runs, which is why its last-user
     * test accepts one remaining device with this same feed id; the database row is deleted last.
     */
    public void removeDevice(Context context, Deviceinfo d) {
        String feedId = d.getFeedId();

        // Initialize all device settings
        AppConfig.getAppConfig(context).initDeviceSettings(feedId);

        AppConfig.getAppConfig(context).setOpenLockState(feedId, false);
        AppConfig.getAppConfig(context).setTalkBackState(feedId, false);

        String clientHandle = AppConfig.getClientHandle(d);
        unsubscribeDevice(clientHandle, d.getFeedId());

		/* remove from device database */
        DeviceListManager.getInstance().removeDevice(d);
    }

    /**
     * The device's messages are deleted first and then removeDevice clears settings, subscriptions
     * and the device record.
     */
    public void removeDeviceAndMessages(Context context, Deviceinfo d) {

        // 1. Remove all MQTT messages of this device
        MessageListManager.getInstance().deleteDeviceMessages(d);

        // 2. Remove device related info
        removeDevice(context, d);
    }

    /**
     * Counts a network that is still connecting as connected, unlike isNetworkAvailable, which
     * needs a CONNECTED state.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Mobile networks are classified by their extra info: "CMNET" in any case gives NETTYPE_CMNET
     * (3), any other non-empty value gives NETTYPE_CMWAP (2), and empty gives 0. Wi-Fi gives 1,
     * and no active network or any other type gives 0.
     */
    public int getNetworkType() {
        int netType = 0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!StringUtils.isEmpty(extraInfo)) {
                if (extraInfo.toLowerCase(Locale.getDefault()).equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

    public boolean isAudioNormal() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // True only in normal ringer mode; silent and vibrate both give false.
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public boolean isAppSound() {
        return true;
    }

    public void setProperty(String key, String value) {
        AppConfig.set(key, value);
    }

    public String getProperty(String key) {
        return AppConfig.get(key);
    }

    public void removeProperty(String... key) {
        // Removes all given keys from the stored configuration in one call.
        AppConfig.getAppConfig(this).remove(key);
    }

    /**
     * Cached in a static field; the "cookie" property is read again only while the cached value is
     * null or empty.
     */
    public static String getCookie(AppContext ac) {
        if (appCookie == null || appCookie.isEmpty()) {
            appCookie = ac.getProperty("cookie");
        }
        return appCookie;
    }

    /**
     * Built once and cached. A fixed prefix is followed by "/" + versionName + "_" + versionCode,
     * "/Android", "/" + OS release, "/" + device model and "/" + client id; e.g. version 1.2 code
     * 12 on Android 9 gives ".../1.2_12/Android/9/<model>/<clientId>".
     */
    public static String getUserAgent(AppContext ac) {
        if (appUserAgent == null || appUserAgent == "") {
            StringBuilder ua = new StringBuilder("app.example");

            String version = "/" + ac.getPackageInfo().versionName + "_" + ac.getPackageInfo().versionCode;
            ua.append(version);

            String os = "/Android";
            ua.append(os);

            String osVer = "/" + android.os.Build.VERSION.RELEASE;
            ua.append(osVer);

            ua.append("/" + android.os.Build.MODEL); // 手机型号

            ua.append("/" + AppConfig.getClientId());

            appUserAgent = ua.toString();
        }
        return appUserAgent;
    }

    /**
     * Never returns null: if the package lookup fails, an empty PackageInfo is returned, so
     * callers read a null versionName and versionCode 0 instead of crashing.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * Each GET gets its own socket timeout plus fixed keep-alive, cookie and user-agent headers;
     * callers supply cookie and agent, e.g. from getCookie and getUserAgent.
     */
    public static GetMethod getHttpGet(String url, String cookie, String userAgent) {
        GetMethod httpGet = new GetMethod(url);
        httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);

        // 设置请求头
        httpGet.setRequestHeader("Host", "http://192.168.2.131");
        httpGet.setRequestHeader("Connection", "Keep-Alive");
        httpGet.setRequestHeader("Cookie", cookie);
        httpGet.setRequestHeader("User-Agent", userAgent);

        return httpGet;
    }

    /**
     * Each call builds a new client with browser-compatible cookie handling, the library's default
     * retry handler, 20-second connect and read timeouts and UTF-8 content charset.
     */
    public static HttpClient getHttpClient() {
        HttpClient httpClient = new HttpClient();

        // 设置 HttpClient 接收 Cookie,用与浏览器一样的策略
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // 设置 默认的超时重试处理策略
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
                new DefaultHttpMethodRetryHandler());
        // 设置 连接超时时间
        httpClient.getHttpConnectionManager().getParams()
                .setConnectionTimeout(TIMEOUT_CONNECTION);
        // 设置 读数据超时时间
        httpClient.getHttpConnectionManager().getParams()
                .setSoTimeout(TIMEOUT_SOCKET);
        // 设置 字符集
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
    }

    /**
     * Wifi网络状况
     *
     * @return int[0]:rssi wifi连接强度
     * int[1]:linkSpeed wifi连接速度
     * int[2]:frequency
     */
    @SuppressLint("NewApi")
    public static int[] ifWifiConnect() {
        // Returns {rssi, linkSpeed, frequency} when connection info exists, or a one-element {0}
        // when it does not, so callers must check the array length before reading indexes 1 and 2.
        WifiManager wifi = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifi.getConnectionInfo();
        if (connectionInfo == null) {
            Log.i(TAG, "wifi is not active");
            return new int[]{0};
        }
        int[] result = new int[3];
        result[0] = connectionInfo.getRssi();
        result[1] = connectionInfo.getLinkSpeed();
        int frequency = 0;
        // Before Lollipop, WifiInfo has no frequency, so it is taken from the first scan result
        // whose SSID matches; no match leaves it 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ScanResult> results = wifi.getScanResults();
            for (ScanResult scanResult : results) {
                // getSSID may wrap the name in double quotes, so both forms are accepted: scan
                // SSID Home matches either Home or "Home".
                if (scanResult.SSID.equals(connectionInfo.getSSID()) || ("\"" + scanResult.SSID + "\"").equals(connectionInfo.getSSID())) {
                    frequency = scanResult.frequency;
                    break;
                }
            }
        } else {
            frequency = connectionInfo.getFrequency();
        }
        result[2] = frequency;
        Log.i(TAG, "wifi is active, rssi=" + result[0] + ",spped=" + result[1] + ",frequency=" + result[2]);
        return result;
    }

    /**
     * Extracts the feed id from the topic and looks the device up by it; the result is whatever
     * DeviceListManager returns for an unknown id.
     */
    public static Deviceinfo getCurrentDevice(Context context, String topic) {
        String feedId = StringUtils.getSnFromTopic(topic);
        return DeviceListManager.getInstance().getDeviceBySn(feedId);
    }

    private void init() {

        Log.i(TAG, "init");
        // Both tasks run in parallel on the cached pool, so their relative order is not fixed.
        pool.execute(new AppInitTask(this));
        pool.execute(new DeviceInitTask(this));
    }

    public String getSaveImagePath() {
        return saveImagePath;
    }

    public void setSaveImagePath(String saveImagePath) {
        this.saveImagePath = saveImagePath;
    }

    /**
     * Start TimerService and connect to the servers
     */
    public void StartAppTimerService() {

        isMqttTimerServiceRunning = false;
        isPushServiceRunning = false;
        ActivityManager mActivityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.telraria.smarthome.app.TimerService".equals(service.service.getClassName())) {
                isMqttTimerServiceRunning = true;
            }
            if ("com.telraria.iot.android.mqttservice.PushService".equals(service.service.getClassName())) {
                isPushServiceRunning = true;
            }
        }

        if (!isMqttTimerServiceRunning || mAppTimerService == null) {
            Intent service = new Intent(mAppContext, TimerService.class);
            service.setPackage("com.telraria.smarthome");
            mAppContext.startService(service);
            // Bind to the service to communicate with it
            this.doBindService();
        }

        if (!isPushServiceRunning) {
            this.doConnect();
        } else {
            this.reconnect();
        }
    }

    /**
     * Matches by fully qualified class name against every running service and returns true on any
     * match.
     */
    public boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                isRunning = true;
                Log.d(TAG, "TimerService is running");
            }
        }
        return isRunning;
    }

    /*
     * Bind to com.telraria.smarthome.app.TimerService
	 */
    public void doBindService() {
        Intent service = new Intent(mAppContext, TimerService.class);
        service.setPackage("com.telraria.smarthome");
        this.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set right after the bind request rather than in onServiceConnected, so doUnbindService
        // will unbind even if the service never connected.
        mIsBound = true;
    }

    /*
     * Unbind from TimerService
	 */
    public void doUnbindService() {
        // Guarded by mIsBound so a second call, or a call before binding, does not unbind again.
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(serviceConnection);
            mIsBound = false;
            Log.i(TAG, "Unbinding.");
        }
    }

    /**
     * Service Connection with {@link TimerService}
     *
     * @see ServiceConnection
     */
    private final class AppServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected.");
            // Wrapping the binder in a Messenger lets the app send Message objects to
            // TimerService.
            mAppTimerService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mAppTimerService = null;
            Log.i(TAG, "onServiceDisconnected.");
        }
    }

    /**
     * Throttled to once per 180000 ms: a check at t makes calls before t+180001 return at once.
     * Each connection with a client handle is probed with checkPush, which blocks up to about 3
     * seconds, so this must not run on the UI thread. Failed connections are removed and
     * reconnected; then each device is checked for a missing connection or a missing subscription.
     */
    public void checkMqttConnection() {
        Log.d(TAG, "checkMqttConnection()!");
        List<MqttConnection> connectionList = mMqttConnectionManager.getConnections();
        if (isNetworkAvailable()) {
            // Check at most once every 3 minutes
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCheckMqttTime <= 180000L) {
                Log.d(TAG, "the last checking mqtt connection time is in 3min, need not check it again");
                return;
            }
            // The timestamp is updated before any probe runs, so a check that is still in progress
            // also blocks new ones for the next 3 minutes.
            lastCheckMqttTime = currentTime;

            for (MqttConnection mc : connectionList) {
                if (mc == null || mc.getServerUri() == null) {
                    Log.d(TAG, "mqtt connection is null, or the host name of the connection is null, remove it");
                    mMqttConnectionManager.removeConnection(mc);
                    continue;
                }

                String workServer = mc.getServerUri();

                // A null client handle means the client is no longer usable for a probe, so
                // connect is called directly without removing the entry first.
                if (mc.getClient().getClientHandle() == null) {
                    Log.i(TAG, "clientHandle is null, connect directly");
                    connect(AppConfig.getClientId(), workServer, 1883, false);
                    continue;
                }

                boolean isConnectionOK = checkPush(mc);
                if (isConnectionOK) {
                    Log.i(TAG, "connection is ok: " + mc);
                } else {
                    Log.i(TAG, "connection is not connected: " + mc.getServerUri());

                    mMqttConnectionManager.removeConnection(mc);

                    connect(AppConfig.getClientId(), workServer, 1883, false);
                }
            }

            List<Deviceinfo> deviceList = DeviceListManager.getInstance().getDeviceList();
            for (Deviceinfo deviceInfo : deviceList) {
                // Built by hand in the same format connect uses (tcp, port 1883, client id
                // appended), so it finds only connections made through connect without SSL.
                String clientHandle = "tcp://" + deviceInfo.getWorkServer() + ":" + 1883
                        + "" + AppConfig.getClientId();
                MqttConnection mc = mMqttConnectionManager.getConnection(clientHandle);

                String feedId = deviceInfo.getFeedId();

                if (mc == null) {
                    Log.d(TAG, "device:" + deviceInfo.getFeedId() + ", connection is null, connect");
                    // subscribeDevice right after connect sends subscriptions only if the
                    // connection is already connected; otherwise each subscribe logs and returns,
                    // and the subscriptions come later from OnConnectionStatusChanged once status
                    // 1 is reported.
                    connect(AppConfig.getClientId(), deviceInfo.getWorkServer(), 1883, false);
                    subscribeDevice(clientHandle, feedId);
                    continue;
                }

                // The first general device topic serves as a probe: if it is not marked
                // subscribed, the device's whole topic set is subscribed again.
                String testTopic = feedId + "/" + MessageTopicConstantValue.DeviceSubTopic[0];
                if (!mc.isSubscribed(testTopic)) {
                    Log.i(TAG, "device " + feedId + " is not subscribed, subscribe topics");
                    subscribeDevice(clientHandle, feedId);
                } else {
                    Log.i(TAG, "device " + feedId + " is checked ok");
                }
            }
        } else {
            Log.d(TAG, "no network, do not check MQTT connections");
        }
    }

    /**
     * check whether the mqtt connection works by publishing a test message
     * on a test topic and waiting for it to arrive or time out
     *
     * @param mc mqtt connection
     * @return true: connection is ok, false, connection is not right
     */
    public boolean checkPush(MqttConnection mc) {

		/* cancel waitTimeout if necessary */
        if (waitTimeout != null && waitTimeout.isAlive()) {
            waitTimeout.cancelled = true;
        }

        if (mc == null) {
            Log.d(TAG, "check push service, connection is null");
            return false;
        }

        if (mc.getClient().getClientHandle() == null) {
            Log.d(TAG, "check push service, connection is already disconnected");
            return false;
        }

        String clientHandle = mc.getClientId();
        // Cleared before the timeout thread starts, so a true left over from a previous check
        // cannot end this wait early.
        checkPushEnd = false;
        checkPushService = new PushCallback(this);
        // The test topic is the server URI plus "/test", e.g. "broker/test"; the client's own
        // subscription to it lets the published message come back.
        String checkTopic = mc.getServerUri() + "/" + "test";
        String message = "message";
        String[] actionArgs = {message, checkTopic + ";qos:0;retained:false"};

        ActionListener listener = new ActionListener(mAppContext.getApplicationContext(),
                ActionListener.Action.PUBLISH, mc.getClientId(),
                actionArgs);

        mMqttConnectionManager.subscribe(clientHandle, checkTopic, 0, null);

		/* Wait until time out */
        waitTimeout = new WaitTimeoutThread();
        // Started before the publish, so the wait ends after about 3 seconds even if the message
        // never comes back.
        waitTimeout.start();
        mMqttConnectionManager.publish(mc.getClientId(), checkTopic, "hello".getBytes(), 0, false, listener);

        while (!checkPushEnd) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        checkPushService = null;

        mMqttConnectionManager.unsubscribe(clientHandle, checkTopic, null);

        return checkPushState;
    }

    /**
     * Builds the tcp handle on port 1883 for the server; an unknown server yields a null
     * connection, which checkPush reports as false.
     */
    public boolean checkPush(String serverUri) {
        String clientHandle = "tcp://" + serverUri + ":1883" + AppConfig.getClientId();
        return checkPush(mMqttConnectionManager.getConnection(clientHandle));
    }

    /**
     * Like checkPush but on the server's "/picture" topic. It first makes sure a connection exists
     * and is connected, creating or reconnecting it when needed, and waits for status 1. Without
     * status 1 the result is false and nothing is published; otherwise it waits for the picture
     * flags set by the callback or the timeout thread.
     */
    public boolean checkPicturePush(String serverUri) {
        String clientHandle = "tcp://" + serverUri + ":1883" + AppConfig.getClientId();
        MqttConnection mc = mMqttConnectionManager.getConnection(clientHandle);

        String[] actionArgs = new String[1];
        actionArgs[0] = clientHandle;

        final ActionListener callbacks = new ActionListener(mAppContext,
                ActionListener.Action.CONNECT, clientHandle, actionArgs);

        MqttCallbackHandler callbackHandler = new MqttCallbackHandler(mAppContext, clientHandle);
        MqttTraceCallback traceCallback = new MqttTraceCallback();

        if (mc == null) {
            Log.d(TAG, "check picture push service, connection is null, create connection");
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(false);
            options.setConnectionTimeout(60);
            options.setKeepAliveInterval(90);
            options.setUserName("mqttwc");
            options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
            mMqttConnectionManager.connect(AppConfig.getClientId(), serverUri, 1883, false, options, callbacks, callbackHandler, traceCallback);
            mc = mMqttConnectionManager.getConnection(clientHandle);
        }

        /* cancel waitTimeout if necessary */
        if (waitTimeout != null && waitTimeout.isAlive()) {
            waitTimeout.cancelled = true;
        }

        if (mc.getClient().getClientHandle() == null) {
            Log.d(TAG, "check picture push service, connection is already disconnected, reconnect");
            mMqttConnectionManager.reconnect(mc, callbacks, callbackHandler, traceCallback);
        }

        // Wait up to about 3 seconds for the connection
        int count = 0;
        // Polls every 50 ms; count reaches 61 after 61 sleeps, so the wait gives up after about
        // 3050 ms. An interrupted sleep does not advance the count.
        while (mMqttConnectionManager.getStatus(clientHandle) != 1) {
            try {
                Thread.sleep(50);
                count++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (count > 60) {
                break;
            }
        }
        Log.d(TAG, "connection status is " + mMqttConnectionManager.getStatus(clientHandle));

        checkPicturePushEnd = false;
        // Installed before subscribing, so the callback is ready when the test message comes back
        // on the subscribed topic.
        checkPicturePushService = new PicturePushCallback(this);
        if (mMqttConnectionManager.getStatus(clientHandle) == 1) {

            String checkTopic = serverUri + "/" + "picture";
            String message = "message";
            String[] publishArgs = {message, checkTopic + ";qos:0;retained:false"};

            ActionListener listener = new ActionListener(mAppContext.getApplicationContext(),
                    ActionListener.Action.PUBLISH, clientHandle, publishArgs);

            mMqttConnectionManager.subscribe(clientHandle, checkTopic, 0, null);

            /* Wait until time out */
            waitTimeout = new WaitTimeoutThread();
            waitTimeout.start();
            mMqttConnectionManager.publish(clientHandle, checkTopic, "pushpicture".getBytes(), 0, false, listener);

            while (!checkPicturePushEnd) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            checkPicturePushService = null;
            mMqttConnectionManager.unsubscribe(clientHandle, checkTopic, null);
        } else {

            checkPicturePushService = null;
            // Without a connected status the check fails at once, and the stale end flag is left
            // unused because no wait happens.
            checkPicturePushState = false;
        }

        return checkPicturePushState;
    }

    /**
     * A single timer serves both checks: on expiry it ends whichever wait is running with a false
     * result. cancelled is volatile because the checking thread sets it while this thread reads it
     * between sleeps.
     */
    private class WaitTimeoutThread extends Thread {

        public volatile boolean cancelled = false;

        public int sleepInterval = 50;

        public int timeoutMillis = 3000;

        public WaitTimeoutThread() {
            cancelled = false;
        }

        @Override
        public void run() {
            super.run();
            // 3000 / 50 gives 60 sleeps of 50 ms, about 3 seconds, with a cancellation check after
            // each sleep so a cancelled timer exits within 50 ms.
            for (int i = 0; i < timeoutMillis / sleepInterval; ++i) {
                try {
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (cancelled)
                    return;
            }
            // All four flags are set together because the thread does not know which check started
            // it; the end flags stop the poll loops and the state flags make them return false.
            checkPushEnd = true;
            checkPushState = false;
            checkPicturePushEnd = true;
            checkPicturePushState = false;
            cancelled = true;
        }

    }

    /**
     * A inner callback interface for check push service
     */
    public static interface CheckPushService {
        void onTestMsgArrived();
    }

    /**
     * Counterpart for the picture check; checkPicturePush installs a PicturePushCallback here for
     * one check and clears it afterwards.
     */
    public static interface CheckPicturePushService {
        void onTestPictureMsgArrived();
    }

    /**
     * Sends one GET to a fixed path on the given server, carrying a key from AccessBase, with
     * 3-second connect and read timeouts. Returns true only for HTTP 200. Key retrieval failures
     * and IO errors return false, and the connection is disconnected in every case.
     */
    public static boolean accessServerResult(String serverName) {
        URL url = null;
        HttpURLConnection conn = null;
        int result = 0;
        try {
            String path = String.format("http://" + serverName + "/app-server-rest/api/order/cs/fee?key=%s",
                    AccessBase.getKey());
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 1000);
            conn.setRequestMethod("GET");
            result = conn.getResponseCode();
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            return false;
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (result == HttpURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }

    /**
     * Runs the system ping once with a 3-second reply wait and blocks until it exits; exit code 0
     * means a reply arrived. IO errors and interruption return false, and the process is always
     * destroyed.
     */
    public static boolean pingServerResult(String serverName) {
        int result = 0;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        String[] command = {"ping", "-c", "1", "-i", "0.2", "-W", "3", String.valueOf(serverName)};
        try {
            process = runtime.exec(command);
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * Is Manage Server Time Tick Active
     */
    public static boolean isManageServerTimeTickActive(String serverName) {
        long ts = 0;
        try {
            ts = AccessBase.getTime(serverName);
        } catch (GetResultFromAPIErrorException | GetResultFromAPIFailedException e) {
            e.printStackTrace();
        }
        return ts != 0;
    }

    /**
     * Queries the update API for each stored device in turn. A null answer means no update.
     * Otherwise firmware URL, MD5, version and size are copied into a new JSON object and stored
     * under the device's serial. A JsonException skips storing for that device only.
     */
    private void checkDeviceUpdate() {
        List<Deviceinfo> deviceList = DeviceListManager.getInstance().getDeviceList();
        for (Deviceinfo deviceinfo : deviceList) {
            String sn = deviceinfo.getFeedId();
            JsonObject dataObject = APICheckUpdate.checkDeviceUpdate(sn);
            if (dataObject == null) {
                Log.d(TAG, "[DeviceUpdate]no update for device " + sn);
                continue;
            }

            JsonObject object = new JsonObject();
            try {
                object.put("url", dataObject.getString("firmware_url"));
                object.put("md5", dataObject.getString("firmware_md5code"));
                object.put("version", dataObject.getString("version_code"));
                object.putLong("size", dataObject.getLong("firmware_size"));

                AppConfig.getAppConfig(mAppContext).setDeviceUpdateParams(sn, object.toString());
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clean all log files
     */
    public static void cleanLogFile() {
        // Targets the LOG folder under the app root. A missing folder is created; if that fails
        // there is nothing to clean and the method returns. Each direct child is deleted one level
        // deep.
        String path = AppConfig.DEFAULT_APP_ROOT_PATH + File.separator + "LOG";
        File dir = new File(path);

        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        File[] files = dir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Before Lollipop it scans getAllNetworkInfo; from Lollipop on it enumerates Network objects.
     * Either way, true needs at least one network in the CONNECTED state, so a network that is
     * only connecting does not count.
     */
    @SuppressLint("NewApi")
    public static boolean isNetworkAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager conMan = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan == null) {
                return false;
            }
            NetworkInfo[] infos = conMan.getAllNetworkInfo();
            if (infos != null && infos.length > 0) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i] != null && infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } else {
            ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return false;
            }

            Network[] networks = cm.getAllNetworks();

            if (networks != null && networks.length > 0) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reacts only to status 1 (subscribe matching devices, then notify CONNECTED) and status 3
     * (notify DISCONNECTED); the other statuses are only logged. A null handle is ignored.
     */
    @Override
    public void OnConnectionStatusChanged(String clientHandle) {
        Log.i(TAG, "OnConnectionStatusChanged " + clientHandle);

        if (clientHandle == null) {
            return;
        }

        // Status codes: 0 connecting, 1 connected, 2 disconnecting, 3 disconnected, 4 error, 5 none
        if (mMqttConnectionManager.getStatus(clientHandle) == 1) {
            Log.i(TAG, "[MQTT]clientHandle is connected");

            List<Deviceinfo> deviceList = mDeviceListManager.getDeviceList();
            if (deviceList.size() > 0) {
                for (Deviceinfo d : deviceList) {
                    if (AppConfig.getAppConfig(mAppContext).getCleanSession()) {
                        Log.i(TAG, "[MQTT]cleanSession is true");
                        if (clientHandle.split(":")[1].replace("/", "").equals(d.getWorkServer())) {
                            Log.i(TAG, "[MQTT]subcribe " + d.getFeedId() + " " + clientHandle);
                            subscribeDevice(clientHandle, d.getFeedId());
                        }
                    } else {
                        Log.i(TAG, "[MQTT]cleanSession is false");
                        // With clean session off, the stored connection's server URI is compared
                        // instead of parsing the handle; this assumes the manager knows the
                        // handle, because getConnection's result is used without a null check.
                        if (mMqttConnectionManager.getConnection(clientHandle).getServerUri().equals(d.getWorkServer())) {
                            Log.i(TAG, "[MQTT]" + clientHandle + " subscribe " + mMqttConnectionManager.getConnection(clientHandle).getServerUri());
                            subscribeDevice(clientHandle, d.getFeedId());
                        }
                    }
                }
            }

			/*
             * Notify device connection status changed
			 */
            DeviceConnectionSubject.getInstance().notifyDeviceConnectionChanged(DeviceConnectionSubject.ConnectionState.CONNECTED);

        } else if (mMqttConnectionManager.getStatus(clientHandle) == 2) {
            Log.i(TAG, "[MQTT]clientHandle is disconnecting");


        } else if (mMqttConnectionManager.getStatus(clientHandle) == 3) {
            Log.i(TAG, "[MQTT]clientHandle is disconnected");

			/*
			 * Notify device connection status changed
			 */
            DeviceConnectionSubject.getInstance().notifyDeviceConnectionChanged(DeviceConnectionSubject.ConnectionState.DISCONNECTED);

        } else if (mMqttConnectionManager.getStatus(clientHandle) == 4) {
            Log.i(TAG, "[MQTT]clientHandle connection error");

            // The early return while soft AP configuration is running makes that case end here;
            // either way this branch only logs.
            if (softApConfiguringFlag)
                return;


        } else if (mMqttConnectionManager.getStatus(clientHandle) == 5) {
            Log.i(TAG, "[MQTT]clientHandle connection none");


        } else if (mMqttConnectionManager.getStatus(clientHandle) == 0) {
            Log.i(TAG, "[MQTT]clientHandle connection connecting");


        }
    }

    /**
     * Read and written only by checkMqttConnection; the click-triggered check neither honours nor
     * updates it.
     */
    public long lastCheckMqttTime = 0;

    /**
     * Runs the same connection and subscription check as checkMqttConnection without the 3-minute
     * throttle, so a user can force it at any time. It still blocks about 3 seconds per probed
     * connection and must stay off the UI thread.
     */
    public void clickToCheckMqttConnection() {
        Log.d(TAG, "clickToCheckMqttConnection()!");
        List<MqttConnection> connectionList = mMqttConnectionManager.getConnections();
        if (isNetworkAvailable()) {
            for (MqttConnection mc : connectionList) {
                if (mc == null || mc.getServerUri() == null) {
                    Log.d(TAG, "mqtt connection is null, or the host name of the connection is null, remove it");
                    mMqttConnectionManager.removeConnection(mc);
                    continue;
                }

                String workServer = mc.getServerUri();

                // A null client handle sends the connection straight to connect without a probe,
                // mirroring the periodic check.
                if (mc.getClient().getClientHandle() == null) {
                    Log.i(TAG, "clientHandle is null, connect directly");
                    connect(AppConfig.getClientId(), workServer, 1883, false);
                    continue;
                }

                boolean isConnectionOK = checkPush(mc);
                if (isConnectionOK) {
                    Log.i(TAG, "connection is ok: " + mc);
                } else {
                    Log.i(TAG, "connection is not connected: " + mc.getServerUri());

                    mMqttConnectionManager.removeConnection(mc);

                    connect(AppConfig.getClientId(), workServer, 1883, false);
                }
            }

            List<Deviceinfo> deviceList = DeviceListManager.getInstance().getDeviceList();
            // Each device's handle is rebuilt in connect's tcp/1883 format; a missing connection
            // is created and subscribed, and a missing probe subscription triggers a full
            // resubscribe.
            for (Deviceinfo deviceInfo : deviceList) {
                String clientHandle = "tcp://" + deviceInfo.getWorkServer() + ":" + 1883
                        + "" + AppConfig.getClientId();
                MqttConnection mc = mMqttConnectionManager.getConnection(clientHandle);

                String feedId = deviceInfo.getFeedId();

                if (mc == null) {
                    Log.d(TAG, "device:" + deviceInfo.getFeedId() + ", connection is null, connect");
                    connect(AppConfig.getClientId(), deviceInfo.getWorkServer(), 1883, false);
                    subscribeDevice(clientHandle, feedId);
                    continue;
                }

                String testTopic = feedId + "/" + MessageTopicConstantValue.DeviceSubTopic[0];
                if (!mc.isSubscribed(testTopic)) {
                    Log.i(TAG, "device " + feedId + " is not subscribed, subscribe topics");
                    subscribeDevice(clientHandle, feedId);
                } else {
                    Log.i(TAG, "device " + feedId + " is checked ok");
                }
            }
        } else {
            Log.d(TAG, "no network, do not check MQTT connections");
        }
    }
}
