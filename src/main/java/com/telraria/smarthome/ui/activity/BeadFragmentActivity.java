package com.telraria.smarthome.ui.activity;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.telraria.smarthome.ui.fragment.BeadFragment;
import com.telraria.smarthome.ui.fragment.FragmentParam;

import java.util.ArrayList;

/**
 * Host of BeadFragments shown one at a time in the container given by getFragmentContainerId.
 * The activity keeps its own stack of them: ChangeFragment puts a fragment on top (the one below
 * is hidden, or removed when it is not to be kept), and back first asks the top fragment
 * (processBackPressed), then pops it; back on the last fragment leaves the activity.
 */
public abstract class BeadFragmentActivity extends AppCompatActivity {

	public final ArrayList<BeadFragment> mFragmentStack = new ArrayList<BeadFragment>();

	/** Id of the view that holds the fragments. */
	public abstract int getFragmentContainerId();

	/** Refreshes the unread message count shown by this activity, if it shows one. */
	public abstract void updateMessageCount();

	public BeadFragment getCurrentFragment() {
		return mFragmentStack.isEmpty() ? null : mFragmentStack.get(mFragmentStack.size() - 1);
	}

	public void pushFragmentToBackStack(Class<?> cls, Object data) {
		ChangeFragment(cls, data, true);
	}

	public void ChangeFragment(Class<?> cls, Object data) {
		ChangeFragment(cls, data, true);
	}

	public void ChangeFragment(Class<?> cls, boolean keepCurrent) {
		ChangeFragment(cls, null, keepCurrent);
	}

	/**
	 * Shows a fragment of class cls with data (handed over through onEnter before it is created).
	 * keepCurrent true keeps the current fragment under the new one, so back returns to it; false
	 * removes it. A fragment of the same class already in the stack is brought back to the top
	 * (those above it are removed) instead of making a second one. May be called from any thread.
	 */
	public void ChangeFragment(final Class<?> cls, final Object data, final boolean keepCurrent) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChangeFragment(cls, data, keepCurrent);
				}
			});
			return;
		}
		FragmentParam param = new FragmentParam();
		param.from = getCurrentFragment();
		param.cls = cls;
		param.data = data;
		goToFragment(param, keepCurrent);
	}

	private void goToFragment(FragmentParam param, boolean keepCurrent) {
		if (param.cls == null || isFinishing()) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		BeadFragment target = null;
		for (BeadFragment f : mFragmentStack) {
			if (f.getClass() == param.cls) {
				target = f;
				break;
			}
		}
		BeadFragment current = param.from;
		if (current != null && current != target) {
			if (keepCurrent && target == null) {
				ft.hide(current);
			} else {
				mFragmentStack.remove(current);
				ft.remove(current);
			}
		}
		if (target != null) {
			// Back to one already in the stack: drop everything above it.
			while (getCurrentFragment() != target) {
				ft.remove(mFragmentStack.remove(mFragmentStack.size() - 1));
			}
			target.onEnter(param.data);
			ft.show(target);
		} else {
			try {
				target = (BeadFragment) param.cls.newInstance();
			} catch (InstantiationException e) {
				throw new IllegalArgumentException(param.cls.getName(), e);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(param.cls.getName(), e);
			}
			target.onEnter(param.data);
			mFragmentStack.add(target);
			ft.add(getFragmentContainerId(), target, param.cls.getName());
		}
		ft.commitAllowingStateLoss();
	}

	/** Removes the top fragment and shows the one below it again. */
	public void popTopFragment() {
		BeadFragment top = getCurrentFragment();
		if (top == null) {
			return;
		}
		mFragmentStack.remove(top);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(top);
		BeadFragment below = getCurrentFragment();
		if (below != null) {
			ft.show(below);
			below.onBack();
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		BeadFragment current = getCurrentFragment();
		if (current != null && current.processBackPressed()) {
			return;
		}
		if (mFragmentStack.size() > 1) {
			popTopFragment();
		} else {
			super.onBackPressed();
		}
	}
}
