/*
 * Orders ChoiceItemTextView objects ascending by their integer value so that choice items can be
 * sorted.
 */
package unnamed;

import com.telraria.smarthome.ui.view.ChoiceItemTextView;
import com.telraria.smarthome.ui.view.PayPopupView;

import java.util.Comparator;

public class ChoiceItemValueComparator implements Comparator  {

    public ChoiceItemValueComparator(PayPopupView payPopupView) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both casts are unchecked, so an element of any other type raises ClassCastException.
        ChoiceItemTextView itemTextViewLeft = (ChoiceItemTextView) lhs;
        ChoiceItemTextView itemTextViewRight = (ChoiceItemTextView) rhs;
        int leftIndex = itemTextViewLeft.getValue();
        int rightIndex = itemTextViewRight.getValue();
        // Compares instead of subtracting, so extreme values cannot overflow; for example, values
        // 7 and 3 give 1.
        return leftIndex == rightIndex ? 0 : leftIndex > rightIndex ? 1 : -1;
    }
}
