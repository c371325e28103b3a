/*
 * Animation listener that hides the background view's outgoing image when the animation ends.
 * Setting GONE also removes the image from layout. Start and repeat events are ignored.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.telraria.smarthome.ui.view.BackgroundView;

public class HideImageAnimationListener implements Animation.AnimationListener {

	public final BackgroundView view;
	
	public HideImageAnimationListener(BackgroundView view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.imageViewOut.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
