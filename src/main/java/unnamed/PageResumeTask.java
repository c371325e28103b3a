/*
 * Runnable that closes a timed page view. It removes the page's start time from the shared map,
 * converts the elapsed time into whole seconds, and sends a page-view event with the previous
 * page, this page, the session id and the duration. The shared lastPageId is then set to this
 * page, so the next event names it as the previous one. Any throwable is logged when logging is
 * enabled and then passed to the error reporter.
 */
package unnamed;

import android.content.Context;

public final class PageResumeTask implements Runnable
{
    public final Context context;
    public final EventListener2 statConfig;
    public final String pageId;

    public void run()
    {
        try
        {
            ErrorHandler.init(context);
            final Long foundSpendTime;
            // Removing the entry under the map's lock lets each start time be used once. A second
            // run for the same page finds null and logs the lost-onResume error.
            synchronized (ErrorHandler.pageStartTimes)
            {
                foundSpendTime = ErrorHandler.pageStartTimes.remove(pageId);
            }

            if (foundSpendTime != null)
            {
                // Integer division truncates: 2,500 ms gives 2 seconds and 800 ms gives 0. The
                // next check raises 0 to 1, so no view is reported with zero or negative time.
                Long spendTime = (System.currentTimeMillis() - foundSpendTime.longValue()) / 1000L;

                if (spendTime.longValue() <= 0L)
                    spendTime = Long.valueOf(1L);

                String lastPage = ErrorHandler.lastPageId;

                // A page that follows itself is reported with "-" as the previous page.
                if ((lastPage != null) && (lastPage.equals(pageId)))
                    lastPage = "-";
                PageViewEvent statReport = new PageViewEvent(context, lastPage, pageId, 
                		ErrorHandler.getSessionId(context, false, statConfig),
                        spendTime.longValue(), statConfig);

                // This is only a warning: the event is still sent when a different page was marked
                // current.
                if (!pageId.equals(ErrorHandler.currentPageId))
                {
                    ErrorHandler.logger
                            .logWarn("Invalid invocation since previous onResume on diff page.");
                }

                new SessionInfo(statReport).send();

                ErrorHandler.lastPageId = pageId;
            }
            else
            {
                ErrorHandler.logger.error("Starttime for PageID:" + pageId
                        + " not found, lost onResume()?");
            }
        }
        catch (Throwable th)
        {
            if (ErrorHandler.logger.enabled)
            {
                ErrorHandler.logger.logThrowable(th);
            }
            ErrorHandler.reportError(context, th);
        }
    }

    public PageResumeTask(Context context, String paramString, EventListener2 statConfig)
    {
        this.context = context;
        this.pageId = paramString;
        this.statConfig = statConfig;
    }
}
