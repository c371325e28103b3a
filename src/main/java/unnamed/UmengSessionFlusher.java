/*
 * Runs a flush sequence for the wrapped dispatcher, passing it the object from d.b on each call.
 * It stops unless e.a returns an array whose first two entries are non-empty. It then reads a flag
 * from a().e before flushing SessionManager, calls a().f only if that flag was true, and ends with
 * e.b.
 */
package unnamed;

import android.text.TextUtils;

public class UmengSessionFlusher extends com.umeng.analytics.g {
    public final com.umeng.analytics.d umengDispatcher;
    
    public UmengSessionFlusher(com.umeng.analytics.d dispatcher) {
        umengDispatcher = dispatcher;
    }
    
    @Override
    public void a() {
        
        String[] deviceInfo = com.umeng.analytics.e.a(com.umeng.analytics.d.b(umengDispatcher));
        // Both indexes are read, so a non-null array must hold at least two elements.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo[0]) || TextUtils.isEmpty(deviceInfo[1])) {
            return;
        }
    
        boolean isOnline = umengDispatcher.a().e(com.umeng.analytics.d.b(umengDispatcher));
        SessionManager.getInstance(com.umeng.analytics.d.b(umengDispatcher)).flush();
    
        if (isOnline) {
            umengDispatcher.a().f(com.umeng.analytics.d.b(umengDispatcher));
        }
        
        com.umeng.analytics.e.b(com.umeng.analytics.d.b(umengDispatcher));
    }
    
}
