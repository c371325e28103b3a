/*
 * Holds image loading settings fixed at build time. ImageOptionsBuilder starts from defaults, its
 * setters each change one setting and return the builder for chaining, and build passes the
 * builder to the private constructor, which copies every field. Settings without a setter are
 * changed by assigning the builder's public fields directly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 *
 * bitmap类的配置封装类，一旦参数被配置后，他将是不可改动的，ImageOptionsBuilder负责创建该类
 */
public final class ImageOptions {
    /**
     * ImageOptions的建造类
     */
    public static class ImageOptionsBuilder {
        /**
         * Defaults are zero, null or false for every field except sampleType, decodeOptions and
         * bitmapProcessor.
         */
        public int reqWidth = 0;
        public int reqHeight = 0;
        public int loadingResId = 0;
        public Drawable loadingDrawable = null;
        public Drawable errorDrawable = null;
        public Drawable emptyDrawable = null;
        public boolean cacheInMemory = false;
        public boolean cacheOnDisk = false;
        public boolean considerExif = false;
        public DownsampleMode sampleType = DownsampleMode.IN_SAMPLE_POWER_OF_2;
        /**
         * Created once per builder and handed by reference to every ImageOptions it builds, so a
         * later setPreferredConfig call also changes options already built from this builder.
         */
        public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        public int retryCount = 0;
        public boolean animated = false;
        public Object extraData = null;
        public BitmapProcessor bitmapProcessor = new BitmapProcessor() {
            // UIL's BitmapProcessor is an interface; the default leaves the bitmap as it is.
            public Bitmap process(Bitmap bitmap) {
                return bitmap;
            }
        };
        public Handler handler = null;
        public boolean preload = false;

        /**
         * Every builder starts with purgeable, input-shareable decode options; none of the setters
         * turns these off.
         */
        public ImageOptionsBuilder() {
            decodeOptions.inPurgeable = true;
            decodeOptions.inInputShareable = true;
        }

        /**
         * 设置图像是否在磁盘中缓存
         *
         * @param cacheOnDisk 是否在已加载完毕后在磁盘中缓存
         */
        public ImageOptionsBuilder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }


        /**
         * 设置图像是否考虑JPEG图像EXIF参数（旋转、翻转）
         *
         * @param considerExif 是否考虑图像的EXIF参数
         */
        public ImageOptionsBuilder setConsiderExif(boolean considerExif) {
            this.considerExif = considerExif;
            return this;
        }

        /**
         * 设置是否使用动画
         *
         * @param animated 是否使用动画
         */
        public ImageOptionsBuilder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * 设置图像压缩模式
         *
         * @param sampleType <code>DownsampleMode</code>
         * @see DownsampleMode#IN_SAMPLE_POWER_OF_2
         */
        public ImageOptionsBuilder setSampleType(DownsampleMode sampleType) {
            // Any DownsampleMode is stored as given, null included.
            this.sampleType = sampleType;
            return this;
        }

        /**
         * 设置Bitmap的颜色模式
         *
         * @param bitmapConfig 颜色模式
         * @see Bitmap.Config#RGB_565
         * @see Bitmap.Config#ARGB_8888
         * @see Bitmap.Config#ALPHA_8
         */
        public ImageOptionsBuilder setPreferredConfig(Bitmap.Config bitmapConfig) {
            // A null config throws IllegalArgumentException and leaves the builder unchanged.
            if (bitmapConfig == null) {
                throw new IllegalArgumentException("bitmapConfig can't be null");
            } else {
                decodeOptions.inPreferredConfig = bitmapConfig;
            }
            return this;
        }

        /**
         * Each call makes a new ImageOptions from the builder's current values, so one builder can
         * yield several option sets, apart from the shared decodeOptions.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }

    public final int reqWidth;
    public final int reqHeight;
    public final int loadingResId;
    public final Drawable loadingDrawable;
    public final Drawable errorDrawable;
    public final Drawable emptyDrawable;
    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final boolean considerExif;
    public final DownsampleMode sampleType;
    public final BitmapFactory.Options decodeOptions;
    public final int retryCount;
    public final boolean animated;
    public final Object extraData;
    public final BitmapProcessor bitmapProcessor;
    public final Handler handler;
    public final boolean preload;

    /**
     * Private, so instances come only from build; every field is final and set by plain
     * assignment, so drawables, handler, processor and extraData are the builder's own objects.
     */
    private ImageOptions(ImageOptionsBuilder builder) {
        this.reqWidth = builder.reqWidth;
        this.reqHeight = builder.reqHeight;
        this.loadingResId = builder.loadingResId;
        this.loadingDrawable = builder.loadingDrawable;
        this.errorDrawable = builder.errorDrawable;
        this.emptyDrawable = builder.emptyDrawable;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.considerExif = builder.considerExif;
        this.sampleType = builder.sampleType;
        this.decodeOptions = builder.decodeOptions;
        this.retryCount = builder.retryCount;
        this.animated = builder.animated;
        this.extraData = builder.extraData;
        this.bitmapProcessor = builder.bitmapProcessor;
        this.handler = builder.handler;
        this.preload = builder.preload;
    }
}
