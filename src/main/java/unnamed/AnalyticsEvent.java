/*
 * Keeps an h instance, a SessionConfig and a JsonObject, then hands all three and the new event
 * itself to the static h.b call in its constructor.
 */
package unnamed;

public class AnalyticsEvent extends JsonObject {
    public final com.umeng.analytics.h analytics;
    public final SessionConfig settings;
    public final JsonObject object;

    public AnalyticsEvent(com.umeng.analytics.h analytics, SessionConfig settings, JsonObject object) {
        this.analytics = analytics;
        this.settings = settings;
        this.object = object;
        com.umeng.analytics.h.b(this.analytics, this.settings, this, object);
    }
}
