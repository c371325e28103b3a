/*
 * Polls the work server on a worker thread (it sleeps between tries) to learn whether the device
 * set up over SoftAP has registered, using the fragment's clientId and softApSendResult. On
 * success it copies the device id, version and the broker's address, port and MQTT credentials
 * into the fragment, saves credentials and server id in AppConfig, and posts
 * SET_DEVICE_BROKER_SUCCESS. A non-zero error_code or an exception only logs, and the loop tries
 * again. After the last attempt it appends a failure step to ConfigSoftAPFragment's static step
 * log, clears the hint and posts QUERY_DEVICE_REGISTER_FAIL.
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
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

/**
 * ConfigSoftAPFragment's QueryRegisterTask (it reads softApSendResult). Polls the registration status up
 * to 60 times, about every 500 ms, so for roughly 30 seconds.
 * Stops on error_code 0 or when configuration is cancelled.
 */
public class SoftApQueryRegisterTask implements Runnable {

    public final ConfigSoftAPFragment fragment;

    public SoftApQueryRegisterTask(ConfigSoftAPFragment configConnectFragment){
        fragment = configConnectFragment;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void run() {
        // Counts attempts; it is raised before the sleep, so an attempt that throws still counts,
        // and the loop ends with cycle at 60 when nothing succeeded.
        int cycle = 0;
        while (cycle < 60) {
            try {
                cycle++;
                // The sleep comes before each query, so the first one is sent after 500 ms; the
                // cancel flag is read right after, so a stop ends the loop within about half a
                // second with no message sent.
                Thread.sleep(500L);
                if (fragment.bCancelConfig) {
                    return;
                }
                JsonObject resultQueryRegister = APIWorkServer.queryRegister(null, fragment.clientId, fragment.softApSendResult);
                int errorCode = resultQueryRegister.getInt("error_code");
                if (errorCode == 0) {
                    fragment.currentDeviceID = resultQueryRegister.get("device_id").toString();
                    fragment.version = resultQueryRegister.get("version_code").toString();

                    JsonObject broker = resultQueryRegister.getJsonObject("broker");
                    int port = broker.getInt("port");
                    int serverId = broker.getInt("id");
                    String domain = broker.get("domainName").toString();
                    long addTime = broker.getLong("updateDate");
                    String ip = broker.get("ip").toString();
                    String output = broker.optString("mqtt_username");
                    String output2 = broker.optString("mqtt_password");

                    // The broker's username and password come encrypted and are decrypted here
                    // before being kept on the fragment.
                    fragment.work_server_userId = AppEncryptor.decrypt(output);
                    fragment.work_server_password = AppEncryptor.decrypt(output2);
                    fragment.device_add_time = addTime;

                    if (output == null) {
                        Log.d("ConfigSoftAPFragment", "[CFG]mqtt_username is null");
                    }
                    if (output2 == null) {
                        Log.d("ConfigSoftAPFragment", "[CFG]mqtt_password is null");
                        // The password saved below is this raw broker value, while the user id
                        // saved is the decrypted one.
                        output2 = "";
                    }
                    // All three settings use the broker IP as their key.
                    AppConfig.getAppConfig(fragment.mContext).setServerUserId(ip, fragment.work_server_userId);
                    AppConfig.getAppConfig(fragment.mContext).setServerPassword(ip, output2);
                    AppConfig.getAppConfig(fragment.mContext).setServerId(ip, serverId);


                    fragment.work_server_domain = domain;
                    fragment.work_server_ip = ip;
                    fragment.work_server_port = port;
                    Log.d(
                            "ConfigSoftAPFragment",
                            "query register, error_code=" + errorCode + ",deviceId="
                                    + fragment.currentDeviceID + ",clientId="
                                    + fragment.clientId + ",port=" + port + ",domain="
                                    + domain + ",ip=" + ip
                    );
                    Message message = Message.obtain();
                    message.what = ConfigSoftAPFragment.SET_DEVICE_BROKER_SUCCESS;
                    // SET_DEVICE_BROKER_SUCCESS is sent only after a successful query. The return ends polling.
                    fragment.handler.sendMessage(message);
                    return;
                } else {
                    // Keeps the server's latest reason on the fragment; the loop then polls again.
                    fragment.error_message = resultQueryRegister.get("error_message").toString();
                    Log.d("ConfigSoftAPFragment", "query register, error_code = "
                            + errorCode + ", error_messgae: " + fragment.error_message);
                }
            } catch (JsonException e) {
                // Parse and API failures are only printed; the attempt still counts and polling
                // goes on.
                e.printStackTrace();
            } catch (GetResultFromAPIFailedException e) {
                e.printStackTrace();
            } catch (GetResultFromAPIErrorException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                // Catching the interrupt clears the thread's interrupt status, so the loop keeps
                // running.
                e.printStackTrace();
            }
        }
        // the registration was not confirmed within the allowed attempts
        if (cycle == 60) {
            // The step number is raised first and then starts the new line, e.g. stepNum 8 becomes
            // 9 and the appended text begins with a line break and "9".
            ConfigSoftAPFragment.stepNum++;
            ConfigSoftAPFragment.stepInfo.append(
                    "\n" + ConfigSoftAPFragment.stepNum
                            + fragment.mContext.getString(R.string.stepInfoFailed9, fragment.comparedSSID));
            // Empties the shared hint buffer in place.
            ConfigSoftAPFragment.hint.delete(0, ConfigSoftAPFragment.hint.length()); // set hint empty
            Message message = Message.obtain();
            // QUERY_DEVICE_REGISTER_FAIL is sent only after all attempts have failed.
            message.what = ConfigSoftAPFragment.QUERY_DEVICE_REGISTER_FAIL;
            fragment.handler.sendMessage(message);
            return;
        }
    }

}
