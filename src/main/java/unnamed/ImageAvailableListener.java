/*
 * Camera frame callback: takes the newest image, wraps its luma and chroma planes as OpenCV Mats
 * over the plane buffers, and hands them to the view as one frame.
 */
package unnamed;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

import org.opencv.android.JavaCamera2View;
import org.opencv.core.Mat;

public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    public final JavaCamera2View view;
    public final int height;
    public final int width;

    public ImageAvailableListener(final JavaCamera2View view, final int height, final int width) {
        this.view = view;
        this.height = height;
        this.width = width;
    }

    @Override
    public void onImageAvailable(final ImageReader imageReader) {
        final Image image = imageReader.acquireLatestImage();
        // No new image may be ready when the callback fires, so the frame is skipped.
        if (image == null) {
            return;
        }
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer yDataBuffer = planes[0].getBuffer();
        final ByteBuffer uvDataBuffer = planes[1].getBuffer();
        final Mat y = new Mat(height, width, MatType.luma, yDataBuffer);
        final Mat uv = new Mat(height / 2, width / 2, MatType.chroma, uvDataBuffer);

        final JavaCamera2View.a frame = view.new a(y, uv, width, height);
        view.a(frame);
        Mat.n_release(frame.c.a);
        // The image is closed only after the view has used the frame, since the Mats point into
        // its plane buffers.
        image.close();
    }
}
