/*
 * Advances a two-slot slideshow kept in a BackgroundView's fields. Each run clears the container,
 * swaps which ImageView slot is shown and loads the picture two ahead. It adds the views back,
 * with out and in animations unless the style is NONE, then posts runnableExecAnim again after the
 * interval plus the animation time.
 */
package unnamed;

import com.telraria.smarthome.ui.view.BackgroundView;

public class BackgroundAnimator implements Runnable {
    public final BackgroundView bv;

    public BackgroundAnimator(BackgroundView backgroundView) {
        this.bv = backgroundView;
    }

    /**
     * 先向容器View里面添加ImageView，然后开始播放对应的动画
     */
    @Override
    public void run() {
        // Views are removed before the stopAnim check, so stopping also leaves the container
        // empty.
        bv.removeAllViews();
        if (bv.stopAnim) {
            return;
        }
        bv.imageViewOut = bv.mImageViews[bv.currentIndex];

        /**
         * 替代老的image获取新的image
         */
        bv.changeImageView(bv.mImageViews, bv.imagePaths.get((bv.currentPictureIndex + 2) % bv.totalPictureNumber), bv.currentIndex);
        // currentIndex alternates between slots 0 and 1, and currentPictureIndex wraps; e.g. with
        // 5 pictures, index 4 loads path (4 + 2) % 5 = 1 and then becomes 0.
        if ((bv.currentIndex + 1) == 2) {
            bv.currentIndex = 0;
        } else {
            bv.currentIndex++;
        }

        if ((bv.currentPictureIndex + 1) == bv.totalPictureNumber) {
            bv.currentPictureIndex = 0;
        } else {
            bv.currentPictureIndex++;
        }

        bv.imageViewIn = bv.mImageViews[bv.currentIndex];

        if (bv.animStyle != BackgroundView.AnimStyle.NONE) {
            //添加原始图片
            if (bv.imageViewOut != null) {
                bv.imageViewOut.startAnimation(bv.outAnim);
                bv.addView(bv.imageViewOut, bv.layoutParams);
            }
            //添加新图片
            if (bv.imageViewIn != null) {
                bv.imageViewIn.startAnimation(bv.inAnim);
                bv.addView(bv.imageViewIn, bv.layoutParams);
            }
        } else {
            if (bv.imageViewIn != null) {
                bv.addView(bv.imageViewIn, bv.layoutParams);
            }
        }
        bv.mHandler.postDelayed(bv.runnableExecAnim, bv.animIntervalTime + bv.animTime);
    }
}
