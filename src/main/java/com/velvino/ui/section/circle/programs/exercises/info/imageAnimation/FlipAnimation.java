package com.velvino.ui.section.circle.programs.exercises.info.imageAnimation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through the given centre, from fromDegrees to toDegrees,
 * while moving it away from the viewer from fromDepth to toDepth, so half a flip ends edge-on.
 */
public class FlipAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float fromDepth;
	private final float toDepth;
	private Camera camera;

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float fromDepth, float toDepth) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.fromDepth = fromDepth;
		this.toDepth = toDepth;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera exists only after initialize, so applyTransformation must not run before it.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles, e.g. from 0 to 90 at time 0.5 gives 45 degrees. Depth
		// follows the same rule.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		final Matrix matrix = t.getMatrix();

		// save and restore keep each frame's translate and rotate from piling onto the next.
		camera.save();
		camera.translate(0.0f, 0.0f, fromDepth + (toDepth - fromDepth) * interpolatedTime);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting before and after the camera matrix makes the turn pivot on (centerX, centerY)
		// instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
