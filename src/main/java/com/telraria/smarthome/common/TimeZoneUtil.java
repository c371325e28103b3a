package com.telraria.smarthome.common;

import java.util.TimeZone;

/** Converts the phone's local times of day to the device's GMT. */
public class TimeZoneUtil {

    private static final int MINUTES_PER_DAY = 24 * 60;

    private TimeZoneUtil() {
    }

    /**
     * A local time of day in minutes since midnight (e.g. 8:30 = 510) as the same moment in
     * GMT minutes since midnight, in 0..1439.
     */
    public static int getGMT(int localMinutes) {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        int gmt = (localMinutes - offsetMinutes) % MINUTES_PER_DAY;
        return gmt < 0 ? gmt + MINUTES_PER_DAY : gmt;
    }
}
