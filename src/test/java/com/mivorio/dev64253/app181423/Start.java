package com.mivorio.dev64253.app181423;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.FeedServer;

/**
 * Starts the app as Android would, on Robolectric: the manifest's Application, then the
 * launcher activity (or the section named by -Dsection), with the feed stand-in serving
 * -Dfeeds (stubs/feeds); prints the texts of the screen it opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		// Port 8089 is where the feeds and the thumbnail URLs point.
		FeedServer server = new FeedServer(8089, new File(System.getProperty("feeds", "stubs/feeds")));
		try {
			String section = System.getProperty("section", "");
			Class<? extends Activity> screen = section.isEmpty() ? MivorioDashboardActivity.class
					: Class.forName(getClass().getPackage().getName() + "." + section).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Robolectric only records started services, so they are run here before printing.
			runStartedServices(activity);
			StringBuilder out = new StringBuilder("== " + screen.getSimpleName() + "\n");
			print(activity.getWindow().getDecorView(), out);
			System.out.print(out);
		} finally {
			server.stop();
		}
	}

	/** The host's part: runs the RssService intents the activity started. */
	static void runStartedServices(Activity activity) {
		Intent intent;
		// The queue is read again after each idle, so services started meanwhile also run.
		while ((intent = shadowOf(activity).getNextStartedService()) != null) {
			RssService service = Robolectric.buildService(RssService.class, intent).create().get();
			service.onHandleIntent(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of the visible views, and of each row of a list. */
	static void print(View view, StringBuilder out) {
		// Skips GONE and INVISIBLE views along with their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// An empty TextView prints nothing, since it is no ViewGroup.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof Spinner) {
			out.append('[').append(((Spinner) view).getSelectedItem()).append("]\n");
		} else if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// start is taken after "- ", so a row that printed nothing gets "(placeholder)".
				int start = out.append("- ").length();
				// A null convertView builds every row fresh, including rows not on screen.
				print(adapter.getView(i, null, (ViewGroup) view), out);
				if (out.length() == start)
					out.append("(placeholder)\n");
			}
		} else if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			// Prints a 1-based position, e.g. "[photo 1 of 3]", without going into the pages.
			out.append("[photo ").append(pager.getCurrentItem() + 1).append(" of ").append(pager.getAdapter().getCount()).append("]\n");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
