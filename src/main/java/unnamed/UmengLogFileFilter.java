/*
 * Filename filter that accepts only names beginning with "um", for use when listing a directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class UmengLogFileFilter implements FilenameFilter {
	public UmengLogFileFilter(com.umeng.analytics.h.a source) {
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith("um");
	}
}
