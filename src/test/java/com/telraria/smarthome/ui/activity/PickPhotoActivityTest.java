package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.HashSet;

/** Issue 15, waiting pictures: choosing an album stores its pictures' paths and folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class PickPhotoActivityTest {

    @Test
    public void choosingAnAlbumStoresItsPicturePaths() {
        RoboCursor images = new RoboCursor();
        images.setColumnNames(Arrays.asList(PhotoAlbumFragment.STORE_IMAGES));
        images.setResults(new Object[][]{
                {"a.jpg", "/sdcard/Door/a.jpg", null, "1", "10", "Door"},
                {"b.jpg", "/sdcard/Door/b.jpg", null, "2", "10", "Door"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);

        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoAlbumFragment albums = (PhotoAlbumFragment) picker.getCurrentFragment();
        GridView grid = albums.gridView;
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        AppConfig config = AppConfig.getAppConfig(picker);
        assertEquals(new HashSet<>(Arrays.asList("/sdcard/Door/a.jpg", "/sdcard/Door/b.jpg")),
                new HashSet<>(config.getDoorViewWaitingPicturePaths()));
        assertEquals("Door", config.getDoorViewWaitingPictureDirectory());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }
}
