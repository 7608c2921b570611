/*
 * A gallery whose children tilt around their vertical axis by an angle proportional to their
 * distance from the gallery centre, clamped to the maximum angle. The constructor enables static
 * transformations so that the framework asks for a matrix for each child.
 */
package com.prinerex.supercard.addinfo.formwork;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 模板封面流：离中心越远的项绕Y轴倾斜越多，最多 maxRotationAngle 度
 */
public class GalleryFlow extends Gallery {

	private final Camera camera = new Camera();
	private int maxRotationAngle = 60;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (child.getWidth() == 0 || childCenter == center) {
			return true;
		}
		// Distance is measured in child widths, e.g. with a maximum of 60, a child one width left
		// of centre gets 60 degrees and a child half a width left gets 30.
		float angle = (float) (center - childCenter) / child.getWidth() * maxRotationAngle;
		angle = Math.max(-maxRotationAngle, Math.min(maxRotationAngle, angle));
		camera.save();
		camera.rotateY(angle);
		Matrix matrix = t.getMatrix();
		camera.getMatrix(matrix);
		camera.restore();
		// The translations make the rotation pivot on the child's centre rather than its top-left
		// corner.
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
