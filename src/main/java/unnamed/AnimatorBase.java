/*
 * Defines a base animation type whose start, cancel and reset do nothing unless a subclass
 * overrides them, while subclasses must supply the interpolator and duration. Listeners are kept
 * in a list that is created on the first add and dropped again when the last one is removed.
 * Cloning gives the copy its own list holding the same listener objects.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class AnimatorBase implements Cloneable {
	public void start() {
	}

	public void cancel() {
	}

	public void reset() {
	}

	public abstract void setInterpolator(Interpolator interpolator);

	public abstract AnimatorBase setDuration(long durationMillis);

	/**
	 * Stays null while no listener is registered, so code reading it must check for null first.
	 */
	public ArrayList<AnimatorListener> listeners = null;

	public void addListener(AnimatorListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<AnimatorListener>();
		}
		listeners.add(listener);
	}

	public void removeListener(AnimatorListener listener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
		// Setting the list back to null when it empties keeps null as the only "no listeners"
		// state.
		if (listeners.size() == 0) {
			listeners = null;
		}
	}

	public static interface AnimatorListener {
		void onAnimationStart(AnimatorBase animation);

		void onAnimationEnd(AnimatorBase animation);

		void onAnimationCancel(AnimatorBase animation);

		void onAnimationRepeat(AnimatorBase animation);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public AnimatorBase clone() {
		try {
			final AnimatorBase anim = (AnimatorBase) super.clone();
			if (listeners != null) {
				final ArrayList<AnimatorBase.AnimatorListener> oldListeners = listeners;
				// A fresh list means adding or removing listeners on the clone leaves the
				// original's list untouched, though both point to the same listener objects.
				anim.listeners = new ArrayList<AnimatorBase.AnimatorListener>();
				int numListeners = oldListeners.size();
				for (int i = 0; i < numListeners; ++i) {
					anim.listeners.add(oldListeners.get(i));
				}
			}
			return anim;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}
}
