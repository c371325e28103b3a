/*
 * Event that keeps a throwable's stack trace text, an error type and optionally the thread it
 * occurred on. It writes them into the event JSON as "er" and "ea". For error types 2 and 3 it
 * also adds a crash report built for the stored thread.
 */
package unnamed;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorEvent extends BaseEvent {
	public String stackTrace;
	public int errorType;
	public Thread thread = null;
	
	public ErrorEvent(Context context, int appId, int errorType, Throwable e, EventListener2 l) {
		super(context, appId, l);
		recordStackTrace(errorType, e);
	}
	
	public ErrorEvent(Context context, int appId, int errorType, Throwable e, Thread t, EventListener2 l) {
		super(context, appId, l);
		recordStackTrace(errorType, e);
		thread = t;
	}

	@Override
	public EventType getType() {
		return EventType.ERROR;
	}
	
	/**
	 * With a null throwable nothing is stored, not even the errorType argument, so stackTrace
	 * stays null and errorType keeps 0.
	 */
	public final void recordStackTrace(int errorType, Throwable e) {
		if (e != null) {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			stackTrace = writer.toString();
			this.errorType = errorType;
			printWriter.close();
		}
	}
	
	@Override
	public boolean save(JsonObject jo) {
		JsonHelper.put(jo, "er", stackTrace);
		jo.put("ea", errorType);
		// Events made with the first constructor leave thread null, so the crash report receives a
		// null thread.
		if (this.errorType == 2 || this.errorType == 3) {
			CrashReporter cr = new CrashReporter(context);
			cr.fillReport(jo, thread);
		}
		return true;
	}

}
