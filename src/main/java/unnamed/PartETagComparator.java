/*
 * Orders PartETag objects by ascending part number, so parts 3, 1, 2 sort to 1, 2, 3. The upload
 * task passed to the constructor is not kept.
 */
package unnamed;

import com.alibaba.sdk.android.oss.internal.BaseMultipartUploadTask;
import com.alibaba.sdk.android.oss.model.PartETag;

import java.util.Comparator;

public class PartETagComparator implements Comparator {

    public PartETagComparator(BaseMultipartUploadTask task) {
    }

    @Override
    public int compare(Object first, Object second) {
        int i = ((PartETag) first).getPartNumber();
        int j = ((PartETag) second).getPartNumber();
        if (i < j)
            return -1;
        if (i > j)
            return 1;
        return 0;
    }
}
