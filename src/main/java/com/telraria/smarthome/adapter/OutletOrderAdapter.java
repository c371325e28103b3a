/*
 * Renders the outlet timer orders held in AppConfig.orderList, one row per raw byte record.
 * getCount sizes the list from that shared list, and getView decodes the record at the row's
 * position: byte 1 picks the icon and colours, byte 2 the on/off label, bytes 3 to 6 a time of day
 * and byte 7 the repeat days. Tapping the icon hands the adapter, the record and its position to
 * an OrderToggleListener. Because rows read the shared list directly, changes to it show up the
 * next time rows are bound.
 */
package com.telraria.smarthome.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;

import java.util.List;
import java.util.TimeZone;

import unnamed.OrderToggleListener;
import unnamed.StringHelper;

public class OutletOrderAdapter extends BaseAdapter {

    public Context mContext;

    /**
     * Starts with only the root view; getView looks up each child view on the first bind and
     * reuses the cached reference on every later bind of the same row view.
     */
    static class ViewHolder {

        View rootView;
        ImageView iconView;
        TextView statusText;
        TextView repeatText;
        TextView timeText;

        ViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }

    public OutletOrderAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        List orderList = AppConfig.orderList;
        // A null list counts as empty, so no rows are shown until orders are loaded.
        return orderList != null ? orderList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row view already carries its holder in its tag; only a fresh inflation
        // creates one.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.outlet_order_list_view, parent, false);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        if (viewHolder.iconView == null) {
            viewHolder.iconView = ((ImageView)viewHolder.rootView.findViewById(R.id.ivOn));
        }
        ImageView iconView = viewHolder.iconView;
        if (viewHolder.timeText == null) {
            viewHolder.timeText = (TextView) viewHolder.rootView.findViewById(R.id.tvTime);
        }
        TextView timeText = viewHolder.timeText;
        if (viewHolder.statusText == null) {
            viewHolder.statusText = (TextView) viewHolder.rootView.findViewById(R.id.tvStatus);
        }
        TextView statusText = viewHolder.statusText;
        if (viewHolder.repeatText == null) {
            viewHolder.repeatText = (TextView) viewHolder.rootView.findViewById(R.id.tvRepeat);
        }
        TextView repeatText = viewHolder.repeatText;

        int hour, minute;
        // Raw offset in seconds, without daylight saving; UTC+8 gives 28800.
        int gmtOffset = TimeZone.getDefault().getRawOffset() / 1000;
        // Each record must hold at least 8 bytes, since indices 1 to 7 are read below.
        byte[] data = AppConfig.orderList.get(position);

        // status
        if (data[1] == 0) {
            // A zero in byte 1 shows the unlocked icon with all three texts in the off colour; any
            // other value shows the locked icon, with the status text in its own on colour.
            iconView.setImageResource(R.drawable.device_unlocked);
            repeatText.setTextColor(ContextCompat.getColor(mContext, R.color.text_off));
            timeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_off));
            statusText.setTextColor(ContextCompat.getColor(mContext, R.color.text_off));
        } else {
            iconView.setImageResource(R.drawable.device_locked);
            repeatText.setTextColor(ContextCompat.getColor(mContext, R.color.text_on));
            timeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_on));
            statusText.setTextColor(ContextCompat.getColor(mContext, R.color.on));
        }
        // A new listener is attached on every bind, so a recycled view always acts on the record
        // it currently shows.
        iconView.setOnClickListener(new OrderToggleListener(this, data, position));

        // status
        if (data[2] == 0) {
            statusText.setText(mContext.getResources().getString(R.string.off));
        } else {
            statusText.setText(mContext.getResources().getString(R.string.on));
        }

        // time
        int time = 0;
        // Bytes 3 to 6 form a big-endian unsigned 32-bit count of seconds; masking with 0xFF makes
        // negative byte values count as 128 to 255.
        time += (data[3] & 0xFF) * 16777216;
        time += (data[4] & 0xFF) * 65536;
        time += (data[5] & 0xFF) * 256;
        time += (data[6] & 0xFF);
        time += gmtOffset;
        // Reduces to seconds within a day and keeps the result non-negative even when the sum
        // wrapped or the offset was negative: 3600 with offset -18000 gives -14400, then 72000,
        // shown as 20:00; 3600 with offset 28800 gives 32400, shown as 09:00.
        time = ((time % 86400) + 86400) % 86400;
        hour = time / 3600;
        minute = (time % 3600) / 60;
        // Pads hour and minute to two digits each, so 9 and 5 become 09:05.
        if (hour < 10 && minute < 10) {
            timeText.setText("0" + hour + ":0" + minute);
        } else if (hour < 10) {
            timeText.setText("0" + hour + ":" + minute);
        } else if (minute < 10) {
            timeText.setText(hour + ":0" + minute);
        } else {
            timeText.setText(hour + ":" + minute);
        }

        // repeat
        int weekDay = data[7], loop = 0;
        // weekDay is the sign-extended byte, but only its low eight bits are read, so the sign has
        // no effect.
        int[] weeks = new int[8];
        weeks[0] = (weekDay >> 0) & 1;  // Mon
        weeks[1] = (weekDay >> 1) & 1;  // Tue
        weeks[2] = (weekDay >> 2) & 1;  // Wed
        weeks[3] = (weekDay >> 3) & 1;  // Thu
        weeks[4] = (weekDay >> 4) & 1;  // Fri
        weeks[5] = (weekDay >> 5) & 1;  // Sat
        weeks[6] = (weekDay >> 6) & 1;  // Sun
        weeks[7] = (weekDay >> 7) & 1;  // repeat flag
        String weekString = mContext.getResources().getString(R.string.week);
        int[] weekDays = new int[] {
            R.string.monday,
            R.string.tuesday,
            R.string.wednesday,
            R.string.thursday,
            R.string.friday,
            R.string.saturday,
            R.string.sunday
        };
        // Bit 7 clear means a one-time order; when set, all eight bits set means every day,
        // otherwise each chosen day's label and a space are appended to the week prefix, so 0x85
        // lists Monday and Wednesday.
        if (weeks[7] == 1) {
            // repeat
            if (data[7] == (byte)0xFF) {
                repeatText.setText(mContext.getResources().getString(R.string.everyday));
            } else {
                for (loop = 0; loop < 7; loop++) {
                    if (weeks[loop] == 1) {
                        weekString = StringHelper.newBuilder(weekString)
                                .append(mContext.getResources().getString(weekDays[loop])).append(" ").toString() ;
                    }
                }
                repeatText.setText(weekString);
            }
        } else {
            // once
            String once = mContext.getResources().getString(R.string.once);
            repeatText.setText(once);
        }

        return itemView;
    }
}
