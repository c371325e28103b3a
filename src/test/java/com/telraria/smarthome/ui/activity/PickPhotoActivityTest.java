/*
 * Inserts two JPEG entries into MediaStore under DCIM/ and reads back the DATA path the provider
 * gave each. It then opens PickPhotoActivity and clicks its only album. Finally it checks that
 * AppConfig holds exactly those paths and the "DCIM" folder, and that the picker returns RESULT_OK
 * and finishes.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.ui.fragment.PhotoAlbumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** Waiting pictures: choosing an album stores its pictures' paths and folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class PickPhotoActivityTest {

    @Test
    public void choosingAnAlbumStoresItsPicturePaths() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Set<String> paths = new HashSet<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The same relative path puts both pictures in one folder, which is why the grid below
            // shows exactly one album.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            // Queries the inserted URI because the test cannot know in advance which file path the
            // provider assigns.
            Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            c.moveToFirst();
            paths.add(c.getString(0));
            c.close();
        }

        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class).setup().get();
        // Runs the main looper so the album list is loaded before the grid is counted.
        shadowOf(Looper.getMainLooper()).idle();
        PhotoAlbumFragment albums = (PhotoAlbumFragment) picker.getCurrentFragment();
        GridView grid = albums.gridView;
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        AppConfig config = AppConfig.getAppConfig(picker);
        // Two distinct paths, so the set comparison below cannot pass on one duplicated entry.
        assertEquals(2, paths.size());
        assertEquals(paths, new HashSet<>(config.getDoorViewWaitingPicturePaths()));
        // The stored folder has no trailing slash, unlike the "DCIM/" inserted.
        assertEquals("DCIM", config.getDoorViewWaitingPictureDirectory());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }
}
