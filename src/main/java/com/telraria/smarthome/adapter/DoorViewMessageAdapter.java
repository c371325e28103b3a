/*
 * Feeds a list view with door-view messages held by a shared DoorViewMessageListManager, and reads
 * that manager afresh on every count, item and row request, so rows follow whatever list it holds
 * at that moment. getView recycles row views, finds child views once per row and caches them in a
 * holder stored as the view's tag. It then fills the row from the message at that position: the
 * selection background, read colouring, a device icon chosen by the first letter of the device id,
 * the picture, the time and the device id.
 */
package com.telraria.smarthome.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.db.bean.DoorViewMessage;
import com.telraria.smarthome.manager.DoorViewMessageListManager;
import com.telraria.smarthome.ui.view.MessageItemImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DoorViewMessageAdapter extends BaseAdapter {
    /**
     * Per-row cache of child views. Each field starts null and getView fills it the first time
     * that row view is bound, so later binds of the same recycled view skip findViewById.
     */
    class DoorViewMessageViewHolder {
        public View itemView;
        public ImageView deviceIcon;
        public MessageItemImageView picture;
        public TextView message;
        public TextView messageTime;
        public TextView deviceName;
        public RelativeLayout background;
        public ImageView videoView;
        public DoorViewMessageViewHolder(View view) {
            itemView = view;
        }
    }
    public Context mContext;
    /**
     * The adapter keeps no copy of the messages, so count and items come from this manager's
     * current list on each call.
     */
    public DoorViewMessageListManager mdDoorViewMessageListManager;
    public DoorViewMessageAdapter(Context context) {
        mContext = context;
        mdDoorViewMessageListManager  = DoorViewMessageListManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return  mdDoorViewMessageListManager.getDoorViewMessage().size();
    }

    @Override
    public Object getItem(int i) {
        return mdDoorViewMessageListManager.getDoorViewMessage().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an id does not stay with a message when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DoorViewMessageViewHolder doorViewMessageViewHolder;
        // A null convertView means there is no view to recycle, so a row is inflated without
        // attaching it and a fresh holder is tagged onto it; otherwise the holder saved earlier is
        // read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hmessage_list_view, viewGroup, false);
            doorViewMessageViewHolder = new DoorViewMessageViewHolder(convertView);
            convertView.setTag(doorViewMessageViewHolder);
        } else {
            doorViewMessageViewHolder = (DoorViewMessageViewHolder) convertView.getTag();
        }
        // Each lookup runs only while its holder field is null, so a freshly inflated row finds
        // all its views here and reuses them on every later bind.
        if (doorViewMessageViewHolder.background == null)
            doorViewMessageViewHolder.background = (RelativeLayout) doorViewMessageViewHolder.itemView.findViewById(R.id.hmbackground);

        final RelativeLayout background = doorViewMessageViewHolder.background;

        if (doorViewMessageViewHolder.deviceIcon == null)
            doorViewMessageViewHolder.deviceIcon = (ImageView) doorViewMessageViewHolder.itemView.findViewById(R.id.hm_icon);

        final ImageView deviceIcon = doorViewMessageViewHolder.deviceIcon;


        if (doorViewMessageViewHolder.deviceName == null)
            doorViewMessageViewHolder.deviceName = (TextView) doorViewMessageViewHolder.itemView.findViewById(R.id.hm_device);
        final TextView deviceName = doorViewMessageViewHolder.deviceName;

        if (doorViewMessageViewHolder.message == null)
            doorViewMessageViewHolder.message = (TextView) doorViewMessageViewHolder.itemView.findViewById(R.id.hm_message);
        final TextView message = doorViewMessageViewHolder.message;
        if (doorViewMessageViewHolder.messageTime == null)
            doorViewMessageViewHolder.messageTime = (TextView) doorViewMessageViewHolder.itemView.findViewById(R.id.hm_time);
        final TextView messageTime = doorViewMessageViewHolder.messageTime;

        if (doorViewMessageViewHolder.picture == null)
            doorViewMessageViewHolder.picture = (MessageItemImageView) doorViewMessageViewHolder.itemView.findViewById(R.id.hm_photo);
        final ImageView picture = doorViewMessageViewHolder.picture;
        if (doorViewMessageViewHolder.videoView == null)
            doorViewMessageViewHolder.videoView = (ImageView) doorViewMessageViewHolder.itemView.findViewById(R.id.message_vidoe_play);
        final ImageView videoView = doorViewMessageViewHolder.videoView;


        // getItem indexes the manager's list directly, so position must be below its current size
        // or the get throws.
        DoorViewMessage doorViewMessageAbstract = (DoorViewMessage) getItem(position);

        // A message is shown as selected when its id is in the manager's selected-id collection.
        // Both branches set a background, so a recycled row does not keep the previous message's
        // look.
        if (mdDoorViewMessageListManager.getSelectedMessageId().contains(doorViewMessageAbstract.getId()))
            background.setBackgroundResource(R.drawable.card_selected_background_message);
        else
            background.setBackgroundResource(R.drawable.card_unpressed_background_message);

        // Unread messages get red message and time text, and read ones get black and white. Both
        // branches set both colours, which resets recycled rows.
        if (doorViewMessageAbstract.isRead()) {
            message.setTextColor(Color.BLACK);
            messageTime.setTextColor(Color.WHITE);
        } else {
            message.setTextColor(Color.RED);
            messageTime.setTextColor(Color.RED);
        }
        // Only the first character of the device id picks the device kind, so the id must be
        // non-empty or substring throws. For example, "B01" gives "B", then deviceId 1, then the
        // doorbell icon.
        String deviceIdStart = doorViewMessageAbstract.getDeviceId().substring(0, 1);
        int deviceId = -1;
        switch (deviceIdStart) {
            case "M":
                deviceId = 0;
                break;
            case "B":
                deviceId = 1;
                break;
            case "J":
                deviceId = 2;
                break;
            case "H":
                deviceId = 3;
                break;
        }

       // J and H both get the crystal bell icon. Any other first letter leaves deviceId at -1 and
       // sets no icon here.
       switch (deviceId) {
            case 0:
                deviceIcon.setImageResource(R.drawable.peephole);
                break;
            case 1:
                deviceIcon.setImageResource(R.drawable.doorbell);
                break;
            case 2:
                deviceIcon.setImageResource(R.drawable.crystalbell);
                break;
            case 3:
                deviceIcon.setImageResource(R.drawable.crystalbell);
            default:
                break;
        }
        message.setText(R.string.door_view_message_come);
        // decodeFile returns null when the file cannot be decoded, which leaves the picture empty.
        picture.setImageBitmap(BitmapFactory.decodeFile(doorViewMessageAbstract.getPicturePath()));
        // A new formatter is built for each row, and it shows the video start time to the second
        // in the default locale.
        messageTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(doorViewMessageAbstract.getVideoStartTime()));
        deviceName.setText(doorViewMessageAbstract.getDeviceId());
        // The play marker is made visible on every row of this adapter.
        videoView.setVisibility(View.VISIBLE);

        return convertView;
    }
}
