/*
 * Per-thread supplier of a formatter with pattern yyyy-MM-dd HH:mm:ss in the default locale,
 * created on a thread's first get. Each thread gets its own instance because SimpleDateFormat is
 * not thread-safe.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ThreadLocalDateFormat extends ThreadLocal{
    @Override
    public Object initialValue(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
}
