package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telraria.smarthome.app.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.BackgroundAnimator;
import unnamed.HideImageAnimationListener;

/**
 * This background view class that provide two ImageViews and use animation to
 * switch between ImageViews.
 * 
 * @see Utils
 * 
 */
public class BackgroundView extends RelativeLayout {

	/**
	 * Animation styles. It may be translate, alpha or scale.
	 * 
	 */
	public enum AnimStyle {
		/**
		 * NONE makes init skip building the switch animations, so pictures change without any in
		 * or out animation.
		 */
		NONE, TRANSLATE, ALPHA, SCALE
	}
	
	/** Default count of picture. */
	public final int pictureNumber = 2;

	/** Context of this view. */
	public Context mContext;

	/** This option is used to decode the picture with minimum cost. */
	public BitmapFactory.Options optionsDecode;

	/** Background image views. */
	public ImageView[] mImageViews;
	
	/**
	 * Slot in mImageViews (0 or 1) whose view is currently shown; the other slot holds the picture
	 * that comes next.
	 */
	public int currentIndex = 0; // 记录当前正在显示的ImageView索引

	/** Error picturce bitmap. */
	public Bitmap bitmap_pic_error = null;

	/** Layout parameters for image view. */
	public LayoutParams layoutParams;

	/** Current animation for image in. */
	public Animation inAnim;

	/** Current animation for image out. */
	public Animation outAnim;

	/** This handler is used to set delay between two animations. */
	public Handler mHandler = new Handler(Looper.getMainLooper());

	/** A list of image paths we need to load. */
	public List<String> imagePaths;

	/** Total count of pictures. */
	public int totalPictureNumber;

	/**
	 * Index into imagePaths of the picture in slot currentIndex; init loads this path and the one
	 * after it, wrapping at totalPictureNumber.
	 */
	public int currentPictureIndex = 0; // 各个地方记录图片播放索引

	/** Whether or not scale the picture to full screen. */
	public boolean scale2FullScreen;

	/** Width of screen. */
	public int screenWidth;

	/** Height of screen. */
	public int screenHeight;

	public AnimStyle animStyle;

	/**
	 * Set by stopAnim() and cleared again by init, so a new startAnim() resumes switching.
	 */
	public boolean stopAnim = false;

	/**
	 * Milliseconds between switches, passed to postDelayed; 0 makes startAnim show only the first
	 * picture and schedule nothing.
	 */
	public long animIntervalTime = 10000; 
	
	/** Duration of animation. */
	public long animTime = 1500;
	
	public BackgroundView(Context context) {
		this(context, null);
	}


	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		/* <Set decode option> */
		optionsDecode = new BitmapFactory.Options();
		// This options object only measures: with inJustDecodeBounds the decode fills
		// outWidth/outHeight and allocates no pixels.
		optionsDecode.inJustDecodeBounds = true;
		/* </Set decode option> */

