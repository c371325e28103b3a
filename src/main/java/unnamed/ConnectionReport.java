/*
 * Holds one connection's measurements and turns them into JSON with short keys and a timestamp
 * taken at send time.
 */
package unnamed;

public class ConnectionReport {

    /**
     * 连接时间
     */
    public long durationMs = 0;

    /**
     * 连接状态
     */
    public int status = 0;

    /**
     * 域名
     */
    public String domain = "";

    /**
     * 端口号
     */
    public int port = 0;

    /**
     * ip地址
     */
    public String remoteIp = "";

    /**
     * 转换到JSON
     */
    public JsonObject toJson() {
        JsonObject result = new JsonObject();
        // A failed put is swallowed, so a partly filled object can come back.
        try {
            result.put("tm", durationMs);
            result.put("st", status);
            // Null strings are left out; the defaults are empty strings.
            if (domain != null) {
                result.putObject("dm", (Object) domain);
            }
            result.put("pt", port);
            if (remoteIp != null) {
                result.putObject("rip", (Object) remoteIp);
            }
            // Seconds at call time, e.g. 12345 ms gives 12.
            result.put("ts", System.currentTimeMillis() / 1000);
        } catch (JsonException e) {
        }
        return result;
    }
}
