/*
 * Hides a view by setting it to GONE when an animation it listens to ends. The view is held only
 * weakly, so the listener does not keep it alive.
 */
package com.mivorio.dev64253.app181423;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideViewOnAnimationEndListener implements android.view.animation.Animation.AnimationListener {
	public HideViewOnAnimationEndListener(View v) {
		viewRef = new WeakReference(v);
		visibility = View.GONE;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		View v = (View)viewRef.get();
		// The view may already have been collected by the time the animation ends; then nothing is
		// changed.
		if (null != v)
			v.setVisibility(visibility);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}    
    	
	final WeakReference viewRef;
	final int visibility; 
}