		/* <Get screen size> */
		int[] screen = Utils.getScreenSize(context);
		screenWidth = screen[0];
		screenHeight = screen[1];
		/* </Get screen size> */

	}

	/**
	 * 更换ImageView实例的图片源，下一个图片会覆盖前一个原来的图片
	 * @param imageViews ImageView实例列表
	 * @param picturePath 需要显示的图片换源路径位置
	 * @param bgIndex 需要改变图片源的ImageView索引
	 */

	public final void changeImageView(ImageView[] imageViews, String picturePath, int bgIndex) {
		ImageView view = null;
		Bitmap bitmap = null;
		String lang = Locale.getDefault().getLanguage();
		view = new ImageView(mContext);
		// Every call builds a fresh ImageView. "default" loads a bundled asset instead of a file.
		// A bitmap that fails to load falls back to the error picture. If even that fails, the
		// slot is set to null.
		if (!picturePath.equals("default")) 
			bitmap = getCompressBitmap(picturePath);
		else {
			try {
				// Languages whose code contains "en" get no_video.jpg; every other language gets
				// no_video_0.jpg.
				if(lang.contains("en"))
					bitmap = BitmapFactory.decodeStream(mContext.getAssets()
							.open("no_video.jpg"));
				else 
					bitmap = BitmapFactory.decodeStream(mContext.getAssets()
						.open("no_video_0.jpg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			// The error picture is decoded once and reused for every later failure.
			if (bitmap_pic_error == null) {
				try {
					bitmap_pic_error = BitmapFactory.decodeStream(mContext
							.getAssets().open("picture_error.jpg"));
				} catch (IOException e) {
					e.printStackTrace();
					// A null slot means "nothing to show"; init checks for it before addView.
					imageViews[bgIndex] = null;
					return;
				}
			}
			bitmap = bitmap_pic_error;
		}
		if (scale2FullScreen) {
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// FIT_XY stretches the bitmap, so a portrait bitmap is first turned so that its width
			// is the longer side.
			if (bitmap.getWidth() < bitmap.getHeight()) { // turn image
				bitmap = rotateBitmap(bitmap);
			}
		}
		view.setImageBitmap(bitmap);
		imageViews[bgIndex] = view;
	}

	/**
	 * Decode the picture exactly.
	 * 
	 * @param path
	 *            Picture Path string.
	 * @return Result bitmap.
	 */
	private Bitmap getCompressBitmap(String path) {
		BitmapFactory.decodeFile(path, optionsDecode);
		int outWidth = 0;
		int outHeight = 0;
		if (scale2FullScreen) { // scale to full screen
			// In full-screen mode outWidth is the shorter side and outHeight the longer one,
			// matching the rotation done in changeImageView. Otherwise the two are simply swapped.
			outWidth = optionsDecode.outHeight < optionsDecode.outWidth ? optionsDecode.outHeight
					: optionsDecode.outWidth;
			outHeight = optionsDecode.outHeight < optionsDecode.outWidth ? optionsDecode.outWidth
					: optionsDecode.outHeight;
		} else {
			outWidth = optionsDecode.outHeight;
			outHeight = optionsDecode.outWidth;
		}

		BitmapFactory.Options optionsCompress = new BitmapFactory.Options();
		// Pictures within the screen keep the default sample size of 1. For a 4000x3000 picture
		// with screenWidth 1920 and screenHeight 1080 in full-screen mode, outWidth is 3000 and
		// outHeight is 4000. The ratios are 2.78 and 2.08, so inSampleSize becomes 3000/1080 + 1 =
		// 3.
		if (outWidth > screenHeight || outHeight > screenWidth) {
			if (outWidth / (float) screenHeight > outHeight
					/ (float) screenWidth) {
				// Sampling by the larger ratio makes both sides fit. The +1 rounds the integer
				// quotient up, so an exact ratio of 2 also gives 3.
				optionsCompress.inSampleSize = outWidth / screenHeight + 1;
			} else {
				optionsCompress.inSampleSize = outHeight / screenWidth + 1;
			}
		}

		// ARGB_4444 uses half the memory of ARGB_8888 at the cost of colour depth; dithering
		// softens the banding.
		optionsCompress.inPreferredConfig = Bitmap.Config.ARGB_4444;
		optionsCompress.inPurgeable = true;
		optionsCompress.inInputShareable = true;
		optionsCompress.inDither = true;
		// Null when the file cannot be decoded; changeImageView then uses the error picture.
		Bitmap bitmap = BitmapFactory.decodeFile(path, optionsCompress);
		return bitmap;
	}

	/**
	 * check all the configure of background and set the view. It is the
	 * initialization of background.
	 */
	private void init() {

		// imagePaths must be set and non-empty, because the modulo by its size fails on zero. With
		// a single path, both slots hold the same picture.
		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Clears the views left by an earlier start, so startAnim can be called again.
		removeAllViews();

		totalPictureNumber = imagePaths.size();
		mImageViews = new ImageView[pictureNumber];
		
		// With currentPictureIndex 4 of 5 pictures and currentIndex 0, path 4 goes to slot 0 and
		// path 0 to slot 1.
		for (int i = 0; i < pictureNumber; i++) // 初始化操作，添加前两个图片
			changeImageView(mImageViews, imagePaths.get((currentPictureIndex + i) % totalPictureNumber), (currentIndex + i) % pictureNumber);
		if (mImageViews[currentIndex] != null) // 判断是否有图片若有则显示
			addView(mImageViews[currentIndex], layoutParams);

		// When this is skipped, inAnim and outAnim keep whatever an earlier start created, or stay
		// null.
		if (animIntervalTime != 0 && animStyle != BackgroundView.AnimStyle.NONE) {
			createAnim();
		}

		// Replaced on every start and set to null by stopAnim().
		imageViewOut = new ImageView(mContext);
		imageViewIn = new ImageView(mContext);
		stopAnim = false;
	}

	/**
	 * create the animation.
	 */
	private void createAnim() {
		this.outAnim = createZoomOutAwayAnim();
		// Only the outgoing animation gets a listener; the incoming one has none.
		this.outAnim.setAnimationListener(new HideImageAnimationListener(this));
		this.inAnim = createZoomOutNearAnim();
	}

	/**
	 * Provide out animation. Its detail parameters will be defined by user's
	 * preference.
	 * 
	 * @return Result animation set.
	 */
	private Animation createZoomOutAwayAnim() {

		// false lets each child animation keep its own interpolator.
		AnimationSet animSet = new AnimationSet(false);
		Animation anim = null;

		switch(animStyle){
		case TRANSLATE:
			// slide left
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			anim.setDuration(animTime);
			anim.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(anim);
			break;
		case ALPHA:
			anim = new AlphaAnimation(1, 0);
			anim.setDuration(animTime);
			anim.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(anim);
			break;
		case SCALE:

			anim = new ScaleAnimation(1, 0, 1, 0,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, .5f);
			anim.setDuration(animTime);
			anim.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(anim);
			break;
		case NONE:
		default:
			anim = new TranslateAnimation(0, -1000, 0, 0);
			anim.setDuration(animTime);
			anim.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(anim);
			break;		
		}

		return animSet;
	}

	/**
	 * Provide in animation. Its detail parameters will be defined by user's
	 * preference.
	 * 
	 * @return Result animation set.
	 */
	private Animation createZoomOutNearAnim() {

		AnimationSet animSet = new AnimationSet(false);
		Animation anim = null;
		
		// set based on user prefer
		switch(animStyle){
		case TRANSLATE:
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			anim.setDuration(animTime);
			anim.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(anim);
			break;
		case ALPHA:
			anim = new AlphaAnimation(0, 1);
			anim.setDuration(animTime);
			anim.setInterpolator(new LinearInterpolator());
			animSet.addAnimation(anim);
			break;
		case SCALE:
			anim = new ScaleAnimation(0, 1, 0, 1,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, .5f);
			anim.setDuration(animTime);
			anim.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(anim);
			break;
		case NONE:
		default:
			anim = new TranslateAnimation(0, -100, 0, 0);
			anim.setDuration(animTime);
			anim.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(anim);
			break;
		}

		return animSet;
	}

	/** Task that runs the switch animation after each interval. */
	public Runnable runnableExecAnim = new BackgroundAnimator(this);

	/**
	 * Rotate the picture 90 degrees counterclockwise.
	 * 
	 * @param bitmap
	 *            origin bitmap.
	 * @return target bitmap.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Rotating by -90 about (w/2, w/2) maps a point (x, y) to (y, w - x). This places an
		// h-by-w result exactly at the origin, which is why both pivot coordinates use the width.
		matrix.setRotate(-90, bitmap.getWidth() / 2,
				bitmap.getWidth() / 2);
		// A new bitmap is allocated; the original is not recycled here.
		Bitmap result = Bitmap.createBitmap(bitmap.getHeight(),
				bitmap.getWidth(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, matrix, null);
		return result;
	}

	/**
	 * Set animation interval time.
	 * 
	 * @param animIntervalTime
	 *            animation interval time you want to set.
	 */
	public void setAnimIntervalTime(long animIntervalTime) {
		this.animIntervalTime = animIntervalTime;
	}

	/**
	 * Set animation style.
	 * 
	 * @param animStyle
	 *            animation style you want to set.
	 */
	public void setAnimStyle(AnimStyle animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * Set animation time.
	 * 
	 * @param animTime
	 *            animation time you want to set.
	 */
	public void setAnimTime(long animTime) {
		this.animTime = animTime;
	}

	/**
	 * Set image paths.
	 * 
	 * @param imagePaths
	 *            image paths you want to set.
	 */
	public void setImagePaths(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	/**
	 * Set whether or not scale image to full screen.
	 * 
	 * @param scale2FullScreen
	 *            whether or not scale.
	 */
	public void setScale2FullScreen(boolean scale2FullScreen) {
		this.scale2FullScreen = scale2FullScreen;
	}

	/**
	 * Start animation.
	 */
	public void startAnim() {
		// Each start reloads the pictures from currentPictureIndex and currentIndex.
		init();
		if (animIntervalTime == 0)
			return;
		// The first switch happens one full interval after start.
		mHandler.postDelayed(runnableExecAnim, animIntervalTime);
	}

	/** 结束后台的显示动画 */
	public void stopAnim() {
		stopAnim = true;
		// removeCallbacks only drops posts still pending; a run already in progress can see the
		// stopAnim flag set above.
		mHandler.removeCallbacks(runnableExecAnim);
		removeAllViews();
		// After this the view is empty until startAnim() runs init again.
		mImageViews = null;
		imageViewIn = null; imageViewOut = null;
	}
	
	/** This view bring in animation of image view. **/
	public ImageView imageViewIn;

	/** This view bring out animation of image view. **/
	public ImageView imageViewOut;

}
