package com.telraria.smarthome.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.GuideViewClickListener;

/**
 * A first-run guide laid over the whole window: the window is dimmed with the background colour
 * except for a hole (circle or rectangle) over each target, and each target's guide view (an
 * image or text) is placed next to it as its Direction says. A tap anywhere runs the
 * OnClickCallback and hides the guide.
 */
public class GuideView extends FrameLayout {

	/** Where a target's guide view goes: below or above it, and which of its edges lines up. */
	public enum Direction {
		/** Below the target, its right edge at the target's centre. */
		BOTTOM_RIGHT2CENTER,
		/** Below the target, its left edge at the target's centre. */
		BOTTOM_LEFT2CENTER,
		/** Above the target, its right edge at the target's right edge. */
		TOP_RIGHT2RIGHT
	}

	public enum MyShape {
		CIRCLE, RECTANGLE
	}

	public interface OnClickCallback {
		void onClickedGuideView();
	}

	public OnClickCallback onclickListener;

	public final Activity mActivity;
	public final List<View> targetViews = new ArrayList<View>();
	public Rect targetPosition;
	public final List<View> customGuideViews = new ArrayList<View>();
	public final List<Direction> directions = new ArrayList<Direction>();
	public final List<MyShape> shapes = new ArrayList<MyShape>();
	public int bgColor = 0xCC000000;
	public boolean dashPathBorder;

	public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GuideView(Context context) {
		super(context);
		mActivity = (Activity) context;
		setWillNotDraw(false);
		bgPaint.setStyle(Paint.Style.FILL);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		borderPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
		setOnClickListener(new GuideViewClickListener(this, true));
	}

	/** Number of targets: the target views, or the one explicit target position. */
	public int getTargetCount() {
		return targetViews.isEmpty() ? (targetPosition != null ? 1 : 0) : targetViews.size();
	}

	/** The i-th target's rectangle in this view's coordinates (this view covers the window). */
	public Rect getTargetRect(int i) {
		if (targetViews.isEmpty()) {
			return new Rect(targetPosition);
		}
		View target = targetViews.get(i);
		int[] targetLocation = new int[2];
		int[] ownLocation = new int[2];
		target.getLocationInWindow(targetLocation);
		getLocationInWindow(ownLocation);
		int left = targetLocation[0] - ownLocation[0];
		int top = targetLocation[1] - ownLocation[1];
		return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
	}

	private static <T> T itemOrLast(List<T> list, int i) {
		if (list.isEmpty()) {
			return null;
		}
		return list.get(Math.min(i, list.size() - 1));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = Math.min(getTargetCount(), customGuideViews.size());
		for (int i = 0; i < count; i++) {
			View guide = customGuideViews.get(i);
			Rect target = getTargetRect(i);
			Direction direction = itemOrLast(directions, i);
			int w = guide.getMeasuredWidth();
			int h = guide.getMeasuredHeight();
			int x;
			int y;
			if (direction == Direction.TOP_RIGHT2RIGHT) {
				x = target.right - w;
				y = target.top - h;
			} else if (direction == Direction.BOTTOM_LEFT2CENTER) {
				x = target.centerX();
				y = target.bottom;
			} else {
				x = target.centerX() - w;
				y = target.bottom;
			}
			guide.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path dimmed = new Path();
		dimmed.setFillType(Path.FillType.EVEN_ODD);
		dimmed.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		Path holes = new Path();
		for (int i = 0; i < getTargetCount(); i++) {
			RectF target = new RectF(getTargetRect(i));
			if (itemOrLast(shapes, i) == MyShape.CIRCLE) {
				float radius = Math.max(target.width(), target.height()) / 2f;
				holes.addCircle(target.centerX(), target.centerY(), radius, Path.Direction.CW);
			} else {
				holes.addRect(target, Path.Direction.CW);
			}
		}
		dimmed.addPath(holes);
		bgPaint.setColor(bgColor);
		canvas.drawPath(dimmed, bgPaint);
		if (dashPathBorder) {
			canvas.drawPath(holes, borderPaint);
		}
	}

	/** Lays the guide over the activity's window. */
	public void show() {
		if (getParent() != null) {
			return;
		}
		for (View guide : customGuideViews) {
			if (guide.getParent() == null) {
				addView(guide);
			}
		}
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Takes the guide off the window; nothing happens if it is not shown. */
	public void hide() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public static class Builder {
		private final GuideView guideView;

		private Builder(Context context) {
			guideView = new GuideView(context);
		}

		public static Builder newInstance(Context context) {
			return new Builder(context);
		}

		public Builder setTargetView(View target) {
			guideView.targetViews.add(target);
			return this;
		}

		public Builder setTargetView(List<View> targets) {
			guideView.targetViews.addAll(targets);
			return this;
		}

		public Builder setTargetPositions(int x, int y, int width, int height) {
			guideView.targetPosition = new Rect(x, y, x + width, y + height);
			return this;
		}

		public Builder setCustomGuideView(View view) {
			return setCustomGuideView(Collections.singletonList(view));
		}

		public Builder setCustomGuideView(List<View> views) {
			guideView.customGuideViews.addAll(views);
			return this;
		}

		public Builder setDirction(Direction direction) {
			guideView.directions.add(direction);
			return this;
		}

		public Builder setDirction(List<Direction> directions) {
			guideView.directions.addAll(directions);
			return this;
		}

		public Builder setShape(MyShape shape) {
			guideView.shapes.add(shape);
			return this;
		}

		public Builder setShape(List<MyShape> shapes) {
			guideView.shapes.addAll(shapes);
			return this;
		}

		public Builder setBgColor(int color) {
			guideView.bgColor = color;
			return this;
		}

		public Builder setDashPathBorder(boolean dashPathBorder) {
			guideView.dashPathBorder = dashPathBorder;
			return this;
		}

		public Builder setOnclickListener(OnClickCallback callback) {
			guideView.onclickListener = callback;
			return this;
		}

		public GuideView build() {
			return guideView;
		}
	}
}
