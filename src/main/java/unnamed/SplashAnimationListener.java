package unnamed;

import android.view.animation.Animation;

import com.telraria.smarthome.ui.activity.SplashActivity;

/**
 * The splash fade: when it starts, the permission flow (SplashActivity.getPermissions, which
 * waits in a loop) runs on its own thread; when it ends, redirectto marks the animation complete.
 */
public class SplashAnimationListener implements Animation.AnimationListener {

    public final SplashActivity activity;

    public SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.getPermissions();
            }
        }, "SplashPermissions").start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.redirectto();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
