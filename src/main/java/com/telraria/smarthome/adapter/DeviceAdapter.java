package com.telraria.smarthome.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.view.BadgeView;
import com.telraria.smarthome.ui.view.GuideView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BadgeDroppedListener;
import unnamed.ConnectionManager;
import unnamed.DeviceBackgroundClickListener;
import unnamed.DeviceGuideClickListener;
import unnamed.DeviceIconClickListener;
import unnamed.MqttConnection;
import unnamed.SettingGuideClickListener;

public class DeviceAdapter extends BaseAdapter {
    public static final String TAG = "DeviceAdapter";
    class DeviceViewHolder {
        public View itemView;
        public ImageView deviceIcon;
        public TextView productName;
        public TextView deviceName;
        public LinearLayout background;
        public FontAwesomeText noMessage;
        public BadgeView deviceMessageCount;
        public ImageView batteryIcon;
        public ImageView signalIcon;
        public DeviceViewHolder(View view) {
            itemView = view;
        }
    }
    public GuideView guideViewDevice;
    public GuideView guideViewSetting;
    public Activity mContext;
    public ConnectionManager connectionManager;
    public DeviceListManager mDeviceListManager;
    public MessageListManager mMessageListManager;
    public DeviceAdapter(Context context) {
        mContext = (Activity) context;
        mDeviceListManager = DeviceListManager._instance;
        mMessageListManager = MessageListManager.getInstance();
        connectionManager = ConnectionManager.getInstance(mContext);
    }
    public static DeviceAdapter createSelectDeviceAdapter(Context cxt) {
        return new DeviceAdapter(cxt);
    }
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }
    @Override
    public int getCount() {
        return mDeviceListManager.getDeviceList().size();
    }
    @Override
    public Object getItem(int position) {
        if (mDeviceListManager.getDeviceList().size() == 0)
            return null;

        return mDeviceListManager.getDeviceList().get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        DeviceViewHolder deviceViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_view, viewGroup, false);
            deviceViewHolder = new DeviceViewHolder(convertView);
            convertView.setTag(deviceViewHolder);
        } else {
            deviceViewHolder = (DeviceViewHolder) convertView.getTag();
        }
        if (deviceViewHolder.deviceIcon == null)
            deviceViewHolder.deviceIcon = (ImageView) deviceViewHolder.itemView.findViewById(R.id.device_icon);

        final ImageView deviceIcon = deviceViewHolder.deviceIcon;
        if (deviceViewHolder.productName == null)
            deviceViewHolder.productName = (TextView) deviceViewHolder.itemView.findViewById(R.id.product_name);
        final TextView productName = deviceViewHolder.productName;
        if (deviceViewHolder.deviceName == null)
            deviceViewHolder.deviceName = (TextView) deviceViewHolder.itemView.findViewById(R.id.device_name);
        final TextView deviceName = deviceViewHolder.deviceName;

        if (deviceViewHolder.noMessage == null)
            deviceViewHolder.noMessage = (FontAwesomeText) deviceViewHolder.itemView.findViewById(R.id.smile_icon);
        final FontAwesomeText noMessage = deviceViewHolder.noMessage;
        if (deviceViewHolder.deviceMessageCount == null)
            deviceViewHolder.deviceMessageCount = (BadgeView) deviceViewHolder.itemView.findViewById(R.id.device_message_count);
        final BadgeView deviceMessageCount = deviceViewHolder.deviceMessageCount;

        if (deviceViewHolder.background == null)
            deviceViewHolder.background = (LinearLayout) deviceViewHolder.itemView.findViewById(R.id.background);
        final LinearLayout background = deviceViewHolder.background;
        if (deviceViewHolder.batteryIcon == null)
            deviceViewHolder.batteryIcon = (ImageView) deviceViewHolder.itemView.findViewById(R.id.battery_icon);
        final ImageView batteryIcon = deviceViewHolder.batteryIcon;
        if (deviceViewHolder.signalIcon == null)
            deviceViewHolder.signalIcon = (ImageView) deviceViewHolder.itemView.findViewById(R.id.signal_icon);
        final ImageView signalIcon = deviceViewHolder.signalIcon;
        try {
            final Deviceinfo device = mDeviceListManager.getDeviceList().get(position);
            final EnumDeviceType deviceType = device.getDeviceType();
            String productNameStr = mContext.getString(device.getProductNameResId());
            String deviceNameStr = device.getDeviceName();
            int deviceIconId = device.getDeviceIcon();
            productName.setText(productNameStr);
            deviceName.setText(deviceNameStr);
            deviceIcon.setImageResource(deviceIconId);
            AppConfig.getClientHandle(device);
            boolean isDeviceOnline = isDeviceOnline(device);
            if (isDeviceOnline)
                deviceIcon.setBackgroundResource(R.drawable.circle_selector);
            else
                deviceIcon.setBackgroundResource(R.drawable.circle_gray_selector);
            /**
             * Update UI of device list right icons, including @signalIcon, @batteryIcon, @noMessage & @deviceMessageCount.
             */
            updateRightIconUI(signalIcon, batteryIcon, noMessage, deviceMessageCount, device);
            /**
             * Set click listeners for the item and the device icon.
             */
            background.setOnClickListener(new DeviceBackgroundClickListener(this, device, deviceType));
            deviceIcon.setOnClickListener(new DeviceIconClickListener(this, device));

            /**
             * Show Device Guide on the first item if the app config asks for it.
             */
            if (position == 0 && AppConfig.getAppConfig(mContext).whetherShowDeviceGuide()) {
                showDeviceGuide(deviceIcon, background);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, e.toString());
        }
        return convertView;
    }
    /**
     * Update UI of device list right icons, including @signalIcon, @batteryIcon, @noMessage & @deviceMessageCount.
     *
     * @param signalIcon
     * @param batteryIcon
     * @param noMessage
     * @param deviceMessageCount
     * @param device
     */
    private void updateRightIconUI(final ImageView signalIcon, final ImageView batteryIcon,
                                   final FontAwesomeText noMessage, final BadgeView deviceMessageCount,
                                   final Deviceinfo device) {
        long unreadCount;
        // Which icons are shown depends on the position of the device type in its enum.
        switch (device.getDeviceType().ordinal()) {
            case 2:
                signalIcon.setVisibility(View.GONE);
                batteryIcon.setVisibility(View.GONE);
                unreadCount = mMessageListManager.getUnreadMessagesCount(device);
                updateUnreadMessageCountUI(noMessage, deviceMessageCount, device, unreadCount);
                break;
            case 5:
                signalIcon.setVisibility(View.GONE);
                batteryIcon.setVisibility(View.GONE);
                noMessage.setVisibility(View.GONE);
                deviceMessageCount.setVisibility(View.GONE);
                /**
                 * Set listener for badge view, idle it.
                 */
                deviceMessageCount.setOnDroppedListener(null);
                break;
            case 0:
            case 4:
            case 7:
            case 8:
                updateWifiSignalAndBatteryUI(signalIcon, batteryIcon, device);
                unreadCount = mMessageListManager.getUnreadMessagesCount(device);
                updateUnreadMessageCountUI(noMessage, deviceMessageCount, device, unreadCount);
                break;
            default:
                break;
        }
    }
    /**
     * Update device's unread messages count UI.
     *
     * @param noMessage
     * @param deviceMessageCount
     * @param device
     * @param unreadCount
     */
    public final void updateUnreadMessageCountUI(final FontAwesomeText noMessage, final BadgeView deviceMessageCount,
                                            final Deviceinfo device, final long unreadCount) {
        if (unreadCount > 0) {
            noMessage.setVisibility(View.GONE);
            deviceMessageCount.setVisibility(View.VISIBLE);
            if (unreadCount > 999) {
                deviceMessageCount.setText("999+");
                deviceMessageCount.setTextSize(9);
            } else if (unreadCount > 99) {
                deviceMessageCount.setTextSize(13);
                deviceMessageCount.setText(Long.toString(unreadCount));
            } else {
                deviceMessageCount.setText(Long.toString(unreadCount));
            }
            /**
             * Set listener for badge view.
             */
            deviceMessageCount.setOnDroppedListener(new BadgeDroppedListener(this, device, noMessage, deviceMessageCount));

        } else {
            noMessage.setVisibility(View.VISIBLE);
            deviceMessageCount.setVisibility(View.GONE);
            /**
             * Set listener for badge view, idle it.
             */
            deviceMessageCount.setOnDroppedListener(null);
        }
    }
    /**
     * Get the unread messages count of the device.
     *
     * @param device
     * @return The unread messages count.
     */
    private long getUnreadMessagesCount(Deviceinfo device) {
        return mMessageListManager.getUnreadMessagesCount(device);
    }
    /**
     * Update UI of WiFi signal and battery.
     *
     * @param signalIcon
     * @param batteryIcon
     * @param device
     */
    private void updateWifiSignalAndBatteryUI(ImageView signalIcon, ImageView batteryIcon, Deviceinfo device) {
        int drawableResId = getWifiSignalDrawableResId(device.getWifiSignal());
        if (drawableResId == -1)
            signalIcon.setVisibility(View.GONE);
        else {
            signalIcon.setImageResource(drawableResId);
            signalIcon.setVisibility(View.VISIBLE);
        }
        drawableResId = getBatteryDrawableResId(device.getBattery());
        if (drawableResId == -1)
            batteryIcon.setVisibility(View.GONE);
        else {
            batteryIcon.setImageResource(drawableResId);
            batteryIcon.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Get WiFi signal level according to WiFi Signal.
     *
     * @param wifiSignal The received signal strength indication.
     * @return The wifi signal level.
     */
    private int calculateSignalLevel(int wifiSignal) {
        if (wifiSignal == 0)
            return -1;
        else if (wifiSignal > -65)
            return 4;
        else if (wifiSignal > -70)
            return 3;
        else if (wifiSignal > -80)
            return 2;
        else if (wifiSignal > -90)
            return 1;
        else
            return 0;
    }
    /**
     * Get Wifi signal Drawable resId of the device.
     *
     * @param wifiSignal The received signal strength indication.
     * @return The resource integer identifier of WiFi signal Drawable.
     */
    private int getWifiSignalDrawableResId(int wifiSignal) {
        int level = calculateSignalLevel(wifiSignal);
        switch (level) {
            case 0:
                return R.drawable.wifi_0;
            case 1:
                return R.drawable.wifi_1;
            case 2:
                return R.drawable.wifi_2;
            case 3:
                return R.drawable.wifi_3;
            case 4:
                return R.drawable.wifi_4;
            case -1:
            default:
                return -1;
        }
    }
    /**
     * Get battery Drawable resId of the device.
     *
     * @param battery Battery remaining power percentage of the device.
     * @return The resource integer identifier of battery Drawable.
     */
    private int getBatteryDrawableResId(int battery) {
        int drawableIndex = battery / 5;
        switch (drawableIndex) {
            case 0:
                return R.drawable.battery_0;
            case 1:
            case 2:
                return R.drawable.battery_5;
            case 3:
            case 4:
                return R.drawable.battery_15;
            case 5:
            case 6:
                return R.drawable.battery_25;
            case 7:
            case 8:
                return R.drawable.battery_35;
            case 9:
            case 10:
                return R.drawable.battery_45;
            case 11:
            case 12:
                return R.drawable.battery_55;
            case 13:
            case 14:
                return R.drawable.battery_65;
            case 15:
            case 16:
                return R.drawable.battery_75;
            case 17:
            case 18:
                return R.drawable.battery_85;
            case 19:
                return R.drawable.battery_95;
            case 20:
                return R.drawable.battery_100;
            default:
                return -1;
        }
    }
    /**
     * To check the online status of the device.
     *
     * @param device The device info.
     * @return The online status of the device.
     */
    private boolean isDeviceOnline(Deviceinfo device) {
        String clientHandle = AppConfig.getClientHandle(device);
        MqttConnection connection = connectionManager.getConnection(clientHandle);
        return connection == null ? false : connection.isConnected();
    }
    /**
     * Show Device Guide.
     *
     * @param deviceIcon
     */
    private void showDeviceGuide(ImageView deviceIcon, LinearLayout deviceItem) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView guideDeviceSetting = new ImageView(mContext);
        guideDeviceSetting.setImageResource(R.drawable.guide_device_setting);
        guideDeviceSetting.setLayoutParams(layoutParams);
        ImageView guideDeviceMessage = new ImageView(mContext);
        guideDeviceMessage.setImageResource(R.drawable.guide_device_message);
        guideDeviceMessage.setLayoutParams(layoutParams);
        List<View> targetViewList = new ArrayList<>();
        targetViewList.add(deviceIcon);
        targetViewList.add(deviceItem);
        List<View> guideViewList = new ArrayList<>();
        guideViewList.add(guideDeviceSetting);
        guideViewList.add(guideDeviceMessage);
        List<GuideView.Direction> directionList = new ArrayList<>();
        directionList.add(GuideView.Direction.BOTTOM_LEFT2CENTER);
        directionList.add(GuideView.Direction.BOTTOM_LEFT2CENTER);
        List<GuideView.MyShape> shapeList = new ArrayList<>();
        shapeList.add(GuideView.MyShape.CIRCLE);
        shapeList.add(GuideView.MyShape.RECTANGLE);
        guideViewDevice = GuideView.Builder.newInstance(mContext)
                .setTargetView(targetViewList)
                .setCustomGuideView(guideViewList)
                .setDirction(directionList)
                .setShape(shapeList)
                .setDashPathBorder(true)
                .setBgColor(ContextCompat.getColor(mContext, R.color.shadow))
                .setOnclickListener(new DeviceGuideClickListener(this))
                .build();
        guideViewDevice.show();
    }
    /**
     * Show Setting Guide.
     */
    public final void showSettingGuide() {
        ImageView guideAPPSetting = new ImageView(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guideAPPSetting.setImageResource(R.drawable.guide_app_setting);
        guideAPPSetting.setLayoutParams(layoutParams);
        guideViewSetting = GuideView.Builder.newInstance(mContext)
                .setTargetView(((MainActivity) mContext).getTabView(3))
                .setCustomGuideView(guideAPPSetting)
                .setDirction(GuideView.Direction.TOP_RIGHT2RIGHT)
                .setShape(GuideView.MyShape.RECTANGLE)
                .setDashPathBorder(true)
                .setBgColor(ContextCompat.getColor(mContext, R.color.shadow))
                .setOnclickListener(new SettingGuideClickListener(this))
                .build();
        guideViewSetting.show();
    }
}
