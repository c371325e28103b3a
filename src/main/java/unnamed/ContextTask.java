/*
 * Abstract base that keeps an Android Context for subclasses reporting a name and whether they are
 * enabled.
 */
package unnamed;

import android.content.Context;

public abstract class ContextTask {
	public Context context = null;
	public abstract String getName();
	public abstract boolean isEnabled();
	
	public ContextTask(Context context) {
		this.context = context;
	}
}
