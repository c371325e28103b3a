package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telraria.iot.android.mqttservice.PushService;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Message store that keeps no messages; it only hands out sequential ids for arrived messages.
 */
public class DatabaseMessageStore implements InboundMessageStore {
    public static String TAG = "DatabaseMessageStore";

    public SQLiteDatabase database = null;
    public static int messageCount = 0;
    public TraceLogger pushService = null;

    /**
     * Constructor - create a new DatabaseMessageStore
     */
    public DatabaseMessageStore(PushService service, Context context)
    {
        this.pushService = service;

        new StoreHelper(pushService, context);

        pushService.traceDebug(TAG, "DatabaseMessageStore<init> complete");
    }

    /**
     * Returns the next sequential id for an arrived message; the message itself is not kept.
     *
     * @param clientHandle
     *            the client this message arrived on
     * @param topic
     *            the topic this message was received on
     * @param message
     *            the arrived message
     */
    public String nextId(String clientHandle, String topic, MqttMessage message)
    {
        messageCount++;
        return Integer.toString(messageCount);
    }

    public Iterator<InboundMessageStore.InboundMessage> getMessageIterator(String clientHandle)
    {
        return new DatabaseMessageIterator(this);
    }

    /**
     * Nothing is kept, so there is nothing to discard.
     *
     * @param clientHandle
     *            for which messages should be discarded
     */
    public void clearArrivedMessages(String clientHandle)
    {

    }

    /**
     * Always accepts the message.
     *
     * @param topic
     *            the topic from which the message was received
     * @param payload
     *            the message payload
     */
    public boolean acceptMessage(String topic, String payload)
    {

        return true;
    }

    private static class StoreHelper {

        /**
         * Constructor - does nothing
         * @param pushService
         * @param context
         */
        public StoreHelper(TraceLogger pushService, Context context)
        {
        }

    }

}
