/*
 * Runnable that records the end of a page view. With a non-null context, it passes the context's
 * page name and the stat config to the page-end handler. Otherwise it logs an error and does
 * nothing.
 */
package unnamed;

import android.content.Context;

public final class PagePauseTask implements Runnable
{
    public final Context context;
    public final EventListener2 statConfig;

    public void run()
    {
        if (context == null)
        {
            ErrorHandler.logger.logError("The Context of StatService.onPause() can not be null!");
            return;
        }

        ErrorHandler.onPageEnd(context, DeviceHelper.getPageName(context), statConfig);
    }

    public PagePauseTask(Context paramContext, EventListener2 statConfig)
    {
        this.context = paramContext;
        this.statConfig = statConfig;
    }
}
