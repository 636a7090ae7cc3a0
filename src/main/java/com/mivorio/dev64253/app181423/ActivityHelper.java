/*
 * Helpers for activities listed in the activity_classes and activity_titles resource arrays. An
 * activity's position in the class list is found by matching its class name, that position picks
 * its title, and setupActionBar fills the action bar with a menu, a home intent and a drop-down of
 * all titles. Both arrays are read by the same index, so their entries must stay in the same
 * order.
 */
package com.mivorio.dev64253.app181423;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuInflater;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionItem;

import junit.framework.Assert;

final class ActivityHelper {
	static ActivityHelper from(Context context) {
		return new ActivityHelper();
	}

	/**
	 * Returns the position of the context's own class among activity_classes, where each entry is
	 * relative to the package name, or -1 when none matches.
	 */
	static int getActivityIndex(Context context) {
		int idx = -1, count = 0;
		String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
		String prefix = context.getPackageName() + ".";
		for (String s : classNames) {
			if ((context.getClass().getName()).equals(prefix + s))
				return count;
			count++;
		}
		return idx;
	}
	
	static String getActivityTitle(Context context, int index){
		String titles[] = context.getResources().getStringArray(R.array.activity_titles);
		if (titles != null && index >= 0 && index < titles.length)
			return titles[index];
		else
			return "";
	}
	
	/**
	 * Does nothing unless the context is an Activity whose layout holds an actionbar view.
	 * activityIndex must be non-negative, as getActivityIndex gives for a listed activity; -1
	 * fails the assertion.
	 */
	static void setupActionBar(Context c, int activityIndex, Intent intent) {
		if (!(c instanceof Activity))
			return;
		Activity activity = (Activity)c;
		ActionBar actionbar = (ActionBar)activity.findViewById(R.id.actionbar);
		if (actionbar == null)
			return;
		MenuInflater menuinflater = activity.getMenuInflater();
		menuinflater.inflate(R.menu.actionbar, actionbar.getMenu());
		ActionItem homeItem = actionbar.getHomeItem();
		if (homeItem != null) {
			homeItem.setIntent(intent);
			actionbar.setHomeActionFromMenu();
		}
		else {
			Toast.makeText(c, "No home icon for this activity.", Toast.LENGTH_SHORT).show();
		}
		String packageName = c.getPackageName();
		Assert.assertTrue(activityIndex >= 0);
		actionbar.setNavigationMode(1);
		actionbar.setSelectedNavigationItem(activityIndex);
		// The drop-down lists activity_titles, so the selected index above must point into that
		// array; NavigationListener gets that index, the package name and the bar.
		ArrayAdapter arrayadapter = ArrayAdapter.createFromResource(c, R.array.activity_titles, R.layout.actionbar_list_mode_title);
		arrayadapter.setDropDownViewResource(R.layout.actionbar_list_dropdown_item);
		actionbar.setListNavigationCallbacks(arrayadapter, new NavigationListener(c, activityIndex, packageName, actionbar));
	}
}
