/*
 * Handles the action bar's spinner of sections. Choosing any position other than this screen's own
 * starts the activity named at that position in R.array.activity_classes, inside packageName. It
 * then sets the spinner back to this screen's section.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.markupartist.android.widget.ActionBar;

/** The action bar's list of sections: choosing another one opens it. */
final class NavigationListener implements AdapterView.OnItemSelectedListener {
	final Context context;
	final int activityIndex;
	final String packageName;
	final ActionBar actionBar;

	NavigationListener(Context context, int activityIndex, String packageName, ActionBar actionBar) {
		this.context = context;
		this.activityIndex = activityIndex;
		this.packageName = packageName;
		this.actionBar = actionBar;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Choosing the current section does nothing. This also ends the callback that the reset to
		// activityIndex below can cause.
		if (position == activityIndex)
			return;
		String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
		// Names in the array are relative: name X with packageName p opens p.X. Positions index
		// the array directly, so its order must follow the spinner's entries.
		Intent intent = new Intent().setClassName(packageName, packageName + "." + classNames[position]);
		// If the section is already running in the task, CLEAR_TOP closes the activities above it
		// instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		// The bar keeps showing the section it belongs to
		actionBar.setSelectedNavigationItem(activityIndex);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
