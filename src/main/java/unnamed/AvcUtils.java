/*
 * H.264 Annex B helpers: nextNalUnit cuts a buffer at 00 00 01 start codes, and the other methods
 * build on it to turn start codes into length prefixes, collect SPS and PPS units and build an
 * avc1 sample entry. They walk duplicates or slices, so only positions they set on purpose change.
 * createAvcTrack strips emulation prevention bytes before parsing, the reverse of
 * insertEmulationPrevention.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class AvcUtils {

    /**
     * Performs H.264 emulation prevention: inserts a 0x03 byte after every two
     * zero bytes that are followed by a byte of value 3 or less.
     */
    public static final void insertEmulationPrevention(ByteBuffer _in, ByteBuffer _out) {
        // _in needs at least two bytes; the first two are copied unchecked, as no 0x03 can be due
        // before a third.
        byte prev1 = _in.get();
        byte prev2 = _in.get();
        _out.put(prev1);
        _out.put(prev2);
        while (_in.hasRemaining()) {
            byte cur = _in.get();
            if ((prev1 == 0) && (prev2 == 0) && (((int) cur & 0xff) <= 3)) {
                _out.put((byte) 3);
                // After an insert the window becomes (03, cur), so the zero run restarts: 00 00 00
                // 00 comes out as 00 00 03 00 00.
                prev1 = 3;
            } else {
                prev1 = prev2;
            }
            _out.put(cur);
            prev2 = cur;
        }
    }

    public static int decodeSignedGolomb(int num) {
        // Odd code numbers map to positive values and even ones to negative, so 0, 1, 2, 3, 4 give
        // 0, 1, -1, 2, -2.
        int sign = 2 * (num & 0x1) - 1;
        int value = ((num >> 1) + (num & 0x1));
        return value * sign;
    }

    /**
     * Reads the next NAL unit from an Annex B NAL unit stream.
     *
     * @return Slice with src array backing it, or null when no NAL unit is left
     */
    public static ByteBuffer nextNalUnit(ByteBuffer buf) {

        if (buf.hasRemaining()) {
            // val starts as all ones, so its low 24 bits equal 1 only after three real bytes 00 00
            // 01; buf then sits just past the 01.
            int threeBytes = 0xffffff;
            int val = -1;
            // Skip any number of 0 but at least two, [sc] identifies the
            // boundaries
            do {
                if (!buf.hasRemaining())
                    return null;
                val = (val << 8) | (buf.get() & 0xff);
            } while ((val & threeBytes) != 1);
            ((Buffer) buf).position(buf.position());
        }

        if (buf.hasRemaining()) {
            int from = buf.position();

            ByteBuffer ret = buf.slice();
            ret.order(ByteOrder.BIG_ENDIAN);
            int val = -1;
            while (buf.hasRemaining()) {
                val = (val << 8) | (buf.get() & 0xff);
                // val equals exactly 1 only for 00 00 00 01, so a four-byte start code is backed
                // out whole and buf stops at the next code.
                if ((val & 0xffffff) == 1) {
                    // Removing the [sc] of the next packet
                    ((Buffer) buf).position(buf.position() - (val == 1 ? 4 : 3));
                    ((Buffer) ret).limit(buf.position() - from);
                    break;
                }
            }
            return ret;
        }
        return null;
    }

    public static void writeLengthPrefixes(ByteBuffer init) {
        ByteBuffer i1 = init.duplicate();
        ByteBuffer o1 = init.duplicate();

        int o = o1.position();
        ByteBuffer nal;
        while ((nal = nextNalUnit(i1)) != null) {
            ((Buffer) o1).position(o);
            o1.putInt(nal.remaining());
            // Each length int is written over a four-byte start code: a 9-byte unit after a code
            // at 0 puts the next length at 13.
            o += nal.remaining() + 4;
        }
    }

    public static void extractParameterSets(ByteBuffer init, List<ByteBuffer> sps, List<ByteBuffer> pps) {
        ByteBuffer i1 = init.duplicate();
        while (i1.hasRemaining()) {
            ByteBuffer nal;

            if ((nal = AvcUtils.nextNalUnit(i1)) == null)
                break;

            // get moves nal past its header byte, so listed buffers start after it; types beyond
            // the lookup table count as unknown.
            int typeValue = nal.get() & 0x1f;
            NalType[] types = NalType.lookup;
            NalType t;
            if (typeValue < types.length) {
                t = types[typeValue];
            } else {
                t = null;
            }
            if (t == NalType.PPS) {
                if (pps != null)
                    pps.add(nal);
                ((Buffer) init).position(i1.position());
            } else if (t == NalType.SPS) {
                if (sps != null)
                    sps.add(nal);
                ((Buffer) init).position(i1.position());
            } else if (t == NalType.IDR_SLICE || t == NalType.NON_IDR_SLICE) {
                break;
            }
        }
    }

    public static Box2 createAvcTrack(List<ByteBuffer> spsList, List<ByteBuffer> ppsList, int width) {
        ByteBuffer copy = ByteBuffer.allocate(spsList.get(0).remaining());
        copy.put(spsList.get(0).duplicate());
        ((Buffer) copy).flip();

        ByteBuffer rbsp = ByteBuffer.allocate(copy.remaining());
        rbsp.put(copy.duplicate());
        ((Buffer) rbsp).flip();

        if (rbsp.remaining() >= 2) { // strip emulation prevention bytes
            ByteBuffer iPtr = rbsp.duplicate();
            ByteBuffer oPtr = rbsp.duplicate();

            int prev1 = (int) iPtr.get();
            oPtr.put((byte) prev1);
            int prev2 = (int) iPtr.get();
            oPtr.put((byte) prev2);
            while (iPtr.hasRemaining()) {
                int cur = (int) iPtr.get();
                // A 03 after two zeros is dropped but still enters the window, so 00 00 03 00
                // becomes 00 00 00.
                if ((prev1 != 0) || (prev2 != 0) || (cur != 0x03))
                    oPtr.put((byte) cur);
                prev1 = prev2;
                prev2 = cur;
            }
            ((Buffer) rbsp).limit(oPtr.position());
        }
        SeqParameterSet sps = SeqParameterSet.parse(rbsp);

        AvcConfig avcConfig = new AvcConfig(sps.profileIdc, 0, sps.levelIdc, width, spsList, ppsList);

        ByteBuffer buf = avcConfig.spsList.get(0).duplicate();
        sps = SeqParameterSet.parse(buf);
        int width4 = ((sps.widthInMbsMinus1 + 1) << 4);
        // Sizes are 16-pixel macroblocks, and map units span two macroblock rows unless
        // frameMbsOnly: 68 units give 1088 lines, else 2176.
        int height4 = ((sps.heightInMapUnitsMinus1 + 1) << (sps.frameMbsOnly ? 0 : 1)) << 4;

        if (sps.cropping) {
            // Crop offsets are shifted by the chroma format's crop unit, so cropBottom 4 with a
            // shift of 1 trims 1088 to 1080.
            width4 -= ((sps.cropLeft + sps.cropRight) << sps.chromaFormat.cropUnitX[1]);
            height4 -= ((sps.cropTop + sps.cropBottom) << sps.chromaFormat.cropUnitY[1]);
        }

        VisualSampleEntry visualSampleEntry = new VisualSampleEntry(new BoxType("avc1"), (short) 0, (short) 0, "jcod", 0, 0x300, (short) width4, (short) height4, 72L, 72L, (short) 1, "JCodec",
                (short) 0x18, (short) 1, (short) 0xffff);
        visualSampleEntry.children.add(avcConfig);

        return visualSampleEntry;
    }
}
