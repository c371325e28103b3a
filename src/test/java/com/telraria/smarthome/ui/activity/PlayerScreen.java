package com.telraria.smarthome.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.telraria.smarthome.ui.view.VideoPlayerView;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's display surface behind the player's SurfaceView. Robolectric's surface holder hands
 * out no canvas, so what VideoPlayerView draws would go nowhere: here it lands in a bitmap of the
 * view's size, which a test reads as the user would see it.
 */
public final class PlayerScreen extends ShadowSurfaceView.FakeSurfaceHolder {
    public final Bitmap shown;

    private PlayerScreen(VideoPlayerView view) {
        shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Puts a screen behind the view: what the view draws from now on shows on it. */
    public static PlayerScreen behind(VideoPlayerView view) {
        PlayerScreen screen = new PlayerScreen(view);
        view.sfh = screen;
        return screen;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(shown);
    }

    /** The colour in the middle of the screen. */
    int middle() {
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** A picture shows in the middle: neither nothing nor the view's white fill. */
    public boolean showsAPicture() {
        return Color.alpha(middle()) != 0 && middle() != Color.WHITE;
    }
}
