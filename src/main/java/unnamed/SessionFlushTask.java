/*
 * Subclass of g whose a() builds a CacheFlushTask for the agent's cache holder and passes it to
 * f.b. It skips this while the holder's busy flag is set.
 */
package unnamed;

import com.umeng.analytics.d;
import com.umeng.analytics.f;
import com.umeng.analytics.g;

public class SessionFlushTask extends g
{
    public SessionFlushTask(final d agent) {
		this.agent = agent;
	}
	
	@Override
	public void a() {
		final CacheHolder holder = com.umeng.analytics.d.a(this.agent);
		final AnalyticsSettingListener analyticsSettingListener = new AnalyticsSettingListener(this);
		if (!holder.busy) {
			f.b(new CacheFlushTask(holder, analyticsSettingListener));
		}
	}
	
	public final d agent;
}
