/*
 * Robolectric tests for the fragment stack that BeadFragmentActivity keeps. A minimal host
 * activity gives it a container with a generated id and pushes FirstFragment on create. The tests
 * switch fragments with ChangeFragment, once from a worker thread, then idle the main looper so
 * the posted transactions run. They check which fragment is current, hidden or removed after back
 * presses. They also check that a fragment may consume back, that changing to a class already on
 * the stack pops what is above it, and that back on the last fragment finishes the activity.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telraria.smarthome.ui.fragment.BeadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeadFragmentActivityTest {

    /**
     * Public and static so Robolectric can instantiate it by class.
     */
    public static class HostActivity extends BeadFragmentActivity {
        /**
         * A fresh id that cannot clash with resource ids; getFragmentContainerId hands it to the
         * base class as the place for fragments.
         */
        final int containerId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(containerId);
            setContentView(container);
            // Pushed after setContentView, so the container with containerId already exists.
            pushFragmentToBackStack(FirstFragment.class, "first");
        }

        @Override
        public int getFragmentContainerId() {
            return containerId;
        }

        @Override
        public void updateMessageCount() {
        }
    }

    /**
     * Public static with the implicit no-arg constructor, since fragments are requested by class
     * object.
     */
    public static class FirstFragment extends BeadFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            // Shows the data handed to ChangeFragment, so the test can read "second" back from the
            // view; String.valueOf gives "null" when nothing was passed.
            view.setText(String.valueOf(mDataIn));
            return view;
        }
    }

    /**
     * A subclass of FirstFragment, so it also passes instanceof FirstFragment checks.
     */
    public static class SecondFragment extends FirstFragment {
        public boolean consumeBack;

        @Override
        public boolean processBackPressed() {
            // Returning true tells the activity the press was handled there.
            return consumeBack;
        }
    }

    private static HostActivity start() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Runs the tasks still queued on the main looper, such as pending fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void switchesFragmentsFromAWorkerThreadAndGoesBack() throws InterruptedException {
        HostActivity activity = start();
        BeadFragment first = activity.getCurrentFragment();
        assertTrue(first instanceof FirstFragment);

        // The change is requested off the main thread, so the new fragment is only in place after
        // the main looper is idled below.
        Thread worker = new Thread(() -> activity.ChangeFragment(SecondFragment.class, "second"));
        worker.start();
        // join makes sure the worker has posted its change before the looper is idled.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        BeadFragment second = activity.getCurrentFragment();
        assertTrue(second instanceof SecondFragment);
        assertEquals("second", ((TextView) second.getView()).getText().toString());
        // The previous fragment is hidden, not removed, so back can show it again.
        assertTrue(first.isHidden());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, activity.getCurrentFragment());
        assertFalse(first.isHidden());
        assertFalse(second.isAdded());
        // One fragment is still left, so back only pops and does not finish.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backStackEdge() {
        HostActivity activity = start();
        activity.ChangeFragment(SecondFragment.class, true);
        shadowOf(Looper.getMainLooper()).idle();
        SecondFragment second = (SecondFragment) activity.getCurrentFragment();

        // A fragment that handles back itself keeps it.
        second.consumeBack = true;
        // The press is consumed, so the same fragment stays current without idling.
        activity.onBackPressed();
        assertSame(second, activity.getCurrentFragment());

        // Going back to a class already in the stack pops what is above it.
        activity.ChangeFragment(FirstFragment.class, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof FirstFragment);
        // SecondFragment also passes the check above, so a stack size of 1 is what shows
        // SecondFragment was popped and only the first remains.
        assertEquals(1, activity.mFragmentStack.size());

        // Back on the last fragment leaves the activity.
        activity.onBackPressed();
        // With one fragment left and no consumer, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
