/*
 * Runs on its own thread to move a work server onto its broker. It fetches the server's broker
 * record, stores the credentials and id keyed by broker address, connects, and subscribes on a
 * topic built from that address. When the broker differs from the previous one, the old topic is
 * also dropped. The connection manager is refreshed at the end even when the fetch or parsing
 * fails.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIWorkServer;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.AppEncryptor;
import com.telraria.smarthome.common.Log;

public final class BrokerConnectThread extends Thread {
    public final String serverId;
    public final String topicSuffix;
    /**
     * Compared with the new broker address to decide whether unsubscribeTopic is dropped.
     */
    public final String previousServer;
    public final String unsubscribeTopic;

    public BrokerConnectThread(String serverId, String topicSuffix, String previousServer, String unsubscribeTopic) {
        this.serverId = serverId;
        this.topicSuffix = topicSuffix;
        this.previousServer = previousServer;
        this.unsubscribeTopic = unsubscribeTopic;
    }

    @Override
    public void run() {
        super.run();
        try {
            JsonObject brokerJsonObject = APIWorkServer.getWorkServer(serverId).getJsonObject("broker");

            int port = brokerJsonObject.getInt("port");
            int id = brokerJsonObject.getInt("id");
            // The address is read with get(...).toString() rather than getString, and is the key
            // for every setting stored below.
            String brokerUrl = brokerJsonObject.get("ip").toString();
            String userId = brokerJsonObject.getString("mqtt_username");
            String password = brokerJsonObject.getString("mqtt_password");

            // Missing credentials become empty strings before storing; only the user id goes
            // through the decryptor, and the password is stored as received.
            if (userId == null) {
                userId = "";
                Log.d("AppContext", "mqtt_username is null");
            }
            if (password == null) {
                password = "";
                Log.d("AppContext", "mqtt_password is null");
            }

            AppConfig.getAppConfig(AppContext.mAppContext).setServerUserId(brokerUrl, AppEncryptor.decrypt(userId));
            AppConfig.getAppConfig(AppContext.mAppContext).setServerPassword(brokerUrl, password);
            //将工作服务器id绑定都broker url上
            AppConfig.getAppConfig(AppContext.mAppContext).setServerId(brokerUrl, id);

            AppContext.mDeviceListManager.setWorkServerByDeviceId(serverId, brokerUrl);

            AppContext.connect(topicSuffix, brokerUrl, port, false);

            AppContext.subscribeDevice("tcp://" + brokerUrl + ":" + port + topicSuffix, serverId);

            if(!brokerUrl.equals(previousServer)){
                AppContext.unsubscribeDevice(unsubscribeTopic, serverId);
                AppContext.mMqttConnectionManager.refreshConnections(AppContext.mAppContext);
            }else {
                Log.d("AppContext","work server requested is equal to the old one, do nothing");
            }
        } catch (JsonException | GetResultFromAPIFailedException | GetResultFromAPIErrorException e) {
            e.printStackTrace();
        }
        // Runs whether or not the try failed; when the broker changed, this is the second refresh
        // in the same run.
        AppContext.mMqttConnectionManager.refreshConnections(AppContext.mAppContext);
    }
}
