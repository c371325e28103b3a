/*
 * Binds a device's alarm messages, read from the MessageListManager instance for that device, to
 * the rows of a list view. The constructor fixes the manager, the picture-mirror setting and one
 * date formatter for the adapter's life. getView recycles rows through a tagged view holder,
 * fetches the message at the position, and fills in the selection background, alarm text, device
 * icon, video marker, optional device name, read colouring and a snapshot picture. Rows whose
 * message cannot be fetched, or whose device type is not handled, are blanked by clearRow, which
 * relies on getView having looked up every holder view first.
 */
package com.telraria.smarthome.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.view.MessageItemImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * HMessageAdapter
 *
 * @see MessagePeepHoleDoorBell
 * @see MessageAbstract
 */
public class HMessageAdapter extends BaseAdapter {
    /**
     * Caches the row's child views. getView finds each one lazily, and the fields are kept while
     * the row view is recycled.
     */
    class HMessageViewHolder {
        public View itemView;
        public ImageView deviceIcon;
        public MessageItemImageView picture;
        public TextView message;
        public TextView messageTime;
        public TextView deviceName;
        public RelativeLayout background;
        public ImageView videoView;
        public HMessageViewHolder(View view) {
            itemView = view;
        }
    }
    public Context mContext;
    public MessageListManager mHMessageListManager;
    /**
     * Read once from AppConfig in the constructor, so a changed mirror setting only applies to
     * adapters created afterwards.
     */
    public boolean mMirrorView;
    /**
     * One formatter is shared by all rows of this adapter instead of being built on each bind.
     */
    public SimpleDateFormat dateFormat;
    public HMessageAdapter(Context context, Deviceinfo device) {
        mContext = context;
        // The manager is looked up by device, and the one-argument factory passes null here.
        mHMessageListManager = MessageListManager.getInstance(device);
        mMirrorView = AppConfig.getAppConfig(mContext).getPictureMirrorView();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
    /**
     * Shortcut that builds an adapter with a null device.
     */
    public static HMessageAdapter createHMessageAdapter(Context cxt) {
        return createHMessageAdapter(cxt, null);
    }
    /**
     * Each call constructs and returns a new adapter. The method is synchronized on the class, but
     * no instance is shared between callers.
     */
    public static synchronized HMessageAdapter createHMessageAdapter(Context cxt, Deviceinfo device) {
        return new HMessageAdapter(cxt, device);
    }
    @Override
    public int getCount() {
        return mHMessageListManager.getMessageListCount();
    }

    @Override
    public Object getItem(int i) {
        List<MessageAbstract> data = mHMessageListManager.getMessageList();
        // A position past the current end yields null instead of throwing. A negative index still
        // throws from get.
        if (i >= data.size()) return null;
        return data.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HMessageViewHolder hMessageViewHolder;
        // With no view to recycle, a row is inflated and given a new holder as its tag; otherwise
        // the tagged holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hmessage_list_view, viewGroup, false);
            hMessageViewHolder = new HMessageViewHolder(convertView);
            convertView.setTag(hMessageViewHolder);
        } else {
            hMessageViewHolder = (HMessageViewHolder) convertView.getTag();
        }
        // All view lookups happen before the message is fetched, so both clearRow calls below find
        // every holder field set.
        if (hMessageViewHolder.background == null)
            hMessageViewHolder.background = (RelativeLayout) hMessageViewHolder.itemView.findViewById(R.id.hmbackground);

        final RelativeLayout background = hMessageViewHolder.background;

        if (hMessageViewHolder.deviceIcon == null)
            hMessageViewHolder.deviceIcon = (ImageView) hMessageViewHolder.itemView.findViewById(R.id.hm_icon);

        final ImageView deviceIcon = hMessageViewHolder.deviceIcon;


        if (hMessageViewHolder.deviceName == null)
            hMessageViewHolder.deviceName = (TextView) hMessageViewHolder.itemView.findViewById(R.id.hm_device);
        final TextView deviceName = hMessageViewHolder.deviceName;

        if (hMessageViewHolder.message == null)
            hMessageViewHolder.message = (TextView) hMessageViewHolder.itemView.findViewById(R.id.hm_message);
        final TextView message = hMessageViewHolder.message;
        if (hMessageViewHolder.messageTime == null)
            hMessageViewHolder.messageTime = (TextView) hMessageViewHolder.itemView.findViewById(R.id.hm_time);
        final TextView messageTime = hMessageViewHolder.messageTime;

        if (hMessageViewHolder.picture == null)
            hMessageViewHolder.picture = (MessageItemImageView) hMessageViewHolder.itemView.findViewById(R.id.hm_photo);
        final ImageView picture = hMessageViewHolder.picture;
        if (hMessageViewHolder.videoView == null)
            hMessageViewHolder.videoView = (ImageView) hMessageViewHolder.itemView.findViewById(R.id.message_vidoe_play);
        final ImageView videoView = hMessageViewHolder.videoView;

        // The get can throw when position is no longer valid in the manager's list. The row is
        // then logged, blanked and returned without its background being set.
        MessageAbstract messageAbstract = new MessageAbstract();
        try {
            messageAbstract = mHMessageListManager.getMessageList().get(position);
        } catch (Exception e) {
            Log.d("HMessageAdapter", e.toString());
            clearRow(hMessageViewHolder);
            return convertView;
        }



        // The manager decides selection per message, and both branches set a background so
        // recycled rows are reset.
        if (mHMessageListManager.isMessageSelected(messageAbstract))
            background.setBackgroundResource(R.drawable.card_selected_background_message);
        else
            background.setBackgroundResource(R.drawable.card_unpressed_background_message);
        Deviceinfo device = messageAbstract.getDevice();
        // Only some device types, picked by their position in the enum, show a message item.
        switch (device.getDeviceType().ordinal()) {
            case 0:
            case 4:
            case 7:
            case 8:
                // Cases 0, 4, 7 and 8 share one binding path. The alarm text comes from the alarm
                // type's string resource and the icon from the device record.
                MessagePeepHoleDoorBell messageHDoorBell = messageAbstract.getMessagePeepHoleDoorBell();
                String deviceNameStart = device.getDeviceName();
                int iconId = device.getDeviceIcon();
                String time = dateFormat.format(messageAbstract.getTime());
                message.setText(messageHDoorBell.getAlarmType().getStringIdRes());
                deviceIcon.setImageResource(iconId);
                // INVISIBLE hides the play marker but keeps its space, so rows stay aligned.
                if (messageHDoorBell.isHavingVideo()) {
                    videoView.setVisibility(View.VISIBLE);
                } else {
                    videoView.setVisibility(View.INVISIBLE);
                }
                // The device name is shown only when the manager reports the all-device case;
                // otherwise it is GONE and takes no space.
                if (mHMessageListManager.isAllDeviceCase()) {
                    deviceName.setVisibility(View.VISIBLE);
                    deviceName.setText(deviceNameStart);
                } else {
                    deviceName.setVisibility(View.GONE);
                }
                if (messageAbstract.isRead()) {
                    messageTime.setTextColor(Color.WHITE);
                    message.setTextColor(Color.BLACK);
                } else {
                    messageTime.setTextColor(Color.RED);
                    message.setTextColor(Color.RED);
                }
                messageTime.setText(time);
                String picturePath = messageHDoorBell.getPicturePath();
                // The picture path also serves as a marker: this exact text makes the row show the
                // bundled asset camera_init_fail.png instead of a file. The path must be non-null
                // for equals.
                if (picturePath.equals("camera init fail")) {
                    Resources r = mContext.getResources();
                    AssetManager am = r.getAssets();
                    try {
                        InputStream is = am.open("camera_init_fail.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        picture.setImageBitmap(bitmap);
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // decodeFile yields null for a missing or unreadable file, which clears the
                    // picture, and only a real bitmap is mirrored.
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    if (bitmap != null && mMirrorView) {
                        Matrix matrix = new Matrix();
                        // A scale of -1 on x flips the image left to right, and createBitmap
                        // places the result back at the origin. For example, a 640x480 snapshot
                        // stays 640x480 and its leftmost column becomes the rightmost, with
                        // filtering on for the resampling.
                        matrix.setScale(-1, 1);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    picture.setImageBitmap(bitmap);
                }
                break;
            // Device types outside the cases above get a blank row.
            default:
                clearRow(hMessageViewHolder);
                break;
        }


        return convertView;
    }

    /**
     * Empties the row's images and texts and hides the video marker. Background, text colours and
     * the device name's visibility are left as they were.
     */
    private void clearRow(HMessageViewHolder holder) {
        holder.deviceIcon.setImageDrawable(null);
        holder.picture.setImageDrawable(null);
        holder.message.setText("");
        holder.messageTime.setText("");
        holder.deviceName.setText("");
        holder.videoView.setVisibility(View.INVISIBLE);
    }

}
