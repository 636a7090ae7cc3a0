package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its photo to the view (the base matrix) and zooms and pans
 * it on top of that (the user matrix). A scale of 1 is the fitted photo.
 */
public abstract class ImageViewTouchBase extends ImageView {
	private static final float MAX_ZOOM = 4f;

	final Handler handler = new Handler();
	private final Matrix baseMatrix = new Matrix();
	private final Matrix userMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private RotatedBitmap bitmapDisplayed = new RotatedBitmap(null, 0);
	private Runnable onLayoutRunnable = null;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/** Shows the photo, once the view is laid out. */
	public void setBitmap(RotatedBitmap bitmap, boolean resetScale) {
		if (getWidth() <= 0) {
			onLayoutRunnable = new BitmapSetRunnable(this, bitmap, resetScale);
			return;
		}
		setRotatedBitmap(bitmap.getBitmap(), bitmap.getRotation(), resetScale);
	}

	final void setRotatedBitmap(Bitmap bitmap, int rotation, boolean resetScale) {
		setImageBitmap(bitmap);
		bitmapDisplayed = new RotatedBitmap(bitmap, rotation);
		fitToView();
		if (resetScale)
			userMatrix.reset();
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = onLayoutRunnable;
		if (r != null) {
			onLayoutRunnable = null;
			r.run();
		} else if (bitmapDisplayed.getBitmap() != null) {
			fitToView();
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void fitToView() {
		baseMatrix.reset();
		if (bitmapDisplayed.getBitmap() == null)
			return;
		float width = bitmapDisplayed.getRotatedWidth();
		float height = bitmapDisplayed.getRotatedHeight();
		float scale = Math.min(getWidth() / width, getHeight() / height);
		baseMatrix.postConcat(bitmapDisplayed.createMatrix());
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(userMatrix);
		return displayMatrix;
	}

	public final float getScale() {
		userMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	public final float getMaxZoom() {
		return MAX_ZOOM;
	}

	protected void onScaleChanged(float scale) {
	}

	/** Zooms about the middle of the view over durationMs. */
	protected final void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	protected final void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float startScale = getScale();
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				float elapsed = Math.min(durationMs, System.currentTimeMillis() - startTime);
				scaleTo(startScale + (scale - startScale) * elapsed / durationMs, centerX, centerY);
				if (elapsed < durationMs)
					handler.post(this);
			}
		});
	}

	/** Zooms at once, about the given point. */
	final void scaleTo(float scale, float centerX, float centerY) {
		scale = Math.min(scale, MAX_ZOOM);
		float delta = scale / getScale();
		userMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		onScaleChanged(getScale());
		RectF center = getCenter();
		panBy(center.left, center.top);
	}

	/** Pans, keeping the photo in view. */
	final void scrollBy(float x, float y) {
		panBy(x, y);
		RectF center = getCenter();
		panBy(center.left, center.top);
	}

	final void panBy(float x, float y) {
		userMatrix.postTranslate(x, y);
		setImageMatrix(getImageViewMatrix());
	}

	/** Glides by the given distance, then brings the photo back into view. */
	final void flingBy(float x, float y) {
		handler.post(new ZoomAnimationRunnable(this, System.currentTimeMillis(), x, y));
	}

	/** The offsets that bring the photo back into view: centred where it is smaller than the view. */
	final RectF getCenter() {
		Bitmap bitmap = bitmapDisplayed.getBitmap();
		if (bitmap == null)
			return new RectF();
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return new RectF(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()), 0, 0);
	}

	/** Whether the photo reaches past the view's left edge (dx > 0) or right edge (dx < 0). */
	final boolean canPan(int dx) {
		Bitmap bitmap = bitmapDisplayed.getBitmap();
		if (bitmap == null)
			return false;
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return dx > 0 ? Math.round(rect.left) < 0 : Math.round(rect.right) > getWidth();
	}

	private static float offset(float start, float end, int size) {
		if (end - start < size)
			return (size - (end - start)) / 2f - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	/** Nothing is left to do after the long press has opened the context menu. */
	static void afterLongPress() {
	}
}
