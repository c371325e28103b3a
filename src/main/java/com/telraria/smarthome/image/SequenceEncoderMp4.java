package com.telraria.smarthome.image;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Writes Bitmaps as the frames of an H.264 MP4 file through jcodec's SequenceEncoder. Each Bitmap
 * is turned into an RGB Picture (three ints per pixel, R G B); the encoder converts it to YUV.
 */
public class SequenceEncoderMp4 {
    private final SequenceEncoder encoder;

    public SequenceEncoderMp4(File out) throws IOException {
        encoder = new SequenceEncoder(out);
    }

    public void encodeImage(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        int[] rgb = picture.getPlaneData(0);
        for (int i = 0, j = 0; i < argb.length; i++) {
            int pixel = argb[i];
            rgb[j++] = (pixel >> 16) & 0xff;
            rgb[j++] = (pixel >> 8) & 0xff;
            rgb[j++] = pixel & 0xff;
        }
        encoder.encodeNativeFrame(picture);
    }

    public void finish() throws IOException {
        encoder.finish();
    }
}
