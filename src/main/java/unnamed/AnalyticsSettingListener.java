/*
 * Reacts to any setting change by calling com.umeng.analytics.d.a with the flush task's agent and
 * true, whatever the new value or sync flag.
 */
package unnamed;

public class AnalyticsSettingListener extends ChangeListener {

    public final SessionFlushTask taskDelegate;

    public AnalyticsSettingListener(SessionFlushTask taskDelegate) {
        this.taskDelegate = taskDelegate;
    }

    @Override
    public void onSettingChanged(Object newValue, boolean sync) {
        com.umeng.analytics.d.a(taskDelegate.agent, true);
    }
}
