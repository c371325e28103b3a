/*
 * Shows seven weekday icons driven by a bitmask byte. setDays stores the mask and switches each
 * icon between its selected and normal drawable. One shared DaysClickListener handles clicks on
 * every icon. Only the two-argument constructor inflates the icons, so setDays must not be called
 * on an instance built with the one-argument constructor.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telraria.smarthome.R;

import unnamed.DaysClickListener;

public class SelectDaysView extends LinearLayout {
    public ImageView ivMon;
    public ImageView ivTue;
    public ImageView ivWed;
    public ImageView ivThu;
    public ImageView ivFri;
    public ImageView ivSat;
    public ImageView ivSun;

    public byte days;

    /**
     * The field initializer creates it before the constructor body runs, so it exists when
     * attached to the icons.
     */
    public View.OnClickListener clicked = new DaysClickListener(this);
    public byte getDays() {
        return days;
    }

    // bit 0 is Sunday, bits 1 to 6 are Monday to Saturday
    public void setDays(byte days) {
        this.days = days;

        // For example 0x2A sets bits 1, 3 and 5, selecting Monday, Wednesday and Friday; bit 7 is
        // never read.
        ivMon.setImageResource((this.days & 0x02) == 0x02 ?
                R.drawable.m_yi_selected : R.drawable.m_yi_normal);
        ivTue.setImageResource((this.days & 0x04) == 0x04 ?
                R.drawable.m_er_selected : R.drawable.m_er_normal);
        ivWed.setImageResource((this.days & 0x08) == 0x08 ?
                R.drawable.m_san_selected : R.drawable.m_san_normal);
        ivThu.setImageResource((this.days & 0x10) == 0x10 ?
                R.drawable.m_si_selected : R.drawable.m_si_normal);
        ivFri.setImageResource((this.days & 0x20) == 0x20 ?
                R.drawable.m_wu_selected : R.drawable.m_wu_normal);
        ivSat.setImageResource((this.days & 0x40) == 0x40 ?
                R.drawable.m_liu_selected : R.drawable.m_liu_normal);
        ivSun.setImageResource((this.days & 0x01) == 0x01 ?
                R.drawable.m_ri_selected : R.drawable.m_ri_normal);
    }

    public SelectDaysView(Context context) {
        super(context);
    }

    public SelectDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this layout makes the inflated icons its children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_days_select, this, true);
        ivMon = (ImageView)findViewById(R.id.ivMon);
        ivTue = (ImageView)findViewById(R.id.ivTue);
        ivWed = (ImageView)findViewById(R.id.ivWed);
        ivThu = (ImageView)findViewById(R.id.ivThu);
        ivFri = (ImageView)findViewById(R.id.ivFri);
        ivSat = (ImageView)findViewById(R.id.ivSat);
        ivSun = (ImageView)findViewById(R.id.ivSun);

        ivMon.setOnClickListener(clicked);
        ivTue.setOnClickListener(clicked);
        ivWed.setOnClickListener(clicked);
        ivThu.setOnClickListener(clicked);
        ivFri.setOnClickListener(clicked);
        ivSat.setOnClickListener(clicked);
        ivSun.setOnClickListener(clicked);
    }
}
