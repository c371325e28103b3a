/*
 * Context wrapper that places database files under a chosen directory; both openOrCreateDatabase
 * overloads resolve their file through getDatabasePath.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseContext extends ContextWrapper {

    public String directory;
    public DatabaseContext(Context base, String dir) {
        super(base);
        this.directory = dir;
    }

    @Override
    public File getDatabasePath(String name) {
        // The path is directory and name joined by StringHelper.concat, and missing parent
        // directories are created before returning.
        File result = new File(StringHelper.concat(new StringBuilder(), directory, name));
        if ((!result.getParentFile().exists()) && (!result.getParentFile().isDirectory())) {
            result.getParentFile().mkdirs();
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File file = getDatabasePath(name);
        // mode is not passed on; the database is opened directly by absolute path.
        return SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        File file = getDatabasePath(name);
        return SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), factory, errorHandler);
    }
}
