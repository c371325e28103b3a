/*
 * Lists the photo folders on external storage in a grid. getPhotoAlbum queries MediaStore for all
 * images, groups the rows by folder id into PhotoAlbum objects with a running photo count and one
 * PhotoItem per image, and returns them as a list; onCreateView hands that list to a
 * PhotoAlbumAdapter and attaches a PhotoAlbumItemClickListener that receives this fragment. The
 * query runs synchronously inside onCreateView.
 */
package com.telraria.smarthome.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.adapter.PhotoAlbumAdapter;
import com.telraria.smarthome.pickImage.PhotoAlbum;
import com.telraria.smarthome.pickImage.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.PhotoAlbumItemClickListener;

public class PhotoAlbumFragment extends BeadFragment {
    public View parentView;
    public GridView gridView;

    public Context mContext;
    public final String TAG = PhotoAlbumFragment.class.getSimpleName();

    /**
     * getPhotoAlbum reads columns by position, so this order matters: index 1 is the path, 3 the
     * image id, 4 the folder id and 5 the folder name.
     */
    public static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME, //图片显示名称
            MediaStore.Images.Media.DATA, //图片路径
            MediaStore.Images.Media.LONGITUDE, //经度
            MediaStore.Images.Media._ID,   //图片id
            MediaStore.Images.Media.BUCKET_ID, //文件夹id
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME   //文件夹名称
    };
    public List<PhotoAlbum> photoAlbums;

    /**
     * @return List<PhotoAlbum>
     * @Description返回查询到的相册数据集合
     */
    private List<PhotoAlbum> getPhotoAlbum() {
        List<PhotoAlbum> list = new ArrayList<PhotoAlbum>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
        Map<String, PhotoAlbum> map = new HashMap<String, PhotoAlbum>();
        while (cursor.moveToNext()) {
            //获取图片的路径
            String path = cursor.getString(1);
            // The id must be numeric text, since it is parsed with Integer.parseInt and
            // Integer.valueOf below.
            String id = cursor.getString(3);


            //获取该图片所在文件夹的id和名称
            String dirId = cursor.getString(4);
            String dirName = cursor.getString(5);
            // The first image of a folder creates the album with count 1, and its id is also
            // passed as the album's third constructor argument.
            if (!map.containsKey(dirId)) {
                PhotoAlbum album = new PhotoAlbum(dirName, 1, Integer.parseInt(id));
                album.addPhotoItem(new PhotoItem(Integer.valueOf(id), path));
                map.put(dirId, album);

            } else {
                PhotoAlbum album = map.get(dirId);
                album.setCount(album.getCount() + 1);
                album.addPhotoItem(new PhotoItem(Integer.valueOf(id), path));
            }
        }
        cursor.close();

        // The list follows HashMap key order, so folders do not come out in query order.
        Set<String> iterator = map.keySet();
        for (String key : iterator) {
            PhotoAlbum album = map.get(key);
            list.add(album);
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_photo_album, parent, false);
        // mContext is set before getPhotoAlbum, which needs it for the ContentResolver.
        mContext = (Context) getActivity();
        gridView = (GridView) parentView.findViewById(R.id.album_gridview);
        photoAlbums = getPhotoAlbum();
        PhotoAlbumAdapter adapter = new PhotoAlbumAdapter(photoAlbums, mContext);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PhotoAlbumItemClickListener(this));
        return parentView;
    }
}
