/*
 * Shows one row per photo album, each with a micro thumbnail and a label built from the album's
 * name and picture count, such as "Camera ( 12 )". Rows come straight from the list given to the
 * constructor.
 */
package com.telraria.smarthome.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.pickImage.PhotoAlbum;

import java.util.List;

/**
 * 相册的适配类.
 */
public class PhotoAlbumAdapter extends BaseAdapter {

    public Context mContext;
    public List<PhotoAlbum> albumList;
    public final String TAG = PhotoAlbumAdapter.class.getSimpleName();

    /**
     * Child views are looked up on the first bind and cached here for reuse when the row view is
     * recycled.
     */
    static class ViewHolder {

        View rootView;
        TextView nameText;
        ImageView thumbView;

        ViewHolder(Context context, View rootView) {
            this.rootView = rootView;
        }
    }

    public PhotoAlbumAdapter(List<PhotoAlbum> mAlbumList, Context context) {
        this.albumList = mAlbumList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // albumList is used as given, so it has to be non-null before the list is shown.
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.photoalbum_item, parent, false);
            viewHolder = new ViewHolder(mContext, itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        if (viewHolder.nameText == null) {
            viewHolder.nameText = (TextView) viewHolder.rootView.findViewById(R.id.item);
        }
        TextView nameText = viewHolder.nameText;
        if (viewHolder.thumbView == null) {
            viewHolder.thumbView = (ImageView) viewHolder.rootView.findViewById(R.id.image);
        }
        // The album's getBitmap() value is passed to MediaStore as the original image id, and the
        // MICRO_KIND thumbnail is fetched on the calling thread on every bind.
        viewHolder.thumbView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(
            mContext.getContentResolver(), albumList.get(position).getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
        nameText.setText(albumList.get(position).getName() + " ( " + albumList.get(position).getCount() + " )");
        return itemView;
    }
}
