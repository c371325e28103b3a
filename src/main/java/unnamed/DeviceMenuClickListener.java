/*
 * Handles taps on the menu entries of a device screen. A tap on an ExpandableButton that is
 * already expanded is dropped. Any other tap goes to the base listener's onClick; its two
 * overridden outcomes are onClickFrequently and onClickEvent. onClickEvent collapses the button
 * and requires a network and an accepted client status for the fragment's device. It then expands
 * the button and acts by view id: it starts the shared-client query thread, asks APIWechat for the
 * share list, or opens cloud storage. The remaining entries read the saved device config and toast
 * which settings it holds.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.APIWechat;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.ExpandableButton;
import com.telraria.smarthome.ui.view.OnNoFrequentlyClickListener;

/**
 * 监听设备Menu点击变化
 */
public class DeviceMenuClickListener extends OnNoFrequentlyClickListener {

    /**
     * Owning fragment. Every handler reads its context, device id, strings and query thread
     * through this reference.
     */
    public final DeviceFragment fragment;

    public DeviceMenuClickListener(DeviceFragment owner) {
        fragment = owner;
    }

    /**
     * Shows the too-frequent toast and passes false to isUpdateExpandedUI, so a rejected tap does
     * not leave a button marked expanded.
     */
    @Override
    public void onClickFrequently(View v) {
        AppContext.showToast(R.string.click_frequently);
        if (v instanceof ExpandableButton) {
            ((ExpandableButton) v).isUpdateExpandedUI(false);
        }
    }

