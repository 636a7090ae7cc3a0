/*
 * Drives the feed screens end to end under Robolectric: each test serves a feed file named after
 * the screen class, opens the activity, and runs the fetch service that the screen queued, so the
 * list fills from the provider. The helpers build list rows through the adapter, fake a pull-down
 * drag and find the action bar's refresh button; the tests then check the refresh paths, taps,
 * long presses, section switching and cursor closing. Started services and activities are read
 * from Robolectric shadows: getNext calls remove what they return, peek calls leave it queued.
 */
package com.mivorio.dev64253.app181423;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;

public class FeedScreenTest extends AppTestBase {
	/**
	 * Section 0 is also the class the single-screen tests use, so
	 * everySectionListsRefreshesAndShares starts at index 1.
	 */
	private static final String[] SECTIONS = { "Youtube19338", "Youtube19339", "Youtube19340", "Youtube19341", "Youtube19342" };

	/**
	 * The feed file is the lower-cased class name plus .xml, the name each screen is expected to
	 * request. Entries are served out of date order (May 1, May 3, May 2) so the list must sort
	 * them, and the third entry's link loses its v= parameter.
	 */
	private <T extends Activity> T open(Class<T> section) throws Exception {
		serve(section.getSimpleName().toLowerCase() + ".xml", FeedServiceTest.youtubeFeed(
				String.format(FeedServiceTest.YOUTUBE_ENTRY, "2012-05-01T10:00:00Z", "2012-05-01T10:00:00Z", "Older", "old1", "Old one"),
				String.format(FeedServiceTest.YOUTUBE_ENTRY, "2012-05-03T10:00:00Z", "2012-05-03T10:00:00Z", "Newer", "new1", "New &lt;i&gt;one&lt;/i&gt;"),
				String.format(FeedServiceTest.YOUTUBE_ENTRY, "2012-05-02T10:00:00Z", "2012-05-02T10:00:00Z", "No video", "x", "None")
						.replace("watch?v=x&amp;feature", "watch?feature")));
		// setup runs the lifecycle through resume, by which point the screen has queued its first
		// fetch.
		return Robolectric.buildActivity(section).setup().get();
	}

	private static View row(Activity screen, int position) {
		ListView list = ((ListActivity) screen).getListView();
		// Builds a fresh row from the adapter, so it shows the adapter's current data rather than
		// a laid-out child.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent nextService(Activity screen) {
		// Takes the intent off the shadow's queue, so a second call sees the next one or null.
		return shadowOf(screen).getNextStartedService();
	}

	private static void pullDown(Activity screen) {
		View pull = screen.findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to 150, up at 300: a 290-pixel downward drag near the top, all at x
		// 50.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private static View refreshButton(Activity screen) {
		ViewGroup actions = (ViewGroup) screen.findViewById(R.id.actionbar_actions);
		// The refresh button is the last child of the action bar's action group; the tests expect
		// it disabled while a fetch is pending and enabled after.
		return actions.getChildAt(actions.getChildCount() - 1);
	}

