/*
 * Reacts to the app leaving and re-entering the foreground for the session held in sessionInfo.
 * Going to background pauses ErrorHandler and may adjust the session counter. Coming back
 * refreshes the session, then resumes ErrorHandler.
 */
package unnamed;

public class BackgroundListener implements AppVisibilityListener
{
    public final SessionInfo sessionInfo;
    
    @Override
    public void onBackground() {
        ErrorHandler.pause();
        // The counter is adjusted by -1 only while ServiceManager reports at least one active
        // entry.
        if (ServiceManager.instance.activeCount > 0) {
            ErrorHandler.update(this.sessionInfo.counter, -1);
        }
    }
    
    @Override
    public void onForeground() {
        ServiceManager.instance.updateSession(this.sessionInfo.key, null, this.sessionInfo.data, true);
        ErrorHandler.resume();
    }
    
    public BackgroundListener(final SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
