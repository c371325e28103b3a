/*
 * Passes a main file, a backup file and options to FileStoreBase unchanged.
 */
package unnamed;

import java.io.File;

public class DualFileStore extends FileStoreBase {

	public DualFileStore(File file, File backupFile, StoreOptions options) {
		super(file, backupFile, options);
	}

}
