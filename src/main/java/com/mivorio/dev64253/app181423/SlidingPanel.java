/*
 * Shows or hides itself, with or without a 300 ms slide by its own height. Its shown or hidden
 * state survives saved instance state through SavedState, which writes one int flag after the base
 * view state.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/** The photo's caption panel: slides in and out at the bottom. */
public class SlidingPanel extends LinearLayout {
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void setPanelVisible(boolean visible, boolean animate) {
		// A call for the state the panel is already in starts no animation. A panel that is
		// INVISIBLE counts as hidden.
		if (visible == (getVisibility() == View.VISIBLE))
			return;
		if (visible) {
			setVisibility(View.VISIBLE);
			if (animate)
				startAnimation(slide(1f, 0f));
		} else if (animate) {
			// The panel stays VISIBLE here, and hiding it is left to the listener at the
			// animation's end. Until then, a call to show the panel returns early.
			Animation slideOut = slide(0f, 1f);
			slideOut.setAnimationListener(new HidePanelOnAnimationEndListener(this));
			startAnimation(slideOut);
		} else {
			setVisibility(View.GONE);
		}
	}

	private static Animation slide(float fromY, float toY) {
		// Offsets are fractions of the panel's own height: 1 is one full height below its place, 0
		// is in place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(300);
		return animation;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.visible = getVisibility() == View.VISIBLE;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState above.
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		setVisibility(saved.visible ? View.VISIBLE : View.GONE);
	}

	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		boolean visible;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			// Reads the flag in the order writeToParcel wrote it, after the base state. 1 means
			// shown.
			visible = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(visible ? 1 : 0);
		}
	}
}
