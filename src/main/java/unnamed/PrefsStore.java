/*
 * Keeps a named set of key/value settings in two places, the app's private SharedPreferences and a
 * file-backed Store in a folder on external storage, and keeps them in step. The constructor
 * checks storage state, opens the external store, and copies the whole contents in whichever
 * direction the stamps favour: "t" normally, "t2" in reverse mode. Writes go through putString and
 * remove into both editors, which prepareEditors creates lazily, and take effect on commit. Commit
 * also stamps "t" outside reverse mode and then reopens both sides. Reads prefer the private prefs
 * and fall back to the external file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class PrefsStore {
    public String prefsName = "";
    public String rootDirName = "";
    /**
     * Set from the storage state at construction: a mounted card makes both flags true, while
     * read-only media make only this one true.
     */
    public boolean externalReadable = false;
    public boolean externalWritable = false;
    public SharedPreferences prefs = null;
    /**
     * External counterpart of prefs. It is reopened after each copy or commit into it, so it
     * reflects the file as written.
     */
    public Store externalStore = null;
    public SharedPreferences.Editor editor = null;
    public Store.Editor externalEditor = null;
    public Context context = null;
    /**
     * Folder-level factory that opens the named external store. openExternalStore assigns it, and
     * commit reuses it to reopen the store.
     */
    public FileStore externalStoreFactory = null;
    /**
     * Chooses the "t2" stamps for deciding sync direction, and stops commit from writing "t".
     */
    public boolean reverseSync = false;

    public PrefsStore(Context context, String rootDirName, String prefsName, boolean isNewSquid, boolean reverseSync) {
        this.reverseSync = reverseSync;
        this.prefsName = prefsName;
        this.rootDirName = rootDirName;
        this.context = context;
        long prefsLastModified = 0;
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            // "t" holds the time of the last non-reverse commit. It stays 0 without a context.
            prefsLastModified = prefs.getLong("t", 0);
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or missing state, for example after the call threw, counts as having no
        // external storage.
        if (ByteUtil.isEmpty(state)) {
            externalWritable = false;
            externalReadable = false;
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            externalWritable = true;
            externalReadable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            externalWritable = false;
            externalReadable = true;
        } else {
            externalWritable = false;
            externalReadable = false;
        }

        // holds the external "t" stamp, or the "t2" stamp when syncing in reverse
        long squidPrefsLastModified = 0;
        // Syncing needs readable or writable media, a context and a folder name. Otherwise the
        // external stamp stays 0.
        if ((externalReadable || externalWritable) && (context != null)
                && !ByteUtil.isEmpty(rootDirName)) {
            externalStoreFactory = openExternalStore(rootDirName);
            if (externalStoreFactory != null) {
                // Failures while opening or copying are swallowed, and the fields keep whatever
                // was assigned before the throw.
                try {
                    externalStore = externalStoreFactory.openStore(prefsName, Context.MODE_PRIVATE);
                    squidPrefsLastModified = ((FileStore.Impl) externalStore).getLong("t", 0);
                    // In reverse mode the side with the smaller nonzero "t2" is copied over the
                    // other. For example, prefs 100 and external 200 copies prefs out. A zero
                    // stamp means that side has never been stamped, so the other side wins. Equal
                    // stamps copy prefs out.
                    if (reverseSync) {
                        prefsLastModified = prefs.getLong("t2", 0);
                        squidPrefsLastModified = ((FileStore.Impl) externalStore).getLong("t2", 0);
                        if (prefsLastModified < squidPrefsLastModified && prefsLastModified > 0) {
                            copyToExternal(prefs, externalStore);
                            // Reopen after copying so that externalStore reads the rewritten file.
                            externalStore = externalStoreFactory.openStore(prefsName, Context.MODE_PRIVATE);
                        } else if (prefsLastModified > squidPrefsLastModified && squidPrefsLastModified > 0) {
                            copyFromExternal(externalStore, prefs);
                            // Fetch prefs again after copyFromExternal has committed into them.
                            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (prefsLastModified == 0 && squidPrefsLastModified > 0) {
                            copyFromExternal(externalStore, prefs);
                            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (squidPrefsLastModified == 0 && prefsLastModified > 0) {
                            copyToExternal(prefs, externalStore);
                            externalStore = externalStoreFactory.openStore(prefsName, Context.MODE_PRIVATE);
                        } else if (prefsLastModified == squidPrefsLastModified) {
                            copyToExternal(prefs, externalStore);
                            externalStore = externalStoreFactory.openStore(prefsName, Context.MODE_PRIVATE);
                        }
                    } else {
                        // Outside reverse mode the newer "t" wins: prefs 500 against external 300
                        // copies prefs out, and 300 against 500 copies external in. Equal stamps
                        // also copy prefs out.
                        if (prefsLastModified > squidPrefsLastModified) {
                            copyToExternal(prefs, externalStore);
                            externalStore = externalStoreFactory.openStore(prefsName, Context.MODE_PRIVATE);
                        } else if (prefsLastModified < squidPrefsLastModified) {
                            copyFromExternal(externalStore, prefs);
                            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (prefsLastModified == squidPrefsLastModified) {
                            copyToExternal(prefs, externalStore);
                            externalStore = externalStoreFactory.openStore(prefsName, Context.MODE_PRIVATE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // Both sides get a fresh "t2" unless the compared stamps matched and were nonzero. In
        // reverse mode only the both-zero case gets a stamp, so first use gives both sides the
        // same "t2".
        if (prefsLastModified != squidPrefsLastModified || (prefsLastModified == 0 && squidPrefsLastModified == 0)) {
            long currentTime = System.currentTimeMillis();
            if (!reverseSync || (reverseSync && prefsLastModified == 0 && squidPrefsLastModified == 0)) {
                if (prefs != null) {
                    SharedPreferences.Editor _prefEdt = prefs.edit();
                    _prefEdt.putLong("t2", currentTime);
                    _prefEdt.commit();
                }

                try {
                    if (externalStore != null) {
                        FileStore.Impl.Editor editor = (FileStore.Impl.Editor) ((FileStore.Impl) externalStore).edit();
                        editor.putLong("t2", currentTime);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replaces the external store's contents with a full copy of prefs. The editor is cleared
     * first, so keys absent from prefs disappear. Only String, Integer, Long, Float and Boolean
     * values are carried across. The "t" and "t2" stamps travel with the data, so the target ends
     * up with the source's stamps. Nothing happens if either side is null.
     */
    public final void copyToExternal(SharedPreferences ps, Store store) {
        if ((ps != null) && (store != null)) {
        	
            FileStore.Impl.Editor editor = ((FileStore.Impl) store).new Editor();
            
            editor.clear();

            Map<String, ?> map = ps.getAll();
            Iterator<? extends Map.Entry<String, ?>> entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, ?> entry = (Map.Entry<String, ?>) entries
                        .next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                }
            }
            editor.commit();
        }
    }

    /**
     * Builds <external root>/<rootDirName>, creating missing folders, and wraps the path in a
     * FileStore; e.g. root /sdcard and name cfg give /sdcard/cfg. It also stores the factory in
     * externalStoreFactory. It returns null only when the external root is null.
     */
    public final FileStore openExternalStore(String rootDirName) {
        File rootDir = Environment.getExternalStorageDirectory();
        File filesDir = null;
        if (rootDir != null) {
            filesDir = new File(String.format("%s%s%s", rootDir.getAbsolutePath(), File.separator, rootDirName));
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
        }

        FileStore _externalStoreFactory = null;
        if (filesDir != null) {
        	externalStoreFactory = new FileStore(filesDir.getAbsolutePath());
            _externalStoreFactory = externalStoreFactory;
        }

        return _externalStoreFactory;
    }

    /**
     * Creates the prefs editor, and the external editor when storage was writable at construction.
     * Each is created only once, so edits accumulate until commit. It ends with hasExternalFile,
     * which commits if the external file has gone missing.
     */
    public final void prepareEditors() {
        if (editor == null) {
            if (prefs != null) {
                editor = prefs.edit();
            }
        }
        if (externalWritable) {
            if (externalEditor == null) {
                if (externalStore != null) {
                    externalEditor = ((FileStore.Impl) externalStore).edit();
                }
            }
        }
        hasExternalFile();
    }

    /**
     * Queues the removal in both editors, to take effect on commit. Empty keys are ignored, and so
     * is the reserved "t" key, so callers cannot drop the stamp.
     */
    public void remove(String key) {
        if (!ByteUtil.isEmpty(key)) {
            if (!key.equals("t")) {
                prepareEditors();
                if (editor != null) {
                    editor.remove(key);
                }

                if (externalEditor != null) {
                    ((FileStore.Impl.Editor) externalEditor).remove(key);
                }
            }
        }
    }

    /**
     * Writes pending edits and refreshes both sides. Outside reverse mode the current time goes
     * into "t" first, and that is the value the constructor compares next time. The result is
     * false if either editor's commit reports failure; a missing editor counts as success.
     */
    public boolean commit() {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        if (editor != null) {
            if (!reverseSync && prefs != null) {
                editor.putLong("t", currentTime);
            }
            if (!editor.commit()) {
                result = false;
            }
        }

        // Fetch prefs again so later reads and copies use the committed data.
        if (prefs != null) {
            if (context != null) {
                prefs = context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
            }
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ByteUtil.isEmpty(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // If the external store was never opened, for example because media were mounted
                // only after construction, it is opened now. It is then filled from prefs, or in
                // reverse mode prefs are filled from it, and a fresh external editor is made for
                // later edits.
                if (externalStore == null) {
                    FileStore factory = openExternalStore(rootDirName);
                    if (factory != null) {
                        externalStore = factory.openStore(prefsName, Context.MODE_PRIVATE);
                        if (!reverseSync) {
                            copyToExternal(prefs, externalStore);
                        } else {
                            copyFromExternal(externalStore, prefs);
                        }

                        externalEditor = ((FileStore.Impl)externalStore).edit();
                    }
                } else {
                    if (externalEditor != null) {
                        if (!((FileStore.Impl.Editor) externalEditor).commit()) {
                            result = false;
                        }
                    }
                }
            }

            // The store is reopened from the saved factory so it reflects what was just written.
            // Read-only media only reopen a store that was already open.
            if (state.equals(Environment.MEDIA_MOUNTED)
                    || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalStore != null)) {
                try {
                    if (externalStoreFactory != null) {
                        externalStore = externalStoreFactory.openStore(prefsName, Context.MODE_PRIVATE);
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Mirror of copyToExternal: it clears prefs and refills them from the external store's entries
     * of the same five types, stamps included, then commits once at the end.
     */
    public final void copyFromExternal(Store store, SharedPreferences ps) {
        if ((store != null) && (ps != null)) {
            SharedPreferences.Editor editor = ps.edit();
            if (editor != null) {
                editor.clear();

                Map<String, ?> map = ((FileStore.Impl)store).getAll();
                
                Iterator<? extends Map.Entry<String, ?>> entries = map.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ?> entry = (Map.Entry<String, ?>) entries.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    }
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns true when the external store's backing file exists. When a store is open but its
     * file is missing, commit runs and flushes pending edits. With no store it returns false
     * without committing.
     */
    public final boolean hasExternalFile() {
        boolean result = false;
        if (externalStore != null) {
        	File file = ((FileStore.Impl)externalStore).file;
            if (file != null && new File(file.getAbsolutePath()).exists()) {
                result = true;
            }

            if (!result) {
                commit();
            }
        }
        return result;
    }

    /**
     * Queues the value in both editors; nothing is stored until commit. Empty keys and the
     * reserved "t" key are ignored.
     */
    public void putString(String key, String value) {
        if (!ByteUtil.isEmpty(key)) {
            if (!key.equals("t")) {
                prepareEditors();
                if (editor != null) {
                    editor.putString(key, value);
                }

                if (externalEditor != null) {
                    ((FileStore.Impl.Editor) externalEditor).putString(key, value);
                }
            }
        }
    }

    /**
     * Reads prefs first and falls back to the external store only when the prefs value is empty,
     * so an empty string in prefs shows the external value instead. It returns "" when neither
     * side has a value. The leading hasExternalFile call may trigger a commit.
     */
    public String getString(String key) {
        hasExternalFile();
        if (prefs != null) {
            String _val = prefs.getString(key, "");
            if (!ByteUtil.isEmpty(_val)) {
                return _val;
            }
        }

        if (externalStore != null) {
            return ((FileStore.Impl)externalStore).getString(key, "");
        }
        return "";
    }
}
