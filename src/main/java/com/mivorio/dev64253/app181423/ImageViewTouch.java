/*
 * An image view that adds touch zooming: pinch gestures go to a scale detector picked by platform
 * version, and other gestures go to a GestureDetector only while no pinch is underway. When a
 * finger lifts, the scale is pulled back into the range from 1 to getMaxZoom(). computeScale
 * produces stepped zoom levels that climb by panStep and then drop back to 1.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
  ScaleDetector gestureHandler;
  protected int touchSlop;
  protected float currentScale;
  protected int direction;
  protected float panStep;
  protected boolean dragging;
  protected GestureDetector gestureDetector;
  protected ImageGestureListener gestureListener;
  protected ZoomScaleListener scaleListener;
    
  public ImageViewTouch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  protected final void init() {
    super.init();
    
    // Build.VERSION.SDK is the platform level as a string, parsed here once to pick between
    // implementations.
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    
    touchSlop = ViewConfiguration.getTouchSlop();
    
    gestureListener = new ImageGestureListener(this);
    this.scaleListener = new ZoomScaleListener(this);    
    
    // Use the scale detector that fits the platform version
    Context context = getContext();
    ScaleDetector detector;
    // API level 8 is the dividing point: lower levels get BasicScaleDetector and higher ones
    // FroyoScaleDetector, both reporting to the same scaleListener.
    if (sdkVersion < 8) {
      detector = new BasicScaleDetector(context);
    } else {
      detector = new FroyoScaleDetector(context);
    }
    detector.listener = scaleListener;
    gestureHandler = detector;
    
    if (sdkVersion < 8) {
      gestureDetector = new GestureDetector(getContext(), gestureListener);
    } else {
      // The four-argument constructor, with ignoreMultitouch set to true, exists only from API
      // level 8.
      gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
    }
    
    currentScale = 1f;
    direction = 1;
  }
  
  @Override
  public final void setBitmap(RotatedBitmap bitmap, boolean init) {
    super.setBitmap(bitmap, init);
    // Recomputed whenever a bitmap is set, because the maximum zoom depends on the image; for
    // example, a maximum of 3 gives steps of 1.
    panStep = getMaxZoom() / 3f;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    
    gestureHandler.onTouchEvent(event);
    
    // Taps and flings are not fed to the gesture detector during a pinch, so a two-finger zoom is
    // not also read as a scroll.
    if (! gestureHandler.isScaling()) {
      gestureDetector.onTouchEvent(event);
    }
    
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_POINTER_UP:
      // Below 1 the image snaps back with a short second argument, and above the maximum it eases
      // back with a longer one.
      if (getScale() < 1f) {
        zoomTo(1f, 50);
      }
      if (getScale() > getMaxZoom()) {
        zoomTo(getMaxZoom(), 500f);
      }
      break;
      
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_POINTER_DOWN:
      dragging = false;
      break;
      
    }
    return true;
  }
  
  @Override
  protected void onScaleChanged(float scale) {
    super.onScaleChanged(scale);
    // Only scales reached outside a pinch are recorded, so currentScale holds the last settled
    // zoom.
    if (! gestureHandler.isScaling()) {
      currentScale = scale;
    }
  }
  
  /**
   * Works from the scale passed in, not the field; with max 3 and panStep 1, calls starting at 1
   * return 2, then 3 (because 2 + 2 exceeds 3, the direction flips), then 1.
   */
  protected final float computeScale(float currentScale, float maxScale) {
    float scale = currentScale;
    
    if (direction == 1) {
      if ((scale + (panStep * 2)) <= maxScale) {
        scale += panStep;
      } else {
        direction = -1;
        scale = maxScale;
      }
    } else {
      direction = 1;
      scale = 1f;
    }
    
    return scale;
  }
  
}