	@Test
	public void openingListsTheFeedNewestFirst() throws Exception {
		Youtube19338 screen = open(Youtube19338.class);
		Intent service = nextService(screen);
		// The screen appends ?v=2 to the served URL and marks the fetch as a YOU_TUBE_FEED one.
		assertEquals("http://localhost:8089/youtube19338.xml?v=2", service.getStringExtra("URL"));
		assertTrue(service.getBooleanExtra("YOU_TUBE_FEED", false));
		// Before the service runs, row 0 is a lone TextView reading Loading....
		assertEquals("Loading...", ((TextView) row(screen, 0)).getText().toString());
		assertFalse(refreshButton(screen).isEnabled());

		// Runs the service synchronously on the queued intent; idle then lets the screen handle
		// what was posted back to the main looper.
		Robolectric.buildService(RssService.class, service).create().get().onHandleIntent(service);
		idle();
		assertEquals("Pull to refresh", ((TextView) row(screen, 0)).getText().toString());
		// Row 1 is not an entry and has a minimum height of 50; five rows are row 0, row 1 and the
		// three entries.
		assertEquals(50, row(screen, 1).getMinimumHeight());
		assertTrue(refreshButton(screen).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.actionbar_progress).getVisibility());
		assertEquals(5, screen.getListView().getAdapter().getCount());
		// Newest first: May 3 at row 2, the May 2 No video entry at 3, May 1 at 4. The summary has
		// the escaped italic tags removed.
		View newest = row(screen, 2);
		assertEquals("Newer|2012-05-03 10:00:00|New one", text(newest, R.id.feed_row_title) + "|" + text(newest, R.id.feed_row_date) + "|"
				+ text(newest, R.id.feed_row_summary));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.feed_row_thumb).getVisibility());
		// The thumbnail comes from thumb.jpg on the local server, so a drawable is set.
		assertTrue(((ImageView) newest.findViewById(R.id.feed_row_thumb)).getDrawable() != null);
		assertEquals("No video", text(row(screen, 3), R.id.feed_row_title));
	}

	@Test
	public void refreshFetchesAtOnceAndReopeningWaitsFiveMinutes() throws Exception {
		Youtube19338 screen = open(Youtube19338.class);
		// Runs the first fetch so each later refresh path starts from a screen that is not
		// loading.
		runStartedServices(screen);

		// Pulling down starts a fetch at once, and row 0 reads Loading... until the service has
		// run.
		pullDown(screen);
		assertEquals("Loading...", ((TextView) row(screen, 0)).getText().toString());
		runStartedServices(screen);
		assertEquals("Pull to refresh", ((TextView) row(screen, 0)).getText().toString());
		refreshButton(screen).performClick();
		assertFalse(refreshButton(screen).isEnabled());
		runStartedServices(screen);
		// The options menu's refresh item is handled; once its fetch has run, no further service
		// is queued.
		assertTrue(selectMenuItem(screen, R.id.refresh));
		runStartedServices(screen);
		assertNull(nextService(screen));

		// Reopening right after a fetch starts no service.
		assertNull(nextService(Robolectric.buildActivity(Youtube19338.class).setup().get()));
		ContentValues old = new ContentValues();
		// Moves last_update to six minutes ago in the stored UTC form, so the next opening finds
		// the channel stale and fetches again.
		old.put("last_update", DateUtils.convertDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
				.format(new Date(System.currentTimeMillis() - 6 * 60 * 1000))));
		screen.getContentResolver().update(ChannelsContract.CONTENT_URI, old, null, null);
		assertTrue(nextService(Robolectric.buildActivity(Youtube19338.class).setup().get()) != null);
	}

	@Test
	public void refreshClosesTheChannelCursorInEverySection() throws Exception {
		// Opening each section runs its first refresh; a cursor left unclosed there shows up in
		// Robolectric's close-guard errors.
		for (String section : SECTIONS)
			open(Class.forName("com.mivorio.dev64253.app181423." + section).asSubclass(Activity.class));
		// Fails only for errors that mention a Cursor and have refreshFeed in their stack; other
		// close-guard reports are ignored.
		for (Throwable open : ShadowCloseGuard.getErrors())
			for (StackTraceElement at : open.getStackTrace())
				assertFalse(open.getMessage() + " " + at, open.getMessage().contains("Cursor") && at.getMethodName().equals("refreshFeed"));
	}

	@Test
	public void tappingAnEntryOpensItsVideo() throws Exception {
		Youtube19338 screen = open(Youtube19338.class);
		runStartedServices(screen);
		ListView list = screen.getListView();

		// The row with a v= id opens the entry's link; the No video row falls back to its media
		// link, built from the id x.
		list.performItemClick(null, 2, 0);
		assertEquals("http://www.youtube.com/watch?v=new1&feature=youtube_gdata", shadowOf(screen).getNextStartedActivity().getDataString());
		list.performItemClick(null, 3, 0);
		assertEquals("http://www.youtube.com/v/x", shadowOf(screen).getNextStartedActivity().getDataString());

		Intent youtubeApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:new1"));
		// Once the package manager resolves vnd.youtube: intents, a tap opens that scheme and
		// passes the id as VIDEO_ID instead of opening the web link.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(youtubeApp, new ResolveInfo());
		list.performItemClick(null, 2, 0);
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals("vnd.youtube:new1 new1", video.getDataString() + " " + video.getStringExtra("VIDEO_ID"));
		// Tapping row 1, which is not an entry, starts nothing.
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void entryContentShowsItsWholeDescription() {
		String description = "<p>Turtle power #1: 100% pizza, caf\u00e9</p>";
		RSSContentActivity content = Robolectric.buildActivity(RSSContentActivity.class,
				new Intent().putExtra("title", "Pizza").putExtra("description", description)).setup().get();
		// The description reaches the WebView unchanged, with its #, % and non-ASCII character
		// intact.
		assertEquals(description, shadowOf((WebView) content.findViewById(R.id.content_web)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void longPressSharesTheLink() throws Exception {
		Youtube19338 screen = open(Youtube19338.class);
		runStartedServices(screen);
		ListView list = screen.getListView();

		// The long-press handler consumes the press and wraps the share intent in a chooser titled
		// Share using.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER + " Share using", chooser.getAction() + " " + chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the entry's link followed by a colon and a space.
		assertEquals("http://www.youtube.com/watch?v=new1&feature=youtube_gdata: ", send.getStringExtra(Intent.EXTRA_TEXT));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void actionBarListsTheSectionsAndGoesHome() throws Exception {
		Youtube19338 screen = open(Youtube19338.class);
		Spinner sections = (Spinner) screen.findViewById(R.id.actionbar_list);
		String[] titles = screen.getResources().getStringArray(R.array.activity_titles);
		assertEquals(titles.length, sections.getCount());
		assertEquals(titles[0], sections.getSelectedItem().toString());

		// Position 3 maps to Youtube19341; idle drains the main looper so the selection listener
		// has run before the started activity is read.
		sections.setSelection(3);
		idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Youtube19341.class.getName(), next.getComponent().getClassName());
		// The intent carries FLAG_ACTIVITY_CLEAR_TOP alone, and the spinner is set back to this
		// screen's own position 0.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertEquals(0, sections.getSelectedItemPosition());

		screen.findViewById(R.id.actionbar_home_btn).performClick();
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MivorioDashboardActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void everySectionListsRefreshesAndShares() throws Exception {
		for (int i = 1; i < SECTIONS.length; i++) {
			Activity screen = open(Class.forName("com.mivorio.dev64253.app181423." + SECTIONS[i]).asSubclass(Activity.class));
			// Each section requests its own file: the last path segment without .xml equals the
			// lower-cased section name. peek leaves the intent for runStartedServices.
			assertEquals(SECTIONS[i].toLowerCase(), Uri.parse(shadowOf(screen).peekNextStartedService().getStringExtra("URL")).getLastPathSegment().replace(".xml", ""));
			runStartedServices(screen);
			assertEquals(SECTIONS[i], "Newer", text(row(screen, 2), R.id.feed_row_title));
			// The spinner starts on the section's own index.
			assertEquals(i, ((Spinner) screen.findViewById(R.id.actionbar_list)).getSelectedItemPosition());

			pullDown(screen);
			// Each of the three refresh paths must queue a service; peek keeps it for
			// runStartedServices to run.
			assertTrue(SECTIONS[i], shadowOf(screen).peekNextStartedService() != null);
			runStartedServices(screen);
			refreshButton(screen).performClick();
			assertTrue(SECTIONS[i], shadowOf(screen).peekNextStartedService() != null);
			runStartedServices(screen);
			assertTrue(selectMenuItem(screen, R.id.refresh));
			assertTrue(SECTIONS[i], shadowOf(screen).peekNextStartedService() != null);
			runStartedServices(screen);

			ListView list = ((ListActivity) screen).getListView();
			list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
			assertEquals(SECTIONS[i], Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
			list.performItemClick(null, 2, 0);
			assertEquals(SECTIONS[i], "http://www.youtube.com/watch?v=new1&feature=youtube_gdata", shadowOf(screen).getNextStartedActivity().getDataString());
		}
	}
}
