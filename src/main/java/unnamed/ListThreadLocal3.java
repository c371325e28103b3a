/*
 * Gives each thread its own empty ArrayList of strings the first time that thread reads the value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListThreadLocal3 extends ThreadLocal<List<String>> {
    @Override
    public List<String> initialValue() {
        return new ArrayList<>();
    }
}
