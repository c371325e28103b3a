/*
 * When an album row is tapped, saves that album's picture path list and name in AppConfig as the
 * door-view waiting pictures. It then finishes the hosting activity with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.pickImage.PhotoAlbum;
import com.telraria.smarthome.ui.fragment.PhotoAlbumFragment;

public class PhotoAlbumItemClickListener implements AdapterView.OnItemClickListener{
    public final PhotoAlbumFragment fragment;

    public PhotoAlbumItemClickListener(PhotoAlbumFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Uses position directly as the index into photoAlbums, so that list must follow the same
        // order as the rows shown.
        PhotoAlbum photoAlbum = fragment.photoAlbums.get(position);
        AppConfig config = AppConfig.getAppConfig(fragment.mContext);
        config.setDoorViewWaitingPicturePaths(photoAlbum.getPicturePathList());
        config.setDoorViewWaitingPictureDirectory(photoAlbum.getName());
        // The result is set before finish so that it reaches the calling activity.
        fragment.getContext().setResult(Activity.RESULT_OK);
        fragment.getContext().finish();
    }
}
