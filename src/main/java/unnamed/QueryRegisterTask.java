/*
 * Polls the work server for the device's registration up to 70 times, sleeping 500 ms before each
 * try, so for about 35 seconds at most. The first reply with error_code 0 ends the polling. Its
 * device id, version and broker details are copied into the fragment. The decrypted broker
 * credentials and the server id are stored in AppConfig under the broker ip. If every try fails, a
 * failed step is recorded and a failure message is posted. Setting the fragment's bCancelConfig
 * stops the polling without any message.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIWorkServer;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppEncryptor;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

/**
 * @Decription 查询设备注册信息，每次休眠500毫秒，最多查询70次
 */
public class QueryRegisterTask implements Runnable {

    public final ConfigStep3Fragment fragment;

    public QueryRegisterTask(ConfigStep3Fragment owner) {
        fragment = owner;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void run() {
        // Each exception caught below is only printed, so a bad reply, a failed call or an
        // interrupted sleep just uses up one of the 70 tries.
        for (int i = 0; i < 70; i++) {
            try {
                Thread.sleep(500);
                // The check follows the sleep, so a cancel takes effect within about 500 ms and
                // sends nothing to the handler.
                if (fragment.bCancelConfig) {
                    return;
                }
                JsonObject deviceInfRes = APIWorkServer.queryRegister(null, fragment.clientId, fragment.softApResponse);
                // 设备注册信息
                int error_code = deviceInfRes.getInt("error_code");
                // A non-zero code keeps the error message on the fragment and appends the raw JSON
                // to feedback_msg before the next try.
                if (error_code != 0) {
                    fragment.error_message = deviceInfRes.getString("error_message");
                    Log.d("ConfigStep3Fragment", "query register, error_code = " + error_code + ", error_messgae: " + fragment.error_message);
                    fragment.feedback_msg.append("\r\n[" + fragment.timeNow() + "] query register, json is  " + deviceInfRes.toString());
                    continue;
                }
                fragment.currentDeviceID = deviceInfRes.getString("device_id");
                fragment.version = deviceInfRes.getString("version_code");
                JsonObject work_server_json = deviceInfRes.getJSONObject("broker");
                int port = work_server_json.getInt("port");
                int id = work_server_json.getInt("id");
                String domain = work_server_json.getString("domainName");
                long updateDate = work_server_json.getLong("updateDate");
                String ip = work_server_json.getString("ip");

                String work_server_userId = work_server_json.optString("mqtt_username");
                String work_server_password = work_server_json.optString("mqtt_password");

                fragment.work_server_userId = AppEncryptor.decrypt(work_server_userId);
                fragment.work_server_password = AppEncryptor.decrypt(work_server_password);
                fragment.device_add_time = updateDate;

                if (work_server_userId == null) {
                    Log.d("ConfigStep3Fragment", "[CFG]mqtt_username is null");
                }
                if (work_server_password == null) {
                    Log.d("ConfigStep3Fragment", "[CFG]mqtt_password is null");
                    work_server_password = "";
                }

                // Credentials and server id are keyed by the broker ip, so each ip has its own
                // stored entry.
                AppConfig.getAppConfig(fragment.mContext).setServerUserId(ip, fragment.work_server_userId);
                AppConfig.getAppConfig(fragment.mContext).setServerPassword(ip, work_server_password);
                AppConfig.getAppConfig(fragment.mContext).setServerId(ip, id);

                // The three feature flags are in their own try, so a reply lacking one of them
                // still completes registration. Flags stored before the missing one remain stored.
                try {
                    AppConfig.getAppConfig(fragment.mContext).setDoorOpenAvaliable(fragment.currentDeviceID, deviceInfRes.getString("door_open"));
                    AppConfig.getAppConfig(fragment.mContext).setOpenLockAvaliable(fragment.currentDeviceID, deviceInfRes.getString("open_lock"));
                    AppConfig.getAppConfig(fragment.mContext).setTalkBackAvaliable(fragment.currentDeviceID, deviceInfRes.getString("audio"));
                } catch (JsonException e) {
                    Log.d("ConfigStep3Fragment", "no door_open,open_lock,audio");
                    e.printStackTrace();
                }
                fragment.work_server_domain = domain;
                fragment.work_server_ip = ip;
                fragment.work_server_port = port;
                Log.d("ConfigStep3Fragment", "query register, error_code=" + error_code +
                        ",deviceId=" + fragment.currentDeviceID + ",clientId=" + fragment.clientId +
                        ",port=" + port + ",domain=" + domain + ",ip=" + ip);
                fragment.feedback_msg.append("\r\n[" + fragment.timeNow() + "] query register, error_code=" + error_code +
                        ",deviceId=" + fragment.currentDeviceID + ",clientId=" + fragment.clientId +
                        ",port=" + port + ",domain=" + domain + ",ip=" + ip);

                // SET_DEVICE_BROKER_SUCCESS is sent only on the success path, and the return stops any further
                // polling.
                Message msg = Message.obtain();
                msg.what = ConfigStep3Fragment.SET_DEVICE_BROKER_SUCCESS;
                fragment.handler.sendMessage(msg);
                return;
            } catch (JsonException e) {
                e.printStackTrace();
            } catch (GetResultFromAPIFailedException e) {
                e.printStackTrace();
            } catch (GetResultFromAPIErrorException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // getString needs the fragment's resources, so the step text is written only while the
        // fragment is attached.
        if (fragment.isAdded()) {
            // stepNum, stepInfo and hint are static, so this step count and text are shared by all
            // ConfigStep3Fragment instances. hint is emptied here.
            ConfigStep3Fragment.stepNum++;
            ConfigStep3Fragment.stepInfo.append("\n" + ConfigStep3Fragment.stepNum +
                    fragment.getString(R.string.stepInfoFailed9, fragment.comparedSSID));
            ConfigStep3Fragment.hint.delete(0, ConfigStep3Fragment.hint.length());
        }
        // QUERY_DEVICE_REGISTER_FAIL is sent after every exhausted run, whether or not the fragment is still
        // attached.
        Message msg = Message.obtain();
        msg.what = ConfigStep3Fragment.QUERY_DEVICE_REGISTER_FAIL;
        fragment.handler.sendMessage(msg);
        fragment.feedback_msg.append("\r\n[" + fragment.timeNow() + "] query register, no device record");
    }

}
