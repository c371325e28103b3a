/*
 * Gives each thread its own ArrayList, created on that thread's first get.
 */
package unnamed;

import java.util.ArrayList;

public final class ListThreadLocal2 extends ThreadLocal {
    public ListThreadLocal2() {
    }


    @Override
    public Object initialValue() {
        return new ArrayList();
    }
}