    /**
     * An ExpandableButton that reports isExpanded returns here, before the base listener sees the
     * tap. Other views, and buttons that are not expanded, go through super.onClick.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ExpandableButton) {
            if (((ExpandableButton) v).isExpanded()) {
                return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onClickEvent(View v) {
        // The button is set to collapsed first, so every early return below leaves it collapsed.
        // It is marked expanded only after all checks pass.
        if (v instanceof ExpandableButton) {
            ((ExpandableButton) v).isUpdateExpandedUI(false);
        }
        // Without a network nothing is queried; only a short toast is shown.
        if (!AppContext.isNetworkAvailable()) {
            Toast.makeText(fragment.mContext, fragment.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // Codes -1, -2 and 1 each show their own toast and stop. Code 3 only logs and stops. Any
        // other value, for example 0 or 2, goes on to the menu action.
        int masterClientState = APIMasterClient.getClientStatus(fragment.deviceId);
        if (masterClientState == -1) {
            Toast.makeText(fragment.mContext, fragment.getString(R.string.access_server_api_failed), Toast.LENGTH_SHORT).show();
            return;
        } else if (masterClientState == -2) {
            Toast.makeText(fragment.mContext, fragment.getString(R.string.access_server_api_data_error), Toast.LENGTH_SHORT).show();
            return;
        } else if (masterClientState == 1) {
            Toast.makeText(fragment.mContext, fragment.getString(R.string.not_master), Toast.LENGTH_SHORT).show();
            return;
        } else if (masterClientState == 3) {
            Log.d("DeviceFragment", "deteled share client, masterClientState:" + masterClientState);
            return;
        }
        if (v instanceof ExpandableButton) {
            ((ExpandableButton) v).isUpdateExpandedUI(true);
        }
        switch (v.getId()) {
            case R.id.viewSharedClients:
                // A running query is not started a second time; a toast saying a query is in
                // progress is shown instead.
                if (fragment.thread_getSharedClientsList.isAlive()) {
                    Toast.makeText(fragment.mContext, R.string.is_query_now, Toast.LENGTH_SHORT).show();
                } else {
                    // A thread that is not alive is either NEW or TERMINATED. A Thread can be
                    // started only once, so a finished thread is replaced by a new one.
                    Thread.State currentThreadState = fragment.thread_getSharedClientsList.getState();
                    if (currentThreadState.equals(Thread.State.NEW)) {
                        fragment.thread_getSharedClientsList.start();
                    } else if (currentThreadState.equals(Thread.State.TERMINATED)) {
                        // The new thread is stored back on the fragment, so the next tap checks
                        // this thread's state.
                        fragment.thread_getSharedClientsList = new SharedClientsFetchThread(fragment);
                        fragment.thread_getSharedClientsList.start();
                    }
                }
                break;
            case R.id.viewWechatShared:
                APIWechat.getWechatSharedList(fragment.deviceId, new WechatSharedCallback(this));
                break;
            case R.id.ll_cloud_storage:
                fragment.checkCloudStorage();
                break;
            case R.id.ll_motion_detect:
                StringBuilder builder3 = new StringBuilder();
                // Only a config whose text form differs from "{}" is examined. For "{}" no toast
                // appears.
                JsonObject config = AppConfig.readDeviceCfgInfo(fragment.deviceId);
                if (!config.toString().equals("{}")) {
                    // case 1: direct modify advanced setting option
                    JsonObject removeMotion = config.optJSONObject("motionDetectCfg");
                    if (removeMotion != null) {
                        // A missing switch key counts as off, so a motionDetectCfg object without
                        // it toasts the off text.
                        boolean open = removeMotion.optBoolean("switch", false);
                        if (open)
                            builder3.append(fragment.getString(R.string.set_motion_detect_on));
                        else {
                            builder3.append(fragment.getString(R.string.set_motion_detect_off));
                        }
                    }
                    // builder3 stays empty when motionDetectCfg is absent, and then no toast is
                    // shown.
                    if (!builder3.toString().equals(""))
                        AppContext.showToastLong(builder3.toString());
                }
                break;
            case R.id.ll_door_open_alarming:
                StringBuilder builder4 = new StringBuilder();
                JsonObject config2 = AppConfig.readDeviceCfgInfo(fragment.deviceId);
                if (!config2.toString().equals("{}")) {
                    // case 1: direct modify advanced setting option
                    JsonObject removeOpenCamera = config2.optJSONObject("doorOpenCfg");
                    if (removeOpenCamera != null) {
                        boolean open = removeOpenCamera.optBoolean("switch", false);
                        if (open)
                            builder4.append(fragment.getString(R.string.set_door_open_on));
                        else {
                            builder4.append(fragment.getString(R.string.set_door_open_off));
                        }
                    }

                    // case 3: direct modify advanced setting option
                    int removeVal3 = config2.optInt("doorOpenSensitivity", -1);
                    if (removeVal3 != -1) {
                        if (!builder4.toString().equals(""))
                            builder4.append("\n");
                        builder4.append(fragment.getString(R.string.changed_advanced_setting,
                                fragment.getString(R.string.doorOpenAlarmingSensitivity)));
                    }

                    if (!builder4.toString().equals(""))
                        AppContext.showToastLong(builder4.toString());
                }
                break;
            case R.id.ll_advanced_setting:
                StringBuilder builder2 = new StringBuilder();
                JsonObject config1 = AppConfig.readDeviceCfgInfo(fragment.deviceId);
                if (!config1.toString().equals("{}")) {
                    // case 1: direct modify advanced setting option
                    String separator = fragment.getString(R.string.separator);
                    int removeVal = config1.optInt("videoResolution", -1);
                    if (removeVal != -1)
                        builder2.append(fragment.getString(R.string.video_mode) + separator);

                    // case 2: direct modify advanced setting option
                    int removeVal2 = config1.optInt("ringingTime", -1);
                    if (removeVal2 != -1)
                        builder2.append(fragment.getString(R.string.ringingTime) + separator);

                    // case 3: direct modify advanced setting option
                    int removeVal3 = config1.optInt("playbackTime", -1);
                    if (removeVal3 != -1)
                        builder2.append(fragment.getString(R.string.video_playback_time) + separator);

                    // case 4: direct modify advanced setting option
                    int removeVal4 = config1.optInt("nightSensitivity", -1);
                    if (removeVal4 != -1)
                        builder2.append(fragment.getString(R.string.nightVisionSensitivity) + separator);

                    // case 5: direct modify advanced setting option
                    int removeVal5 = config1.optInt("nightBrightness", -1);
                    if (removeVal5 != -1)
                        builder2.append(fragment.getString(R.string.nightVisionBrightness) + separator);

                    // case 6: direct modify advanced setting option
                    int removeWorkMode = config1.optInt("workMode", -1);
                    if (removeWorkMode != -1)
                        builder2.append(fragment.getString(R.string.work_mode) + separator);

                    // case 7: direct modify advanced setting option
                    int brightnessDay = config1.optInt("cameraDayBrightness", -200);
                    int contrastRatioDay = config1.optInt("cameraDayContrastRatio", -200);
                    int saturationDay = config1.optInt("cameraDaySaturation", -200);
                    int toneDay = config1.optInt("cameraDayTone", -200);
                    int gammaDay = config1.optInt("cameraDayGamma", -200);
                    int gainDay = config1.optInt("cameraDayGain", -200);
                    if (brightnessDay != -200 || contrastRatioDay != -200 || saturationDay != -200 || toneDay != -200 || gammaDay != -200 || gainDay != -200)
                        builder2.append(fragment.getString(R.string.camera_day_parameters) + separator);

                    // case 8: direct modify advanced setting option
                    int brightnessNight = config1.optInt("cameraNightBrightness", -200);
                    int contrastRatioNight = config1.optInt("cameraNightContrastRatio", -200);
                    int saturationNight = config1.optInt("cameraNightSaturation", -200);
                    int toneNight = config1.optInt("cameraNightTone", -200);
                    int gammaNight = config1.optInt("cameraNightGamma", -200);
                    int gainNight = config1.optInt("cameraNightGain", -200);
                    if (brightnessNight != -200 || contrastRatioNight != -200 || saturationNight != -200 || toneNight != -200 || gammaNight != -200 || gainNight != -200)
                        builder2.append(fragment.getString(R.string.camera_night_parameters) + separator);

                    // case 9: direct modify advanced setting option
                    int signalWidth = config1.optInt("433SignalWidth", -1);
                    if (signalWidth != -1)
                        builder2.append(fragment.getString(R.string.doorbell_signal_width) + separator);

                    int batteryType = config1.optInt("batteryType", -1);
                    if (batteryType != -1)
                        builder2.append(fragment.getString(R.string.select_battery) + separator);

                    // deleteCharAt drops one trailing character, the end of the last separator,
                    // and the result fills the format argument of changed_advanced_setting.
                    // Example: with only ringingTime and workMode saved, builder2 holds ringing
                    // label, separator, work-mode label, separator. The final separator loses its
                    // last character.
                    if (!builder2.toString().equals("")) {
                        StringBuilder toast = builder2.deleteCharAt(builder2.length() - 1);
                        AppContext.showToastLong(fragment.getString(R.string.changed_advanced_setting, toast));
                    }
                }
                break;
            case R.id.ll_regular_monitor:
                StringBuilder build1 = new StringBuilder();
                JsonObject regularMonitor = AppConfig.readDeviceCfgInfo(fragment.deviceId);
                if (!regularMonitor.toString().equals("{}")) {
                    // case 1: direct modify advanced setting option
                    JsonObject deviceServerConfig = regularMonitor.optJSONObject("RegularMonitorCfg");
                    if (deviceServerConfig != null) {
                        boolean open = deviceServerConfig.optBoolean("switch", false);
                        if (open)
                            build1.append(fragment.getString(R.string.set_regular_monitor_on));
                        else {
                            build1.append(fragment.getString(R.string.set_regular_monitor_off));
                        }
                    }
                    if (!build1.toString().equals(""))
                        AppContext.showToastLong(build1.toString());
                }
                break;
            default:
                break;
        }
    }

}
