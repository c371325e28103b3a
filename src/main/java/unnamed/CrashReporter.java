/*
 * Builds the device and process part of a crash or event report. The constructor creates the
 * shared DeviceInfo through getReporter and caches the process id and channel. fillReport then
 * writes these, plus any shared extras, into a caller's JSON object. Failures in either step are
 * logged rather than thrown, so a report can come out partial.
 */
package unnamed;

import android.content.Context;

public class CrashReporter {
    public static Logger3 logger = DeviceHelper.getLogger();
    /**
     * Shared by all instances and added under "eva" only when it holds at least one entry.
     */
    public static JsonObject extras = new JsonObject();
    public static DeviceInfo reporter = null;
    public Integer processId = null;
    public String channel = null;

    public CrashReporter(Context context) {
        try {
            getReporter(context);
            this.processId = DeviceHelper.getProcessId(context.getApplicationContext());
            this.channel = NetworkConfigHelper.get(context).channel;
        } catch (Throwable e) {
            if (logger.enabled)
                logger.logThrowable(e);
        }
    }

    public void fillReport(JsonObject jsonObject, Thread thread) {
        JsonObject reportJson = new JsonObject();
        Object value = reportJson;
        try {
            if (reporter != null)
                reporter.addParams(reportJson, thread);
            JsonHelper.put(reportJson, "cn", this.channel);
            if (this.processId != null)
                reportJson.put("tn", this.processId);
            String key;
            // Without a thread, the nested object goes in as JSON under "ev". With a thread, it
            // goes in as a string under "errkv".
            if (thread == null) {
                key = "ev";
            } else {
                key = "errkv";
                value = reportJson.toString();
            }
            jsonObject.put(key, value);

            if (extras != null && extras.length() > 0)
                jsonObject.put("eva", extras);
        } catch (Throwable e) {
            if (logger.enabled)
                logger.logThrowable(e);
        }
    }

    /**
     * Synchronized, so concurrent constructors create only one DeviceInfo.
     */
    public static synchronized DeviceInfo getReporter(Context context) {
        if (reporter == null)
            reporter = new DeviceInfo(context.getApplicationContext(), null);
        return reporter;
    }
}
