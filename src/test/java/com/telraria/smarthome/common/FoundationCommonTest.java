package com.telraria.smarthome.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Byte order of the device frames and the video file, and MQTT topic parsing. */
public class FoundationCommonTest {

    @Test
    public void readsFrameFieldsBigEndianAndFileSizesLittleEndian() {
        // frame: 4-byte body length at 12 (big-endian), 2-byte block length after the block type
        byte[] frame = {0x5B, 0, 0, 0, 0, 0x5D, 1, 2, 3, 4, 5, 6, 0, 0, 0x01, 0x2C, 0x00, (byte) 0xFF};
        assertEquals(300, ByteArrayUtils.byteArrayToInt(frame, 12, 4));
        assertEquals(255, ByteArrayUtils.byteArrayToInt(frame, 16, 2));
        // ".data" record: 2-byte delay (big-endian), "00dc", 4-byte size (little-endian)
        byte[] record = {0x01, 0x2C, '0', '0', 'd', 'c', 0x00, 0x04, 0x00, 0x00};
        assertEquals(300, ByteArrayUtils.byteArrayToInt(record, 0, 2, true));
        assertEquals(1024, ByteArrayUtils.byteArrayToIntSmallEnd(record, 6, 4));
        assertEquals(0x2C01, ByteArrayUtils.byteArrayToInt(record, 0, 2, false));
        assertEquals("01 2C", ByteArrayUtils.byteArray2String(record, 0, 2));
        assertTrue(ByteArrayUtils.IF_TWO_BYTEARRAY_EQUAL(new byte[]{1, 2}, new byte[]{1, 2}));
    }

    @Test
    public void splitsTopicIntoSerialAndType() {
        assertEquals("M0123", StringUtils.getSnFromTopic("M0123/state"));
        assertEquals("state", StringUtils.getTypeStrFromTopic("M0123/state"));
        assertEquals("S42", StringUtils.getSnFromTopic("S42/alarm/smoke"));
        assertEquals("alarm/smoke", StringUtils.getTypeStrFromTopic("S42/alarm/smoke"));
        assertEquals("", StringUtils.getTypeStrFromTopic("hello"));
        assertTrue(StringUtils.isEmpty(null) && StringUtils.isEmpty("") && !StringUtils.isEmpty(" "));
    }
}
