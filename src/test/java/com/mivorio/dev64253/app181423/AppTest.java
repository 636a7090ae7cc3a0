/*
 * Robolectric tests of the whole app, each starting from a dashboard activity that the field
 * builds anew for every test instance. They check the application class and the error reporter's
 * custom data. They check that the dashboard has one button per entry of R.array.activity_titles,
 * and that buttons start their sections with CLEAR_TOP. They check that the home button only shows
 * a toast, and that the About dialog looks and links alike on the dashboard and on every section.
 */
package com.mivorio.dev64253.app181423;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends AppTestBase {
	private final MivorioDashboardActivity dashboard = Robolectric.setupActivity(MivorioDashboardActivity.class);

	@Test
	public void appStartsWithAcraAndOneButtonPerSection() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MivorioAcraApplication);
		assertEquals("2.3.1", ErrorReporter.getInstance().getCustomData("v"));
		assertEquals("com.mivorio.dev64253.app181423", ErrorReporter.getInstance().getCustomData("p"));

		String[] titles = dashboard.getResources().getStringArray(R.array.activity_titles);
		ViewGroup buttons = (ViewGroup) dashboard.findViewById(R.id.dashboard_layout);
		// Buttons and titles match one to one and in order, so an extra child view in the layout
		// fails this.
		assertEquals(titles.length, buttons.getChildCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((Button) buttons.getChildAt(i)).getText().toString());
	}

	@Test
	public void dashboardButtonOpensItsSection() {
		ViewGroup buttons = (ViewGroup) dashboard.findViewById(R.id.dashboard_layout);
		// Indexes 5 and 3 rely on the button order: the sixth button opens Gallery9116 and the
		// fourth opens Youtube19341.
		buttons.getChildAt(5).performClick();
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Gallery9116.class.getName(), started.getComponent().getClassName());
		// The whole flags value is compared, so any further flag on the intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		buttons.getChildAt(3).performClick();
		assertEquals(Youtube19341.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeIconShowsTheHomeMessage() {
		ActionBar bar = (ActionBar) dashboard.findViewById(R.id.actionbar);
		bar.findViewById(R.id.actionbar_home_btn).performClick();
		assertEquals(dashboard.getString(R.string.dashboard_home_msg), ShadowToast.getTextOfLatestToast());
		// Null here means the home click started no activity.
		assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void aboutDialogOnTheDashboardAndEverySection() throws Exception {
		checkAbout(dashboard);
		// Each section is built from its relative class name in R.array.activity_classes and taken
		// through its whole start-up before the check.
		for (String section : dashboard.getResources().getStringArray(R.array.activity_classes))
			checkAbout(Robolectric.buildActivity(Class.forName("com.mivorio.dev64253.app181423." + section).asSubclass(Activity.class)).setup().get());
	}

	private static void checkAbout(Activity activity) {
		assertTrue(selectMenuItem(activity, R.id.about));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About TMNT Fan", shadowOf(dialog).getTitle().toString());
		assertEquals("Version 2.3.1", text(dialog, R.id.app_version));
		assertEquals("Developed with Mivorio", text(dialog, R.id.app_developer));
		assertTrue(text(dialog, R.id.about_mivorio).startsWith("This app was made with Mivorio"));
		// The two clicks should start two intents, read back in order below. Each must be a VIEW
		// of the same site.
		dialog.findViewById(R.id.mivorio_logo).performClick();
		dialog.findViewById(R.id.mivorio_banner).performClick();
		for (int i = 0; i < 2; i++) {
			Intent site = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " http://www.mivorio.com", site.getAction() + " " + site.getDataString());
		}
		dialog.dismiss();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
