/*
 * Hides the given SlidingPanel with View.GONE once the animation it listens to ends, so the panel
 * then takes no layout space; start and repeat events do nothing.
 */
package com.mivorio.dev64253.app181423;

import android.view.View;
import android.view.animation.Animation;

final class HidePanelOnAnimationEndListener implements android.view.animation.Animation.AnimationListener
{

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		panel.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}

	HidePanelOnAnimationEndListener(SlidingPanel panel)
	{
		this.panel = panel;
	}

	final SlidingPanel panel;
}
