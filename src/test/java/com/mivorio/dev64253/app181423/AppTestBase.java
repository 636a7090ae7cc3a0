package com.mivorio.dev64253.app181423;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import stubs.FeedServer;

/** The app on Robolectric, with the feed stand-in serving a folder of the test's feeds. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FeedServer server;

	@Before
	public void serve() throws Exception {
		// The port is fixed and must match the URLs built in serve(name, content).
		server = new FeedServer(8089, folder.getRoot());
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		Files.copy(Paths.get("stubs/feeds/thumb.jpg"), folder.getRoot().toPath().resolve("thumb.jpg"));
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Robolectric makes a new Application for each test, and ACRA inits once a process
		Field application = ACRA.class.getDeclaredField("mApplication");
		// Clearing the static field lets ACRA run its init again for the next test's Application.
		application.setAccessible(true);
		application.set(null, null);
	}

	String serve(String name, String content) throws Exception {
		// Written as UTF-8. The returned URL names the same file on the local server.
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes("UTF-8"));
		return "http://localhost:8089/" + name;
	}

	static void idle() {
		// Runs the tasks posted to the main thread, such as spinner selection callbacks and
		// service results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void runStartedServices(Activity activity) {
		Start.runStartedServices(activity);
	}

	/** Menu > the item: the activity's own options menu, then its handler. */
	static boolean selectMenuItem(Activity activity, int id) {
		// The activity builds its own options menu into a RoboMenu. The result is false when
		// onOptionsItemSelected does not handle the item.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return activity.onOptionsItemSelected(menu.findItem(id));
	}
}
