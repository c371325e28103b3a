/*
 * Orders scan entries so that those with the same scanType sit together, ascending by type, with
 * the strongest level first inside each group. An argument that is not a ScanEntry throws
 * ClassCastException.
 */
package unnamed;

import com.telraria.smarthome.ui.activity.TestConfigActivity;

import java.util.Comparator;

public class ItemComparator implements Comparator {
    public ItemComparator(TestConfigActivity activity) {
    }

    @Override
    public int compare(Object object1, Object object2) {
        //不同类型的检测结果应该排在一块地方
        int scanType1 = ((TestConfigActivity.ScanEntry) object1).scanType;
        int scanType2 = ((TestConfigActivity.ScanEntry) object2).scanType;
        // Types 1 and 2 return -1, so type 1 sorts first; with the same type, levels -40 and -70
        // put -40 first.
        if (scanType1 != scanType2) {
            return scanType1 - scanType2;
        }
        //如果type相同，按照level比较, the stronger (higher dBm) signal first
        return Integer.compare(((TestConfigActivity.ScanEntry) object2).getResult().level,
                ((TestConfigActivity.ScanEntry) object1).getResult().level);
    }
}
