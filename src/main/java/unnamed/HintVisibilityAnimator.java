/*
 * Animation callbacks that set the visibility of a FloatLabeledEditText's hint view.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.FloatLabeledEditText;

public class HintVisibilityAnimator extends TaskListenerAdapter {
	public final FloatLabeledEditText editText;
	public final boolean show;

	@Override
	public void onAnimationCancel(final AnimatorBase animatorBase) {
		// Cancelling always leaves the hint visible, whatever show says.
		this.editText.mHintTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(final AnimatorBase animatorBase) {

		// The view is made visible or invisible at once, and its alpha is then animated to 1 or 0
		// to match.
		this.editText.mHintTextView.setVisibility(this.show ? View.VISIBLE : View.INVISIBLE);
		ViewHelper.animate(this.editText.mHintTextView).alpha((float) (this.show ? 1 : 0));
	}

	public HintVisibilityAnimator(final FloatLabeledEditText editText, final boolean show) {
		this.editText = editText;
		this.show = show;
	}
}
