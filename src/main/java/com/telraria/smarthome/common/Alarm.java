/*
 * Carries an alarm's hour, minutes, day mask, enabled flag and time through a Parcel; the Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, or every later
 * value is misread.
 */
package com.telraria.smarthome.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alarm time (hour, minute, days of week, enabled) that travels as parcel bytes in the intent
 * AppContext.scheduleNextAlarm sets on the AlarmManager.
 */
public class Alarm implements Parcelable {

    public int hour;
    public int minutes;
    public int daysOfWeek;
    public boolean enabled;
    /**
     * The four-argument constructor does not set it, so it stays 0 unless assigned; it is still
     * written to and read from the parcel.
     */
    public long time;

    public Alarm(int hour, int minutes, int daysOfWeek, boolean enabled) {
        this.hour = hour;
        this.minutes = minutes;
        this.daysOfWeek = daysOfWeek;
        this.enabled = enabled;
    }

    public Alarm(Parcel p) {
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = p.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        enabled = p.readInt() == 1;
        time = p.readLong();
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek);
        p.writeInt(enabled ? 1 : 0);
        p.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
