/*
 * Gives each thread its own yyyy-MM-dd SimpleDateFormat in the default locale, since that
 * formatter is not thread-safe.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormatThreadLocal extends ThreadLocal {
	@Override
	public Object initialValue() {
		return new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
	}
}
