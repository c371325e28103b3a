/*
 * Stand-in for the phone's media store (the "media" provider and its media scanner), which the test
 * apps register in the host, Robolectric, in place of its FakeMediaProvider. It keeps rows in an
 * in-memory SQLite table and answers queries on them, as a phone's provider does for this app
 * (targetSdk 28, storage permission): a row keeps the `_data` path it is given; a row given a
 * relative path and display name gets its `_data` under external storage; the bucket columns name
 * the file's folder. Like the scanner, it makes an audio row playable in the host when Java Sound
 * can read the file: ShadowMediaPlayer then knows the row's URI, with the file's duration.
 */
package com.telraria.smarthome.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class MediaProviderStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // the columns the app and the framework read and write
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, collection, _data, _display_name, title,"
                + " mime_type, description, relative_path, bucket_id, bucket_display_name, longitude,"
                + " is_ringtone, is_notification, is_alarm, is_music)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data")) {
            row.put("_data", new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + row.getAsString("_display_name")).getPath());
        }
        File file = new File(row.getAsString("_data"));
        if (!row.containsKey("_display_name")) {
            row.put("_display_name", file.getName());
        }
        row.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.ROOT).hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("collection", uri.getPath());
        Uri item = ContentUris.withAppendedId(uri, db.insertOrThrow("files", null, row));
        if (uri.getPath().contains("/audio/")) {
            scan(item, file);
        }
        return item;
    }

    /** What the scanner learns of an audio file: that it plays, and for how long. */
    private void scan(Uri item, File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            int millis = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), item),
                    new ShadowMediaPlayer.MediaInfo(millis, 0));
        } catch (UnsupportedAudioFileException | IOException e) {
            // not a file this phone plays
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        return db.query("files", projection, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete("files", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    /** The rows of the uri's collection (or its one row) that match the selection; fills args. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String where = "collection = ?";
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            where += " AND _id = ?";
            args.add(uri.getPath().substring(0, uri.getPath().lastIndexOf('/')));
            args.add(uri.getLastPathSegment());
        } else {
            args.add(uri.getPath());
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
